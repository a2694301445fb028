/*
 * Encrypts and decrypts short strings with a key and an algorithm name fetched from native Secret
 * when the class loads, carrying the ciphertext as Base64 text. It also builds file paths under a
 * hidden folder on external storage and writes and reads cached text files there.
 * AnonyDeviceInfoHelper pairs encryptString with localizeCachedInfo on write, and
 * readStringFromStorage with decryptString on read. Failures are logged and turned into fallback
 * values instead of being thrown.
 */
package com.syteza.filemanager.utils.miit;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.example.nativekeylib.Secret;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StringUtil {
    private static final String TAG = StringUtil.class.getSimpleName();
    // 数据加密密钥
    private static final String STRING_ENCRYPT = new Secret().stringEncryptFromJNI();
    // 数据加密算法
    private static final String STRING_DES  = new Secret().stringDesFromJNI();

    /**
     * Captured once in the static block, so all cache paths use the same root for the life of the
     * process.
     */
    private static String externalStorageDirectory;

    static {
        externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 加密字符串
     */
    public static String encryptString(String targetStr) {
        // DESKeySpec uses the first 8 key bytes and throws if there are fewer. On any failure the
        // input comes back unchanged, so callers cannot tell ciphertext from plain text by the
        // result.
        try {
            byte[] key = STRING_ENCRYPT.getBytes("UTF-8");
            LogUtil.d(TAG, "encryptString start, keyBytes.length = " + key.length);

            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(STRING_DES);
            SecretKey secretKey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance(STRING_DES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // Base64.DEFAULT wraps long output and ends it with a newline.
            return Base64.encodeToString(cipher.doFinal(targetStr.getBytes("UTF-8")), Base64.DEFAULT);
        } catch(Exception e) {
            LogUtil.d(TAG, "encryptString error>>>e : " + e.getMessage());
        }
        return targetStr;
    }

    /**
     * 解密字符串
     */
    public static String decryptString(String encryptedStr) {
        // On any failure (bad Base64, wrong key, bad padding) this returns "" rather than the
        // input, so callers treat undecryptable text as absent.
        try {
            byte[] key = STRING_ENCRYPT.getBytes("UTF-8");
            LogUtil.d(TAG, "decryptString start, encryptedStr : "
                    + encryptedStr + ", keyBytes.length = " + key.length);

            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(STRING_DES);
            SecretKey secretKey = keyFactory.generateSecret(dks);

            // base64 解码
            byte[] value = Base64.decode(encryptedStr, Base64.DEFAULT);

            // 解密
            Cipher cipher = Cipher.getInstance(STRING_DES);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainTextPwdBytes = cipher.doFinal(value);

            // Decodes with the platform default charset, whereas encryption encoded with UTF-8.
            return new String(plainTextPwdBytes);
        } catch(Exception e) {
            LogUtil.d(TAG, "decryptString error, encryptedStr : "
                    + encryptedStr + ">>>e : " + e.getMessage());
        }
        return "";
    }

    /**
     * The folder ends with a separator and the path builders add another; java.io.File collapses
     * the duplicate when the path is used.
     */
    public static String getDeviceInfoCacheFileFolder() {
        return externalStorageDirectory + File.separator + ".LeFile" + File.separator;
    }

    public static String getDeviceInfoCacheFileName() {
        return  "deviceInfo.txt";
    }

    public static String getDeviceInfoCacheFilePath() {
        return  getDeviceInfoCacheFileFolder() + File.separator + getDeviceInfoCacheFileName();
    }

    public static String getCacheInitializedKVFileName() {
        return  ".initialized.k";
    }

    public static String getCacheInitializedKVFilePath() {
        return  getDeviceInfoCacheFileFolder() + File.separator + getCacheInitializedKVFileName();
    }

    /**
     * 暂存信息到sd卡
     */
    public static void localizeCachedInfo(String info, String fileName,
                                           boolean isAppend, boolean withNextLine) {
        // Creates the folder and then the file if they are missing, and returns silently if either
        // cannot be created.
        String folder = getDeviceInfoCacheFileFolder();
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            try {
                if (!folderFile.mkdirs()) {
                    throw new IOException("cannot create localizeCacheInfo folder");
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.e(TAG, "create dir " + folder + " error:" + e.getMessage());
                return;
            }
        }

        File file = new File(folder + File.separator + fileName);
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    throw new IOException("cannot create file: " + file.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.e(TAG, "create file " + file.getName() + " error:" + e.getMessage());
                return;
            }
        }

        RandomAccessFile raf = null;
        FileOutputStream out = null;
        try {
            if (isAppend) {
                raf = new RandomAccessFile(file, "rw");
                // Seeking to the current length keeps existing content and writes after it.
                raf.seek(file.length());
                raf.write(info.getBytes());
                if (withNextLine) {
                    raf.write("\n".getBytes());
                }
            } else {
                // FileOutputStream without the append flag truncates, so the file ends up holding
                // only this info.
                out = new FileOutputStream(file);
                out.write(info.getBytes());
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Read cached string from file.
     */
    public static String readStringFromStorage(File file) {
        // Returns "" for a missing file. Only names ending in "txt" or "k" are read, which covers
        // deviceInfo.txt and .initialized.k; directories and other names also give "".
        if (!file.exists()) {
            LogUtil.d(TAG, "The file:" + file.getAbsolutePath() + " is not exist.");
            return "";
        }
        StringBuilder content = new StringBuilder();
        if(!file.isDirectory()) {
            if (file.getName().endsWith("txt") || file.getName().endsWith("k")) {
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    while ((line = buffreader.readLine()) != null) {
                        // Every line, the last one included, gets a "\n", so non-empty content
                        // always ends in a newline that is passed on to decryptString.
                        content.append(line).append("\n");
                    }
                    instream.close();
                } catch (FileNotFoundException e) {
                    LogUtil.d(TAG, "FileNotFound The file:" + file.getAbsolutePath() + " is not exist.");
                    return "";
                } catch (IOException e) {
                    LogUtil.d(TAG, e.getMessage());
                    return "";
                }
            }
        }
        return content.toString();
    }

    /**
     * Null or empty input gives false. Otherwise either string containing the other counts, e.g.
     * "123" and "12345" give true.
     */
    public static boolean isCorrelative(String str1, String str2) {
        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            return false;
        }

        return str1.equals(str2) || str1.contains(str2) || str2.contains(str1);
    }

}
