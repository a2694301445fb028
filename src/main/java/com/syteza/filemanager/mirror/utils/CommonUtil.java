/*
 * Finds the device's IPv4 site-local addresses and logs them for diagnostics. getIpv4Interfaces
 * walks every network interface, keeps those that pass isUsableInterface, and then keeps only the
 * addresses that pass hasSiteLocalAddress. The class also reads the battery-optimization exemption
 * state through PowerManager and formats epoch milliseconds as a year/month/day string. No method
 * keeps state between calls.
 */
package com.syteza.filemanager.mirror.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DeviceInfoUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CommonUtil {

    public static void init() {
    }

    /**
     * Writes one debug line per kept address, with the interface's display and system names, the
     * host address, the broadcast address and the prefix length. Any exception raised while
     * enumerating or formatting is caught and logged with its stack trace, so callers never see
     * it.
     */
    public static void logNetworkInterfaces() {
        try {
            Map<NetworkInterface, List<InterfaceAddress>> ipv4Interfaces = getIpv4Interfaces();
            // Covers both the null result, when the platform reports no interfaces, and an empty
            // map.
            if (ipv4Interfaces != null && ipv4Interfaces.size() > 0) {
                for (Map.Entry<NetworkInterface, List<InterfaceAddress>> entry : ipv4Interfaces.entrySet()) {
                    List<InterfaceAddress> value = entry.getValue();
                    for (InterfaceAddress interfaceAddress : value) {

                        LogUtil.d("CommonUtil",
                                "||:: network infomation net if："+entry.getKey().getDisplayName()+" | "+entry.getKey().getName()+
                                       ",ip:"+ interfaceAddress.getAddress().getHostAddress() +
                                       ",broadcast:"+ interfaceAddress.getBroadcast().getHostAddress() +
                                       ",subnet mask:"+ interfaceAddress.getNetworkPrefixLength(),true);

                    }
                }
            }
        }catch (Exception e) {
            AppLogger.error("commonUtil", "||:: error occur when get Ipv4 interface address" + Log.getStackTraceString(e));
        }
    }

    /***
     * 获取ipv4可用网卡
     */
    public static Map<NetworkInterface,  List<InterfaceAddress>> getIpv4Interfaces() throws SocketException {

        // Maps each usable interface to only its IPv4 site-local addresses. An interface left with
        // no such address is not added, so the map may be empty but never holds an empty list.
        Map<NetworkInterface,  List<InterfaceAddress>> ipv4Interfaces = new HashMap<>(1);

        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

        // Callers get null here rather than an empty map, and must check for both.
        if(networkInterfaces == null){
            return null;
        }

        while(networkInterfaces.hasMoreElements()){

            NetworkInterface networkInterface = networkInterfaces.nextElement();

            // Interface-level checks run first, so a down, virtual, loopback or point-to-point
            // interface is skipped before its addresses are looked at. A SocketException from
            // these checks propagates to the caller.
            if(isUsableInterface(networkInterface)){

                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses()
                        .stream()
                        .filter(inetAddress -> hasSiteLocalAddress(inetAddress))
                        .collect(Collectors.toList());

                if(interfaceAddresses != null && !interfaceAddresses.isEmpty()){
                    ipv4Interfaces.put(networkInterface,interfaceAddresses);
                }

            }

        }

        return ipv4Interfaces;
    }

    /**
     *
     * @return true if app already in batteryOptimization white list
     */
    public static Boolean isBatteryOptimizationIgnored(){

        PowerManager powerManager = (PowerManager) AppGlobals.getSystemService(Context.POWER_SERVICE);

        // A missing power service counts as not exempt.
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(DeviceInfoUtils.getPackageName());
        }

        return false;
    }

    private static boolean isSiteLocalIpv4(InetAddress inetAddress){
        return inetAddress instanceof Inet4Address && inetAddress.isSiteLocalAddress() && !inetAddress.isLoopbackAddress();
    }

    private static boolean isUsableInterface(NetworkInterface networkInterface)throws SocketException{
        // An interface must also have at least one address of any kind; the IPv4 filtering happens
        // later, in getIpv4Interfaces.
        return  networkInterface.isUp()
                && !networkInterface.isVirtual()
                && !networkInterface.isLoopback()
                && !networkInterface.isPointToPoint()
                && networkInterface.getInterfaceAddresses() != null
                && !networkInterface.getInterfaceAddresses().isEmpty();
    }

    private static boolean hasSiteLocalAddress(InterfaceAddress interfaceAddress){
        return isSiteLocalIpv4(interfaceAddress.getAddress());
    }


    public static String formatDate(long mills){
        // A new formatter is built on each call, using the default locale and time zone. For
        // example, 0 gives 1970/01/01 when the default zone is UTC, but 1969/12/31 in a zone
        // behind UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(mills);    // 创建 Date 对象
        return sdf.format(date);
    }

}
