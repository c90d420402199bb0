package app.onu.remote;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.beans.SfpMode;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.CwmpEntry;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LlidInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.NamePair;
import com.ralvivan.support.openapi.onu.bean.PortStatistics;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterStates;
import com.ralvivan.support.openapi.onu.bean.StringTriple;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.VoipCommonConfig;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.util.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.onu.state.OnuState;
import onu.adapter.AdapterConfigs;
import onu.command2.OnuConfig;
import onu.command2.OnuConfigController;
import onu.config.dispatch.CommandDispatcher;

/**
 ONU远程控制器.
 */

final public class RemoteOnuController extends OnuConfigController
{
    /**
     * Assigned only by setCommandDispatcher and null until then. Every device method below
     * dereferences it.
     */
    CommandDispatcher invoker;

    /**
     * Maximum age, in milliseconds, of the cached WAN list.
     */
    private final long cacheTimeoutMs = 3000L;

    private volatile ArrayList<Wan> wanCache;

    private volatile long wanCacheTime;

    private final String logTag = RemoteOnuController.class.getName();

    /**
     * Starts true so the first getWanList always queries the device. Every WAN write sets it
     * again.
     */
    private volatile boolean wanCacheStale = true;

    public RemoteOnuController(Context context, AdapterConfigs.AdapterConfig onuControllerConfig)
    {
        super(context, onuControllerConfig);
    }


    /**
     * True when the date equals the cutoff constant or is later than it.
     */
    private boolean isOnOrAfterCutoff(Date date)
    {
        return parseDate("201804020000").compareTo(date) <= 0;
    }

    /**
     * 调用字符串格式化日期
     */
    private static Date parseDate(String date)
    {
        // A fixed locale keeps parsing independent of the device locale. The default time zone
        // still applies.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);

        try
        {
            return simpleDateFormat.parse(date);
        }
        catch (ParseException e)
        {

        }

        // A parse failure yields the largest possible Date. In a "parsed <= date" comparison, only
        // a date that is also this maximum then passes.
        return new Date(Long.MAX_VALUE);
    }

    @Override
    public StringTriple getOtherLinkState() throws IOException, InterruptedException
    {
        super.getOtherLinkState();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_DDMI2.ordinal());
        return (StringTriple) invoker.execute(command);
    }

    @Override
    public AreaCodeInfo.Operator getRegisterInfo() throws IOException, InterruptedException
    {
        // getOnuCapabilities sends two device commands and also sets OnuState's configured flag,
        // so this read has that side effect.
        String extendVersion = getOnuCapabilities().extendVersion;

        if (TextUtils.isEmpty(extendVersion)) return super.getRegisterInfo();

        // The operators are tested in the order CMCC, CTCC, CUCC, and a version containing several
        // of them takes the first. This contains test is case-sensitive, unlike the operator check
        // in getOnuCapabilities.
        if (extendVersion.contains("CMCC")) return AreaCodeInfo.Operator.CMCC;

        if (extendVersion.contains("CTCC")) return AreaCodeInfo.Operator.CTCC;

        if (extendVersion.contains("CUCC")) return AreaCodeInfo.Operator.CUCC;

        return super.getRegisterInfo();
    }

    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_DHCP_DEVICES_DISPLAY.ordinal());
        return (List<WirelessDevice>) invoker.execute(command);
    }

    @Override
    public boolean isRunning() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_AP_DIAPALY.ordinal());
        return (boolean) invoker.execute(command);
    }

    @Override
    public ExtraInfo getOpticalInfo() throws IOException, InterruptedException
    {
        super.getOpticalInfo();
        // The superclass call runs first in every mode. The method returns null for anything but
        // EPON, so callers must handle null.
        if (OnuState.getInstance().getMode() != OnuEnums.PonType.EPON) return null;
        final OnuConfig command = invoker.getCommand(CommandCode.E_GET_AUTHSTATUS.ordinal());
        return (ExtraInfo) invoker.execute(command);
    }

    @Override
    public boolean isAuthenticated() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_WPS_MODE_DISPLAY.ordinal());
        return (boolean) invoker.execute(command);
    }

    @Override
    public OnuEnums.WanServiceType getWanServiceType() throws IOException, InterruptedException
    {
        super.getWanServiceType();

        for (Wan wan : getWanList())
        {
            // Only factory-configured WANs decide the type, and IPTV or OTHER counts as IPTV. An
            // empty list or no match gives INTERNET.
            if (wan.factoryConfig)
                if (wan.serviceModel == Wan.ServiceModel.IPTV || wan.serviceModel == Wan.ServiceModel.OTHER)
                    return OnuEnums.WanServiceType.IPTV;
        }

        return OnuEnums.WanServiceType.INTERNET;
    }

    @Override
    public VoipCommonConfig.VoipRegisterState getVoipRegisterState() throws IOException, InterruptedException
    {
        super.getVoipRegisterState();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_VOIP_ENABLE.ordinal());
        boolean enable = (boolean) invoker.execute(command);
        // The status is queried only while VoIP is enabled. When it is disabled, the method
        // reports initializing without a second command.
        if (enable)
        {
            final OnuConfig command1 = invoker.getCommand(CommandCode.EG_GET_VOIP_STATUS.ordinal());
            return (VoipCommonConfig.VoipRegisterState) invoker.execute(command1);
        }
        else
        {
            return VoipCommonConfig.VoipRegisterState.initializing;
        }
    }

    @Override
    public GponAuthInfo getDeviceInfo() throws IOException, InterruptedException
    {
        super.getDeviceInfo();
        final OnuConfig command1 = invoker.getCommand(CommandCode.G_GET_GPON_SN.ordinal());
        String sn = (String) invoker.execute(command1);
        final OnuConfig command2 = invoker.getCommand(CommandCode.G_GET_GPON_PASSWORD.ordinal());
        String password = (String) invoker.execute(command2);
        return new GponAuthInfo(sn, password);
    }

    @Override
    public ArrayList<Wan> getWanList() throws IOException, InterruptedException
    {

        super.getWanList();
        ArrayList<Wan> out_wans = new ArrayList<>();
        // The WAN list is re-queried when a write has marked it stale, when nothing is cached, or
        // when the last query is more than cacheTimeoutMs old. For example, a read 2999 ms after a
        // query is served from the cache, and one 3001 ms after goes to the device. The check and
        // the refresh are separate steps, so two threads arriving together may both send the
        // query.
        if (this.wanCacheStale || this.wanCache == null || System.currentTimeMillis() - this.wanCacheTime > this.cacheTimeoutMs)
        {
            final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_WAN_INFO.ordinal());

            this.wanCache = (ArrayList<Wan>) invoker.execute(command);
            this.wanCacheTime = System.currentTimeMillis();
            this.wanCacheStale = false;
            // A null or empty answer returns a new empty list rather than the cache. A null answer
            // also leaves the cache null, so the next call queries the device again whatever its
            // age.
            if (this.wanCache == null || this.wanCache.size() == 0) return out_wans;
            out_wans.addAll(this.wanCache);
        }
        if (this.wanCache == null) this.wanCache = new ArrayList<Wan>();
        // Callers receive the cached list object itself, not a copy. Changes a caller makes to it
        // show up in every later call until the next refresh.
        return this.wanCache;
    }

    @Override
    public boolean heartbeat() throws IOException, InterruptedException
    {
        super.heartbeat();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_HEARTBEAT.ordinal());
        return (boolean) invoker.execute(command);
    }

    @Override
    public SfpMode getSfpMode() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_SFP_MODE_DISPLAY.ordinal());
        return (SfpMode) invoker.execute(command);
    }

    @Override
    public NamePair getOnuState() throws IOException, InterruptedException
    {
        super.getOnuState();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_DDMI1.ordinal());

        return (NamePair) invoker.execute(command);
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_INFO_DISPLAY.ordinal());
        return (List<WlanInfo>) invoker.execute(command);
    }

    @Override
    public int getWanLimit()
    {

        return 1000;
    }

    @Override
    public ItmsAuthInfo getOnuSettings() throws IOException, InterruptedException
    {
        super.getOnuSettings();
        // The returned object is new and has only these five fields set; the rest keep their
        // defaults. A null from the first query throws NullPointerException when its fields are
        // read.
        final ItmsAuthInfo authInfo = new ItmsAuthInfo();
        OnuConfig command = invoker.getCommand(CommandCode.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo info = (ItmsAuthInfo) invoker.execute(command);
        command = invoker.getCommand(CommandCode.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String serialNm = (String) invoker.execute(command);
        command = invoker.getCommand(CommandCode.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) invoker.execute(command);
        authInfo.hardwareVersion = info.hardwareVersion;
        authInfo.softwareVersion = info.softwareVersion;
        authInfo.modelName = info.modelName;
        authInfo.serialNumber = serialNm;
        authInfo.manufacturerOUI = oui;
        return authInfo;
    }

    @Override
    public Date getDeviceType() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo info = (DeviceInfo) invoker.execute(command);
        String extendVersion = info.extendVersion;
        if (!TextUtils.isEmpty(extendVersion))
        {
            String[] extendVersions = extendVersion.trim().split("_");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);

            try
            {
                // Only a three-part version is parsed. Other shapes and parse failures fall
                // through to the superclass result.
                if (extendVersions.length == 3)
                    return simpleDateFormat.parse(extendVersions[2]);
            }
            catch (ParseException e)
            {

            }
        }
        return super.getDeviceType();
    }

    @Override
    public Wan.WanResult configureWan(Wan wan) throws IOException, InterruptedException
    {
        List<Wan> wanList = getWanList();
        // Rejects a second WAN with the same service model. The check may run against a list
        // cached up to cacheTimeoutMs earlier.
        if (containsWanType(wanList, wan))
        {
            return Wan.WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }

        if (wan.getServiceModel() == Wan.ServiceModel.TR069)
        {
            // A TR069 WAN is always written to index "1" and modified in place rather than
            // created; updateWan relies on this index. The cache is marked stale before the send,
            // so even a failed send forces the next read to re-query.
            wan.setIndex("1");
            this.wanCacheStale = true;
            final OnuConfig command = invoker.getCommand(CommandCode.EG_MODIFY_TR069_WAN.ordinal());
            return (Wan.WanResult) invoker.execute(command, wan);
        }
        final OnuConfig command = invoker.getCommand(CommandCode.EG_CREATE_WAN.ordinal());
        Wan.WanResult result = (Wan.WanResult) invoker.execute(command, wan);
        // Marked stale only after the create returns. If execute throws, the pre-create list may
        // still be served until the timeout.
        this.wanCacheStale = true;
        if (result == Wan.WanResult.SUCCESS && wan.getServiceModel() == Wan.ServiceModel.IPTV)
        {
            // After an IPTV create succeeds, the first raw WAN with the IPTV service model is
            // enabled. SUCCESS is returned whatever setNodeEnabled reports, and if no raw WAN is
            // IPTV the create result is returned unchanged.
            List<RawWan> rawWanList = getRawWanList();

            for (RawWan rawWan : rawWanList)
            {
                if (rawWan.serviceModel == Wan.ServiceModel.IPTV)
                {
                    setNodeEnabled(rawWan.getWanName(), true);
                    return Wan.WanResult.SUCCESS;
                }
            }
        }
        return result;
    }

    @Override
    public void setCommandDispatcher(CommandDispatcher commandDispatcher)
    {

        // A null dispatcher is ignored, and the previous invoker and its handlers stay in place.
        // This must be called with a non-null dispatcher before any device method.
        if (commandDispatcher == null)
            return;

        this.invoker = commandDispatcher;

        new TR069RegisterProgressQuery().register(commandDispatcher);

        new CommandHandler2().register(commandDispatcher);

        new CommandHandler3().register(commandDispatcher);

        new CommandHandler4().register(commandDispatcher);

        new CommandHandler5().register(commandDispatcher);

        new CommandHandler6().register(commandDispatcher);

        new CommandHandler7().register(commandDispatcher);

        new CommandHandler8().register(commandDispatcher);

        new CommandHandler9().register(commandDispatcher);

        new CommandHandler10().register(commandDispatcher);

        new CommandHandler11().register(commandDispatcher);

        new CommandHandler12().register(commandDispatcher);

        new CommandHandler13().register(commandDispatcher);

        new CommandHandler14().register(commandDispatcher);

        new CommandHandler15().register(commandDispatcher);

        new CommandHandler16().register(commandDispatcher);

        new CommandHandler17().register(commandDispatcher);

        new CommandHandler18().register(commandDispatcher);

        new CommandHandler19().register(commandDispatcher);

        new CommandHandler20().register(commandDispatcher);

        new CommandHandler21().register(commandDispatcher);

        new CommandHandler22().register(commandDispatcher);

        new CommandHandler23().register(commandDispatcher);

        new CommandHandler24().register(commandDispatcher);

        new BaseMacQuery().register(commandDispatcher);

        new CommandHandler26().register(commandDispatcher);

        new CommandHandler27().register(commandDispatcher);

        new CommandHandler28().register(commandDispatcher);

        new CommandHandler29().register(commandDispatcher);

        new CommandHandler30().register(commandDispatcher);

        new CommandHandler31().register(commandDispatcher);

        new CommandHandler32().register(commandDispatcher);

        new CommandHandler33().register(commandDispatcher);

        new CommandHandler34().register(commandDispatcher);

        new CommandHandler35().register(commandDispatcher);

        new CommandHandler36().register(commandDispatcher);

        new CommandHandler37().register(commandDispatcher);

        new CommandHandler38().register(commandDispatcher);

        new CommandHandler39().register(commandDispatcher);

        new CommandHandler40().register(commandDispatcher);

        new CommandHandler41().register(commandDispatcher);

        new CommandHandler42().register(commandDispatcher);

        new CommandHandler43().register(commandDispatcher);

        new CommandHandler44().register(commandDispatcher);

        new CommandHandler45().register(commandDispatcher);

        new CommandHandler46().register(commandDispatcher);

        new CommandHandler47().register(commandDispatcher);

        new CommandHandler48().register(commandDispatcher);

        new CommandHandler49().register(commandDispatcher);

        new CommandHandler50().register(commandDispatcher);

        new CommandHandler51().register(commandDispatcher);

        new CommandHandler52().register(commandDispatcher);

        new CommandHandler53().register(commandDispatcher);

        new CommandHandler54().register(commandDispatcher);

        new CommandHandler55().register(commandDispatcher);

        new CommandHandler56().register(commandDispatcher);

        new CommandHandler57().register(commandDispatcher);

        new CommandHandler58().register(commandDispatcher);

        new CommandHandler59().register(commandDispatcher);

        new CommandHandler60().register(commandDispatcher);

        new CommandHandler61().register(commandDispatcher);

        new CommandHandler62().register(commandDispatcher);

        new CommandHandler63().register(commandDispatcher);

        new CommandHandler64().register(commandDispatcher);

        new CommandHandler65().register(commandDispatcher);

        new CommandHandler66().register(commandDispatcher);

        new CommandHandler67().register(commandDispatcher);

        new CommandHandler68().register(commandDispatcher);

        new CommandHandler69().register(commandDispatcher);

        new CommandHandler70().register(commandDispatcher);

        new CommandHandler71().register(commandDispatcher);

        new CommandHandler72().register(commandDispatcher);

        new CommandHandler73().register(commandDispatcher);

        new CommandHandler74().register(commandDispatcher);

        new CommandHandler75().register(commandDispatcher);

        new CommandHandler76().register(commandDispatcher);

        new CommandHandler77().register(commandDispatcher);

        new CommandHandler78().register(commandDispatcher);

        new CommandHandler79().register(commandDispatcher);

        new CommandHandler80().register(commandDispatcher);

        new CommandHandler81().register(commandDispatcher);

        new CommandHandler82().register(commandDispatcher);

        new CommandHandler83().register(commandDispatcher);

        new CommandHandler84().register(commandDispatcher);

        new CommandHandler85().register(commandDispatcher);

        new CommandHandler86().register(commandDispatcher);

        new CommandHandler87().register(commandDispatcher);

        new CommandHandler88().register(commandDispatcher);

        new CommandHandler89().register(commandDispatcher);

        new CommandHandler90().register(commandDispatcher);

        new CommandHandler91().register(commandDispatcher);

        new CommandHandler92().register(commandDispatcher);

        new CommandHandler93().register(commandDispatcher);

        new CommandHandler94().register(commandDispatcher);

        new CommandHandler95().register(commandDispatcher);

        new CommandHandler96().register(commandDispatcher);

        new CommandHandler97().register(commandDispatcher);

        new CommandHandler98().register(commandDispatcher);

        new CommandHandler99().register(commandDispatcher);

        new CommandHandler100().register(commandDispatcher);

        new CommandHandler101().register(commandDispatcher);

        new CommandHandler102().register(commandDispatcher);

        new CommandHandler103().register(commandDispatcher);

        new CommandHandler104().register(commandDispatcher);

        new CommandHandler105().register(commandDispatcher);

        new CommandHandler106().register(commandDispatcher);

        new CommandHandler107().register(commandDispatcher);

        new CommandHandler108().register(commandDispatcher);

        new NewPonThresholdBean().register(commandDispatcher);

        new PonPresenter().register(commandDispatcher);

        new CommandHandler111().register(commandDispatcher);

        new CommandHandler112().register(commandDispatcher);

        new CommandHandler113().register(commandDispatcher);

        new CommandHandler114().register(commandDispatcher);

        new CommandHandler115().register(commandDispatcher);

        new CommandHandler116().register(commandDispatcher);

        new CommandHandler117().register(commandDispatcher);

        new CommandHandler118().register(commandDispatcher);

    }

    @Override
    public boolean reboot() throws IOException, InterruptedException
    {
        super.reboot();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_REBOOT.ordinal());
        return (boolean) invoker.execute(command);
    }

    @Override
    public boolean configureWlan(WlanInfo wlanInfo) throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_INFO_CHANGE.ordinal());
        return (boolean) invoker.execute(command, wlanInfo);
    }

    @Override
    public boolean setModel(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException
    {
        super.setModel(eponAuthInfo);
        final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_BASE_MAC.ordinal());
        return (boolean) invoker.execute(command, eponAuthInfo.getMac());
    }

    @Override
    public boolean configureDeviceInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException
    {
        // Returns false for any mode but GPON, without calling the superclass or sending anything.
        if (OnuState.getInstance().getMode() != PonType.GPON) return false;
        super.configureDeviceInfo(gponAuthInfo);
        String sn = gponAuthInfo.getSn();
        String password = gponAuthInfo.getPassword();
        OnuConfig command = invoker.getCommand(CommandCode.G_SET_GPON_SN.ordinal());
        // The password is written even when the SN write failed. The result is true only if both
        // writes succeed.
        boolean bSn = (boolean) invoker.execute(command, sn);
        command = invoker.getCommand(CommandCode.G_SET_GPON_PASSWORD.ordinal());
        boolean bPwd = (boolean) invoker.execute(command, password);
        return bSn && bPwd;
    }

    @Override
    public boolean configureOnuSettings(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException
    {
        // If any one of the three fields is empty, all three are replaced with the device's
        // values, including ones the caller supplied. This changes the caller's object and costs
        // three extra commands.
        if (TextUtils.isEmpty(itmsAuthInfo.hardwareVersion) || TextUtils.isEmpty(itmsAuthInfo.softwareVersion) || TextUtils.isEmpty(itmsAuthInfo.modelName))
        {
            ItmsAuthInfo info = getOnuSettings();
            itmsAuthInfo.hardwareVersion = info.hardwareVersion;
            itmsAuthInfo.softwareVersion = info.softwareVersion;
            itmsAuthInfo.modelName = info.modelName;

        }
        super.configureOnuSettings(itmsAuthInfo);
        String oui = itmsAuthInfo.manufacturerOUI;
        String serialNm = itmsAuthInfo.serialNumber;

        // An empty OUI or serial returns false after the superclass has already run, and nothing
        // is written to the device.
        if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(serialNm))
            return false;
        OnuConfig command = invoker.getCommand(CommandCode.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        boolean b1 = (boolean) invoker.execute(command, oui);
        // The serial is written only after the OUI write succeeds.
        if (b1)
        {
            command = invoker.getCommand(CommandCode.EG_SET_CPE_MANUFACTURERSN.ordinal());
            return (boolean) invoker.execute(command, serialNm);
        }
        return false;
    }

    @Override
    public boolean configureAccount(LoidAuthInfo authInfo) throws IOException, InterruptedException
    {
        super.configureAccount(authInfo);
        final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_ACS_REGISTE.ordinal());
        return (boolean) invoker.execute(command);
    }

    @Override
    public boolean configureAccount(LoidAuthInfo authInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException
    {
        boolean result;
        result = super.configureAccount(authInfo, areaCodeInfo);
        // isLinkUp's result is ignored. Only the superclass result is returned.
        if (Logger.isEnabled())
            this.isLinkUp();
        return result;
    }

    @Override
    public boolean configureItms(ItmsConfig itmsConfig) throws IOException, InterruptedException
    {
        super.configureItms(itmsConfig);
        boolean bUrl, bUserName, bPwd, bACSUserName, bACSPwd, b5, b6;
        // Every flag starts true, so fields left unwritten, and a call with no changes at all,
        // count as success.
        bUserName = bPwd = bACSUserName = bACSPwd = bUrl = b5 = b6 = true;
        // Current device values are read first so that only differing fields are written.
        ItmsConfig manufacturerInfo = getItmsConfig();
        boolean modify = false;
        if (!equalsIgnoreEmpty(manufacturerInfo.getUrl(), itmsConfig.getUrl()))
        {
            modify = true;
            final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_TR069ACS_URL.ordinal());
            bUrl = (boolean) invoker.execute(command, itmsConfig.getUrl());
        }
        if (!equalsIgnoreEmpty(manufacturerInfo.getAcsUser(), itmsConfig.getAcsUser()))
        {
            modify = true;
            final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_TR069ACS_USERNAME.ordinal());
            bUserName = (boolean) invoker.execute(command, itmsConfig.getAcsUser());
        }
        if (!equalsIgnoreEmpty(manufacturerInfo.getAcsPassword(), itmsConfig.getAcsPassword()))
        {
            modify = true;
            final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_TR069ACS_PASSWORD.ordinal());
            bPwd = (boolean) invoker.execute(command, itmsConfig.getAcsPassword());
        }

        if (!equalsIgnoreEmpty(manufacturerInfo.getRequestUser(), itmsConfig.getRequestUser()))
        {
            modify = true;
            final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            bACSUserName = (boolean) invoker.execute(command, itmsConfig.getRequestUser());
        }
        if (!equalsIgnoreEmpty(manufacturerInfo.getRequestPassword(), itmsConfig.getRequestPassword()))
        {
            modify = true;
            final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            bACSPwd = (boolean) invoker.execute(command, itmsConfig.getRequestPassword());
        }
        // Commit and save run only if at least one field was written. Every differing field is
        // written even when an earlier write failed.
        if (modify)
        {
            final OnuConfig command5 = invoker.getCommand(CommandCode.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            b5 = (boolean) invoker.execute(command5);
            final OnuConfig command6 = invoker.getCommand(CommandCode.EG_SET_SAVE_DB.ordinal());
            b6 = (boolean) invoker.execute(command6);
        }
        return bUrl && bUserName && bPwd && bACSUserName && bACSPwd && b5 && b6;
    }

    @Override
    public boolean configureVoip(VoipConfig voipConfig) throws IOException, InterruptedException
    {
        // Steps are sent in order, and the first step that returns false ends the method with
        // false. Later steps, including commit and save, are then not sent. A null protocol throws
        // NullPointerException at the switch, and any other protocol returns false without sending
        // anything.
        switch (voipConfig.getProtocol())
        {
            case SIP:
                OnuConfig command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(boolean) invoker.execute(command))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_SAVE_DB.ordinal());
                if (!(boolean) invoker.execute(command))
                    return false;
                return true;
            case H248:
                // The H.248 path also begins with the protocol command, carrying the same config.
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPH248_DEVICEID.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPH248_MGPORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(boolean) invoker.execute(command))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIDH248_COMMIT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_SAVE_DB.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                return true;
            case IMSSIP:
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                // IMS SIP adds the domain and display-number steps, and an advanced commit after
                // the basic commit.
                command = invoker.getCommand(CommandCode.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(boolean) invoker.execute(command, voipConfig))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(boolean) invoker.execute(command))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                if (!(boolean) invoker.execute(command))
                    return false;
                command = invoker.getCommand(CommandCode.EG_SET_SAVE_DB.ordinal());
                if (!(boolean) invoker.execute(command))
                    return false;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean setOnuType(PonType ponType) throws IOException, InterruptedException
    {
        super.setOnuType(ponType);

        //切换分区
        final OnuConfig command = invoker.getCommand(CommandCode.EG_ACTIVE_PARTITION.ordinal());
        boolean b = (boolean) invoker.execute(command, ponType);
        try
        {
            List<ItmsAuthInfo> itmsAuthInfos = itmsAuthInfoStore.queryAll();
            if (itmsAuthInfos == null || itmsAuthInfos.size() == 0)
            {
                Logger.warn(logTag, "没有找到相关的ITMS配置");
            }
            else
            {
                // Only the first stored record is used. It is changed in place and then written
                // through configureOnuSettings.
                ItmsAuthInfo info = itmsAuthInfos.get(0);
                String manufacturerOUI = info.manufacturerOUI;
                String serialNumber = info.serialNumber;
                // Only GPON and EPON replace the OUI. Any other type keeps the OUI from the stored
                // record.
                switch (ponType)
                {
                    case GPON:
                        manufacturerOUI = "534547";
                        break;
                    case EPON:
                        manufacturerOUI = "534545";
                        break;
                }
                String areaCode = "53656";
                // The stored serial must have at least six characters. A shorter one makes
                // substring throw StringIndexOutOfBoundsException, which is not caught here,
                // because only SQLException is.
                String subSerialNumber = serialNumber.substring(serialNumber.length() - 6);

                // The new serial is the area code, then the OUI, then the last six characters of
                // the stored serial. For a stored serial "XXXXXX123456" and GPON this gives
                // "53656" + "534547" + "123456", which is 17 characters.
                String setSn = areaCode + manufacturerOUI + subSerialNumber;

                info.manufacturerOUI = manufacturerOUI;
                info.serialNumber = setSn;
                // When a stored record exists, b is replaced by this result, so the partition
                // result no longer decides the return value.
                b = configureOnuSettings(info);
            }

        }
        catch (SQLException e)
        {
            // A database failure is only printed. b keeps the partition result and the method
            // still goes on to reset.
            e.printStackTrace();
        }
        // reset() runs only while b is true, because of short-circuit evaluation, and it blocks
        // for about 10 seconds.
        b = b && reset();
        return b;
    }

    @Override
    public boolean setEnabled2(OnuEnums.WanServiceType serviceType) throws IOException, InterruptedException
    {
        super.setEnabled2(serviceType);
        Wan.WanResult wanResult = Wan.WanResult.FAIL;
        // Service types other than INTERNET and IPTV keep this default name.
        String name = Wan.ServiceModel.INTERNET.toString();
        switch (serviceType)
        {
            case INTERNET:
                name = Wan.ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                name = Wan.ServiceModel.OTHER.toString();
                break;
        }
        List<Wan> wanList = getWanList();
        for (Wan wan : wanList)
        {
            // IPTV is looked up under the OTHER model name. Interfaces whose name contains "IPTV"
            // match for either service type. Every match gets the command, the last one decides
            // the result, and no match returns false.
            if (wan.getInterfaceName().contains(name) || wan.getInterfaceName().contains("IPTV"))
            {
                OnuConfig command = invoker.getCommand(CommandCode.EG_SET_LANMODE.ordinal());
                wanResult = (Wan.WanResult) invoker.execute(command, wan);
            }
        }
        return wanResult == Wan.WanResult.SUCCESS;
    }

    @Override
    public boolean setOnuPassword(String password) throws IOException, InterruptedException
    {

        super.setOnuPassword(password);
        final OnuConfig command = invoker.getCommand(CommandCode.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) invoker.execute(command, password);
    }

    @Override
    public boolean setSerialNumberWithType(String serialNumber, PonType type) throws IOException, InterruptedException
    {
        String url = "192.168.2.2";
        // serialNumber is passed as the server argument, which only super.setCredentials sees. The
        // fixed host string is what the update command receives.
        return setCredentials(serialNumber, url);
    }

    @Override
    public boolean setCredentials(String server, String name) throws IOException, InterruptedException
    {
        super.setCredentials(server, name);
        final OnuConfig command = invoker.getCommand(CommandCode.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean b = (boolean) invoker.execute(command, name);
        // Blocks 15 seconds after the command whatever its result. An interrupt throws
        // InterruptedException, and b is lost.
        Thread.sleep(15000L);
        return b;
    }

    @Override
    public boolean setSnWithPassword(String serialNumber, String password, PonType type) throws IOException, InterruptedException
    {
        // The password is what the update command receives. serialNumber reaches only the
        // superclass, and type is not used.
        return setCredentials(serialNumber, password);
    }

    @Override
    public boolean setNodeEnabled(String key, boolean value) throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        return (boolean) invoker.execute(command, key, value);
    }

    @Override
    public boolean setEnabled2(boolean enabled) throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_DHCP_STATE.ordinal());
        return (boolean) invoker.execute(command, enabled);
    }

    @Override
    public Wan.WanResult deleteWan(Wan wan) throws IOException, InterruptedException
    {
        // Marked stale before any command, so a thrown command still forces the next read to
        // re-query.
        this.wanCacheStale = true;

        Wan.WanResult wanResult = null;
        if (wan.getServiceModel() == Wan.ServiceModel.TR069)
        {
            final OnuConfig command = invoker.getCommand(CommandCode.EG_MODIFY_TR069_WAN.ordinal());
            wanResult = (Wan.WanResult) invoker.execute(command, wan);

        }
        else
        {
            // PPPOE and STATIC send an extra modify whose result is ignored, and other net models
            // skip it. The VLAN command's result is returned. A null net model throws
            // NullPointerException at the switch.
            switch (wan.getNetModel())
            {
                case PPPOE:
                    final OnuConfig command1 = invoker.getCommand(CommandCode.EG_MODIFY_PPPOE_WAN.ordinal());
                    invoker.execute(command1, wan);
                    break;
                case STATIC:
                    final OnuConfig command2 = invoker.getCommand(CommandCode.EG_MODIFY_NET_INFO_WAN.ordinal());
                    invoker.execute(command2, wan);
                    break;
            }

            final OnuConfig command3 = invoker.getCommand(CommandCode.EG_MODIFY_VLAN_WAN.ordinal());
            wanResult = (Wan.WanResult) invoker.execute(command3, wan);
        }

        return wanResult;
    }

    @Override
    public AuthResult getLogInfo() throws IOException, InterruptedException
    {
        super.getLogInfo();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        return (AuthResult) invoker.execute(command);
    }

    @Override
    public boolean setEnabled(WlanInfo wlanInfo) throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_INFO_ADD.ordinal());
        return (boolean) invoker.execute(command, wlanInfo);
    }

    @Override
    public boolean deleteAccount(LoidAuthInfo authInfo) throws IOException, InterruptedException
    {
        super.deleteAccount(authInfo);
        boolean bLoid, bPassword;
        // bLoid starts false, so an empty LOID gives false even when the password was written. An
        // empty password is skipped and counts as success.
        bLoid = false;
        bPassword = true;
        String loid = authInfo.getLoid();
        String password = authInfo.getPassword();
        if (!TextUtils.isEmpty(loid))
        {
            final OnuConfig command1 = invoker.getCommand(CommandCode.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            bLoid = (boolean) invoker.execute(command1, loid);
        }
        if (!TextUtils.isEmpty(password))
        {
            final OnuConfig command2 = invoker.getCommand(CommandCode.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
            bPassword = (boolean) invoker.execute(command2, password);
        }
        return bLoid && bPassword;
    }

    @Override
    public boolean setOnuId(String onuId) throws IOException, InterruptedException
    {
        super.setOnuId(onuId);
        OnuConfig command = invoker.getCommand(CommandCode.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
        // All three commands are sent whatever the earlier results. The method is true only if all
        // three succeed.
        boolean b1 = (boolean) invoker.execute(command, onuId);
        command = invoker.getCommand(CommandCode.EG_SET_COMMIT_GPON_ONU.ordinal());

        boolean b2 = (boolean) invoker.execute(command);

        command = invoker.getCommand(CommandCode.EG_SET_SAVE_DB.ordinal());

        boolean b3 = (boolean) invoker.execute(command);

        return b1 && b2 && b3;

    }

    @Override
    public boolean setEnabledByName(String name, boolean enabled) throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_WAN_DHCP_STATE.ordinal());
        return (boolean) invoker.execute(command, name, enabled);
    }

    @Override
    public boolean setEnabled(boolean enabled) throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_WPS_ENABLE_SET.ordinal());
        return (boolean) invoker.execute(command, enabled);
    }

    @Override
    public Wan.WanResult updateWan(Wan wan) throws IOException, InterruptedException
    {
        List<Wan> wanList = getWanList();
        if (!containsWanType(wanList, wan))
        {
            return Wan.WanResult.FAIL_WAN_NO_EXIST;
        }
        // Index "1" is the slot configureWan gives the TR069 WAN. A request for it returns SUCCESS
        // without any device command.
        if ("1".equals(wan.getIndex()))
        {
            return Wan.WanResult.SUCCESS;
        }
        final OnuConfig command = invoker.getCommand(CommandCode.EG_DEL_WAN_INSTANCE.ordinal());
        this.wanCacheStale = true;
        return (Wan.WanResult) invoker.execute(command, wan);
    }

    @Override
    public boolean isNetworkReady() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        // The device command runs before the superclass call, whose result is ignored.
        boolean b = (boolean) invoker.execute(command);
        super.isNetworkReady();
        return b;
    }

    @Override
    public boolean setLogEnabled(boolean enabled) throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_WPS_MODE_SET.ordinal());
        return (boolean) invoker.execute(command, enabled);
    }

    @Override
    public boolean clear() throws IOException, InterruptedException
    {
        super.clear();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_CLEAR.ordinal());
        return (boolean) invoker.execute(command);
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException
    {
        super.getEponAuthInfo();
        final OnuConfig command = invoker.getCommand(CommandCode.E_GET_BASE_MAC.ordinal());
        String mac = (String) invoker.execute(command);
        return new EponAuthInfo(mac);
    }

    @Override
    public boolean setDebugEnabled(boolean enabled) throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_AP_SET.ordinal());
        return (boolean) invoker.execute(command, enabled);
    }

    @Override
    public List<RawWan> getRawWanList() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_LANMODE.ordinal());
        return (List<RawWan>) invoker.execute(command);
    }


    @Override
    protected boolean needsUpdate(AreaCodeInfo areaCodeInfo)
    {
        // An update is needed only for a non-null area code other than Common.
        return areaCodeInfo != null && areaCodeInfo.getAreaCode() != AreaCodeInfo.AreaCode.Common;
    }

    @Override
    public boolean isReady()
    {
        return super.isReady();
    }

    @Override
    public boolean isLinkUp() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        // The device command runs before the superclass call, whose result is ignored.
        boolean b = (boolean) invoker.execute(command);
        super.isLinkUp();
        return b;
    }


    @Override
    public boolean isRegistered() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_DHCP_STATE.ordinal());
        return (boolean) invoker.execute(command);
    }


    @Override
    public String getFirmwareVersion() throws IOException, InterruptedException
    {
        super.getFirmwareVersion();
        final OnuConfig command = invoker.getCommand(CommandCode.G_GET_GPON_PASSWORD.ordinal());

        return (String) invoker.execute(command);
    }

    @Override
    public RegisterInfo getLinkStatus() throws IOException, InterruptedException
    {
        super.getLinkStatus();
        PonType ponType = OnuState.getInstance().getMode();
        // Returns null for anything but GPON, after the superclass call.
        if (ponType != PonType.GPON) return null;

        RegisterInfo registerInfo = new RegisterInfo();
        OnuConfig command = invoker.getCommand(CommandCode.G_GET_AUTHSTATUS.ordinal());
        RegisterInfo info1 = (RegisterInfo) invoker.execute(command);
        command = invoker.getCommand(CommandCode.G_GET_GPON_REG.ordinal());
        RegisterInfo info2 = (RegisterInfo) invoker.execute(command);

        // The serial and state come from the registration query, and the auth status comes from
        // the auth query.
        registerInfo.setSerialNumber(info2.getSerialNumber());
        registerInfo.setState(info2.getState2());
        registerInfo.setAuthStatus(info1.getAuthStatus());

        return registerInfo;
    }

    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException
    {
        super.getItmsConfig();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_ITMSCONFIG.ordinal());
        return (ItmsConfig) invoker.execute(command);
    }

    @Override
    public String getSerialNumber() throws IOException, InterruptedException
    {
        super.getSerialNumber();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());

        return (String) invoker.execute(command);
    }

    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_TN_DEVICES_DISPLAY.ordinal());

        return (List<TnDevice>) invoker.execute(command);
    }

    @Override
    public PortStatistics getPonStatistics() throws IOException, InterruptedException
    {

        super.getPonStatistics();
        // 201706300000 及以后的版本使用新的统计命令
        Date deviceType = getDeviceType();
        // Device dates equal to or later than this threshold use the second statistics command.
        // The unparseable-version default from getOnuCapabilities does not apply here, because
        // getDeviceType falls back to the superclass instead.
        if (parseDate("201706300000").compareTo(deviceType) <= 0)
        {
            final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_PON_RTX_STATIC2.ordinal());
            return (PortStatistics) invoker.execute(command);
        }
        else
        {
            final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_PON_RTX_STATIC.ordinal());
            return (PortStatistics) invoker.execute(command);
        }
    }


    @Override
    public boolean isOnline() throws IOException, InterruptedException
    {
        super.isOnline();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_OPTICAL_STATE.ordinal());

        return (boolean) invoker.execute(command);
    }


    @Override
    public boolean isOptical()
    {
        return false;
    }

    @Override
    public RegisterStates.RegisterStep getAuthResult() throws IOException, InterruptedException
    {
        super.getAuthResult();
        RegisterStates.RegisterStep registerStatus;
        Logger.debug(logTag, "getRegisterStatus: acs reg olt");
        OnuConfig command = invoker.getCommand(CommandCode.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        registerStatus = (RegisterStates.RegisterStep) invoker.execute(command);
        // The stages are queried in order: OLT, then channel, then completion. The step of the
        // last stage queried is returned. A null step throws NullPointerException on .state.
        if (registerStatus.state == RegisterStates.RegisterResult.REGISTER_OLT_OK) // 布机成功
        {
            Logger.debug(logTag, "getRegisterStatus: acs reg acsconn");
            command = invoker.getCommand(CommandCode.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            registerStatus = (RegisterStates.RegisterStep) invoker.execute(command);
            if (registerStatus.state == RegisterStates.RegisterResult.REGISTER_CHANNEL_OK) //创建TR069通道成功
            {
                Logger.debug(logTag, "getRegisterStatus: acs reg complete");
                command = invoker.getCommand(CommandCode.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                registerStatus = (RegisterStates.RegisterStep) invoker.execute(command);
                Logger.debug(logTag, "getRegisterStatus: acs reg return completereg");
            }
            else
            {
                Logger.debug(logTag, "getRegisterStatus: acs reg return tr069");
            }
        }
        else
        { // 布机失败，账号验证阶段异常
            {
                Logger.debug(logTag, "getRegisterStatus: acs reg return loidauth");
            }
        }
        return registerStatus;
    }


    @Override
    public boolean reset() throws IOException, InterruptedException
    {
        super.reset();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_RESET.ordinal());
        // The reset command's result is ignored. Unless an exception occurs, the method returns
        // true after waiting 10 seconds.
        invoker.execute(command);

        Thread.sleep(10000L);
        return true;
    }

    @Override
    public VoipConfig getVoipConfig() throws IOException, InterruptedException
    {
        VoipConfig voipConfig;

        OnuConfig command = invoker.getCommand(CommandCode.EG_GET_VOIPBASICCOMMON.ordinal());
        voipConfig = (VoipConfig) invoker.execute(command);

        command = invoker.getCommand(CommandCode.EG_GET_VOIPBASICENTRY0.ordinal());
        VoipConfig config1 = (VoipConfig) invoker.execute(command);

        command = invoker.getCommand(CommandCode.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        VoipConfig config2 = (VoipConfig) invoker.execute(command);
        voipConfig.setAdvancedSipDomain(config2.getAdvancedSipDomain());
        voipConfig.setBasicSipDisplayNumber(config1.getBasicSipDisplayNumber());
        voipConfig.setH248EphemeralTermIdUniform(config1.getEntryEphemeralTermIdUniform());
        voipConfig.setH248MgControlerPort(config1.getEntryMgControlerPort());
        voipConfig.setSipDisplayName(config1.getSipDisplayName());
        voipConfig.setPortEnabled(config1.getPortEnabled());


        command = invoker.getCommand(CommandCode.EG_GET_VOIPH248_COMMON.ordinal());
        VoipConfig h248Common = (VoipConfig) invoker.execute(command);

        command = invoker.getCommand(CommandCode.EG_GET_VOIPH248_ENTRY0.ordinal());
        VoipConfig h248Entry0 = (VoipConfig) invoker.execute(command);


        // These run after the entry-0 values, so the H.248 common values replace the uniform flag
        // and controller port copied from entry 0.
        voipConfig.setH248DeviceId(h248Common.getH248DeviceId());
        voipConfig.setH248MgPort(h248Common.getH248MgPort());
        voipConfig.setH248MgControler(h248Common.getH248MgControler());
        voipConfig.setH248MgControlerPort(h248Common.getH248MgControlerPort());
        voipConfig.setH248SbMgControler(h248Common.getH248SbMgControler());
        voipConfig.setH248SbMgControlerPort(h248Common.getH248SbMgControlerPort());
        voipConfig.setH248EphemeralTermIdNum(h248Common.getH248EphemeralTermIdNum());
        voipConfig.setH248EphemeralTermIdUniform(h248Common.isH248EphemeralTermIdUniform());
        voipConfig.setH248PhysicalTermId(h248Entry0.getH248PhysicalTermId());

        Logger.debug(logTag, "getVoIP: " + voipConfig.toString());
        return voipConfig;
    }

    @Override
    public CwmpEntry getOnuStateInfo() throws IOException, InterruptedException
    {
        super.getOnuStateInfo();
        OnuConfig command = invoker.getCommand(CommandCode.EG_GET_ENTRY_CWMP.ordinal());
        CwmpEntry cwmpEntry = (CwmpEntry) invoker.execute(command);
        command = invoker.getCommand(CommandCode.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        CwmpEntry cwmpEntry1 = (CwmpEntry) invoker.execute(command);
        // The CWMP info and detail come from the first query, and the device account from the
        // second.
        return new CwmpEntry(cwmpEntry.getCwmpInfo(), cwmpEntry1.getDeviceAccount(), cwmpEntry.getCwmpDetail());
    }

    @Override
    public PonType getOnuType() throws IOException, InterruptedException
    {
        super.getOnuType();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_CHECK_PON_TYPE.ordinal());
        return (PonType) invoker.execute(command);
    }

    @Override
    public DeviceInfo getOnuCapabilities() throws IOException, InterruptedException
    {
        super.getOnuCapabilities();
        final DeviceInfo deviceInfo = new DeviceInfo();
        OnuConfig command = invoker.getCommand(CommandCode.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo info1 = (DeviceInfo) invoker.execute(command);

        command = invoker.getCommand(CommandCode.EG_CHECK_PON_TYPE.ordinal());
        PonType ponType = (PonType) invoker.execute(command);

        String extendVersion = info1.extendVersion;

        // The largest possible Date is the default, so a missing, unsplittable or unparseable
        // version counts as later than any cutoff. In that case the configured flag depends on the
        // operator alone.
        Date deviceType = new Date(Long.MAX_VALUE);

        if (!TextUtils.isEmpty(extendVersion))
        {
            // The version must split into exactly three parts, or the default is kept. "a_b" and
            // "a_b_c_d" fail this. String.split drops trailing empty strings, so "a_b_" also
            // yields only two parts.
            String[] extendVersions = extendVersion.trim().split("_");
            // A new formatter is made per call because SimpleDateFormat keeps parse state and
            // cannot be shared across threads. Parsing is lenient by default, so out-of-range
            // fields roll over instead of failing.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);

            try
            {
                if (extendVersions.length == 3)
                    deviceType = simpleDateFormat.parse(extendVersions[2]);
            }
            catch (ParseException e)
            {
            }
        }

        deviceInfo.extendVersion = info1.extendVersion;
        deviceInfo.operator = info1.operator;

        deviceInfo.ponType = ponType;

        // operator must be non-null here, or equalsIgnoreCase throws NullPointerException. The
        // operator match ignores case.
        OnuState.getInstance().setConfigured(isOnOrAfterCutoff(deviceType) && deviceInfo.operator.equalsIgnoreCase("cmcc"));
        return deviceInfo;
    }

    @Override
    public LoidAuthInfo getAccountConfig() throws IOException, InterruptedException
    {
        super.getAccountConfig();
        final OnuConfig command = invoker.getCommand(CommandCode.EG_GET_XPON_LOID_AUTH_INFO.ordinal());

        // The current PON mode is passed so the query matches it.
        LoidAuthInfo loidAuthInfo = (LoidAuthInfo) invoker.execute(command, OnuState.getInstance().getMode());
        String password = loidAuthInfo.getPassword();
        // Only a mask, or an empty string, is logged, never the password itself.
        Logger.error(logTag, TextUtils.isEmpty(password) ? "" : "******");
        return loidAuthInfo;

    }

    @Override
    public boolean isConnected() throws IOException, InterruptedException
    {
        final OnuConfig command = invoker.getCommand(CommandCode.EG_WLAN_WPS_ENABLE_DISPLAY.ordinal());

        return (boolean) invoker.execute(command);
    }

    @Override
    public LlidInfo getPonInfo() throws IOException, InterruptedException
    {
        Logger.debug(logTag, "getLLIDReleated: ");
        LlidInfo llidInfo = new LlidInfo();
        OnuConfig command = invoker.getCommand(CommandCode.EG_GET_GEMPORT.ordinal());
        String gemPort = (String) invoker.execute(command);
        command = invoker.getCommand(CommandCode.EG_GET_TCONTS.ordinal());
        String toncts = (String) invoker.execute(command);
        command = invoker.getCommand(CommandCode.EG_GET_LLID.ordinal());
        String llid = (String) invoker.execute(command);

        llidInfo.gemPort = gemPort;
        llidInfo.tconts = toncts;
        llidInfo.llid = llid;
        return llidInfo;
    }
}
