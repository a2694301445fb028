/*
 * Part of the local server stand-in (see LocalServer): the feedback service that utils/FeedbackUtil.kt calls
 * under /cloud-feedback/rest. It keeps its question types (types.json, written with three types when missing and
 * read as it stands after), the questions with their messages (questions.json) and the uploaded files (files/)
 * in the folder it is given. A reply, as the service's staff write it, is posted to /question/reply.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class FeedbackApi implements LocalServer.Api {
    private static final String REST = "/cloud-feedback/rest";
    static final String SUBMITTED = "Submitted";
    static final String REPLIED = "Replied";

    private final File types;
    private final File questions;
    private final File files;
    private final Set<String> tokens = new HashSet<>();
    private JSONObject state;

    public FeedbackApi(File folder) throws IOException {
        files = new File(folder, "files");
        files.mkdirs();
        types = new File(folder, "types.json");
        if (!types.exists()) {
            JSONArray list = new JSONArray();
            String[] names = {"Problem or error", "Suggestion", "Other"};
            try {
                for (int i = 0; i < names.length; i++) {
                    list.put(new JSONObject().put("code", i + 1).put("name", names[i]));
                }
                Files.writeString(types.toPath(), list.toString(2));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        questions = new File(folder, "questions.json");
        try {
            state = questions.exists() ? new JSONObject(Files.readString(questions.toPath()))
                    : new JSONObject().put("nextId", 1).put("questions", new JSONArray());
        } catch (JSONException e) {
            throw new IOException(questions + " is not JSON", e);
        }
    }

    @Override
    public synchronized boolean handle(LocalServer.Call call) throws IOException, JSONException {
        if (!call.path.startsWith(REST + "/")) return false;
        String path = call.path.substring(REST.length());
        switch (path) {
            case "/dict/list":
                call.sendJson(ok(new JSONArray(Files.readString(types.toPath()))));
                return true;
            case "/question/list":
                call.sendJson(ok(list(false, 1, Integer.MAX_VALUE)));
                return true;
            case "/question/unread":
                call.sendJson(ok(list(true, Math.max(1, number(call.query.get("page"), 1)), number(call.query.get("size"), 20))));
                return true;
            case "/question/detail":
                detail(call);
                return true;
            case "/question/new":
                create(call.json());
                call.sendJson(ok(null));
                return true;
            case "/question/append":
            case "/question/log":
            case "/question/reply":
                call.sendJson(change(path, call.json()));
                return true;
            case "/file/token":
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                call.sendJson(ok(new JSONObject().put("token", token).put("uploadUrl", base(call) + "/file/upload")));
                return true;
            case "/file/upload":
                upload(call);
                return true;
            default:
                if (path.startsWith("/file/") && "GET".equals(call.method)) {
                    File file = new File(files, path.substring("/file/".length()));
                    if (file.getParentFile().equals(files) && file.isFile()) {
                        call.send(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                        return true;
                    }
                }
                return false;
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok");
        return data == null ? answer : answer.put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static String base(LocalServer.Call call) {
        String host = call.header("Host");
        if (host == null) host = "127.0.0.1:" + call.exchange.getLocalAddress().getPort();
        return "http://" + host + REST;
    }

    private JSONArray all() throws JSONException {
        return state.getJSONArray("questions");
    }

    private JSONObject find(long id) throws JSONException {
        for (int i = 0; i < all().length(); i++) {
            if (all().getJSONObject(i).getLong("id") == id) return all().getJSONObject(i);
        }
        return null;
    }

    private void save() throws IOException {
        Files.writeString(questions.toPath(), state.toString());
    }

    /** One message as the detail answers it, with up to five attachments. */
    private static JSONObject info(int infoType, JSONObject body, String time) throws JSONException {
        JSONObject info = new JSONObject().put("infoType", infoType).put("note", body.optString("note")).put("createTime", time);
        for (int i = 1; i <= 5; i++) {
            String key = body.optString("attach" + i + "Path");
            if (!key.isEmpty()) info.put("attach" + i + "Path", key);
        }
        return info;
    }

    private void create(JSONObject body) throws IOException, JSONException {
        long id = state.getLong("nextId");
        state.put("nextId", id + 1);
        String time = now();
        JSONObject question = new JSONObject().put("id", id).put("note", body.optString("note"))
                .put("quesType", body.optInt("quesType")).put("phone", body.optString("phone"))
                .put("qq", body.optString("qq")).put("weixin", body.optString("weixin"))
                .put("logPaths", body.optString("logPaths")).put("statusName", SUBMITTED)
                .put("updateTime", time).put("unread", false)
                .put("infos", new JSONArray().put(info(1, body, time)));
        all().put(question);
        save();
    }

    /** Appends the user's message, the log, or a staff reply (which waits unread) to a question. */
    private JSONObject change(String path, JSONObject body) throws IOException, JSONException {
        JSONObject question = find(body.optLong("quesId"));
        if (question == null) return fail("no such question: " + body.optLong("quesId"));
        String time = now();
        if (path.equals("/question/log")) {
            question.put("logPaths", body.optString("logPaths"));
        } else if (path.equals("/question/append")) {
            question.getJSONArray("infos").put(info(1, body, time));
            question.put("updateTime", time).put("statusName", SUBMITTED);
        } else {
            question.getJSONArray("infos").put(info(2, body, time));
            question.put("replyTime", time).put("statusName", REPLIED).put("unread", true);
        }
        save();
        return ok(null);
    }

    /** The questions (only those with unread replies when asked), newest first, one page. */
    private JSONArray list(boolean unreadOnly, int page, int size) throws JSONException {
        List<JSONObject> picked = new ArrayList<>();
        for (int i = all().length() - 1; i >= 0; i--) {
            JSONObject question = all().getJSONObject(i);
            if (!unreadOnly || question.getBoolean("unread")) picked.add(question);
        }
        JSONArray answer = new JSONArray();
        for (int i = (int) Math.min((long) (page - 1) * size, picked.size()); i < picked.size() && answer.length() < size; i++) {
            JSONObject question = picked.get(i);
            JSONObject record = new JSONObject().put("id", question.getLong("id")).put("note", question.getString("note"))
                    .put("statusName", question.getString("statusName")).put("updateTime", question.getString("updateTime"))
                    .put("unread", question.getBoolean("unread"));
            if (question.has("replyTime")) record.put("replyTime", question.getString("replyTime"));
            answer.put(record);
        }
        return answer;
    }

    /** A question's messages; reading them reads its replies. */
    private void detail(LocalServer.Call call) throws IOException, JSONException {
        JSONObject question = find(number(call.query.get("quesId"), 0));
        if (question == null) {
            call.sendJson(fail("no such question: " + call.query.get("quesId")));
            return;
        }
        if (question.getBoolean("unread")) {
            question.put("unread", false);
            save();
        }
        call.sendJson(ok(question.getJSONArray("infos")));
    }

    /** A multipart form with the token that /file/token gave and the file; answers the key it is kept under. */
    private void upload(LocalServer.Call call) throws IOException, JSONException {
        String type = String.valueOf(call.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            call.sendJson(fail("not a multipart form"));
            return;
        }
        byte[] body = call.body();
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String token = null;
        String name = null;
        byte[] data = null;
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] part = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (headers.contains("name=\"token\"")) token = new String(part, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                int f = headers.indexOf("filename=\"");
                name = f < 0 ? "file" : headers.substring(f + 10, headers.indexOf('"', f + 10));
                data = part;
            }
            start = next;
        }
        if (token == null || !tokens.remove(token) || data == null) {
            call.sendJson(fail("upload refused: no valid token or no file"));
            return;
        }
        String key = UUID.randomUUID().toString().substring(0, 8) + "-" + new File(name).getName();
        Files.write(new File(files, key).toPath(), data);
        call.sendJson(ok(base(call) + "/file/" + key));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
