package cn.m15.connectme.utils;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import cn.m15.connectme.MyApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FormatUtils {
    public static String formatDateTime(long timestamp) {
        return DateFormat.format("yyyy/MM/dd kk:mm", timestamp).toString();
    }
    public static String sha1(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per char, so text.length() covers every byte. Chars above 0xFF
        // do not map to their own byte.
        digest.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] hash = digest.digest();
        return toHex(hash);
    }

    // Writes the high nibble, then the low nibble, of each byte as lowercase hex
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            int nibble = b >>> 4 & 15;
            char count = 0;

            do {
                char c;
                if(nibble >= 0 && nibble <= 9) {
                    // 48 is '0' and 97 is 'a'. For example, byte 0x3F becomes "3f".
                    c = (char)(nibble + 48);
                } else {
                    c = (char)(nibble - 10 + 97);
                }

                builder.append(c);
                // The second pass takes the low nibble, and the loop stops after two digits.
                c = (char)(b & 15);
                ++count;
                nibble = c;
            } while(count != 2);
        }

        return builder.toString();
    }

    public static String formatFileSize(long fileSize) {
        return Formatter.formatFileSize(MyApplication.instance, fileSize);
    }

    /**
     * Hashes the UTF-8 bytes and returns null if MD5 or UTF-8 is unavailable.
     */
    public static String md5(String text) {
        byte[] buffer;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            buffer = md.digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(buffer.length * 2);
        for (byte byteValue : buffer) {
            // Pads to two digits, so 0x0A becomes "0a" rather than "a".
            if ((byteValue & 255) < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(byteValue & 255));
        }
        return hex.toString();
    }

    public static String formatDuration(long duration) {
        // Takes milliseconds and formats elapsed seconds. For example, 65000 becomes "1:05".
        return DateUtils.formatElapsedTime(duration / 1000);
    }
}
