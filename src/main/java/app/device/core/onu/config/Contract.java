/*
 * Builds per-device provisioning values for an ONU: GPON and management-server credentials derived
 * from a device serial, a management server and WAN uplink settings chosen by operator and area,
 * and a MAC with fixed leading octets. All methods are static and keep no state, and each call
 * returns newly built objects. The two selection methods read operator and area from the same
 * AreaCodeInfo and fall back to defaults for combinations they do not list.
 */
package app.device.core.onu.config;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.DeviceUtils;

public final class Contract {

    /**
     * systemDir is absolute with a trailing slash and backupDir is relative with a trailing slash,
     * so joining them gives /data2/onu_sys/sys_back/.
     */
    public static class FilePaths {

        public static final String systemDir = "/data2/onu_sys/";
        public static final String backupDir = "sys_back/";
        public static final String upgradeFileName = "upgrade.bin";
    }


    /**
     * The login is "SENT" plus the first 8 characters of the uppercased device serial, e.g. serial
     * "ab12cd34ef" gives "SENTAB12CD34"; a serial shorter than 8 characters throws
     * StringIndexOutOfBoundsException, and the password is always ten zeros.
     */
    public static GponAuthInfo buildCredentials(Context context) {
        String serial = DeviceUtils.getDeviceSerial(context).toUpperCase();
        return new GponAuthInfo("SENT" + serial.substring(0, 8), "0000000000");
    }

    /**
     * Same login as the Context overload but from a given account string; uppercasing after the
     * cut gives the same result, and fewer than 8 characters throws.
     */
    public static GponAuthInfo buildCredentials(String onuAccount) {
        return new GponAuthInfo("SENT" + onuAccount.substring(0, 8).toUpperCase(), "0000000000");
    }

    /**
     * All candidate configs are built on every call, then the operator picks the family and the
     * area picks a regional variant. For example, CMCC with SiChuan returns the sichuan config,
     * while CMCC with an area other than SiChuan or HuNan returns the general CMCC one. Operators
     * without their own case fall back to the general CTCC config, and a null operator makes the
     * switch throw NullPointerException.
     */
    public static ItmsConfig getAcsServer(AreaCodeInfo area) {
        AreaCodeInfo.AreaCode areaCode = area.getAreaCode();
        AreaCodeInfo.Operator operator = area.getOperator();
        ItmsConfig ctccServer = new ItmsConfig("http://acs.operator-a.example:9090/ACS-server/ACS",
                "hgw",
                "hgw",
                "itms",
                "itms");
        ItmsConfig hebeiCtccServer = new ItmsConfig("http://acs.operator-b.example:9090/ACS-server/ACS",
                "hgw",
                "hgw",
                "itms",
                "itms");
        ItmsConfig jilinCtccServer = new ItmsConfig("http://acs.operator-c.example:9090/ACS-server/ACS",
                "hgw",
                "hgw",
                "itms",
                "itms");
        ItmsConfig cuccServer = new ItmsConfig("http://rms.operator-d.example:9090/RMS-server/RMS",
                "cpe",
                "cpe",
                "rms",
                "rms");
        ItmsConfig cmccServer = new ItmsConfig("http://RMS.operator-e.example:5481/RMS-server/RMS",
                "cpe",
                "cpe",
                "RMS",
                "RMS");
        ItmsConfig hunanCmccServer = new ItmsConfig("http://RMS.branch.operator-e.example:5481",
                "cpe",
                "cpe",
                "RMS",
                "RMS");
        ItmsConfig sichuanCmccServer = new ItmsConfig("http://itms.operator-f.example:9090/ACS-server/ACS",
                "cpe",
                "cpe",
                "RMS",
                "RMS");
        new ItmsConfig("unknown", "unknown", "unknown", "unknown", "unknown");
        switch(operator) {
            case CUCC: {
                return cuccServer;
            }
            case CMCC: {
                switch(areaCode) {
                    case SiChuan: {
                        return sichuanCmccServer;
                    }
                    case HuNan: {
                        return hunanCmccServer;
                    }
                    default: {
                        return cmccServer;
                    }
                }
            }
            case CTCC: {
                switch(areaCode) {
                    case HeBei: {
                        return hebeiCtccServer;
                    }
                    case JiLin: {
                        return jilinCtccServer;
                    }
                    default: {
                        return ctccServer;
                    }
                }
            }
            default: {
                return ctccServer;
            }
        }
    }

    // Replaces the first three octets of the device MAC with 00:1A:06.
    public static String deriveMacAddress(Context context) {
        // Assumes the colon-separated form, where indexes 0-1, 3-4 and 6-7 hold the first three
        // octets, e.g. "a4:5e:60:12:34:56" becomes "00:1A:06:12:34:56". A string shorter than 8
        // characters throws ArrayIndexOutOfBoundsException, and the last three octets keep their
        // original case.
        char[] chars = DeviceUtils.getMacAddress(context).toCharArray();
        chars[0] = '0';
        chars[1] = '0';
        chars[3] = '1';
        chars[4] = 'A';
        chars[6] = '0';
        chars[7] = '6';
        return new String(chars);
    }

    /**
     * Starts from defaults that every branch shares: priority 1, tagged VLAN 46, TR069 service and
     * DHCP. Branches override only what differs: CUCC uses VLAN 50, CMCC uses 104 in HuNan and 38
     * elsewhere, and CTCC in YunNan switches to PPPoE. Any other combination returns the defaults
     * unchanged.
     */
    public static Wan getWanConfig(AreaCodeInfo area) {
        AreaCodeInfo.AreaCode areaCode = area.getAreaCode();
        AreaCodeInfo.Operator operator = area.getOperator();
        Wan wan = new Wan();
        wan.setPriority(1);
        wan.setVlanId(46);
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setServiceModel(Wan.ServiceModel.TR069);
        wan.setNetModel(Wan.NetModel.DHCP);
        switch(operator) {
            case CUCC: {
                wan.setVlanId(50);
                return wan;
            }
            case CMCC: {
                wan.setPriority(1);
                switch(areaCode) {
                    case HuNan: {
                        wan.setVlanId(104);
                        wan.setVlanModel(Wan.VlanModel.TAG);
                        wan.setServiceModel(Wan.ServiceModel.TR069);
                        return wan;
                    }
                    default: {
                        wan.setVlanId(38);
                        wan.setVlanModel(Wan.VlanModel.TAG);
                        wan.setServiceModel(Wan.ServiceModel.TR069);
                        return wan;
                    }
                }
            }
            case CTCC: {
                switch(areaCode) {
                    case YunNan: {
                        wan.setPriority(1);
                        wan.setVlanId(46);
                        wan.setVlanModel(Wan.VlanModel.TAG);
                        wan.setServiceModel(Wan.ServiceModel.TR069);
                        // Only this branch sets PPPOE and attaches a PPPoE object; every other Wan
                        // returned here keeps DHCP and this method never sets its pppoe field.
                        wan.setNetModel(Wan.NetModel.PPPOE);
                        Wan.PPPoE pppoe = new Wan.PPPoE();
                        pppoe.setUsername("yne82@itms");
                        pppoe.setPassword("PPPOE_PASSWORD");
                        wan.pppoe = pppoe;
                        return wan;
                    }
                    default: {
                        return wan;
                    }
                }
            }
            default: {
                return wan;
            }
        }
    }

    /**
     * The serial number is the prefix "53656", then the OUI, then the first 6 characters of the
     * uppercased device serial. For example, serial "ab12cd34" gives "53656534547AB12CD" (17
     * characters). A serial shorter than 6 characters throws.
     */
    public static ItmsAuthInfo buildDeviceInfo(Context context) {
        ItmsAuthInfo info = new ItmsAuthInfo();
        String serial = DeviceUtils.getDeviceSerial(context).toUpperCase();
        info.manufacturerOUI = "534547";
        info.serialNumber = "53656" + info.manufacturerOUI + serial.substring(0, 6);
        return info;
    }

    /**
     * Same layout from a supplied ONU serial; uppercasing only the 6-character cut gives the same
     * result as the Context overload.
     */
    public static ItmsAuthInfo buildDeviceInfo(String onuSn) {
        ItmsAuthInfo info = new ItmsAuthInfo();
        info.manufacturerOUI = "534547";
        info.serialNumber = "53656" + info.manufacturerOUI + onuSn.substring(0, 6).toUpperCase();
        return info;
    }
}
