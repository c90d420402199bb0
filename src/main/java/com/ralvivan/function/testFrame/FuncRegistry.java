/*
 * Builds the shared static list of launcher entries when the class first loads, and rebuilds it
 * whenever init() is called. init clears the list, loads the DeviceConfig, reads the locale,
 * derives feature flags from device features and the model code, then appends FuncInfo entries
 * whose enabled state comes from those flags. Each step reads values set by the step before it, so
 * the order of the calls matters. The flags and list are public static state, so readers see
 * whatever the last init produced. initLocale and getResString both go through SenterApplication's
 * static context, so the class must first be used after SenterApplication.onCreate has set it.
 */
package com.ralvivan.function.testFrame;

import io.text.util.config.DeviceConfig;

import com.ralvivan.function.cablecheck.CableCheckActivity;
import com.ralvivan.function.dmm.DmmActivity;
import com.ralvivan.function.dmm.DmmActivityNew;
import com.ralvivan.function.eNet.ActivityENet;
import com.ralvivan.function.fsm.fieldstrengthmeter.FsmMainActivity;
import com.ralvivan.function.ftp.activity.ActivityFtpConfig;
import com.ralvivan.function.lookfor.ActLookfor;
import com.ralvivan.function.modem.ActivityModem;
import com.ralvivan.function.netlayerTest.ActivityNetlayer;
import com.ralvivan.function.newonu.home.HomeActivity;
import com.ralvivan.function.newonu.setting.SettingActivity;
import com.ralvivan.function.newonu.simulation.SimulationActivity;
import com.ralvivan.function.newonu.status.StatusActivity;
import com.ralvivan.function.newonu.zero.ZeroActivity;
import com.ralvivan.function.newpon.NewPonActivity;
import com.ralvivan.function.onuloid.OnuLoidActivity;
import com.ralvivan.function.pontest.ActivityPonTest;
import com.ralvivan.function.recordmanager.ActivityRecordManage;
import com.ralvivan.function.redlight.ActRedLightTest;
import com.ralvivan.function.sn.ActivitySn;
import com.ralvivan.function.speedtest.SpeedTestActivity;
import com.ralvivan.function.telephone.PhoneHomeActivity;
import com.ralvivan.function.util.ActivityOpenSysWebBrowser;
import com.ralvivan.function.xDSL.ActivityModemSetting;
import com.ralvivan.function.xDSL.ActivityPhyData;
import com.ralvivan.function.xDSL.ActivityXdslHome;
import com.ralvivan.support.openapi.DeviceFactory;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;

public class FuncRegistry {
    public static final boolean DEBUG_MODE = true;
    /**
     * Ids are composed by addition: a group base at bit 16, a code of 256 or 512, and a small
     * function number. For example, GROUP_BASE_A + CODE_256 + FUNC_17 = 65536 + 256 + 17 = 65809.
     * A child entry takes its parent's funcId as its groupId.
     */
    public static final int GROUP_BASE_A = 0x1 << 16;
    public static final int GROUP_BASE_B = GROUP_BASE_A << 1;

    public static final int CODE_256 = 0x1 << 8;
    public static final int CODE_512 = CODE_256 << 1;
    public static final int CODE_768 = CODE_512 + CODE_256;


    public static final int FUNC_1 = 1;
    public static final int FUNC_2 = FUNC_1 + 1;
    public static final int FUNC_3 = FUNC_2 + 1;
    public static final int FUNC_4 = FUNC_3 + 1;
    public static final int FUNC_5 = FUNC_4 + 1;
    public static final int FUNC_6 = FUNC_5 + 1;
    public static final int FUNC_7 = FUNC_6 + 1;
    public static final int FUNC_8 = FUNC_7 + 1;
    public static final int FUNC_9 = FUNC_8 + 1;
    public static final int FUNC_10 = FUNC_9 + 1;
    public static final int FUNC_11 = FUNC_10 + 1;
    public static final int FUNC_12 = FUNC_11 + 1;
    public static final int FUNC_13 = FUNC_12 + 1;
    public static final int FUNC_14 = FUNC_13 + 1;
    public static final int FUNC_15 = FUNC_14 + 1;
    public static final int FUNC_16 = FUNC_15 + 1;
    public static final int FUNC_17 = FUNC_16 + 1;
    public static final int FUNC_18 = FUNC_17 + 1;
    public static final int FUNC_19 = FUNC_18 + 1;
    public static final int FUNC_20 = FUNC_19 + 1;
    public static final int FUNC_21 = FUNC_20 + 1;
    public static final int FUNC_22 = FUNC_21 + 1;
    public static final int FUNC_23 = FUNC_22 + 1;
    public static final int FUNC_24 = FUNC_23 + 1;
    public static final int FUNC_25 = FUNC_24 + 1;
    /**
     * The numbering jumps from 25 to 32 (25 + 7), so no constants exist for 26 to 31.
     */
    public static final int FUNC_32 = FUNC_25 + 7;
    public static final int FUNC_33 = FUNC_32 + 1;
    public static final int FUNC_34 = FUNC_33 + 1;

    /**
     * Queried by every hasFeature and getModelCode call. It is loaded in initLocale before
     * loadFeatureFlags reads it.
     */
    static private DeviceConfig prefs = new DeviceConfig();
    /**
     * The reference is final. init clears and refills the same list, so code holding the reference
     * sees the rebuilt contents.
     */
    public static final ArrayList<FuncInfo> funcList;
    public static boolean isChineseLocale = false;


    public static boolean xdslEnabled = false;
    public static boolean ponTestEnabled = false;
    public static boolean redLightEnabled = false;
    public static boolean lookforEnabled = false;
    public static boolean dmmEnabled = false;
    public static boolean onuEnabled = false;
    public static boolean zeroEnabled = false;
    public static boolean onuSimulationEnabled = false;
    public static boolean cableCheckEnabled = false;
    public static boolean telephoneEnabled = false;
    public static boolean fsmEnabled = false;

    public static boolean ponOneEnabled = false;
    public static boolean ponTwoEnabled = false;

    public static boolean snOnuV1 = false;
    public static boolean dmmNewVersion = false;

    static {
        // The list must exist before init() runs, because init starts by clearing it.
        funcList = new ArrayList<FuncInfo>();
        init();
    }

    /**
     * Most flags map to exactly one device feature. zeroEnabled additionally requires a Chinese
     * locale and the ONU feature, and onuSimulationEnabled requires the ONU feature. Model code
     * "01" sets snOnuV1 and "03" sets dmmNewVersion, compared ignoring case. A null model code
     * makes both false.
     */
    private static synchronized void loadFeatureFlags() {
        xdslEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.A);
        ponTestEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.G);
        redLightEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.H);
        lookforEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.X);
        dmmEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.D);
        onuEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.O);
        zeroEnabled = isChineseLocale && onuEnabled && prefs.hasFeature(DeviceFactory.Device.DeviceFeature.Zero);
        onuSimulationEnabled = onuEnabled && prefs.hasFeature(DeviceFactory.Device.DeviceFeature.OSimulation);
        cableCheckEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.W);
        telephoneEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.T);
        fsmEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.F);
        ponOneEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.Pon1);
        ponTwoEnabled = prefs.hasFeature(DeviceFactory.Device.DeviceFeature.Pon2);
        snOnuV1 = "01".equalsIgnoreCase(prefs.getModelCode());
        dmmNewVersion = "03".equalsIgnoreCase(prefs.getModelCode());
    }

    /**
     * Appends entries in a fixed order, and that order becomes the list order. Every entry is
     * created visible. Later, unnumbered entries follow the same pattern. The SN entry opens
     * OnuLoidActivity when snOnuV1 is set and ActivitySn otherwise. The DMM entry opens
     * DmmActivityNew when dmmNewVersion is set. The entries for PON test, red light, lookfor,
     * cable check, telephone, DMM and settings pass true as the last argument, which makes them
     * pinned.
     */
    private static void buildFuncList() {
        // 先添加ONU
        funcList.add(new FuncInfo(onuEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_17, R.drawable.netcard_prop, SenterApplication
                .getResString(R.string.id_Onu_Test), HomeActivity.class, false));
        // Its groupId equals the ONU test entry's funcId (65809), which places it under that
        // entry, and its funcId uses CODE_512: 65536 + 512 + 18 = 66066.
        funcList.add(new FuncInfo(onuEnabled, true, GROUP_BASE_A + CODE_256 + FUNC_17, GROUP_BASE_A
                + CODE_512 + FUNC_18, R.drawable.phyparams, SenterApplication
                .getResString(R.string.id_Onu_State), StatusActivity.class, false));
        // Also grouped under the ONU test entry, with funcId 65536 + 512 + 19.
        funcList.add(new FuncInfo(onuEnabled, true, GROUP_BASE_A + CODE_256 + FUNC_17, GROUP_BASE_A
                + CODE_512 + FUNC_19, R.drawable.xdslmodemset, SenterApplication
                .getResString(R.string.id_Onu_Setting), SettingActivity.class, false));
        // This is a top-level entry, but it is enabled only when the ONU feature is present too.
        funcList.add(new FuncInfo(onuSimulationEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_20, R.drawable.modem, SenterApplication
                .getResString(R.string.id_Onu_Emulation), SimulationActivity.class,
                false));
        // This is grouped under ONU test. Its title is a literal string rather than a resource, so
        // it is not localized. That fits zeroEnabled, which already requires a Chinese locale.
        funcList.add(new FuncInfo(zeroEnabled, true, GROUP_BASE_A + CODE_256 + FUNC_17, GROUP_BASE_A
                + CODE_512 + FUNC_32, R.drawable.download_browser, "零配置", ZeroActivity.class, false));

        // xDSL
        funcList.add(new FuncInfo(xdslEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_8, R.drawable.dsl, SenterApplication
                .getResString(R.string.icon_XdslTest), ActivityXdslHome.class, false));
        // The four xDSL child entries take the xDSL home funcId (65536 + 256 + 8 = 65800) as their
        // groupId.
        funcList.add(new FuncInfo(xdslEnabled, true, GROUP_BASE_A + CODE_256 + FUNC_8, GROUP_BASE_A
                + CODE_512 + FUNC_9, R.drawable.phyparams, SenterApplication
                .getResString(R.string.icon_PhysicalLayerInfomation),
                ActivityPhyData.class, false));

        // Enabled by the same xdslEnabled flag as its xDSL siblings.
        funcList.add(new FuncInfo(xdslEnabled, true, GROUP_BASE_A + CODE_256 + FUNC_8, GROUP_BASE_A
                + CODE_512 + FUNC_10, R.drawable.xdslmodemset, SenterApplication
                .getResString(R.string.icon_ModemSetting),
                ActivityModemSetting.class, false));

        // It opens the same browser activity as the top-level browser entry below, but under the
        // xDSL group with a CODE_512 id.
        funcList.add(new FuncInfo(xdslEnabled, true, GROUP_BASE_A + CODE_256 + FUNC_8, GROUP_BASE_A
                + CODE_512 + FUNC_13, R.drawable.icon_browser_hesens, SenterApplication
                .getResString(R.string.icon_SystemWebBrowseer),
                ActivityOpenSysWebBrowser.class, false));

        // Network layer test appears both here under xDSL and later as an always-enabled top-level
        // entry. The two have different funcIds (65536 + 512 + 4 versus 65536 + 256 + 4).
        funcList.add(new FuncInfo(xdslEnabled, true, GROUP_BASE_A + CODE_256 + FUNC_8, GROUP_BASE_A
                + CODE_512 + FUNC_4, R.drawable.enet, SenterApplication
                .getResString(R.string.icon_NetworkLayerTest),
                ActivityNetlayer.class, false));

        // Modem emulation sits at top level, but like the xDSL children it is enabled only by
        // xdslEnabled.
        funcList.add(new FuncInfo(xdslEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_11, R.drawable.modem, SenterApplication
                .getResString(R.string.icon_ModemEmulation), ActivityModem.class,
                false));
        // This top-level browser entry is always built disabled, whatever the device features are.
        funcList.add(new FuncInfo(false, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_13, R.drawable.icon_browser_hesens, SenterApplication
                .getResString(R.string.icon_SystemWebBrowseer),
                ActivityOpenSysWebBrowser.class, false));

        // PON测试
        funcList.add(new FuncInfo(ponTestEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_5, R.drawable.pon_test, SenterApplication
                .getResString(R.string.icon_OpticalPowerTest), ActivityPonTest.class,
                true));

        // 红光测试
        funcList.add(new FuncInfo(redLightEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_14, R.drawable.redlight, SenterApplication
                .getResString(R.string.icon_RedLightTest), ActRedLightTest.class, true));
        // 寻障仪
        funcList.add(new FuncInfo(lookforEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_15, R.drawable.icon_lookfor, SenterApplication
                .getResString(R.string.icon_Lookfor), ActLookfor.class, true));

        //线序检测
        funcList.add(new FuncInfo(cableCheckEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_23, R.drawable.cablecheck_ico, SenterApplication
                .getResString(R.string.icon_cablecheck), CableCheckActivity.class, true));

        //验线
        funcList.add(new FuncInfo(telephoneEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_24, R.drawable.ic_telephone, SenterApplication
                .getResString(R.string.strCheckLine), PhoneHomeActivity.class, true));

        // 网络层测试
        funcList.add(new FuncInfo(true, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_4, R.drawable.enet, SenterApplication
                .getResString(R.string.icon_NetworkLayerTest), ActivityNetlayer.class,
                false));

        // Enabled on every device, with no feature check.
        funcList.add(new FuncInfo(true, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_6, R.drawable.e_resource, SenterApplication
                .getResString(R.string.icon_ENetcom), ActivityENet.class, false));

        // This entry sits in the top-level group yet uses CODE_512, giving funcId 65536 + 512 + 12
        // = 66060.
        funcList.add(new FuncInfo(true, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_512 + FUNC_12, R.drawable.download_browser, SenterApplication
                .getResString(R.string.icon_DownloadMeter), SpeedTestActivity.class, false));

        // 添加FTP
        funcList.add(new FuncInfo(true, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_3, R.drawable.ftp, SenterApplication
                .getResString(R.string.icon_FtpClient), ActivityFtpConfig.class, false));

        // SN码
        funcList.add(!snOnuV1 ? new FuncInfo(true, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_25, R.drawable.sn, SenterApplication
                .getResString(R.string.icon_SnCode), ActivitySn.class, false) : new FuncInfo(true, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_25, R.drawable.sn, SenterApplication
                .getResString(R.string.icon_SnCode), OnuLoidActivity.class, false));
        // fsm
        funcList.add(new FuncInfo(fsmEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_34, R.drawable.icon_fsm, SenterApplication
                .getResString(R.string.fsm_name), FsmMainActivity.class, false));

        // DMM
        funcList.add(dmmNewVersion ? new FuncInfo(dmmEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_16, R.drawable.icon_dmm, SenterApplication
                .getResString(R.string.icon_Dmm), DmmActivityNew.class, true) : new FuncInfo(dmmEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_16, R.drawable.icon_dmm, SenterApplication
                .getResString(R.string.icon_Dmm), DmmActivity.class, true));

        //新型pon

        funcList.add(new FuncInfo(ponOneEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_33, R.drawable.duplexpon, SenterApplication
                .getResString(R.string.key_newpon_ponpowermeter), NewPonActivity.class, false));

        // This uses the same funcId, title and activity as the entry before it, gated by
        // ponTwoEnabled instead of ponOneEnabled. If both PON features are present, two enabled
        // entries share one id.
        funcList.add(new FuncInfo(ponTwoEnabled, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_33, R.drawable.duplexpon, SenterApplication
                .getResString(R.string.key_newpon_ponpowermeter), NewPonActivity.class, false));


        // 添加记录浏览功能
        funcList.add(new FuncInfo(true, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_7, R.drawable.record_browse, SenterApplication
                .getResString(R.string.icon_RecordBrowse), ActivityRecordManage.class,
                false));
        //软件配置
        funcList.add(new FuncInfo(true, true, GROUP_BASE_A + CODE_256, GROUP_BASE_A
                + CODE_256 + FUNC_22, R.drawable.setting, SenterApplication
                .getResString(R.string.settings), ActivitySoftSetting.class, true));

    }

    /**
     * Returns true when the DMM feature is present, or when both xDSL and lookfor are present. It
     * reads the flags from the last init and returns all false before one has run.
     */
    public static boolean isPonOrXdsl() {
        return dmmEnabled || (xdslEnabled && lookforEnabled);
    }

    /**
     * The config is loaded here so the feature queries that follow see it. isChineseLocale is true
     * only when the locale's country code is exactly "CN".
     */
    private static void initLocale() {
        prefs.load();
        isChineseLocale = SenterApplication.getAppContext()
                .getResources().getConfiguration().locale.getCountry().equals("CN");
    }

    /**
     * The list is cleared first so repeated calls rebuild it instead of appending duplicates.
     * Locale comes before flags because zeroEnabled reads it, and flags come before the list
     * because every entry reads them.
     */
    public static void init() {
        funcList.clear();
        initLocale();
        loadFeatureFlags();
        buildFuncList();
    }
}
