/*
 * Computes CRC32, MD5 and SHA-1 checksums of files, byte arrays and strings, and converts between
 * digest bytes and lowercase hex text. File methods stream the file through a 64 KB buffer, while
 * the byte-array methods hash their input in one update. Each String-returning method feeds a
 * bytes method into convertByteArrayToHexString, so a null digest from any failure comes back as a
 * null string. All methods are static and keep no state between calls.
 */
package au.com.jalvonex.androidcommonlibrary.general;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.zip.CRC32;

public final class DigestUtil {

    /**
     * Counted in kilobytes, so each read buffer is BUFFER_SIZE*1024 = 65536 bytes.
     */
    private static final int BUFFER_SIZE = 64;

    /**
     * Returns the CRC32 of the file's bytes, or 0 when opening or reading fails. An empty file
     * also yields 0, so 0 alone does not tell failure from empty content.
     */
    public static long getFileCRC32(final String path) {
        long result = 0;
        try {
            final CRC32 checksum = new CRC32();
            final BufferedInputStream is = new BufferedInputStream(new FileInputStream(path));
            final byte[] checkSumBuffer = new byte[BUFFER_SIZE*1024];
            int checkSumLength;
            while ((checkSumLength = is.read(checkSumBuffer)) >= 0) {
                checksum.update(checkSumBuffer, 0, checkSumLength);
            }
            is.close();
            result = checksum.getValue();
        } catch (final Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Returns the 16-byte MD5 of the file, or null when the file can't be opened or read or MD5 is
     * unavailable.
     */
    public static final byte[] getFileMD5Bytes(final String path) {
        byte[] result = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final DigestInputStream digestInputStream = new DigestInputStream(new FileInputStream(path), digest);
            final byte[] buf=new byte[BUFFER_SIZE*1024];
            while (digestInputStream.read(buf) != -1);
            digestInputStream.close();
            result = digest.digest();
        } catch (final Exception e) {
            result = null;
        }
        return result;
    }

    public static final String getFileMD5String(final String path) {
        final byte[] digest = getFileMD5Bytes(path);
        return convertByteArrayToHexString(digest);
    }

    public static final byte[] getMD5Bytes(final byte[] data) {
        byte[] result = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            result = digest.digest();
        } catch (final Exception e) {
            result = null;
        }
        return result;
    }

    public static final byte[] getSHA1Bytes(final byte[] data) {
        byte[] result = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data);
            result = digest.digest();
        } catch (final Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Encodes with the platform default charset, whereas getMD5String(String) encodes as UTF-8, so
     * the two can hash different bytes for non-ASCII text.
     */
    public static final byte[] getMD5Bytes(final String data) {
        return getMD5Bytes(data.getBytes());
    }

    public static final String getMD5String(final byte[] data) {
        final byte[] md5 = getMD5Bytes(data);
        return convertByteArrayToHexString(md5);
    }

    public static final String getMD5String(final String data) {
        String result = null;
        try {
           result = getMD5String(data.getBytes("UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    /**
     * Also uses the platform default charset, unlike getSHA1String(String), which encodes as
     * UTF-8.
     */
    public static final byte[] getSHA1Bytes(final String data) {
        return getSHA1Bytes(data.getBytes());
    }

    public static final String getSHA1String(final byte[] data) {
        final byte[] sha1 = getSHA1Bytes(data);
        return convertByteArrayToHexString(sha1);
    }

    public static final String getSHA1String(final String data){
        String result = null;
        try {
            result = getSHA1String(data.getBytes("UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }


    /**
     * Each byte becomes exactly two lowercase hex digits. Adding 0x100 forces a three-digit result
     * whose leading 1 is then dropped: 0x0A gives 266, then "10a", then "0a", and -1 gives 511,
     * then "1ff", then "ff". Null input returns null and empty input returns "".
     */
    public static final String convertByteArrayToHexString(final byte[] md5) {
        String result = null;
        if (md5 != null) {
            String str = "";
            for (int i = 0; i<md5.length; i++) {
                str = str + Integer.toString((md5[i] & 0xFF) + 0x100, 16).substring(1);
            }
            result = str;
        }
        return result;
    }

    /**
     * Parses consecutive two-character pairs as base-16 bytes, so "0aFF" gives {10, -1}. A string
     * of odd length loses its last character, and a non-hex pair throws NumberFormatException,
     * which is not caught here. Null returns null.
     */
    public static final byte[] convertHexStringToByteArray(final String hex) {
        byte[] result = null;
        if (hex != null) {
            int pos = 0;
            byte[] bytes = new byte[hex.length()/2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte)Integer.parseInt(hex.substring(pos, pos+2), 16);
                pos+=2;
            }
            result = bytes;
        }
        return result;
    }
}
