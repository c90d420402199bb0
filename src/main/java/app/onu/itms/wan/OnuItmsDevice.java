/*
 * Adapts the generic ONU controller to one device family by turning each operation into one or
 * more numbered commands sent through a CommandDispatcher. Each method creates a command from a
 * CommandId ordinal, executes it with optional arguments, and returns or combines the typed
 * replies. setInvoker must run first, because it stores the dispatcher that every other device
 * call uses and hands it to each command object. WAN queries share a short-lived cache that the
 * WAN-changing methods mark dirty. getOnuCapabilities sets the process-wide OnuState configured
 * flag, which setWanServiceType later reads. Most overrides call the superclass method first and
 * then talk to the device.
 */
package app.onu.itms.wan;

import android.content.Context;
import android.text.TextUtils;

import app.onu.support.device.adapter.config.AdapterConfigs;
import onu.command2.OnuConfig;
import onu.command2.OnuConfigController;
import app.onu.support.device.command.dispatch.CommandDispatcher;
import app.onu.state.OnuState;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.WanServiceType;
import com.ralvivan.support.openapi.onu.bean.AcsRegister.RegisterResult;
import com.ralvivan.support.openapi.onu.bean.AcsRegister.RegisterStep;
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
import com.ralvivan.support.openapi.onu.bean.OnuStateInfo;
import com.ralvivan.support.openapi.onu.bean.PonInfo;
import com.ralvivan.support.openapi.onu.bean.PortStatistics;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onu.bean.StringTriple;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;
import com.ralvivan.support.openapi.onu.bean.VoipStatus.VoipRegisterState;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.ServiceModel;
import com.ralvivan.support.openapi.onu.bean.Wan.WanResult;
import com.ralvivan.support.util.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Final subclass of OnuConfigController. Command ids are passed as CommandId.ordinal() values, so
 * reordering or inserting constants in CommandId changes the number every call here sends to
 * createCommand.
 */
public final class OnuItmsDevice extends OnuConfigController {
    /**
     * Log tag holding the fully qualified class name, used by the debug, info and warn calls
     * below.
     */
    private final String tag = OnuItmsDevice.class.getName();
    /**
     * Assigned only in setInvoker within this class. Until then it is null, and every method that
     * creates or executes a command depends on it being set.
     */
    CommandDispatcher dispatcher;
    /**
     * Last WAN list read from the device. getWanList returns this same list object to callers
     * rather than a copy, so a caller that changes it changes the cache.
     */
    private volatile ArrayList<Wan> wanCache ;
    /**
     * Time in milliseconds, from System.currentTimeMillis, of the last device read that refilled
     * wanCache.
     */
    private volatile long wanCacheTime ;
    /**
     * Starts true so the first getWanList call always reads from the device. configureWan,
     * deleteWan and the delete path of updateWan set it again so that the next read sees their
     * changes.
     */
    private volatile boolean wanCacheDirty = true;
    /**
     * Cache lifetime in milliseconds. A list read at t=1000 is reused at t=3500 (2500 elapsed) but
     * refetched at t=4001 (3001 elapsed, which is greater than 3000).
     */
    private final long cacheTimeout =  3 * 1000;


    /**
     * Passes the Android context and adapter configuration straight to the superclass. No
     * dispatcher exists until setInvoker is called.
     */
    public OnuItmsDevice(Context context, AdapterConfigs.AdapterConfig adapterConfig) {
        super(context, adapterConfig);
    }

    /**
     * True when the given date is at or after a fixed cutoff parsed by parseDate. A date of
     * Long.MAX_VALUE, the fallback used by parseDate and getOnuCapabilities, therefore counts as
     * after the cutoff.
     */
    private boolean isAfterCutoffDate(Date date) {
        return parseDate("201804020000").compareTo(date) <= 0;
    }

    /**
     * Parses a twelve-digit yyyyMMddHHmm string with a fixed locale. On a ParseException it
     * returns the largest representable Date, so a bad string sorts after every real date in later
     * comparisons.
     */
    private static Date parseDate(String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        try {
            return simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            return new Date(Long.MAX_VALUE);
        }
    }


    /**
     * Runs the superclass hook, then returns the reply of the EG_GET_DDMI2 command. getOnuState
     * uses the companion EG_GET_DDMI1 command.
     */
    @Override
    public StringTriple getOtherLinkState() throws IOException, InterruptedException {
        super.getOtherLinkState();
        OnuConfig<StringTriple> task = dispatcher.createCommand(CommandId.EG_GET_DDMI2.ordinal());
        return dispatcher.execute(task);
    }

    /**
     * Derives the operator from the extended version string returned by getOnuCapabilities. It
     * checks for the substrings CMCC, CTCC and CUCC in that order, so a string containing both
     * CMCC and CUCC yields CMCC. An empty version, or one with none of the three, falls back to
     * the superclass result. Because getOnuCapabilities is called, this also refreshes the
     * OnuState configured flag as a side effect.
     */
    @Override
    public AreaCodeInfo.Operator getRegisterInfo() throws IOException, InterruptedException {
        String version = getOnuCapabilities().extendVersion;
        if (!TextUtils.isEmpty(version)){
            if (version.contains("CMCC")) {
                return AreaCodeInfo.Operator.CMCC;
            } else if (version.contains("CTCC")) {
                return AreaCodeInfo.Operator.CTCC;
            } else if (version.contains("CUCC")) {
                return AreaCodeInfo.Operator.CUCC;
            }
        }
        return super.getRegisterInfo();
    }

    /**
     * Returns null unless OnuState reports EPON mode. Otherwise it executes E_GET_AUTHSTATUS and
     * returns its ExtraInfo reply as is.
     */
    @Override
    public ExtraInfo getOpticalInfo() throws IOException, InterruptedException {
        super.getOpticalInfo();
        if (OnuState.getInstance().getMode() != PonType.EPON) return null;
        final OnuConfig<ExtraInfo> task = dispatcher.createCommand(CommandId.E_GET_AUTHSTATUS.ordinal());
        final ExtraInfo ret = dispatcher.execute(task);
        return ret;
    }

    /**
     * Decides the service type from the cached WAN list. The result is IPTV as soon as any
     * factory-configured WAN has service model IPTV or OTHER. Otherwise, including when the list
     * is empty, the result is INTERNET. WANs that are not factory-configured are ignored whatever
     * their model.
     */
    @Override
    public WanServiceType getWanServiceType() throws IOException, InterruptedException {
        super.getWanServiceType();
        ArrayList<Wan> wanList = getWanList();
        for (Wan wan : wanList) {
            if (wan.factoryConfig) {
                if (wan.serviceModel == Wan.ServiceModel.IPTV||wan.serviceModel == Wan.ServiceModel.OTHER)
                    return WanServiceType.IPTV;
            }
        }
        return WanServiceType.INTERNET;
    }

    /**
     * Queries the VoIP enable flag first. The status command is only sent when that flag is true;
     * when it is false, the method reports initializing without asking the device for the
     * registration state.
     */
    @Override
    public VoipRegisterState getVoipRegisterState() throws IOException, InterruptedException {
        super.getVoipRegisterState();
        OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_GET_VOIP_ENABLE.ordinal());
        if ((dispatcher.execute(task))) {
            final OnuConfig<VoipRegisterState> task2 = dispatcher.createCommand(CommandId.EG_GET_VOIP_STATUS.ordinal());
            return dispatcher.execute(task2);
        } else {
            return VoipRegisterState.initializing;
        }
    }

    /**
     * Reads the GPON serial number and then the GPON password in two separate commands, and pairs
     * them into a new GponAuthInfo. getFirmwareVersion reuses the same password command.
     */
    @Override
    public GponAuthInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        final OnuConfig<String> task3 = dispatcher.createCommand(CommandId.G_GET_GPON_SN.ordinal());
        String sn = dispatcher.execute(task3);
        final OnuConfig<String> task2 = dispatcher.createCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String password = dispatcher.execute(task2);
        return new GponAuthInfo(sn, password);
    }

    /**
     * Serves the WAN list from wanCache unless the cache is dirty, missing, or older than
     * cacheTimeout, in which case it reads EG_GET_WAN_INFO and restamps the cache. If that read
     * yields null or an empty list, a fresh empty list is returned. A null reply leaves wanCache
     * null, so the next call reads again. An empty reply is cached, so calls within three seconds
     * get that empty list back without a device read.
     */
    @Override
    public ArrayList<Wan> getWanList() throws IOException, InterruptedException {
        super.getWanList();
        ArrayList<Wan> result = new ArrayList<>();
        if (wanCacheDirty
                || wanCache == null
                || System.currentTimeMillis()-wanCacheTime > cacheTimeout){
            OnuConfig<ArrayList<Wan>> task = dispatcher.createCommand(CommandId.EG_GET_WAN_INFO.ordinal());
            wanCache = dispatcher.execute(task);
            wanCacheTime = System.currentTimeMillis();
            wanCacheDirty = false;
            if (wanCache==null || wanCache.size()==0) return result;
            result.addAll(wanCache);
        }
        // A cache that is still null here becomes an empty list, so callers such as
        // getWanServiceType and setWanServiceType can iterate the result without a null check.
        if (wanCache==null) wanCache = new ArrayList<Wan>();
        // The copy made by addAll above is discarded here: the caller always receives the shared
        // cache list itself.
        result = wanCache;
        return result;
    }

    /**
     * Runs the superclass hook and returns the Boolean reply of EG_HEARTBEAT, unboxed to a
     * primitive.
     */
    @Override
    public boolean heartbeat() throws IOException, InterruptedException {
        super.heartbeat();
        OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_HEARTBEAT.ordinal());
        return dispatcher.execute(task);
    }

    @Override
    public NamePair getOnuState() throws IOException, InterruptedException {
        super.getOnuState();
        OnuConfig<NamePair> task = dispatcher.createCommand(CommandId.EG_GET_DDMI1.ordinal());
        return dispatcher.execute(task);
    }

    /**
     * Fixed limit reported to callers; this class performs no device query for it.
     */
    @Override
    public int getWanLimit() {
        return 1000;
    }

    /**
     * Assembles a new ItmsAuthInfo from three reads. Hardware version, software version and model
     * name come from the device-info reply. Serial number and manufacturer OUI each come from
     * their own command. Other fields of the device-info reply are not copied into the result.
     */
    @Override
    public ItmsAuthInfo getOnuSettings() throws IOException, InterruptedException {
        super.getOnuSettings();
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        OnuConfig<ItmsAuthInfo> task1 = dispatcher.createCommand(CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo remoteInfo =dispatcher.execute(task1);
        OnuConfig<String> task = dispatcher.createCommand(CommandId.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String sn = dispatcher.execute(task);
        OnuConfig<String> task2 = dispatcher.createCommand(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = dispatcher.execute(task2);
        itmsAuthInfo.hardwareVersion = remoteInfo.hardwareVersion;
        itmsAuthInfo.softwareVersion = remoteInfo.softwareVersion;
        itmsAuthInfo.modelName = remoteInfo.modelName;
        itmsAuthInfo.serialNumber = sn;
        itmsAuthInfo.manufacturerOUI = oui;
        return itmsAuthInfo;
    }

    /**
     * Extracts the firmware build date from the extended version. The trimmed string is split on
     * underscores, and only when it has exactly three parts is the third parsed as yyyyMMddHHmm.
     * For example, "A_B_C" parses "C", while "A_B" or "A_B_C_D" skip parsing. An empty version, a
     * wrong part count or an unparsable third part all fall back to the superclass date.
     */
    @Override
    public Date getVersionDate() throws IOException, InterruptedException {
        final OnuConfig<DeviceInfo> task = dispatcher.createCommand(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        final DeviceInfo deviceInfo = dispatcher.execute(task);
        final String version = deviceInfo.extendVersion;
        if (!TextUtils.isEmpty(version)){
            final String[] parts = version.trim().split("_");
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (parts.length == 3) {
                    return simpleDateFormat.parse(parts[2]);
                }
            } catch (ParseException e) {
                // unparsable build date: fall back to the default below
            }
        }
        return super.getVersionDate();
    }

    /**
     * Refuses to add a WAN whose type already appears in the current list, using the inherited
     * containsWanType check. A TR069 WAN is not created but is written over slot index "1" with
     * the modify command. updateWan treats that same index as nothing to do. Other WANs are
     * created with EG_CREATE_WAN.
     */
    @Override
    public WanResult configureWan(Wan wan) throws IOException, InterruptedException {
        if (containsWanType(getWanList(),wan)){
            return WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        if (wan.getServiceModel()== Wan.ServiceModel.TR069){
            wan.setIndex("1");
            // The cache is marked dirty before the TR069 modify command runs, so the next
            // getWanList reads again even if this command throws.
            wanCacheDirty = true;
            final OnuConfig<WanResult> task = dispatcher.createCommand(CommandId.EG_MODIFY_TR069_WAN.ordinal());
            return dispatcher.execute(task,wan);
        }else {
            final OnuConfig<WanResult> task = dispatcher.createCommand(CommandId.EG_CREATE_WAN.ordinal());
            final WanResult ret = dispatcher.execute(task,wan);
            wanCacheDirty = true;
            // After an IPTV WAN is created successfully, the raw LAN-mode list is searched for the
            // first IPTV entry, and setNodeEnabled is called on its name. SUCCESS is returned
            // whatever setNodeEnabled reports. If no IPTV raw WAN is found, the create result,
            // which is SUCCESS, is returned unchanged.
            if (ret == WanResult.SUCCESS && wan.getServiceModel() == ServiceModel.IPTV) {
                    List<RawWan> rawWanList = getRawWanList();
                    for (RawWan rawWan : rawWanList) {
                        if (rawWan.serviceModel == ServiceModel.IPTV) {
                            setNodeEnabled(rawWan.getWanName(), true);
                            return WanResult.SUCCESS;
                        }
                    }
            }
            return ret;
        }
    }

    /**
     * Stores the dispatcher and hands it to a new instance of every command class through
     * setListener. Each createCommand call elsewhere in this class goes through the stored
     * dispatcher, so this must run before any device method. A null invoker returns at once and
     * leaves the previous dispatcher and command objects as they were.
     */
    @Override
    public void setInvoker(CommandDispatcher invoker) {
        if (invoker == null) return;
        this.dispatcher = invoker;
        new HeartbeatCommand().setListener(invoker);
        new ItmsCommand02().setListener(invoker);
        new ItmsCommand03().setListener(invoker);
        new ItmsCommand04().setListener(invoker);
        new ItmsCommand05().setListener(invoker);
        new ItmsCommand06().setListener(invoker);
        new ItmsCommand07().setListener(invoker);
        new DeviceInfoCommand().setListener(invoker);
        new ItmsCommand09().setListener(invoker);
        new ItmsCommand10().setListener(invoker);
        new ItmsCommand11().setListener(invoker);
        new ItmsCommand12().setListener(invoker);
        new ItmsCommand13().setListener(invoker);
        new ItmsCommand14().setListener(invoker);
        new ItmsCommand15().setListener(invoker);
        new ItmsCommand16().setListener(invoker);
        new ItmsCommand17().setListener(invoker);
        new ItmsCommand18().setListener(invoker);
        new ItmsCommand19().setListener(invoker);
        new ItmsCommand20().setListener(invoker);
        new ItmsCommand21().setListener(invoker);
        new ItmsCommand22().setListener(invoker);
        new ItmsCommand23().setListener(invoker);
        new ItmsCommand24().setListener(invoker);
        new ItmsCommand25().setListener(invoker);
        new ItmsCommand26().setListener(invoker);
        new ItmsCommand27().setListener(invoker);
        new ItmsCommand28().setListener(invoker);
        new ItmsCommand29().setListener(invoker);
        new ItmsCommand30().setListener(invoker);
        new ItmsCommand31().setListener(invoker);
        new ItmsCommand32().setListener(invoker);
        new ItmsCommand33().setListener(invoker);
        new ModifyTr069WanCommand().setListener(invoker);
        new ModifyWanStaticIpCommand().setListener(invoker);
        new ItmsCommand36().setListener(invoker);
        new ModifyWanPppoeCommand().setListener(invoker);
        new ItmsCommand38().setListener(invoker);
        new ItmsConfigCommand().setListener(invoker);
        new ItmsCommand40().setListener(invoker);
        new ItmsCommand41().setListener(invoker);
        new ItmsCommand42().setListener(invoker);
        new ItmsCommand43().setListener(invoker);
        new ItmsCommand44().setListener(invoker);
        new ItmsCommand45().setListener(invoker);
        new ItmsCommand46().setListener(invoker);
        new ItmsCommand47().setListener(invoker);
        new ItmsCommand48().setListener(invoker);
        new ItmsCommand49().setListener(invoker);
        new ItmsCommand50().setListener(invoker);
        new ItmsCommand51().setListener(invoker);
        new ItmsCommand52().setListener(invoker);
        new ItmsCommand53().setListener(invoker);
        new LoidAuthStatusCommand().setListener(invoker);
        new ItmsCommand55().setListener(invoker);
        new ItmsCommand56().setListener(invoker);
        new ItmsCommand57().setListener(invoker);
        new ItmsCommand58().setListener(invoker);
        new ItmsCommand59().setListener(invoker);
        new ItmsCommand60().setListener(invoker);
        new ItmsCommand61().setListener(invoker);
        new ItmsCommand62().setListener(invoker);
        new ItmsCommand63().setListener(invoker);
        new ItmsCommand64().setListener(invoker);
        new ItmsCommand65().setListener(invoker);
        new ItmsCommand66().setListener(invoker);
        new ItmsCommand67().setListener(invoker);
        new ItmsCommand68().setListener(invoker);
        new ItmsCommand69().setListener(invoker);
        new ItmsCommand70().setListener(invoker);
        new VoipAdvancedCommitCommand().setListener(invoker);
        new SipDomainCommand().setListener(invoker);
        new ItmsCommand73().setListener(invoker);
        new ItmsCommand74().setListener(invoker);
        new ItmsCommand75().setListener(invoker);
        new ItmsCommand76().setListener(invoker);
        new ItmsCommand77().setListener(invoker);
        new ItmsCommand78().setListener(invoker);
        new ItmsCommand79().setListener(invoker);
        new EphemeralTermIdCommand().setListener(invoker);
        new ItmsCommand81().setListener(invoker);
        new ItmsCommand82().setListener(invoker);
        new ItmsCommand83().setListener(invoker);
        new ItmsCommand84().setListener(invoker);
        new ItmsCommand85().setListener(invoker);
        new ItmsCommand86().setListener(invoker);
        new SbmgControllerPortCommand().setListener(invoker);
        new ItmsCommand88().setListener(invoker);
        new ItmsCommand89().setListener(invoker);
        new ItmsCommand90().setListener(invoker);
        new ItmsCommand91().setListener(invoker);
        new ItmsCommand92().setListener(invoker);
        new LlidCommand().setListener(invoker);
        new OpticalMappingOnCommand().setListener(invoker);
        new OpticalMappingOffCommand().setListener(invoker);
        new ItmsCommand96().setListener(invoker);
        new ItmsCommand97().setListener(invoker);
        new ItmsCommand98().setListener(invoker);
        new ItmsCommand99().setListener(invoker);
        new ItmsCommand100().setListener(invoker);
        new ItmsCommand101().setListener(invoker);
        new ItmsCommand102().setListener(invoker);
        new ItmsCommand103().setListener(invoker);
        new WanDhcpRelayCommand().setListener(invoker);
        new ItmsCommand105().setListener(invoker);
        new ItmsCommand106().setListener(invoker);
    }

    /**
     * Runs the superclass hook and returns the reply of EG_REBOOT. Unlike reset, it does not wait
     * afterwards.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_REBOOT.ordinal());
        return dispatcher.execute(task);
    }

    /**
     * Only the MAC from the EPON auth info is sent to the device, through the base-MAC command.
     * getDeviceType reads the same value back.
     */
    @Override
    public boolean setModel(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        super.setModel(eponAuthInfo);
        OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_BASE_MAC.ordinal());
        return dispatcher.execute(task, eponAuthInfo.getMac());
    }

    /**
     * Only acts in GPON mode. In any other mode it returns false without calling the superclass.
     * Both the serial-number write and the password write are always attempted, even if the first
     * fails, and the method returns true only when both succeed.
     */
    @Override
    public boolean configureDeviceInfo(final GponAuthInfo authInfo) throws IOException, InterruptedException {
        if (OnuState.getInstance().getMode() != PonType.GPON) return false;
        super.configureDeviceInfo(authInfo);
        final String sn = authInfo.getSn();
        final String password = authInfo.getPassword();
        final OnuConfig<Boolean> task1 = dispatcher.createCommand(CommandId.G_SET_GPON_SN.ordinal());
        boolean ret1 = dispatcher.execute(task1, sn);
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean ret2 = dispatcher.execute(task,password);
        return ret1&&ret2;
    }

    /**
     * Any missing hardware version, software version or model name causes all three to be
     * overwritten in the caller's settings object with the values from getOnuSettings. The caller
     * sees that change after the call returns.
     */
    @Override
    public boolean configureOnuSettings(ItmsAuthInfo settings) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(settings.hardwareVersion) || TextUtils.isEmpty(settings.softwareVersion) || TextUtils.isEmpty(settings.modelName)) {
            final ItmsAuthInfo info = getOnuSettings();
            settings.hardwareVersion = info.hardwareVersion;
            settings.softwareVersion = info.softwareVersion;
            settings.modelName = info.modelName;
        }
        super.configureOnuSettings(settings);
        // Despite the local name, this variable holds the manufacturer OUI. Both the OUI and the
        // serial number must be non-empty, otherwise the method returns false before sending
        // anything.
        final String mac = settings.manufacturerOUI;
        final String sn = settings.serialNumber;
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(sn)) return false;
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        boolean ret1= dispatcher.execute(task,mac);
        // The serial-number write is skipped when the OUI write fails, so a failed call may still
        // have changed the OUI on the device.
        if (!ret1) return false;
        final OnuConfig<Boolean> task2 = dispatcher.createCommand(CommandId.EG_SET_CPE_MANUFACTURERSN.ordinal());
        boolean ret2= dispatcher.execute(task2,sn);
        return ret2;
    }

    /**
     * The LOID info goes only to the superclass. The device command EG_SET_ACS_REGISTE is sent
     * without arguments, and its reply is returned.
     */
    @Override
    public boolean configureAccount(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.configureAccount(loidAuthInfo);
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_ACS_REGISTE.ordinal());
        return dispatcher.execute(task);
    }

    /**
     * Returns the superclass result unchanged. In debug builds it also calls isLinkUp, which sends
     * the optical-mapping-to-LAN-on command; that command's result is ignored here.
     */
    @Override
    public boolean configureAccountWithArea(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean res = super.configureAccountWithArea(loidAuthInfo, areaCodeInfo);
        if (Logger.isDebug()){
            isLinkUp();
        }
        return res;
    }

    /**
     * Reads the current ITMS config and writes only the fields that differ from newConfig
     * according to the inherited equalsIgnoreEmpty. Any write sets needReboot, which leads to a
     * commit and a save to the database, not to a reboot. For example, if only the URL changed,
     * the device receives three commands: URL, commit and save. If nothing differs, no write is
     * sent and the method returns true.
     */
    @Override
    public boolean configureItms(ItmsConfig newConfig) throws IOException, InterruptedException {
        super.configureItms(newConfig);
        boolean needReboot = false;
        // ret6 and ret7 start as true so that the final conjunction succeeds when no commit or
        // save is needed. ret1 to ret5 are each set on both branches below.
        boolean ret1,ret2,ret3,ret4,ret5,ret6 = true,ret7 = true;
        final ItmsConfig oldConfig = getItmsConfig();
        if (!equalsIgnoreEmpty(oldConfig.getUrl(),newConfig.getUrl())){
            final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_TR069ACS_URL.ordinal());
            ret1 = dispatcher.execute(task,newConfig.getUrl());
            needReboot = true;
        }else{
            ret1 = true;
        }
        if (!equalsIgnoreEmpty(oldConfig.getAcsUser(),newConfig.getAcsUser())){
            final OnuConfig<Boolean> task2 = dispatcher.createCommand(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
            ret2 = dispatcher.execute(task2,newConfig.getAcsUser());
            needReboot = true;
        }else{
            ret2 = true;
        }
        if (!equalsIgnoreEmpty(oldConfig.getAcsPassword(),newConfig.getAcsPassword())){
            final OnuConfig<Boolean> task3 = dispatcher.createCommand(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
            ret3 = dispatcher.execute(task3,newConfig.getAcsPassword());
            needReboot = true;
        }else{
            ret3 = true;
        }
        if (!equalsIgnoreEmpty(oldConfig.getRequestUser(),newConfig.getRequestUser())) {
            final OnuConfig<Boolean> task4 = dispatcher.createCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            ret4 = dispatcher.execute(task4,newConfig.getRequestUser());
            needReboot = true;
        }else{
            ret4 = true;
        }
        if (!equalsIgnoreEmpty(oldConfig.getRequestPassword(),newConfig.getRequestPassword())){
            final OnuConfig<Boolean> task5 = dispatcher.createCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            ret5 = dispatcher.execute(task5,newConfig.getRequestPassword());
            needReboot = true;
        }else{
            ret5 = true;
        }
        // Commit and save run once, after all changed fields are written, and both are attempted
        // even if an earlier field write failed. A false from any write still makes the overall
        // result false.
        if (needReboot){
            final OnuConfig<Boolean> task6 = dispatcher.createCommand(CommandId.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            ret6 = dispatcher.execute(task6);
            final OnuConfig<Boolean> task7 = dispatcher.createCommand(CommandId.EG_SET_SAVE_DB.ordinal());
            ret7 = dispatcher.execute(task7);
        }
        return ret1 && ret2 && ret3 && ret4 && ret5 && ret6&&ret7 ;
    }

    /**
     * Writes the VoIP configuration step by step for the selected protocol, passing the whole
     * config to each field command. The sequence stops at the first false reply, without undoing
     * earlier writes. A protocol other than SIP, IMSSIP or H248 returns false and sends nothing.
     * The superclass method is not called here.
     */
    @Override
    public boolean configureVoip(VoipConfig config) throws IOException, InterruptedException {
        switch (config.getProtocol()) {
            case SIP:
                OnuConfig<Boolean> task;
                OnuConfig<Boolean> task1;
                OnuConfig<Boolean> task2;
                OnuConfig<Boolean> task3;
                OnuConfig<Boolean> task4;
                OnuConfig<Boolean> task5;
                OnuConfig<Boolean> task6;
                OnuConfig<Boolean> task7;
                OnuConfig<Boolean> task8;
                OnuConfig<Boolean> task9;
                OnuConfig<Boolean> task10;
                OnuConfig<Boolean> task11;
                OnuConfig<Boolean> task12;
                // SIP order: protocol first, then registrar, proxy and outbound proxy with their
                // ports, then pre-proxy server, auth name, password, display name and port enable.
                // After these come the basic commit and the save to the database, which are sent
                // without the config.
                task = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!dispatcher.execute(task, config)) return false;
                task1 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!dispatcher.execute(task1, config)) return false;
                task2 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!dispatcher.execute(task2, config)) return false;
                task3 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!dispatcher.execute(task3, config)) return false;
                task4 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!dispatcher.execute(task4, config)) return false;
                task5 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!dispatcher.execute(task5, config)) return false;
                task6 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!dispatcher.execute(task6, config)) return false;
                task7 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!dispatcher.execute(task7, config)) return false;
                task8 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!dispatcher.execute(task8, config)) return false;
                task9 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!dispatcher.execute(task9, config)) return false;
                task10 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!dispatcher.execute(task10, config)) return false;
                task11 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!dispatcher.execute(task11, config)) return false;
                task12 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!dispatcher.execute(task12)) return false;
                OnuConfig<Boolean> task14 = dispatcher.createCommand(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!dispatcher.execute(task14)) return false;
                return true;
            // IMSSIP repeats the SIP sequence and adds two writes: the SIP domain right after the
            // protocol, and the display number before the auth name. An advanced-settings commit
            // is also sent after the basic commit and before the save.
            case IMSSIP:
                OnuConfig<Boolean> task15 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!dispatcher.execute(task15, config)) return false;
                OnuConfig<Boolean> task24 = dispatcher.createCommand(CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                if (!dispatcher.execute(task24, config)) return false;
                OnuConfig<Boolean> task16 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!dispatcher.execute(task16, config)) return false;
                OnuConfig<Boolean> task17 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!dispatcher.execute(task17, config)) return false;
                OnuConfig<Boolean> task18 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!dispatcher.execute(task18, config)) return false;
                OnuConfig<Boolean> task19 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!dispatcher.execute(task19, config)) return false;
                OnuConfig<Boolean> task20 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!dispatcher.execute(task20, config)) return false;
                OnuConfig<Boolean> task21 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!dispatcher.execute(task21, config)) return false;
                OnuConfig<Boolean> task22 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!dispatcher.execute(task22, config)) return false;
                OnuConfig<Boolean> task23 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                if (!dispatcher.execute(task23, config)) return false;
                OnuConfig<Boolean> task25 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!dispatcher.execute(task25, config)) return false;
                OnuConfig<Boolean> task26 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!dispatcher.execute(task26, config)) return false;
                OnuConfig<Boolean> task27 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!dispatcher.execute(task27, config)) return false;
                OnuConfig<Boolean> task28 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!dispatcher.execute(task28, config)) return false;
                OnuConfig<Boolean> task29= dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!dispatcher.execute(task29)) return false;
                OnuConfig<Boolean> task13 = dispatcher.createCommand(CommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                if (!dispatcher.execute(task13)) return false;
                OnuConfig<Boolean> task30 = dispatcher.createCommand(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!dispatcher.execute(task30)) return false;
               return true;
            // H248 writes the protocol, device id, media-gateway port, controller and standby
            // controller with their ports, and the ephemeral and physical termination ids. Then it
            // sends the basic commit, the H248 commit and the save. Unlike the SIP branches, the
            // H248 commit and the save are passed the config.
            case H248:
                OnuConfig<Boolean> task31 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!dispatcher.execute(task31, config)) return false;
                OnuConfig<Boolean> task32 = dispatcher.createCommand(CommandId.EG_SET_VOIPH248_DEVICEID.ordinal());
                if (!dispatcher.execute(task32, config)) return false;
                OnuConfig<Boolean> task33 = dispatcher.createCommand(CommandId.EG_SET_VOIPH248_MGPORT.ordinal());
                if (!dispatcher.execute(task33, config)) return false;
                OnuConfig<Boolean> task34 = dispatcher.createCommand(CommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                if (!dispatcher.execute(task34, config)) return false;
                OnuConfig<Boolean> task35 = dispatcher.createCommand(CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                if (!dispatcher.execute(task35, config)) return false;
                OnuConfig<Boolean> task36 = dispatcher.createCommand(CommandId.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                if (!dispatcher.execute(task36, config)) return false;
                OnuConfig<Boolean> task37 = dispatcher.createCommand(CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                if (!dispatcher.execute(task37, config)) return false;
                OnuConfig<Boolean> task38 = dispatcher.createCommand(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                if (!dispatcher.execute(task38, config)) return false;
                OnuConfig<Boolean> task39 = dispatcher.createCommand(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                if (!dispatcher.execute(task39, config)) return false;
                OnuConfig<Boolean> task40 = dispatcher.createCommand(CommandId.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                if (!dispatcher.execute(task40, config)) return false;
                OnuConfig<Boolean> task41 = dispatcher.createCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!dispatcher.execute(task41)) return false;
                OnuConfig<Boolean> task42 = dispatcher.createCommand(CommandId.EG_SET_VOIDH248_COMMIT.ordinal());
                if (!dispatcher.execute(task42,config)) return false;
                OnuConfig<Boolean> task43 = dispatcher.createCommand(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!dispatcher.execute(task43,config)) return false;
                return true;
            default:
                return false;
        }
    }

    /**
     * Activates the partition for the requested PON type, then rewrites the stored ITMS identity
     * to match it and finally resets the device. When a stored record exists, the partition result
     * is replaced by the result of configureOnuSettings. When no record exists or the database
     * query fails, the partition result alone decides whether reset runs.
     */
    @Override
    public boolean setOnuType(PonType type) throws IOException, InterruptedException {
        super.setOnuType(type);
        boolean ret1;
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_ACTIVE_PARTITION.ordinal());
        ret1 = dispatcher.execute(task, type);
        try {
            // Only the first stored record is used. It is modified in memory here and then written
            // to the device through configureOnuSettings.
            final List<ItmsAuthInfo> itmsAuthInfos = itmsAuthDao.queryAll();
            if (itmsAuthInfos != null && itmsAuthInfos.size() != 0) {
                final ItmsAuthInfo itmsAuthInfo = itmsAuthInfos.get(0);
                String mac = itmsAuthInfo.manufacturerOUI;
                String sn = itmsAuthInfo.serialNumber;
                // EPON and GPON each replace the OUI with their own fixed value. Any other type
                // keeps the stored OUI.
                switch (type) {
                    case EPON:
                        mac = "534545"; //SEE
                        break;
                    case GPON:
                        mac = "534547"; //SEG
                        break;
                }
                // The new serial is a fixed prefix, then the OUI, then the last six characters of
                // the stored serial. A stored serial of "ABCDEFGHIJ" contributes substring(4),
                // which is "EFGHIJ". The stored serial must have at least six characters for this
                // substring call.
                sn = "53656" + mac + sn.substring(sn.length() - 6);
                itmsAuthInfo.manufacturerOUI = mac;
                itmsAuthInfo.serialNumber = sn;
                ret1 = configureOnuSettings(itmsAuthInfo);
            } else {
                Logger.warn(tag, "没有找到相关的ITMS配置");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // reset sleeps for ten seconds and returns true, so a successful type change takes at
        // least that long and then reports true.
        if (ret1) {
            return reset();
        } else {
            return false;
        }
    }

    /**
     * Picks the interface-name fragment for the requested type. For IPTV, that fragment is IPTV
     * only when OnuState's configured flag is set; otherwise it is OTHER. getOnuCapabilities sets
     * that flag, so the choice depends on whether it has run and what it found.
     */
    @Override
    public boolean setWanServiceType(WanServiceType type) throws IOException, InterruptedException {
        super.setWanServiceType(type);
        WanResult result = WanResult.FAIL;
        String name = ServiceModel.INTERNET.toString();
        switch (type) {
            case INTERNET:
                name = ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                name = OnuState.getInstance().isConfigured()?ServiceModel.IPTV.toString():ServiceModel.OTHER.toString();
                break;
        }
            final ArrayList<Wan> wanList = getWanList();
            // EG_SET_LANMODE is sent for every cached WAN whose interface name contains the
            // fragment. Only the last matching WAN's result is kept. If no WAN matches, the result
            // stays FAIL and the method returns false.
            for (Wan wan : wanList) {
                if (wan.getInterfaceName().contains(name)){
                    final OnuConfig<WanResult> task = dispatcher.createCommand(CommandId.EG_SET_LANMODE.ordinal());
                    result = dispatcher.execute(task,wan);
                }
            }
        return result == WanResult.SUCCESS;
    }

    /**
     * Sends the password with the same GPON password command that configureDeviceInfo uses, and
     * returns its Boolean reply.
     */
    @Override
    public boolean setOnuPassword(String password) throws IOException, InterruptedException {
        super.setOnuPassword(password);
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        return dispatcher.execute(task,password);
    }

    /**
     * Ignores the PON type and delegates to setCredentials with a fixed server address. The serial
     * number only reaches the superclass hook there, not the device command.
     */
    @Override
    public boolean setSerialNumberWithType(String serialNumber, OnuEnums.PonType type) throws IOException, InterruptedException {
        return setCredentials(serialNumber,"192.168.2.2");
    }

    /**
     * Sends the TFTP version-update command with serverIp. It then blocks the calling thread for
     * fifteen seconds, whether the command succeeded or not, and returns the command's result. An
     * interrupt during that wait surfaces as InterruptedException.
     */
    @Override
    public boolean setCredentials(String serialNumber, String serverIp) throws IOException, InterruptedException {
        super.setCredentials(serialNumber, serverIp);
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean ret = dispatcher.execute(task,serverIp);
        Thread.sleep(15000);
        return ret;
    }

    /**
     * Delegates to setCredentials, with oldSn in the serial-number position and newSn in the
     * server-address position. The type argument is not used.
     */
    @Override
    public boolean setSnWithPassword(String oldSn, String newSn, OnuEnums.PonType type) throws IOException, InterruptedException {
        return setCredentials(oldSn,newSn);
    }

    /**
     * Sends the node name and flag with EG_SET_WAN_DHCP_REALY_STATE. configureWan calls this to
     * enable a newly created IPTV WAN. setEnabledByName sends the same pair of arguments with a
     * different command id.
     */
    @Override
    public boolean setNodeEnabled(String nodeName, boolean enabled) throws IOException, InterruptedException {
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        return dispatcher.execute(task,nodeName,enabled);
    }

    /**
     * Sends only the flag, with EG_SET_DHCP_STATE. isRegistered reads back EG_GET_DHCP_STATE.
     */
    @Override
    public boolean setDhcpEnabled(boolean enabled) throws IOException, InterruptedException {
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_DHCP_STATE.ordinal());
        return dispatcher.execute(task,enabled);
    }

    /**
     * Marks the cache dirty before any command, so the next getWanList reads again even if a
     * command throws. A TR069 WAN goes through the same modify command that configureWan uses.
     * Other WANs first get a PPPoE or static net-info command chosen by net model, whose result is
     * ignored, and then the VLAN command whose result is returned. Other net models send only the
     * VLAN command.
     */
    @Override
    public WanResult deleteWan(Wan wan) throws IOException, InterruptedException {
        WanResult result;
        wanCacheDirty = true;
        if (wan.getServiceModel()== Wan.ServiceModel.TR069){
            final OnuConfig<WanResult> task = dispatcher.createCommand(CommandId.EG_MODIFY_TR069_WAN.ordinal());
            result = dispatcher.execute(task,wan);
        }else {
            switch (wan.getNetModel()) {
                case PPPOE:
                    final OnuConfig<WanResult> task3 = dispatcher.createCommand(CommandId.EG_MODIFY_PPPOE_WAN.ordinal());
                    dispatcher.execute(task3, wan);
                    break;
                case STATIC:
                    final OnuConfig<WanResult> task1 = dispatcher.createCommand(CommandId.EG_MODIFY_NET_INFO_WAN.ordinal());
                    dispatcher.execute(task1, wan);
                    break;
                default:
                    break;
            }
            final OnuConfig<WanResult> task2 = dispatcher.createCommand(CommandId.EG_MODIFY_VLAN_WAN.ordinal());
            result = dispatcher.execute(task2,wan);
        }
        return result;
    }
    
    /**
     * Runs the superclass hook, then returns the LOID authentication status as an AuthResult.
     */
    @Override
    public AuthResult getLogInfo() throws IOException, InterruptedException {
        super.getLogInfo();
        final OnuConfig<AuthResult> task = dispatcher.createCommand(CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        return dispatcher.execute(task);
    }

    
    /**
     * Sends the LOID and the password as two separate writes, each only when non-empty. An empty
     * LOID makes the result false but still lets the password be sent. An empty password is
     * skipped and counts as success. For example, a LOID "x" with an empty password returns the
     * result of the LOID write alone.
     */
    @Override
    public boolean deleteAccount(LoidAuthInfo account) throws IOException, InterruptedException {
        super.deleteAccount(account);
        boolean ret1,ret2 = true;
        final String loid = account.getLoid();
        final String password = account.getPassword();
        if (!TextUtils.isEmpty(loid)) {
            final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            ret1 = dispatcher.execute(task,loid);
        }else{
            ret1 = false;
        }
        if (!TextUtils.isEmpty(password)) {
            final OnuConfig<Boolean> task2 = dispatcher.createCommand(CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
            ret2 = dispatcher.execute(task2,password);
        }
            return ret1&&ret2 ;
    }

    
    /**
     * Writes the ONU id with EG_SET_CMCC_GPON_ONU_PASSWORD, then commits and saves. All three
     * commands are attempted whatever the earlier replies, and the result is true only if all
     * three succeed. getSerialNumber reads back the same setting.
     */
    @Override
    public boolean setOnuId(String onuId) throws IOException, InterruptedException {
        super.setOnuId(onuId);
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
         boolean ret1 = dispatcher.execute(task,onuId);
         final OnuConfig<Boolean> task2 = dispatcher.createCommand(CommandId.EG_SET_COMMIT_GPON_ONU.ordinal());
         boolean ret2 = dispatcher.execute(task2);
         final OnuConfig<Boolean> task3 = dispatcher.createCommand(CommandId.EG_SET_SAVE_DB.ordinal());
         boolean ret3 = dispatcher.execute(task3);
        return ret1&&ret2&&ret3 ;
    }

    
    /**
     * Sends the node name and flag with EG_SET_WAN_DHCP_STATE, a different command from the one
     * setNodeEnabled uses.
     */
    @Override
    public boolean setEnabledByName(String nodeName, boolean enabled) throws IOException, InterruptedException {
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_WAN_DHCP_STATE.ordinal());
        return dispatcher.execute(task,nodeName, enabled);
    }

    
    /**
     * Fails with FAIL_WAN_NO_EXIST when the WAN's type is not in the current list. Index "1", the
     * slot configureWan assigns to TR069, returns SUCCESS without sending anything. Any other
     * index sends EG_DEL_WAN_INSTANCE and marks the cache dirty.
     */
    @Override
    public WanResult updateWan(Wan wan) throws IOException, InterruptedException {
        if (!containsWanType(getWanList(),wan)){
            return WanResult.FAIL_WAN_NO_EXIST;
        }
        if ("1".equals(wan.getIndex())){
            return WanResult.SUCCESS;
        }else{
            final OnuConfig<WanResult> task = dispatcher.createCommand(CommandId.EG_DEL_WAN_INSTANCE.ordinal());
            wanCacheDirty = true;
            return dispatcher.execute(task,wan);
        }
    }


    
    /**
     * Sends the optical-mapping-to-LAN-off command before the superclass check and returns that
     * command's result. The superclass return value is discarded. isLinkUp does the reverse, with
     * the mapping-on command.
     */
    @Override
    public boolean isNetworkReady() throws IOException, InterruptedException {
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        boolean ret = dispatcher.execute(task);
        super.isNetworkReady();
        return ret;
    }

    
    /**
     * Runs the superclass clear first, then returns the reply of EG_CLEAR.
     */
    @Override
    public boolean clear() throws IOException, InterruptedException {
        super.clear();
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_CLEAR.ordinal());
        return dispatcher.execute(task);
    }

    
    /**
     * Wraps the base MAC read from the device into a new EponAuthInfo. setModel writes that same
     * value.
     */
    @Override
    public EponAuthInfo getDeviceType() throws IOException, InterruptedException {
        super.getDeviceType();
        final OnuConfig<String> task = dispatcher.createCommand(CommandId.E_GET_BASE_MAC.ordinal());
        final String mac = dispatcher.execute(task);
        return new EponAuthInfo(mac);
    }

    
    /**
     * Reads the raw LAN-mode WAN list on every call, without the cache that getWanList uses.
     * configureWan uses it to find the name of the IPTV WAN.
     */
    @Override
    public List<RawWan> getRawWanList() throws IOException, InterruptedException {
        final OnuConfig<List<RawWan>> task = dispatcher.createCommand(CommandId.EG_GET_LANMODE.ordinal());
        final List<RawWan> wanList = dispatcher.execute(task);
        return wanList;
    }

    /**
     * Only a non-null area with a code other than Common needs an update. A null area returns
     * false rather than throwing.
     */
    @Override
    protected boolean needsUpdate(AreaCodeInfo areaCodeInfo) {
        return  areaCodeInfo!=null && areaCodeInfo.getAreaCode()!= AreaCodeInfo.AreaCode.Common;
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    /**
     * Sends the optical-mapping-to-LAN-on command before the superclass check and returns that
     * command's result, not the superclass value.
     */
    @Override
    public boolean isLinkUp() throws IOException, InterruptedException {
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        boolean result = dispatcher.execute(task);
        super.isLinkUp();
        return result;
    }

    
    /**
     * Returns the device's DHCP state as the registered flag; the superclass is not consulted.
     */
    @Override
    public boolean isRegistered() throws IOException, InterruptedException {
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_GET_DHCP_STATE.ordinal());
        return dispatcher.execute(task);
    }

    
    /**
     * Returns the string reply of G_GET_GPON_PASSWORD, the same command that getDeviceInfo uses
     * for the password.
     */
    @Override
    public String getFirmwareVersion() throws IOException, InterruptedException {
        super.getFirmwareVersion();
        final OnuConfig<String> task = dispatcher.createCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        return dispatcher.execute(task);
    }

    
    /**
     * Returns null outside GPON mode. Otherwise it combines two replies into a new RegisterInfo:
     * the serial number and registration state come from the registration query, and the auth
     * state comes from the auth-status query.
     */
    @Override
    public RegisterInfo getLinkStatus() throws IOException, InterruptedException {
        super.getLinkStatus();
        if (OnuState.getInstance().getMode() != PonType.GPON) return null;
        final RegisterInfo registerInfo = new RegisterInfo();
        final OnuConfig<RegisterInfo> task1 = dispatcher.createCommand(CommandId.G_GET_AUTHSTATUS.ordinal());
        final RegisterInfo status1 = dispatcher.execute(task1);
        final OnuConfig<RegisterInfo> task = dispatcher.createCommand(CommandId.G_GET_GPON_REG.ordinal());
        final RegisterInfo status2 = dispatcher.execute(task);
        registerInfo.setSerialNumber(status2.getSerialNumber());
        registerInfo.setState(status2.getRegisterState());
        registerInfo.setAuthState(status1.getState());
        return registerInfo;
    }

    
    /**
     * Runs the superclass hook, then returns the device's current ITMS config. configureItms
     * compares against this value.
     */
    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        final OnuConfig<ItmsConfig> task2 = dispatcher.createCommand(CommandId.EG_GET_ITMSCONFIG.ordinal());
        return dispatcher.execute(task2);
    }

    
    /**
     * Reads the value that setOnuId writes, through EG_GET_CMCC_GPON_ONU_PASSWORD.
     */
    @Override
    public String getSerialNumber() throws IOException, InterruptedException {
        super.getSerialNumber();
        final OnuConfig<String> task = dispatcher.createCommand(CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());
        return dispatcher.execute(task);
    }

    
    /**
     * Chooses the statistics command by firmware build date. A date at or after the fixed
     * threshold uses EG_GET_PON_RTX_STATIC2; an earlier date uses EG_GET_PON_RTX_STATIC. When
     * getVersionDate cannot parse the version, the superclass date decides which command is used.
     */
    @Override
    public PortStatistics getPonStatistics() throws IOException, InterruptedException {
        super.getPonStatistics();
        final Date onuVersion = getVersionDate();
        // firmware built from this date on answers the newer statistics command
        final Date fwVersion = parseDate("201706300000");
        if (fwVersion.compareTo(onuVersion)<=0){
            final OnuConfig<PortStatistics> task3 = dispatcher.createCommand(CommandId.EG_GET_PON_RTX_STATIC2.ordinal());
            return dispatcher.execute(task3);
        }
        final OnuConfig<PortStatistics> task2 = dispatcher.createCommand(CommandId.EG_GET_PON_RTX_STATIC.ordinal());
        return dispatcher.execute(task2);
    }

    
    /**
     * Runs the superclass hook, then returns the device's optical state as the online flag.
     */
    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        super.isOnline();
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_GET_OPTICAL_STATE.ordinal());
        return dispatcher.execute(task);
    }

    
    /**
     * Fixed false, without a device query.
     */
    @Override
    public boolean isOptical() {
        return false;
    }

    
    /**
     * Walks the ACS registration in three stages, each queried only when the previous one
     * succeeded: the OLT stage must report REGISTER_OLT_OK, then the connection stage must report
     * REGISTER_CHANNEL_OK, and then the completion stage is read. The returned step is the last
     * one actually queried, so a caller can tell how far registration got from its state.
     */
    @Override
    public RegisterStep getAuthResult() throws IOException, InterruptedException {
        super.getAuthResult();
        Logger.debug(tag, "getRegisterStatus: acs reg olt");
        final OnuConfig<RegisterStep> task3 = dispatcher.createCommand(CommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        RegisterStep ret = dispatcher.execute(task3);
        if (ret.state == RegisterResult.REGISTER_OLT_OK) {
            Logger.debug(tag, "getRegisterStatus: acs reg acsconn");
            final OnuConfig<RegisterStep> task = dispatcher.createCommand(CommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            ret = dispatcher.execute(task);
            if (ret.state == RegisterResult.REGISTER_CHANNEL_OK) {
                Logger.debug(tag, "getRegisterStatus: acs reg complete");
                final OnuConfig<RegisterStep> task2 = dispatcher.createCommand(CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                ret = dispatcher.execute(task2);
                Logger.debug(tag, "getRegisterStatus: acs reg return completereg");
            } else {
                Logger.debug(tag, "getRegisterStatus: acs reg return tr069");
            }
        } else{
            Logger.debug(tag, "getRegisterStatus: acs reg return loidauth");
        }
        return ret;
    }

    
    /**
     * The result of the reset command is ignored. After sending it, the method blocks for ten
     * seconds and returns true. setOnuType relies on this when it finishes with a reset.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        final OnuConfig<Boolean> task = dispatcher.createCommand(CommandId.EG_RESET.ordinal());
        dispatcher.execute(task);
        Thread.sleep(10000);
        return true;
    }

    /**
     * Merges five reads into the object from the basic common read. The later setters override the
     * earlier ones: the H248 MG controller port and the ephemeral-term-id uniform flag are first
     * taken from basic entry 0, then replaced by the values from the H248 common read.
     */
    @Override
    public VoipConfig getVoipConfig() throws IOException, InterruptedException {
        final OnuConfig<VoipConfig> task = dispatcher.createCommand(CommandId.EG_GET_VOIPBASICCOMMON.ordinal());
        final VoipConfig voipConfig = dispatcher.execute(task);
        final OnuConfig<VoipConfig> task1 = dispatcher.createCommand(CommandId.EG_GET_VOIPBASICENTRY0.ordinal());
        final VoipConfig voipConfig2 = dispatcher.execute(task1);
        final OnuConfig<VoipConfig> task2 = dispatcher.createCommand(CommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        final VoipConfig config3 = dispatcher.execute(task2);
        voipConfig.setAdvancedSipDomain(config3.getAdvancedSipDomain());
        voipConfig.setBasicSipDisplayNumber(voipConfig2.getBasicSipDisplayNumber());
        voipConfig.setH248EphemeralTermIdUniform(voipConfig2.getEphemeralTermIdUniform());
        voipConfig.setH248MgControlerPort(voipConfig2.getMgControlerPort());
        voipConfig.setEphemeralTermIdNum(voipConfig2.getEphemeralTermIdNum());
        voipConfig.setPortEnable(voipConfig2.isPortEnable());
        final OnuConfig<VoipConfig> task4 = dispatcher.createCommand(CommandId.EG_GET_VOIPH248_COMMON.ordinal());
        final VoipConfig voipConfig4 = dispatcher.execute(task4);
        final OnuConfig<VoipConfig> task5 = dispatcher.createCommand(CommandId.EG_GET_VOIPH248_ENTRY0.ordinal());
        final VoipConfig voipConfig5 = dispatcher.execute(task5);
        voipConfig.setH248DeviceId(voipConfig4.getH248DeviceId());
        voipConfig.setH248MgPort(voipConfig4.getH248MgPort());
        voipConfig.setH248MgControler(voipConfig4.getH248MgControler());
        voipConfig.setH248MgControlerPort(voipConfig4.getH248MgControlerPort());
        voipConfig.setH248SbMgControler(voipConfig4.getH248SbMgControler());
        voipConfig.setH248SbMgControlerPort(voipConfig4.getH248SbMgControlerPort());
        voipConfig.setH248EphemeralTermIdNum(voipConfig4.getH248EphemeralTermIdNum());
        voipConfig.setH248EphemeralTermIdUniform(voipConfig4.isH248EphemeralTermIdUniform());
        voipConfig.setH248PhysicalTermId(voipConfig5.getH248PhysicalTermId());
        Logger.debug(tag,"getVoIP: "+ voipConfig.toString());
        return voipConfig;
    }

    
    /**
     * Builds the result from two entries: the username and URL come from the CWMP entry, and the
     * password comes from the device-account entry.
     */
    @Override
    public OnuStateInfo getOnuStateInfo() throws IOException, InterruptedException {
        super.getOnuStateInfo();
        final OnuConfig<OnuStateInfo> task = dispatcher.createCommand(CommandId.EG_GET_ENTRY_CWMP.ordinal());
        final OnuStateInfo info = dispatcher.execute(task);
        final OnuConfig<OnuStateInfo> task2 = dispatcher.createCommand(CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        final OnuStateInfo info2 = dispatcher.execute(task2);
        return new OnuStateInfo(info.getUsername(),info2.getPassword(),info.getUrl());
    }

    /**
     * Runs the superclass hook, then returns the PON type reported by EG_CHECK_PON_TYPE.
     * getOnuCapabilities sends the same command.
     */
    @Override
    public PonType getOnuType() throws IOException, InterruptedException {
        super.getOnuType();
        final OnuConfig<PonType> task = dispatcher.createCommand(CommandId.EG_CHECK_PON_TYPE.ordinal());
        return dispatcher.execute(task);
    }
    /**
     * Reads the extended version and the PON type into a new DeviceInfo, copying the operator from
     * the version reply. It also sets OnuState's configured flag, which setWanServiceType reads.
     */
    @Override
    public DeviceInfo getOnuCapabilities() throws IOException, InterruptedException {
        super.getOnuCapabilities();
        final DeviceInfo info = new DeviceInfo();
        final OnuConfig<DeviceInfo> task2 = dispatcher.createCommand(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        final DeviceInfo refInfo = dispatcher.execute(task2);
        final OnuConfig<PonType> task3 = dispatcher.createCommand(CommandId.EG_CHECK_PON_TYPE.ordinal());
        PonType type = dispatcher.execute(task3);
        final String extendVersion1 = refInfo.extendVersion;
        // build date taken from the extended version string
        Date date = new Date(Long.MAX_VALUE);
        // Uses the same three-part rule as getVersionDate, but falls back to the largest Date
        // instead of the superclass date.
        if (!TextUtils.isEmpty(extendVersion1)) {
            final String[] parts = extendVersion1.trim().split("_");
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (parts.length == 3) {
                    date = simpleDateFormat.parse(parts[2]);
                }
            } catch (ParseException e) {
                // unparsable build date: keep the default
            }
        }
        info.extendVersion = refInfo.extendVersion;
        info.operator = refInfo.operator;
        info.ponType = type;
        // Configured means the build date is at or after the cutoff and the operator equals "cmcc"
        // ignoring case. A missing or unparsable build date keeps the largest Date, which
        // isAfterCutoffDate treats as after the cutoff, so a cmcc device then counts as
        // configured.
        OnuState.getInstance().setConfigured(isAfterCutoffDate(date)&&info.operator.equalsIgnoreCase("cmcc"));
        return info;
    }

    /**
     * Requests the LOID auth info for the mode currently held in OnuState. The log records only
     * whether the password is empty, never its value.
     */
    @Override
    public LoidAuthInfo getAccountConfig() throws IOException, InterruptedException {
        super.getAccountConfig();
        final OnuConfig<LoidAuthInfo> task = dispatcher.createCommand(CommandId.EG_GET_XPON_LOID_AUTH_INFO.ordinal());
        final LoidAuthInfo newLoi = dispatcher.execute(task, OnuState.getInstance().getMode());
        final String pwd = newLoi.getPassword();
         Logger.info(tag, TextUtils.isEmpty(pwd) ? "loid password: empty" : "loid password: set");
        return newLoi;
    }

    /**
     * Reads the GEM port, T-CONTs and LLID as three separate string commands and stores them on a
     * new PonInfo. No mode check is made, so all three commands are sent in both EPON and GPON
     * mode.
     */
    @Override
    public PonInfo getPonInfo() throws IOException, InterruptedException {
            Logger.debug(tag, "getLLIDReleated: ");
            PonInfo ponInfo = new PonInfo();
                final OnuConfig<String> ponTask = dispatcher.createCommand(CommandId.EG_GET_GEMPORT.ordinal());
            final String valueGemport = dispatcher.execute(ponTask);
                final OnuConfig<String> task1 = dispatcher.createCommand(CommandId.EG_GET_TCONTS.ordinal());
                final String valueTcont = dispatcher.execute(task1);
                final OnuConfig<String> task2 = dispatcher.createCommand(CommandId.EG_GET_LLID.ordinal());
                final String valueLlid = dispatcher.execute(task2);

                ponInfo.gemPort = valueGemport;
                ponInfo.tconts = valueTcont;
                ponInfo.llid = valueLlid;
            return ponInfo;
    }

}
