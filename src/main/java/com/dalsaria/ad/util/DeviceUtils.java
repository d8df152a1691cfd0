/*
 * Supplies the device id and MAC address for ad requests. getDeviceId prefers ANDROID_ID and
 * otherwise creates a random id once and stores it in private preferences. getMac searches the
 * network interfaces, eth0 first, then wlan0, then the rest, and turns the raw bytes into text
 * through format.
 */
package com.dalsaria.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * Device identity for the ad requests.
 */
public final class DeviceUtils {

    /**
     * Changing this file name or key makes a device without ANDROID_ID create and store a new id.
     */
    private static final String PREFS = "ad_device";
    private static final String KEY_DEVICE_ID = "deviceid";

    /**
     * ANDROID_ID, or when the device has none a random id kept in the app's preferences, so the
     * value stays the same from run to run.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            // A random UUID without its four dashes, which is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes before returning, so a later call finds the stored id instead of
            // creating another. The method lock keeps two threads from both creating one.
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    /**
     * Hardware address of eth0, else wlan0, else the first other interface that has one, as
     * "aa:bb:cc:dd:ee:ff"; "" when none can be read.
     */
    public static String getMac(Context context) {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            if (all == null) {
                return "";
            }
            // Copied into a list because an enumeration can be walked only once, and the
            // interfaces are searched more than once.
            List<NetworkInterface> interfaces = Collections.list(all);
            String other = "";
            for (String preferred : new String[]{"eth0", "wlan0"}) {
                for (NetworkInterface nif : interfaces) {
                    if (preferred.equals(nif.getName())) {
                        String mac = format(nif.getHardwareAddress());
                        // An interface without a hardware address formats to "", so the search
                        // goes on.
                        if (mac.length() > 0) {
                            return mac;
                        }
                    }
                }
            }
            for (NetworkInterface nif : interfaces) {
                other = format(nif.getHardwareAddress());
                if (other.length() > 0) {
                    break;
                }
            }
            return other;
        } catch (SocketException e) {
            AdLogger.log("getMac failed:" + e);
            return "";
        }
    }

    private static String format(byte[] address) {
        if (address == null || address.length == 0) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (byte b : address) {
            if (mac.length() > 0) {
                mac.append(':');
            }
            // b & 0xff keeps a byte such as -1 at 255, giving "ff" rather than "ffffffff". Bytes
            // {0x0a, -1} become "0a:ff".
            mac.append(String.format("%02x", b & 0xff));
        }
        return mac.toString();
    }
}
