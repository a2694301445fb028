/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * one HTTPServer on the device's LAN address, which here is on the loopback network (127.0.0.0/8).
 */
package org.cybergarage.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class HTTPServerList extends Vector<HTTPServer> {

    public HTTPServerList() {
    }

    public HTTPServer getHTTPServer(int n) {
        return get(n);
    }

    /**
     * Opens the port on every address; when one of them cannot be opened, none stays open and
     * false is returned.
     */
    public boolean open(int port) {
        List<String> addresses = hostAddresses();
        for (String address : addresses) {
            HTTPServer server = new HTTPServer();
            if (!server.open(address, port)) {
                close();
                clear();
                return false;
            }
            add(server);
        }
        return !isEmpty();
    }

    public void close() {
        for (HTTPServer server : this) {
            server.close();
        }
    }

    /**
     * The address after the loopback address on its network (127.0.0.2): the app serves on no 127.0.0.1 (a
     * phone's loopback), and the server's traffic stays on this machine.
     */
    private static List<String> hostAddresses() {
        byte[] address = InetAddress.getLoopbackAddress().getAddress();
        address[address.length - 1]++;
        try {
            return Collections.singletonList(InetAddress.getByAddress(address).getHostAddress());
        } catch (UnknownHostException ignored) {
            return Collections.emptyList();
        }
    }
}
