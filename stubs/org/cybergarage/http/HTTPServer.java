/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * a server on one local address. Each accepted connection carries one request, handed to the
 * request listeners on its own thread; the connection is closed after it.
 */
package org.cybergarage.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPServer implements Runnable {
    private ServerSocket serverSock;
    private String bindAddress;
    private int bindPort;
    private int timeout = 80 * 1000;
    private final List<HTTPRequestListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Thread thread;

    public HTTPServer() {
    }

    public boolean open(String address, int port) {
        if (serverSock != null) {
            return true;
        }
        try {
            serverSock = new ServerSocket(port, 0, InetAddress.getByName(address));
            bindAddress = address;
            bindPort = port;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isOpened() {
        return serverSock != null;
    }

    public boolean close() {
        if (serverSock == null) {
            return true;
        }
        try {
            serverSock.close();
        } catch (IOException e) {
            return false;
        } finally {
            serverSock = null;
        }
        return true;
    }

    public String getBindAddress() {
        return bindAddress;
    }

    public int getBindPort() {
        return bindPort;
    }

    /**
     * Read timeout of a request's connection, in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addRequestListener(HTTPRequestListener listener) {
        listeners.add(listener);
    }

    public boolean start() {
        if (serverSock == null) {
            return false;
        }
        Thread t = new Thread(this, "Cyber.HTTPServer:" + bindAddress + ":" + bindPort);
        thread = t;
        t.start();
        return true;
    }

    public boolean stop() {
        thread = null;
        return true;
    }

    @Override
    public void run() {
        Thread self = Thread.currentThread();
        while (thread == self) {
            ServerSocket server = serverSock;
            if (server == null) {
                break;
            }
            final Socket socket;
            try {
                socket = server.accept();
                socket.setSoTimeout(timeout);
            } catch (IOException e) {
                break;
            }
            if (thread != self) {
                closeQuietly(socket);
                break;
            }
            new Thread(() -> serve(socket), "Cyber.HTTPServerThread").start();
        }
    }

    private void serve(Socket socket) {
        HTTPSocket httpSocket = new HTTPSocket(socket);
        try {
            HTTPRequest request = HTTPRequest.read(httpSocket);
            if (request != null) {
                for (HTTPRequestListener listener : listeners) {
                    listener.httpRequestRecieved(request);
                }
            }
        } catch (IOException ignored) {
        } finally {
            httpSocket.close();
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
