/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * one HTTPServer on each IPv4 address of this device.
 */
package org.cybergarage.http;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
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

    private static List<String> hostAddresses() {
        List<String> out = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        out.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException | NullPointerException ignored) {
        }
        return out;
    }
}
