/*
 * Part of the local server stand-in (see LocalServer): the cloud drive's servers (sign-in token, storage
 * figure, folders and files, the recycle bin, share links, upload in pieces,
 * download with ranges, the privacy space's password, its forgotten-password code and second drive), which can't be had here. It keeps one account's drive in the server's folder: index.json (the files, each with
 * its folder, name, size, md5 and sha256, and whether it is in the bin) and blobs/<sha256> (the bytes).
 * A picture's entry carries its download URL as its thumbnail and preview (thumbUrl; a search hit's thumbnail and largeUrl).
 * Every answer is computed from what it stores; the JSON shapes are those that the app's client reads
 * (sync/impl/LcgDiskImpl, LcgFileImpl, resources/TokenManager, lcp/task/filetasks).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public class CloudDriveApi implements LocalServer.Api {
    private static final String ROOT = "-1";
    private static final int DIR = 0, IMAGE = 1;
    private static final int SKIP = 0, RENAME = 1, COVER = 2;

    private final File indexFile;
    private final File blobs;
    private final File parts;
    private final JSONObject index;
    /** The tokens signed in since the server started; any other token is answered 401. */
    private final Set<String> tokens = new HashSet<>();
    private long quota = 5L << 30;
    /** This server as the current call reached it (the base of the URLs it hands out). */
    private String address = "";
    /** The privacy drive's forgotten-password codes: verification-code.txt in its folder (privacy/). */
    private final CodeStore codes;

    public CloudDriveApi(File folder) throws IOException, JSONException {
        indexFile = new File(folder, "index.json");
        blobs = new File(folder, "blobs");
        parts = new File(folder, "parts");
        codes = new CodeStore(new File(folder, "verification-code.txt"));
        blobs.mkdirs();
        parts.mkdirs();
        index = indexFile.exists()
                ? new JSONObject(new String(Files.readAllBytes(indexFile.toPath()), StandardCharsets.UTF_8))
                : new JSONObject().put("nextId", 1000).put("files", new JSONObject())
                        .put("uploads", new JSONObject()).put("devices", new JSONObject());
    }

    /** The account's total space in bytes. */
    public CloudDriveApi quota(long bytes) {
        quota = bytes;
        return this;
    }

    /** A download's body is sent outside the lock: the client may leave one unread while it fetches the file's pieces. */
    @Override
    public boolean handle(LocalServer.Call call) throws IOException, JSONException {
        if (call.path.startsWith("/lenovows/download/")) {
            download(call, call.path.substring("/lenovows/download/".length()));
            return true;
        }
        return answer(call);
    }

    private synchronized boolean answer(LocalServer.Call call) throws IOException, JSONException {
        String path = call.path;
        address = base(call);
        if (privacyOwns(call)) return privacy().answer(call);
        if (path.startsWith("/lenovows/upload/")) {
            upload(call, path.substring("/lenovows/upload/".length()));
            return true;
        }
        if (path.equals("/verificationapi/v1/signIn")) {
            String st = call.json().optString("lpsust");
            if (st.length() <= 10) {
                call.sendJson(fail("LPSUST_INVALID"));
                return true;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            call.sendJson(ok(new JSONObject().put("X-Lesync-Token", token)));
            return true;
        }
        if (path.equals("/superfileapi/v4/search/file")) {
            call.sendJson(search(call.json().optString("content"), call.header("X-Lenovows-Authorization")));
            return true;
        }
        if (!path.startsWith("/userspaceapi/") && !path.startsWith("/clouddiskapi/") && !path.startsWith("/userdeviceapi/")) return false;
        if (!tokens.contains(String.valueOf(call.header("X-Lesync-Token")))) {
            call.send(401, "text/plain", "unknown token".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        JSONObject answer;
        switch (path) {
            case "/userspaceapi/storage/info": answer = storageInfo(); break;
            case "/clouddiskapi/v1/directory":
                answer = "POST".equals(call.method) ? makeDirectory(call.json()) : list(call.query.get("id"));
                break;
            case "/clouddiskapi/v1/fileQuery": answer = query(call.json().optString("absolutePath")); break;
            case "/clouddiskapi/v1/fileDetail": answer = detail(call.query.get("id")); break;
            case "/clouddiskapi/v1/childrenStatQuery": answer = childrenStat(call.json().optJSONArray("directoryIds")); break;
            case "/clouddiskapi/v1/fileRename": answer = rename(call.json()); break;
            case "/clouddiskapi/v1/filePasteCheck": answer = pasteCheck(call.json()); break;
            case "/clouddiskapi/v1/filePaste": answer = paste(call.json()); break;
            case "/clouddiskapi/v1/fileDelete": answer = delete(array(call)); break;
            case "/clouddiskapi/v1/backupCheck": answer = backupCheck(call.json()); break;
            case "/clouddiskapi/v3/backupInit": answer = backupInit(call.json(), base(call)); break;
            case "/clouddiskapi/v1/queryDownloadUrls": answer = downloadUrls(array(call), base(call)); break;
            case "/clouddiskapi/v1/queryRecycleInfo": answer = recycleInfo(); break;
            case "/clouddiskapi/v1/fileRecovery": answer = recover(array(call)); break;
            case "/clouddiskapi/v1/fileDeleteFromRecycle": answer = deleteFromBin(array(call)); break;
            case "/clouddiskapi/v1/fileShare": answer = share(call.json()); break;
            case "/clouddiskapi/privacy/v1/status": answer = ok(new JSONObject().put("status", index.has("privacyPassword"))); break;
            case "/clouddiskapi/privacy/v1/setPassword": answer = setPrivacyPassword(call.json().optString("password")); break;
            case "/clouddiskapi/privacy/v1/checkPassword": answer = checkPrivacyPassword(call.json().optString("password")); break;
            case "/clouddiskapi/privacy/v1/move/cloudFileToPrivacy": answer = transfer(call.json(), this, privacy()); break;
            case "/clouddiskapi/privacy/v1/move/privacyFileToCloud": answer = transfer(call.json(), privacy(), this); break;
            case "/clouddiskapi/privacy/v1/fileDelete": answer = privacy().delete(ids(array(call))); break;
            case "/clouddiskapi/privacy/v1/cloudBatchEmptyDirDelete": answer = deleteEmptyDirs(array(call), "deletedIds"); break;
            case "/clouddiskapi/privacy/v1/privacyBatchEmptyDirDelete": answer = privacy().deleteEmptyDirs(array(call), "deletedFileIds"); break;
            case "/clouddiskapi/privacy/v1/device/root/dir": answer = privacy().deviceRoot(call.json().optString("name")); break;
            case "/userdeviceapi/device/v2/getVerificationCode": codes.issue(); answer = ok(new JSONObject().put("canVerificate", true)); break;
            case "/userdeviceapi/device/v4/checkVerificationCode":
                answer = ok(new JSONObject().put("operateResult", codes.check(call.json().optString("typeValue"))));
                break;
            default: return false;
        }
        call.sendJson(answer);
        return true;
    }

    // ---- account and device

    /** Whether the token was given by a sign-in since the server started (DeviceApi asks). */
    public synchronized boolean signedIn(String token) {
        return tokens.contains(token);
    }

    private JSONObject storageInfo() throws JSONException {
        int count = 0;
        for (JSONObject file : all()) {
            if (file.getInt("fileType") != DIR) count++;
        }
        JSONObject profile = new JSONObject().put("totalSize", String.valueOf(quota)).put("usedSize", String.valueOf(used()))
                .put("viplevel", 0).put("fileCount", count).put("expired", "");
        return new JSONObject().put("code", 0).put("message", "").put("data", new JSONObject().put("profile", profile));
    }

    /** Every stored file counts, those in the bin too, as they are kept. */
    private long used() throws JSONException {
        long used = 0;
        for (JSONObject file : all()) used += file.optLong("fileSize");
        return used;
    }

    // ---- folders and files

    private JSONObject list(String id) throws JSONException {
        JSONObject dir = find(id);
        if (dir == null || dir.getInt("fileType") != DIR || dir.optInt("fileStatus") != 0) return fail("FILE_NOT_EXIST");
        JSONArray data = new JSONArray();
        for (JSONObject child : children(dir.getString("fileId"))) data.put(view(child));
        return ok(data);
    }

    private JSONObject makeDirectory(JSONObject body) throws JSONException, IOException {
        JSONObject parent = find(body.optString("parentDirectoryId", ROOT));
        String name = body.optString("directoryName");
        if (parent == null || parent.getInt("fileType") != DIR) return fail("FILE_NOT_EXIST");
        if (!validName(name)) return fail("NAME_INVALID");
        if (child(parent.getString("fileId"), name) != null) return fail("NAME_CONFLICT");
        JSONObject dir = add(parent.getString("fileId"), name, DIR);
        save();
        return ok(view(dir));
    }

    private JSONObject query(String absolutePath) throws JSONException {
        JSONObject file = find(ROOT);
        for (String name : absolutePath.split("/")) {
            if (name.isEmpty()) continue;
            file = child(file.getString("fileId"), name);
            if (file == null) return fail("FILE_NOT_EXIST");
        }
        return ok(view(file));
    }

    /**
     * The search (cloud/model/SearchRemoteFetch): the drive's files and folders, out of the bin, whose
     * name holds every word of the content, case aside, as data.file's list; a signed-in user's
     * ticket (LPSUST, as signIn takes) is needed. type: -2 a folder, else the drive's type (1 image, 2 video, 3 audio).
     */
    private JSONObject search(String content, String authorization) throws JSONException {
        if (authorization == null || !authorization.matches(".*LPSUST=\"?[^\"]{11,}\"?")) return fail("LPSUST_INVALID");
        String[] words = content.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JSONArray files = new JSONArray();
        for (JSONObject file : all()) {
            String name = file.getString("fileName").toLowerCase(Locale.ROOT);
            boolean match = file.optInt("fileStatus") == 0 && live(find(file.getString("parentId")));
            for (String word : words) match &= name.contains(word);
            if (!match) continue;
            int type = file.getInt("fileType");
            JSONObject hit = new JSONObject().put("id", file.getString("fileId")).put("deRegId", "CLOUD_DISK")
                    .put("name", file.getString("fileName")).put("size", file.optLong("fileSize"))
                    .put("modifyTime", file.optLong("lastUpdateTime")).put("type", type == DIR ? -2 : type)
                    .put("path", folderPath(file.getString("parentId")));
            String url = address + "/lenovows/download/" + file.getString("fileId");
            if (type == IMAGE && file.has("sha256")) hit.put("thumbnail", url).put("largeUrl", url);
            files.put(hit);
        }
        return ok(new JSONObject().put("file", new JSONObject().put("total", files.length()).put("files", files)));
    }

    private JSONObject detail(String id) throws JSONException {
        JSONObject file = find(id);
        return file == null ? fail("FILE_NOT_EXIST") : ok(view(file));
    }

    private JSONObject childrenStat(JSONArray ids) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.getString(i);
            int files = 0, dirs = 0;
            for (JSONObject child : children(id)) {
                if (child.getInt("fileType") == DIR) dirs++; else files++;
            }
            data.put(new JSONObject().put("directoryId", id).put("subFileNumber", files).put("subDirectoryNumber", dirs));
        }
        return ok(data);
    }

    private JSONObject rename(JSONObject body) throws JSONException, IOException {
        JSONObject file = find(body.optString("fileId"));
        String name = body.optString("newFileName");
        if (file == null || file.getString("fileId").equals(ROOT)) return fail("FILE_NOT_EXIST");
        if (!validName(name)) return fail("NAME_INVALID");
        JSONObject same = child(file.getString("parentId"), name);
        if (same != null && same != file) return fail("NAME_CONFLICT");
        file.put("fileName", name).put("lastUpdateTime", System.currentTimeMillis());
        save();
        return ok(view(file));
    }

    /** The pasted files whose name the target folder holds (a copy into its own folder too). */
    private JSONObject pasteCheck(JSONObject body) throws JSONException {
        String target = body.optString("targetDirectoryId");
        JSONArray ids = body.optJSONArray("fileIds");
        JSONArray data = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject source = find(ids.getString(i));
            JSONObject same = source == null ? null : child(target, source.getString("fileName"));
            if (same != null) data.put(view(source));
        }
        return ok(data);
    }

    private JSONObject paste(JSONObject body) throws JSONException, IOException {
        JSONObject target = find(body.optString("targetDirectoryId"));
        if (target == null || target.getInt("fileType") != DIR) return fail("FILE_NOT_EXIST");
        boolean move = body.optBoolean("deleteOriginal");
        JSONArray pasted = body.optJSONArray("pasteFiles");
        long more = 0;
        for (int i = 0; !move && pasted != null && i < pasted.length(); i++) {
            JSONObject source = find(pasted.getJSONObject(i).optString("fileId"));
            if (source != null) more += size(source);
        }
        if (used() + more > quota) return fail("USERSPACE_NOT_ENOUGH");
        for (int i = 0; pasted != null && i < pasted.length(); i++) {
            JSONObject item = pasted.getJSONObject(i);
            JSONObject source = find(item.optString("fileId"));
            if (source == null || isInside(target, source)) continue;
            String name = placeName(target.getString("fileId"), source.getString("fileName"), item.optInt("conflictStrategy"), move ? source : null);
            if (name == null) continue;
            if (move) {
                source.put("parentId", target.getString("fileId")).put("fileName", name);
            } else {
                copy(source, target.getString("fileId"), name);
            }
        }
        save();
        return ok(new JSONObject());
    }

    private JSONObject delete(JSONArray ids) throws JSONException, IOException {
        for (int i = 0; i < ids.length(); i++) {
            JSONObject file = find(ids.getString(i));
            if (file == null || file.getString("fileId").equals(ROOT)) continue;
            file.put("fileStatus", 1).put("deletedTime", System.currentTimeMillis());
        }
        save();
        return ok(new JSONObject());
    }

    // ---- upload

    /** The local files whose place (base folder, sub-path, name) already holds a file: their client paths. */
    private JSONObject backupCheck(JSONObject body) throws JSONException {
        JSONArray files = body.optJSONArray("files");
        JSONArray data = new JSONArray();
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            JSONObject dir = walk(body.optString("baseDirectoryId", ROOT), file.optString("subDirectoryPath"), false);
            // the name, else the last part of the client's path (a file: uri comes without one)
            String path = file.optString("clientAbsolutePath");
            String name = file.optString("fileName", path.substring(path.lastIndexOf('/') + 1));
            if (dir != null && child(dir.getString("fileId"), name) != null) {
                data.put(file.optString("clientAbsolutePath"));
            }
        }
        return ok(data);
    }

    private JSONObject backupInit(JSONObject body, String base) throws JSONException, IOException {
        String name = body.optString("fileName");
        long size = body.optLong("fileSize");
        String sha256 = body.optString("fileHash").toLowerCase(Locale.ROOT);
        if (!validName(name)) return fail("NAME_INVALID");
        if (used() + size > quota) return fail("USERSPACE_NOT_ENOUGH");
        JSONObject dir = walk(body.optString("baseDirectoryId", ROOT), body.optString("subDirectoryPath"), true);
        if (dir == null) return fail("FILE_NOT_EXIST");
        int type = body.optInt("fileType", 99);
        if (type == 99) type = name.toLowerCase(Locale.ROOT).endsWith(".apk") ? 5 : 4;
        JSONObject upload = new JSONObject().put("parentId", dir.getString("fileId")).put("fileName", name)
                .put("fileSize", size).put("sha256", sha256).put("fileType", type)
                .put("conflictStrategy", body.optInt("conflictStrategy"))
                .put("lastUpdateTime", body.optLong("fileLastModifyTime", System.currentTimeMillis()));
        File blob = new File(blobs, sha256);
        if (!sha256.isEmpty() && blob.length() == size && blob.exists()) {
            JSONObject stored = store(upload, md5(blob));
            save();
            return stored == null ? fail("FILE_SKIP") : ok(new JSONObject().put("fastBackuped", true));
        }
        String id = UUID.randomUUID().toString();
        index.getJSONObject("uploads").put(id, upload);
        save();
        return ok(new JSONObject().put("fastBackuped", false).put("uploadUrl", base + "/lenovows/upload/" + id));
    }

    /** One piece: Range bytes=start-end, its CRC32, the piece number and count; the last commits. */
    private void upload(LocalServer.Call call, String id) throws IOException, JSONException {
        JSONObject upload = index.getJSONObject("uploads").optJSONObject(id);
        if (upload == null) {
            call.sendJson(fail("URL_EXPIRED"));
            return;
        }
        byte[] data = call.body();
        long[] range = range(call.header("Range"), upload.getLong("fileSize"));
        if (range == null || range[1] - range[0] + 1 != data.length
                || !String.valueOf(crc(data)).equals(call.header("X-Lenovows-Range-CRC"))) {
            call.send(400, "application/json", fail("FILE_CHECKSUM_ERROR").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File part = new File(parts, id);
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.seek(range[0]);
            out.write(data);
        }
        if (!"true".equals(call.header("X-Lenovows-Commit"))) {
            call.sendJson(ok(new JSONObject().put("partNumber", call.header("X-Lenovows-Part-Number"))));
            return;
        }
        index.getJSONObject("uploads").remove(id);
        byte[] whole = Files.readAllBytes(part.toPath());
        String md5 = hex("MD5", whole);
        String sha256 = hex("SHA-256", whole);
        if (whole.length != upload.getLong("fileSize") || !String.valueOf(crc(whole)).equals(call.header("X-Lenovows-File-CRC"))
                || !md5.equalsIgnoreCase(String.valueOf(call.header("X-Lenovows-File-Checksum")))
                || !upload.getString("sha256").isEmpty() && !sha256.equals(upload.getString("sha256"))) {
            part.delete();
            save();
            call.sendJson(fail("FILE_CHECKSUM_ERROR"));
            return;
        }
        Files.move(part.toPath(), new File(blobs, sha256).toPath(), StandardCopyOption.REPLACE_EXISTING);
        upload.put("sha256", sha256);
        JSONObject stored = store(upload, md5);
        save();
        call.sendJson(stored == null ? fail("FILE_SKIP") : ok(view(stored)));
    }

    /** Enters an uploaded file in its folder by its conflict strategy; null when skipped. */
    private JSONObject store(JSONObject upload, String md5) throws JSONException {
        String parent = upload.getString("parentId");
        String name = placeName(parent, upload.getString("fileName"), upload.getInt("conflictStrategy"), null);
        if (name == null) return null;
        JSONObject file = add(parent, name, upload.getInt("fileType"));
        return file.put("fileSize", upload.getLong("fileSize")).put("fileChecksum", md5)
                .put("sha256", upload.getString("sha256")).put("lastUpdateTime", upload.getLong("lastUpdateTime"));
    }

    // ---- download

    private JSONObject downloadUrls(JSONArray ids, String base) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject file = find(ids.getString(i));
            if (file != null && file.getInt("fileType") != DIR) {
                data.put(view(file).put("downloadUrl", base + "/lenovows/download/" + file.getString("fileId")));
            }
        }
        return ok(data);
    }

    /** The file's bytes; a Range request gets 206 and the bytes asked for. */
    private void download(LocalServer.Call call, String id) throws IOException, JSONException {
        File blob;
        synchronized (this) {
            CloudDriveApi drive = privacyOwns(call) ? privacy() : this;
            JSONObject file = drive.find(id);
            blob = file == null ? null : new File(drive.blobs, file.optString("sha256"));
        }
        if (blob == null || !blob.isFile()) {
            call.send(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = blob.length();
        String header = call.header("Range");
        long[] range = header == null ? new long[]{0, length - 1} : range(header, length);
        if (range == null) {
            call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            call.send(416, "text/plain", new byte[0]);
            return;
        }
        byte[] data = new byte[(int) (range[1] - range[0] + 1)];
        try (RandomAccessFile in = new RandomAccessFile(blob, "r")) {
            in.seek(range[0]);
            in.readFully(data);
        }
        call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (header != null) {
            call.exchange.getResponseHeaders().set("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + length);
        }
        call.send(header == null ? 200 : 206, "application/octet-stream", data);
    }

    // ---- recycle bin: deleted files stay KEEP_DAYS (their bytes count), then go for good

    private static final int KEEP_DAYS = 30;
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The files in the bin, newest deleted first, with the whole days each has left. */
    private JSONObject recycleInfo() throws JSONException, IOException {
        long now = System.currentTimeMillis();
        List<JSONObject> bin = new ArrayList<>();
        for (JSONObject file : all()) {
            if (file.optInt("fileStatus") != 1) continue;
            if (now - file.optLong("deletedTime") >= KEEP_DAYS * DAY) purge(file); else bin.add(file);
        }
        save();
        bin.sort((a, b) -> Long.compare(b.optLong("deletedTime"), a.optLong("deletedTime")));
        JSONArray data = new JSONArray();
        for (JSONObject file : bin) {
            data.put(view(file).put("keepAliveRemainDays", KEEP_DAYS - (int) ((now - file.optLong("deletedTime")) / DAY)));
        }
        return ok(data);
    }

    /**
     * Puts files of the bin back in their folder (the root when that folder is gone or in the bin);
     * on a name already taken there the restored one is renamed (name(1).ext), as nothing is lost.
     */
    private JSONObject recover(JSONArray ids) throws JSONException, IOException {
        for (int i = 0; i < ids.length(); i++) {
            JSONObject file = find(ids.getString(i));
            if (file == null || file.optInt("fileStatus") != 1) continue;
            String parent = live(find(file.getString("parentId"))) ? file.getString("parentId") : ROOT;
            file.put("parentId", parent).put("fileName", placeName(parent, file.getString("fileName"), RENAME, null))
                    .put("fileStatus", 0).remove("deletedTime");
        }
        save();
        return ok(new JSONObject());
    }

    /** Deletes files of the bin for good, with what they hold; emptying the bin sends all of its ids. */
    private JSONObject deleteFromBin(JSONArray ids) throws JSONException, IOException {
        for (int i = 0; i < ids.length(); i++) {
            JSONObject file = find(ids.getString(i));
            if (file != null && file.optInt("fileStatus") == 1) purge(file);
        }
        save();
        return ok(new JSONObject());
    }

    /** Removes a file and everything below it; bytes no other file holds go too. */
    private void purge(JSONObject file) throws JSONException {
        for (JSONObject other : all()) {
            if (other.getString("parentId").equals(file.getString("fileId"))) purge(other);
        }
        index.getJSONObject("files").remove(file.getString("fileId"));
        String sha256 = file.optString("sha256");
        for (JSONObject other : all()) {
            if (sha256.equals(other.optString("sha256"))) return;
        }
        if (!sha256.isEmpty()) new File(blobs, sha256).delete();
    }

    /** A folder that is neither gone nor in the bin, nor inside one that is. */
    private boolean live(JSONObject dir) throws JSONException {
        for (JSONObject at = dir; at != null; at = find(at.getString("parentId"))) {
            if (at.getString("fileId").equals(ROOT)) return true;
            if (at.optInt("fileStatus") != 0) return false;
        }
        return false;
    }

    // ---- share

    /** A link to stored files: a new shareId and, when asked, a password; kept under "shares" in the index. */
    private JSONObject share(JSONObject body) throws JSONException, IOException {
        JSONArray ids = body.optJSONArray("fileIds");
        if (ids == null || ids.length() == 0) return fail("FILE_NOT_EXIST");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject file = find(ids.getString(i));
            if (file == null || file.optInt("fileStatus") != 0) return fail("FILE_NOT_EXIST");
        }
        java.security.SecureRandom random = new java.security.SecureRandom();
        String password = "";
        for (int i = 0; body.optBoolean("needPassword") && i < 4; i++) password += "abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31));
        long now = System.currentTimeMillis(), days = body.optLong("validDays", -1);
        JSONObject share = new JSONObject().put("shareId", UUID.randomUUID().toString().replace("-", ""))
                .put("fileIds", ids).put("password", password).put("memo", body.optString("memo"))
                .put("userName", body.optString("userName")).put("validDays", days).put("createTime", now)
                .put("expireTime", days > 0 ? now + days * 86_400_000L : -1);
        if (!index.has("shares")) index.put("shares", new JSONObject());
        index.getJSONObject("shares").put(share.getString("shareId"), share);
        save();
        return ok(share);
    }

    // ---- privacy space

    /**
     * The privacy space's drive: a second drive of its own (folder privacy/, ids from 1000000 so that
     * files moved between the two keep theirs), which the ordinary calls reach with
     * ?x-app-from=clouddisk-privacy. Its password (the sha256 the client sends) is kept here.
     */
    private CloudDriveApi privacy;

    private CloudDriveApi privacy() throws IOException, JSONException {
        if (privacy == null) {
            File folder = new File(indexFile.getParentFile(), "privacy");
            boolean fresh = !new File(folder, "index.json").exists();
            privacy = new CloudDriveApi(folder);
            if (fresh) privacy.index.put("nextId", 1000000);
        }
        privacy.tokens.addAll(tokens);
        return privacy;
    }

    /** A call for the privacy drive: an ordinary call marked by its query, or an upload or download of its own. */
    private boolean privacyOwns(LocalServer.Call call) throws IOException, JSONException {
        if (call.path.startsWith("/clouddiskapi/privacy/") || indexFile.getParentFile().getName().equals("privacy")) return false;
        if ("clouddisk-privacy".equals(call.query.get("x-app-from"))) return true;
        String id = call.path.substring(call.path.lastIndexOf('/') + 1);
        return call.path.startsWith("/lenovows/upload/") && !index.getJSONObject("uploads").has(id) && privacy().index.getJSONObject("uploads").has(id)
                || call.path.startsWith("/lenovows/download/") && find(id) == null && privacy().find(id) != null;
    }

    private JSONObject setPrivacyPassword(String sha256) throws JSONException, IOException {
        if (!sha256.matches("[0-9a-f]{64}")) return fail("PASSWORD_INVALID");
        index.put("privacyPassword", sha256);
        save();
        return ok(new JSONObject().put("password1", sha256));
    }

    private JSONObject checkPrivacyPassword(String sha256) throws JSONException {
        String stored = index.optString("privacyPassword");
        return !stored.isEmpty() && stored.equals(sha256) ? ok(new JSONObject()) : fail("PASSWORD_ERROR");
    }

    /**
     * Moves files from one drive to the other, each into the target folder's sub-path dirPath (made
     * when missing), keeping its id; a name taken there gets name(1).ext. Reports the moved and failed ids.
     */
    private static JSONObject transfer(JSONObject body, CloudDriveApi from, CloudDriveApi to) throws JSONException, IOException {
        JSONObject moved = new JSONObject().put("movedIds", new JSONArray()).put("movedNames", new JSONArray())
                .put("failIds", new JSONArray()).put("failNames", new JSONArray());
        JSONArray files = body.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject item = files.getJSONObject(i);
            JSONObject file = from.find(item.optString("id"));
            JSONObject dir = file == null || from.isRoot(file) ? null : to.walk(body.optString("targetDirId", ROOT), item.optString("dirPath"), true);
            if (dir == null || dir.getInt("fileType") != DIR) {
                moved.getJSONArray("failIds").put(Long.parseLong(item.optString("id", "0")));
                if (file != null) moved.getJSONArray("failNames").put(file.getString("fileName"));
                continue;
            }
            from.carry(file, to, dir.getString("fileId"), to.placeName(dir.getString("fileId"), file.getString("fileName"), RENAME, null));
            moved.getJSONArray("movedIds").put(Long.parseLong(file.getString("fileId")));
            moved.getJSONArray("movedNames").put(file.getString("fileName"));
        }
        from.save();
        to.save();
        return ok(moved);
    }

    /** Hands a file (a folder with all within) and its bytes to the other drive. */
    private void carry(JSONObject file, CloudDriveApi to, String parentId, String name) throws JSONException, IOException {
        List<JSONObject> within = children(file.getString("fileId"));
        index.getJSONObject("files").remove(file.getString("fileId"));
        to.index.getJSONObject("files").put(file.getString("fileId"), file.put("parentId", parentId).put("fileName", name));
        File blob = new File(blobs, file.optString("sha256")), copy = new File(to.blobs, file.optString("sha256"));
        if (file.has("sha256") && blob.isFile() && !copy.exists()) Files.copy(blob.toPath(), copy.toPath());
        for (JSONObject child : within) carry(child, to, file.getString("fileId"), child.getString("fileName"));
    }

    private boolean isRoot(JSONObject file) throws JSONException {
        return file.getString("fileId").equals(ROOT);
    }

    /** Deletes the given folders that hold nothing (any more); reports their ids under the key given. */
    private JSONObject deleteEmptyDirs(JSONArray items, String key) throws JSONException, IOException {
        JSONArray deleted = new JSONArray();
        JSONArray ids = ids(items);
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            JSONObject dir = find(id);
            if (dir == null || isRoot(dir) || dir.getInt("fileType") != DIR || !children(id).isEmpty()) continue;
            index.getJSONObject("files").remove(id);
            deleted.put(Long.parseLong(id));
        }
        save();
        return ok(new JSONObject().put(key, deleted));
    }

    /** The folder of the privacy drive's root that holds a device's backups, made on first call. */
    private JSONObject deviceRoot(String device) throws JSONException, IOException {
        if (!validName(device)) return fail("NAME_INVALID");
        JSONObject dir = walk(ROOT, device, true);
        save();
        return dir == null ? fail("NAME_CONFLICT") : ok(new JSONObject().put("dirId", dir.getString("fileId")));
    }

    /** The ids of a body of [{id, version}, ...]. */
    private static JSONArray ids(JSONArray items) throws JSONException {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            ids.put(items.get(i) instanceof JSONObject ? items.getJSONObject(i).optString("id") : items.getString(i));
        }
        return ids;
    }

    // ---- the index

    private List<JSONObject> all() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONObject files = index.getJSONObject("files");
        for (java.util.Iterator<String> keys = files.keys(); keys.hasNext(); ) list.add(files.getJSONObject(keys.next()));
        return list;
    }

    private JSONObject find(String id) throws JSONException {
        if (ROOT.equals(id)) {
            return new JSONObject().put("fileId", ROOT).put("parentId", ROOT).put("fileName", "Disk").put("fileType", DIR);
        }
        return id == null ? null : index.getJSONObject("files").optJSONObject(id);
    }

    /** The children of a folder that are not in the bin. */
    private List<JSONObject> children(String id) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject file : all()) {
            if (file.getString("parentId").equals(id) && file.optInt("fileStatus") == 0) list.add(file);
        }
        return list;
    }

    private JSONObject child(String dirId, String name) throws JSONException {
        for (JSONObject file : children(dirId)) {
            if (file.getString("fileName").equals(name)) return file;
        }
        return null;
    }

    private JSONObject add(String parentId, String name, int type) throws JSONException {
        long now = System.currentTimeMillis();
        String id = String.valueOf(index.getLong("nextId"));
        index.put("nextId", index.getLong("nextId") + 1);
        JSONObject file = new JSONObject().put("fileId", id).put("parentId", parentId).put("fileName", name)
                .put("fileType", type).put("fileSize", 0).put("createTime", now).put("lastUpdateTime", now).put("fileStatus", 0);
        index.getJSONObject("files").put(id, file);
        return file;
    }

    /** Follows (and with create, makes) the folders of a sub-path below a base folder. */
    private JSONObject walk(String baseId, String subPath, boolean create) throws JSONException {
        JSONObject dir = find(baseId);
        for (String name : subPath.split("/")) {
            if (dir == null || name.isEmpty()) continue;
            JSONObject next = child(dir.getString("fileId"), name);
            if (next == null && create) next = add(dir.getString("fileId"), name, DIR);
            dir = next != null && next.getInt("fileType") == DIR ? next : null;
        }
        return dir;
    }

    /**
     * The name a file takes in a folder: its own when free; on a clash, by the strategy: skip (null),
     * rename (name(1).ext, ...) or cover (the one there goes to the bin).
     */
    private String placeName(String dirId, String name, int strategy, JSONObject self) throws JSONException {
        JSONObject same = child(dirId, name);
        if (same == null || same == self) return name;
        if (strategy == COVER) {
            same.put("fileStatus", 1).put("deletedTime", System.currentTimeMillis());
            return name;
        }
        if (strategy == SKIP) return null;
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = stem + "(" + n + ")" + ext;
            if (child(dirId, candidate) == null) return candidate;
        }
    }

    private void copy(JSONObject source, String parentId, String name) throws JSONException {
        JSONObject copy = add(parentId, name, source.getInt("fileType"));
        for (String key : new String[]{"fileSize", "fileChecksum", "sha256", "lastUpdateTime"}) {
            if (source.has(key)) copy.put(key, source.get(key));
        }
        for (JSONObject child : children(source.getString("fileId"))) copy(child, copy.getString("fileId"), child.getString("fileName"));
    }

    private long size(JSONObject file) throws JSONException {
        long size = file.optLong("fileSize");
        for (JSONObject child : children(file.getString("fileId"))) size += size(child);
        return size;
    }

    private boolean isInside(JSONObject dir, JSONObject ancestor) throws JSONException {
        for (JSONObject at = dir; at != null && !at.getString("fileId").equals(ROOT); at = find(at.getString("parentId"))) {
            if (at.getString("fileId").equals(ancestor.getString("fileId"))) return true;
        }
        return false;
    }

    private String folderPath(String dirId) throws JSONException {
        if (ROOT.equals(dirId)) return "/";
        JSONObject dir = find(dirId);
        String parent = folderPath(dir.getString("parentId"));
        return (parent.endsWith("/") ? parent : parent + "/") + dir.getString("fileName");
    }

    /** A file as the client reads it (LcgFileImpl.parseFromJson). */
    private JSONObject view(JSONObject file) throws JSONException {
        String id = file.getString("fileId");
        JSONObject view = new JSONObject().put("fileId", id).put("fileName", file.getString("fileName"))
                .put("fileType", file.getInt("fileType")).put("fileSize", file.optLong("fileSize"))
                .put("fileChecksum", file.optString("fileChecksum")).put("parentFileId", file.getString("parentId"))
                .put("absoluteDirectoryPath", ROOT.equals(id) ? "/" : folderPath(file.getString("parentId")))
                .put("createTime", file.optLong("createTime")).put("lastUpdateTime", file.optLong("lastUpdateTime"))
                .put("fileStatus", file.optInt("fileStatus")).put("deletedTime", file.optLong("deletedTime"));
        if (file.getInt("fileType") == DIR) {
            int files = 0, dirs = 0;
            for (JSONObject child : children(id)) {
                if (child.getInt("fileType") == DIR) dirs++; else files++;
            }
            view.put("fileNumber", files).put("directoryNumber", dirs);
        }
        if (file.getInt("fileType") == IMAGE && file.has("sha256")) view.put("thumbUrl", address + "/lenovows/download/" + id);
        return view;
    }

    /** Writes index.json whole at once (a new file moved over it), so a reader never sees it half written. */
    private void save() throws IOException {
        File next = new File(indexFile.getPath() + ".new");
        Files.write(next.toPath(), index.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(next.toPath(), indexFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // ---- helpers

    /** This server as the client reached it. */
    private static String base(LocalServer.Call call) {
        return "http://" + call.header("Host");
    }

    private static JSONArray array(LocalServer.Call call) throws IOException, JSONException {
        String text = new String(call.body(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    private static boolean validName(String name) {
        return !name.trim().isEmpty() && name.length() <= 255 && !name.matches(".*[/\\\\:*?\"<>|].*");
    }

    /** "bytes=start-end" or "bytes=start-" within a length; null when it does not fit. */
    private static long[] range(String header, long length) {
        if (header == null || !header.startsWith("bytes=")) return null;
        String[] ends = header.substring(6).split("-", -1);
        try {
            long start = Long.parseLong(ends[0].trim());
            long end = ends.length < 2 || ends[1].trim().isEmpty() ? length - 1 : Math.min(Long.parseLong(ends[1].trim()), length - 1);
            return start <= end && start >= 0 ? new long[]{start, end} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String md5(File file) throws IOException {
        return hex("MD5", Files.readAllBytes(file.toPath()));
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) out.append(String.format("%02x", b));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("result", true).put("errcode", "").put("errmsg", "").put("data", data);
    }

    private static JSONObject fail(String errcode) throws JSONException {
        return new JSONObject().put("result", false).put("errcode", errcode).put("errmsg", errcode);
    }
}
