/*
 * Holds the fixed text the modem code works with: telnet command strings, option fragments and key
 * names for storing parsed results, plus enums numbering kinds of operation, report, data and DSL
 * standard. Commands ending in a space or in "atm 0." are prefixes that callers complete by
 * appending values, and fragments such as PPPOA_OPTIONS or VLAN_SUFFIX begin with a space so they
 * can be concatenated onto a command. Several constants carry identical text, such as the plain
 * and ALT variants of the ATM interface commands. The only mutable member is modemStatus.
 */
package app.modem;

/**
 * Class to define the modem commands (Broadcom and Conexant).<br />
 * Also defines possible fields that we can read from the modem.<br />
 */
public class ModemCommands {

    /**
     * Key to store type of modem.
     */
    public final static String KEY_MODEM_TYPE = "MODEM_TYPE";

    /**
     * Default value of modem IP address.
     */
    public static final String DEFAULT_MODEM_IP = "192.168.1.1";

    /**
     * Tag for Broadcom.
     */
    public static final String MODEM_BROADCOM = "Broadcom";

    /**
     * Tag for Conexant.
     */
    public static final String MODEM_CONEXANT = "Conexant";

    /**
     * Tag for VD modems.
     */
    public static final String MODEM_BROADCOM_VD = "Broadcom_VD";

    /**
     * Default port for telnet.
     */
    public static final int DEFAULT_TELNET_PORT = 23;

    /**
     * Default user for telnet.
     */
    public static final String DEFAULT_USER = "admin";

    /**
     * Default password for telnet.
     */
    public static final String DEFAULT_PASSWORD = "admin";

    /**
     * Get ADSL Connection Status.
     */
    public static final String CMD_ADSL_STATE = "adsl info --state";

    /**
     * adsl info --pbParams.
     */
    public static final String CMD_ADSL_PB_PARAMS = "adsl info --pbParams";

    /**
     * adsl info --SNR.
     */
    public static final String CMD_ADSL_SNR = "adsl info --SNR";

    /**
     * adsl info --vendor.
     */
    public static final String CMD_ADSL_VENDOR = "adsl info --vendor";

    /**
     * Show the adsl profile.
     */
    public static final String CMD_ADSL_PROFILE_SHOW = "adsl profile --show";

    /**
     * CMD_ADSL_PROFILE_SAVE=adsl profile --save.
     */
    public final static String CMD_ADSL_PROFILE_SAVE = "adsl profile --save";

    /**
     * adsl configure --profile.
     */
    public final static String CMD_ADSL_CONFIGURE_PROFILE = "adsl configure --profile ";

    /**
     * adsl configure --mod.
     */
    public final static String CMD_ADSL_CONFIGURE_MOD = "adsl configure --mod ";

    /**
     * adsl info --Hlog.
     */
    public static final String CMD_ADSL_HLOG = "adsl info --Hlog";

    /**
     * adsl info --QLN.
     */
    public static final String CMD_ADSL_QLN = "adsl info --QLN";

    /**
     * Get ADSL Condition.
     */
    public static final String CMD_ADSL_STATS = "adsl info --stats";

    /**
     * Get ADSL Bits information.
     */
    public static final String CMD_ADSL_BITS = "adsl info --Bits";

    /**
     * Get WAN interface and PVC informations.
     */
    public static final String CMD_WAN_SHOW = "wan show";

    /**
     * Get PVC informations.
     */
    public static final String CMD_GET_ATM_VC_INTF = "get atm vc intf";

    /**
     * Public, static and non-final, so one value is shared by every user in the process and any of
     * them may change it; it starts at 0 and nothing in this class writes it.
     */
    public static int modemStatus;

    /** get dsl params */
    public static final String CMD_GET_DSL_PARAMS = "get dsl params";

    /** get dsl stats cntrs */
    public static final String CMD_GET_DSL_STATS = "get dsl stats cntrs";

    /** get dsl config */
    public static final String CMD_GET_DSL_CONFIG = "get dsl config";

    /** get dsl route */
    public static final String CMD_GET_DSL_ROUTE = "get dsl route";

    /**
     * Key to store modem error.
     */
    public static final String KEY_DSL_ERR = "BROADCOM_COMM_DSL_ERR";

    /**
     * Companion storage key to KEY_DSL_ERR, sharing its BROADCOM_COMM_DSL_ prefix.
     */
    public static final String KEY_MODEM_CONDITION = "BROADCOM_COMM_DSL_MODEM_CONDITION";

    /**
     * Delete PPPoA service.
     */
    public final static String CMD_DELETE_PPPOA_SERVICE = "wan delete service pppoa";

    /**
     * Delete PPPoA interface.
     */
    public final static String CMD_DELETE_PPPOA_INTERFACE = "wan delete interface atm 0.";

    /**
     * Add PPPoA interface.
     */
    public final static String CMD_ADD_PPPOA_INTERFACE = "wan add interface atm 0.";

    /**
     * PPPoA link type.
     */
    public final static String PPPOA_LINKTYPE = " --linktype PPPoA  --encap llc";

    /**
     * PPPoA username.
     */
    public final static String PPPOA_USERNAME_OPTION = " --protocol pppoa" + " --username ";

    /**
     * PPPoA password.
     */
    public final static String PPPOA_PASSWORD_OPTION = " --password ";

    /**
     * PPPoA options.
     */
    public final static String PPPOA_OPTIONS = " --firewall enable --nat enable --connid 0";

    /**
     * Delete ATM service.
     */
    public final static String CMD_DELETE_ATM_SERVICE = "wan delete service atm";

    /**
     * Delete ATM interface.
     */
    public final static String CMD_DELETE_ATM_INTERFACE = "wan delete interface atm 0.";

    /**
     * Add ATM interface.
     */
    public final static String CMD_ADD_ATM_INTERFACE = "wan add interface atm 0.";

    /**
     * EOA link type.
     */
    public final static String ATM_EOA_SUFFIX = " --linktype EoA --encap llc";

    /**
     * Add ATM service.
     */
    public final static String CMD_ADD_ATM_SERVICE = "wan add service atm";

    /**
     * Setting for ipoe command.
     */
    public final static String IPOE_SUFFIX = " --protocol ipoe --nat enable --connid 0 --gatewayifname atm0 --dnsifname atm0";

    /**
     * Delete ATM service.
     */
    public final static String CMD_DELETE_ATM_SERVICE_ALT = "wan delete service atm";

    /**
     * Delete ATM interface.
     */
    public final static String CMD_DELETE_ATM_INTERFACE_ALT = "wan delete interface atm 0.";

    /**
     * Add ATM interface.
     */
    public final static String CMD_ADD_ATM_INTERFACE_ALT = "wan add interface atm 0.";

    /**
     * EOA link type.
     */
    public final static String EOA_LINKTYPE = " --linktype eoa";

    /**
     * Add ATM service.
     */
    public final static String CMD_ADD_ATM_SERVICE_ALT = "wan add service atm";

    /**
     * Setting for bridge command.
     */
    public final static String BRIDGE_PROTOCOL = " --protocol bridge";

    /**
     * Change PVC.
     */
    public final static String CMD_CHANGE_PVC = "changepvc";

    /**
     * Modify ATM interface ifname.
     */
    public final static String CMD_MODIFY_ATM_VC_IFNAME = "modify atm vc intf ifname ";

    /**
     * Delete PTM service.
     */
    public final static String CMD_DELETE_PTM_SERVICE = "wan delete service ptm0";

    /**
     * Delete PTM interface.
     */
    public final static String CMD_DELETE_PTM_INTERFACE = "wan delete interface ptm 0 --priority both";

    /**
     * Add PTM interface.
     */
    public final static String CMD_ADD_PTM_INTERFACE = "wan add interface ptm 0 --priority normal";

    /**
     * Setting for vlanMux command.
     */
    public final static String PTM_VLAN_MUX_SUFFIX = " --vlanMux   enable";

    /**
     * Add PTM service.
     */
    public final static String CMD_ADD_PTM_BRIDGE_SERVICE = "wan add service ptm0/ --protocol bridge";

    /**
     * Setting for vlan command.
     */
    public final static String VLAN_SUFFIX = "  --vlan ";

    /**
     * FLAG_PRIMARY and FLAG_SECONDARY are both true, so the two can't be told apart by value; only
     * FLAG_DISABLED differs.
     */
    public final static boolean FLAG_PRIMARY = true;
    public final static boolean FLAG_SECONDARY = true;
    public final static boolean FLAG_DISABLED = false;

    /**
     * List of known PVC fields.
     */
    public static enum PvcField {
        /**
         * Ordinals follow declaration order, Name 0 through Password 4, so reordering would change
         * every ordinal after the moved constant.
         */
        Name, Vci, Vpi, Username, Password
    }

    /**
     * List of known ADSL modes.
     */
    public static enum AdslMode {
        KeyAimMode, Multimode, Adsl2PlusAuto
    }

    /**
     * Type of operation to perform on modem.
     */
    public static enum Operation {
        /**
         * Ordinals follow this order starting with UnknownOp at 0; operations added at the end
         * leave existing ordinals unchanged.
         */
        UnknownOp, ChangeModemMode, // 切换调制模式
        ChangeModemPvc, // 切换pvc
        Restorede, // 恢复为默认
        ChangeModemPtm,
        Delete6Pvc,
        ChangeModemPvcHaveRouteModeSwitch,// 切换pvc带路由切换模式
        ChangePvcIpoe;
        /** Key for the operation. */
        public static final String KEY = "EnumXdslOperations";
    }

    /**
     * List of type returned on report.
     */
    public static enum DataKind {
        /**
         * Each kind except UnkownData owns one bit, Time 1 through QLNinfo 1 << 12 = 4096, so
         * kinds can be ORed into a long mask: Params | Pvc = 4 | 32 = 36.
         */
        UnkownData(0x0), Time(0x1), Condtion(0x1 << 1), Params(0x1 << 2), ErrorStatistics(0x1 << 3), ChannelBits(
            0x1 << 4), Pvc(0x1 << 5), Report(0x1 << 6), PbParam(0x1 << 7), ModemMode(0x1 << 8), DsLAN(0x1 << 9), SNRinfo(
            0x1 << 10), HLOGinfo(0x1 << 11), QLNinfo(0x1 << 12);
        /**
         * Field initializers run before the constructor body, so this 0x0 is replaced by each
         * constant's constructor argument.
         */
        private long identify = 0x0;

        DataKind(long v) {
            identify = v;
        }

        public long getIdentify() {
            return identify;
        }

        /**
         * Linear scan over a fresh values() array that needs an exact match: a single kind such as
         * 32 returns Pvc, while a combined mask like 36 or any unused number returns UnkownData.
         */
        public static DataKind fromIdentify(long key) {
            DataKind[] lstValues = DataKind.values();
            for (int i = 0; i < lstValues.length; ++i) {
                if (lstValues[i].getIdentify() == key) {
                    return lstValues[i];
                }
            }
            return UnkownData;
        }
    }

    /**
     * List of error keys returned on report.
     */
    public static enum ReportKind {
        /**
         * Identifiers are compared as whole numbers, not as bits: InitSuccess is 3, the same value
         * as InitJustStart | InitError, and RunningError is 4.
         */
        UnkownReport(0x0), InitJustStart(0x1), InitError(0x1 << 1), InitSuccess(0x3), RunningError(0x4);
        public static final String key2LongIdentifyInBundle0 = "EnumReportKinds";

        ReportKind(long key) {
            identify = key;
        }

        public long getIdentify() {
            return identify;
        }

        /**
         * Declared after the constructor, which Java allows; its 0x0 initializer still runs before
         * the constructor assigns the real value.
         */
        private long identify = 0x0;

        /**
         * Same exact-match scan as DataKind.fromIdentify; any number other than 1, 2, 3 or 4
         * yields UnkownReport, as does 0 itself.
         */
        public static ReportKind fromIdentify(long key) {
            ReportKind[] lstValues = ReportKind.values();
            for (int i = 0; i < lstValues.length; ++i) {
                if (lstValues[i].getIdentify() == key) {
                    return lstValues[i];
                }
            }
            return UnkownReport;
        }
    }

    public static enum DslStandard {
        /**
         * Sixteen standards, each a power of two from Eight_a = 1 to G_Dmt = 32768, so together
         * they fit in the low 16 bits and can be ORed into one mask.
         */
        Eight_a(1), Eight_b(2), Eight_c(4), Eight_d(8), twelve_a(16), twelve_b(32), seventeen_a(64), thirty_a(
            128), VDSL2(256), AnnexM(512), AnnexL(1024), ADSL2Add(2048), ADSL2(4096), T_one_lite(8192), G_lite(
            16384), G_Dmt(32768);
        DslStandard(long identif) {
            identify = identif;
        }

        /**
         * Unlike the other lookups, an unmatched value falls back to VDSL2 rather than to an
         * unknown constant: a combined mask such as Eight_a | Eight_b = 3 returns VDSL2 (256), the
         * same result as an exact 256.
         */
        public static DslStandard fromIdentify(long key) {
            DslStandard[] lstValues = DslStandard.values();
            for (int i = 0; i < lstValues.length; ++i) {
                if (lstValues[i].getIdentify() == key) {
                    return lstValues[i];
                }
            }
            return VDSL2;
        }

        public long getIdentify() {
            return identify;
        }

        /**
         * Set to 0 first and then by the constructor; its position after the methods has no effect
         * on that order.
         */
        private long identify = 0;
    }

    /**
     * Pre-defined keys for the modem responses.
     */
    public static class ModemKeys {

        /**
         * Key for parameters.
         */
        public static class ParamLabels {
            /**
             * DISPLAY_LABELS and KEY_LABELS are parallel arrays of 40 entries; index i in one
             * names the same parameter as index i in the other and as ParamId ordinal i. Key
             * labels swap spaces for underscores and "/" for "-By-", and drop the "(dB)" suffix;
             * the trailing comma adds no element.
             */
            public static final String[] DISPLAY_LABELS = {"Whip", "Annex Type", "Standard", "Trellis coding",
                "Conn Standard", "Max Down Rate", "ExpExchSeq", "Framing structure", "TxAttenuation(dB)",
                "Coding Gain", "TxBinAdjust", "RxBinAdjust", "TxStartBin", "TxEndBin", "RxStartBin", "RxEndBin",
                "Fast Retrain", "Esc Fast Retrain", "MaxBits/bin On Rx", "Bit Swap", "Dual Latency", "Pmode",
                "Pilot Request", "Last Failed Status", "Oper Status", "Startup Progress", "AC Mode item",
                "AC Ttr R Offset", "AC Pilot Request", "EC Fdm Mode", "Auto SRA", "AutoSRA Sec/CRC",
                    "AutoSRA Sec/FEC", "AutoSRA UpShftPerd", "SRA Pwr Mgmt Mode", "AutoSRA DnShftPerd", "Profile",
                "Adv Capability", "UpstreamBitswap", "Memory Mode",};
            public static final String[] KEY_LABELS = {"Whip", "Annex_Type", "Standard", "Trellis_coding",
                "Conn_Standard", "Max_Down_Rate", "ExpExchSeq", "Framing_structure", "TxAttenuation", "Coding_Gain",
                "TxBinAdjust", "RxBinAdjust", "TxStartBin", "TxEndBin", "RxStartBin", "RxEndBin", "Fast_Retrain",
                "Esc_Fast_Retrain", "MaxBits-By-bin_On_Rx", "Bit_Swap", "Dual_Latency", "Pmode", "Pilot_Request",
                "Last_Failed_Status", "Oper_Status", "Startup_Progress", "AC_Mode_item", "AC_Ttr_R_Offset",
                "AC_Pilot_Request", "EC_Fdm_Mode", "Auto_SRA", "AutoSRA_Sec-By-CRC", "AutoSRA_Sec-By-FEC",
                    "AutoSRA_UpShftPerd", "SRA_Pwr_Mgmt_Mode", "AutoSRA_DnShftPerd", "Profile", "Adv_Capability",
                "UpstreamBitswap", "Memory_Mode",};

            /**
             * Single label that pairs with ActivedTimesId.idActivedTimes at ordinal 0, following
             * the same index convention as the parameter labels.
             */
            public static final String[] ACTIVED_TIMES_LABELS = {"ActivedTimes",};

            public enum ActivedTimesId {
                idActivedTimes,
            }

            /**
             * Ordinals index DISPLAY_LABELS and KEY_LABELS; the trailing numbers are running
             * counts, so ordinal = count - 1, e.g. idMaxBits7binOnRx (count 19, ordinal 18) maps
             * to "MaxBits/bin On Rx" and "MaxBits-By-bin_On_Rx". Adding or moving a parameter
             * means changing all three lists in step.
             */
            public enum ParamId {
                idWhip, idAnnexType, idStandard, idTrelliscoding, idConnStandard, idMaxDownRate, idExpExchSeq, // 7
                idFramingstructure, idTxAttenuation_dB, idCodingGain, idTxBinAdjust, idRxBinAdjust, idTxStartBin, // 13
                idTxEndBin, idRxStartBin, idRxEndBin, idFastRetrain, idEscFastRetrain, idMaxBits7binOnRx, // 19
                idBitSwap, idDualLatency, idPmode, idPilotRequest, idLastFailedStatus, idOperStatus, idStartupProgress, // 26
                idACModeitem, idACTtrROffset, idACPilotRequest, idECFdmMode, idAutoSRA, idAutoSRASec7CRC,
                idAutoSRASec7FEC, // 33
                idAutoSRAUpShftPerd, idSRAPwrMgmtMode, idAutoSRADnShftPerd, idProfile, idAdvCapability,
                idUpstreamBitswap, idMemoryMode, // 40
            }
        }

        /**
         * Key for key and value.
         */
        public static class KeyValueKeys {
            /**
             * Key names for storing one parsed entry as a name and value pair.
             */
            public static class KeyValueFields {
                public static final String KEY_NAME = "KeyName";
                public static final String KEY_VALUE = "KeyValue";
            }
        }

        /**
         * Key for physical channel and status.
         */
        public static class PhyKeys {
            /**
             * Counter keys share the NameVl_ prefix, while phy_name, phy_up and phy_down are plain
             * lower case; those three strings are identical to the ones in VdslLineFields, so
             * entries from either group share those keys.
             */
            public static class PhyAlarmKeys {
                public static final String KEY_PHY_NAME = "phy_name";
                public static final String KEY_CRC = "NameVl_CRC";
                public static final String KEY_HEC = "NameVl_HEC";
                public static final String KEY_FEC = "NameVl_FEC";
                public static final String KEY_OCD = "NameVl_OCD";
                public static final String KEY_NCD = "NameVl_NCD";
                public static final String KEY_SFERR = "NameVl_SFERR";
                public static final String KEY_INP = "NameVl_INP";
                public static final String KEY_UAS = "NameVl_UAS";
                public static final String KEY_ES = "NameVl_ES";
                public static final String KEY_SES = "NameVl_SES";
                public static final String KEY_LOS = "NameVl_LOS";
                public static final String KEY_LOF = "NameVl_LOF";
                public static final String KEY_LCD = "NameVl_LCD";
                public static final String KEY_PHY_UP = "phy_up";
                public static final String KEY_PHY_DOWN = "phy_down";
            }
        }

        /**
         * Key for PVC.
         */
        public static class PvcGroup {
            /**
             * Keys are matched as exact, case-sensitive strings, so VPI and VCI are upper case
             * while name, state and ip are lower case; "name" is the same text used by
             * LineBandFields and FrequencyKeys.
             */
            public static class PvcKeys {
                public static final String KEY_NAME = "name";
                public static final String KEY_VPI = "VPI";
                public static final String KEY_VCI = "VCI";
                public static final String KEY_STATE = "state";
                public static final String KEY_IP = "ip";
            }
        }

        /**
         * Key for band and line.
         */
        public static class LineBandKeys {
            public static class LineBandFields {
                public static final String KEY_NAME = "name";
                public static final String KEY_BAND_ATTENUATION = "BandAttenuation";
                public static final String KEY_BAND_SNR = "BandSNR";
                public static final String KEY_TX_POWER = "TxPower";
            }
        }

        /**
         * Key for physical channel.
         */
        public static class ChannelKeys {
            public static class FrequencyKeys {
                public static final String KEY_NAME = "name";
                /**
                 * Lookups should go through this constant, since the stored key text "Frequnce"
                 * differs from the field name.
                 */
                public static final String KEY_FREQUENCY = "Frequnce";
                public static final String KEY_VALUE = "Value";
            }
        }

        public static class VdslLineKeys {
            /**
             * Rate, margin and power keys reuse the NameVl_ prefix, but KEY_LINK_MODE is the
             * upper-case NAMEVL_LINKMODE, which case-sensitive matching treats as a different
             * prefix.
             */
            public static class VdslLineFields {
                public static final String KEY_PHY_NAME = "phy_name";
                public static final String KEY_FAST_CHANNEL_RATE = "NameVl_FastChannelRate";
                public static final String KEY_INTERLEAVED_RATE = "NameVl_InterleavedRate";
                public static final String KEY_MAX_SPEED = "NameVl_MaxSpeed";
                public static final String KEY_BI = "NameVl_Bi";
                public static final String KEY_SNR_MARGIN = "NameVl_SnrMargin";
                public static final String KEY_LINE_ATTN = "NameVl_LineAttn";
                public static final String KEY_TX_POWER = "NameVl_TxPower";
                public static final String KEY_YWZL = "NameVl_YWZL";
                public static final String KEY_VDSL2_PROFILE = "NameVl_VDSL2profile";
                public static final String KEY_LINK_MODE = "NAMEVL_LINKMODE";
                public static final String KEY_PHY_UP = "phy_up";
                /**
                 * Five upstream quality keys, ordered from perfect down to unknown.
                 */
                public static final String KEY_UPSTREAM_QOS_PERFECT = "keyUpStream_Qos_Perfect";
                public static final String KEY_UPSTREAM_QOS_GOOD = "keyUpStream_Qos_Good";
                public static final String KEY_UPSTREAM_QOS_NORMAL = "keyUpStream_Qos_Normal";
                public static final String KEY_UPSTREAM_QOS_BAD = "keyUpStream_Qos_Bad";
                public static final String KEY_UPSTREAM_QOS_UNKNOWN = "keyUpStream_Qos_Unknown";
                public static final String KEY_PHY_DOWN = "phy_down";
            }
        }
    }
}
