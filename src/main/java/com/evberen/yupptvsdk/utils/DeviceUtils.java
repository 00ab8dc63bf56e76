/*
 * Reports device details for the SDK: static fields hold the device model, OS release, a fixed app
 * version string, two client id strings and the name of the wired network interface, which can be
 * passed to getMACAddress. That method scans the device's network interfaces and returns the
 * hardware address of the first match as hex.
 */
package com.evberen.yupptvsdk.utils;

import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {
    public static String deviceManufacturer = Build.MODEL;
    public static String os_version = Build.VERSION.RELEASE;
    public static String app_version = "1.3.14";
    public static String CLIENT_LEBARA_SDMC = "Lebara_sdmc_evberen";
    public static String CLIENT_LEBARA_COSHIP = "Lebara_coship_evberen";
    public static String NETWORK_INTERFACE_ETHERNET = "eth0";

    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // A null interfaceName skips the name check, so the first interface that has a
                // hardware address wins.
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName))
                        continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) continue;
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits with no separator, so a 6-byte
                // address gives a 12-character string such as "0A1B2C3D4E5F".
                for (byte aMac : mac) buf.append(String.format("%02X",aMac));
                YuppLog.debug("MAC_ADDRESS"," :: "+buf.toString());
                YuppLog.debug("MAC_ADDRESS","#length :: "+buf.length());
                return buf.toString();
            }
        } catch (Exception ex) { } // exceptions are ignored
        // Reached when no interface matches or has an address, or when listing the interfaces
        // throws.
        return "";
    }


}
