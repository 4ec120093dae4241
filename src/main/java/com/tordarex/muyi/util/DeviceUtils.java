/*
 * Reads device identifiers: the hardware serial, the telephony device ID, the Wi-Fi MAC address
 * and ANDROID_ID. Each method turns a missing value into an empty string, and the serial and
 * device ID do the same for a SecurityException.
 */
package com.tordarex.muyi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备标识；系统不给的值返回空字符串
 */
public final class DeviceUtils {
    @SuppressLint("HardwareIds")
    public static String getSerialId() {
        try {
            // From Android O on the serial comes from Build.getSerial, which can throw
            // SecurityException without permission; earlier versions read the Build.SERIAL field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, which becomes "".
            String deviceId = tm.getDeviceId();
            return deviceId != null ? deviceId : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0 with a non-null hardware address is used; every
                // other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, with negative bytes
                    // printed unsigned (-1 as FF). For example, 0A 1B gives "0A:1B:", and the
                    // trailing colon is then cut off.
                    sb.append(String.format("%02X:", b));
                }
                // An empty address array returns "" and does not fall back to WifiManager.
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no usable wlan0 was found or enumeration threw.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi != null ? wifi.getConnectionInfo().getMacAddress() : null;
        return mac != null ? mac : "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // A null ANDROID_ID is returned as "".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }
}
