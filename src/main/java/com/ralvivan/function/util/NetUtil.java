/*
 * Reports the device's current connection as a short label and wraps common Wi-Fi and
 * mobile-network queries around a Context. getNetworkType keeps no state and asks
 * ConnectivityManager for the active network on every call. WifiInfo and MobileNetworkInfo each
 * keep the Context given to their constructor. They look up ConnectivityManager or WifiManager
 * again on every method call, so nothing is cached between calls. WifiInfo.getIpAddress2 depends
 * on isWifiOn and setWifiEnabled2, and runs them before it reads the address.
 */
package com.ralvivan.function.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetUtil {

    /**
     * 描述：获取网络类型.
     */
    @SuppressLint("ParserError")
    public static String getNetworkType(Context context) {
        String strNetworkType = "";

        NetworkInfo networkInfo = null;

        // The service is checked for null before the cast, so a missing ConnectivityManager leaves
        // networkInfo null and ends in the empty-string result below.
        if(context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
             networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
        }

        // 无可用网络或未连接时返回空串
        if (networkInfo == null || !networkInfo.isConnected()) {
            strNetworkType = "";
            return strNetworkType;
        }

        // Wi-Fi is tested before mobile. Any other connected type, such as Ethernet, matches
        // neither branch and reaches the empty string returned at the bottom.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "WIFI";
            return strNetworkType;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String _strSubTypeName = networkInfo.getSubtypeName();

            // Known subtype constants map straight to a generation, for example HSPA gives 3G and
            // LTE gives 4G. Only unlisted subtypes reach the default branch, which decides by the
            // subtype name instead.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    // The names are compared ignoring case, so an unlisted subtype reported as
                    // wcdma still yields 3G. Any other name is returned as it stands as the label.
                    if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                        return "3G";
                    } else {
                        return _strSubTypeName;
                    }
            }


        }

        return strNetworkType;
    }

    /**
     * Thin wrapper over WifiManager and ConnectivityManager for one Context. The boolean results
     * are passed through from setWifiEnabled.
     */
    public static class WifiInfo {
        Context context = null;

        public WifiInfo(Context context) {
            this.context = context;
        }

        public boolean disableWifi() {

            NetworkInfo.State wifiState = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The switch happens asynchronously, so a true result means the request was accepted,
            // not that the radio is already off.
            boolean bL = wifimgr.setWifiEnabled(false);

            return bL;
        }


        public boolean setWifiEnabled2(boolean enabled) {
            WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            boolean bL = wifimgr.setWifiEnabled(enabled);
            return bL;
        }


        /**
         * Gives the Wi-Fi connection state, such as CONNECTED or DISCONNECTED. This is separate
         * from the radio on/off flag that isWifiOn reports.
         */
        public NetworkInfo.State getWifiConnectionState() {
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }

        @SuppressLint("ParserError")
        public String getIpAddress2() {
            String strIp = "";

            // wifi未开启时先开启
            if (!isWifiOn()) {
                setWifiEnabled2(true);
            }

            // Enabling is asynchronous, so right after Wi-Fi is switched on there may be no
            // connection yet. In that case the address read below can be 0, which formats as
            // 0.0.0.0.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // The int holds the IPv4 address with its first octet in the lowest byte, so
            // 0x0100A8C0 prints as 192.168.0.1. The final & 0xFF also strips the sign bits that >>
            // 24 copies in when the last octet is 128 or more.
            int ipAddress = wifiInfo.getIpAddress();

            // IP地址按低字节在前存放
            strIp = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);

            return strIp;
        }

        /**
         * Tells whether the radio is switched on, not whether a network is joined. getIpAddress2
         * uses it to decide whether to enable Wi-Fi first.
         */
        public boolean isWifiOn() {

            WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            int wifiState = wifimgr.getWifiState();

            boolean isWifiOn = wifimgr.isWifiEnabled();
            return isWifiOn;
        }

        public boolean enableWifiIfDisconnected() {
            NetworkInfo.State wifiState = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // Only DISCONNECTED and DISCONNECTING lead to an enable request. CONNECTED,
            // CONNECTING, SUSPENDED and UNKNOWN fall through to false, so false means either no
            // request was made or the request was refused.
            if (NetworkInfo.State.DISCONNECTED == wifiState || NetworkInfo.State.DISCONNECTING == wifiState) {
                WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                boolean bL = wifimgr.setWifiEnabled(true);

                return bL;
            }

            return false;
        }

    }

    /**
     * 描述：获取移动网络相关信息.
     */
    public static class MobileNetworkInfo {
        Context context = null;

        public MobileNetworkInfo(Context context) {
            this.context = context;
        }

        public NetworkInfo.State getMobileState() {
            NetworkInfo mobileInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // On a device with no mobile network this NetworkInfo is null, and UNKNOWN is returned
            // instead of dereferencing it.
            return mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
        }

        /**
         * 描述：获取信号强度等级，目前固定返回-1.
         */
        @Deprecated
        public int getLegacySignalLevel() {
            // Delegates, so the two methods always return the same value.
            return getSignalLevel();
        }

        /**
         * 描述：获取信号强度等级，目前固定返回-1.
         */
        public int getSignalLevel() {
            return -1;
        }
    }
}
