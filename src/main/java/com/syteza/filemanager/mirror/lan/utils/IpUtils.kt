/*
 * Reads the Wi-Fi DHCP address, gateway and netmask as ints and converts them to and from dotted
 * text. It also decides whether two hosts share a subnet, either by masking or by pinging and
 * looking at the TTL. The DHCP ints hold the first octet in the low byte, which is what toIP
 * expects. toInt builds the opposite order, so its results should only be compared with other
 * toInt results. getNetmask falls back to getIpAddrMask, which reads the prefix length from the
 * first active interface.
 */
package com.syteza.filemanager.mirror.lan.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.StringTokenizer

object IpUtils {


    fun getWifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    /**
     * 获取当前设备的IP地址
     */
    fun getIpAddress(context: Context): String {
        return toIP(getIpAddressInt(context))
    }

    fun getIpAddressInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.ipAddress
    }

    /**
     * 获取当前设备的网关IP
     */
    fun getGateway(context: Context): String {
        return toIP(getGatewayInt(context))
    }

    fun getGatewayInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.gateway
    }

    /**
     * 获取当前设备的子网掩码
     */
    fun getNetmask(context: Context): String {
        // When DHCP reports a netmask of 0, the mask is taken from the interface prefix length
        // instead.
        return if (getNetmaskInt(context) == 0) {
            getIpAddrMask()
        } else {
            toIP(getNetmaskInt(context))
        }
    }

    fun getNetmaskInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.netmask
    }

    /**
     * 是否在同一局域网
     */
    fun isInSameLAN(
        localAddress: String,
        localMask: String,
        otherAddress: String,
        otherMask: String
    ): Boolean {
        return isInSameLAN(toInt(localAddress), toInt(localMask), toInt(otherAddress), toInt(otherMask))
    }

    /**
     * 是否在同一局域网
     */
    fun isInSameLAN(
        localAddress: Int,
        localMask: Int,
        otherAddress: Int,
        otherMask: Int
    ): Boolean {
        return localAddress and localMask == otherAddress and otherMask
    }

    /**
     * ping 判断是否在同一局域网
     */
    fun isInSameLAN(ipAddress: String?): Boolean {
        // A null or empty address returns false without starting ping.
        if (TextUtils.isEmpty(ipAddress)) return false
        var isInSameLAN = false
        try {
            // Sends one echo request with a one-second deadline.
            val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", "-w", "1", ipAddress))
            var status = -1
            // 各行直接拼接, 不保留换行
            val returnMsg = LineNumberReader(InputStreamReader(process.inputStream)).use { inputReader ->
                val sb = StringBuilder()
                while (true) {
                    val line = inputReader.readLine() ?: break
                    sb.append(line)
                }
                sb.toString()
            }
            // ttl 为常见默认值 32/64/128/255 时视为在同一局域网
            for (token in returnMsg.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                // This is a substring test on space-separated tokens. "ttl=64" matches, and so
                // does "ttl=132" because it contains "32".
                if (token.contains("ttl") && (token.contains("32") || token.contains("64") || token.contains("128") || token.contains("255"))) {
                    status = 0
                }
            }
            if (0 == status) {
                isInSameLAN = true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return isInSameLAN
    }

    fun toIP(ip: Int): String {
        val strBuf = StringBuffer()
        strBuf.append(ip and 0xFF).append('.')
        strBuf.append(ip shr 8 and 0xFF).append('.')
        strBuf.append(ip shr 16 and 0xFF).append('.')
        strBuf.append(ip shr 24 and 0xFF)

        return strBuf.toString()
    }

    fun toInt(ip: String): Int {
        val st = StringTokenizer(ip, ".")
        var tmp = st.nextToken().toInt() shl 24
        tmp += st.nextToken().toInt() shl 16
        tmp += st.nextToken().toInt() shl 8
        tmp += st.nextToken().toInt()

        return tmp
    }

    // 计算ip地址子网掩码的位数
    fun calcNetMaskInt(netMask: String): Int {
        var count = 0
        val mask = netMask.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        mask.indices
            .asSequence()
            .map { Integer.parseInt(mask[it]).toString(2) }
            .forEach {

                var i = 0
                while (i < it.length) {
                    i = it.indexOf('1', i)
                    if (i == -1) {
                        break
                    }
                    count++
                    i++
                }
            }
        return count
    }

    /**
     * 根据掩码位数计算Mask
     */
    fun calcMaskByPrefixLength(length: Int): String {
        val mask = -1 shl (32 - length)
        val partsNum = 4
        val bitsOfPart = 8
        val maskParts = IntArray(partsNum)
        val selector = 0x000000ff

        for (i in maskParts.indices) {
            // Step i takes the i-th byte from the low end and stores it from the last slot
            // backwards, so the highest byte ends up first.
            val pos = maskParts.size - 1 - i
            maskParts[pos] = (mask shr (i * bitsOfPart)) and selector
        }

        var result = ""
        result = result + maskParts[0]
        for (i in 1 until maskParts.size) {
            result = result + "." + maskParts[i]
        }
        return result
    }

    /**
     * 根据ip计算Mask
     */
    fun getIpAddrMask(): String {
        try {
            val enumeration = NetworkInterface.getNetworkInterfaces()
            while (enumeration.hasMoreElements()) {
                val anInterface = enumeration.nextElement()
                if (anInterface.isUp) {
                    val interfaceAddresses = anInterface.interfaceAddresses
                    for (interfaceAddress in interfaceAddresses) {
                        if (interfaceAddress.address is Inet4Address) {
                            if ("127.0.0.1" != interfaceAddress.address.hostAddress) {
                                val preLen = interfaceAddress.networkPrefixLength
                                return calcMaskByPrefixLength(preLen.toInt())
                            }
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return ""
    }

}
