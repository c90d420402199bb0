/*
 * Drives one vendor's optical network terminal by turning each controller operation into one or
 * more device commands: each command is fetched from the CommandDispatcher by CommandType ordinal
 * and run through its execute methods. Most overrides call the superclass version first and then
 * build their own result. A dispatcher must be installed with setInvoker before any method that
 * issues a command, because every lookup goes through the manager field. Several writes depend on
 * the firmware build stamp, parsed from the extended version string, to decide whether to handle
 * the area code and whether to persist changes with an explicit save-database command.
 * Registration progress is kept across repeated getAuthResult calls in two flags that
 * configureAccount clears.
 */
package app.onu.control;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.AuthResult.AuthStatus;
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
import com.ralvivan.support.openapi.onu.bean.Tr069Status;
import com.ralvivan.support.openapi.onu.bean.Tr069Status.ConnReqStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Status.InformStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Status.IssueResult;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.WanResult;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.WanServiceType;
import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.Utils;

import app.device.onu.core.adapter.config.AdapterConfigs;

import app.onu.state.OnuState;

import onu.command2.OnuConfig;
import onu.command2.OnuConfigController;
import app.device.onu.core.control.dispatch.CommandDispatcher;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 厂家具体光猫操控实现类
 */
public final class OnuDeviceImpl extends OnuConfigController {

    /**
     * 日志TAG
     */
    private final String TAG = OnuDeviceImpl.class.getName();

    /**
     * 命令调度实例
     */
    private CommandDispatcher manager;

    /**
     * 注册成功
     */
    private boolean registered = false;

    /**
     * 管理通道
     */
    private boolean channelReady = false;

    /**
     * Passes the context and adapter configuration straight to the superclass. The manager field
     * stays null until setInvoker supplies a dispatcher.
     */
    public OnuDeviceImpl(Context context, AdapterConfigs.AdapterConfig configs) {
        super(context, configs);
    }

    /**
     * 保存配置到光猫数据库
     */
    private boolean saveDb() throws IOException, InterruptedException {
        //判断版本号(170423_0000)， 版本比较高，可以不用保存数据
        if (parseVersionDate("170423_0000").compareTo(getVersionDate()) <= 0) {
            // parseVersionDate(threshold).compareTo(device) <= 0 means the device build is the
            // same as or later than the threshold, so no command is sent. If the threshold string
            // could not be parsed, it becomes the maximum date, this test is false, and the save
            // command always runs.
            return true;
        } else {
            // Older builds need an explicit save. Callers chain this as result && saveDb(), so a
            // failed save turns an otherwise successful write into a failure.
            OnuConfig config = manager.getCommand(CommandType.EG_SET_SAVE_DB.ordinal());
            return manager.execute(config);
        }

    }

    /**
     * 获取熔点PON开关
     *
     * @return true开启
     */
    private boolean isFusePon() {
        //熔点PON
        OnuConfig config = manager.getCommand(CommandType.EG_GET_FUSE_PON.ordinal());
        // Any IOException or InterruptedException from the query only prints its stack trace, and
        // the method then returns true. A failed query is therefore treated as fuse PON being on,
        // which makes needsUpdate return false and makes getLogInfo pick the combined LOID
        // command.
        try {
            return manager.execute(config);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isNetworkReady() throws IOException, InterruptedException {
        // Delegates unchanged; no device command is involved.
        return super.isNetworkReady();
    }

    @Override
    public EponAuthInfo getDeviceType() throws IOException, InterruptedException {
        // The superclass result is discarded; the returned auth info is built only from the base
        // MAC string the device reports.
        super.getDeviceType();
        //设备类型epon MAC
        OnuConfig config = manager.getCommand(CommandType.EG_GET_BASE_MAC.ordinal());
        String baseMac = manager.execute(config);
        return new EponAuthInfo(baseMac);
    }

    @Override
    protected boolean needsUpdate(AreaCodeInfo areaCodeInfo) {
        // An area-code update is requested only when the fuse PON switch reads as off.
        return !isFusePon();
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    public boolean isLinkUp() throws IOException, InterruptedException {
        //为LAN口永远插着一个光路口
        OnuConfig config = manager.getCommand(CommandType.EG_GET_MAPPING_LAN.ordinal());
        // Before checking the link, the optical port is mapped onto the LAN port the device
        // reports. Every call rewrites this mapping, and configureAccount reuses it in test mode
        // for that side effect alone.
        String lanPort = manager.execute(config);
        // An empty or null reply falls back to the fixed port name, so the mapping command always
        // gets a port argument.
        if (TextUtils.isEmpty(lanPort))
            lanPort = "lan0";
        config = manager.getCommand(CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        manager.execute(config, lanPort);
        //之后走基类方法
        return super.isLinkUp();
    }

    /**
     * No firmware-version command is used. The serial number is returned instead, so both getters
     * yield the same string.
     */
    @Override
    public String getFirmwareVersion() throws IOException, InterruptedException {
        //没有固件版本号接口，直接返回序列号代替。
        return getSerialNumber();
    }

    @Override
    public String getSerialNumber() throws IOException, InterruptedException {
        //序列号通过GPON密码命令读取
        OnuConfig config = manager.getCommand(CommandType.G_GET_GPON_PASSWORD.ordinal());
        // The serial is read with the GPON password command, which setOnuId and
        // configureDeviceInfo also write. Changing the ONU id therefore changes what
        // getSerialNumber and getFirmwareVersion report.
        return manager.execute(config);
    }

    @Override
    public AreaCodeInfo getWanMode() {
        // Starts from the superclass value, which is returned unless the device build is strictly
        // newer than the threshold.
        AreaCodeInfo areaCodeInfo = super.getWanMode();
        try {
            // compareTo >= 0 means the device build is the same as or older than the threshold.
            // This is the same boundary setAreaCode uses, where only strictly newer builds write
            // an area code.
            if (parseVersionDate("170423_0000").compareTo(getVersionDate()) >= 0) {
                return areaCodeInfo;
            } else {
                OnuConfig config = manager.getCommand(CommandType.EG_GET_AREA_CODE.ordinal());
                // Exceptions of any type from the lookup or the version check are swallowed.
                // Because the assignment does not happen when execute throws, the method then
                // returns the superclass value.
                areaCodeInfo = manager.execute(config);
            }
        } catch (Exception e) {

        }
        return areaCodeInfo;
    }

    @Override
    public PortStatistics getPonStatistics() throws IOException, InterruptedException {
        // The superclass result is discarded; the statistics come directly from the PON status
        // command.
        super.getPonStatistics();
        //获取Pon口状态
        OnuConfig config = manager.getCommand(CommandType.EG_GET_PON_STAT.ordinal());
        return manager.execute(config);
    }

    @Override
    public StringTriple getOtherLinkState() throws IOException, InterruptedException {
        super.getOtherLinkState();
        //获取温度
        OnuConfig config = manager.getCommand(CommandType.EG_GET_TEMPERATURE.ordinal());
        String temperature = manager.execute(config);
        //获取电压
        config = manager.getCommand(CommandType.EG_GET_VOLTAGE.ordinal());
        String voltage = manager.execute(config);
        //获取电流
        config = manager.getCommand(CommandType.EG_GET_BIAS.ordinal());
        String bias = manager.execute(config);
        // The values were read as temperature, voltage, bias, but the triple stores bias first,
        // temperature second and voltage third. Consumers must read by slot, not by call order.
        StringTriple triple = new StringTriple();
        triple.setSecond(temperature);//温度
        triple.setThird(voltage);//电压
        triple.setFirst(bias);//电流
        return triple;
    }

    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        super.isOnline();
        // Online is judged only from the received optical power, the first element of getOnuState.
        NamePair pair = getOnuState();
        if (pair != null) {
            String rxPower = pair.getFirst();
            // Any non-empty reading other than "NA" (case ignored) counts as online. For example,
            // "-18.5" gives true, while "na" or "" gives false.
            if (!TextUtils.isEmpty(rxPower) && !"NA".equalsIgnoreCase(rxPower))
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public boolean isOptical() {
        // Always reports the device as not optical, whatever its state.
        return false;
    }

    @Override
    public ExtraInfo getOpticalInfo() throws IOException, InterruptedException {
        super.getOpticalInfo();
        // The mode comes from the OnuState singleton, not from the device.
        PonType ponType = OnuState.getInstance().getMode();
        // Only EPON mode reads registration extras; GPON or any other mode returns null, so
        // callers must handle null.
        if (ponType != PonType.EPON)
            return null;
        OnuConfig config = manager.getCommand(CommandType.E_GET_EPON_REG.ordinal());
        ExtraInfo extraInfo = manager.execute(config);
        return extraInfo;
    }

    @Override
    public WanServiceType getWanServiceType() throws IOException, InterruptedException {
        super.getWanServiceType();
        // Reads the simulation mode that setEnabled2 writes.
        OnuConfig config = manager.getCommand(CommandType.EG_GET_SIMULATION_MODE.ordinal());
        WanServiceType wanServiceType = manager.execute(config);
        return wanServiceType;
    }

    /**
     * Wraps a RegisterResult in an anonymous RegisterStep whose getPhase groups the step's state
     * into coarse phases. For example, REGISTER_CHANNEL_FAIL maps to DOWN_MANAGER_CHANNEL and
     * REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT maps to REGISTER_OLT.
     */
    private RegisterStates.RegisterStep getTr069Info(RegisterStates.RegisterResult result) {
        //根据流程获取进度
        return new RegisterStates.RegisterStep(result) {
            @Override
            public RegisterStates.RegisterPhase getPhase() {
                switch (state) {

                    case REGISTER_POK:
                        return RegisterStates.RegisterPhase.START;

                    // Every OLT authentication outcome, including success, belongs to the OLT
                    // phase; a step is only built here for OLT failures.
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        return RegisterStates.RegisterPhase.REGISTER_OLT;

                    // Only REGISTER_CHANNEL_FAIL is produced locally, when no connected TR069 WAN
                    // is found.
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return RegisterStates.RegisterPhase.DOWN_MANAGER_CHANNEL;

                    // The ACS, business-download and success results are never built in this
                    // class; getAuthResult takes its final step straight from the dispatcher.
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

                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return RegisterStates.RegisterPhase.DOWN_BUSINESS;

                    case REGISTER_OK:
                        return RegisterStates.RegisterPhase.SUCCESS;

                }
                // A state outside every listed case yields a null phase.
                return null;
            }
        };
    }

    @Override
    public GponAuthInfo getDeviceInfo() throws IOException, InterruptedException {
        // The superclass result is discarded. Serial number and password come from two separate
        // reads, and the password is the same value getSerialNumber reports.
        super.getDeviceInfo();
        //获取SN
        OnuConfig config = manager.getCommand(CommandType.G_GET_GPON_SN.ordinal());
        String sn = manager.execute(config);
        config = manager.getCommand(CommandType.G_GET_GPON_PASSWORD.ordinal());
        //获取密码
        String password = manager.execute(config);
        return new GponAuthInfo(sn, password);
    }

    @Override
    public LoidAuthInfo getAccountConfig() throws IOException, InterruptedException {
        super.getAccountConfig();
        //获取loid账号信息
        OnuConfig config = manager.getCommand(CommandType.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo authInfo = manager.execute(config);
        // The device reports an empty LOID password as a literal pair of double quotes. It is
        // normalised to an empty string so comparisons and later writes do not carry the quote
        // characters.
        String password = authInfo.getPassword();
        if ("\"\"".equals(password)) {
            authInfo.setPassword("");
        }
        return authInfo;
    }

    @Override
    public LlidInfo getPonInfo() throws IOException, InterruptedException {
        // Unlike most overrides, this one does not call the superclass. Both the T-CONT count and
        // the LLID are queried whatever the PON mode.
        Logger.debug(TAG, "getLLIDReleated: ");
        LlidInfo info = new LlidInfo();
        OnuConfig config = manager.getCommand(CommandType.G_GET_PON_TCONT_COUNT.ordinal());
        String tconts = manager.execute(config);

        config = manager.getCommand(CommandType.E_GET_PON_INFO_LLID.ordinal());
        String llid = manager.execute(config);

        // The id is always "0"; only the two device strings vary.
        info.id = "0";
        info.tcontCount = tconts;
        info.llidInfo = llid;

        return info;
    }

    @Override
    public ArrayList<Wan> getWanList() throws IOException, InterruptedException {
        // Always returns a new list, never null. It is empty when the WAN query returns null or
        // nothing, and the name query is skipped in that case.
        super.getWanList();
        ArrayList<Wan> wan_list = new ArrayList<>();
        OnuConfig config = manager.getCommand(CommandType.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> wanList = manager.execute(config);//获取WAN列表
        if (wanList == null || wanList.size() == 0)
            return wan_list;
        /**
         * 设置WAN名字
         */
        config = manager.getCommand(CommandType.EG_GET_WAN_NAME.ordinal());
        // A null name list leaves every WAN unnamed but still returns the WANs.
        ArrayList<Wan> nameList = manager.execute(config);
        if (nameList != null) {
            for (Wan wan0 : nameList) {//其中一个wan名字
                for (Wan wan1 : wanList) {//其中一个Wan
                    // Matching is by substring: a name entry applies when its interface name
                    // contains the WAN's interface name. For example, a name entry with interface
                    // "veip0.1" names the WAN "veip0". The break means only the first matching WAN
                    // in list order gets the name, and a later name entry that matches the same
                    // WAN overwrites an earlier one.
                    if (wan0.getInterfaceName().contains(wan1.getInterfaceName())) {
                        String name = wan0.getName();
                        wan1.setName(name);//设置WAN 名字
                        break;
                    }
                }
            }
        }
        wan_list.addAll(wanList);
        return wan_list;
    }

    @Override
    public boolean heartbeat() throws IOException, InterruptedException {
        // The superclass result is discarded; liveness comes only from the heartbeat command.
        super.heartbeat();
        OnuConfig config = manager.getCommand(CommandType.EG_HEARTBEAT.ordinal());
        return manager.execute(config);
    }

    @Override
    public NamePair getOnuState() throws IOException, InterruptedException {
        // Received power goes into the first slot and transmitted power into the second; isOnline
        // relies on the first.
        super.getOnuState();
        OnuConfig config = manager.getCommand(CommandType.EG_GET_LASER_RX.ordinal());
        //获取光功率
        String rxPower = manager.execute(config);
        config = manager.getCommand(CommandType.EG_GET_LASER_TX.ordinal());
        //获取发光功率
        String txPower = manager.execute(config);
        NamePair pair = new NamePair();
        pair.setFirst(rxPower);
        pair.setSecond(txPower);
        return pair;
    }

    @Override
    public int getWanLimit() {
        //获取限制LAN口速率
        OnuConfig config = manager.getCommand(CommandType.EG_GET_RATE.ordinal());
        // The unboxed rate is returned directly. An IOException or InterruptedException prints its
        // trace and returns -1 as the failure value.
        try {
            int rate = manager.execute(config);
            return rate;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public ItmsAuthInfo getOnuSettings() throws IOException, InterruptedException {
        // Reads the five CPE parameters in sequence; any exception stops the method before the
        // info object is filled.
        super.getOnuSettings();
        ItmsAuthInfo info = new ItmsAuthInfo();
        OnuConfig config = manager.getCommand(CommandType.EG_GET_CPE_HARDWAREVERSION.ordinal());
        String hardwareVersion = manager.execute(config);//硬件版本号
        config = manager.getCommand(CommandType.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        String softwareVersion = manager.execute(config);//软件版本号
        config = manager.getCommand(CommandType.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String manufactureroui = manager.execute(config);//OUI
        config = manager.getCommand(CommandType.EG_GET_CPE_MODELNAME.ordinal());
        String modelname = manager.execute(config);//模型名称
        config = manager.getCommand(CommandType.EG_GET_CPE_SN.ordinal());
        String sn = manager.execute(config);//序列号
        info.hardwareVersion = hardwareVersion;
        info.softwareVersion = softwareVersion;
        info.manufacturerOUI = manufactureroui;
        info.modelName = modelname;
        info.serialNumber = sn;
        return info;
    }

    /**
     * Refuses to create a WAN when one of the same type already exists, as decided by
     * containsWanType. It then sends the create command and maps a null reply to FAIL.
     */
    @Override
    public Wan.WanResult configureWan(Wan wan) throws IOException, InterruptedException {
        //检测是否存在此服务模式
        ArrayList<Wan> wanList = getWanList();
        if (containsWanType(wanList, wan)) {
            return WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        OnuConfig config = manager.getCommand(CommandType.EG_CREATE_WAN.ordinal());
        WanResult result = manager.execute(config, wan);//创建WAN
        if (result == null)
            result = WanResult.FAIL;
        /**
         * 如果有出错限制，可以再检查一次Wan，看是否成功创建
         */
        if (result == WanResult.SUCCESS) {
            config = manager.getCommand(CommandType.EG_GET_WAN_INFO.ordinal());
            // The check re-reads the raw WAN list from the dispatcher rather than calling
            // getWanList, so these entries carry no merged names. An empty re-read returns FAIL
            // before any save.
            wanList = manager.execute(config);//获取WAN列表
            if (wanList == null || wanList.size() == 0)
                return WanResult.FAIL;
            // Only the first WAN whose service model matches is passed to super.configureWan. If
            // none matches, SUCCESS still stands and the superclass is not told. A successful
            // result is then persisted, and a failed save turns it into FAIL.
            for (Wan wan0 : wanList) {//其中一个Wan
                if (wan0.getServiceModel() == wan.getServiceModel()) {
                    super.configureWan(wan0);
                    break;
                }
            }
        }
        //保存到数据库
        if (result == WanResult.SUCCESS && !saveDb())//保存数据库
            result = WanResult.FAIL;
        return result;
    }

    /*****************************Callback回调******************************/
    /**
     * Callback 回调
     */
    @Override
    public void setInvoker(CommandDispatcher invoker) {
        // A null invoker is ignored, leaving any earlier dispatcher in place. Otherwise the
        // dispatcher becomes manager and a new instance of each listed handler class registers
        // with it, so calling this again registers a fresh set of handlers with the new
        // dispatcher.
        if (invoker != null) {
            manager = invoker;
            new CommandHandler01().register(invoker);
            new CommandHandler02().register(invoker);
            new CommandHandler03().register(invoker);
            new NewPonThresholdBean().register(invoker);
            new CommandHandler04().register(invoker);
            new CommandHandler05().register(invoker);
            new CommandHandler06().register(invoker);
            new CommandHandler07().register(invoker);
            new CommandHandler08().register(invoker);
            new DownloadWorker().register(invoker);
            new CommandHandler09().register(invoker);
            new CommandHandler10().register(invoker);
            new CommandHandler11().register(invoker);
            new CommandHandler12().register(invoker);
            new CommandHandler13().register(invoker);
            new CommandHandler14().register(invoker);
            new CommandHandler15().register(invoker);
            new CommandHandler16().register(invoker);
            new CommandHandler17().register(invoker);
            new CommandHandler18().register(invoker);
            new CommandHandler19().register(invoker);
            new CommandHandler20().register(invoker);
            new CommandHandler21().register(invoker);
            new CommandHandler22().register(invoker);
            new CommandHandler23().register(invoker);
            new CommandHandler24().register(invoker);
            new CommandHandler25().register(invoker);
            new CommandHandler26().register(invoker);
            new CommandHandler27().register(invoker);
            new CommandHandler28().register(invoker);
            new CommandHandler29().register(invoker);
            new CommandHandler30().register(invoker);
            new CommandHandler31().register(invoker);
            new CommandHandler32().register(invoker);
            new StorageUtils().register(invoker);
            new CommandHandler33().register(invoker);
            new CommandHandler34().register(invoker);
            new CommandHandler35().register(invoker);
            new CommandHandler36().register(invoker);
            new CommandHandler37().register(invoker);
            new CommandHandler38().register(invoker);
            new CommandHandler39().register(invoker);
            new CommandHandler40().register(invoker);
            new CommandHandler41().register(invoker);
            new CommandHandler42().register(invoker);
            new CommandHandler43().register(invoker);
            new CommandHandler44().register(invoker);
            new CommandHandler45().register(invoker);
            new CommandHandler46().register(invoker);
            new CommandHandler47().register(invoker);
            new CommandHandler48().register(invoker);
            new CommandHandler49().register(invoker);
            new CommandHandler50().register(invoker);
            new CommandHandler51().register(invoker);
            new CommandHandler52().register(invoker);
            new CommandHandler53().register(invoker);
            new CommandHandler54().register(invoker);
            new CommandHandler55().register(invoker);
            new CommandHandler56().register(invoker);
            new CommandHandler57().register(invoker);
            new PonPresenter().register(invoker);
            new Globals().register(invoker);
            new ThresholdDialog().register(invoker);
            new CommandHandler58().register(invoker);
            new CommandHandler59().register(invoker);
            new CommandHandler60().register(invoker);
            new CommandHandler61().register(invoker);
            new CommandHandler62().register(invoker);
            new CommandHandler63().register(invoker);
            new CommandHandler64().register(invoker);
            new CommandHandler65().register(invoker);
            new CommandHandler66().register(invoker);
            new CommandHandler67().register(invoker);
            new CommandHandler68().register(invoker);
            new CommandHandler69().register(invoker);
            new CommandHandler70().register(invoker);
        }
    }

    /**
     * 重启ONU
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        // The superclass result is discarded; the outcome is the reboot command's boolean.
        super.reboot();
        OnuConfig config = manager.getCommand(CommandType.EG_REBOOT.ordinal());
        return manager.execute(config);
    }

    @Override
    public boolean configureDeviceInfo(GponAuthInfo authInfo) throws IOException, InterruptedException {
        // Only GPON mode accepts device info; other modes return false before even calling the
        // superclass.
        if (OnuState.getInstance().getMode() != PonType.GPON)
            return false;
        super.configureDeviceInfo(authInfo);
        //设置SN
        OnuConfig config = manager.getCommand(CommandType.G_SET_GPON_SN.ordinal());
        // The password write is attempted even when the SN write fails. The short-circuit && then
        // skips saveDb unless both writes succeed.
        boolean result1 = manager.execute(config, authInfo.getSn());
        //设置密码
        config = manager.getCommand(CommandType.G_SET_GPON_PASSWORD.ordinal());
        boolean result2 = manager.execute(config, authInfo.getPassword());
        //保存到数据库
        return result1 && result2 && saveDb();
    }

    @Override
    public boolean setEnabled2(WanServiceType wanServiceType) throws IOException, InterruptedException {
        // Writes the simulation mode for the given service type; getWanServiceType reads it back.
        super.setEnabled2(wanServiceType);
        //模拟模式的应用
        OnuConfig config = manager.getCommand(CommandType.EG_SET_SIMULATION_MODE.ordinal());
        return manager.execute(config, wanServiceType);
    }

    /**
     * 修改ID（ONU密码）
     */
    @Override
    public boolean setOnuId(String id) throws IOException, InterruptedException {
        // The id is written through the GPON password command, the same field getSerialNumber
        // reads.
        super.setOnuId(id);
        OnuConfig config = manager.getCommand(CommandType.G_SET_GPON_PASSWORD.ordinal());
        return manager.execute(config, id);
    }

    @Override
    public boolean setOnuPassword(String ip) throws IOException, InterruptedException {
        // The argument is treated as the ONU id, so password and id end up in the same device
        // field.
        return setOnuId(ip);
    }

    @Override
    public boolean updateVersion(String fileName, PonType type) throws IOException, InterruptedException {
        // Fills in a fixed default TFTP server for the given PON type.
        return updateVersion(fileName, "192.168.2.2", type);
    }

    @Override
    public boolean updateVersion(String fileName, String serverIp) throws IOException, InterruptedException {
        // Defaults the PON type to GPON.
        return updateVersion(fileName, serverIp, PonType.GPON);
    }

    @Override
    public boolean updateVersion(String fileName, String serverIp, PonType type) throws IOException,
            InterruptedException {
        // The superclass sees only file name and server; the PON type goes only to the device
        // command.
        super.updateVersion(fileName, serverIp);
        //TFTP升级
        OnuConfig config = manager.getCommand(CommandType.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean result = manager.execute(config, type, fileName, serverIp);
        // Blocks the calling thread for 15 seconds whatever the command returned.
        Thread.sleep(15000);
        return result;
    }

    @Override
    public boolean setOnuType(PonType type) throws IOException, InterruptedException {
        // Switches partition and WAN type, rewrites the stored ITMS identity to match, then resets
        // the device. Only the two switch commands and the reset affect the returned value.
        super.setOnuType(type);
        OnuConfig config = manager.getCommand(CommandType.EG_ACTIVE_PARTITION.ordinal());
        boolean result1 = manager.execute(config, type);
        config = manager.getCommand(CommandType.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        boolean result2 = manager.execute(config, type);
        /**
         * 更新ONU Type 更新其他
         */
        try {
            // itmsAuthDao is a superclass field; only the first stored record is used. A
            // SQLException only prints its trace, and the method continues to the reset.
            List<ItmsAuthInfo> its = itmsAuthDao.queryAll();
            if (its != null && its.size() != 0) {
                ItmsAuthInfo itmsAuthInfo = its.get(0);//只取第一个
                String oui = itmsAuthInfo.manufacturerOUI;
                String sn = itmsAuthInfo.serialNumber;
                // EPON and GPON each get their fixed OUI; any other type keeps the stored one.
                switch (type) {
                    case EPON:
                        oui = "001A07";
                        break;
                    case GPON:
                        oui = "001A06";
                        break;
                }
                // The serial is rebuilt as a fixed prefix, then the OUI, then the last six
                // characters of the stored serial. For example, a stored serial "ABCDEFGHIJKL"
                // keeps "GHIJKL". A stored serial shorter than six characters makes substring
                // throw.
                sn = "53454" + oui + sn.substring(sn.length() - 6);//设置SN序列号
                itmsAuthInfo.manufacturerOUI = oui;
                itmsAuthInfo.serialNumber = sn;
                // The boolean from configureOnuSettings is ignored. That method writes only when
                // the record is forced or the device build is older than its threshold.
                configureOnuSettings(itmsAuthInfo);//重新配置一次
            } else {
                Logger.error(TAG, "没有找到相关的ITMS配置");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Thread.sleep(5000);
        // Waits five seconds after the rewrite and then resets. Reset always returns true, so the
        // result rests on the partition and WAN-type commands.
        boolean result3 = reset();
        return result1 && result2 && result3;
    }

    /**
     * 根据软件版本，去判断 是否需要设置
     */
    @Override
    public boolean configureOnuSettings(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        // The superclass result is discarded. With nothing to write, the result stays true.
        super.configureOnuSettings(itmsAuthInfo);
        boolean result1 = true;
        // A write happens when the record is forced, or when compareTo > 0, meaning the device
        // build is strictly older than this threshold.
        if (itmsAuthInfo.isForced() || parseVersionDate("160709_2200").compareTo(getVersionDate()) > 0) {
            OnuConfig config = manager.getCommand(CommandType.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            result1 = manager.execute(config, itmsAuthInfo.manufacturerOUI);
            config = manager.getCommand(CommandType.EG_SET_CPE_SN.ordinal());
            // The SN write is attempted even if the OUI write failed; the save runs only when both
            // succeed.
            boolean result2 = manager.execute(config, itmsAuthInfo.serialNumber);
            result1 = result1 && result2 && saveDb();//保存到数据库
        }
        return result1;
    }

    @Override
    public boolean configureAccount(LoidAuthInfo loidInfo) throws IOException, InterruptedException {
        // Clearing both flags makes the next getAuthResult recheck OLT authentication and the
        // management channel from the start.
        super.configureAccount(loidInfo);
        registered = false;
        channelReady = false;
        OnuConfig config = manager.getCommand(CommandType.EG_SET_ACS_REGISTER.ordinal());
        return manager.execute(config, loidInfo);
    }

    @Override
    public boolean configureAccount(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        // The superclass decides the result. In test mode, isLinkUp is also called only to rewrite
        // the optical-to-LAN mapping, and its return value is discarded.
        boolean result = super.configureAccount(loidAuthInfo, areaCodeInfo);
        if (Utils.isTestMode()) {//非测试版本不用
            isLinkUp();//顺便设置LAN口和PON口的映射
        }
        return result;
    }

    @Override
    public AuthResult getLogInfo() throws IOException, InterruptedException {
        // With fuse PON on, one combined LOID-auth command is used; otherwise the command depends
        // on the mode in OnuState.
        super.getLogInfo();
        OnuConfig config;
        if (isFusePon()) {
            config = manager.getCommand(CommandType.EG_GET_LOID_AUTH.ordinal());
        } else {
            switch (OnuState.getInstance().getMode()) {
                case EPON:
                    config = manager.getCommand(CommandType.E_GET_LOID_AUTH.ordinal());
                    break;
                case GPON:
                    config = manager.getCommand(CommandType.G_GET_LOID_AUTH.ordinal());
                    break;
                default:
                    // Any mode other than EPON or GPON leaves config null, so the outcome rests on
                    // how execute treats a null command.
                    config = null;
                    break;
            }
        }
        return manager.execute(config);
    }

    @Override
    public boolean setLoidPassword(LoidAuthInfo loidInfo) throws IOException, InterruptedException {
        // Persists only when the password write succeeds.
        super.setLoidPassword(loidInfo);
        OnuConfig config = manager.getCommand(CommandType.EG_SET_LOID_PWD.ordinal());
        boolean result = manager.execute(config, loidInfo);
        return result && saveDb();
    }

    /**
     * Writes only the fields that equalsIgnoreEmpty reports as different from the device's current
     * ITMS configuration. A field that is skipped counts as success.
     */
    @Override
    public boolean configureItms(ItmsConfig itmsConfig) throws IOException, InterruptedException {
        super.configureItms(itmsConfig);
        ItmsConfig cfg = getItmsConfig();//获取先前的配置,如果存在相同的，则不设置
        boolean re1 = true, re2 = true, re3 = true, re4 = true, re5 = true;
        if (!equalsIgnoreEmpty(cfg.getUrl(), itmsConfig.getUrl())) {
            OnuConfig config = manager.getCommand(CommandType.EG_SET_TR069ACS_URL.ordinal());
            re1 = manager.execute(config, itmsConfig.getUrl());
        }
        if (!equalsIgnoreEmpty(cfg.getAcsUser(), itmsConfig.getAcsUser())) {
            OnuConfig config = manager.getCommand(CommandType.EG_SET_TR069ACS_USERNAME.ordinal());
            re2 = manager.execute(config, itmsConfig.getAcsUser());
        }
        if (!equalsIgnoreEmpty(cfg.getAcsPassword(), itmsConfig.getAcsPassword())) {
            OnuConfig config = manager.getCommand(CommandType.EG_SET_TR069ACS_PASSWORD.ordinal());
            re3 = manager.execute(config, itmsConfig.getAcsPassword());
        }
        if (!equalsIgnoreEmpty(cfg.getRequestUser(), itmsConfig.getRequestUser())) {
            OnuConfig config = manager.getCommand(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            re4 = manager.execute(config, itmsConfig.getRequestUser());
        }
        if (!equalsIgnoreEmpty(cfg.getRequestPassword(), itmsConfig.getRequestPassword())) {
            OnuConfig config = manager.getCommand(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            re5 = manager.execute(config, itmsConfig.getRequestPassword());
        }
        // The save runs whenever all attempted writes succeeded, even when nothing was written. On
        // newer builds saveDb returns true without sending anything.
        boolean isOk = re1 && re2 && re3 && re4 && re5;
        return isOk && saveDb();
    }

    @Override
    public boolean setModel(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        // Sends no device command and always returns true after the superclass call.
        super.setModel(eponAuthInfo);
        return true;
    }

    /**
     * Despite its name, this deletes the WAN. It returns FAIL_WAN_NO_EXIST when no WAN of that
     * type exists and informs super.updateWan only after a successful delete.
     */
    @Override
    public WanResult updateWan(Wan wan) throws IOException, InterruptedException {
        //检测是否存在此Wan
        ArrayList<Wan> wanList = getWanList();
        if (!containsWanType(wanList, wan)) {//不存在此WAN
            return WanResult.FAIL_WAN_NO_EXIST;
        }
        OnuConfig config = manager.getCommand(CommandType.EG_DEL_WAN.ordinal());
        WanResult result = manager.execute(config, wan);//删除WAN
        if (result == WanResult.SUCCESS) {
            super.updateWan(wan);
        }
        if (result == WanResult.SUCCESS && !saveDb())//保存数据库
            result = WanResult.FAIL;
        // Unlike configureWan, a null reply from the delete is not mapped to FAIL and is returned
        // as null.
        return result;
    }

    @Override
    public WanResult deleteWan(Wan wan) throws IOException, InterruptedException {
        // Deletes through updateWan and then recreates the WAN through configureWan. Because the
        // old WAN is gone, the existing-type check no longer blocks creation.
        WanResult result = updateWan(wan);
        //删除后重新创建
        if (result == WanResult.SUCCESS || result == WanResult.FAIL_WAN_NO_EXIST) {
            // A missing WAN is also recreated. configureWan already saves on success, so saveDb
            // may run twice; other failures from the delete are returned unchanged.
            result = configureWan(wan);
            if (result == WanResult.SUCCESS && !saveDb())//保存数据库
                result = WanResult.FAIL;
        }
        return result;
    }

    @Override
    public boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        // The superclass result is discarded, and no saveDb is performed here.
        super.setAreaCode(areaCodeInfo);
        boolean result = true;
        // Only builds strictly newer than the threshold receive the area code.
        if (parseVersionDate("170423_0000").compareTo(getVersionDate()) < 0) {
            OnuConfig config = manager.getCommand(CommandType.EG_SET_AREA_CODE.ordinal());
            try {
                // Any exception is swallowed and the result stays true, so a throwing write still
                // reports success.
                result = manager.execute(config, areaCodeInfo);
            } catch (Exception e) {

            }
        }
        return result;
    }

    @Override
    public RegisterStates.RegisterStep getAuthResult() throws IOException, InterruptedException {
        // Walks three stages: OLT authentication, management channel, then TR069 registration
        // status. The first two stages are latched in fields, so once passed they are skipped on
        // later calls until configureAccount clears them.
        super.getAuthResult();
        Logger.debug("mine", "getRegisterStatus: 获取零配置状态");
        if (!registered) {//如果未注册， ITMS注册
            // A non-SUCCESS status leaves registered false, so the next call asks again.
            AuthStatus authStatus = getLogInfo().getStatus();//OLT鉴权结果
            registered = authStatus == AuthStatus.SUCCESS;
            if (!registered) {
                RegisterStates.RegisterResult statusResult = null;
                // Four specific LOID failures map one-to-one to their OLT results; any other
                // non-success status becomes REGISTER_OLT_FAIL.
                switch (authStatus) {
                    case FAIL_AUTH_LOID_CONFLICT:
                        statusResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                        break;
                    case FAIL_AUTH_LOID_NOT_EXIST:
                        statusResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        break;
                    case FAIL_AUTH_PASSWORD_ERROR:
                        statusResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        break;
                    case FAIL_AUTH_REGISTER_COMPLETE:
                        statusResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                        break;
                    default://其他都是出错
                        statusResult = RegisterStates.RegisterResult.REGISTER_OLT_FAIL;
                        break;
                }
                Logger.debug("mine", "getRegisterStatus: OLT注册失败-->" + authStatus.toString());
                // The step returned here always reports the REGISTER_OLT phase.
                return getTr069Info(statusResult);
            } else
                Logger.debug("mine", "getRegisterStatus: OLT注册成功");
        }
        if (!channelReady) {//管理协调未就绪
            Wan wan = null;
            //校验WAN 是否存在管理通道
            List<Wan> wanList = getWanList();
            if (wanList != null) {
                for (Wan wan1 : wanList) {
                    // Only the first TR069 WAN in the list is examined, and the channel counts as
                    // ready only when its state is Connected. With no TR069 WAN at all, the flag
                    // stays false.
                    if (wan1.getServiceModel() == Wan.ServiceModel.TR069) {
                        wan = wan1;
                        channelReady = wan.getWanState() == Wan.WanState.Connected;
                        break;
                    }
                }
            }
            if (!channelReady) {
                RegisterStates.RegisterResult statusResult = RegisterStates.RegisterResult.REGISTER_CHANNEL_FAIL;
                Logger.debug("mine", "getRegisterStatus: 获取管理通道失败:" + "wan-->" + (wan != null ? wan.toString() : "null"));
                // The failed channel check returns a step in the DOWN_MANAGER_CHANNEL phase, and
                // the next call scans the WAN list again.
                return getTr069Info(statusResult);
            } else {
                Logger.debug("mine", "getRegisterStatus: 获取管理通道成功:" + "wan-->" + (wan != null ? wan.toString() : "null"));
            }
            // The five-second wait happens only on the call where the channel is first found
            // ready.
            Thread.sleep(5000);
        }
        //校验是否注册成功
        OnuConfig config = manager.getCommand(CommandType.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        // The final step comes straight from the dispatcher's registration-status command.
        return manager.execute(config);//获取TR069的运行状态
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        // Device info is read before the reset, because after it the management connection may
        // drop.
        super.reset();
        DeviceInfo caps = getOnuCapabilities();
        boolean isOldVersion = false;
        // A hardware version containing "V1.0" selects the reconnect path; a null or empty version
        // counts as newer.
        if (caps != null && !TextUtils.isEmpty(caps.hardwareVersion)) {
            isOldVersion = caps.hardwareVersion.contains("V1.0");
        }
        try {
            OnuConfig config = manager.getCommand(CommandType.EG_RESET.ordinal());
            // Any exception from the reset command is swallowed, and the method always returns
            // true.
            manager.execute(config);
        } catch (Exception e) {

        }
        // callback is a superclass field. For the V1.0 hardware, management is disconnected and
        // reconnected after one second; other hardware just waits five seconds.
        if (isOldVersion) {
            //老版本就断开管理
            callback.disconnect();
            Thread.sleep(1000);
            callback.connect();
        } else {
            Thread.sleep(5000);
        }
        return true;
    }

    @Override
    public DeviceInfo getOnuCapabilities() throws IOException, InterruptedException {
        // The superclass result is discarded; getVersionDate and reset depend on the extendVersion
        // and hardwareVersion fields returned here.
        super.getOnuCapabilities();
        //获取设备信息
        OnuConfig config = manager.getCommand(CommandType.EG_GET_DEV_INFO.ordinal());
        DeviceInfo devInfo = manager.execute(config);
        return devInfo;
    }

    /**
     * The extended version is trimmed and parsed with the pattern yyMMdd_HHmm: a two-digit year,
     * month and day, an underscore, then hour and minute. Parsing starts at the beginning, so
     * trailing text after a valid stamp is ignored.
     */
    @Override
    public Date getVersionDate() throws IOException, InterruptedException {
        //获取版本信息--扩展版本号
        String extendVersion = getOnuCapabilities().extendVersion;
        //格式(170214_1050)
        if (!TextUtils.isEmpty(extendVersion)) {
            extendVersion = extendVersion.trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
            try {
                Date date = sdf.parse(extendVersion);
                return date;
            } catch (ParseException e) {
            }
        }
        // An empty, null or unparseable stamp falls back to the superclass date.
        return super.getVersionDate();
    }

    /**
     * Parses a fixed threshold with the same pattern. On failure it returns the maximum date,
     * later than any device date. With that value saveDb always saves, getWanMode keeps the
     * superclass value, configureOnuSettings always writes and setAreaCode never writes.
     */
    private static Date parseVersionDate(String vertion) {
        //格式(170214_1050)
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        try {
            Date date = sdf.parse(vertion);
            return date;
        } catch (ParseException e) {
        }
        return new Date(Long.MAX_VALUE);
    }

    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException {
        // Reads all five ACS fields in turn; configureItms compares against this snapshot before
        // writing.
        super.getItmsConfig();
        OnuConfig config = manager.getCommand(CommandType.EG_GET_TR069ACS_URL.ordinal());
        String tr069Url = manager.execute(config);//ITMS地址
        config = manager.getCommand(CommandType.EG_GET_TR069ACS_USERNAME.ordinal());
        String usernameStr = manager.execute(config);//ITMS用户名
        config = manager.getCommand(CommandType.EG_GET_TR069ACS_PASSWORD.ordinal());
        String passwordStr = manager.execute(config);//ITMS密码
        config = manager.getCommand(CommandType.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        String requestUser = manager.execute(config);//连接请求用户名
        config = manager.getCommand(CommandType.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        String requestPassword = manager.execute(config);//连接请求密码
        ItmsConfig info = new ItmsConfig(tr069Url, usernameStr, passwordStr, requestUser, requestPassword);
        return info;
    }

    @Override
    public RegisterInfo getLinkStatus() throws IOException, InterruptedException {
        super.getLinkStatus();
        // Only GPON mode reads registration info; any other mode returns null.
        if (OnuState.getInstance().getMode() != PonType.GPON)
            return null;
        OnuConfig config = manager.getCommand(CommandType.G_GET_GPON_REG.ordinal());
        return manager.execute(config);
    }

    @Override
    public Tr069Status getOnuStateInfo() throws IOException, InterruptedException {
        // Reads inform, connection-request and issue status in that order, but the constructor
        // takes them as inform, issue, connection request.
        super.getOnuStateInfo();
        OnuConfig config = manager.getCommand(CommandType.EG_GET_TR069_STATUS_INFORM.ordinal());
        InformStatus informStatus = manager.execute(config);
        config = manager.getCommand(CommandType.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        ConnReqStatus connReqStatus = manager.execute(config);
        config = manager.getCommand(CommandType.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        IssueResult issueResult = manager.execute(config);
        return new Tr069Status(informStatus, issueResult, connReqStatus);
    }

    @Override
    public OnuEnums.PonType getOnuType() throws IOException, InterruptedException {
        // Reads device info directly with the same command as getOnuCapabilities. It returns the
        // type the device reports, which may differ from the mode held in OnuState.
        super.getOnuType();
        //获取ONU Type
        OnuConfig config = manager.getCommand(CommandType.EG_GET_DEV_INFO.ordinal());
        DeviceInfo devInfo = manager.execute(config);
        return devInfo.ponType;
    }

}
