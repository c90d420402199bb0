/*
 * Implements the ONU controller contract against local database tables rather than a device: WAN,
 * PPPoE, static network, ITMS, LOID, ITMS auth, area code and device records each have their own
 * DAO, built from the Context in the constructor. Write calls such as configureWan, deleteWan,
 * configureItms and deleteAccount replace the matching rows and then save. The composite flows
 * isWanExisting, configureAccount and configureDeviceInfo chain these writes in a fixed order,
 * taking area defaults from Contract. Most read and switch methods return fixed values. Most SQL
 * failures are printed and become false or FAIL; saveToDatabase lets them propagate.
 */
package onu.command2;

import android.content.Context;
import android.text.TextUtils;

import app.onu.db.BaseDao;
import app.onu.db.BaseRecord;
import app.onu.dao.OnuConfigDao;
import app.onu.dao.OnuEntryDao;
import app.onu.dao.OnuRecordDao;
import app.onu.dao.OnuSettingDao;
import app.onu.dao.OnuStatusDao;
import app.onu.dao.WanDao;
import app.onu.dao.WanNetInfoDao;
import app.onu.dao.WanPppoeDao;
import app.onu.state.OnuState;
import onu.adapter.AdapterConfigs.AdapterConfig;
import app.device.core.onu.config.Contract;

import com.ralvivan.support.newonu.beans.FormFactor;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.beans.SfpMode;
import com.ralvivan.support.openapi.onucontrol.OnuDevice;
import com.ralvivan.support.openapi.onucontrol.OnuHelper;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.InitResult;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.WanServiceType;
import com.ralvivan.support.openapi.onu.bean.RegisterStates;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.CwmpEntry;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.NamePair;
import com.ralvivan.support.openapi.onu.bean.PortStatistics;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onu.bean.StringTriple;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;
import com.ralvivan.support.openapi.onu.bean.VoipCommonConfig;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.NetInfo;
import com.ralvivan.support.openapi.onu.bean.Wan.NetModel;
import com.ralvivan.support.openapi.onu.bean.Wan.PPPoE;
import com.ralvivan.support.openapi.onu.bean.Wan.WanResult;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
import com.ralvivan.support.util.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply needsUpdate, which decides whether isWanExisting rewrites the area's ITMS and
 * WAN defaults.
 */
public abstract class OnuConfigController implements OnuController {

    private final static String TAG = "b.d.u.m.a.c.a";
    private final OnuStatusDao itmsConfigDao;
    private final WanNetInfoDao netInfoDao;
    private final WanPppoeDao pppoeDao;
    /**
     * Holds at most one row after setAreaCode, which getWanMode reads back.
     */
    private final OnuEntryDao areaCodeDao;

    /**
     * Protected so subclasses can read the ITMS auth rows that configureOnuSettings writes.
     */
    protected final OnuSettingDao itmsAuthDao;
    private final OnuConfigDao loidAuthDao;
    private final OnuRecordDao deviceInfoDao;
    private final WanDao wanDao;
    private final Context context;
    protected AdapterConfig callback;

    /**
     * Only builds the DAOs from the given Context; no table is read or written here.
     */
    public OnuConfigController(Context context, AdapterConfig callback) {
        this.context = context;
        this.callback = callback;
        deviceInfoDao = new OnuRecordDao(context);
        itmsConfigDao = new OnuStatusDao(context);
        itmsAuthDao = new OnuSettingDao(context);
        loidAuthDao = new OnuConfigDao(context);
        wanDao = new WanDao(context);
        netInfoDao = new WanNetInfoDao(context);
        pppoeDao = new WanPppoeDao(context);
        areaCodeDao = new OnuEntryDao(context);
    }

    // Restores the ITMS, WAN and LOID settings for the area; failures are only logged.
    @Override
    public final synchronized boolean isWanExisting(AreaCodeInfo areaCodeInfo) {

        // A null area falls back to the stored area code, or to an empty AreaCodeInfo when none is
        // stored (see getWanMode).
        if (areaCodeInfo == null) areaCodeInfo = getWanMode();
        // USER mode makes restoreLoidAuth look up rows whose IS_FACTORY is false.
        ConfigMode mode = ConfigMode.USER;
        // Steps run as ITMS, then WAN, then LOID; a false result is only logged and the next step
        // still runs, but an exception skips the remaining steps.
        try {
            if (!restoreItmsConfig(areaCodeInfo)) {
                Logger.warn(TAG, "restoreItms error:areaCodeInfo-->" + areaCodeInfo);
            }
            if (!restoreWan(areaCodeInfo, mode)) {
                Logger.warn(TAG, "restoreWan error:areaCodeInfo-->" + areaCodeInfo);
            }
            if (!restoreLoidAuth(mode)) {
                Logger.warn(TAG, "restoreLoid error:areaCodeInfo-->" + areaCodeInfo);
            }
        } catch (Exception e) {
            Logger.error(TAG + ":restoreConfig", e);
        }
        // The result is true whatever the steps returned, so callers cannot detect a failed
        // restore from it.
        return true;
    }

    // Tells whether the area's default configuration has to be written.
    protected abstract boolean needsUpdate(AreaCodeInfo areaCodeInfo);

    /**
     * Rewrites the first stored LOID record for the mode, or a built-in default pair when none
     * matches, through deleteAccount.
     */
    private boolean restoreLoidAuth(ConfigMode mode) throws IOException, InterruptedException {

        LoidAuthInfo loidAuthInfo;
        boolean isFactory = (mode == ConfigMode.FACTORY);
        try {
            List<LoidAuthInfo> authInfos = loidAuthDao.findBy("IS_FACTORY", isFactory);
            if (authInfos != null && authInfos.size() != 0)
                loidAuthInfo = authInfos.get(0);
            else {
                // The fallback pair is stored by deleteAccount in place of the existing rows.
                loidAuthInfo = new LoidAuthInfo("10000100", "000000");
            }
            return deleteAccount(loidAuthInfo);
        } catch (SQLException e) {
            // Only SQL errors are caught here and turned into false; IOException and
            // InterruptedException reach isWanExisting.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When needsUpdate is false nothing is written and the result stays SUCCESS, so the method
     * returns true.
     */
    private boolean restoreWan(AreaCodeInfo areaCodeInfo, ConfigMode mode) throws IOException, InterruptedException {
        WanResult restoreWanResult = WanResult.SUCCESS;
        if (needsUpdate(areaCodeInfo)) {
            Wan wan = Contract.getWanConfig(areaCodeInfo);
            // The area default WAN is always stored under index "1".
            wan.setIndex("1");
            // deleteWan removes matching rows and then saves this WAN.
            restoreWanResult = deleteWan(wan);
        }
        // FAIL_SERVICE_MODE_ALREADY_EXISTED counts as success as well as SUCCESS.
        return restoreWanResult == WanResult.SUCCESS || restoreWanResult == WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED;
    }

    /**
     * Writes the area's ACS server through configureItms only when needsUpdate is true; otherwise
     * returns true without writing.
     */
    private boolean restoreItmsConfig(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        if (needsUpdate(areaCodeInfo)) {
            ItmsConfig itms = Contract.getAcsServer(areaCodeInfo);
            return configureItms(itms);
        }
        return true;
    }

    @Override
    public boolean isLinkUp() throws IOException, InterruptedException {
        Logger.debug(TAG, "map2LanOn");
        return true;
    }

    @Override
    public boolean isReady() {
        Logger.debug(TAG, "isNeedSetConfig: ");
        return true;
    }

    @Override
    public ItmsConfig getTr069Info(AreaCodeInfo areaCodeInfo) {
        ItmsConfig acsServer = Contract.getAcsServer(areaCodeInfo);
        return acsServer;
    }

    @Override
    public Wan getWan(AreaCodeInfo areaCodeInfo) {
        // Returns the area default WAN from Contract, not a stored row.
        return Contract.getWanConfig(areaCodeInfo);
    }

    @Override
    public boolean deleteWlan(WlanInfo wlanInfo) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public ArrayList<Wan> getWanList() throws IOException, InterruptedException {
        Logger.debug(TAG, "getWans: ");
        return null;
    }

    @Override
    public WanResult updateWan(Wan wan) throws IOException, InterruptedException {
        Logger.debug(TAG, "deleteWan: ");
        try {
            deleteWanRecords(wan);
            return WanResult.SUCCESS;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return WanResult.FAIL;
    }

    /**
     * A factory WAN clears all WAN, PPPoE and static network rows. Otherwise only non-factory rows
     * equal to wan under Wan.equals are removed, each with the child row chosen by the stored
     * row's net model.
     */
    private void deleteWanRecords(Wan wan) throws SQLException {
        if (wan.isFactory()) {
            List<Wan> fwans = wanDao.findAll();
            if (fwans != null) wanDao.deleteAll(fwans);
            List<PPPoE> pppoes = pppoeDao.findAll();
            if (pppoes != null) pppoeDao.deleteAll(pppoes);
            List<NetInfo> nets = netInfoDao.findAll();
            if (nets != null) netInfoDao.deleteAll(nets);
        } else {
            List<Wan> fwans = wanDao.findBy("IS_FACTORY", false);
            if (fwans != null) {
                for (Wan fwan : fwans) {
                    if (fwan.equals(wan)) {
                        BaseDao dao = null;
                        BaseRecord obj = null;
                        // Net models other than PPPOE and STATIC have no child row, so only the
                        // WAN row is deleted.
                        if (fwan.getNetModel() == NetModel.PPPOE) {
                            dao = pppoeDao;
                            obj = fwan.getPppoe();
                            dao.delete(obj);
                        } else if (fwan.getNetModel() == NetModel.STATIC) {
                            dao = netInfoDao;
                            obj = fwan.getNetInfo();
                            dao.delete(obj);
                        }
                        wanDao.delete(fwan);
                    }

                }
            }

        }

    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        Logger.debug(TAG, "reboot: ");
        return false;
    }

    @Override
    public boolean heartbeat() throws IOException, InterruptedException {
        Logger.debug(TAG, "sendHeartbeat: ");
        return false;
    }

    /**
     * Removing matching rows before saving makes this a replace, not an append; configureWan and
     * deleteWan both go through it.
     */
    private Wan persistWan(Wan wan) throws SQLException {
        deleteWanRecords(wan);
        saveWan(wan);
        return wan;
    }

    /**
     * Saves the child row for the net model, reads it back by its field values with findOrCreate,
     * attaches it and clears the other child, so a saved WAN refers to at most one child.
     */
    private Wan saveWan(Wan wan) throws SQLException {
        if (wan.getNetModel() == NetModel.STATIC) {
            netInfoDao.save(wan.getNetInfo());
            NetInfo net = wan.getNetInfo();
            String ip = net.getIp();
            String mask = net.getMask();
            String gateway = net.getGateway();
            String dns1 = net.getDns1();
            String dns2 = net.getDns2();
            netInfoDao.save(net);
            // The static row is matched on all five columns; a WAN whose IP, mask, gateway and
            // both DNS values equal a stored row gets that row.
            net = netInfoDao.findOrCreate(new String[]{"IP", "MASK", "GATEWAY", "DNS1", "DNS2"}, new String[]{ip, mask, gateway, dns1, dns2});
            wan.setPppoe(null);
            wan.setNetInfo(net);
        } else if (wan.getNetModel() == NetModel.PPPOE) {
            pppoeDao.save(wan.getPppoe());
            String user = wan.pppoe.getUser();
            String password = wan.pppoe.getPassword();
            // The PPPoE row is matched on user and password together.
            PPPoE pppoe = pppoeDao.findOrCreate(new String[]{"user", "password"}, new String[]{user, password});
            wan.setPppoe(pppoe);
            wan.setNetInfo(null);
        } else {
            // Any other net model drops both children before the WAN row is saved.
            wan.setPppoe(null);
            wan.setNetInfo(null);
        }
        wanDao.save(wan);
        return wan;
    }

    @Override
    public WanResult deleteWan(Wan wan) throws IOException, InterruptedException {
        Logger.debug(TAG, "modifyWan: ");
        try {
            persistWan(wan);
            return WanResult.SUCCESS;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return WanResult.FAIL;
    }

    @Override
    public boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        Logger.debug(TAG, "setAreaCode: ");
        try {
            List<AreaCodeInfo> areaCodeInfos = areaCodeDao.findAll();
            if (areaCodeInfos != null)
                areaCodeDao.deleteAll(areaCodeInfos);
            areaCodeDao.save(areaCodeInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isNetworkReady() throws IOException, InterruptedException {
        Logger.debug(TAG, "map2LanOff");
        return true;
    }

    @Override
    public boolean setModel(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        Logger.debug(TAG, "setEponAuthInfo: ");
        return false;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        Logger.debug(TAG, "getEponAuthInfo: ");
        return null;
    }

    @Override
    public AuthResult getLogInfo() throws IOException, InterruptedException {
        Logger.debug(TAG, "getLoidAuthStatus: ");
        AuthResult authResult = new AuthResult();
        authResult.setStatus(AuthResult.AuthStatus.FAIL_AUTH_INIT);
        return authResult;
    }

    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException {
        Logger.debug(TAG, "getItmsConfig: ");
        return null;
    }

    @Override
    public FormFactor getDeviceStatus() throws IOException, InterruptedException {
        return FormFactor.SFF;
    }

    @Override
    public boolean deleteAccount(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        Logger.debug(TAG, "setLoidAuthInfo: ");
        try {
            if (loidAuthInfo.isFactory()) {
                List<LoidAuthInfo> authInfos = loidAuthDao.findAll();
                loidAuthDao.deleteAll(authInfos);
            } else {
                List<LoidAuthInfo> authInfos = loidAuthDao.findBy("IS_FACTORY", false);
                if (authInfos != null) {
                    for (LoidAuthInfo fAuth : authInfos) {
                        loidAuthDao.delete(fAuth);
                    }
                }
            }
            // The passed object itself is changed: an empty or null LOID is replaced with a fixed
            // value before saving.
            if (TextUtils.isEmpty(loidAuthInfo.getLoid()))
                loidAuthInfo.setLoid("100001000");
            loidAuthDao.save(loidAuthInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public Date getExpireTime() throws IOException, InterruptedException {
        // Long.MAX_VALUE milliseconds from the epoch is the latest instant a Date can hold.
        return new Date(Long.MAX_VALUE);
    }

    /**
     * A null or empty s1 gives false even when s2 matches: ("", "") is false, ("a", "a") is true,
     * ("a", null) is false.
     */
    protected final boolean equalsIgnoreEmpty(String s1, String s2) {
        return !(TextUtils.isEmpty(s1)) && s1.equals(s2);
    }

    @Override
    public NamePair getOnuState() throws IOException, InterruptedException {
        Logger.debug(TAG, "getOpticalPower: ");
        return null;
    }

    @Override
    public VoipCommonConfig.VoipRegisterState getVoipRegisterState() throws IOException, InterruptedException {
        Logger.debug(TAG, "getVoipStatus: ");
        return null;
    }

    @Override
    public boolean setOnuType(PonType eponLlidAuthMode) throws IOException, InterruptedException {
        // The type is dereferenced for the log line, so a null type throws NullPointerException
        // before false is returned.
        Logger.debug(TAG, "setPonType: type-->" + eponLlidAuthMode.name());
        return false;

    }

    @Override
    public PonType getOnuType() throws IOException, InterruptedException {
        Logger.debug(TAG, "getPonType: ");
        return null;
    }

    @Override
    public DeviceInfo getOnuCapabilities() throws IOException, InterruptedException {
        Logger.debug(TAG, "getDeviceInfo: ");
        return null;
    }

    @Override
    public boolean setOnuPassword(String password) throws IOException, InterruptedException {
        // Null or empty throws InvalidParameterException; any other value is not stored and yields
        // true.
        if (TextUtils.isEmpty(password)) {
            throw new InvalidParameterException(
                    "password can not be null!");
        }
        Logger.debug(TAG, "setGponPassword: ");
        return true;
    }

    @Override
    public PortStatistics getPonStatistics() throws IOException, InterruptedException {
        Logger.debug(TAG, "getWanStatistics: ");
        return null;
    }

    @Override
    public RegisterInfo getLinkStatus() throws IOException, InterruptedException {
        Logger.debug(TAG, "getGponAuthStatus: ");
        return null;
    }

    @Override
    public RegisterStates.RegisterStep getAuthResult() throws IOException, InterruptedException {
        Logger.info(TAG, "getRegisterStatus: ");
        return null;
    }

    @Override
    public ExtraInfo getOpticalInfo() throws IOException, InterruptedException {
        Logger.debug(TAG, "getEponAuthStatus: ");
        return null;
    }

    @Override
    public WanServiceType getWanServiceType() throws IOException, InterruptedException {
        Logger.debug(TAG, "getSimulationMode: ");
        return null;
    }

    @Override
    public boolean setWanServiceType(WanServiceType mode) throws IOException, InterruptedException {
        Logger.debug(TAG, "setSimulationMode: ");
        return false;
    }

    @Override
    public StringTriple getOtherLinkState() throws IOException, InterruptedException {
        Logger.debug(TAG, "getOtherStatistics: ");
        return null;
    }

    @Override
    public int getWanLimit() {
        return -1;
    }

    @Override
    public GponAuthInfo getDeviceInfo() throws IOException, InterruptedException {
        Logger.debug(TAG, "getGPONAuthInfo: ");
        return null;
    }

    @Override
    public boolean isRunning() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public Wan.WanResult configureWan(Wan wan) throws IOException, InterruptedException {
        // A null WAN returns FAIL before any DAO access. Otherwise the WAN is stored and SUCCESS is
        // returned, or FAIL when storing fails.
        if (wan == null) return WanResult.FAIL;
        Logger.debug(TAG, "createWan: wan-->" + wan.toString());
        try {
            persistWan(wan);
            return WanResult.SUCCESS;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return WanResult.FAIL;
    }

    @Override
    public String getSerialNumber() throws IOException, InterruptedException {
        Logger.debug(TAG, "getAuthPassword: ");
        return "";

    }

    @Override
    public CwmpEntry getOnuStateInfo() throws IOException, InterruptedException {
        Logger.debug(TAG, "getItmsStatus: ");
        return null;
    }

    @Override
    public ItmsAuthInfo getOnuSettings() throws IOException, InterruptedException {
        Logger.debug(TAG, "getItmsAuthInfo: ");
        return null;
    }

    @Override
    public LoidAuthInfo getAccountConfig() throws IOException, InterruptedException {
        Logger.debug(TAG, "getLoidAuthInfo: ");
        return null;
    }

    @Override
    public boolean configureAccount(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        Logger.debug(TAG, "acs register: ");
        return false;
    }

    @Override
    public boolean configureAccount(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean result = false;
        List<Wan> acsWans = getWanList();
        if (acsWans != null) {
            for (Wan acsWan : acsWans) {
                Logger.debug(TAG, "acs delete wan");

                // TR069 WANs are kept so the management connection survives the rebuild.
                if (acsWan.getServiceModel() != Wan.ServiceModel.TR069) {
                    WanResult deleteRet = updateWan(acsWan);
                    Logger.debug(TAG, "prepareRegisterConfig: delete wan" + deleteRet.toString());
                    if (deleteRet != WanResult.SUCCESS) {
                        return result;
                    }
                }
            }
        }

        Wan newWan = Contract.getWanConfig(areaCodeInfo);

        WanResult crtRet = configureWan(newWan);
        Logger.debug(TAG, "prepareRegisterConfig: createWan" + crtRet.toString());
        // An existing service mode is accepted as a created WAN.
        if (crtRet != WanResult.SUCCESS && crtRet != WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED) {
            return result;
        } else {
            Logger.debug(TAG, "acs create wan");
        }

        if (deleteAccount(loidAuthInfo)) {
            Logger.debug(TAG, "acs set loid");
        } else {
            return result;
        }

        // Once the earlier steps pass, the result is exactly the ITMS write result.
        result = configureItms(Contract.getAcsServer(areaCodeInfo));
        Logger.debug(TAG, "acs set itms");

        return result;
    }

    @Override
    public boolean configureItms(ItmsConfig itmsConfig) throws IOException, InterruptedException {
        Logger.debug(TAG, "setItmsConfig: ");
        try {
            if (itmsConfig.isFactory()) {
                List<ItmsConfig> itmsConfigs = itmsConfigDao.findAll();
                if (itmsConfigs != null)
                    itmsConfigDao.deleteAll(itmsConfigs);
            }
            List<ItmsConfig> itmsConfigs = itmsConfigDao.findBy("IS_FACTORY", false);
            if (itmsConfigs != null) {
                for (ItmsConfig config : itmsConfigs)
                    itmsConfigDao.delete(config);
            }
            itmsConfigDao.save(itmsConfig);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        // A new empty list on each call, never null.
        return new ArrayList<WlanInfo>();
    }

    @Override
    public boolean setSerialNumberWithType(String s, PonType ponType) throws IOException, InterruptedException {
        Logger.debug(TAG, "update PonType: ");
        return false;
    }

    @Override
    public boolean setCredentials(String s, String s1) throws IOException, InterruptedException {
        Logger.debug(TAG, "update: ");
        return false;
    }

    @Override
    public boolean setSnWithPassword(String s, String s1, PonType ponType) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setNodeEnabled(String s, boolean b) throws IOException, InterruptedException {
        return true;
    }

    /**
     * True when any listed WAN has newWan's service model; a null list or null newWan gives false.
     */
    protected boolean containsWanType(List<Wan> acsWans, Wan newWan) {
        if (acsWans != null && newWan != null) {
            for (Wan acsWan : acsWans) {
                if (acsWan.getServiceModel() == newWan.getServiceModel())
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean configureVoip(VoipConfig voipConfig) throws IOException, InterruptedException {
        Logger.debug(TAG, "setVoIP: ");
        return false;
    }

    @Override
    public VoipConfig getVoipConfig() throws IOException, InterruptedException {
        Logger.debug(TAG, "getVoIP: ");
        return null;
    }

    @Override
    public boolean configureOnuSettings(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        Logger.debug(TAG, "setItmsAuthInfo-->" + itmsAuthInfo.toString());
        try {
            List<ItmsAuthInfo> infos = itmsAuthDao.findBy("IS_FACTORY", itmsAuthInfo.isFactory());
            itmsAuthDao.deleteAll(infos);
            itmsAuthDao.save(itmsAuthInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean configureDeviceInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        Logger.debug(TAG, "setGPONAuthInfo: ");
        return false;
    }

    @Override
    public boolean configureDeviceInfo(GponAuthInfo gponAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {

        boolean result = false;
        List<Wan> acsWans = getWanList();
        if (acsWans != null) {
            for (Wan acsWan : acsWans) {
                Logger.debug(TAG, "acs delete wan");

                if (acsWan.getServiceModel() != Wan.ServiceModel.TR069) {
                    WanResult deleteRet = updateWan(acsWan);
                    Logger.debug(TAG, "prepareRegisterConfig: delete wan" + deleteRet.toString());
                    if (deleteRet != WanResult.SUCCESS) {
                        return result;
                    }
                }
            }
        }

        Wan newWan = Contract.getWanConfig(areaCodeInfo);

        WanResult crtRet = configureWan(newWan);
        Logger.debug(TAG, "prepareRegisterConfig: createWan" + crtRet.toString());
        if (crtRet != WanResult.SUCCESS && crtRet != WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED) {
            return result;
        } else {
            Logger.debug(TAG, "acs create wan");
        }

        if (setOnuPassword(gponAuthInfo.getPassword())) {
            Logger.debug(TAG, "acs set loid");
        } else {
            return result;
        }

        result = configureItms(Contract.getAcsServer(areaCodeInfo));
        Logger.debug(TAG, "acs set itms");

        return result;

    }

    @Override
    public boolean setEnabled2(WanServiceType b) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean setEnabledByName(String name, boolean enabled) throws IOException, InterruptedException {
        return true;
    }


    @Override
    public boolean setLogEnabled(boolean b) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setDebugEnabled(boolean b) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setOnuId(String password) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(password)) {
            throw new InvalidParameterException(
                    "password can not be null!");
        }
        Logger.debug(TAG, "setAuthPassword: ");
        return true;
    }

    @Override
    public String getFirmwareVersion() throws IOException, InterruptedException {
        Logger.debug(TAG, "getGponPassword: ");
        return "";
    }

    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        return new ArrayList<WirelessDevice>();
    }

    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        return new ArrayList<TnDevice>();
    }

    @Override
    public boolean configureWlan(WlanInfo wlanInfo) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public AreaCodeInfo.Operator getRegisterInfo() throws IOException, InterruptedException {
        // The operator is fixed to CTCC.
        return AreaCodeInfo.Operator.CTCC;
    }

    @Override
    public List<RawWan> getRawWanList() throws IOException, InterruptedException {
        return new ArrayList<RawWan>();
    }

    @Override
    public boolean componentsGood() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean isRegistered() throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        Logger.debug(TAG, "isOpticalConnected");
        return false;
    }

    @Override
    public Date getVersionDate() throws IOException, InterruptedException {
        Logger.debug(TAG, "getVersionDate: ");
        // Same far-future Date as getExpireTime.
        return new Date(Long.MAX_VALUE);
    }

    @Override
    public Date getTimestamp() throws IOException, InterruptedException {
        Logger.debug(TAG, "getTimestamp: ");
        return null;
    }

    @Override
    public boolean setEnabled(WlanInfo wlanInfo) throws IOException, InterruptedException {
        Logger.debug(TAG, "setWlanInfo: ");
        return false;
    }

    @Override
    public boolean setEnabled2(boolean enabled) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean isAuthenticated() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        Logger.debug(TAG, "isOnline: ");
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public SfpMode getSfpMode() throws IOException, InterruptedException {
        return null;
    }

    @Override
    public boolean isOptical() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean isConnected() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean clear() throws IOException, InterruptedException {
        Logger.debug(TAG, "clear: ");
        return false;
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        Logger.debug(TAG, "reset: ");
        return true;
    }

    @Override
    public AreaCodeInfo getWanMode() {
        Logger.debug(TAG, "getAreaCode: ");
            AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
            try {
                List<AreaCodeInfo> areaCodeInfos = areaCodeDao.findAll();
                if (areaCodeInfos.size() == 0) return areaCodeInfo;
                else
                    return areaCodeInfos.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return areaCodeInfo;
    }

    @Override
    public boolean setEnabled(boolean b) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public OnuDevice getOnuDevice() {
        if(isReady()){
            Logger.debug(TAG,"acs reset");
            OnuHelper onuHelper = OnuHelper.getInstance(context);
            onuHelper.resetOnu();
            // Initialisation takes its mode from the OnuState singleton.
            if (onuHelper.initOnu(OnuState.getInstance().getMode(),false) != InitResult.SUCCESS)
                return null;

            return onuHelper.getOnuDevice();
        }

        return this;
    }

    @Override
    public boolean saveToDatabase() throws SQLException {

        List<DeviceInfo> deviceInfos = deviceInfoDao.findAll();
        deviceInfoDao.deleteAll(deviceInfos);

        List<ItmsConfig> itmsConfigs = itmsConfigDao.findAll();
        itmsConfigDao.deleteAll(itmsConfigs);
        List<LoidAuthInfo> loidAuthInfos = loidAuthDao.findAll();
        loidAuthDao.deleteAll(loidAuthInfos);
        List<Wan> wans = wanDao.findAll();
        wanDao.deleteAll(wans);
        List<NetInfo> netInfos = netInfoDao.findAll();
        netInfoDao.deleteAll(netInfos);
        List<PPPoE> pppoes = pppoeDao.findAll();
        pppoeDao.deleteAll(pppoes);
        return true;
    }

    /**
     * restoreLoidAuth maps FACTORY to IS_FACTORY true and every other value to false;
     * isWanExisting passes USER.
     */
    public static enum ConfigMode {
        FACTORY, USER, ZERO
    }
}
