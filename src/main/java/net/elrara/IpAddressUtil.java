/*
 * Enumerates this host's interface addresses and filters them by three public flags that admit
 * loopback or drop IPv6 or IPv4. getIpAddress picks one filtered address by index and
 * countAddresses counts them; both short-circuit when a non-empty cached address is held.
 */
package net.elrara;

import android.util.Log;

import app.bundlesize.LogReporter;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class IpAddressUtil {
    public static boolean allowLoopback = false;
    public static boolean excludeIpv6 = false;
    public static boolean excludeIpv4 = false;

    private static String cachedAddress = "";

    /**
     * n is a zero-based index into filtered addresses in enumeration order; e.g. with lo, a, b, c
     * and n = 2, lo is skipped, n reaches 0 after a and b, and c is returned. Too few matches or
     * any exception yields an empty string, and a negative n returns the first match.
     */
    public static final String getIpAddress(int n) {
        String result = "";
        if (hasCachedAddress()) return getCachedAddress();

        try {
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis != null && nis.hasMoreElements();) {
                NetworkInterface inetInf = nis.nextElement();
                for (Enumeration<InetAddress> ias = inetInf.getInetAddresses(); ias.hasMoreElements();) {
                    InetAddress inetAddr = ias.nextElement();
                    if (isAcceptableAddress(inetAddr)) {
                        if (n <= 0) return inetAddr.getHostAddress();
                        --n;
                    }
                }
            }
        } catch (Exception ex) { }

        return result;
    }

    public static final String getCachedAddress() {
        return cachedAddress;
    }

    public static final int countAddresses() {
        int count = 0;
        // A cached address counts as exactly one, without enumerating interfaces.
        if (hasCachedAddress()) return 1;
        try {
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis != null && nis.hasMoreElements();) {
                NetworkInterface inetInf = nis.nextElement();
                for (Enumeration<InetAddress> ias = inetInf.getInetAddresses(); ias.hasMoreElements();) {
                    InetAddress inetAddr = ias.nextElement();
                    if (isAcceptableAddress(inetAddr)) ++count;
                }
            }
        } catch (Exception ex) {
            new LogReporter(Log.WARN, "IpAddressUtil").reportException(ex);
        }
        return count;
    }

    private static final boolean hasCachedAddress() {
        return cachedAddress.length() > 0;
    }

    private static final boolean isAcceptableAddress(InetAddress inetAddr) {
        // With the default flags only loopback addresses are rejected; each exclusion flag drops
        // one address family.
        return !((!allowLoopback && inetAddr.isLoopbackAddress()) || excludeIpv6 && inetAddr instanceof Inet6Address || excludeIpv4 && inetAddr instanceof Inet4Address);
    }
}
