package com.syteza.net.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * File, stream and checksum helpers of the transfer code.
 */
public class IOUtils {

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final int BUFFER_SIZE = 8192;

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
        }
    }

    /**
     * Serialized form of a value for a blob column; null for null or on failure.
     */
    public static byte[] toByteArray(Object input) {
        if (input == null) return null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(input);
            oos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            NetLogger.printStackTrace(e);
        } finally {
            closeQuietly(oos);
            closeQuietly(baos);
        }
        return null;
    }

    public static Object toObject(byte[] input) {
        if (input == null) return null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(input);
            ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
        } finally {
            closeQuietly(ois);
            closeQuietly(bais);
        }
        return null;
    }

    /**
     * True when the folder exists as a directory afterwards, making it with its parents if needed.
     */
    public static boolean createFolder(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) return false;
        File folder = new File(folderPath);
        if (folder.exists()) return folder.isDirectory();
        return folder.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it. An empty path or a missing file counts
     * as done.
     */
    public static boolean delFileOrFolder(String path) {
        if (TextUtils.isEmpty(path)) return true;
        return delFileOrFolder(new File(path));
    }

    public static boolean delFileOrFolder(File file) {
        if (file == null || !file.exists()) return true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFileOrFolder(child);
                }
            }
        }
        return file.delete();
    }

    public static char[] encodeHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }

    /**
     * CRC32 of the whole file; 0 when it cannot be read.
     */
    public static long calcCrc(File file) {
        return calcCrc(file, 0, file.length() - 1);
    }

    /**
     * CRC32 of the bytes start..end of the file, both included; 0 when it cannot be read.
     */
    public static long calcCrc(File file, long start, long end) {
        CRC32 crc32 = new CRC32();
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            readRange(accessFile, start, end, (buffer, len) -> crc32.update(buffer, 0, len));
            return crc32.getValue();
        } catch (IOException e) {
            NetLogger.printStackTrace(e);
            return 0;
        } finally {
            closeQuietly(accessFile);
        }
    }

    /**
     * Lower-case hex MD5 of the bytes start..end of the file, both included; "" when it cannot be
     * read.
     */
    public static String calcFileMD5(File file, long start, long end) {
        RandomAccessFile accessFile = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            accessFile = new RandomAccessFile(file, "r");
            readRange(accessFile, start, end, (buffer, len) -> md.update(buffer, 0, len));
            return new String(encodeHex(md.digest()));
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
            return "";
        } finally {
            closeQuietly(accessFile);
        }
    }

    /**
     * Lower-case hex SHA-256 of the file; "" when it cannot be read.
     */
    public static String calcFileSha256(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return new String(encodeHex(md.digest()));
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
            return "";
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes of the text; "" for null.
     */
    public static String calcStringSha256(String text) {
        if (text == null) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return new String(encodeHex(md.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
            return "";
        }
    }

    private interface BlockReader {
        void onRead(byte[] buffer, int len);
    }

    private static void readRange(RandomAccessFile accessFile, long start, long end, BlockReader reader) throws IOException {
        accessFile.seek(start);
        long remaining = end - start + 1;
        byte[] buffer = new byte[BUFFER_SIZE];
        while (remaining > 0) {
            int len = accessFile.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (len == -1) break;
            reader.onRead(buffer, len);
            remaining -= len;
        }
    }
}
