/*
 * Resolves app-specific and public storage paths, reads device identifiers through system
 * services, resolves content URIs to file paths, checks for installed packages and runs shell
 * commands. The path builders that take sFolder create that sub-folder before adding the file
 * name, but never create the file itself. The recorder and camera file helpers use
 * getApplicationCacheName to give fixed files under the external cache directory, and can delete
 * an old file first. Each method is static and keeps no state between calls.
 */
package au.com.jalvonex.androidcommonlibrary.system;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;
import au.com.jalvonex.androidcommonlibrary.log.LogUtil;

import java.io.File;
import java.util.UUID;

/**
 * 环境工具类
 */
public class EnvironmentUtil {
    private static final String TAG = "EnvironmentUtil" ;

    //获取APP文件夹路径
    public static String getApplicationFileDir(Context context, String dir) {
        // dir is a subdirectory type such as Environment.DIRECTORY_PICTURES, or null for the root
        // of the app's external files directory.
        String path = context.getExternalFilesDir(dir).getAbsolutePath();
        return path;
    }

    //获取APP缓存文件夹路径
    public static String getApplicationCacheDir(Context context) {
        String path = context.getExternalCacheDir().getAbsolutePath();
        return path;
    }

    //获取APP文件全路径
    public static String getApplicationFileName(Context context, String dir, String sFolder, String sFile) {
        File file = context.getExternalFilesDir(dir);
        // A null sFolder puts the file straight in the base directory. Otherwise mkdirs makes the
        // folder so callers can create the file at once. Example: dir null, sFolder "audio" and
        // sFile "a.3gp" give <external files>/audio/a.3gp.
        if(sFolder != null) {
        	file = new File(file, sFolder);
        	file.mkdirs();
        }
        file = new File(file, sFile);
        
        String sResult = file.getAbsolutePath();
        return sResult;
    }

    //获取APP缓存全路径
    public static String getApplicationCacheName(Context context, String sFolder, String sFile) {
        // This follows the same folder-then-file steps as getApplicationFileName, but under the
        // external cache directory.
        File file = context.getExternalCacheDir();
        if(sFolder != null) {
        	file = new File(file, sFolder);
        	file.mkdirs();
        }
        file = new File(file, sFile);
        
        String sResult = file.getAbsolutePath();
        return sResult;
    }
    
    //获取StorageDirectory路径
    public static String getPublicFileDir(String type) {
        // type is a public directory constant such as Environment.DIRECTORY_DOWNLOADS.
        String sResult = Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
        return sResult;
    }
    
    //获取StorageDirectory全路径
    public static String getPublicFileName(String dir, String sFolder, String sFile) {
        File file = Environment.getExternalStoragePublicDirectory(dir);
        if(sFolder != null) {
        	file = new File(file, sFolder);
        	file.mkdirs();
        }
        file = new File(file, sFile);
        
        String sResult = file.getAbsolutePath();
        return sResult;
    }
    
    //删除APP缓存文件夹里面文件
    public static void clearApplicationCacheDir(Context context) {
        File file = context.getExternalCacheDir();
        // Only direct children are deleted. File.delete fails on non-empty directories, so
        // sub-folders such as "audio" that still hold files remain.
        if (file != null && file.exists() && file.isDirectory()) {
            File files[] = file.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    //获取Android ID
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return id;
    }

    //获取MAC地址
    public static String getMacAddress(Context context) {
        // If there is no connection info, the method returns null.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            return info.getMacAddress();
        }
        return null;
    }

    //获取IMEI
    public static String getIMEI(Context context) {
        // These TelephonyManager getters need the phone-state permission and may return null when
        // the value is not available.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }

    //获取IMSI
    public static String getIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        return imsi;
    }

    //获取手机号码
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNo = tm.getLine1Number();
        return phoneNo;
    }

    //获取ICCID
    public static String getSimSerial(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerial = tm.getSimSerialNumber();
        return simSerial;
    }

    //获取UUID
    public static String getUUID(String name) {
        String uuid = null;

        try {
            // nameUUIDFromBytes makes a name-based (MD5) UUID, so the same name always gives the
            // same string. A null name throws, is logged, and gives null.
            UUID tuuid = UUID.nameUUIDFromBytes(name.getBytes("UTF-8"));
            uuid = tuuid.toString();
        } catch (Exception ex) {
            AndroidUtil.logException(ex);
        }

        return uuid;
    }

    //获取可用内存
    public static int getActivityMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getMemoryClass gives the app's heap limit in megabytes.
        int memory = am.getMemoryClass();

        return memory;
    }

    //取得语音文件
    public static File getRecorderAudioFile(Context context, boolean bClean) {
        // The path is always <external cache>/audio/recorder.3gp, so each recording reuses one
        // file. bClean removes the old one first.
        String sFilePath = getApplicationCacheName(context, "audio", "recorder.3gp");
        File file = new File(sFilePath);

        if(bClean) {
            if(file.exists()) {
                file.delete();
            }
        }

        return file;
    }

    //取得拍照图片文件
    public static File getCameraImageFile(Context context, boolean bClean) {
        // The photo file is always <external cache>/picture/camera.jpg, so a new capture replaces
        // the last one.
        String sFilePath = getApplicationCacheName(context, "picture", "camera.jpg");
        File file = new File(sFilePath);

        if(bClean) {
            if(file.exists()) {
                file.delete();
            }
        }

        return file;
    }

    //取得拍照文件
    public static File getCameraVideoFile(Context context, boolean bClean) {
        // The video file is always <external cache>/movie/camera.3gp.
        String sFilePath = getApplicationCacheName(context, "movie", "camera.3gp");
        File file = new File(sFilePath);

        if(bClean) {
            if(file.exists()) {
                file.delete();
            }
        }

        return file;
    }

    //获取指定内容uri的实际路径[图片]
    public static String getRealImagePath(Context context, Uri uri) {
        String resultPath = null;
        // The MediaStore "_data" column holds the file path. An empty cursor makes moveToFirst
        // false, so the method returns null.
        String[] projection = { "_data" };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if(cursor.moveToFirst()) {
            resultPath = cursor.getString(0);
        }
        cursor.close();

        return resultPath;
    }

    //获取指定内容uri的实际路径[视频]
    public static String getRealVideoPath(Context context, Uri uri) {
        String resultPath = null;
        String[] projection = { "_data" };
        // This works the same as getRealImagePath, for video content URIs.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if(cursor.moveToFirst()) {
            resultPath = cursor.getString(0);
        }
        cursor.close();

        return resultPath;
    }

    //是否安装指定包
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A package with no launcher activity also gives a null intent, so it reports false even
        // when installed.
        try {
            // 未安装时返回null而不抛异常
            return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
        } catch (Exception ex) {
            AndroidUtil.logException(ex);
        }

        return false;
    }

    //获取系统命令执行结果
    public static String executeCommand(String... command) {
        String result = null;

        Process process = null;
        try {
            // Error output is merged into standard output. waitFor blocks until the process exits
            // before the output is read, and destroy in finally frees the process. Any exception
            // gives null.
            process = new ProcessBuilder().command(command).redirectErrorStream(true).start();

            process.waitFor();

            result = LogUtil.getProcessResult(process);
        } catch (Exception ex) {
            AndroidUtil.logException(ex);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }
}
