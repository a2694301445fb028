package com.lenovo.lps.reaper.sdk.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * String, file, compression and probe helpers of the analytics SDK.
 */
public final class ByteUtils {
    private static final int PROBE_TIMEOUT_MS = 5000;

    private static volatile String[] configServerIps;

    private ByteUtils() {
    }

    /**
     * Makes a value safe for the line-oriented report format: null becomes "", line breaks,
     * tabs and the field separator 0x01 become spaces, and the ends are trimmed.
     */
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append(c == '\n' || c == '\r' || c == '\t' || c == 0x01 ? ' ' : c);
        }
        return sb.toString().trim();
    }

    /**
     * Percent-encodes a field value (UTF-8) so separators inside it cannot break a record; null
     * gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * One-way keyed encoding of an identifier: the HMAC-SHA256 of the value under the key, as
     * lower-case hex; "" when it cannot be computed.
     */
    public static String encodeWithKey(String value, String key) {
        if (value == null || key == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error("ByteUtils", "encodeWithKey failed", e);
            return "";
        }
    }

    /**
     * True when every entry is an https address with a host.
     */
    public static boolean isValid(String[] servers) {
        if (servers == null || servers.length == 0) {
            return false;
        }
        for (String server : servers) {
            if (server == null || !server.startsWith("https://")) {
                return false;
            }
            try {
                if (URI.create(server).getHost() == null) {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the configuration server addresses that the server last sent.
     */
    public static void setServerIps(String[] servers) {
        configServerIps = servers == null ? null : servers.clone();
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        try {
            gzip.write(data);
        } finally {
            gzip.close();
        }
        return bos.toByteArray();
    }

    private static File externalFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Writes the text (UTF-8) to the path under external storage, creating its folder.
     */
    public static boolean writeToFile(String path, String text) {
        if (text == null) {
            return false;
        }
        File file = externalFile(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.warn("ByteUtils", "cannot create " + parent);
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.error("ByteUtils", "write " + path + " failed", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The bytes of the file at the path under external storage, or null when it cannot be read.
     */
    public static byte[] readFile(String path) {
        File file = externalFile(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            Logger.error("ByteUtils", "read " + path + " failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Runs the command with the argument appended (split on blanks, no shell) and returns its
     * output lines joined by "|", or "" when it cannot run.
     */
    public static String runCommand(String command, String argument) {
        List<String> words = new ArrayList<>();
        for (String part : (command + " " + (argument == null ? "" : argument)).trim().split("\\s+")) {
            if (part.length() > 0) {
                words.add(part);
            }
        }
        if (words.isEmpty()) {
            return "";
        }
        Process process = null;
        BufferedReader reader = null;
        try {
            process = new ProcessBuilder(words).redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(line.trim());
            }
            return sb.toString();
        } catch (IOException e) {
            Logger.error("ByteUtils", "run " + words.get(0) + " failed", e);
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Resolves the host and returns its addresses joined by "," followed by the lookup time in
     * milliseconds ("1.2.3.4,5.6.7.8;35"), or "" when it does not resolve.
     */
    public static String probeHost(String host) {
        long start = System.currentTimeMillis();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            StringBuilder sb = new StringBuilder();
            for (InetAddress address : addresses) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(address.getHostAddress());
            }
            return sb.append(';').append(System.currentTimeMillis() - start).toString();
        } catch (IOException | SecurityException e) {
            Logger.debug("ByteUtils", "resolve " + host + " failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * The HTTP status of a HEAD request to https://host/, or -1 when no answer comes.
     */
    public static int probeHttp(String host) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://" + host + "/").openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(PROBE_TIMEOUT_MS);
            connection.setReadTimeout(PROBE_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            return connection.getResponseCode();
        } catch (IOException | RuntimeException e) {
            Logger.debug("ByteUtils", "probe " + host + " failed: " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
