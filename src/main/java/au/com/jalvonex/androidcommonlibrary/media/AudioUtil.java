/*
 * Starts, pauses, resumes and stops microphone recording and audio playback, and returns the live
 * MediaRecorder or MediaPlayer to the caller. The caller owns each returned object and must pass
 * it to stopRecordingAudio or stopPlayingAudio, which stop and release it. The start methods
 * return null when any step throws, and every control method ignores null.
 */
package au.com.jalvonex.androidcommonlibrary.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.io.FileInputStream;

public class AudioUtil {
	public static MediaRecorder startRecordingAudio(Context context, int maxDuration, int maxFileSize){
		MediaRecorder mediaRecorder = null;
		try{
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs the source, then the output format, then the encoder and output
			// file, and prepare before start; this order cannot be swapped.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(AndroidUtil.getRecorderAudioFile(context,true).getAbsolutePath());

			// Zero leaves a limit unset; maxDuration is in milliseconds and maxFileSize is in
			// bytes.
			if(maxDuration != 0){
				mediaRecorder.setMaxDuration(maxDuration);
			}

			if(maxFileSize != 0){
				mediaRecorder.setMaxFileSize(maxFileSize);
			}

			mediaRecorder.prepare();
			mediaRecorder.start();
		}catch(Exception e){
			AndroidUtil.logException(e);
			mediaRecorder = null;
		}

		return mediaRecorder;
	}

	public static void stopRecordingAudio(MediaRecorder mediaRecorder){
		if(mediaRecorder != null){
			mediaRecorder.stop();
			mediaRecorder.release();	//Need to release memory
		}
	}

	public static MediaPlayer startPlayingAudio(File file){
		MediaPlayer mediaPlayer = null;

		try{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			FileInputStream fileInputStream = new FileInputStream(file);
			mediaPlayer.setDataSource( fileInputStream.getFD() );
			// The descriptor can be closed once setDataSource has returned, before prepare.
			fileInputStream.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		}catch(Exception e){
			AndroidUtil.logException(e);
			mediaPlayer = null;
		}

		return mediaPlayer;
	}

	public static MediaPlayer startPlayingAudioInAsset(Context context, String fileName, int playFromPos){
		MediaPlayer mediaPlayer = null;

		try{
			// openFd gives the asset's offset and length inside the package file, so only that
			// slice is played; it fails for assets stored compressed.
			AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(fileName);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			mediaPlayer.prepare();
			// playFromPos is in milliseconds and the seek must come after prepare; 0 or a negative
			// value starts from the beginning.
			if(playFromPos > 0){
				mediaPlayer.seekTo(playFromPos);
			}
			mediaPlayer.start();
		}catch(Exception e){
			AndroidUtil.logException(e);
			mediaPlayer = null;
		}

		return mediaPlayer;
	}
	public static void pausePlayingAudio(MediaPlayer mediaPlayer){
		if(mediaPlayer != null){
			mediaPlayer.pause();
		}
	}

	public static void resumePlayingAudio(MediaPlayer mediaPlayer){
		if(mediaPlayer != null){
			// Calling start on a paused player continues from the paused position.
			mediaPlayer.start();
		}
	}

	public static void stopPlayingAudio(MediaPlayer mediaPlayer){
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release(); //Need to release memory
		}
	}
}
