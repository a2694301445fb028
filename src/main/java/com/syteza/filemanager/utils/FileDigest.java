/*
 * Computes a file's MD5 or SHA-1 digest as lowercase hex by streaming the file into a
 * MessageDigest in 1 KB chunks. Both public methods pass their algorithm name to one shared
 * private routine.
 */
package com.syteza.filemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {

    public static String md5(String filePath) throws IOException, NoSuchAlgorithmException {
        return digestFile(filePath, "MD5");
    }

    public static String sha1(String filePath) throws IOException, NoSuchAlgorithmException {
        return digestFile(filePath, "SHA-1");
    }

    private static String digestFile(String filePath, String algorithm) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        FileInputStream fis = new FileInputStream(filePath);

        byte[] byteArray = new byte[1024];
        int bytesCount;

        // read returns -1 at end of file, and only the bytes actually read in each pass go into
        // the digest.
        while ((bytesCount = fis.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        }

        fis.close();

        byte[] bytes = digest.digest();
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, leaving
            // two zero-padded digits: 0x0A becomes 0x10A, then "10a", then "0a".
            stringBuilder.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
        }


        return stringBuilder.toString();
    }

}
