package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syteza.filemanager.ShadowSecret;
import com.syteza.net.OkHttpFacade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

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
}
