/*
 * Reads the active network from ConnectivityManager and reduces it to the type name and the Wi-Fi
 * and fast flags the plug-in reports. Each call asks the system again and keeps no state, so one
 * caller can see different answers as the network changes.
 */
package com.games.apps.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The active network as the plug-in reports it: its type, whether it is Wi-Fi, and whether it is
 * fast (Wi-Fi, Ethernet, or mobile of 3G or faster).
 */
public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, and every public method checks for that first.
        return cm.getActiveNetworkInfo();
    }

    /**
     * The type name, such as "WIFI" or "MOBILE", or "NA" with no active network.
     */
    public static String ConnectedType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null ? info.getTypeName() : "NA";
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // isConnected is required as well, so a Wi-Fi network that is still connecting gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        // Any type other than Wi-Fi, Ethernet or mobile, such as Bluetooth, counts as slow.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // The listed mobile subtypes are the unknown and 2G-era ones and count as slow. Every
        // other subtype, such as UMTS or LTE, counts as fast, and so does any subtype not named
        // here.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
