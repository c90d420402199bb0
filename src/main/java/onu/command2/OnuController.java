/*
 * Declares the controller contract on top of OnuDevice: dispatcher hookup, status and
 * configuration queries, and WAN, WLAN and profile operations. Most default methods only rename:
 * each forwards to one device method under the name the ONU screens use, so implementations
 * override the target, not the alias. A few add logic. deleteWan looks up the area's WAN and maps
 * updateWan's result to a boolean. beginConfig turns SQLException into IOException, and
 * getTr069Status wraps getOnuStateInfo in Tr069Status.of.
 */
package onu.command2;

import com.ralvivan.support.newonu.beans.FormFactor;
import com.ralvivan.support.newonu.beans.SfpMode;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.CwmpEntry;
import com.ralvivan.support.openapi.onu.bean.Tr069Status;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterStates;
import com.ralvivan.support.openapi.onu.bean.LlidInfo;
import com.ralvivan.support.openapi.onu.bean.PortStatistics;
import com.ralvivan.support.openapi.onu.bean.StringTriple;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
import com.ralvivan.support.openapi.onucontrol.OnuDevice;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import onu.dispatch.CommandDispatcher;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface OnuController extends OnuDevice {

    /**
     * OnuCommandImpl ignores null here and otherwise registers its command formatters with the
     * dispatcher before storing it.
     */
    void setCommandDispatcher(CommandDispatcher invoker);

    AreaCodeInfo getWanMode();

    LlidInfo getPonInfo() throws IOException, InterruptedException;

    StringTriple getOtherLinkState()  throws IOException, InterruptedException;

    /* 复位ONU设备*/
    boolean reset() throws IOException, InterruptedException;

    /*重启ONU设备*/
    boolean reboot() throws IOException, InterruptedException;

    /*发送心跳*/
    boolean heartbeat() throws IOException, InterruptedException;

    /*epon,gpon,onu类型*/
    OnuEnums.PonType getOnuType() throws IOException, InterruptedException;

    FormFactor getDeviceStatus() throws IOException, InterruptedException;

    boolean isNetworkReady() throws IOException, InterruptedException;

    /*
    * 列出已有的wan口
    * */
    List<RawWan> getRawWanList() throws IOException, InterruptedException;

    /* PON状态 */
    PortStatistics getPonStatistics() throws IOException, InterruptedException;

    boolean isLinkUp() throws IOException, InterruptedException;

    boolean setOnuType(OnuEnums.PonType ponType) throws IOException, InterruptedException;

    boolean isRegistered() throws IOException, InterruptedException;

    Date getTimestamp() throws IOException, InterruptedException;

    /**
     * OnuCommandImpl returns the fixed value 100.
     */
    int getWanLimit();

    ItmsConfig getTr069Info(AreaCodeInfo wanInfo);

    boolean isWanExisting(AreaCodeInfo newWan);

    Wan getWan(AreaCodeInfo wanInfo);

    /*清除上网*/
    boolean clear() throws IOException, InterruptedException;

    boolean setSnWithPassword(String sn, String pwd, OnuEnums.PonType ponType) throws IOException, InterruptedException;

    boolean setCredentials(String sn, String password) throws IOException, InterruptedException;

    boolean setSerialNumberWithType(String sn, OnuEnums.PonType type) throws IOException, InterruptedException;

    boolean isReady();

    boolean isAvailable();

    boolean setEnabledByName(String node_instance, boolean enabled) throws IOException, InterruptedException;

    boolean setEnabled(boolean enabled) throws IOException, InterruptedException;

    boolean setNodeEnabled(String node, boolean enabled) throws IOException, InterruptedException;

    /**
     * The only method here that throws SQLException; beginConfig is the wrapper that converts it.
     */
    boolean saveToDatabase() throws SQLException;

    boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    Date getExpireTime() throws IOException, InterruptedException;

    /** Firmware version date; features newer than a date are gated on it. */
    Date getVersionDate() throws IOException, InterruptedException;

    boolean isRunning() throws IOException, InterruptedException;

    boolean setEnabled2(OnuEnums.WanServiceType serviceType) throws IOException, InterruptedException;

    boolean componentsGood() throws IOException, InterruptedException;

    boolean isOpticalConnected() throws IOException, InterruptedException;

    boolean isOptical() throws IOException, InterruptedException;

    boolean isConnected() throws IOException, InterruptedException;

    SfpMode getSfpMode() throws IOException, InterruptedException;

    /** WLAN AP on or off. */
    boolean setEnabled2(boolean enabled) throws IOException, InterruptedException;

    boolean setEnabled(WlanInfo wlanInfo) throws IOException, InterruptedException;

    /** Deletes the area's profile WAN. */
    default boolean deleteWan(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        // getWan resolves the area's WAN and updateWan removes it; in OnuCommandImpl updateWan
        // sends a delete by interface name. Only SUCCESS counts as true.
        return updateWan(getWan(areaCodeInfo)) == Wan.WanResult.SUCCESS;
    }

    /** Reset through the device API: the ONU's factory reset. */
    @Override
    default boolean resetOnu() throws IOException, InterruptedException {
        // In OnuCommandImpl reset sends the reset command and then waits 5 s.
        return reset();
    }

    // The names the ONU screens call, on the device methods above.

    default ExtraInfo getExtraInfo() throws IOException, InterruptedException {
        // getExtraInfo and queryOnuRegistrationStatus both return getOpticalInfo's result, which
        // OnuCommandImpl reads with the EPON auth-status command and leaves null on other modes.
        return getOpticalInfo();
    }

    default ExtraInfo queryOnuRegistrationStatus() throws IOException, InterruptedException {
        return getOpticalInfo();
    }

    default boolean configureSn(GponAuthInfo sn) throws IOException, InterruptedException {
        // In OnuCommandImpl this writes the GPON serial split at index 4, plus the password when
        // it is non-empty.
        return configureDeviceInfo(sn);
    }

    default boolean configureMac(EponAuthInfo mac) throws IOException, InterruptedException {
        // In OnuCommandImpl setModel writes the MAC only when the mode is not GPON.
        return setModel(mac);
    }

    /** Writes the LOID and its password to the ONU and keeps them in the profile. */
    default boolean configureLoid(LoidAuthInfo loid) throws IOException, InterruptedException {
        // Routes to deleteAccount, which in OnuCommandImpl sends the LOID write and the password
        // write only when the password is non-empty.
        return deleteAccount(loid);
    }

    /** Starts a new profile: the stored one is wiped, the configure calls that follow store theirs. */
    default boolean beginConfig() throws IOException {
        try {
            // The SQLException becomes the cause of the IOException, so callers handle one checked
            // exception type.
            return saveToDatabase();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /** Keeps the account and starts the ONU's registration with the ITMS. */
    default boolean startOnuRegister(LoidAuthInfo loid) throws IOException, InterruptedException {
        // In OnuCommandImpl configureAccount sends the whole LoidAuthInfo as one ACS-register
        // command.
        return configureAccount(loid);
    }

    default boolean applyLoidAuthConfig(LoidAuthInfo loid, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        // Uses the two-argument configureAccount overload, not the one-argument form that
        // startOnuRegister uses.
        return configureAccount(loid, areaCodeInfo);
    }

    default boolean applyGponAuthConfig(GponAuthInfo info, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        return configureDeviceInfo(info, areaCodeInfo);
    }

    default boolean configureItmsAuth(ItmsAuthInfo info) throws IOException, InterruptedException {
        // configureOnuSettings may fill missing version and model fields from the device before
        // writing OUI and SN.
        return configureOnuSettings(info);
    }

    default boolean configureAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        return setAreaCode(areaCodeInfo);
    }

    default boolean setPassword(String password) throws IOException, InterruptedException {
        return setOnuPassword(password);
    }

    default boolean setWpsEnabled(boolean enabled) throws IOException, InterruptedException {
        // Forwards to setEnabled(boolean), a different method from setEnabled2(boolean).
        return setEnabled(enabled);
    }

    default boolean setModeEnabled(boolean enabled) throws IOException, InterruptedException {
        // Forwards its argument unchanged to setLogEnabled.
        return setLogEnabled(enabled);
    }

    default boolean setWlanEnabled(boolean enabled) throws IOException, InterruptedException {
        // Forwards its argument unchanged to setDebugEnabled.
        return setDebugEnabled(enabled);
    }

    /** Resets and re-initialises the ONU; the device to use afterwards. */
    default OnuDevice resetDevice() {
        return getOnuDevice();
    }

    default boolean isFiberConnected() throws IOException, InterruptedException {
        // Fiber state comes from isOnline, not from isOpticalConnected or isOptical.
        return isOnline();
    }

    default ArrayList<Wan> queryWanList() throws IOException, InterruptedException {
        return getWanList();
    }

    default RegisterStates.RegisterStep queryRegisterStep() throws IOException, InterruptedException {
        // The step is whatever getAuthResult returns.
        return getAuthResult();
    }

    default RegisterInfo queryRegisterInfo() throws IOException, InterruptedException {
        // In OnuCommandImpl getLinkStatus reads GPON registration info and returns null on other
        // modes.
        return getLinkStatus();
    }

    default AuthResult queryLoidAuthResult() throws IOException, InterruptedException {
        return getLogInfo();
    }

    default LoidAuthInfo queryLoidAuthInfo() throws IOException, InterruptedException {
        // queryLoidAuthInfo and getLoidAuthInfo are the same call.
        return getAccountConfig();
    }

    default LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        return getAccountConfig();
    }

    default ItmsConfig queryItmsConfig() throws IOException, InterruptedException {
        return getItmsConfig();
    }

    default ItmsAuthInfo queryItmsAuthInfo() throws IOException, InterruptedException {
        return getOnuSettings();
    }

    default GponAuthInfo queryGponAuthInfo() throws IOException, InterruptedException {
        // queryGponAuthInfo and getGponAuthInfo both return getDeviceInfo's result, null on
        // non-GPON modes in OnuCommandImpl.
        return getDeviceInfo();
    }

    default GponAuthInfo getGponAuthInfo() throws IOException, InterruptedException {
        return getDeviceInfo();
    }

    default Tr069Status getTr069Status() throws IOException, InterruptedException {
        // Tr069Status.of is applied to the status from getOnuStateInfo, which OnuCommandImpl reads
        // with EG_GET_TR069_STATUS.
        return Tr069Status.of(getOnuStateInfo());
    }

    default LlidInfo getLinkInfo() throws IOException, InterruptedException {
        // OnuCommandImpl's getPonInfo returns null, so this returns null there too.
        return getPonInfo();
    }

}
