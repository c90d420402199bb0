/*
 * Static facade over network control that starts and stops the LAN controller, reads and applies
 * network configuration through NetConfigStore, and reads traffic counters, a string pair and a
 * state value from DeviceInfo. Readers that receive a two-element array from DeviceInfo wrap it in
 * a small immutable holder and return null when the array is null. The private constructor keeps
 * the class from being instantiated.
 */
package com.ralvivan.support.openapi;

import android.os.SystemProperties;

import app.device.DeviceInfo;
import internal.core.device.network.LanController;
import internal.core.device.network.LanException;
import internal.core.device.network.NetConfigStore;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static void initNetwork() {
        LanController.start();
    }

    /**
     * A LanException from stopping is printed and swallowed, so callers cannot tell whether the
     * stop succeeded.
     */
    public static void releaseNetwork() {
        try {
            LanController.stop();
        } catch (LanException x) {
            x.printStackTrace();
        }
    }

    public static boolean isFeatureEnabled() {
        return DeviceInfo.getInstance().isFeatureEnabled();
    }

    /**
     * A null name from NetConfigStore is mapped to an empty string, so this method never returns
     * null.
     */
    public static String getNetworkName() {
        String name = NetConfigStore.getName();
        return name == null ? "" : name;
    }

    public static boolean checkNetConfig(final ResultCallback callback) {
        return NetConfigStore.check(callback);
    }

    public static void setNetConfigByName(final String netName, final String netString, final ResultCallback callback) {
        NetConfigStore.applyByName(netName, netString, callback);
    }

    @Deprecated
    public static LegacyTraffic getLegacyTraffic() {
        // Index 0 becomes the rx value and index 1 the tx value; a null array yields null, and an
        // array with fewer than two elements throws ArrayIndexOutOfBoundsException.
        long[] result = DeviceInfo.getInstance().readLegacyTraffic();
        return result == null ? null : new LegacyTraffic(result[0], result[1]);
    }

    public static NetworkPair getNetworkPair() {
        String[] result = DeviceInfo.getInstance().readNetworkPair();
        // Same wrapping as the traffic readers: element 0 becomes first and element 1 becomes
        // second, and a null array gives null.
        return result == null ? null : new NetworkPair(result[0], result[1]);
    }

    public static void setWifiExtra(boolean isAdd) {

        // Only the ST327V5 and ST327V6 models touch the persist.wifi.extra property; any other
        // model, or a null model, leaves it alone.
        DeviceInfo.DeviceModel model = DeviceInfo.getInstance().getModel();
        if (model == null)
            return;

        switch (model) {
            case ST327V5:
            case ST327V6:
                // The property is written only when the requested value differs from the stored
                // one, which is read as false when unset, so setWifiExtra(false) on a device
                // without the property performs no write.
                if (isAdd != SystemProperties.getBoolean("persist.wifi.extra", false))
                    SystemProperties.set("persist.wifi.extra", String.valueOf(isAdd));
                break;
            default:
                break;
        }

    }

    /**
     * Reads the rx and tx counters for the chosen interface, eth0 or ppp0; null from DeviceInfo
     * yields null.
     */
    public static NetworkTraffic getTraffic(NetInterface dest) {
        long[] result = DeviceInfo.getInstance().readTraffic(dest);
        return result == null ? null : new NetworkTraffic(result[0], result[1]);
    }

    public static void setNetConfig(final StNetCfgInfo netCfgInfo, final ResultCallback callback) {
        NetConfigStore.apply(netCfgInfo, callback);
    }

    /**
     * Returns whatever NetConfigStore.getCurrent gives, with none of the empty-string fallback
     * that readNetConfig applies.
     */
    public static StNetCfgInfo getNetConfigInfo() {
        return NetConfigStore.getCurrent();
    }

    public static StNetCfgInfo readNetConfig() {
        StNetCfgInfo result = new StNetCfgInfo();
        // On a failed read the five address fields are set to empty strings; in either case a new
        // non-null object is returned.
        if (!NetConfigStore.read(result)) {
            result.setIp("");
            result.setNetmask("");
            result.setGateway("");
            result.setDns1("");
            result.setDns2("");
        }
        return result;
    }

    public static boolean isNetworkUp() {
        return NetConfigStore.isUp();
    }

    public static int getNetworkState() {
        return DeviceInfo.getInstance().getNetworkState();
    }

    /**
     * Immutable rx/tx pair; the private constructor means only getLegacyTraffic creates it.
     */
    @Deprecated
    public static final class LegacyTraffic {
        private final long legacyRx;
        private final long legacyTx;

        private LegacyTraffic(long rx, long tx) {
            this.legacyRx = rx;
            this.legacyTx = tx;
        }

        public long getLegacyRx() {
            return legacyRx;
        }

        public long getLegacyTx() {
            return legacyTx;
        }
    }

    public static final class NetworkPair {
        private final String first;
        private final String second;

        private NetworkPair(String first, String second) {
            this.first = first;
            this.second = second;
        }

        public String getSecond() {
            return second;
        }

        public String getFirst() {
            return first;
        }
    }

    public enum NetInterface {
        eth0,
        ppp0
    }

    /**
     * Immutable rx/tx pair that only getTraffic creates, through the private constructor.
     */
    public static final class NetworkTraffic {
        private final long rx;
        private final long tx;

        private NetworkTraffic(final long rx, final long tx) {
            this.rx = rx;
            this.tx = tx;
        }

        public long getRx() {
            return rx;
        }

        public long getTx() {
            return tx;
        }

        @Override
        public String toString() {
            return "NetworkNodeTraffic{" +
                    "rx=" + rx +
                    ", tx=" + tx +
                    '}';
        }
    }
}
