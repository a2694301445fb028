package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syteza.filemanager.ShadowSecret;
import com.syteza.net.OkHttpFacade;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.GetRequest;
import com.syteza.net.server.OkHttpBlockDownload;
import com.syteza.net.server.download.DownloadBlockTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * D1: the app's net library (com.syteza.net on the OkHttp client that the application builds) does a
 * real request against a server on localhost;
 * a cloud call without a signed-in account's token does not go out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class NetRequestTest {

    @Test
    public void requestWithoutTokenStopsAndTokenFreeRequestReturnsTheBody() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String first = in.readLine();
                    while (!in.readLine().isEmpty()) { }
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 5\r\nConnection: close\r\n\r\nhello")
                            .getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    return first;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            String host = "http://127.0.0.1:" + server.getLocalPort();
            // a cloud call needs the account's token: without a sign-in it fails before it is sent
            assertThrows(IOException.class, () -> OkHttpFacade.<String>get(host + "/lecloudapi/v1/list").executeWithStrResponse());

            // the upgrade check goes out without a token
            String body = OkHttpFacade.<String>get(host + "/omsapi/v1/lefile/android/upgradecheck")
                    .params("path", "/a b").executeWithStrResponse();
            assertEquals("hello", body);
            String line = requestLine.get();
            assertTrue(line, line.startsWith("GET /omsapi/v1/lefile/android/upgradecheck?path=%2Fa"));
        }
    }

    /** A block download paused while its bytes come stops there; started again, it ends with the whole file. */
    @Test
    public void pausedBlockDownloadStopsAndStartsAgain() throws Throwable {
        byte[] content = new byte[64 * 1024];
        new Random(7).nextBytes(content);
        AtomicInteger sent = new AtomicInteger();
        try (ServerSocket server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        new Thread(() -> serveSlowly(socket, content, sent)).start();
                    }
                } catch (IOException closed) {
                }
            }).start();
            File folder = Files.createTempDirectory("blocks").toFile();
            // a download path that goes out without a token, as the upgrade's download does
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/lecloudfileapi/v1/download/big.bin";
            GetRequest<File> request = OkHttpFacade.get(url);
            DownloadBlockTask<?> task = OkHttpBlockDownload.request(url, request).folder(folder.getPath()).fileName("big.bin").save();
            CompletableFuture<HttpProgress> first = CompletableFuture.supplyAsync(() -> {
                try {
                    return task.start();
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            });
            for (int i = 0; i < 500 && sent.get() < 4096; i++) Thread.sleep(10);
            task.pause();
            assertEquals(3, first.get(10, TimeUnit.SECONDS).status);
            assertFalse(new File(folder, "big.bin").exists());

            assertEquals(5, task.start().status);
            assertArrayEquals(content, Files.readAllBytes(new File(folder, "big.bin").toPath()));
        }
    }

    /** A server that sends no content length (a chunked 200 that ignores ranges): the block download reads it to the end as one piece. */
    @Test
    public void blockDownloadWithoutContentLengthReadsTheWholeBody() throws Throwable {
        byte[] content = new byte[16 * 1024];
        new Random(11).nextBytes(content);
        try (ServerSocket server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = server.accept()) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                            while (!in.readLine().isEmpty()) { }
                            OutputStream out = s.getOutputStream();
                            out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                                    + Integer.toHexString(content.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                            out.write(content);
                            out.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                            out.flush();
                        }
                    }
                } catch (Exception closed) {
                }
            }).start();
            File folder = Files.createTempDirectory("whole").toFile();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/lecloudfileapi/v1/download/whole.bin";
            GetRequest<File> request = OkHttpFacade.get(url);
            DownloadBlockTask<?> task = OkHttpBlockDownload.request(url, request).folder(folder.getPath()).fileName("whole.bin").save();
            assertEquals(5, task.start().status);
            assertArrayEquals(content, Files.readAllBytes(new File(folder, "whole.bin").toPath()));
        }
    }

    /** Answers a range request: "bytes=0-" with the whole length, a closed range 1 KB at a time. */
    private static void serveSlowly(Socket socket, byte[] content, AtomicInteger sent) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            int from = 0, to = -1;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    String[] range = line.substring("range: bytes=".length()).split("-", -1);
                    from = Integer.parseInt(range[0].trim());
                    if (!range[1].trim().isEmpty()) to = Integer.parseInt(range[1].trim());
                }
            }
            OutputStream out = s.getOutputStream();
            if (to < 0) {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(content);
                out.flush();
                return;
            }
            out.write(("HTTP/1.1 206 Partial Content\r\nContent-Length: " + (to - from + 1)
                    + "\r\nContent-Range: bytes " + from + "-" + to + "/" + content.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            for (int at = from; at <= to; at += 1024) {
                out.write(content, at, Math.min(1024, to - at + 1));
                out.flush();
                sent.addAndGet(Math.min(1024, to - at + 1));
                Thread.sleep(20);
            }
        } catch (Exception gone) {
        }
    }
}
