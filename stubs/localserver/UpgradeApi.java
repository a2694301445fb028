/*
 * Part of the local server stand-in (see LocalServer): the app's upgrade check (model/MainRepository.kt,
 * upgrade/SelfUpdateMaster) and the package download. The packages are the .apk files placed in the folder it
 * is given; each one's version is read from a properties file beside it of the same name (fm.apk -> fm.properties
 * with versionCode, versionName, description and, optionally, pkg). The check answers the package of the app's
 * pkg with the highest versionCode above the app's, with a download URL on this server, else "no new version".
 */
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

public class UpgradeApi implements LocalServer.Api {
    static final String CHECK = "/omsapi/v1/lefile/android/upgradecheck";
    static final String DOWNLOAD = "/lecloudfileapi/v1/download/";

    private final File packages;

    public UpgradeApi(File packages) {
        this.packages = packages;
        packages.mkdirs();
    }

    @Override
    public boolean handle(LocalServer.Call call) throws IOException, JSONException {
        if (call.path.equals(CHECK)) {
            check(call);
            return true;
        }
        if (call.path.startsWith(DOWNLOAD) && "GET".equals(call.method)) {
            File apk = new File(packages, call.path.substring(DOWNLOAD.length()));
            if (!apk.getParentFile().equals(packages) || !apk.isFile()) return false;
            download(call, Files.readAllBytes(apk.toPath()));
            return true;
        }
        return false;
    }

    private static Properties version(File apk) throws IOException {
        File file = new File(apk.getParentFile(), apk.getName().replaceFirst("\\.apk$", ".properties"));
        if (!file.isFile()) return null;
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    private void check(LocalServer.Call call) throws IOException, JSONException {
        JSONObject asked = call.json();
        String pkg = asked.optString("pkg");
        int best = asked.optInt("versionCode");
        File found = null;
        Properties foundVersion = null;
        File[] apks = packages.listFiles((dir, name) -> name.endsWith(".apk"));
        for (File apk : apks == null ? new File[0] : apks) {
            Properties version = version(apk);
            if (version == null || !version.getProperty("pkg", pkg).equals(pkg)) continue;
            int code;
            try {
                code = Integer.parseInt(version.getProperty("versionCode", "").trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (code > best) {
                best = code;
                found = apk;
                foundVersion = version;
            }
        }
        JSONObject data = new JSONObject().put("upgrade", found != null);
        if (found != null) {
            String host = call.header("Host");
            if (host == null) host = "127.0.0.1:" + call.exchange.getLocalAddress().getPort();
            data.put("pkg", pkg).put("versionCode", String.valueOf(best))
                    .put("versionName", foundVersion.getProperty("versionName", String.valueOf(best)))
                    .put("description", foundVersion.getProperty("description", ""))
                    .put("size", found.length()).put("chid", asked.optString("chid"))
                    .put("dldUrl", "http://" + host + DOWNLOAD + found.getName());
        }
        call.sendJson(new JSONObject().put("result", true).put("data", data));
    }

    /** The file, or from the offset of a "Range: bytes=N-" header on (206), as a resumed download asks. */
    private static void download(LocalServer.Call call, byte[] data) throws IOException {
        String range = call.header("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), data.length);
            call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            call.send(206, "application/vnd.android.package-archive", Arrays.copyOfRange(data, from, data.length));
        } else {
            call.send(200, "application/vnd.android.package-archive", data);
        }
    }
}
