package onu.command2;

import com.ralvivan.support.newonu.beans.FormFactor;
import com.ralvivan.support.newonu.beans.SfpMode;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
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
import java.util.Date;
import java.util.List;

/**
 * Device control contract. Calls that reach the device declare IOException and
 * InterruptedException. Those without a throws clause (getWanMode, getWanLimit, getTr069Info,
 * isWanExisting, getWan, isReady, isAvailable) cannot report either one.
 */
public interface OnuController extends OnuDevice {

    /**
     * Supplies the dispatcher that carries every command to the device.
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
     * Upper bound on the number of WAN instances. OnuCommandImpl returns a fixed 100.
     */
    int getWanLimit();

    ItmsConfig getTr069Info(AreaCodeInfo wanInfo);

    boolean isWanExisting(AreaCodeInfo newWan);

    Wan getWan(AreaCodeInfo wanInfo);

    /*清除上网*/
    boolean clear() throws IOException, InterruptedException;

    /**
     * Serial number, password and PON type are set in one call.
     */
    boolean setSnWithPassword(String sn, String pwd, OnuEnums.PonType ponType) throws IOException, InterruptedException;

    boolean setCredentials(String sn, String password) throws IOException, InterruptedException;


    boolean setSerialNumberWithType(String sn, OnuEnums.PonType type) throws IOException, InterruptedException;

    boolean isReady();

    boolean isAvailable();

    boolean setEnabledByName(String node_instance, boolean enabled) throws IOException, InterruptedException;

    boolean setEnabled(boolean enabled) throws IOException, InterruptedException;

    boolean setNodeEnabled(String node, boolean enabled) throws IOException, InterruptedException;

    /**
     * Persists through SQL, so it reports SQLException instead of the device I/O exceptions.
     */
    boolean saveToDatabase() throws SQLException;

    boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    Date getExpireTime() throws IOException, InterruptedException;

    /** Firmware version date; features newer than a date are gated on it. */
    Date getDeviceType() throws IOException, InterruptedException;

    boolean isRunning() throws IOException, InterruptedException;

    boolean setEnabled2(OnuEnums.WanServiceType serviceType) throws IOException, InterruptedException;

    boolean componentsGood() throws IOException, InterruptedException;

    boolean isOpticalConnected() throws IOException, InterruptedException;

    boolean isOptical();

    boolean isConnected() throws IOException, InterruptedException;

    SfpMode getSfpMode() throws IOException, InterruptedException;

    /** WLAN AP on or off. */
    boolean setEnabled2(boolean enabled) throws IOException, InterruptedException;

    boolean setEnabled(WlanInfo wlanInfo) throws IOException, InterruptedException;

    /** Deletes the area's profile WAN. */
    default boolean deleteWan(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        return updateWan(getWan(areaCodeInfo)) == Wan.WanResult.SUCCESS;
    }

    /** Reset through the device API: the ONU's factory reset. */
    @Override
    default boolean resetOnu() throws IOException, InterruptedException {
        return reset();
    }
}
