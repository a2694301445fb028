/*
 * Produces an RSA signature for a set of request parameters. buildSignContent turns the map into a
 * sorted "key=value&..." string. sign then signs that string with SHA256WithRSA, using a private
 * key supplied as Base64 PKCS#8 text. The signature comes back as Base64.
 */
package device.identity;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestSigner {
    private static String charsetName = "UTF-8"; // 都使用 UTF-8
    private static String signAlgorithm = "SHA256WithRSA";


    /**
     * 私钥签名
     *
     * @param content
     * @param privatekey
     */
    public static String sign(String content,
                              String privatekey) {
        // Any failure is caught and "" is returned, so callers must check for empty; this includes
        // bad Base64, a key that is not PKCS#8 RSA, or an unknown algorithm. Base64.DEFAULT output
        // wraps lines at 76 characters and ends with a newline.
        String signed = "";
        try {
            // The key text is turned back into bytes with the platform default charset and handed
            // to loadPrivateKey as a stream.
            PrivateKey priKey = loadPrivateKey(new ByteArrayInputStream(privatekey.getBytes()));
            if (priKey == null) {
                return signed;
            }
            java.security.Signature signature = Signature.getInstance(signAlgorithm);
            signature.initSign(priKey);
            signature.update(content.getBytes(charsetName));
            byte[] signedByte = signature.sign();
            signed = Base64.encodeToString(signedByte, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signed;

    }



    /**
     * For {b=2, a=1, sign=x} this returns "a=1&b=2". The "sign" entry is removed from the passed
     * map itself, so the caller's map changes; a null map returns null.
     */
    public static String buildSignContent(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        // 排除 sign 参数，并跳过值为空的参数
        params.remove("sign");


        StringBuilder sb = new StringBuilder();
        List<String> keys = new ArrayList<String>(params.keySet());
        // Uses natural String order, which is case-sensitive, so "B" sorts before "a".
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = String.valueOf(params.get(key));
            if (value.length() > 0) {
                sb.append((i == 0) ? "" : "&").append(key).append("=").append(value);
            }
        }
        String signContent = sb.toString();
        return signContent;
    }

    /**
     * 读取私钥流
     * @param ins 私钥文件流
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    private static PrivateKey loadPrivateKey(InputStream ins) throws IOException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        if (ins == null || TextUtils.isEmpty("RSA")) {
            return null;
        }
        // Reads the whole stream as text, Base64-decodes it and parses the bytes as a PKCS#8
        // private key.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] encodedKey = StreamUtils.readToString(ins).getBytes();
        encodedKey = Base64.decode(encodedKey, Base64.DEFAULT);
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
    }
}
