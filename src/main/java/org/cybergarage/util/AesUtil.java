/*
 * Builds and uses AES ciphers in two modes: CBC with PKCS5 padding, driven by a caller-supplied
 * key and 16-byte IV, and GCM without padding, driven by a key and a fixed 12-byte IV from ZERO_IV
 * with a 128-bit tag. The byte-array overloads wrap the raw key and IV into specs and delegate to
 * the spec overloads, which get an initialized Cipher from getCipher and run doFinal. Checked
 * crypto exceptions are logged and rethrown as RuntimeException, so callers only see unchecked
 * failures. It also generates random AES keys as URL-safe Base64 text.
 */
package org.cybergarage.util;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static final int AES_SECRET_KEY_BIT_256 = 256;
    public static final String AES_CBC = "CBC";
    public static final String AES_GCM = "GCM";
    public static final String ALGORITHM_AES = "AES";
    /**
     * Resolves to "AES/CBC/PKCS5Padding".
     */
    public static final String ALGORITHM_PADDING = ALGORITHM_AES + "/" + AesUtil.AES_CBC + "/PKCS5Padding";
    /**
     * Resolves to "AES/GCM/NoPadding".
     */
    public static final String ALGORITHM_NO_PADDING = ALGORITHM_AES + "/" + AesUtil.AES_GCM + "/NoPadding";
    private static final int GCM_IV_LENGTH_BYTE = 12;
    private static final int GCM_TAG_LENGTH_BIT = 128;
    /**
     * AES block size in bytes; also the CBC IV length and the unit the decrypting stream's buffer
     * must be a multiple of.
     */
    public static final int AES_CBC_BLOCK_SIZE = 16;
    public static byte[] ZERO_IV = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] decryptWithCBCPadding(byte[] encryptedData, byte[] encryptKey, byte[] initVector) {
        // Only the first 16 bytes of initVector are used, and a shorter array makes the
        // IvParameterSpec constructor throw IllegalArgumentException; a key not 16, 24 or 32 bytes
        // long fails at cipher init.
        IvParameterSpec iv = new IvParameterSpec(initVector, 0, AES_CBC_BLOCK_SIZE);
        SecretKeySpec secretKeySpec = new SecretKeySpec(encryptKey, ALGORITHM_AES);
        return decryptWithCBCPadding(encryptedData, secretKeySpec, iv);
    }

    public static byte[] encryptWithCBCPadding(byte[] plainData, byte[] encryptKey, byte[] initVector) {
        IvParameterSpec iv = new IvParameterSpec(initVector, 0, AES_CBC_BLOCK_SIZE);
        SecretKeySpec secretKeySpec = new SecretKeySpec(encryptKey, ALGORITHM_AES);
        return encryptWithCBCPadding(plainData, secretKeySpec, iv);
    }

    /**
     * Output is padded to the next multiple of 16: 20 plain bytes give 32, and 16 bytes also give
     * 32 because a full padding block is added.
     */
    public static byte[] encryptWithCBCPadding(byte[] plainData, SecretKeySpec encryptKey, IvParameterSpec initVector) {
        try {
            Cipher aesEncryptCipher = getEncryptCipher(AesUtil.ALGORITHM_PADDING, encryptKey, initVector);
            return aesEncryptCipher.doFinal(plainData);
        } catch (GeneralSecurityException e) {
            Logger.getLogger("cyberAesUtil").warning("encryptWithCBCPadding error:" + e.getMessage());
            throw new RuntimeException("AES encryption error", e);
        }
    }

    /**
     * Ciphertext whose length is not a multiple of 16 or whose padding does not check out fails in
     * doFinal and is rethrown unchecked.
     */
    public static byte[] decryptWithCBCPadding(byte[] encryptedData, SecretKeySpec encryptKey, IvParameterSpec initVector) {
        try {
            Cipher aesDecryptCipher = getDecryptCipher(AesUtil.ALGORITHM_PADDING, encryptKey, initVector);
            return aesDecryptCipher.doFinal(encryptedData);
        } catch (GeneralSecurityException e) {
            Logger.getLogger("cyberAesUtil").warning("AES decryption error:" + e.getMessage());
            throw new RuntimeException("AES decryption error", e);
        }
    }

    /**
     * The 16-byte authentication tag is appended, so 100 content bytes produce 116.
     */
    public static byte[] encryptWithGcmNoPadding(byte[] content, SecretKeySpec encryptKey) {
        try {
            Cipher cipher = getAesGcmEncryptCipher(encryptKey);
            return cipher.doFinal(content);
        } catch (GeneralSecurityException e) {
            Logger.getLogger("AesUtil").warning("encryptWithGcmNoPadding error:" + e.getMessage());
            throw new RuntimeException("AES/GCM/NoPadding encrypt error", e);
        }
    }

    /**
     * Expects the tag at the end of the input; a tag that does not verify under this key makes
     * doFinal throw, and that is rethrown unchecked.
     */
    public static byte[] decryptWithGcmNoPadding(byte[] encryptedData, SecretKeySpec encryptKey) {
        try {
            Cipher cipher = getAesGcmDecryptCipher(encryptKey);
            return cipher.doFinal(encryptedData);
        } catch (GeneralSecurityException e) {
            Logger.getLogger("AesUtil").warning("decryptWithGcmNoPadding error:" + e.getMessage());
            throw new RuntimeException("AES/GCM/NoPadding decrypt error", e);
        }
    }

    public static Cipher getAesGcmEncryptCipher(SecretKeySpec encryptKey) {
        // Uses the first 12 bytes of ZERO_IV as the nonce, so the encrypt and decrypt sides pair
        // up without passing an IV.
        GCMParameterSpec initVector = new GCMParameterSpec(GCM_TAG_LENGTH_BIT, AesUtil.ZERO_IV, 0, GCM_IV_LENGTH_BYTE);
        return getEncryptCipher(ALGORITHM_NO_PADDING, encryptKey, initVector);
    }

    public static Cipher getAesGcmDecryptCipher(SecretKeySpec encryptKey) {
        GCMParameterSpec initVector = new GCMParameterSpec(GCM_TAG_LENGTH_BIT, AesUtil.ZERO_IV, 0, GCM_IV_LENGTH_BYTE);
        return getDecryptCipher(ALGORITHM_NO_PADDING, encryptKey, initVector);
    }

    public static Cipher getEncryptCipher(String cipherAesName, SecretKeySpec encryptKey, AlgorithmParameterSpec initVector) {
        return getCipher(Cipher.ENCRYPT_MODE, cipherAesName, encryptKey, initVector);
    }

    public static Cipher getDecryptCipher(String cipherAesName, SecretKeySpec encryptKey, AlgorithmParameterSpec initVector) {
        return getCipher(Cipher.DECRYPT_MODE, cipherAesName, encryptKey, initVector);
    }

    /**
     * Creates a new Cipher on every call, so returned instances are never shared; a missing
     * algorithm, bad key or bad parameters become a RuntimeException.
     */
    private static Cipher getCipher(int cipherMode, String cipherAesName, SecretKeySpec encryptKey, AlgorithmParameterSpec initVector) {
        try {
            Cipher aesCipher = Cipher.getInstance(cipherAesName);
            aesCipher.init(cipherMode, encryptKey, initVector);
            return aesCipher;
        } catch (GeneralSecurityException e) {
            Logger.getLogger("cyberAesUtil").warning("getCipher error:" + e.getMessage());
            throw new RuntimeException("init cipher error", e);
        }
    }

    /**
     * aesKeySize is in bits, so AES_SECRET_KEY_BIT_256 yields 32 random key bytes;
     * decodeWithUrlDecoder turns the text back into key bytes.
     */
    public static String generateAESSecretKeyWithBase64(int aesKeySize) throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM_AES);
        generator.init(aesKeySize);
        SecretKey secretKey = generator.generateKey();
        byte[] secretKeyCodes = secretKey.getEncoded();

        return Base64Util.encodeWithUrlEncoder(secretKeyCodes);
    }
}
