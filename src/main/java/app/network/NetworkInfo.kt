/*
 * Reads the device's IPv4 address and netmask, converts between dotted netmasks and prefix
 * lengths, and probes hosts with a single system ping. Wi-Fi DHCP values come from the application
 * context's WifiManager as packed ints, and intToIp turns them into dotted text. When the DHCP
 * netmask is zero, getNetmask falls back to the prefix of the first non-loopback IPv4 address on
 * an up interface.
 */
package app.network

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object NetworkInfo {
    fun prefixToNetmask(length: Int): String {
        // For length 24, -1 shl 8 is 0xFFFFFF00. Its bytes, lowest first, are 0, 255, 255 and 255,
        // and reversing them gives 255.255.255.0.
        val mask = -1 shl (32 - length)
        val binaryOctets = IntArray(4) { (mask shr (it * 8)) and 255 }
        return binaryOctets.reversed().joinToString(".")
    }

    fun netmaskToPrefixLength(mask: String): Int {
        var maskInt = 0
        for (octet in mask.split(".").dropLastWhile { it.isEmpty() }) {
            val binaryStr = octet.toInt().toString(2)
            maskInt += binaryStr.count { it == '1' }
        }
        return maskInt
    }

    fun getLocalNetmask(): String {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                if (networkInterface.isUp) {
                    for (interfaceAddress in networkInterface.interfaceAddresses) {
                        if (interfaceAddress.address is Inet4Address) {
                            // The first IPv4 address other than loopback on any up interface
                            // decides the result. An empty string means none was found or
                            // enumeration failed.
                            if ("127.0.0.1" != interfaceAddress.address.hostAddress) {
                                return prefixToNetmask(interfaceAddress.networkPrefixLength.toInt())
                            }
                        }
                    }
                }
            }
            ""
        } catch (e: SocketException) {
            e.printStackTrace()
            ""
        }
    }

    fun getIpAddress(context: Context): String {
        return intToIp(getDhcpIpInt(context))
    }

    fun getDhcpIpInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.ipAddress
    }

    fun getNetmask(context: Context): String {
        // A zero from DHCP means no netmask was reported, so the interface prefix is used instead.
        return if (getDhcpNetmask(context) == 0) {
            getLocalNetmask()
        } else {
            intToIp(getDhcpNetmask(context))
        }
    }

    fun getDhcpNetmask(context: Context): Int {
        return getWifiManager(context).dhcpInfo.netmask
    }

    fun getWifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun intToIp(ip: Int): String {
        // The DHCP int holds the first octet in its lowest byte, so 0x0100A8C0 becomes
        // 192.168.0.1.
        return "${ip and 0xff}." +
                "${ip shr 8 and 0xff}." +
                "${ip shr 16 and 0xff}." +
                "${ip shr 24 and 0xff}"
    }

    fun ping(ipAddress: String): Boolean {
        if (TextUtils.isEmpty(ipAddress)) return false

        return try {
            // Sends one echo request with a one-second deadline. Reading the output blocks until
            // the process closes its stream.
            val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", "-w", "1", ipAddress))
            // Output lines are joined without separators before splitting on spaces.
            val all = LineNumberReader(InputStreamReader(process.inputStream)).use { r ->
                val builder = StringBuilder()
                while (true) {
                    val line = r.readLine() ?: break
                    builder.append(line)
                }
                builder.toString()
            }
            // Success means some token contains "ttl=", which appears only in a reply line.
            all.split(" ").dropLastWhile { it.isEmpty() }.any {
                it.contains("ttl=")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Any I/O error, including failure to start the command, counts as unreachable.
            false
        }
    }
}
