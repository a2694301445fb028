/*
 * Static AES helpers that build a javax.crypto Cipher for AES/CBC/PKCS5Padding or
 * AES/GCM/NoPadding and run it over a whole byte array in one doFinal call. The byte[] CBC
 * overloads wrap raw key and IV bytes into specs and pass them to the spec-based overloads. Both
 * modes then go through getEncryptCipher or getDecryptCipher to getCipher. GCM ciphers always take
 * their nonce from the start of ZERO_IV, so GCM callers pass only a key. Checked
 * GeneralSecurityExceptions are logged and rethrown as RuntimeException, and each call builds a
 * fresh Cipher, keeping no state.
 */
package com.syteza.filemanager.mirror.lan.utils;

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

/**
 * Description 用于加解密Aes
 */
public class AesUtil {

    public static final String AES_CBC = "CBC";
    public static final String AES_GCM = "GCM";
    public static final String ALGORITHM_AES = "AES";
    public static final String ALGORITHM_PADDING = "AES/CBC/PKCS5Padding";
    public static final String ALGORITHM_NO_PADDING = "AES/GCM/NoPadding";
    /**
     * Shared 16-byte array; the GCM helpers read only its first GCM_IV_LENGTH_BYTE (12) bytes as
     * the nonce.
     */
    public static byte[] ZERO_IV = new byte[]{
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00
    };
    /**
     * IV length for CBC; the byte[] overloads copy exactly this many bytes from the caller's IV
     * array.
     */
    public static final int AES_CBC_BLOCK_SIZE = 16;
    public static final int AES_SECRET_KEY_BIT_256 = 256;
    private static final int GCM_IV_LENGTH_BYTE = 12;
    /**
     * The 128-bit tag makes every GCM ciphertext 16 bytes longer than its plaintext, e.g. 5 bytes
     * in give 21 bytes out, and decryption expects the tag at the end.
     */
    private static final int GCM_TAG_LENGTH_BIT = 128;

    /**
     * AES/CBC/PKCS5Padding 解密
     * @param encryptedData 密文
     * @param encryptKey 密钥key
     * @param iv IV，取前16字节
     * @return 明文
     */
    public static byte[] decryptWithCBCPadding(byte[] encryptedData, byte[] encryptKey, byte[] iv)
    {
        // Only bytes 0 to 15 of iv are used; a longer array is accepted, but one shorter than 16
        // bytes makes the IvParameterSpec constructor throw IllegalArgumentException before any
        // cipher work.
        IvParameterSpec zeroIv = new IvParameterSpec(iv, 0, AES_CBC_BLOCK_SIZE);
        // Key length is not checked here; AES needs 16, 24 or 32 bytes, and any other length fails
        // later in cipher init inside getCipher.
        SecretKeySpec key = new SecretKeySpec(encryptKey, ALGORITHM_AES);
        return decryptWithCBCPadding(encryptedData, key, zeroIv);
    }

    public static byte[] encryptWithCBCPadding(byte[] plainData, byte[] encryptKey, byte[] iv)
    {
        IvParameterSpec zeroIv = new IvParameterSpec(iv,0, AES_CBC_BLOCK_SIZE);
        SecretKeySpec key = new SecretKeySpec(encryptKey, ALGORITHM_AES);
        return encryptWithCBCPadding(plainData, key, zeroIv);
    }

    public static byte[] encryptWithCBCPadding(byte[] data, SecretKeySpec key, IvParameterSpec zeroIv)
    {
        try
        {
            Cipher cipher = getEncryptCipher(ALGORITHM_PADDING, key, zeroIv);
            // PKCS5 padding always adds 1 to 16 bytes, so output is the next multiple of 16 above
            // the input length: 5 bytes give 16, and 16 bytes give 32.
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            // Only doFinal failures land here; cipher setup errors already arrive from getCipher
            // as RuntimeException and pass straight through this catch.
            Logger.getLogger("AesUtil").warning("encryptWithCBCPadding error:" + e.getMessage());
            throw new RuntimeException("AES encryption error", e);
        }
    }

    public static byte[] decryptWithCBCPadding(byte[] data, SecretKeySpec key, IvParameterSpec zeroIv)
    {
        try
        {
            Cipher cipher = getDecryptCipher(ALGORITHM_PADDING, key, zeroIv);
            // A wrong key or IV, or input that is not a multiple of 16 bytes, makes doFinal throw
            // BadPaddingException or IllegalBlockSizeException, which is rethrown below as
            // RuntimeException.
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            Logger.getLogger("AesUtil").warning("decryptWithCBCPadding error:" + e.getMessage());
            throw new RuntimeException("AES decryption error", e);
        }
    }

    public static byte[] encryptWithGcmNoPadding(byte[] content,
                                                 SecretKeySpec secretKeySpec){
        try {
            Cipher cipher = getAesGcmEncryptCipher(secretKeySpec);
            return cipher.doFinal(content);
        }
        catch (GeneralSecurityException e) {
            Logger.getLogger("AesUtil").warning("encryptWithGcmNoPadding error:" + e.getMessage());
            throw new RuntimeException("AES/GCM/NoPadding encrypt error", e);
        }
    }

    public static byte[] decryptWithGcmNoPadding(byte[] content, SecretKeySpec secretKeySpec){
        try {
            Cipher cipher = getAesGcmDecryptCipher(secretKeySpec);
            // doFinal checks the trailing tag before returning any plaintext; a changed byte or a
            // wrong key raises AEADBadTagException, a GeneralSecurityException, so it is caught
            // below.
            return cipher.doFinal(content);
        }
        catch (GeneralSecurityException e) {
            Logger.getLogger("AesUtil").warning("decryptWithGcmNoPadding error:" + e.getMessage());
            throw new RuntimeException("AES/GCM/NoPadding decrypt error", e);
        }
    }

    public static Cipher getAesGcmEncryptCipher(SecretKeySpec secretKeySpec) {
        // Offset 0 and length 12 select the nonce bytes from ZERO_IV; the 128 is the tag length in
        // bits, not the nonce size.
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BIT, ZERO_IV, 0, GCM_IV_LENGTH_BYTE);
        return AesUtil.getEncryptCipher(AesUtil.ALGORITHM_NO_PADDING, secretKeySpec,gcmParameterSpec);
    }

    public static Cipher getAesGcmDecryptCipher(SecretKeySpec secretKeySpec){
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BIT, ZERO_IV, 0, GCM_IV_LENGTH_BYTE);
        return AesUtil.getDecryptCipher(AesUtil.ALGORITHM_NO_PADDING, secretKeySpec,gcmParameterSpec);
    }

    /**
     * AES加密
     * @param cipherAesName AES加密算法
     * @param secretKeySpec 密钥
     * @param iv IV
     * @return Cipher
     */
    public static Cipher getEncryptCipher(String cipherAesName,
                                          SecretKeySpec secretKeySpec,
                                          AlgorithmParameterSpec iv){
        return getCipher(Cipher.ENCRYPT_MODE, cipherAesName, secretKeySpec, iv);
    }

    /**
     * AES解密
     * @param cipherAesName AES加密算法
     * @param secretKeySpec 密钥
     * @param iv IV
     * @return Cipher
     */
    public static Cipher getDecryptCipher(String cipherAesName,
                                          SecretKeySpec secretKeySpec,
                                          AlgorithmParameterSpec iv){
        return getCipher(Cipher.DECRYPT_MODE, cipherAesName, secretKeySpec, iv);
    }

    /**
     * 创建AES对称密钥Cipher
     *
     * @param cipherMode    Cipher mode
     * @param cipherAesName AES加密算法
     * @param secretKeySpec 密钥
     * @param iv            IV
     * @return AES对称密钥Cipher
     */
    private static Cipher getCipher(
            int cipherMode,
            String cipherAesName,
            SecretKeySpec secretKeySpec,
            AlgorithmParameterSpec iv) {
        try {
            Cipher cipher = Cipher.getInstance(cipherAesName);
            cipher.init(cipherMode, secretKeySpec, iv);
            return cipher;
        }
        catch (GeneralSecurityException e) {
            // Setup failures, such as an unknown transformation, a key that is not 16, 24 or 32
            // bytes, or a parameter spec that does not fit the mode, are logged and turned into
            // RuntimeException here.
            Logger.getLogger("AesUtil").warning("getCipher error:" + e.getMessage());
            throw new RuntimeException("init cipher error", e);
        }
    }

    /**
     * 随机生成AES对称密钥
     *
     * @param generateKeyBits 密钥长度
     * @return 接收方密钥Base64转换字符串
     * @throws NoSuchAlgorithmException
     */
    public static String generateAESSecretKeyWithBase64(int generateKeyBits) throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(AesUtil.ALGORITHM_AES);
        // The size must be one the AES provider accepts, usually 128, 192 or 256; other values
        // make init throw InvalidParameterException, which is unchecked and not in the throws
        // clause.
        keyGenerator.init(generateKeyBits);
        SecretKey secretKey = keyGenerator.generateKey();
        byte[] secretKeyCodes = secretKey.getEncoded();
        // With AES_SECRET_KEY_BIT_256 the key is 32 bytes, which encodes to 44 characters ending
        // in one '='; on API 26 and later the alphabet is URL-safe, using '-' and '_'.
        return Base64Util.encodeWithUrlEncoder(secretKeyCodes);
    }
}
