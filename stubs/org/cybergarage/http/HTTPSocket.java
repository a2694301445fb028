/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * the connection of one request.
 */
package org.cybergarage.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HTTPSocket {
    private final Socket socket;

    public HTTPSocket(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * The address of this side of the connection (the server's).
     */
    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
