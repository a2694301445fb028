package com.syteza.filemanager.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import app.taskdb.model.FileIndex;
import com.syteza.filemanager.mirror.lan.httpserver.HttpFileService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cybergarage.util.UUIDUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * E1: the mirror engine's LAN file server serves an indexed local file to a client on this machine,
 * and refuses other paths and requests without the session's token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class LanFileServerTest {

    @After
    public void stop() {
        HttpFileService.Companion.getInstance().stopService();
    }

    private static HttpURLConnection open(String address, String path, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + address + path).openConnection();
        conn.setReadTimeout(10000);
        if (token != null) conn.setRequestProperty("token", token);
        return conn;
    }

    @Test
    public void serverSendsTheIndexedFileToATokenHolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "note.txt");
        byte[] content = "mirror file body".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);
        FileIndex index = new FileIndex();
        index.setFilePath(file.getPath());
        index.setFileName(file.getName());
        index.setFileSize(content.length);
        FileIndexDBManager db = FileIndexDBManager.Companion.getInstance(context);
        db.getFileIndexDao().insertEntity(index);
        long id = db.getFileIndexDao().findByFilePath(file.getPath(), 0).getId();

        String[] started = new String[2];
        CountDownLatch latch = new CountDownLatch(1);
        HttpFileService.Companion.getInstance().startService((success, url, key) -> {
            started[0] = url;
            started[1] = key;
            latch.countDown();
        }, "device", "task");
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        String address = started[0];
        String key = started[1];
        // the token names the client's own address: this machine's loopback address
        String token = UUIDUtils.encrypt(InetAddress.getLoopbackAddress().getHostAddress(), key);

        HttpURLConnection ok = open(address, "/getFileStream/" + id, token);
        assertEquals(200, ok.getResponseCode());
        try (InputStream in = UUIDUtils.decodeInputStream(ok.getInputStream(), key)) {
            assertArrayEquals(content, in.readAllBytes());
        }

        // a resumed download asks for the rest from an offset
        HttpURLConnection rest = open(address, "/getFileStream/" + id, token);
        rest.setRequestProperty("Range", "bytes=7-");
        assertEquals(206, rest.getResponseCode());
        try (InputStream in = UUIDUtils.decodeInputStream(rest.getInputStream(), key)) {
            assertEquals("file body", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // a media player's first request asks for a range from byte 0
        HttpURLConnection fromZero = open(address, "/getFileStream/" + id, token);
        fromZero.setRequestProperty("Range", "bytes=0-");
        try (InputStream in = UUIDUtils.decodeInputStream(fromZero.getInputStream(), key)) {
            assertArrayEquals(content, in.readAllBytes());
        }

        assertEquals(403, open(address, "/other/" + id, token).getResponseCode());
        assertEquals(401, open(address, "/getFileStream/" + id, null).getResponseCode());
        assertEquals(401, open(address, "/getFileStream/" + id, UUIDUtils.encrypt("10.0.0.9", key)).getResponseCode());
        assertEquals(404, open(address, "/getFileStream/" + (id + 1), token).getResponseCode());
    }

    @Test
    public void bodyThatFillsWholeDecryptBlocksKeepsItsLastBytes() throws Exception {
        // 4095 bytes encrypt to 4096, exactly one input block of the body decryption
        byte[] content = new byte[4095];
        Arrays.fill(content, (byte) 'a');
        String key = UUIDUtils.generateKey256();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (OutputStream out = UUIDUtils.encodeOutputStream(body, key)) {
            out.write(content);
        }
        try (InputStream in = UUIDUtils.decodeInputStream(new ByteArrayInputStream(body.toByteArray()), key)) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }
}
