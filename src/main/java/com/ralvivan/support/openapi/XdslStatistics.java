/*
 * Read-only view of xDSL line statistics from XdslManager: condition values, error counters and
 * physical-layer rates arrive as Bundle lists and are wrapped in holder classes that are read
 * through fixed registries of key objects. Each counter or rate key pairs a row name, matched
 * against a bundle's phy_name entry, with the column, phy_up or phy_down, whose string is
 * returned; condition keys name a bundle entry directly. Key listings come back in random order
 * from the shared shuffle helper. The singleton is created only once DeviceInfo has an instance,
 * and getPhyRates and waitForUpdate both synchronize on it.
 */
package com.ralvivan.support.openapi;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.device.DeviceInfo;
import app.modem.ModemKeys;
import internal.core.device.xdsl.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;

public final class XdslStatistics {
    private static final String TAG = "StXdsl";
    private static XdslStatistics instance = null;

    /**
     * Returns null without creating anything while DeviceInfo.getInstance() is null; after that
     * the single instance is created lazily under the class lock.
     */
    public static synchronized XdslStatistics getInstance() {
        if (DeviceInfo.getInstance() == null)
            return null;
        if (instance == null)
            instance = new XdslStatistics();
        return instance;
    }

    private XdslStatistics() {
    }

    public ConditionInfo getCondition() {
        List<Bundle> result = XdslManager.getInstance().query(ModemKeys.DataKind.Condtion);
        // Only the first bundle of the condition query is used; a null list yields null, while an
        // empty list throws IndexOutOfBoundsException.
        return result == null ? null : new ConditionInfo(result.get(0));
    }

    public ErrorStatistics getErrorStatistics() {
        List<Bundle> result = XdslManager.getInstance().query(ModemKeys.DataKind.ErrorStatistics);
        // Every bundle is kept, because each counter key finds its own row by phy_name at lookup
        // time.
        return result == null ? null : new ErrorStatistics(result);
    }

    public PhyRateInfo getPhyRates() {
        // Runs under the instance lock. Each returned row is logged with its phy_name, phy_up and
        // phy_down values, and notifyAll wakes any thread waiting on this instance before the
        // wrapped result is returned; a null query result returns null without notifying.
        synchronized (this) {
            List<Bundle> result = XdslManager.getInstance().query(ModemKeys.DataKind.Params);
            if (result != null) {
                for (Bundle e : result) {
                    // String.valueOf turns a missing phy_name into the text null, and string
                    // concatenation does the same for missing phy_up and phy_down values.
                    XLog.warn(TAG, String.valueOf(e.getString("phy_name")) + ' ' + e.getString("phy_up") + ' ' + e.getString("phy_down"));
                }
                PhyRateInfo result1 = new PhyRateInfo(result);
                notifyAll();
                return result1;
            }
        }
        return null;
    }

    public ConditionMode getMode() {
        // Translates the manager's mode into the public ConditionMode constants; a null or
        // unrecognised mode becomes DEFAULT.
        return ConditionMode.fromCondition(XdslManager.getInstance().getMode());
    }

    public boolean isConditionTimed() {
        // True only when the manager is in TIMED mode and the condition's OPER_STATUS value
        // contains "time"; a failed condition query gives false.
        if (XdslManager.getInstance().getMode() != XdslManager.Mode.TIMED)
            return false;
        ConditionInfo condition = getCondition();
        return condition != null && condition.isTimeBased();
    }

    /**
     * Holds this instance's lock while blocking in XdslManager.waitForUpdate, so getPhyRates and
     * other waitForUpdate calls on the same instance wait until it returns.
     */
    public synchronized boolean waitForUpdate() throws InterruptedException {
        return XdslManager.getInstance().waitForUpdate();
    }

    public void reset() {
        XdslManager.getInstance().reset();
    }

    /**
     * Wraps one condition bundle; values are read from the bundle entry named by a ConditionKey,
     * and a null bundle gives null for every key and an empty key list.
     */
    public static final class ConditionInfo extends BundleBase {
        Bundle bundle;

        private ConditionInfo(Bundle b) {
            this.bundle = b;
        }

        private boolean isTimeBased() {
            String status = getString(ConditionKey.OPER_STATUS);
            // The match is case-sensitive: "timed" counts as time based, while "Timed" or a
            // missing status does not.
            return status != null && status.contains("time");
        }

        public String getString(ConditionKey key) {
            return bundle != null ? bundle.getString(key.getName()) : null;
        }

        /**
         * Keeps only the bundle entries whose names match a registered ConditionKey, then shuffles
         * them, so the order can differ between calls.
         */
        public ConditionKey[] getKeys() {
            List<ConditionKey> result = new ArrayList<>();
            if (bundle != null) {
                for (String kk : bundle.keySet()) {
                    ConditionKey key = ConditionKey.find(kk);
                    if (key != null)
                        result.add(key);
                }
            }
            return shuffle(result.toArray(new ConditionKey[0]));
        }

        /**
         * Hand-rolled enumeration in which each constant adds itself to registry when constructed,
         * so values() lists them in declaration order. registry must stay above the constants,
         * because static initializers run top to bottom and it would still be null when the first
         * constructor adds to it.
         */
        public static final class ConditionKey {
            private static final ArrayList<ConditionKey> registry = new ArrayList<>();
            /**
             * Entry names come from ModemKeys label tables, indexed by the ordinal of the matching
             * ParamId or ActivedTimesId constant.
             */
            public static final ConditionKey CONN_STANDARD = new ConditionKey(ModemKeys.Status.ParamLabels.KEY_LABELS[ModemKeys.Status.ParamLabels.ParamId.idConnStandard.ordinal()]);
            public static final ConditionKey OPER_STATUS = new ConditionKey(ModemKeys.Status.ParamLabels.KEY_LABELS[ModemKeys.Status.ParamLabels.ParamId.idOperStatus.ordinal()]);
            public static final ConditionKey ACTIVATED_TIMES = new ConditionKey(ModemKeys.Status.ParamLabels.ACTIVED_TIMES_LABELS[ModemKeys.Status.ParamLabels.ActivedTimesId.idActivedTimes.ordinal()]);
            private String name;

            private static ConditionKey find(String name) {
                ConditionKey[] values;

                // Linear search by exact name; the first match wins and an unknown name gives
                // null.
                for (ConditionKey k : values = values()) {
                    if (k.getName().equals(name))
                        return k;
                }
                return null;
            }

            private static ConditionKey[] values() {
                return registry.toArray(new ConditionKey[0]);
            }

            private ConditionKey(String name) {
                this.name = name;
                registry.add(this);
            }

            private String getName() {
                return name;
            }
        }
    }

    /**
     * Wraps the error-counter rows; a counter value is found by locating the bundle whose phy_name
     * equals the key's name and reading that bundle's phy_up or phy_down entry.
     */
    public static final class ErrorStatistics extends BundleBase {
        List<Bundle> bundles;

        private ErrorStatistics(List<Bundle> bundles) {
            this.bundles = bundles;
        }

        public String getValue(ErrorCounterKey key) {
            // Example: for CRC_DOWN, the first bundle whose phy_name is "NameVl_CRC" supplies its
            // "phy_down" string, even when that string is null.
            return findValue(bundles, ErrorCounterKey.getNameKey(), key.getName(), key.getKey());
        }

        public ErrorCounterKey[] getEntries() {
            List<ErrorCounterKey> result = new ArrayList<>();
            if (bundles != null) {
                // Each bundle adds every registered key that shares its phy_name, so a
                // "NameVl_CRC" row adds both CRC_UP and CRC_DOWN, two rows with the same name add
                // those keys twice, and the list is shuffled at the end.
                for (Bundle bb : bundles) {
                    ErrorCounterKey[] keys;

                    if ((keys = ErrorCounterKey.fromBundle(bb)) != null) {
                        for (int i = 0; i < keys.length; i++) {
                            result.add(keys[i]);
                        }
                    }
                }
            }
            return shuffle(result.toArray(new ErrorCounterKey[0]));
        }

        /**
         * Same self-registering pattern as ConditionKey, with REGISTRY declared above the
         * constants so it exists when each constructor adds itself; name selects the row through
         * phy_name and key selects the column.
         */
        public static final class ErrorCounterKey {
            private static final String PHY_NAME_KEY = "phy_name";
            private static final ArrayList<ErrorCounterKey> REGISTRY = new ArrayList<>();
            public static final ErrorCounterKey CRC_UP = new ErrorCounterKey("NameVl_CRC", "phy_up");
            public static final ErrorCounterKey CRC_DOWN = new ErrorCounterKey("NameVl_CRC", "phy_down");
            public static final ErrorCounterKey HEC_UP = new ErrorCounterKey("NameVl_HEC", "phy_up");
            public static final ErrorCounterKey HEC_UP_ALT = new ErrorCounterKey("NameVl_HEC", "phy_up");
            public static final ErrorCounterKey FEC_UP = new ErrorCounterKey("NameVl_FEC", "phy_up");
            public static final ErrorCounterKey FEC_DOWN = new ErrorCounterKey("NameVl_FEC", "phy_down");
            public static final ErrorCounterKey NCD_UP = new ErrorCounterKey("NameVl_NCD", "phy_up");
            public static final ErrorCounterKey NCD_DOWN = new ErrorCounterKey("NameVl_NCD", "phy_down");
            public static final ErrorCounterKey OCD_DOWN = new ErrorCounterKey("NameVl_OCD", "phy_down");
            public static final ErrorCounterKey SFERR_UP = new ErrorCounterKey("NameVl_SFERR", "phy_up");
            public static final ErrorCounterKey SFERR_DOWN = new ErrorCounterKey("NameVl_SFERR", "phy_down");
            private String name;
            private String key;

            private static ErrorCounterKey[] fromBundle(Bundle bb) {
                List<ErrorCounterKey> result = new ArrayList<>();
                // Returns an empty array, not null, when the bundle is null, lacks phy_name or
                // holds a null name; otherwise it returns every registered key with that name in
                // declaration order.
                if (bb != null && bb.containsKey(getNameKey())) {
                    String name = bb.getString(getNameKey());
                    if (name != null) {
                        ErrorCounterKey[] values;

                        for (ErrorCounterKey k : values = values()) {
                            if (k.getName().equals(name))
                                result.add(k);
                        }
                    }
                }
                return result.toArray(new ErrorCounterKey[0]);
            }

            private static ErrorCounterKey[] values() {
                return REGISTRY.toArray(new ErrorCounterKey[0]);
            }

            private ErrorCounterKey(String name, String key) {
                this.name = name;
                this.key = key;
                REGISTRY.add(this);
            }

            private String getName() {
                return name;
            }

            private static String getNameKey() {
                return PHY_NAME_KEY;
            }

            private String getKey() {
                return key;
            }
        }
    }

    /**
     * Same row-and-column lookup as ErrorStatistics, applied to the Params rows that getPhyRates
     * also logs.
     */
    public static final class PhyRateInfo extends BundleBase {
        List<Bundle> bundles;

        private PhyRateInfo(List<Bundle> bundles) {
            this.bundles = bundles;
        }

        public String getValue(PhyRateKey key) {
            return findValue(bundles, PhyRateKey.getNameKey(), key.getName(), key.getKey());
        }

        public PhyRateKey[] getEntries() {
            List<PhyRateKey> result = new ArrayList<>();
            if (bundles != null) {
                for (Bundle bb : bundles) {
                    PhyRateKey[] keys;

                    if ((keys = PhyRateKey.fromBundle(bb)) != null) {
                        for (int i = 0; i < keys.length; i++) {
                            result.add(keys[i]);
                        }
                    }
                }
            }
            return (PhyRateKey[]) shuffle(result.toArray(new PhyRateKey[0]));
        }

        /**
         * Twelve self-registering keys, an up and a down column for each of six row names;
         * REGISTRY must precede the constants, as in ErrorCounterKey.
         */
        public static final class PhyRateKey {
            private static final String PHY_NAME_KEY = "phy_name";
            private static final ArrayList<PhyRateKey> REGISTRY = new ArrayList<>();
            public static final PhyRateKey FAST_CHANNEL_RATE_UP = new PhyRateKey("NameVl_FastChannelRate", "phy_up");
            public static final PhyRateKey FAST_CHANNEL_RATE_DOWN = new PhyRateKey("NameVl_FastChannelRate", "phy_down");
            public static final PhyRateKey INTERLEAVED_RATE_UP = new PhyRateKey("NameVl_InterleavedRate", "phy_up");
            public static final PhyRateKey INTERLEAVED_RATE_DOWN = new PhyRateKey("NameVl_InterleavedRate", "phy_down");
            public static final PhyRateKey MAX_SPEED_UP = new PhyRateKey("NameVl_MaxSpeed", "phy_up");
            public static final PhyRateKey MAX_SPEED_DOWN = new PhyRateKey("NameVl_MaxSpeed", "phy_down");
            public static final PhyRateKey SNR_MARGIN_UP = new PhyRateKey("NameVl_SnrMargin", "phy_up");
            public static final PhyRateKey SNR_MARGIN_DOWN = new PhyRateKey("NameVl_SnrMargin", "phy_down");
            public static final PhyRateKey LINE_ATTN_UP = new PhyRateKey("NameVl_LineAttn", "phy_up");
            public static final PhyRateKey LINE_ATTN_DOWN = new PhyRateKey("NameVl_LineAttn", "phy_down");
            public static final PhyRateKey TX_POWER_UP = new PhyRateKey("NameVl_TxPower", "phy_up");
            public static final PhyRateKey TX_POWER_DOWN = new PhyRateKey("NameVl_TxPower", "phy_down");
            private String name;
            private String key;

            /**
             * Example: a bundle whose phy_name is "NameVl_SnrMargin" yields SNR_MARGIN_UP and
             * SNR_MARGIN_DOWN, while a name that matches no key yields an empty array.
             */
            private static PhyRateKey[] fromBundle(Bundle bb) {
                List<PhyRateKey> result = new ArrayList<>();
                if (bb != null && bb.containsKey(getNameKey())) {
                    String name = bb.getString(getNameKey());
                    if (name != null) {
                        PhyRateKey[] values;

                        for (PhyRateKey k : values = values()) {
                            if (k.getName().equals(name))
                                result.add(k);
                        }
                    }
                }
                return result.toArray(new PhyRateKey[0]);
            }

            private static PhyRateKey[] values() {
                return REGISTRY.toArray(new PhyRateKey[0]);
            }

            private PhyRateKey(String name, String key) {
                this.name = name;
                this.key = key;
                REGISTRY.add(this);
            }

            private String getName() {
                return name;
            }

            private static String getNameKey() {
                return PHY_NAME_KEY;
            }

            private String getKey() {
                return key;
            }
        }
    }

    /**
     * Three constants with a private constructor, so no other instances exist and values can be
     * compared with ==.
     */
    public static final class ConditionMode {
        public static final ConditionMode DEFAULT = new ConditionMode();
        public static final ConditionMode ALTERNATE = new ConditionMode();
        public static final ConditionMode TIMED = new ConditionMode();

        private ConditionMode() {
        }

        private static ConditionMode fromCondition(XdslManager.Mode condition) {
            if (condition == null)
                return DEFAULT;
            if (condition == XdslManager.Mode.DEFAULT)
                return DEFAULT;
            if (condition == XdslManager.Mode.ALTERNATE)
                return ALTERNATE;
            if (condition == XdslManager.Mode.TIMED)
                return TIMED;
            return DEFAULT;
        }
    }

    /**
     * Helpers shared by the holder classes: random reordering of key arrays and row-and-column
     * lookup across bundle lists.
     */
    private static abstract class BundleBase {
        // 随机打乱数组顺序
        protected static <T> T[] shuffle(T[] data) {
            // Performs data.length swaps of two positions drawn from Random, skipping a draw when
            // both positions coincide; arrays with fewer than two elements come back unchanged.
            // The array is reordered in place and also returned.
            final int remains = data.length;
            if (data != null && remains >= 2) {
                Random r = new Random();
                for (int i = 0; i < data.length; i++) {
                    // Example: for four keys, each of the four passes draws two indices and swaps
                    // those two elements when the indices differ.
                    int first = Math.abs(r.nextInt()) % remains;
                    int second = Math.abs(r.nextInt()) % remains;
                    if (first != second) {
                        T temp = data[first];
                        data[first] = data[second];
                        data[second] = temp;
                    }
                }
            }
            return data;
        }

        /**
         * Walks the bundles in order and skips null ones. With a nameKey, a bundle counts only if
         * its nameKey entry equals name, where two nulls also match, and the first such bundle's
         * key entry is returned even if it is null. Without a nameKey, the first non-null key
         * entry in any bundle is returned. A null list or a null key gives null.
         */
        protected String findValue(List<Bundle> bundles, String nameKey, String name, String key) {
            if (bundles != null && key != null)
                for (int i = 0; i < bundles.size(); i++) {
                    Bundle b = bundles.get(i);
                    if (b != null)
                        if (nameKey != null) {
                            String c = b.getString(nameKey);
                            boolean jj = name == null;
                            boolean kk = c == null;
                            // Example: for name "NameVl_FEC", a row whose phy_name is null or
                            // "NameVl_CRC" is skipped, and a row whose phy_name is "NameVl_FEC"
                            // returns its key entry.
                            if (jj ^ kk || (c != null && !c.equals(name)))
                                continue;
                            return b.getString(key);
                        }
                    if (b != null) {
                        String result = b.getString(key);
                        if (result != null)
                            return result;
                    }
                }
            return null;
        }
    }
}
