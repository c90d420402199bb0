/*
 * Maps device operations onto numbered ONU commands. Each method picks an OnuCommand constant,
 * asks the dispatcher for a config keyed by that constant's ordinal, and executes it, sometimes
 * with one argument. It then casts the returned Object to the bean the method declares.
 * setCommandDispatcher first registers a formatter object for each command kind with the
 * dispatcher. Several methods join two or three commands into one result: the serial from prefix
 * and body, ITMS info with OUI/SN, and ACS config with request credentials. PON-specific methods
 * read the mode from the OnuState singleton and return early for the other type.
 */
package onu.command.impl;

import android.content.Context;
import android.text.TextUtils;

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
import com.ralvivan.support.openapi.onu.bean.StringTriple;
import com.ralvivan.support.openapi.onu.bean.Tr069Status;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import onu.adapter.AdapterConfigs;
import onu.command2.OnuConfig;
import onu.command2.OnuConfigController;
import onu.dispatch.CommandDispatcher;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Each device call runs the superclass method first, then sends its command through invoker. The
 * field stays null until setCommandDispatcher receives a non-null dispatcher, so that has to
 * happen before any device call.
 */
public final class OnuCommandImpl extends OnuConfigController {

    /**
     * Shared by every device method, both to create configs and to execute them; replaced each
     * time setCommandDispatcher receives a non-null dispatcher.
     */
    private CommandDispatcher invoker;

    /**
     * Both arguments go unchanged to OnuConfigController; no dispatcher exists yet after
     * construction.
     */
    public OnuCommandImpl(Context context, AdapterConfigs.AdapterConfig adapterConfig) {
        super(context, adapterConfig);
    }

    @Override
    public StringTriple getOtherLinkState() throws IOException, InterruptedException {
        // The superclass result is discarded; the value returned is what the
        // EG_GET_OTHER_LINK_STATE command parses to, cast to StringTriple.
        super.getOtherLinkState();
        OnuConfig cfg = invoker.createConfig(OnuCommand.EG_GET_OTHER_LINK_STATE.ordinal());
        return (StringTriple) invoker.execute(cfg);

    }

    @Override
    public ExtraInfo getOpticalInfo() throws IOException, InterruptedException {
        // EPON only: on any other mode null comes back before the superclass or the dispatcher is
        // touched. The command sent is E_GET_AUTHSTATUS, and its parsed result is cast to
        // ExtraInfo.
        if (OnuState.getInstance().getMode() != OnuEnums.PonType.EPON)
            return null;

        super.getOpticalInfo();
        OnuConfig cfg = invoker.createConfig(OnuCommand.E_GET_AUTHSTATUS.ordinal());
        return (ExtraInfo) invoker.execute(cfg);

    }

    /* 获取ONU的lan口工作模式*/
    @Override
    public OnuEnums.WanServiceType getWanServiceType() throws IOException, InterruptedException {
        // Reads the setting with EG_GET_LANMODE; setWanServiceType writes the same setting with
        // EG_SET_LANMODE.
        super.getWanServiceType();
        OnuConfig cfg = invoker.createConfig(OnuCommand.EG_GET_LANMODE.ordinal());
        return (OnuEnums.WanServiceType) invoker.execute(cfg);
    }

    /*sn,password*/
    @Override
    public GponAuthInfo getDeviceInfo() throws IOException, InterruptedException {
        // GPON only; other modes get null and no command is sent.
        if (OnuState.getInstance().getMode() != OnuEnums.PonType.GPON)
            return null;

        super.getDeviceInfo();

        // Three reads run in order: prefix, serial body, then password.
        OnuConfig sncfg1 = invoker.createConfig(OnuCommand.G_GET_SN_PREFIX.ordinal());
        String prefix = (String) invoker.execute(sncfg1);

        OnuConfig sncfg2 = invoker.createConfig(OnuCommand.G_GET_SN.ordinal());
        String sn = (String) invoker.execute(sncfg2);

        OnuConfig sncfg3 = invoker.createConfig(OnuCommand.G_GET_SN_PWD.ordinal());
        String password = (String) invoker.execute(sncfg3);

        // Prefix and body are concatenated, so prefix "ABCD" and body "12345678" give
        // "ABCD12345678"; configureDeviceInfo splits it back at index 4.
        return new GponAuthInfo(prefix + sn, password);

    }

    @Override
    public ArrayList<Wan> getWanList() throws IOException, InterruptedException {
        super.getWanList();
        // The device first lists WAN index strings, then one EG_GET_WAN_INSTANCE query per index
        // reuses the same config with the index as argument.
        OnuConfig cfg1 = invoker.createConfig(OnuCommand.EG_GET_WAN_INDEX.ordinal());
        ArrayList<String> arr = (ArrayList<String>) invoker.execute(cfg1);
        ArrayList<Wan> list = new ArrayList<>();


        OnuConfig cfg2 = invoker.createConfig(OnuCommand.EG_GET_WAN_INSTANCE.ordinal());
        for (String node : arr) {
            Wan wan = (Wan) invoker.execute(cfg2, node);
            // Indexes whose query yields null are skipped, so the result can be shorter than the
            // index list, or empty.
            if (wan != null)
                list.add(wan);
        }

        return list;

    }


    @Override
    public boolean heartbeat() throws IOException, InterruptedException {
        super.heartbeat();
        OnuConfig cfg1 = invoker.createConfig(OnuCommand.EG_HEARTBEAT.ordinal());
        return (boolean) invoker.execute(cfg1);
    }

    @Override
    public NamePair getOnuState() throws IOException, InterruptedException {
        super.getOnuState();
        // Returns the EG_GET_OPTICAL_POWER reading as a NamePair.
        OnuConfig config = invoker.createConfig(OnuCommand.EG_GET_OPTICAL_POWER.ordinal());
        return (NamePair) invoker.execute(config);

    }

    @Override
    public int getWanLimit() {
        // Fixed value; no command is sent and the superclass is not consulted.
        return 100;
    }

    @Override
    public ItmsAuthInfo getOnuSettings() throws IOException, InterruptedException {
        super.getOnuSettings();

        // The ITMS info read supplies the returned object, and the TR-069 OUI/SN read only
        // overrides its serialNumber and manufacturerOUI.
        OnuConfig cfg1 = invoker.createConfig(OnuCommand.EG_GET_ITMS_INFO.ordinal());
        ItmsAuthInfo info = (ItmsAuthInfo) invoker.execute(cfg1);

        OnuConfig cfg2 = invoker.createConfig(OnuCommand.EG_GET_TR069_OUISN.ordinal());
        ItmsAuthInfo info2 = (ItmsAuthInfo) invoker.execute(cfg2);

        info.serialNumber = info2.serialNumber;
        info.manufacturerOUI = info2.manufacturerOUI;

        return info;
    }


    @Override
    public Wan.WanResult configureWan(Wan wan) throws IOException, InterruptedException {

        // getWanList re-queries the device here; when containsWanType reports a match, nothing is
        // created and the superclass is not called.
        if (containsWanType(getWanList(), wan)) {
            return Wan.WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }

        OnuConfig cfg1 = invoker.createConfig(OnuCommand.EG_CREATE_WAN.ordinal());
        // The WAN object itself is the command argument; this result is what the method returns
        // unless the re-read below finds no WANs.
        Wan.WanResult result = (Wan.WanResult) invoker.execute(cfg1, wan);


        // Only after a successful create is the list read again, so the object handed to the
        // superclass is the device's listed entry, not the caller's object.
        if (result == Wan.WanResult.SUCCESS) {

            // 重新读取wan列表,把新建的wan交给父类
            ArrayList<Wan> wanList1 = getWanList();

            // A null or empty list after a reported success turns the result into FAIL.
            if (wanList1 == null || wanList1.size() == 0) {
                return Wan.WanResult.FAIL;
            }

            // The first listed WAN with the same service model goes to the superclass; if none
            // matches, the superclass is skipped and SUCCESS is still returned.
            for (Wan item : wanList1) {
                if (item.getServiceModel() == wan.getServiceModel()) {
                    super.configureWan(item);
                    break;
                }
            }

        }
        return result;

    }


    @Override
    public void setCommandDispatcher(CommandDispatcher invoker) {
        // A null dispatcher is ignored, leaving any earlier one in place and the registrations
        // untouched.
        if (null != invoker) {
            this.invoker = invoker;
            // Each command class gets a fresh instance whose setListener registers an entry for
            // its command. SetLoidCommand, for instance, builds an OnuConfig with its ordinal,
            // error code, timeout and itself as parser, and passes it to dispatch.
            new GetOtherLinkStateCommand().setListener(invoker);
            new GetOpticalStateCommand().setListener(invoker);
            new GetPonMacStatCommand().setListener(invoker);
            new GetGemStatInfoCommand().setListener(invoker);
            new GetItmsInfoCommand().setListener(invoker);
            new SetMacCommand().setListener(invoker);
            new GetMacCommand().setListener(invoker);
            new SetSnPrefixCommand().setListener(invoker);
            new GetSnPrefixCommand().setListener(invoker);
            new SetSnCommand().setListener(invoker);
            new GetSnCommand().setListener(invoker);
            new SetSnPasswordCommand().setListener(invoker);
            new GetSnPasswordCommand().setListener(invoker);
            new SetLoidCommand().setListener(invoker);
            new SetLoidPasswordCommand().setListener(invoker);
            new GetLoidAuthStateCommand().setListener(invoker);
            new GetLoidAuthInfoCommand().setListener(invoker);
            new SetTr069OuiCommand().setListener(invoker);
            new SetTr069SnCommand().setListener(invoker);
            new GetTr069OuiSnCommand().setListener(invoker);
            new GetTr069StatusCommand().setListener(invoker);
            new GetWanIndexCommand().setListener(invoker);
            new GetWanInstanceCommand().setListener(invoker);
            new DeleteWanInstanceCommand().setListener(invoker);
            new ResetCommand().setListener(invoker);
            new RebootCommand().setListener(invoker);
            new GetTr069AcsInfoCommand().setListener(invoker);
            new GetTr069RequestInfoCommand().setListener(invoker);
            new GetLanModeCommand().setListener(invoker);
            new SetLanModeCommand().setListener(invoker);
            new SetAcsRegisterCommand().setListener(invoker);
            new HeartbeatCommand().setListener(invoker);
            new GetEponAuthStatusCommand().setListener(invoker);
            new GetGponAuthStatusCommand().setListener(invoker);
            new GetOpticalPowerCommand().setListener(invoker);
            new CreateWanCommand().setListener(invoker);
            new GetDeviceInfoCommand().setListener(invoker);

        }

    }



    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        // The parsed reply is unboxed to boolean; the same unboxing applies to every
        // boolean-returning command here.
        OnuConfig config = invoker.createConfig(OnuCommand.EG_REBOOT.ordinal());
        return (boolean) invoker.execute(config);
    }

    @Override
    public boolean setModel(EponAuthInfo model) throws IOException, InterruptedException {
        // The superclass runs before the mode check, so on GPON it still runs and true is returned
        // without sending E_SET_MAC; on any other mode the model's MAC is written.
        super.setModel(model);
        if (OnuState.getInstance().getMode() == OnuEnums.PonType.GPON)
            return true;

        OnuConfig config = invoker.createConfig(OnuCommand.E_SET_MAC.ordinal());
        return (boolean) invoker.execute(config, model.getMac());

    }

    @Override
    public boolean configureDeviceInfo(GponAuthInfo ponSettings) throws IOException, InterruptedException {
        // GPON only; on other modes false is returned and the superclass is not called.
        if (OnuState.getInstance().getMode() != OnuEnums.PonType.GPON)
            return false;

        super.configureDeviceInfo(ponSettings);

        String sn = ponSettings.getSn();
        String pwd = ponSettings.getPassword();
        // Splits at index 4: "ABCD12345678" becomes "ABCD" and "12345678", the inverse of
        // getDeviceInfo. A serial shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        String sn1 = sn.substring(0, 4);
        String sn2 = sn.substring(4);

        OnuConfig sncfg1 = invoker.createConfig(OnuCommand.G_SET_SN_PREFIX.ordinal());
        boolean success_1 = (boolean) invoker.execute(sncfg1, sn1);

        OnuConfig sncfg2 = invoker.createConfig(OnuCommand.G_SET_SN.ordinal());
        boolean success_2 = (boolean) invoker.execute(sncfg2, sn2);


        // Both serial writes are sent even if the first fails. A null or empty password skips the
        // third write, and only the two serial results decide the return.
        if (TextUtils.isEmpty(pwd)) {
            return (success_1 && success_2);
        } else {
            OnuConfig sncfg3 = invoker.createConfig(OnuCommand.G_SET_SN_PWD.ordinal());
            boolean success_3 = (boolean) invoker.execute(sncfg3, pwd);
            return (success_1 && success_2 && success_3);
        }

    }

    //oui,sn
    @Override
    public boolean configureOnuSettings(ItmsAuthInfo ponSettings) throws IOException, InterruptedException {
        // If any of hardware version, software version or model name is empty, all three are
        // overwritten from a fresh getOnuSettings read. This changes the caller's object before
        // the superclass sees it.
        if (TextUtils.isEmpty(ponSettings.hardwareVersion) || TextUtils.isEmpty(ponSettings.softwareVersion) || TextUtils.isEmpty(ponSettings.modelName)) {
            ItmsAuthInfo info = getOnuSettings();
            ponSettings.hardwareVersion = info.hardwareVersion;
            ponSettings.softwareVersion = info.softwareVersion;
            ponSettings.modelName = info.modelName;
        }

        super.configureOnuSettings(ponSettings);


        String oui = ponSettings.manufacturerOUI;
        String sn = ponSettings.serialNumber;

        // OUI and serial are checked only after the superclass call, so an empty one returns false
        // once the superclass has already run.
        if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(sn))
            return false;

        OnuConfig cfg1 = invoker.createConfig(OnuCommand.EG_SET_TR069_OUI.ordinal());
        boolean success_1 = (boolean) invoker.execute(cfg1, oui);

        // The SN write is attempted only after a successful OUI write, and its result becomes the
        // return value.
        if (success_1) {

            OnuConfig cfg2 = invoker.createConfig(OnuCommand.EG_SET_TR069_SN.ordinal());
            boolean success_2 = (boolean) invoker.execute(cfg2, sn);
            return success_2;
        }
        return false;

    }

    @Override
    public boolean configureAccount(LoidAuthInfo accountInfo) throws IOException, InterruptedException {
        super.configureAccount(accountInfo);
        // The whole LoidAuthInfo is the single argument of the ACS-register command.
        OnuConfig cmd = invoker.createConfig(OnuCommand.EG_SET_ACS_REGISTE.ordinal());
        return (boolean) invoker.execute(cmd, accountInfo);
    }

    @Override
    public boolean configureItms(ItmsConfig config) {
        // No command and no superclass call; reports success unconditionally.
        return true;
    }

    @Override
    public boolean setOnuType(OnuEnums.PonType ponMode) throws IOException, InterruptedException {
        // Only the superclass records the type; nothing is sent to the device and true comes back
        // whatever the superclass returned.
        super.setOnuType(ponMode);
        return true;

    }

    @Override
    public boolean setWanServiceType(OnuEnums.WanServiceType type) throws IOException, InterruptedException {
        super.setWanServiceType(type);
        OnuConfig cmd = invoker.createConfig(OnuCommand.EG_SET_LANMODE.ordinal());
        return (boolean) invoker.execute(cmd, type);
    }


    public Wan.WanResult recreateWan(Wan wan) throws IOException, InterruptedException {

        // Delete then create: updateWan here deletes by interface name, and any failure is
        // returned without creating. configureWan's duplicate check then runs against the list
        // read after deletion.
        Wan.WanResult result = updateWan(wan);
        if (result != Wan.WanResult.SUCCESS)
            return result;

        return configureWan(wan);

    }


    @Override
    public AuthResult getLogInfo() throws IOException, InterruptedException {
        super.getLogInfo();
        // Returns the LOID authentication state read with EG_GET_LOID_AUTH_STATE.
        OnuConfig cmd = invoker.createConfig(OnuCommand.EG_GET_LOID_AUTH_STATE.ordinal());
        return (AuthResult) invoker.execute(cmd);
    }

    @Override
    public boolean deleteAccount(LoidAuthInfo accountInfo) throws IOException, InterruptedException {
        // Writes the given LOID and its password to the device rather than clearing anything;
        // OnuController.configureLoid routes here.
        super.deleteAccount(accountInfo);

        String loid = accountInfo.getLoid();
        String pwd = accountInfo.getPassword();

        OnuConfig cmd1 = invoker.createConfig(OnuCommand.EG_SET_LOID.ordinal());
        boolean success_1 = (boolean) invoker.execute(cmd1, loid);

        // Starts true so a missing password doesn't fail the call; the LOID write is sent first
        // either way.
        boolean success_2 = true;
        if (!TextUtils.isEmpty(pwd)) {
            OnuConfig cmd2 = invoker.createConfig(OnuCommand.EG_SET_LOID_PWD.ordinal());
            success_2 = (boolean) invoker.execute(cmd2, pwd);
        }

        return success_1 && success_2;
    }

    @Override
    public Wan.WanResult updateWan(Wan newWan) throws IOException, InterruptedException {
        super.updateWan(newWan);
        // The only device command is EG_DEL_WAN_INSTANCE keyed by the WAN's interface name; the
        // boolean reply maps to SUCCESS or FAIL.
        OnuConfig cfg1 = invoker.createConfig(OnuCommand.EG_DEL_WAN_INSTANCE.ordinal());
        return ((boolean) invoker.execute(cfg1, newWan.getInterfaceName())) ? Wan.WanResult.SUCCESS : Wan.WanResult.FAIL;

    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        // Wraps the E_GET_MAC read; unlike getOpticalInfo there is no mode check.
        OnuConfig config = invoker.createConfig(OnuCommand.E_GET_MAC.ordinal());
        String mac = (String) invoker.execute(config);
        return new EponAuthInfo(mac);
    }

    @Override
    protected boolean needsUpdate(AreaCodeInfo newWan) {
        // Fixed false; no device query.
        return false;
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }


    /*gpon:获取注册状态*/
    @Override
    public RegisterInfo getLinkStatus() throws IOException, InterruptedException {
        // GPON only; other modes get null.
        if (OnuState.getInstance().getMode() != OnuEnums.PonType.GPON)
            return null;

        super.getLinkStatus();

        OnuConfig config = invoker.createConfig(OnuCommand.G_GET_AUTHSTATUS.ordinal());

        return (RegisterInfo) invoker.execute(config);
    }


    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        // The ACS info read supplies the returned object; only the request user and password come
        // from the request-info read.
        OnuConfig cmd1 = invoker.createConfig(OnuCommand.EG_GET_TR069ACS_INFO.ordinal());
        ItmsConfig info = (ItmsConfig) invoker.execute(cmd1);

        OnuConfig cmd2 = invoker.createConfig(OnuCommand.EG_GET_TR069REQUEST_INFO.ordinal());
        ItmsConfig info2 = (ItmsConfig) invoker.execute(cmd2);

        info.setRequestUser(info2.getRequestUser());
        info.setRequestPassword(info2.getRequestPassword());
        return info;

    }

    @Override
    public PortStatistics getPonStatistics() throws IOException, InterruptedException {
        super.getPonStatistics();
        OnuCommand onuCommand;
        // GPON uses the GEM statistics command; every other mode uses the PON MAC statistics
        // command.
        boolean isGpon = OnuState.getInstance().getMode() == OnuEnums.PonType.GPON;
        if (isGpon)
            onuCommand = OnuCommand.G_GET_GEMSTAT_INFO;
        else
            onuCommand = OnuCommand.E_GET_PON_MAC_STAT;

        OnuConfig cmd1 = invoker.createConfig(onuCommand.ordinal());
        return (PortStatistics) invoker.execute(cmd1);
    }

    @Override
    public boolean isOptical() throws IOException, InterruptedException {
        super.isOptical();
        // Returns the EG_GET_OPTICAL_STATE reply as a boolean.
        OnuConfig cmd = invoker.createConfig(OnuCommand.EG_GET_OPTICAL_STATE.ordinal());
        return (boolean) invoker.execute(cmd);
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        OnuConfig cfg1 = invoker.createConfig(OnuCommand.EG_RESET.ordinal());
        // The parsed reply is ignored. The thread then sleeps 5000 ms before reporting true, so
        // callers wait out the reset; an interrupt during the sleep surfaces as
        // InterruptedException.
        invoker.execute(cfg1);
        Thread.sleep(5000);
        return true;
    }


    @Override
    public Tr069Status getOnuStateInfo() throws IOException, InterruptedException {
        super.getOnuStateInfo();
        // Returns the EG_GET_TR069_STATUS reply cast to Tr069Status.
        OnuConfig cfg1 = invoker.createConfig(OnuCommand.EG_GET_TR069_STATUS.ordinal());
        return (Tr069Status) invoker.execute(cfg1);

    }


    @Override
    public OnuEnums.PonType getOnuType() throws IOException, InterruptedException {
        super.getOnuType();
        // The type is inferred from the ITMS model name: a name containing "X460" yields EPON,
        // anything else GPON. OnuState is not consulted.
        OnuConfig config = invoker.createConfig(OnuCommand.EG_GET_ITMS_INFO.ordinal());
        ItmsAuthInfo info = (ItmsAuthInfo) invoker.execute(config);

        if (info.modelName.contains("X460"))
            return OnuEnums.PonType.EPON;
        return OnuEnums.PonType.GPON;

    }

    @Override
    public DeviceInfo getOnuCapabilities() throws IOException, InterruptedException {
        super.getOnuCapabilities();
        // Returns the EG_GET_DEVICE_INFO reply cast to DeviceInfo.
        OnuConfig cmd1 = invoker.createConfig(OnuCommand.EG_GET_DEVICE_INFO.ordinal());
        return (DeviceInfo) invoker.execute(cmd1);
    }

    @Override
    public LoidAuthInfo getAccountConfig() throws IOException, InterruptedException {
        super.getAccountConfig();
        // Returns the EG_GET_LOID_AUTH_INFO reply cast to LoidAuthInfo.
        OnuConfig cmd1 = invoker.createConfig(OnuCommand.EG_GET_LOID_AUTH_INFO.ordinal());
        LoidAuthInfo info = (LoidAuthInfo) invoker.execute(cmd1);
        return info;
    }

    @Override
    public LlidInfo getPonInfo() {
        // No command; null is returned, which OnuController.getLinkInfo passes through.
        return null;
    }
}
