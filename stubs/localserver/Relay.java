/*
 * Part of the local server stand-in (see DeviceApi): the websocket relay of the remote-device servers, which
 * commands other machines and can't be had here; a plain stand-in that lets the app's code run. One
 * ServerSocket on 127.0.0.1 with the least of RFC 6455 (the handshake, unfragmented or continued text
 * frames, ping, close): a verified device connects with ?userToken=..&deviceToken=.., "PING" is answered
 * "PONG", and a DalsaDex package (JSON; its content a JSON text) goes to the device named in "to" with
 * "from" set to the sender; a reply, which names no "to", goes back to the other side of its sid. The
 * PC that DeviceApi holds is one end itself: it answers superFile/checkSameLan and startHttpFileService
 * as a peer does (its LAN is 127.0.0.1), and getFile (a thumbnail or the file from an offset) as a peer
 * does over the servers: its ack names the size and part count, then each part, put on the server, is
 * named by its download URL in a putFile; and it asks a phone for a file the same way (fetch).
 */
package localserver;

import org.cybergarage.util.UUIDUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class Relay {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /** The size of a getFile's parts, as the app's own uploads split a file: 5 MB. */
    private static final int PART = 5242880;
    private final DeviceApi devices;
    private final ServerSocket server;
    /** The connected devices by deRegId. */
    private final Map<String, Link> online = new ConcurrentHashMap<>();
    /** The two ends (deRegIds) of each request's sid, so its replies find their way back. */
    private final Map<String, String[]> ends = new ConcurrentHashMap<>();
    /** The PC's own requests that wait for a reply, by sid. */
    private final Map<String, CompletableFuture<JSONObject>> waiting = new ConcurrentHashMap<>();

    Relay(DeviceApi devices) throws IOException {
        this.devices = devices;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "relay");
        accept.setDaemon(true);
        accept.start();
    }

    String address() {
        return "ws://127.0.0.1:" + server.getLocalPort() + "/websocket";
    }

    boolean online(String deRegId) {
        return online.containsKey(deRegId);
    }

    /** Closes the relay's socket and drops the connected devices. */
    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Link link : online.values()) link.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread link = new Thread(() -> serve(socket), "relay link");
                link.setDaemon(true);
                link.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- one connection

    private void serve(Socket socket) {
        Link link = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String request = line(in);
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            Map<String, String> query = query(request.split(" ")[1]);
            JSONObject device = devices.verified(String.valueOf(query.get("deviceToken")));
            if (device == null) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((headers.get("sec-websocket-key") + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            link = new Link(device.getString("deRegId"), s.getInetAddress(), out);
            Link old = online.put(link.deRegId, link);
            if (old != null) old.close();
            DataInputStream frames = new DataInputStream(in);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int head = frames.readUnsignedByte();
                int second = frames.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) length = frames.readUnsignedShort();
                else if (length == 127) length = frames.readLong();
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) frames.readFully(mask);
                byte[] payload = new byte[(int) length];
                frames.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = head & 0x0f;
                if (opcode == 8) {
                    link.frame(0x88, payload);
                    return;
                } else if (opcode == 9) {
                    link.frame(0x8a, payload);
                } else if (opcode == 1 || opcode == 0) {
                    message.write(payload);
                    if ((head & 0x80) != 0) {
                        received(link, message.toString(StandardCharsets.UTF_8));
                        message.reset();
                    }
                }
            }
        } catch (Exception e) {
            // the device went away
        } finally {
            if (link != null) online.remove(link.deRegId, link);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private static Map<String, String> query(String target) {
        Map<String, String> query = new HashMap<>();
        int mark = target.indexOf('?');
        if (mark < 0) return query;
        for (String pair : target.substring(mark + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** One connected device. */
    private static class Link {
        final String deRegId;
        final InetAddress address;
        private final OutputStream out;

        Link(String deRegId, InetAddress address, OutputStream out) {
            this.deRegId = deRegId;
            this.address = address;
            this.out = out;
        }

        void send(String text) throws IOException {
            frame(0x81, text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int head, byte[] data) throws IOException {
            out.write(head);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) data.length >> (8 * i)) & 0xff);
            }
            out.write(data);
            out.flush();
        }

        void close() {
            try {
                out.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    // ---- routing

    private void received(Link from, String text) throws IOException, JSONException {
        if ("PING".equals(text)) {
            from.send("PONG");
            return;
        }
        JSONObject pack = new JSONObject(text);
        String sid = pack.optString("sid");
        int cmd = pack.optInt("cmd");
        String to;
        if (cmd == 1 || cmd == 2) {
            to = pack.optJSONObject("to") == null ? "" : pack.getJSONObject("to").optString("did");
            ends.put(sid, new String[] {from.deRegId, to});
        } else {
            String[] pair = ends.get(sid);
            if (pair == null) return;
            to = pair[0].equals(from.deRegId) ? pair[1] : pair[0];
        }
        String pc = devices.pc().getString("deRegId");
        pack.put("from", new JSONObject().put("did", from.deRegId).put("uid", "")
                .put("samePublicIp", from.address.equals(to.equals(pc) ? InetAddress.getLoopbackAddress() : address(to))));
        if (to.equals(pc)) {
            toPc(pack);
            return;
        }
        Link target = online.get(to);
        if (target != null) {
            target.send(pack.toString());
        } else if (cmd == 1 || cmd == 2) {
            from.send(new JSONObject().put("sid", sid).put("cmd", 13).toString()); // the peer is not connected
        }
    }

    private InetAddress address(String deRegId) {
        Link link = online.get(deRegId);
        return link == null ? null : link.address;
    }

    // ---- the PC as a peer

    /** A package to the PC: a request is answered as a peer does; a reply ends the PC's wait. */
    private void toPc(JSONObject pack) throws IOException, JSONException {
        String sid = pack.getString("sid");
        int cmd = pack.getInt("cmd");
        if (cmd != 1 && cmd != 2) {
            CompletableFuture<JSONObject> wait = waiting.remove(sid);
            if (wait != null) wait.complete(pack);
            return;
        }
        JSONObject content = new JSONObject(pack.optString("content", "{}"));
        JSONObject data = content.optJSONObject("data") == null ? new JSONObject() : content.getJSONObject("data");
        JSONObject ack;
        Runnable then = null;
        switch (content.optString("method")) {
            case "checkSameLan": {
                File file = devices.pcFile(data.optString("remoteLocalFileId"));
                ack = file == null ? ack(false, "3000", "file not exist", null)
                        : ack(true, "", "", new JSONObject().put("size", file.length()).put("localNetInfo", lan()));
                break;
            }
            case "startHttpFileService": {
                String key = UUIDUtils.generateKey256();
                devices.fileKeys.add(key);
                ack = ack(true, "", "", new JSONObject().put("fileHttpUrl", devices.base + "/getFileStream").put("aesKey", key));
                break;
            }
            case "getFile": {
                File file = devices.pcFile(data.optString("remoteLocalFileId"));
                boolean thumbnail = data.optBoolean("getthumbnail");
                byte[] bytes = file == null ? null : thumbnail ? DeviceApi.thumbnail(file, 1080) : Files.readAllBytes(file.toPath());
                if (bytes == null) {
                    ack = ack(false, "3000", "file not exist", null);
                    break;
                }
                int offset = thumbnail ? 0 : (int) Math.max(0, data.optLong("fileOffset"));
                String to = pack.getJSONObject("from").getString("did");
                ack = ack(true, "", "", new JSONObject().put("size", bytes.length - offset)
                        .put("partCount", (bytes.length - offset + PART - 1) / PART).put("isthumbnail", thumbnail));
                then = () -> putFile(to, data.optString("taskId"), bytes, offset);
                break;
            }
            case "getFileRet":
            case "putFileRet":
            case "cancelTask":
                ack = ack(true, "", "", null);
                break;
            default:
                ack = ack(false, "5000", "method:" + content.optString("method") + " unsupported yet", null);
        }
        fromPc(pack.getJSONObject("from").getString("did"), new JSONObject().put("sid", sid).put("cmd", 10).put("content", ack.toString()));
        if (then != null) {
            Thread parts = new Thread(then, "pc putFile");
            parts.setDaemon(true);
            parts.start();
        }
    }

    /**
     * The parts of a getFile after its ack, as a peer sends them: each is put on the server and its download
     * URL named in a putFile (numbered from 2 when the phone holds the bytes before the offset); a putFile that
     * the phone leaves unanswered, not yet ready for it, is sent again.
     */
    private void putFile(String to, String taskId, byte[] bytes, int offset) {
        try {
            for (int start = offset, part = offset > 0 ? 2 : 1; start < bytes.length; start += PART, part++) {
                int size = Math.min(PART, bytes.length - start);
                String token = UUID.randomUUID().toString();
                devices.parts.put(token, Arrays.copyOfRange(bytes, start, start + size));
                JSONObject put = new JSONObject().put("taskId", taskId).put("downloadUrl", devices.base + "/standin/pc/part/" + token)
                        .put("offsetInTotal", start).put("size", size).put("partNum", part);
                for (int tries = 0; ; tries++) {
                    try {
                        ask(to, "putFile", put, 5);
                        break;
                    } catch (java.util.concurrent.TimeoutException unanswered) {
                        if (tries == 10) return;
                    }
                }
            }
        } catch (Exception e) {
            // the device went away
        }
    }

    private static JSONObject ack(boolean result, String code, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("result", result).put("errorCode", code).put("errorMsg", message).putOpt("data", data);
    }

    /** The PC's address on its LAN, 127.0.0.1, and the length of that network's mask. */
    private static JSONObject lan() throws IOException, JSONException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int maskLen = 8;
        for (InterfaceAddress address : NetworkInterface.getByInetAddress(loopback).getInterfaceAddresses()) {
            if (address.getAddress().equals(loopback)) maskLen = address.getNetworkPrefixLength();
        }
        return new JSONObject().put("ip", loopback.getHostAddress()).put("broadcast", "").put("maskLen", String.valueOf(maskLen));
    }

    private void fromPc(String to, JSONObject pack) throws IOException, JSONException {
        Link target = online.get(to);
        if (target == null) throw new IOException("the device is not connected");
        String pc = devices.pc().getString("deRegId");
        pack.put("from", new JSONObject().put("did", pc).put("uid", "").put("samePublicIp", target.address.equals(InetAddress.getLoopbackAddress())));
        target.send(pack.toString());
    }

    /** The PC asks the device for a request and waits for its reply's content (at most that many seconds). */
    private JSONObject ask(String to, String method, JSONObject data, int seconds) throws Exception {
        String sid = UUID.randomUUID().toString();
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        waiting.put(sid, reply);
        ends.put(sid, new String[] {devices.pc().getString("deRegId"), to});
        JSONObject content = new JSONObject().put("module", "superFile").put("method", method).put("data", data);
        fromPc(to, new JSONObject().put("sid", sid).put("cmd", 2).put("content", content.toString()));
        JSONObject answer = reply.get(seconds, TimeUnit.SECONDS);
        fromPc(to, new JSONObject().put("sid", sid).put("cmd", 9));
        return new JSONObject(answer.optString("content", "{}"));
    }

    /**
     * The PC fetches a file of a connected device over its LAN file server, as a peer does:
     * checkSameLan, startHttpFileService, then the file with the token; it lands in the PC's folder.
     */
    File fetch(String deRegId, String localFileId, String name) throws Exception {
        JSONObject same = ask(deRegId, "checkSameLan", new JSONObject().put("remoteLocalFileId", localFileId), 20);
        if (!same.optBoolean("result")) throw new IOException(same.optString("errorCode") + " " + same.optString("errorMsg"));
        String taskId = UUID.randomUUID().toString();
        JSONObject started = ask(deRegId, "startHttpFileService", new JSONObject().put("host", "127.0.0.1").put("taskId", taskId), 20);
        if (!started.optBoolean("result")) throw new IOException(started.optString("errorCode") + " " + started.optString("errorMsg"));
        JSONObject service = started.getJSONObject("data");
        String key = service.getString("aesKey");
        HttpURLConnection connection = (HttpURLConnection) new URL(service.getString("fileHttpUrl") + "/" + localFileId).openConnection();
        // the token names the PC's own address on its LAN, which the phone's server sees the connection come from
        connection.setRequestProperty("token", UUIDUtils.encrypt(lan().getString("ip"), key));
        if (connection.getResponseCode() != 200) throw new IOException("file server: " + connection.getResponseCode());
        File target = new File(devices.pcFiles, name);
        try (InputStream body = UUIDUtils.isNeedEnctypt ? UUIDUtils.decodeInputStream(connection.getInputStream(), key) : connection.getInputStream()) {
            Files.copy(body, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }
}
