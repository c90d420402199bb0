/*
 * Drives a PON terminal through a CommandDispatcher by looking up command objects by CommandType
 * ordinal, invoking them with optional arguments and casting the results to the bean types the
 * OnuConfigController contract returns. setCommandDispatcher stores the dispatcher and binds the
 * command instances, so it has to run before any method that sends a command, because the invoker
 * field starts out null. Many overrides call the superclass method first and discard its return
 * before talking to the device. Write paths for WANs, GPON credentials, CPE settings, ITMS
 * settings and accounts end in saveDb, whose persist command depends on the firmware build date
 * from getVersionDate. Registration progress is kept across calls in two flags that
 * configureAccount clears and getAuthResult sets.
 */
package onu.adapter.impl;

import android.content.Context;
import android.text.TextUtils;

import onu.adapter.AdapterConfigs;
import onu.command2.OnuConfig;
import onu.command2.OnuConfigController;
import onu.dispatch.CommandDispatcher;
import app.onu.state.OnuState;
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
import com.ralvivan.support.openapi.onu.bean.LlidInfo;
import com.ralvivan.support.openapi.onu.bean.PortStatistics;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterStates;
import com.ralvivan.support.openapi.onu.bean.StringTriple;
import com.ralvivan.support.openapi.onu.bean.Tr069Status;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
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
 * Final subclass of OnuConfigController; the constructor only forwards the context and adapter
 * config, and no command can be sent until a dispatcher is supplied.
 */
public final class OnuAdapter extends OnuConfigController {

    /**
     * Log tag used by setOnuType and getPonInfo; the registration log lines in getAuthResult use
     * their own fixed tag instead.
     */
    private final String tag = OnuAdapter.class.getName();

    public OnuAdapter(Context context, AdapterConfigs.AdapterConfig config) {
        super(context, config);
    }

    /**
     * Set by getAuthResult once getLogInfo reports SUCCESS, so later polls skip the OLT stage;
     * configureAccount(LoidAuthInfo) puts it back to false.
     */
    private boolean oltRegistered = false;
    /**
     * Set by getAuthResult once the first TR069 WAN reports Connected, so later polls skip the
     * channel stage and its pause; configureAccount(LoidAuthInfo) puts it back to false.
     */
    private boolean tr069Connected = false;

    /**
     * Stays null until setCommandDispatcher receives a non-null dispatcher; a later null argument
     * leaves the earlier one in place.
     */
    private CommandDispatcher invoker;

    /**
     * Persists configuration on the device only for builds dated before the cutoff string
     * 170423_0000 in yyMMdd_HHmm form. A build date equal to or later than the cutoff returns true
     * without sending anything; an earlier one sends EG_SET_SAVE_DB and returns its Boolean. For
     * example a version of 170501_1200 returns true at once, while 170101_0000 goes to the device.
     * Each call also costs one device-info query through getVersionDate.
     */
    private boolean saveDb() throws IOException, InterruptedException {
        Date target = parseDate("170423_0000");
        Date version = getVersionDate();
        if (target.compareTo(version) <= 0) {
            return true;
        }
        OnuConfig save = invoker.getCommand(CommandType.EG_SET_SAVE_DB.ordinal());
        return (Boolean) invoker.invoke(save);
    }

    /**
     * Parses with the same yyMMdd_HHmm pattern that getVersionDate uses, so cutoffs and build
     * dates compare directly.
     */
    private static Date parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        //170423_0000
        try {
            // If parsing fails, the fallback returned below sorts after every real build date:
            // saveDb then always sends the save, while deleteWan(AreaCodeInfo) and getWanMode take
            // their early return.
            return format.parse(date);
        } catch (ParseException ignored) {
        }
        //一直返回一个很大的日期  就不会走这段逻辑了
        return new Date(Long.MAX_VALUE);
    }


    /**
     * Runs three separate queries and packs them with voltage as first, bias as second and
     * temperature as third, which is not the order they are fetched in; callers reading the triple
     * must follow this mapping.
     */
    @Override
    public StringTriple getOtherLinkState() throws IOException, InterruptedException {
        super.getOtherLinkState();
        OnuConfig invokerTemperature = invoker.getCommand(CommandType.EG_GET_TEMPERATURE.ordinal());
        String temperature = (String) invoker.invoke(invokerTemperature);
        OnuConfig invokerVoltage = invoker.getCommand(CommandType.EG_GET_VOLTAGE.ordinal());
        String voltage = (String) invoker.invoke(invokerVoltage);
        OnuConfig invokerBias = invoker.getCommand(CommandType.EG_GET_BIAS.ordinal());
        String bias = (String) invoker.invoke(invokerBias);
        StringTriple stringTriple = new StringTriple();
        stringTriple.setThird(temperature);
        stringTriple.setFirst(voltage);
        stringTriple.setSecond(bias);
        return stringTriple;
    }

    /**
     * Returns null whenever the shared OnuState mode is anything other than EPON, so callers must
     * null-check; otherwise the EPON registration query result is returned as ExtraInfo.
     */
    @Override
    public ExtraInfo getOpticalInfo() throws IOException, InterruptedException {
        super.getOpticalInfo();
        if (OnuState.getInstance().getMode() != OnuEnums.PonType.EPON) {
            return null;
        }
        // This local variable named invoker shadows the field, which is why the dispatcher is
        // reached through this.invoker on these two lines.
        OnuConfig invoker = this.invoker.getCommand(CommandType.E_GET_EPON_REG.ordinal());
        return (ExtraInfo) this.invoker.invoke(invoker);

    }

    /**
     * Reads the device's simulation mode and returns it directly as the WAN service type.
     */
    @Override
    public OnuEnums.WanServiceType getWanServiceType() throws IOException, InterruptedException {
        super.getWanServiceType();
        OnuConfig invoker = this.invoker.getCommand(CommandType.EG_GET_SIMULATION_MODE.ordinal());
        return (OnuEnums.WanServiceType) this.invoker.invoke(invoker);
    }

    /**
     * Reads the GPON serial number and password with two queries and pairs them; unlike
     * configureDeviceInfo it does not check the current PON mode first.
     */
    @Override
    public GponAuthInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        OnuConfig sn = invoker.getCommand(CommandType.G_GET_GPON_SN.ordinal());
        String invoke_sn = (String) invoker.invoke(sn);
        OnuConfig password = invoker.getCommand(CommandType.G_GET_GPON_PASSWORD.ordinal());
        String invoke_password = (String) invoker.invoke(password);
        return new GponAuthInfo(invoke_sn, invoke_password);
    }


    /**
     * Merges two device queries into one list: the WAN info query supplies the entries, and the
     * WAN name query only supplies display names. The result is always a new list, empty when the
     * info query returns null or nothing, in which case the name query is not sent.
     */
    @Override
    public java.util.ArrayList<Wan> getWanList() throws IOException, InterruptedException {
        super.getWanList();
        ArrayList<Wan> wans = null;
        ArrayList<Wan> temp = new ArrayList<>();
        OnuConfig invokerWanInfo = invoker.getCommand(CommandType.EG_GET_WAN_INFO.ordinal());
        wans = (ArrayList<Wan>) invoker.invoke(invokerWanInfo);
        if (wans != null && wans.size() != 0) {
            OnuConfig invokerWanName = invoker.getCommand(CommandType.EG_GET_WAN_NAME.ordinal());
            ArrayList<Wan> names = (ArrayList<Wan>) invoker.invoke(invokerWanName);
            if (names != null) {
                for (Wan nameWan : names) {
                    for (Wan wan : wans) {
                        // Matching is by substring: a name entry whose interface is, say,
                        // nas0_1.100 names the first WAN whose interface is nas0_1. The break
                        // stops after the first match per name entry, and WANs that no name entry
                        // matches keep whatever name they already had.
                        if (nameWan.getInterfaceName().contains(wan.getInterfaceName())) {
                            wan.setName(nameWan.getName());
                            break;
                        }
                    }
                }
            }
            temp.addAll(wans);
        }
        return temp;
    }


    /**
     * Sends the heartbeat command and returns its Boolean result.
     */
    @Override
    public boolean heartbeat() throws IOException, InterruptedException {
        super.heartbeat();
        OnuConfig command = invoker.getCommand(CommandType.EG_HEARTBEAT.ordinal());
        return (Boolean) invoker.invoke(command);
    }

    /**
     * Reads receive and transmit laser power as strings; isOnline treats the receive value in
     * first as the online signal.
     */
    @Override
    public NamePair getOnuState() throws IOException, InterruptedException {
        super.getOnuState();
        OnuConfig invokerRx = invoker.getCommand(CommandType.EG_GET_LASER_RX.ordinal());
        String rx = (String) invoker.invoke(invokerRx);
        OnuConfig invokerTx = invoker.getCommand(CommandType.EG_GET_LASER_TX.ordinal());
        String tx = (String) invoker.invoke(invokerTx);
        NamePair namePair = new NamePair();
        namePair.setFirst(rx);
        namePair.setSecond(tx);
        return namePair;
    }

    /**
     * Reads the rate limit; IOException or InterruptedException is printed and turned into -1, so
     * this is the one getter here that does not throw them.
     */
    @Override
    public int getWanLimit() {
        try {
            OnuConfig invoker = this.invoker.getCommand(CommandType.EG_GET_RATE.ordinal());
            return (Integer) this.invoker.invoke(invoker);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Fills the five CPE fields with one query each, in sequence; any exception aborts the whole
     * read and no partial object is returned.
     */
    @Override
    public ItmsAuthInfo getOnuSettings() throws IOException, InterruptedException {
        super.getOnuSettings();
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        OnuConfig invokerHardwareVersion = invoker.getCommand(CommandType.EG_GET_CPE_HARDWAREVERSION.ordinal());
        itmsAuthInfo.hardwareVersion = (String) invoker.invoke(invokerHardwareVersion);
        OnuConfig invokerSoftwareVersion = invoker.getCommand(CommandType.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        itmsAuthInfo.softwareVersion = (String) invoker.invoke(invokerSoftwareVersion);
        OnuConfig invokerManufacturerOUI = invoker.getCommand(CommandType.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        itmsAuthInfo.manufacturerOUI = (String) invoker.invoke(invokerManufacturerOUI);
        OnuConfig invokerModelName = invoker.getCommand(CommandType.EG_GET_CPE_MODELNAME.ordinal());
        itmsAuthInfo.modelName = (String) invoker.invoke(invokerModelName);
        OnuConfig invokerSerialNumber = invoker.getCommand(CommandType.EG_GET_CPE_SN.ordinal());
        itmsAuthInfo.serialNumber = (String) invoker.invoke(invokerSerialNumber);
        return itmsAuthInfo;
    }


    /**
     * Parses the extendVersion string from a fresh device-info query after trimming it, so a value
     * like " 170501_1200 " still parses. An empty string or one that fails the pattern falls back
     * to the superclass date. saveDb, configureOnuSettings, deleteWan(AreaCodeInfo) and getWanMode
     * all compare against this value.
     */
    @Override
    public Date getVersionDate() throws IOException, InterruptedException {
        String date = getOnuCapabilities().extendVersion;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        if (!TextUtils.isEmpty(date)) {
            date = date.trim();
            try {
                return simpleDateFormat.parse(date);
            } catch (ParseException e) {
            }
        }
        return super.getVersionDate();
    }

    /**
     * Creates a WAN only when no WAN of the same type is already listed, returning
     * FAIL_SERVICE_MODE_ALREADY_EXISTED otherwise. After a successful create the WAN list is
     * re-read so the superclass records the device's view of the new WAN rather than the request.
     */
    @Override
    public Wan.WanResult configureWan(Wan wan) throws IOException, InterruptedException {
        Wan.WanResult result = null;
        ArrayList<Wan> list = getWanList();
        if (containsWanType(list, wan)) {
            return Wan.WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        OnuConfig createInvoker = invoker.getCommand(CommandType.EG_CREATE_WAN.ordinal());
        result = (Wan.WanResult) invoker.invoke(createInvoker, wan);
        // A null create result is treated as FAIL so the comparisons below never see null.
        if (result == null) {
            result = Wan.WanResult.FAIL;
        }
        if (result == Wan.WanResult.SUCCESS) {
            //创建成功后 还需要从路由器中获取到wan的相关信息
            OnuConfig getWansInvoker = invoker.getCommand(CommandType.EG_GET_WAN_INFO.ordinal());
            ArrayList<Wan> foundWans = (ArrayList<Wan>) invoker.invoke(getWansInvoker);
            if (foundWans != null && foundWans.size() != 0) {
                // The first WAN with the requested service model is handed to the superclass; if
                // none matches, nothing is recorded, but the method still goes on to saveDb and
                // can report SUCCESS.
                for (Wan foundWan : foundWans) {
                    if (foundWan.getServiceModel() == wan.getServiceModel()) {
                        super.configureWan(foundWan);
                        break;
                    }
                }
            } else {
                // An empty or null re-read means the creation cannot be confirmed, so FAIL is
                // returned and saveDb is skipped.
                return Wan.WanResult.FAIL;
            }
        } else {
            return result;
        }
        // Only reached with SUCCESS; a failed save downgrades the result to FAIL even though the
        // WAN already exists on the device.
        if (result == Wan.WanResult.SUCCESS) {
            if (!(saveDb())) {
                return Wan.WanResult.FAIL;
            }
        }
        return result;
    }

    /**
     * Binds a fresh instance of each command class to the given dispatcher and keeps the
     * dispatcher for later getCommand lookups. A null argument is ignored entirely, leaving any
     * earlier dispatcher and bindings untouched.
     */
    @Override
    public void setCommandDispatcher(CommandDispatcher invoker) {
        if (invoker != null) {
            this.invoker = invoker;
            new SaveDbCommand().bind(invoker);
            new TemperatureQuery().bind(invoker);
            new VoltageQuery().bind(invoker);
            new BiasQuery().bind(invoker);
            new RxPowerQuery().bind(invoker);
            new TxPowerQuery().bind(invoker);
            new EponRegisterQuery().bind(invoker);
            new SimulationModeQuery().bind(invoker);
            new GponSnQuery().bind(invoker);
            GetBaseMacCommand getBaseMacCommand = new GetBaseMacCommand();
            getBaseMacCommand.bind(invoker);
            new GponPasswordQuery().bind(invoker);
            new GponSnSetCommand().bind(invoker);
            new GponPasswordSetCommand().bind(invoker);
            new WanInfoQuery().bind(invoker);
            new WanNameQuery().bind(invoker);
            new HeartbeatCommand().bind(invoker);
            new RateQuery().bind(invoker);
            new HardwareVersionQuery().bind(invoker);
            new SoftwareVersionQuery().bind(invoker);
            new OuiQuery().bind(invoker);
            new ModelNameQuery().bind(invoker);
            new SerialNumberQuery().bind(invoker);
            new OuiSetCommand().bind(invoker);
            new SerialNumberSetCommand().bind(invoker);
            new CreateWanCommand().bind(invoker);
            new RebootCommand().bind(invoker);
            new ResetCommand().bind(invoker);
            new AcsRegisterCommand().bind(invoker);
            GetInformStateCommand getInformStateCommand = new GetInformStateCommand();
            getInformStateCommand.bind(invoker);
            GetConnReqStateCommand getConnReqStateCommand = new GetConnReqStateCommand();
            getConnReqStateCommand.bind(invoker);
            new AcsUrlSetCommand().bind(invoker);
            GetRegisterStatusCommand getRegisterStatusCommand = new GetRegisterStatusCommand();
            getRegisterStatusCommand.bind(invoker);
            new AcsUserSetCommand().bind(invoker);
            new AcsPasswordSetCommand().bind(invoker);
            new AcsUrlQuery().bind(invoker);
            DeleteWanCommand deleteWanCommand = new DeleteWanCommand();
            deleteWanCommand.bind(invoker);
            new AcsPasswordQuery().bind(invoker);
            new ConnReqUserQuery().bind(invoker);
            new ConnReqPasswordQuery().bind(invoker);
            new ActivePartitionCommand().bind(invoker);
            new RdpaWanTypeCommand().bind(invoker);
            new TftpUpdateCommand().bind(invoker);
            new LoidSetCommand().bind(invoker);
            GetAcsUsernameCommand getAcsUsernameCommand = new GetAcsUsernameCommand();
            getAcsUsernameCommand.bind(invoker);
            new AreaCodeSetCommand().bind(invoker);
            new FusePonQuery().bind(invoker);
            new MappingLanQuery().bind(invoker);
            new MappingLanSetCommand().bind(invoker);
            new GponRegisterQuery().bind(invoker);
            new PonStatisticsQuery().bind(invoker);
            SetConnReqUsernameCommand setConnReqUsernameCommand = new SetConnReqUsernameCommand();
            setConnReqUsernameCommand.bind(invoker);
            SetConnReqPasswordCommand setConnReqPasswordCommand = new SetConnReqPasswordCommand();
            setConnReqPasswordCommand.bind(invoker);
            new IssueResultQuery().bind(invoker);
            new DeviceInfoQuery().bind(invoker);
            new LoidInfoQuery().bind(invoker);
            new TcontCountQuery().bind(invoker);
            new LlidQuery().bind(invoker);
            new LoidAuthQuery().bind(invoker);
            new EponLoidAuthQuery().bind(invoker);
            new GponLoidAuthQuery().bind(invoker);
            GetAreaCodeCommand getAreaCodeCommand = new GetAreaCodeCommand();
            getAreaCodeCommand.bind(invoker);
            SetSimulationModeCommand setSimulationModeCommand = new SetSimulationModeCommand();
            setSimulationModeCommand.bind(invoker);
        }
    }

    /**
     * Sends the reboot command after the superclass step and returns its Boolean result without
     * waiting.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        OnuConfig command = invoker.getCommand(CommandType.EG_REBOOT.ordinal());
        return (Boolean) invoker.invoke(command);
    }


    /**
     * Only delegates to the superclass and reports true; no command is sent to the device.
     */
    @Override
    public boolean setModel(EponAuthInfo auth) throws IOException, InterruptedException {
        super.setModel(auth);
        return true;
    }

    /**
     * Returns false without touching the device unless the shared mode is GPON. Both the serial
     * and password writes are always sent, even if the first fails; saveDb runs only when both
     * report true, because && stops at the first false.
     */
    @Override
    public boolean configureDeviceInfo(GponAuthInfo info) throws IOException, InterruptedException {
        if (OnuState.getInstance().getMode() != OnuEnums.PonType.GPON) {
            return false;
        }

        super.configureDeviceInfo(info);
        OnuConfig sn = invoker.getCommand(CommandType.G_SET_GPON_SN.ordinal());
        boolean result1 = (Boolean) invoker.invoke(sn, info.getSn());
        OnuConfig password = invoker.getCommand(CommandType.G_SET_GPON_PASSWORD.ordinal());
        boolean result2 = (Boolean) invoker.invoke(password, info.getPassword());
        return result1 && result2 && saveDb();
    }

    /**
     * Writes OUI first and then serial number; saveDb runs only when both writes report true.
     * setOnuType also calls this with values rebuilt from the stored record.
     */
    @Override
    public boolean configureOnuSettings(ItmsAuthInfo info) throws IOException, InterruptedException {
        super.configureOnuSettings(info);
        // newer firmware is skipped unless the update is forced
        if (!info.isForceUpdate() && parseDate("160709_2200").compareTo(getVersionDate()) <= 0) {
            return true;
        }
        OnuConfig oui = invoker.getCommand(CommandType.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        boolean ouiResult = (Boolean) invoker.invoke(oui, info.manufacturerOUI);
        OnuConfig sn = invoker.getCommand(CommandType.EG_SET_CPE_SN.ordinal());
        boolean snResult = (Boolean) invoker.invoke(sn, info.serialNumber);
        return ouiResult && snResult && saveDb();
    }

    /**
     * Clears both registration flags before sending the ACS register command, so the next
     * getAuthResult starts again from the OLT stage.
     */
    @Override
    public boolean configureAccount(LoidAuthInfo info) throws IOException, InterruptedException {
        super.configureAccount(info);
        oltRegistered = false;
        tr069Connected = false;
        OnuConfig command = invoker.getCommand(CommandType.EG_SET_ACS_REGISTER.ordinal());
        return (Boolean) invoker.invoke(command, info);
    }

    /**
     * Returns the superclass result unchanged; isLinkUp, which rewrites the optical-to-LAN
     * mapping, runs only while logging is enabled and its result is discarded.
     */
    @Override
    public boolean configureAccount(LoidAuthInfo loid, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean accountConfig = super.configureAccount(loid, areaCodeInfo);
        if (Logger.isEnabled()) {
            isLinkUp();
        }
        return accountConfig;
    }

    /**
     * Reads the current ITMS settings as a baseline and sends a set command only for each field
     * that differs by equalsIgnoreEmpty. Flags for untouched fields stay true, so if only the URL
     * changed, one command is sent and saveDb follows when it succeeds. Any failed write returns
     * false before saving.
     */
    @Override
    public boolean configureItms(ItmsConfig config) throws IOException, InterruptedException {
        super.configureItms(config);
        ItmsConfig oldItmsConfig = getItmsConfig();
        boolean url = true, user = true, password = true, connectUser = true, connectPassword = true;

        if (!equalsIgnoreEmpty(oldItmsConfig.getUrl(), config.getUrl())) {
            OnuConfig url_ = invoker.getCommand(CommandType.EG_SET_TR069ACS_URL.ordinal());
            url = (Boolean) invoker.invoke(url_, config.getUrl());
        }
        if (!equalsIgnoreEmpty(oldItmsConfig.getAcsUser(), config.getAcsUser())) {
            OnuConfig user_ = invoker.getCommand(CommandType.EG_SET_TR069ACS_USERNAME.ordinal());
            user = (Boolean) invoker.invoke(user_, config.getAcsUser());
        }
        if (!equalsIgnoreEmpty(oldItmsConfig.getAcsPassword(), config.getAcsPassword())) {
            OnuConfig password_ = invoker.getCommand(CommandType.EG_SET_TR069ACS_PASSWORD.ordinal());
            password = (Boolean) invoker.invoke(password_, config.getAcsPassword());
        }
        if (!equalsIgnoreEmpty(oldItmsConfig.getRequestUser(), config.getRequestUser())) {
            OnuConfig connectUser_ = invoker.getCommand(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            connectUser = (Boolean) invoker.invoke(connectUser_, config.getRequestUser());
        }
        if (!equalsIgnoreEmpty(oldItmsConfig.getRequestPassword(), config.getRequestPassword())) {
            OnuConfig connectPassword_ = invoker.getCommand(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            connectPassword = (Boolean) invoker.invoke(connectPassword_, config.getRequestPassword());
        }

        boolean b = url && user && password && connectUser && connectPassword;
        if (!b) {
            return false;
        }
        return saveDb();
    }

    /**
     * Switches the active partition and RDPA WAN type to the requested PON type, rewrites the CPE
     * OUI and serial from the first stored ITMS record, waits five seconds and resets. The return
     * combines the partition, WAN-type and reset results, while the outcome of
     * configureOnuSettings is ignored.
     */
    @Override
    public boolean setOnuType(OnuEnums.PonType ponType) throws IOException, InterruptedException {
        super.setOnuType(ponType);
        OnuConfig setActivePartition = invoker.getCommand(CommandType.EG_ACTIVE_PARTITION.ordinal());
        boolean invoke = (Boolean) invoker.invoke(setActivePartition, ponType);

        OnuConfig setPspSetRdpaWanType = invoker.getCommand(CommandType.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        boolean success5 = (Boolean) invoker.invoke(setPspSetRdpaWanType, ponType);

        try {
            List<ItmsAuthInfo> all = itmsAuthDao.queryAll();
            if (all != null && all.size() != 0) {
                ItmsAuthInfo itmsAuthInfo = all.get(0);
                String manufacturerOUI = itmsAuthInfo.manufacturerOUI;
                String serialNumber = itmsAuthInfo.serialNumber;

                // For any type other than EPON or GPON the stored OUI is kept unchanged.
                switch (ponType) {
                    case EPON:
                        manufacturerOUI = "001A07";
                        //epon的 oui改为 001A07
                        break;
                    case GPON:
                        manufacturerOUI = "001A06";
                        //gpon的 oui 改为001A06
                        break;
                    default:
                        break;
                }

                // The serial becomes head, then OUI, then the last six characters of the stored
                // serial: a stored ABCDEF123456 with GPON gives 53454001A06123456. A stored serial
                // shorter than six characters makes substring throw
                // StringIndexOutOfBoundsException, which the SQLException handler does not catch.
                String head = "53454";
                String vendorCode = manufacturerOUI;
                String macLast = serialNumber.substring(serialNumber.length() - 6);
                serialNumber = head + vendorCode + macLast;
                itmsAuthInfo.manufacturerOUI = manufacturerOUI;
                itmsAuthInfo.serialNumber = serialNumber;
                // Whether the new OUI and serial reach the device still depends on the stored
                // record's force-update flag and the firmware date check inside
                // configureOnuSettings.
                configureOnuSettings(itmsAuthInfo);
            } else {
                Logger.w(tag, "没有找到相关的ITMS配置");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Thread.sleep(5000);
        boolean success2 = reset();
        return invoke && success5 && success2;
    }

    /**
     * Sends the simulation mode set command with the requested service type and returns its
     * Boolean result.
     */
    @Override
    public boolean setWanServiceType(OnuEnums.WanServiceType wanServiceType) throws IOException, InterruptedException {
        super.setWanServiceType(wanServiceType);
        OnuConfig command = invoker.getCommand(CommandType.EG_SET_SIMULATION_MODE.ordinal());
        return (Boolean) invoker.invoke(command, wanServiceType);
    }

    /**
     * Passes a fixed IP string in the password position of setSnWithPassword, so the TFTP command
     * receives it as its third argument.
     */
    @Override
    public boolean setSerialNumberWithType(String serialNumber, OnuEnums.PonType ponType) throws IOException, InterruptedException {
        final String defaultIp = "192.168.2.2";
        return setSnWithPassword(serialNumber, defaultIp, ponType);
    }

    /**
     * The ip argument travels in the password position, with GPON forced as the PON type.
     */
    @Override
    public boolean setCredentials(String credentials, String ip) throws IOException, InterruptedException {
        return setSnWithPassword(credentials, ip, OnuEnums.PonType.GPON);
    }

    /**
     * Calls super.setCredentials rather than super.setSnWithPassword, then sends the TFTP update
     * command with type, serial and password. It always blocks fifteen seconds after the command,
     * whatever its result, before returning.
     */
    @Override
    public boolean setSnWithPassword(String serialNumber, String password, OnuEnums.PonType ponType) throws IOException, InterruptedException {
        super.setCredentials(serialNumber, password);
        OnuConfig command1 = invoker.getCommand(CommandType.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean invoke = (Boolean) invoker.invoke(command1, ponType, serialNumber, password);
        Thread.sleep(15000);
        return invoke;
    }

    /**
     * Delegates to setOnuId, so both end in the same GPON password write.
     */
    @Override
    public boolean setOnuPassword(String onuPassword) throws IOException, InterruptedException {
        return setOnuId(onuPassword);
    }

    /**
     * Writes the given id with the G_SET_GPON_PASSWORD command.
     */
    @Override
    public boolean setOnuId(String onuId) throws IOException, InterruptedException {
        super.setOnuId(onuId);
        OnuConfig command = invoker.getCommand(CommandType.G_SET_GPON_PASSWORD.ordinal());
        return (Boolean) invoker.invoke(command, onuId);
    }


    /**
     * Removes any existing WAN of this type through updateWan and creates it again through
     * configureWan. A missing WAN (FAIL_WAN_NO_EXIST) is not an error here, so the create still
     * runs; any other failure from the removal is returned as is. Since both helpers already call
     * saveDb on success, this path can save up to three times.
     */
    @Override
    public Wan.WanResult deleteWan(Wan wan) throws IOException, InterruptedException {
        Wan.WanResult wanResult = updateWan(wan);
        if (wanResult == Wan.WanResult.SUCCESS || wanResult == Wan.WanResult.FAIL_WAN_NO_EXIST) {
            wanResult = configureWan(wan);
            if (wanResult == Wan.WanResult.SUCCESS) {
                if (!(saveDb())) {
                    return Wan.WanResult.FAIL;
                }
            }
        }
        return wanResult;
    }

    /**
     * Sends the LOID password command with the whole info object; saveDb runs only when that
     * command reports true.
     */
    @Override
    public boolean deleteAccount(LoidAuthInfo info) throws IOException, InterruptedException {
        super.deleteAccount(info);
        OnuConfig command = invoker.getCommand(CommandType.EG_SET_LOID_PWD.ordinal());
        boolean emptyLoid = (Boolean) invoker.invoke(command, info);
        boolean b = emptyLoid;
        if (b) {
            b = saveDb();
        }
        return b;
    }

    /**
     * Returns FAIL_WAN_NO_EXIST when no WAN of this type is listed; otherwise sends EG_DEL_WAN.
     * Only on SUCCESS does the superclass record the change and saveDb run, and a failed save
     * turns the result into FAIL.
     */
    @Override
    public Wan.WanResult updateWan(Wan wan) throws IOException, InterruptedException {
        ArrayList<Wan> list = getWanList();
        if (!containsWanType(list, wan)) {
            return Wan.WanResult.FAIL_WAN_NO_EXIST;
        }
        OnuConfig command = invoker.getCommand(CommandType.EG_DEL_WAN.ordinal());
        Wan.WanResult result = (Wan.WanResult) invoker.invoke(command, wan);
        if (result == Wan.WanResult.SUCCESS) {
            super.updateWan(wan);
        }
        if (result == Wan.WanResult.SUCCESS) {
            if (!(saveDb())) {
				return Wan.WanResult.FAIL;
			}
        }
        return result;
    }

    @Override
    public boolean isNetworkReady() throws IOException, InterruptedException {
        return super.isNetworkReady();
    }

    /**
     * Uses the opposite cutoff check from saveDb: builds dated at or before 170423_0000 return
     * true without sending the area code. Later builds send it, and any exception from that
     * command is also reported as true. Exceptions from getVersionDate still propagate, since that
     * call sits outside the try.
     */
    @Override
    public boolean deleteWan(AreaCodeInfo info) throws IOException, InterruptedException {
        super.deleteWan(info);
        Date target = parseDate("170423_0000");
        Date version = getVersionDate();
        if (target.compareTo(version) >= 0) {
            return true;
        }
        OnuConfig command = invoker.getCommand(CommandType.EG_SET_AREA_CODE.ordinal());
        try {
        boolean b = (Boolean) invoker.invoke(command, info);
        return b;
        } catch (Exception e) {
			return true;
        }
    }


    /**
     * Wraps the device's base MAC, read with EG_GET_BASE_MAC, in an EponAuthInfo.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        OnuConfig command = invoker.getCommand(CommandType.EG_GET_BASE_MAC.ordinal());
        String mac = (String) invoker.invoke(command);
        EponAuthInfo eponAuthInfo = new EponAuthInfo(mac);
        return eponAuthInfo;
    }

    /**
     * Reports that an update is needed only when the device is not a fused PON; the other argument
     * is not examined.
     */
    @Override
    protected boolean needsUpdate(AreaCodeInfo other) {
        return !isFusePon();
    }

    /**
     * Starts as true so that an IOException or InterruptedException counts as fused; needsUpdate
     * then returns false and getLogInfo uses the generic LOID auth query.
     */
    private boolean isFusePon() {
        boolean flag = true;
        OnuConfig command = invoker.getCommand(CommandType.EG_GET_FUSE_PON.ordinal());
        try {
            flag = (Boolean) invoker.invoke(command);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return flag;
    }


    @Override
    public boolean isReady() {
        return super.isReady();
    }

    /**
     * Reads the mapped LAN name and falls back to lan0 when it is null or empty, then maps the
     * optical port to that LAN. The write result is ignored, so the returned value comes only from
     * the superclass check.
     */
    @Override
    public boolean isLinkUp() throws IOException, InterruptedException {
        OnuConfig command = invoker.getCommand(CommandType.EG_GET_MAPPING_LAN.ordinal());
        String lan = (String) invoker.invoke(command);
        if (TextUtils.isEmpty(lan)) {
            lan = "lan0";
        }
        OnuConfig command1 = invoker.getCommand(CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        invoker.invoke(command1, lan);
        return super.isLinkUp();
    }

    /**
     * Returns the same value as getSerialNumber.
     */
    @Override
    public String getFirmwareVersion() throws IOException, InterruptedException {
        return getSerialNumber();
    }

    /**
     * Returns null whenever the shared mode is not GPON; otherwise the GPON registration query
     * result is returned as RegisterInfo.
     */
    @Override
    public RegisterInfo getLinkStatus() throws IOException, InterruptedException {
        super.getLinkStatus();
        if (OnuState.getInstance().getMode() != OnuEnums.PonType.GPON) {
            return null;
        }
        OnuConfig invoker = this.invoker.getCommand(CommandType.G_GET_GPON_REG.ordinal());
        return (RegisterInfo) this.invoker.invoke(invoker);
    }

    /**
     * Reads the five ACS values with one query each; configureItms uses this as the baseline to
     * decide which fields to write.
     */
    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        OnuConfig url = invoker.getCommand(CommandType.EG_GET_TR069ACS_URL.ordinal());
        String invoke_url = (String) invoker.invoke(url);

        OnuConfig user = invoker.getCommand(CommandType.EG_GET_TR069ACS_USERNAME.ordinal());
        String invoke_user = (String) invoker.invoke(user);

        OnuConfig password = invoker.getCommand(CommandType.EG_GET_TR069ACS_PASSWORD.ordinal());
        String invoke_password = (String) invoker.invoke(password);

        OnuConfig request_user = invoker.getCommand(CommandType.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        String invoke_request_user = (String) invoker.invoke(request_user);

        OnuConfig request_password = invoker.getCommand(CommandType.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        String invoke_request_password = (String) invoker.invoke(request_password);

        return new ItmsConfig(invoke_url, invoke_user, invoke_password, invoke_request_user, invoke_request_password);
    }

    /**
     * Answers with the result of the G_GET_GPON_PASSWORD query.
     */
    @Override
    public String getSerialNumber() throws IOException, InterruptedException {
        OnuConfig invoker = this.invoker.getCommand(CommandType.G_GET_GPON_PASSWORD.ordinal());
        return (String) this.invoker.invoke(invoker);
    }

    /**
     * Starts from the superclass value and returns it for builds at or before the cutoff and
     * whenever anything throws. Because getVersionDate is inside the try here, a failed version
     * read also falls back instead of propagating.
     */
    @Override
    public AreaCodeInfo getWanMode() {
        AreaCodeInfo wanMode = super.getWanMode();
        try {
            Date target = parseDate("170423_0000");
            Date version = getVersionDate();
            if (target.compareTo(version) >= 0) {
			    return wanMode;
		    }
            OnuConfig invoker = this.invoker.getCommand(CommandType.EG_GET_AREA_CODE.ordinal());
            return (AreaCodeInfo) this.invoker.invoke(invoker);
        } catch (Exception e) {
            return wanMode;
        }
    }


    /**
     * Reads the PON port statistics with EG_GET_PON_STAT and returns the cast result.
     */
    @Override
    public PortStatistics getPonStatistics() throws IOException, InterruptedException {
        super.getPonStatistics();
        OnuConfig invoker = this.invoker.getCommand(CommandType.EG_GET_PON_STAT.ordinal());
        return (PortStatistics) this.invoker.invoke(invoker);
    }

    /**
     * Online means the receive power from getOnuState is present and not NA in any case: -18.5
     * gives true, while an empty string or na gives false. The transmit value is not consulted.
     */
    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        boolean hasNamePair;
        super.isOnline();
        NamePair namePair = getOnuState();
        if (namePair == null) {
            hasNamePair = false;
        } else {
            String first = namePair.getFirst();
            if (TextUtils.isEmpty(first) || "NA".equalsIgnoreCase(first)) {
                hasNamePair = false;
            } else {
                hasNamePair = true;
            }
        }
        return hasNamePair;
    }

    /**
     * Always reports false; no device query is made.
     */
    @Override
    public boolean isOptical() {
        return false;
    }

    /**
     * Walks registration in three stages: OLT authentication via getLogInfo, then a connected
     * TR069 WAN, then the device's ACS registration status. The first failing stage returns a step
     * built by toRegisterStep. Stages already passed are remembered in oltRegistered and
     * tr069Connected, so repeated polls do not re-query them.
     */
    @Override
    public RegisterStates.RegisterStep getAuthResult() throws IOException, InterruptedException {
        super.getAuthResult();
        Logger.d("mine", "getRegisterStatus: 获取零配置状态");
        if (!oltRegistered) {
            AuthResult logInfo = getLogInfo();
            AuthResult.AuthStatus status = logInfo.getStatus();
            oltRegistered = status == AuthResult.AuthStatus.SUCCESS;
            if (!oltRegistered) {
                RegisterStates.RegisterResult registerResult;
                // The default label written first still applies only to statuses not listed below;
                // each listed auth failure maps to its own OLT failure result.
                switch (status) {
                    default:
                        registerResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL;
                        break;
                    case FAIL_AUTH_REGISTER_COMPLETE:
                        registerResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                        break;
                    case FAIL_AUTH_LOID_NOT_EXIST:
                        registerResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        break;
                    case FAIL_AUTH_PASSWORD_ERROR:
                        registerResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        break;
                    case FAIL_AUTH_LOID_CONFLICT:
                        registerResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                        break;
                }
                Logger.d("mine", "getRegisterStatus: OLT注册失败-->" + status.toString());
                return toRegisterStep(registerResult);
            } else {
                Logger.d("mine", "getRegisterStatus: OLT注册成功");
            }
        }
        // Only the first TR069 WAN in the list is considered; if there is none, or it is not
        // Connected, the step is REGISTER_CHANNEL_FAIL.
        if (!tr069Connected) {
            ArrayList<Wan> wanList = getWanList();
            Wan targetWan = null;
            if (wanList != null) {
                for (Wan wan : wanList) {
                    if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
                        targetWan = wan;
                        tr069Connected = wan.getWanState() == Wan.WanState.Connected;
                        break;
                    }
                }
            }
            if (!tr069Connected) {
                RegisterStates.RegisterResult registerResult = RegisterStates.RegisterResult.REGISTER_CHANNEL_FAIL;
                Logger.d("mine", "getRegisterStatus: 获取管理通道失败:wan-->" + (targetWan != null ? targetWan.toString() : "null"));
                return toRegisterStep(registerResult);
            } else {
                Logger.d("mine", "getRegisterStatus: 获取管理通道成功:wan-->" + (targetWan != null ? targetWan.toString() : "null"));
                // short pause before the registration result is queried
                Thread.sleep(5000);
            }
        }
        // Reached only after both earlier stages pass; the device's status result is returned
        // directly as the step.
        OnuConfig command = invoker.getCommand(CommandType.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        return (RegisterStates.RegisterStep) invoker.invoke(command);
    }

    /**
     * Builds a step whose phase is derived from the state field it inherits from RegisterStep: OLT
     * results map to REGISTER_OLT, channel results to DOWN_MANAGER_CHANNEL, ACS results to
     * REGISTER_ACS, REGISTER_OK to SUCCESS and REGISTER_POK to START. Any state not listed gives a
     * null phase.
     */
    private RegisterStates.RegisterStep toRegisterStep(RegisterStates.RegisterResult registerResult) {
        return new RegisterStates.RegisterStep(registerResult) {
            @Override
            public RegisterStates.RegisterPhase getPhase() {
                switch (state) {
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return RegisterStates.RegisterPhase.DOWN_BUSINESS;
                    case REGISTER_CHANNEL_FAIL:
                    case REGISTER_CHANNEL_OK:
                        return RegisterStates.RegisterPhase.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_OK:
                    case REGISTER_OLT:
                    case REGISTER_OLT_TIMEOUT:
                        return RegisterStates.RegisterPhase.REGISTER_OLT;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return RegisterStates.RegisterPhase.REGISTER_ACS;
                    case REGISTER_OK:
                        return RegisterStates.RegisterPhase.SUCCESS;
                    case REGISTER_POK:
                        return RegisterStates.RegisterPhase.START;
                }
                return null;
            }
        };
    }

    /**
     * Reads the hardware version before resetting, since any version string containing V1.0
     * changes the recovery path. The reset command's result and any exception it throws are
     * ignored, and the method always returns true; failures from getOnuCapabilities itself still
     * propagate.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        boolean v10 = false;
        DeviceInfo caps = getOnuCapabilities();
        if (caps != null) {
            String hardwareVersion = caps.hardwareVersion;
            if (!TextUtils.isEmpty(hardwareVersion)) {
                if (hardwareVersion.contains("V1.0")) {
                    v10 = true;
                }
            }
        }
        try {
            OnuConfig invoker = this.invoker.getCommand(CommandType.EG_RESET.ordinal());
            this.invoker.invoke(invoker);

        } catch (Exception ignored) {

        }

        // V1.0 hardware restarts the inherited callback with a one-second gap; other hardware
        // simply waits five seconds.
        if (v10) {
            callback.stop();
            Thread.sleep(1000);
            callback.start();
        } else {
            Thread.sleep(5000);
        }
        return true;
    }

    /**
     * Queries inform state, connection-request state and issue result in that order, but the
     * Tr069Status constructor takes them as inform, issue, connection-request.
     */
    @Override
    public Tr069Status getOnuStateInfo() throws IOException, InterruptedException {
        super.getOnuStateInfo();
        OnuConfig command1 = invoker.getCommand(CommandType.EG_GET_TR069_STATUS_INFORM.ordinal());
        Tr069Status.InformState informState = (Tr069Status.InformState) invoker.invoke(command1);
        OnuConfig command2 = invoker.getCommand(CommandType.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        Tr069Status.ConnReqState connReqState = (Tr069Status.ConnReqState) invoker.invoke(command2);
        OnuConfig command3 = invoker.getCommand(CommandType.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        Tr069Status.IssueResult issueResult = (Tr069Status.IssueResult) invoker.invoke(command3);
        Tr069Status status = new Tr069Status(informState, issueResult, connReqState);
        return status;
    }

    /**
     * Sends the same device-info query as getOnuCapabilities and keeps only its PON type.
     */
    @Override
    public OnuEnums.PonType getOnuType() throws IOException, InterruptedException {
        super.getOnuType();
        OnuConfig command = invoker.getCommand(CommandType.EG_GET_DEV_INFO.ordinal());
        DeviceInfo invoke = (DeviceInfo) invoker.invoke(command);
        return invoke.ponType;
    }

    /**
     * Each call sends a fresh EG_GET_DEV_INFO query; getVersionDate and reset both rely on it, so
     * every saveDb check costs one device round trip.
     */
    @Override
    public DeviceInfo getOnuCapabilities() throws IOException, InterruptedException {
        super.getOnuCapabilities();
        OnuConfig command = invoker.getCommand(CommandType.EG_GET_DEV_INFO.ordinal());
        DeviceInfo invoke = (DeviceInfo) invoker.invoke(command);
        return invoke;
    }


    /**
     * A password that comes back as two literal double-quote characters is normalised to the empty
     * string, so callers never see the quotes.
     */
    @Override
    public LoidAuthInfo getAccountConfig() throws IOException, InterruptedException {
        super.getAccountConfig();
        OnuConfig command = invoker.getCommand(CommandType.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo invoke = (LoidAuthInfo) invoker.invoke(command);
        String password = invoke.getPassword();
        if ("\"\"".equals(password)) {
            invoke.setPassword("");
        }
        return invoke;
    }


    /**
     * Sends the TCONT count and LLID queries regardless of the current PON mode, and fixes the PON
     * id to 0; unlike most overrides, no superclass method is called.
     */
    @Override
    public LlidInfo getPonInfo() throws IOException, InterruptedException {
        Logger.d(tag, "getLLIDReleated: ");
        LlidInfo ponInfo = new LlidInfo();
        //获取TCONT
        OnuConfig command = invoker.getCommand(CommandType.G_GET_PON_TCONT_COUNT.ordinal());
        String invokeTcont = (String) invoker.invoke(command);

        //获取LLID
        OnuConfig llidRelated = invoker.getCommand(CommandType.E_GET_PON_INFO_LLID.ordinal());
        String invoke_LLID = (String) invoker.invoke(llidRelated);
        ponInfo.ponId = "0";
        ponInfo.tcontCount = invokeTcont;
        ponInfo.llid = invoke_LLID;

        return ponInfo;
    }

    /**
     * A fused PON always uses the generic LOID auth query; otherwise the EPON or GPON query is
     * chosen from the shared mode, and any other mode leaves the command null when it is passed to
     * invoke.
     */
    @Override
    public AuthResult getLogInfo() throws IOException, InterruptedException {
        super.getLogInfo();
        OnuConfig command = null;
        if (isFusePon()) {
            command = invoker.getCommand(CommandType.EG_GET_LOID_AUTH.ordinal());
        } else {
            //判断onu类型 然后拿到不一样的日志
            switch (OnuState.getInstance().getMode()) {
                case EPON:
                    command = invoker.getCommand(CommandType.E_GET_LOID_AUTH.ordinal());
                    break;
                case GPON:
                    command = invoker.getCommand(CommandType.G_GET_LOID_AUTH.ordinal());
                    break;
                default:
                    break;
            }
        }
        return (AuthResult) invoker.invoke(command);
    }
}
