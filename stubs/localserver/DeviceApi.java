/*
 * Part of the local server stand-in (see LocalServer): the remote-device servers, which can't be had here.
 * It keeps the user's devices in devices.json of the server's folder: each registered phone (its
 * deRegIdToken and whether it is verified) and a second device of the same user, a PC that the stand-in
 * holds itself, whose files are those in pc/ of the server's folder. The PC offers QR sessions (one is
 * printed when the server starts; GET /standin/pc/qrSession makes another, as plain text): scanning one
 * binds, that is verifies, the phone that sends it. So does the code that the settings' connect row has
 * sent to the account (written to device-code.txt in the folder, see CodeStore); such a code also unbinds.
 * A verified phone uploads its file index, which then lists its files to the others; GET
 * /standin/pc/fetch?deRegId=&name= has the PC fetch a connected phone's file of that name (from that
 * index) into pc/, as its user would. Served: device registration, the QR session's info and the binding,
 * the codes (sent, checked on binding and removal), the device list, a phone's file index, a device's
 * files (recent and by type), the relay's address (Relay, a websocket on 127.0.0.1 through which the PC
 * answers as its peer would) and the PC's LAN file server (/getFileStream/<localFileId>, the token and body as the
 * app's own file server has them).
 * Every answer is computed from what it holds; the JSON shapes are those that the app's client reads
 * (resources/DeviceIdentify, model/RemoteRepository, mirror/model/RemoteModel, remoteDevice/request,
 * mirror/configure/ConnConfigHelper, mirror/sync/tasks/DownloadTaskLanCallable).
 */
package localserver;

import org.cybergarage.util.UUIDUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public class DeviceApi implements LocalServer.Api {
    /** The one account of the stand-in: the user whom the sign-in stand-in signs in. */
    static final String ACCOUNT = "local.user@example";
    static final String PC = "pc";
    /** Device type numbers of the app's DeviceInfo: 1 a PC. */
    private static final int TYPE_PC = 1;
    /** File types of the app's remote lists: 1 image, 2 video, 3 audio, 4 document, 5 archive, 0 other. */
    private static final List<List<String>> SUFFIXES = Arrays.asList(
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
            Arrays.asList("mp4", "mkv", "avi", "mov", "3gp", "webm"),
            Arrays.asList("mp3", "wav", "flac", "aac", "m4a", "ogg", "amr"),
            Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "md", "csv"),
            Arrays.asList("zip", "rar", "7z", "tar", "gz"));

    private final CloudDriveApi drive;
    private final File stateFile;
    final File pcFiles;
    private final JSONObject state;
    private final Set<String> qrSessions = ConcurrentHashMap.newKeySet();
    /** The codes that connect (or disconnect) a device, sent to the account: device-code.txt in the folder. */
    private final CodeStore codes;
    /** The keys that the PC's file server gave out, each with a startHttpFileService. */
    final Set<String> fileKeys = ConcurrentHashMap.newKeySet();
    /** The parts that the PC has put on the server for a getFile, by the token of their download URL. */
    final Map<String, byte[]> parts = new ConcurrentHashMap<>();
    final Relay relay;
    /** The server's own address, as the app's requests name it. */
    volatile String base = "";

    public DeviceApi(File folder, CloudDriveApi drive) throws IOException, JSONException {
        this.drive = drive;
        stateFile = new File(folder, "devices.json");
        pcFiles = new File(folder, PC);
        codes = new CodeStore(new File(folder, "device-code.txt"));
        state = stateFile.exists()
                ? new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8))
                : new JSONObject().put("nextId", 1).put("devices", new JSONObject());
        if (!devices().has(PC)) {
            add(PC, new JSONObject().put("deviceName", "PC").put("deviceType", TYPE_PC).put("model", "Desktop")
                    .put("manufacturer", "Local").put("authenticated", 1));
        }
        if (pcFiles.mkdirs()) {
            Files.write(new File(pcFiles, "Welcome.txt").toPath(),
                    "A file of the PC that the local server holds: the files of this folder.\n".getBytes(StandardCharsets.UTF_8));
        }
        relay = new Relay(this);
        System.out.println("PC of the local server: its files in " + pcFiles + ", its QR session (scan it as a QR text): "
                + newQrSession());
    }

    @Override
    public void stop() {
        relay.close();
    }

    @Override
    public boolean handle(LocalServer.Call call) throws IOException, JSONException {
        base = "http://" + call.header("Host");
        if (call.path.startsWith("/getFileStream/")) {
            fileStream(call, call.path.substring("/getFileStream/".length()));
            return true;
        }
        if (call.path.startsWith("/standin/pc/thumbnail/") || call.path.startsWith("/standin/pc/part/")) {
            String id = call.path.substring(call.path.lastIndexOf('/') + 1);
            File file = call.path.startsWith("/standin/pc/thumbnail/") ? pcFile(id) : null;
            byte[] data = file != null ? thumbnail(file, 200) : parts.get(id);
            call.send(data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            return true;
        }
        if (call.path.equals("/standin/pc/fetch")) {
            try {
                String name = String.valueOf(call.query.get("name"));
                File file = relay.fetch(call.query.get("deRegId"), indexed(call.query.get("deRegId"), name), name);
                call.sendJson(ok(new JSONObject().put("name", file.getName()).put("size", file.length())));
            } catch (Exception e) {
                call.sendJson(fail(String.valueOf(e.getMessage())));
            }
            return true;
        }
        return answer(call);
    }

    private synchronized boolean answer(LocalServer.Call call) throws IOException, JSONException {
        String path = call.path;
        JSONObject answer;
        switch (path) {
            case "/standin/pc/qrSession":
                call.send(200, "text/plain", newQrSession().getBytes(StandardCharsets.UTF_8));
                return true;
            case "/userspaceapi/v1/public/sfQrSession/info":
                answer = qrSessions.contains(String.valueOf(call.query.get("qrSession")))
                        ? ok(new JSONObject().put("fromAccount", ACCOUNT).put("fromDeviceName", pc().getString("deviceName")))
                        : fail("QR_SESSION_NOT_EXIST");
                break;
            case "/userspaceapi/device/v3/register":
                answer = signedIn(call) ? register(call.json()) : fail("TOKEN_INVALID");
                break;
            case "/userspaceapi/device/v1/bindingDevice":
                answer = bind(device(call), call.json());
                break;
            case "/userspaceapi/device/v2/getVerificationCode":
                if (device(call) == null) {
                    answer = fail("DEVICE_NOT_REGISTERED");
                    break;
                }
                codes.issue();
                answer = ok(new JSONObject().put("canVerificate", true));
                break;
            case "/userspaceapi/device/v1/removeDevice":
                answer = remove(device(call), call.json());
                break;
            case "/userspaceapi/device/v3/queryBindingDeviceList":
                answer = deviceList(call);
                break;
            case "/superfileapi/v1/recent/query":
            case "/superfileapi/v1/query":
                answer = files(call);
                break;
            case "/superfileapi/v3/upload":
                answer = upload(device(call), call.json());
                break;
            case "/superfileapi/v4/clean":
                answer = clean(device(call));
                break;
            case "/websocketCenterService/api/queryWebsocketAddrAndConfig":
                if (lpsust(call) == null) {
                    call.sendJson(fail("LPSUST_INVALID"));
                    return true;
                }
                JSONObject backOff = new JSONObject().put("initialIntervalMillis", 1000).put("multiplier", 2)
                        .put("maxIntervalMillis", 30000).put("maxAttempts", 10);
                answer = new JSONObject().put("connCfg", new JSONObject().put("heartbeatMillis", 30000).put("backOffCfg", backOff))
                        .put("addrList", new JSONArray().put(relay.address()));
                break;
            default:
                return false;
        }
        call.sendJson(answer);
        return true;
    }

    // ---- devices

    synchronized String newQrSession() {
        String session = UUID.randomUUID().toString();
        qrSessions.add(session);
        return session;
    }

    private JSONObject devices() throws JSONException {
        return state.getJSONObject("devices");
    }

    synchronized JSONObject pc() throws JSONException {
        return devices().getJSONObject(PC);
    }

    /** The verified device whose deRegIdToken that is, or null. */
    synchronized JSONObject verified(String deRegIdToken) throws JSONException {
        JSONObject device = byToken(deRegIdToken);
        return device != null && device.optInt("authenticated") == 1 ? device : null;
    }

    private JSONObject byToken(String deRegIdToken) throws JSONException {
        for (String key : names(devices())) {
            JSONObject device = devices().getJSONObject(key);
            if (device.getString("deRegIdToken").equals(deRegIdToken)) return device;
        }
        return null;
    }

    private JSONObject byDeRegId(String deRegId) throws JSONException {
        for (String key : names(devices())) {
            if (devices().getJSONObject(key).getString("deRegId").equals(deRegId)) return devices().getJSONObject(key);
        }
        return null;
    }

    /** The registered device that sends the call (its X-Lesync-DeviceToken), or null. */
    private JSONObject device(LocalServer.Call call) throws JSONException {
        return byToken(String.valueOf(call.header("X-Lesync-DeviceToken")));
    }

    private JSONObject add(String key, JSONObject device) throws JSONException, IOException {
        long id = state.getLong("nextId");
        state.put("nextId", id + 1);
        device.put("id", id).put("deRegId", key.equals(PC) ? "pc-" + id : UUID.randomUUID().toString())
                .put("deRegIdToken", UUID.randomUUID().toString()).put("lastestUpdateTime", System.currentTimeMillis());
        devices().put(key, device);
        save();
        return device;
    }

    private JSONObject register(JSONObject body) throws JSONException, IOException {
        String key = body.optString("androidid") + "/" + body.optString("packageName");
        JSONObject device = devices().optJSONObject(key);
        if (device == null) device = add(key, new JSONObject().put("authenticated", 0));
        device.put("deviceName", body.optString("deviceName")).put("deviceType", body.optInt("deviceType"))
                .put("model", body.optString("model")).put("manufacturer", body.optString("manufacturer"))
                .put("lastestUpdateTime", System.currentTimeMillis());
        save();
        return ok(new JSONObject().put("deRegIdToken", device.getString("deRegIdToken"))
                .put("authenticated", device.getInt("authenticated")));
    }

    /** The binding: the PC's QR session, or (bindingType 2) the code last sent, verifies the device that sends it. */
    private JSONObject bind(JSONObject device, JSONObject body) throws JSONException, IOException {
        if (device == null) return fail("DEVICE_NOT_REGISTERED");
        if (body.optInt("bindingType") == 2) {
            if (!codes.check(body.optString("typeValue"))) return invalidCode();
        } else if (!qrSessions.remove(body.optString("typeValue"))) {
            return fail("QR_SESSION_NOT_EXIST");
        }
        device.put("authenticated", 1);
        save();
        return ok(new JSONObject().put("operateResult", true).put("account", ACCOUNT));
    }

    /** Unbinds the device of removeDeRegId, or else the one that sends the call, with the code last sent. */
    private JSONObject remove(JSONObject device, JSONObject body) throws JSONException, IOException {
        if (device == null) return fail("DEVICE_NOT_REGISTERED");
        JSONObject target = body.has("removeDeRegId") ? byDeRegId(body.getString("removeDeRegId")) : device;
        if (target == null) return fail("DEVICE_NOT_EXIST");
        if (!codes.check(body.optString("typeValue"))) return invalidCode();
        target.put("authenticated", 0);
        save();
        return ok(new JSONObject().put("operateResult", true));
    }

    /** A wrong code: the call went through, the operation did not (the app reads errcode beside data). */
    private static JSONObject invalidCode() throws JSONException {
        return ok(new JSONObject().put("operateResult", false)).put("errcode", "VERIFICATION_CODE_INVALID");
    }

    private JSONObject deviceList(LocalServer.Call call) throws JSONException {
        JSONObject current = device(call);
        if (lpsust(call) == null) return fail("LPSUST_INVALID");
        if (current == null || current.optInt("authenticated") != 1) return fail("DEVICE_NOT_VERIFIED");
        JSONArray data = new JSONArray();
        for (String key : names(devices())) {
            JSONObject device = devices().getJSONObject(key);
            if (device.optInt("authenticated") != 1) continue;
            data.put(new JSONObject().put("id", device.getLong("id")).put("deRegId", device.getString("deRegId"))
                    .put("deviceName", device.getString("deviceName")).put("deviceType", device.getInt("deviceType"))
                    .put("deviceModel", device.getString("model")).put("deviceManufacturer", device.getString("manufacturer"))
                    .put("lastestUpdateTime", device.getLong("lastestUpdateTime"))
                    .put("onlineStatus", key.equals(PC) || relay.online(device.getString("deRegId")))
                    .put("currentDevice", device == current));
        }
        return ok(data);
    }

    // ---- the PC's files

    /** A device's files, newest first: of one device or of every device but the asking one (ALL), of one type or all (-1). */
    private JSONObject files(LocalServer.Call call) throws JSONException {
        JSONObject current = device(call);
        if (!signedIn(call) || current == null || current.optInt("authenticated") != 1) return fail("DEVICE_NOT_VERIFIED");
        String deRegId = String.valueOf(call.query.get("deRegId"));
        int type = call.query.containsKey("type") ? Integer.parseInt(call.query.get("type")) : -1;
        String pcId = pc().getString("deRegId");
        JSONArray data = new JSONArray();
        if (deRegId.equals(pcId) || deRegId.equals("ALL")) {
            for (File file : pcFiles()) {
                if (type != -1 && type != typeOf(file.getName())) continue;
                String id = String.valueOf(fileId(file));
                data.put(new JSONObject().put("id", pcId + "/" + id).put("deRegId", pcId).put("name", file.getName())
                        .put("size", file.length()).put("modifyTime", file.lastModified()).put("type", typeOf(file.getName()))
                        .put("subType", 0).put("localFileId", id)
                        .putOpt("thumbnail", typeOf(file.getName()) == 1 ? base + "/standin/pc/thumbnail/" + id : null));
            }
        }
        for (String key : names(devices())) {
            JSONObject device = devices().getJSONObject(key);
            if (device == current || !(deRegId.equals("ALL") || deRegId.equals(device.getString("deRegId")))) continue;
            JSONObject indexed = device.optJSONObject("files");
            for (String id : indexed == null ? List.<String>of() : names(indexed)) {
                JSONObject file = indexed.getJSONObject(id);
                if (type == -1 || type == file.getInt("type")) data.put(file);
            }
        }
        if (!deRegId.equals("ALL") && byDeRegId(deRegId) == null) return fail("DEVICE_NOT_EXIST");
        return ok(data).put("deviceStatus", 0);
    }

    /** A phone's file index, as the phone uploads it: each file by its localFileId; status 0 drops it. */
    private JSONObject upload(JSONObject device, JSONObject body) throws JSONException, IOException {
        if (device == null || device.optInt("authenticated") != 1) return fail("device_bind_error");
        if (!device.has("files")) device.put("files", new JSONObject());
        JSONObject files = device.getJSONObject("files");
        JSONArray sent = body.optJSONArray("files");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject file = sent.getJSONObject(i);
            String id = file.optString("localFileId");
            if (file.optInt("status") == 0) {
                files.remove(id);
            } else {
                files.put(id, new JSONObject().put("id", device.getString("deRegId") + "/" + id)
                        .put("deRegId", device.getString("deRegId")).put("name", file.optString("name"))
                        .put("size", file.optLong("size")).put("modifyTime", file.optLong("modifyTime"))
                        .put("type", file.optInt("type")).put("subType", 0).put("localFileId", id));
            }
        }
        save();
        return ok(null);
    }

    /** Drops a phone's file index; the answer names the index's new version. */
    private JSONObject clean(JSONObject device) throws JSONException, IOException {
        if (device == null || device.optInt("authenticated") != 1) return fail("device_bind_error");
        device.remove("files");
        device.put("indexVersion", device.optInt("indexVersion") + 1);
        save();
        return ok(new JSONObject().put("version", String.valueOf(device.getInt("indexVersion"))));
    }

    /** The localFileId of the file of that name in the device's uploaded index, or the name itself. */
    private synchronized String indexed(String deRegId, String name) throws JSONException {
        JSONObject device = byDeRegId(deRegId);
        JSONObject files = device == null ? null : device.optJSONObject("files");
        for (String id : files == null ? List.<String>of() : names(files)) {
            if (files.getJSONObject(id).optString("name").equals(name)) return id;
        }
        return name;
    }

    List<File> pcFiles() {
        File[] files = pcFiles.listFiles(File::isFile);
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    /** The PC's file of that localFileId, or null. */
    File pcFile(String localFileId) {
        for (File file : pcFiles()) {
            if (String.valueOf(fileId(file)).equals(localFileId)) return file;
        }
        return null;
    }

    /** A file's localFileId: a number from its name, which stays while the file does. */
    private static long fileId(File file) {
        CRC32 crc = new CRC32();
        crc.update(file.getName().getBytes(StandardCharsets.UTF_8));
        return crc.getValue() + 1;
    }

    /** A picture made smaller to fit size × size (never larger), as a JPEG; null when Java's imaging can't read it. */
    static byte[] thumbnail(File file, int size) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) return null;
        double scale = Math.min(1, (double) size / Math.max(image.getWidth(), image.getHeight()));
        BufferedImage thumb = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", jpg);
        return jpg.toByteArray();
    }

    private static int typeOf(String name) {
        String suffix = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < SUFFIXES.size(); i++) {
            if (SUFFIXES.get(i).contains(suffix)) return i + 1;
        }
        return 0;
    }

    /**
     * The PC's LAN file server, as the app's FileServer: the token must decrypt, with a key that
     * startHttpFileService gave, to the address that the request came to; the body is encrypted with it.
     */
    private void fileStream(LocalServer.Call call, String localFileId) throws IOException {
        String token = call.header("token");
        String local = call.exchange.getLocalAddress().getAddress().getHostAddress();
        String key = null;
        for (String candidate : fileKeys) {
            try {
                if (token != null && UUIDUtils.decrypt(token, candidate).equals(local)) key = candidate;
            } catch (RuntimeException wrongKey) {
                // another transfer's key
            }
        }
        File file = pcFile(localFileId);
        if (key == null || file == null) {
            call.send(key == null ? 401 : 404, "text/plain", new byte[0]);
            return;
        }
        long start = 0;
        String range = call.header("Range");
        if (range != null && range.startsWith("bytes=")) start = Long.parseLong(range.substring(6, range.indexOf('-')));
        call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        call.exchange.sendResponseHeaders(start > 0 ? 206 : 200, 0);
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = UUIDUtils.isNeedEnctypt
                     ? UUIDUtils.encodeOutputStream(call.exchange.getResponseBody(), key) : call.exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    // ---- helpers

    private boolean signedIn(LocalServer.Call call) {
        return drive.signedIn(String.valueOf(call.header("X-Lesync-Token")));
    }

    /** The user's token of a LenovoAuth header (the sign-in's rule: longer than 10), or null. */
    private static String lpsust(LocalServer.Call call) {
        String header = call.header("X-Lenovows-Authorization");
        if (header == null || !header.contains("LPSUST=\"")) return null;
        String st = header.substring(header.indexOf("LPSUST=\"") + 8, header.lastIndexOf('"'));
        return st.length() > 10 ? st : null;
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        object.keys().forEachRemaining(names::add);
        return names;
    }

    private void save() throws JSONException, IOException {
        Files.write(stateFile.toPath(), state.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("result", true).put("errcode", "").put("errmsg", "Success").put("data", data);
    }

    static JSONObject fail(String code) throws JSONException {
        return new JSONObject().put("result", false).put("errcode", code).put("errmsg", code);
    }
}
