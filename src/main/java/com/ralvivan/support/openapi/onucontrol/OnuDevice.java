package com.ralvivan.support.openapi.onucontrol;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.NamePair;
import com.ralvivan.support.openapi.onu.bean.CwmpEntry;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterStates;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.VoipCommonConfig;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.WanServiceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @类名: OnuDevice
 * @描述: ONU接口类
 */

public interface OnuDevice {

    /**
     * 配置光猫信息
     *
     * @param info 光猫信息
     * @return 是否成功
     * @throws IOException 连接异常
     */
    public boolean configureDeviceInfo(GponAuthInfo info) throws IOException, InterruptedException;

    /**
     * 获取光猫当前信息
     *
     * @return 光猫当前信息
     * @throws IOException 连接异常
     */
    public GponAuthInfo getDeviceInfo() throws IOException, InterruptedException;

    /**
     * 设置ITMS的信息
     *
     * @param onuAuthSettings ITMS接口
     * @return 是否成功
     * @throws IOException 连接异常
     */
    public boolean configureOnuSettings(ItmsAuthInfo onuAuthSettings) throws IOException, InterruptedException;

    /**
     * 获取ITMS的当前信息
     *
     * @return ITMS接口
     * @throws IOException 连接异常
     */
    public ItmsAuthInfo getOnuSettings() throws IOException, InterruptedException;

    /**
     * 获取模块当前状态信息
     *
     * @return 状态信息
     * @throws IOException 连接异常
     */
    public CwmpEntry getOnuStateInfo() throws IOException, InterruptedException;

    /**
     * 重启并注册ONU
     *
     * @throws IOException 连接异常
     */
    public boolean resetOnu() throws IOException, InterruptedException;

    /**
     * 设置ONU ID
     *
     * @param id ONU ID
     * @return 是否成功
     * @throws IOException 连接异常
     */
    public boolean setOnuId(String id) throws IOException, InterruptedException;

    /**
     * 设置ONU认证密码
     *
     * @param password 认证密码
     * @return 是否成功
     * @throws IOException 连接异常
     */
    public boolean setOnuPassword(String password) throws IOException, InterruptedException;

    /**
     * 设置WAN口服务类型
     *
     * @param type WAN口服务类型
     * @return 是否成功
     * @throws IOException 连接异常
     */
    public boolean setWanServiceType(WanServiceType type) throws IOException, InterruptedException;

    /**
     * 获取extra字段信息
     *
     * @return extra字段信息
     * @throws IOException 连接异常
     */
    public ExtraInfo getOpticalInfo() throws IOException, InterruptedException;

    /**
     * Returns the account settings currently held by the device as a LoidAuthInfo. Like every
     * method here it blocks on device I/O and reports an interrupted wait as InterruptedException.
     */
    public LoidAuthInfo getAccountConfig() throws IOException, InterruptedException;

    /**
     * Writes the given account to the device. The result is true on success. Connection failures
     * are thrown as IOException rather than returned as false.
     */
    public boolean configureAccount(LoidAuthInfo account) throws IOException, InterruptedException;

    /**
     * Variant that also takes an AreaCodeInfo. It pairs with configureDeviceInfo(info,
     * areaCodeInfo) in the same way.
     */
    public boolean configureAccount(LoidAuthInfo account, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    /**
     * Removes the given account from the device. The result tells whether the device accepted the
     * removal.
     */
    public boolean deleteAccount(LoidAuthInfo account) throws IOException, InterruptedException;

    /**
     * Reads back the WAN service type set through setWanServiceType. The UNKNOWN and NONE
     * constants exist for values that do not map to INTERNET or IPTV.
     */
    public WanServiceType getWanServiceType() throws IOException, InterruptedException;

    /**
     * 获取光猫设备/固件版本
     *
     * @return 版本信息
     * @throws IOException 连接异常
     */
    public String getFirmwareVersion() throws IOException, InterruptedException;

    /**
     * 获取光猫所有WAN口信息
     *
     * @return 所有WAN口信息
     * @throws IOException 连接异常
     */
    public ArrayList<Wan> getWanList() throws IOException, InterruptedException;

    /**
     * Removes the given wireless configuration. It is the counterpart of configureWlan and takes
     * the same WlanInfo type that getWlanInfos returns.
     */
    public boolean deleteWlan(WlanInfo wifi) throws IOException, InterruptedException;

    /**
     * 获取虚机连接状态
     *
     * @return 连接状态
     * @throws IOException 连接异常
     */
    public RegisterInfo getLinkStatus() throws IOException, InterruptedException;

    /**
     * 获取上网鉴权状态
     *
     * @return 鉴权状态
     * @throws IOException 连接异常
     */
    public RegisterStates.RegisterStep getAuthResult() throws IOException, InterruptedException;

    /**
     * Applies the given wireless configuration. The result is true when the device accepts it.
     */
    public boolean configureWlan(WlanInfo wifi) throws IOException, InterruptedException;

    /**
     * 获取无线设备列表
     *
     * @return 无线设备列表
     * @throws IOException 连接异常
     */
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException;

    /**
     * 添加WAN口
     *
     * @param wan WAN口
     * @return 操作结果
     * @throws IOException 连接异常
     */
    public Wan.WanResult configureWan(Wan wan) throws IOException, InterruptedException;

    /**
     * 更新WAN口
     *
     * @param wan WAN口
     * @return 操作结果
     * @throws IOException 连接异常
     */
    public Wan.WanResult updateWan(Wan wan) throws IOException, InterruptedException;

    /**
     * 获取ONU串号
     *
     * @return ONU串号
     * @throws IOException 连接异常
     */
    public String getSerialNumber() throws IOException, InterruptedException;

    /**
     * 删除WAN口
     *
     * @param wan WAN口
     * @return 操作结果
     * @throws IOException 连接异常
     */
    public Wan.WanResult deleteWan(Wan wan) throws IOException, InterruptedException;

    /**
     * 获取STB信息
     *
     * @return STB
     * @throws IOException 连接异常
     */
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException;

    /**
     * Returns one of the lower-case VoipRegisterState constants, such as up, registering or error.
     */
    public VoipCommonConfig.VoipRegisterState getVoipRegisterState() throws IOException, InterruptedException;

    /**
     * 获取光猫能力集
     *
     * @return 能力集
     * @throws IOException 连接异常
     */
    public DeviceInfo getOnuCapabilities() throws IOException, InterruptedException;

    /**
     * 设置ITMS支持
     *
     * @param itms ITMS接口
     * @return 是否成功
     * @throws IOException 连接异常
     */
    public boolean configureItms(ItmsConfig itms) throws IOException, InterruptedException;

    /**
     * 设置VOIP
     *
     * @param voip VOIP
     * @return 是否成功
     * @throws IOException 连接异常
     */
    public boolean configureVoip(VoipConfig voip) throws IOException, InterruptedException;

    /**
     * 获取虚机连接信息
     *
     * @return 连接信息
     * @throws IOException 连接异常
     */
    public AreaCodeInfo.Operator getRegisterInfo() throws IOException, InterruptedException;



    /**
     * 判断光猫是否连接成功(能否接受指令)
     *
     * @return 是否在线
     * @throws IOException 连接异常
     */
    public boolean isOnline() throws IOException, InterruptedException;

    /**
     * 配置光猫信息带地区
     *
     * @param info 光猫信息
     * @param areaCodeInfo 地区信息
     * @return 是否成功
     * @throws IOException 连接异常
     */
    public boolean configureDeviceInfo(GponAuthInfo info, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    /**
     * 判断链路是否连通
     *
     * @return 是否连通
     * @throws IOException 连接异常
     */
    public boolean isLinkUp() throws IOException, InterruptedException;

    /**
     * 判断光猫是否已认证
     *
     * @return 是否认证
     * @throws IOException 连接异常
     */
    public boolean isAuthenticated() throws IOException, InterruptedException;

    /**
     * 获取授权许可
     *
     * @return 授权许可
     * @throws IOException 连接异常
     */
    public AuthResult getLogInfo() throws IOException, InterruptedException;

    /**
     * 获取能力集
     *
     * @return 能力集
     * @throws IOException 连接异常
     */
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException;

    /**
     * 获取ONU状态
     *
     * @return ONU状态
     * @throws IOException 连接异常
     */
    public NamePair getOnuState() throws IOException, InterruptedException;

    /**
     * 设置设备型号
     *
     * @param device EPON设备类型
     * @return 是否成功
     * @throws IOException 连接异常
     */
    boolean setModel(EponAuthInfo device) throws IOException, InterruptedException;

    /**
     * 获取ITMS配置信息
     *
     * @return ITMS配置信息
     * @throws IOException 连接异常
     */
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException;

    /**
     * 获取无线连接信息
     *
     * @return 无线列表
     * @throws IOException 连接异常
     */
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException;

    /**
     * 获取VoIP配置信息
     *
     * @return VoIP信息
     * @throws IOException 连接异常
     */
    public VoipConfig getVoipConfig() throws IOException, InterruptedException;

    /**
     * 获取ONU模块信息
     */
    public OnuDevice getOnuDevice();

    /**
     * 设置是否输出日志
     *
     * @param in_LogEnable 状态
     */
    public boolean setLogEnabled(boolean in_LogEnable) throws IOException, InterruptedException;

    /**
     * 设置是否重启
     *
     * @param isRestart 是否重启
     * @return 是否设置成功
     * @throws IOException 连接异常
     */
    public boolean setEnabled(boolean isRestart) throws IOException, InterruptedException;

    /**
     * 设置是否输出Debug信息
     *
     * @param in_DebugEnable 状态
     */
    public boolean setDebugEnabled(boolean in_DebugEnable) throws IOException, InterruptedException;

    // The names the simulation screen calls, on the methods above.

    default ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        return getOnuSettings();
    }

    default DeviceInfo getVersionInfo() throws IOException, InterruptedException {
        return getOnuCapabilities();
    }

    default boolean setLoidAuthInfo(LoidAuthInfo loid) throws IOException, InterruptedException {
        return deleteAccount(loid);
    }

    default Wan.WanResult addWan(Wan wan) throws IOException, InterruptedException {
        return configureWan(wan);
    }
}
