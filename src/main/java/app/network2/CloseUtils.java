package app.network2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import okhttp3.Response;

/**
 * Closing of streams and responses without exceptions, and the hex digests of files and texts.
 */
public final class CloseUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final int BUFFER_SIZE = 8192;

    private CloseUtils() {
    }

    /**
     * Closes the stream and ignores a failure; null is ignored too.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeResponse(Response response) {
        closeQuietly(response);
    }

    /**
     * Lower-case hex digits of the bytes, two for each byte.
     */
    public static char[] bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0F];
        }
        return chars;
    }

    public static char[] toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /**
     * Hex SHA-256 of the UTF-8 bytes of the text.
     */
    public static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return new String(bytesToHex(digest.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hex SHA-256 of the file's content; "" when it cannot be read.
     */
    public static String hashFile(File file) {
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            String hash = calculateHashes(input, new String[]{"SHA-256"}, null).get("SHA-256");
            return hash == null ? "" : hash;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Reads the stream to its end once and returns, for each algorithm name, its value: the hex
     * digest for a MessageDigest name ("MD5", "SHA-256"), the CRC-64 as an unsigned decimal for
     * "crc". The stream is closed. progress, if given, gets the bytes read so far and the size the
     * stream reported at the start. A stream that cannot be read gives an empty map.
     */
    public static Map<String, String> calculateHashes(InputStream input, String[] algorithms,
                                                      Function2<Long, Long, Unit> progress) {
        Map<String, String> result = new HashMap<>();
        if (input == null) {
            return result;
        }
        try {
            Map<String, MessageDigest> digests = new LinkedHashMap<>();
            Crc64Checksum crc = null;
            for (String algorithm : algorithms) {
                if ("crc".equalsIgnoreCase(algorithm)) {
                    crc = new Crc64Checksum();
                } else {
                    digests.put(algorithm, MessageDigest.getInstance(algorithm));
                }
            }
            long total = input.available();
            long current = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = input.read(buffer)) != -1) {
                for (MessageDigest digest : digests.values()) {
                    digest.update(buffer, 0, read);
                }
                if (crc != null) {
                    crc.update(buffer, 0, read);
                }
                current += read;
                if (progress != null) {
                    progress.invoke(current, total);
                }
            }
            for (Map.Entry<String, MessageDigest> entry : digests.entrySet()) {
                result.put(entry.getKey(), new String(bytesToHex(entry.getValue().digest())));
            }
            if (crc != null) {
                for (String algorithm : algorithms) {
                    if ("crc".equalsIgnoreCase(algorithm)) {
                        result.put(algorithm, Long.toUnsignedString(crc.getValue()));
                    }
                }
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            result.clear();
        } finally {
            closeQuietly(input);
        }
        return result;
    }
}
