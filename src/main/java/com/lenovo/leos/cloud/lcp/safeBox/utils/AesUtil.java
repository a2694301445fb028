/*
 * Builds AES ciphers and runs one-shot encrypt and decrypt, both for CBC with PKCS5 padding and
 * for GCM without padding. Every path goes through getCipher, which creates and initializes a new
 * Cipher per call and turns any GeneralSecurityException into a logged RuntimeException, so
 * callers never handle checked crypto errors. The byte-array CBC overloads wrap the raw key and IV
 * into specs and delegate to the spec overloads. The GCM helpers always build their parameters
 * from ZERO_IV, and generateAESSecretKeyWithBase64 produces a new key as URL-safe Base64 text
 * through Base64Util.
 */
package com.lenovo.leos.cloud.lcp.safeBox.utils;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支持 AES/CBC/PKCS5Padding 以及 AES/GCM/NoPadding
 */

public class AesUtil {

    /**
     * 密钥位数
     */
    public static final int AES_SECRET_KEY_BIT_256 = 256;

    /**
     * GCM authentication tag length in bits, so GCM output is 16 bytes longer than its input and
     * decryption checks those last 16 bytes.
     */
    private static final int GCM_TAG_LENGTH_BIT = 128;
    private static final int GCM_IV_LENGTH_BYTE = 12;

    /**
     * AES_GCM PADDING
     */
    public static final String ALGORITHM_NO_PADDING = "AES/GCM/NoPadding";
    public static final String ALGORITHM_PADDING = "AES/CBC/PKCS5Padding";

    public static final String ALGORITHM_AES = "AES";
    public static final String AES_GCM = "GCM";
    public static final String AES_CBC = "CBC";

    public static final int AES_CBC_BLOCK_SIZE = 16;

    //zero iv for AES/GCM/NoPadding
    public static byte[] ZERO_IV = new byte[GCM_IV_LENGTH_BYTE + (AES_CBC_BLOCK_SIZE - GCM_IV_LENGTH_BYTE)];



    private static Cipher getCipher(int mode, String algorithmPadding, SecretKeySpec aesKey, AlgorithmParameterSpec ivParameter){

        try {
            // A new Cipher is made on each call, so returned ciphers are not shared between
            // callers.
            Cipher cipher = Cipher.getInstance(algorithmPadding);
            cipher.init(mode, aesKey, ivParameter);
            return cipher;

        } catch (GeneralSecurityException e) {
            Logger.getLogger("cyberAesUtil").warning("getCipher error:" + e.getMessage());
            throw new RuntimeException("init cipher error", e);
        }
    }

    public static Cipher getDecryptCipher(String algorithmPadding, SecretKeySpec aesKey, AlgorithmParameterSpec ivParameter) {
        return getCipher(Cipher.DECRYPT_MODE, algorithmPadding, aesKey, ivParameter);
    }

    public static Cipher getEncryptCipher(String algorithmPadding, SecretKeySpec aesKey, AlgorithmParameterSpec ivParameter) {
        return getCipher(Cipher.ENCRYPT_MODE, algorithmPadding, aesKey, ivParameter);
    }

    /**
     * @param aesKey   aes key
     * @param initVec aes cbc algorithm pkcs5padding IV
     * @param in      input data
     * @return result result
     */
    public static byte[] decryptWithCBCPadding(byte[] in, byte[] aesKey, byte[] initVec) {
        // Only the first 16 bytes of initVec are used; a shorter array makes IvParameterSpec throw
        // IllegalArgumentException before any decryption.
        IvParameterSpec ivParameter = new IvParameterSpec(initVec, 0, AES_CBC_BLOCK_SIZE);
        // The key bytes are not length-checked here; a length AES rejects fails at cipher init and
        // arrives as a RuntimeException.
        SecretKeySpec key = new SecretKeySpec(aesKey, ALGORITHM_AES);
        return decryptWithCBCPadding(in, key, ivParameter);
    }


    public static byte[] encryptWithCBCPadding(byte[] rawFileBuf, byte[] aesKey, byte[] initVec) {
        IvParameterSpec ivParameter = new IvParameterSpec(initVec, 0, AES_CBC_BLOCK_SIZE);
        SecretKeySpec key = new SecretKeySpec(aesKey, ALGORITHM_AES);
        return encryptWithCBCPadding(rawFileBuf, key, ivParameter);
    }


    /**
     * @param key     aes key
     * @param iv      aes cbc algorithm IV
     * @param secretData secret data
     * @return fileData file data
     */
    public static byte[] decryptWithCBCPadding(byte[] secretData, SecretKeySpec key, IvParameterSpec iv) {
        try {
            Cipher cipher = getDecryptCipher(ALGORITHM_PADDING, key, iv);
            // doFinal checks the PKCS5 padding, so a wrong key or IV usually ends in
            // BadPaddingException, which is rethrown as a RuntimeException.
            byte[] bnewplaintext = cipher.doFinal(secretData);
            return bnewplaintext;
        } catch (GeneralSecurityException e) {
            Logger.getLogger("cyberAesUtil").warning("AES decryption error:" + e.getMessage());
            throw new RuntimeException("AES decryption error", e);
        }
    }

    public static byte[] encryptWithCBCPadding(byte[] fileBuf, SecretKeySpec key, IvParameterSpec iv) {
        try {
            Cipher cipher = getEncryptCipher(ALGORITHM_PADDING, key, iv);
            byte[] bnewplaintext = cipher.doFinal(fileBuf);
            return bnewplaintext;
        } catch (GeneralSecurityException e) {
            Logger.getLogger("cyberAesUtil").warning("encryptWithCBCPadding error:" + e.getMessage());
            throw new RuntimeException("AES encryption error", e);
        }
    }


    public static byte[] encryptWithGcmNoPadding(byte[] fileBuf, SecretKeySpec aesKey) {
        try {
            Cipher cipher = getAesGcmEncryptCipher(aesKey);
            byte[] bnewplaintext = cipher.doFinal(fileBuf);
            return bnewplaintext;
        } catch (GeneralSecurityException e) {
            Logger.getLogger("AesUtil").warning("encryptWithGcmNoPadding error:" + e.getMessage());
            throw new RuntimeException("AES/GCM/NoPadding encrypt error", e);
        }
    }

    public static Cipher getAesGcmEncryptCipher(SecretKeySpec aesKey){
        // Uses the same 12-byte IV as getAesGcmDecryptCipher, so output from one can be read by
        // the other with the same key.
        GCMParameterSpec ivBlock = new GCMParameterSpec(GCM_TAG_LENGTH_BIT, ZERO_IV, 0, GCM_IV_LENGTH_BYTE);
        return getEncryptCipher(ALGORITHM_NO_PADDING, aesKey, ivBlock);
    }

    public static Cipher getAesGcmDecryptCipher(SecretKeySpec aesKey){
        GCMParameterSpec ivBlock = new GCMParameterSpec(GCM_TAG_LENGTH_BIT, ZERO_IV, 0, GCM_IV_LENGTH_BYTE);
        return getDecryptCipher(ALGORITHM_NO_PADDING, aesKey, ivBlock);
    }


    /**
     * aesByte is handed to KeyGenerator.init as a key size in bits, so AES_SECRET_KEY_BIT_256
     * yields a 32-byte key before encoding.
     */
    public static String generateAESSecretKeyWithBase64(int aesByte) throws NoSuchAlgorithmException {
        KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM_AES);
        kg.init(aesByte);
        return Base64Util.encodeWithUrlEncoder(kg.generateKey().getEncoded());
    }

    public static byte[] decryptWithGcmNoPadding(byte[] fileBuf, SecretKeySpec aesKey) {
        try {
            Cipher cipher = getAesGcmDecryptCipher(aesKey);
            // doFinal verifies the GCM tag over the whole input; a mismatch raises
            // AEADBadTagException and no plaintext is returned.
            byte[] bnewplaintext = cipher.doFinal(fileBuf);
            return bnewplaintext;
        } catch (GeneralSecurityException e) {
            Logger.getLogger("AesUtil").warning("decryptWithGcmNoPadding error:" + e.getMessage());
            throw new RuntimeException("AES/GCM/NoPadding decrypt error", e);
        }
    }


}
