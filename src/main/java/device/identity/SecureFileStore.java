/*
 * Encrypts and decrypts short strings with a key and cipher name taken from native code, and reads
 * and writes text files in a hidden ".LeFile" folder under the external storage root.
 * encryptString gives Base64 text, which writeFile stores. readFile returns text that
 * decryptString turns back into plain text. Errors never propagate; they give "", the unchanged
 * input, or a skipped write.
 */
package device.identity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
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
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecureFileStore {

    private static final String TAG = "d";

    /**
     * Both values are fetched once, when the class is first loaded; an exception from these calls
     * would make class initialization fail.
     */
    private static final String secretKey = new Secret().stringEncryptFromJNI();
    private static final String cipherAlgorithm = new Secret().stringDesFromJNI();
    /**
     * The storage root is captured once at class load and is not refreshed later.
     */
    private static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 使用 DES 密钥进行解密
     *
     * @param sSrc (密文)
     * @return 明文
     */

    @TargetApi(Build.VERSION_CODES.FROYO) // API level 8 and above
    public static String decryptString(String sSrc) {
        // The key bytes are the UTF-8 form of the native key string; DESKeySpec uses their first 8
        // bytes and throws if there are fewer. The same cipherAlgorithm names both the key factory
        // and the cipher.
        try {
            byte[] key = secretKey.getBytes("UTF-8");
            LogUtil.d(TAG, "decryptString start, encryptedStr : " + sSrc + ", keyBytes.length = " + key.length);
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(cipherAlgorithm);
            SecretKey secretKey = keyFactory.generateSecret(dks);

            // Base64.decode skips line breaks, so the "\n" that readFile appends and the wrapping
            // from encodeToString do not break decoding.
            byte[] buff = Base64.decode(sSrc, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] bOut = cipher.doFinal(buff);

            // The bytes are decoded with the platform default charset while encryptString encodes
            // with UTF-8, so the round trip matches where the default is UTF-8, as on Android.
            return new String(bOut);
        } catch (Exception e) {
            // Any failure gives "", which callers treat as no stored data.
            LogUtil.d(TAG, "decryptString error, encryptedStr : " + sSrc + ">>>e : " + e.getMessage());
            return "";
        }
    }


    /**
     * 使用 DES 密钥进行加密
     * API level >= 8
     * @param sSrc
     */
    @TargetApi(Build.VERSION_CODES.FROYO) // API level 8 and above
    public static String encryptString(String sSrc) {
        try {
            byte[] key = secretKey.getBytes("UTF-8");

            LogUtil.d(TAG, "encryptString start, keyBytes.length = " + key.length);
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(cipherAlgorithm);
            SecretKey secretKey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] bEn = cipher.doFinal(sSrc.getBytes("UTF-8"));
            // The output is line-wrapped Base64; on failure the catch returns the input text
            // unchanged.
            return Base64.encodeToString(bEn, Base64.DEFAULT);
        } catch (Exception e) {
            LogUtil.d(TAG, "encryptString error, e : " + e.getMessage());
            return sSrc;
        }
    }


    public static String getInitializedFileName() {
        return ".initialized.k";
    }



    public static String getInitializedFilePath() {
        return getBaseDirectory() + File.separator + getInitializedFileName();
    }


    /**
     * The returned path ends with a separator, so the path getters add a second one, which File
     * treats as a single separator.
     */
    public static String getBaseDirectory() {
        return baseDir + File.separator + ".LeFile" + File.separator;
    }

    public static String getDeviceInfoFileName() {
        return "deviceInfo.txt";
    }

    public static String getDeviceInfoFilePath() {
        return getBaseDirectory() + File.separator + getDeviceInfoFileName();
    }


    /**
     * Write content to file
     *
     * @param content
     * @param fileName
     * @param append
     * @param reDivide
     */
    public static void writeFile(String content, String fileName, boolean append, boolean reDivide) {
        // Creates the folder and the file if they are missing. append=true writes at the end and,
        // with reDivide, adds a newline; append=false replaces the content. Any failure is logged
        // and the method returns, so the caller cannot tell whether the write happened.
        RandomAccessFile os = null;
        FileOutputStream os1 = null;
        String storageDir = getBaseDirectory();
        File dirFile = new File(storageDir);
        if (!dirFile.exists()) {
            try {
                // A false return from mkdirs is turned into an IOException so it takes the same
                // logging and return path.
                if (!dirFile.mkdirs()) {
                    throw new IOException("cannot create localizeCacheInfo folder");
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.error(TAG, "create dir " + storageDir + " error:" + e.getMessage());
                return;
            }
        }
        File file = new File(storageDir + File.separator + fileName);

        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    throw new IOException("cannot create file: " + file.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.error(TAG, "create file " + file.getName() + " error:" + e.getMessage());

                return;
            }
        }
        try {
            if (append) {
                os = new RandomAccessFile(file, "rw");
                // Seeking to the current length makes the write append; RandomAccessFile would
                // otherwise overwrite from offset 0.
                os.seek(file.length());
                os.write(content.getBytes());
                if (reDivide) {
                    os.write("\n".getBytes());
                }
            } else {
                // FileOutputStream without the append flag truncates the existing content first.
                os1 = new FileOutputStream(file);
                os1.write(content.getBytes());
                os1.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (os1 != null) {
                    os1.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" for a missing file, a directory, a name not ending in "txt" or "k", or a read
     * error. Every line read gets a "\n" appended, so the result ends with a newline even when the
     * file does not.
     */
    public static String readFile(File f) {
        if (!f.exists()) {
            LogUtil.d(TAG, "The file:" + f.getAbsolutePath() + " is not exist.");
            return "";
        }
        StringBuilder dataBuffer = new StringBuilder();
        // Both store file names pass this test: ".initialized.k" ends in "k" and "deviceInfo.txt"
        // ends in "txt".
        if (!f.isDirectory() && (f.getName().endsWith("txt") || f.getName().endsWith("k"))) {
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(f);
                InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferReader = new BufferedReader(inputReader);
                String line;
                while ((line = bufferReader.readLine()) != null) {
                    dataBuffer.append(line);
                    dataBuffer.append("\n");
                }
                inputStream.close();
            } catch (FileNotFoundException e) {
                LogUtil.d(TAG, "FileNotFound The file:" + f.getAbsolutePath() + " is not exist.");
                return "";
            } catch (IOException e) {
                LogUtil.d(TAG, e.getMessage());
                return "";
            }
        }
        return dataBuffer.toString();
    }

}
