/*
 * Lets the user set one ATM PVC on the modem in bridge, PPPoA route or IPoE mode, and keeps the
 * shown fields in step with the PVCs the modem reports. initViews fills the edit fields from saved
 * settings, and the set button validates the input in applyPvcSettings. It then posts a change
 * message to PvcHandler, which sends the bundle to the modem service on a worker thread. The
 * XdslManager callbacks post status and PVC lists back through the same handler, and each PVC list
 * is written into the saved settings and the fields. A worker's result is shown only when the next
 * PVC list arrives, using pendingResult and operationResult under syncLock. onCreateView starts
 * the manager after the views exist, and onDestroy stops it and releases the progress dialog.
 */
package com.ralvivan.function.xDSL;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.modem.ModemCommands;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

/**
 * Fragment for ATM PVC settings in three modes, each mapped to one channel name: bridge "aal5-1",
 * PPPoA route "pppoa-1" and IPoE "ipoe-1". The chosen mode and the VPI and VCI values are kept in
 * StorageUtils settings and shown again when the view is created.
 */
@SuppressLint("ValidFragment")
public class PvcSettingFragment2 extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * ATM连接设置.<br>
     * 支持PPPoA客户端<br>
     * 支持PPPoA客户端<br>
     * 支持多组PVC设置
     */
    private static String modemStatus = "";//Modem当前状态
    /**
     * Keys of the Bundle that applyPvcSettings attaches to a msgChangePvc message and that
     * handleMessage reads back.
     */
    static String NAME_KEY = "NAME";
    static String VPI_KEY = "VPI";
    static String VCI_KEY = "VCI";
    static String USERNAME_KEY = "Username";
    static String PASSWORD_KEY = "Password";
    // 界面组件说明：
    private static Context appContext;
    private LinearLayout rootLayout;
    private RadioGroup modeGroup;
    private RadioButton bridgeRadio, routeRadio;
    private EditText usernameEdit, passwordEdit;
    private Button setButton;
    private TextView pppoaLabel;
    private TextView bridgeLabel,
            usernameLabel,
            passwordLabel;
    private EditText bridgeVpiEdit,
            bridgeVciEdit,
            pppoaVpiEdit,
            pppoaVciEdit;
    // 界面组件说明结束

    // 字符组
    private int minVci;
    /**
     * Toast text shown when the VCI is below minVci or above 65535, loaded from resources in
     * initViews.
     */
    private String vciRangeMessage;
    // 字符组结束

    private View rootView = null;
    // 界面新元素
    private CheckBox showPasswordCheck = null;
    private EditText ipoeVpiEdit;
    private EditText ipoeVciEdit;
    private TextView ipoeLabel;
    private RadioButton ipoeRadio;
    private TextView ipLabel;
    private TextView stateText;
    private TextView stateTitle;
    private TextView ipTitle;

    // ========================配置ID=============================
    private final int msgPvcList = 2;
    /**
     * Carries the operation status string from onCondition into the static modemStatus.
     */
    private final int msgOperStatus = 5;
    /**
     * Carries a converted PVC list from onPvc; handling it refreshes the fields and reports any
     * finished operation.
     */
    private final int msgPvcRefresh = 6;
    /**
     * Sent by applyPvcSettings with the NAME, VPI, VCI, Username and Password bundle.
     */
    private final int msgChangePvc = 7;

    /**
     * Carries a channel name and VPI value and starts a ChangeModemPtm operation.
     */
    private final int msgChangePtm = 10;
    /**
     * Sent by applyPvcList when the modem reports more than two PVC entries; it starts a
     * Delete6Pvc operation.
     */
    private final int msgInitSetting = 11;
    // ========================配置ID=============================

    private final String bridgeVpiKey = "key_config_br_VpiString";
    private final String bridgeVciKey = "key_config_br_VciString";
    private final String routeVpiKey = "key_config_route_VpiString";
    private final String routeVciKey = "key_config_route_VciString";
    private final String usernameKey = "key_config_usernameString";
    private final String passwordKey = "key_config_passwrodString";
    private final String ipoeVpiKey = "key_config_ipoe_Vpi_key";
    private final String ipoeVciKey = "key_config_ipoe_Vci_key";
    /**
     * Holds the view id of the radio button chosen at the last set press, so the stored value is
     * an R.id constant rather than an index.
     */
    private final String modeKey = "key_config_mode";

    // ===================操作参数=====================================
    // ==PVC设置=====
    private String vpiValue, vciValue;
    private String usernameValue, passwordValue;
    /**
     * Channel name of the last press or of the last matching PVC entry in applyPvcList. It is
     * matched by substring, for example "aal5-1".
     */
    private String currentName = "";
    // === PVC设置结束====
    // ===================操作参数结束=====================================
    // ===================获取设置参数结果===============================
    List<Map<String, String>> pvcList = null;
    List<Map<String, String>> pvcListCopy = null;
    // ===================获取设置参数结果===============================
    // ===================多线程同步所需===============================
    private Object syncLock = new Object();
    /**
     * Set to msgPvcList by a worker when its send returns. The next msgPvcRefresh sees it, clears
     * it, closes one progress level and shows the result; message 0 also clears it.
     */
    private Integer pendingResult = null;             //正在进行的操作类型
    /**
     * Boolean result of the last worker's sendBundle. A RemoteException records false.
     */
    private Boolean operationResult = null;           //执行结果
    // ===================多线程同步所需===============================
    // ===================状态机===============================
    private final PvcHandler handler = new PvcHandler();

    private final String tabTag = "TABPVC_route";

    //是否首次加载PVC
    private boolean firstLoad = true;

    PvcSettingFragment.PvcClickListener pvcInfo;


    /**
     * Connects to the modem service under the tab tag and forwards its data callbacks to the
     * handler.
     */
    XdslManager xdslManager = new XdslManager(VDActivityModemSettingRouting.appContext, tabTag) {
        @Override
        protected void onServiceBound(final ComponentName name, final IBinder service) {
            // Subscribes on a new thread rather than in the binding callback itself. A
            // RemoteException is only printed, which leaves the fragment without updates.
            new Thread() {
                public void run() {
                    try {
                        subscribe(new ModemCommands.DataKind[]{ModemCommands.DataKind.Condtion,
                                ModemCommands.DataKind.Pvc,
                                ModemCommands.DataKind.ModemMode});
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }


        @Override
        public void onCondition(List<Bundle> condition) {
            // Uses only the first bundle. The key is the label at the ordinal of idOperStatus in
            // KEY_LABELS, and a missing value sends nothing.
            if (condition != null && condition.size() != 0 && condition.get(0) != null) {
                String key = ModemCommands.ModemKeys.ParamLabels.KEY_LABELS[ModemCommands.ModemKeys.ParamLabels.ParamId.idOperStatus.ordinal()];
                String temp = condition.get(0).getString(key);
                if (temp != null) {
                    handler.sendMessage(handler.obtainMessage(msgOperStatus, 0, 0, temp));
                }
            }
        }

        @Override
        public void onModemMode(List<Bundle> pvcThreeTupleList) {
            if (pvcThreeTupleList != null) {
                // Converts the bundles with toMapList before posting. A null list is dropped.
                handler.sendMessage(handler.obtainMessage(msgPvcList, 0, 0, toMapList(pvcThreeTupleList)));
            }
        }

        @Override
        public void onPvc(List<Bundle> pvcThreeTupleList) {
            if (pvcThreeTupleList != null) {
                // Each PVC report becomes a msgPvcRefresh. That drives applyPvcList and the
                // completion check for pending operations.
                handler.sendMessage(handler.obtainMessage(msgPvcRefresh, 0, 0, toMapList(pvcThreeTupleList)));
            }
        }

    };

    /**
     * Stores the context in the static field, so it also replaces the context used by any other
     * live instance.
     */
    public PvcSettingFragment2(Context appContext) {
        PvcSettingFragment2.appContext = appContext;
        System.out.println("Setting TabVDPvcSetting_route-------");
    }

    public PvcSettingFragment2() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The layout must be inflated before initViews, because initViews looks up every view in
        // rootView.
        rootView = inflater.inflate(R.layout.xdsl_tab_modemseting_pvc_route, container, false);
        initViews();

        // Started only after initViews, so callbacks posted to the handler find the views already
        // assigned.
        xdslManager.start();

        return rootView;
    }


    public void initViews() {
        pppoaLabel = (TextView) rootView.findViewById(R.id.textView2);
        bridgeLabel = (TextView) rootView.findViewById(R.id.textView1);
        usernameLabel = (TextView) rootView.findViewById(R.id.textView_username);
        passwordLabel = (TextView) rootView.findViewById(R.id.textView_password);
        // 新增
        ipoeVpiEdit = (EditText) rootView.findViewById(R.id.editText_ipoe_vpi);
        ipoeVciEdit = (EditText) rootView.findViewById(R.id.editText_ipoe_vci);
        ipoeLabel = (TextView) rootView.findViewById(R.id.textView24);
        ipoeRadio = (RadioButton) rootView.findViewById(R.id.radioButton_ipoe);


        bridgeVpiEdit = (EditText) rootView.findViewById(R.id.editText_br_vpi);
        bridgeVciEdit = (EditText) rootView.findViewById(R.id.editText_br_vci);
        pppoaVciEdit = (EditText) rootView.findViewById(R.id.editText_pppoa_vci);
        pppoaVpiEdit = (EditText) rootView.findViewById(R.id.editText_pppoa_vpi);
        usernameEdit = (EditText) rootView.findViewById(R.id.editText_username);
        passwordEdit = (EditText) rootView.findViewById(R.id.editText_password);
        setButton = (Button) rootView.findViewById(R.id.button_set);
        // 32 is the lowest VCI applyPvcSettings accepts; the highest is 65535.
        minVci = 32;
        vciRangeMessage = getString(R.string.idBroadcomVciDataIsOnlyValidBetween);
        modeGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        bridgeRadio = (RadioButton) rootView.findViewById(R.id.radioButton_brige);
        routeRadio = (RadioButton) rootView.findViewById(R.id.radioButton_route);
        showPasswordCheck = (CheckBox) rootView.findViewById(R.id.showpasswd);
        //获取新增控件
        ipLabel = (TextView) rootView.findViewById(R.id.textView_ip);
        stateText = (TextView) rootView.findViewById(R.id.textView_state);
        stateTitle = (TextView) rootView.findViewById(R.id.textViewTitleState);
        ipTitle = (TextView) rootView.findViewById(R.id.textViewTitleIp);
        //end
        fillFieldsFromPrefs();
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            //模式切换时，updateVisibility()更新界面组件
            updateVisibility();
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch picks the channel name and the edits of the checked mode. Bridge and
                // IPoE send empty login strings, so only PPPoA needs a username and password in
                // applyPvcSettings.
                if (bridgeRadio.isChecked()) {
                    currentName = "aal5-1";
                    vpiValue = bridgeVpiEdit.getText().toString().trim();
                    vciValue = bridgeVciEdit.getText().toString().trim();
                    usernameValue = "";
                    passwordValue = "";
                    // The mode id is saved before validation, so a rejected press still changes
                    // the mode restored on the next view creation.
                    StorageUtils.setIntSetting(appContext, modeKey, R.id.radioButton_brige);
                } else if (routeRadio.isChecked()) {
                    currentName = "pppoa-1";
                    vpiValue = pppoaVpiEdit.getText().toString().trim();
                    vciValue = pppoaVciEdit.getText().toString().trim();
                    usernameValue = usernameEdit.getText().toString().trim();
                    passwordValue = passwordEdit.getText().toString().trim();
                    StorageUtils.setIntSetting(appContext, modeKey, R.id.radioButton_route);
                } else if (ipoeRadio.isChecked()) {
                    currentName = "ipoe-1";
                    vpiValue = ipoeVpiEdit.getText().toString().trim();
                    vciValue = ipoeVciEdit.getText().toString().trim();
                    usernameValue = "";
                    passwordValue = "";
                    StorageUtils.setIntSetting(appContext, modeKey, R.id.radioButton_ipoe);
                }
                // The boolean result is ignored here; applyPvcSettings shows its own toast when it
                // rejects the input.
                applyPvcSettings(
                        currentName,
                        vpiValue,
                        vciValue,
                        usernameValue,
                        passwordValue
                );
            }
        });
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // HideReturnsTransformationMethod shows the password in plain text, and
                // PasswordTransformationMethod masks it again.
                if (buttonView.isChecked()) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
            }
        });
        // The listener is already attached, so this fires it only if the layout had the box
        // checked. Either way the box starts unchecked.
        showPasswordCheck.setChecked(false);
    }

    /**
     * Fills all edits first, then keeps only the saved mode's values. For example, with a saved
     * route mode the PPPoA VPI, VCI and login stay, while the bridge and IPoE edits are blanked.
     * Bridge and route fall through to the IPoE clearing at the end; IPoE and an unknown mode
     * return early.
     */
    private void fillFieldsFromPrefs() {
        String temp1 = StorageUtils.getConfigString(appContext, routeVpiKey);
        String temp2 = StorageUtils.getConfigString(appContext, routeVciKey);
        String temp3 = StorageUtils.getConfigString(appContext, usernameKey);
        String temp4 = StorageUtils.getConfigString(appContext, passwordKey);
        String temp5 = StorageUtils.getConfigString(appContext, bridgeVpiKey);
        String temp6 = StorageUtils.getConfigString(appContext, bridgeVciKey);
        //IPOE
        String temp7 = StorageUtils.getConfigString(appContext, ipoeVpiKey);
        String temp8 = StorageUtils.getConfigString(appContext, ipoeVciKey);

        String msg = " temp1= " + temp1 + " temp2= " + temp2 + " temp3=" + temp3 + " temp4=" + temp4 + " temp5=" + temp5 + " temp6=" + temp6;

        bridgeVciEdit.setText(temp6);
        bridgeVpiEdit.setText(temp5);
        pppoaVciEdit.setText(temp2);
        pppoaVpiEdit.setText(temp1);
        usernameEdit.setText(temp3);
        passwordEdit.setText(temp4);
        // 根据之前保存的设置来显示保存过的设置
        int config_mode = StorageUtils.getConfigInt(appContext, modeKey, -1);
        if (config_mode == R.id.radioButton_brige) {//启动桥接界面
            bridgeRadio.setChecked(true);
            bridgeVciEdit.setText(temp6);
            bridgeVpiEdit.setText(temp5);
            pppoaVciEdit.setText("");
            pppoaVpiEdit.setText("");
            usernameEdit.setText("");
            passwordEdit.setText("");
        } else if (config_mode == R.id.radioButton_route) {//启动路由界面
            routeRadio.setChecked(true);
            bridgeVciEdit.setText("");
            bridgeVpiEdit.setText("");
            pppoaVciEdit.setText(temp2);
            pppoaVpiEdit.setText(temp1);
            usernameEdit.setText(temp3);
            passwordEdit.setText(temp4);
        } else if (config_mode == R.id.radioButton_ipoe) {//启动IPOE界面
            ipoeRadio.setChecked(true);
            bridgeVciEdit.setText("");
            bridgeVpiEdit.setText("");
            pppoaVciEdit.setText("");
            pppoaVpiEdit.setText("");
            usernameEdit.setText("");
            passwordEdit.setText("");
            //IPOE设置
            ipoeVciEdit.setText(temp8);
            ipoeVpiEdit.setText(temp7);
            return;
        } else {//根据配置模式重置单选按钮为未选中状态
            // With no saved mode nothing is checked. The bridge, PPPoA and login edits keep the
            // values set above, and the IPoE edits stay untouched.
            modeGroup.clearCheck();
            return;
        }
        ipoeVciEdit.setText("");
        ipoeVpiEdit.setText("");
    }

    /**
     * 若传入值与当前值不同，则将其改变<br>
     * <p>
     * 即当传入值(结尾空格无效)与当前值同时为空字符串时，也不改变
     * 同时传入值无效时，将其转为空字符串(以改传入的null)
     */
    private void setTextIfChanged(final EditText editText,
                                  final String string) {
        // The trimmed new value is used as a regular-expression pattern matched against the whole
        // trimmed field text. For a digit string such as "35" this acts as an equality test, so a
        // field holding "35" is not rewritten by "35 ".
        if (editText == null) {
            return;
        } else if (string == null) {
            if (editText.getText().toString().trim().matches("")) {
            } else {
                editText.setText("");
            }
        } else if (editText.getText().toString().trim().matches(string.trim())) {
        } else {
            editText.setText(string);
        }
    }

    /**
     * Parses both values to int and back, so "035" becomes "35" before the comparison. A
     * non-numeric value throws NumberFormatException. The result is true when pvcList is null or
     * no entry has both the same VPI and VCI.
     */
    private boolean isNewPvc(String vpi, String vci) {

        boolean isNewPvc = false;
        // VPI and VCI are compared as pattern matches against the stored strings, after the
        // normalisation above.
        vpi = vpi.trim();
        vci = vci.trim();
        int tempVpi = Integer.parseInt(vpi);
        int tempVci = Integer.parseInt(vci);
        vpi = "" + tempVpi;
        vci = "" + tempVci;
        if (pvcList == null) {
            isNewPvc = true;
        } else {
            isNewPvc = true;
            for (int j = 0; j < pvcList.size(); j++) {

                Map<String, String> pvcMap = pvcList.get(j);
                String temp;
                temp = pvcMap.get("VPI");
                if (temp != null && temp.matches(vpi)) {
                    temp = pvcMap.get("VCI");
                    if (temp != null && temp.matches(vci)) {
                        // 已存在相同的VPI/VCI
                        isNewPvc = false;
                        break;
                    }
                }
            }
        }

        return isNewPvc;
    }

    /**
     * 仅供启动、操作时使用
     *
     * @return successful or not
     */
    public boolean applyPvcSettings(
            final String currentChannelName,
            final String vpi,
            final String vci,
            final String username,
            final String password) {
        // Checks run in this order: blank fields, then modem state, then number format, then
        // ranges. Only if all pass is a msgChangePvc posted.
        Toast toast = null;
        // A PPPoA channel name, matched by substring, also needs a non-blank username and
        // password. Bridge and IPoE only need VPI and VCI.
        if (StorageUtils.isBlank(vpi) || StorageUtils.isBlank(vci) ||
                (currentChannelName.contains("pppoa") && (StorageUtils.isBlank(username) || StorageUtils.isBlank(password)))) {
            toast = Toast.makeText(appContext, getString(R.string.idParameterCannotempty), Toast.LENGTH_LONG);
        } else if (modemStatus.equals("Idle") ||
                modemStatus.contains("Showtime") ||
                modemStatus.contains("Shake") ||
                modemStatus.equals("")) {
            String s_vpi = vpi.trim();
            String s_vci = vci.trim();
            Integer i_vpi = -1;
            Integer i_vci = -1;
            try {
                // Parses the trimmed strings. For example, " 8" gives 8, while "8a" is rejected
                // with the incorrect-input toast.
                i_vpi = new Integer(s_vpi);
                i_vci = new Integer(s_vci);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                toast = Toast.makeText(appContext, getString(R.string.idIncorrectDataInput), Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            // VPI must be 0 to 255 and VCI must be minVci to 65535. For example, VPI 0 with VCI 35
            // passes, while VPI 256 fails.
            if (i_vpi < 0 || i_vpi > 255) {
                toast = Toast.makeText(appContext, getString(R.string.idVpiDataIsOnlyValidBetween), Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            if (i_vci < minVci || i_vci > 65535) {
                toast = Toast.makeText(appContext, vciRangeMessage, Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            // Lets the refresh that follows this change reselect the mode and refill the fields
            // from the modem's answer.
            firstLoad = true;
            Message msg = handler.obtainMessage(msgChangePvc);
            Bundle data = new Bundle();
            data.putString(NAME_KEY, currentChannelName);
            // The trimmed strings are sent, not the parsed numbers, so a leading zero such as
            // "035" reaches the modem unchanged.
            data.putString(VPI_KEY, s_vpi);
            data.putString(VCI_KEY, s_vci);
            data.putString(USERNAME_KEY, username);
            data.putString(PASSWORD_KEY, password);
            msg.setData(data);
            handler.sendMessage(msg);

            // True means the change was queued to the handler, not that the modem accepted it; the
            // outcome appears later as a toast after a refresh.
            return true;
        } else {
            toast = Toast.makeText(appContext, R.string.msg_ModemisActivityNow, Toast.LENGTH_SHORT);
        }

        // Reached for blank input or a busy modem; each of those branches has assigned the toast.
        toast.show();
        return false;
    }


    /**
     * 用于回传与刷新显示
     *
     * @param pvcThreeTupleList
     */
    public void applyPvcList(List<Map<String, String>> pvcThreeTupleList) {
        // Walks every entry with a "name" key and tests it against each channel by substring. For
        // example, "aal5-10" would also match "aal5-1". VPI and VCI from the map are saved under
        // that mode's keys on every refresh, not only the first.
        Bundle data = new Bundle();
        // More than two reported entries start the Delete6Pvc initialisation before this list is
        // applied.
        if (pvcThreeTupleList.size() > 2) {
            handler.sendEmptyMessage(msgInitSetting);
        }
        for (int m = 0; m < pvcThreeTupleList.size(); m++) {
            Map<String, String> pvcMap = pvcThreeTupleList.get(m);
            String temp;

            if (pvcMap.containsKey("name")) {
                temp = pvcMap.get("name");
                if (temp.contains("aal5-1")) {
                    currentName = temp;
                    String vci = pvcMap.get("VCI");
                    String vpi = pvcMap.get("VPI");
                    StorageUtils.setConfigStringLiteral(appContext, bridgeVpiKey, vpi);
                    StorageUtils.setConfigStringLiteral(appContext, bridgeVciKey, vci);
                    data.putString("NAME0", temp);
                    data.putString("VCI0", vci);
                    data.putString("VPI0", vpi);
                    //通过名称与模式判断加载哪些变量
                    if (firstLoad){
                        bridgeRadio.setChecked(true);
                        setTextIfChanged(bridgeVpiEdit, data.getString("VPI0"));
                        setTextIfChanged(bridgeVciEdit, data.getString("VCI0"));
                        //清理ipoe相关配置
                        setTextIfChanged(ipoeVpiEdit, "");
                        setTextIfChanged(ipoeVciEdit, "");
                        stateText.setText("");
                        ipLabel.setText("");
                        StorageUtils.setConfigStringLiteral(appContext, ipoeVpiKey, "");
                        StorageUtils.setConfigStringLiteral(appContext, ipoeVciKey, "");
                        firstLoad = false;
                    }
                }
                // IPoE entries also carry "state" and "ip", which are shown on every refresh
                // whether or not firstLoad is set.
                if (temp.contains("ipoe-1")) {
                    currentName = temp;
                    String vci = pvcMap.get("VCI");
                    String vpi = pvcMap.get("VPI");
                    StorageUtils.setConfigStringLiteral(appContext, ipoeVpiKey, vpi);
                    StorageUtils.setConfigStringLiteral(appContext, ipoeVciKey, vci);
                    data.putString("NAME0", temp);
                    data.putString("VCI0", vci);
                    data.putString("VPI0", vpi);
                    //接口新增
                    stateText.setText(pvcMap.get("state"));
                    ipLabel.setText(pvcMap.get("ip"));
                    //接口新增
                    if (firstLoad) {
                        ipoeRadio.setChecked(true);
                        setTextIfChanged(ipoeVpiEdit, data.getString("VPI0"));
                        setTextIfChanged(ipoeVciEdit, data.getString("VCI0"));
                        //Clear other fields
                        setTextIfChanged(bridgeVpiEdit, "");
                        setTextIfChanged(bridgeVciEdit, "");
                        //清理bridge相关配置
                        StorageUtils.setConfigStringLiteral(appContext, bridgeVpiKey, "");
                        StorageUtils.setConfigStringLiteral(appContext, bridgeVciKey, "");
                        firstLoad = false;
                    }
                }

                // PPPoA entries update the saved VPI and VCI.
                if (temp.contains("pppoa-1")) {
                    currentName = temp;
                    String vci = pvcMap.get("VCI");
                    String vpi = pvcMap.get("VPI");
                    StorageUtils.setConfigStringLiteral(appContext, routeVpiKey, vpi);
                    StorageUtils.setConfigStringLiteral(appContext, routeVciKey, vci);
                    // Username and password are saved from the edits as currently typed; only VPI
                    // and VCI are taken from the map. Blank edits (another mode loaded) keep the saved
                    // pair, as a PPPoA set needs both.
                    if (!StorageUtils.isBlank(usernameEdit.getText().toString()) && !StorageUtils.isBlank(passwordEdit.getText().toString())) {
                        StorageUtils.setConfigStringLiteral(appContext, usernameKey, usernameEdit.getText().toString().trim());
                        StorageUtils.setConfigStringLiteral(appContext, passwordKey, passwordEdit.getText().toString().trim());
                    }
                    data.putString("NAME1", temp);
                    data.putString("VCI1", vci);
                    data.putString("VPI1", vpi);

                    // Switching to route mode clears the bridge and IPoE edits and their saved
                    // values, but leaves the login edits as typed.
                    if (firstLoad) {
                        routeRadio.setChecked(true);
                        setTextIfChanged(pppoaVciEdit, data.getString("VCI1"));
                        setTextIfChanged(pppoaVpiEdit, data.getString("VPI1"));
                        //Clear other fields
                        setTextIfChanged(bridgeVpiEdit, "");
                        setTextIfChanged(bridgeVciEdit, "");
                        //清理bridge相关配置
                        StorageUtils.setConfigStringLiteral(appContext, bridgeVpiKey, "");
                        StorageUtils.setConfigStringLiteral(appContext, bridgeVciKey, "");
                        //清理IPOE配置
                        setTextIfChanged(ipoeVpiEdit, "");
                        setTextIfChanged(ipoeVciEdit, "");
                        stateText.setText("");
                        ipLabel.setText("");
                        StorageUtils.setConfigStringLiteral(appContext, ipoeVpiKey, "");
                        StorageUtils.setConfigStringLiteral(appContext, ipoeVciKey, "");
                        firstLoad = false;
                    }
                }
                // Runs once per named entry, so the visible views follow whichever radio button
                // the entries above have checked.
                updateVisibility();
                if (temp.contains("ptm0")) {
                    temp = pvcMap.get("VPI");
                    // The "ptm0" VPI is placed only in the local bundle.
                    data.putString("ptm0", temp);
                }
            }
        }

    }

    // ====================启用其它的功能按钮==============================
    public void updateVisibility() {
        // Switches visibility by the checked radio button, and does nothing if none is checked.
        // The route branch leaves the IPoE views as they were, and the IPoE branch leaves the
        // PPPoA and login views as they were.
        if (routeRadio.isChecked()) {
            pppoaVpiEdit.setVisibility(View.VISIBLE);
            pppoaVciEdit.setVisibility(View.VISIBLE);
            usernameEdit.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.VISIBLE);
            pppoaLabel.setVisibility(View.VISIBLE);
            passwordLabel.setVisibility(View.VISIBLE);
            usernameLabel.setVisibility(View.VISIBLE);
            showPasswordCheck.setVisibility(View.VISIBLE);
            bridgeLabel.setVisibility(View.GONE);
            bridgeVciEdit.setVisibility(View.GONE);
            bridgeVpiEdit.setVisibility(View.GONE);
        } else if (bridgeRadio.isChecked()) {
            bridgeVpiEdit.setVisibility(View.VISIBLE);
            bridgeVciEdit.setVisibility(View.VISIBLE);
            bridgeLabel.setVisibility(View.VISIBLE);
            //新增组件
            ipoeVpiEdit.setVisibility(View.GONE);
            ipoeVciEdit.setVisibility(View.GONE);
            ipoeLabel.setVisibility(View.GONE);
            ipLabel.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            stateTitle.setVisibility(View.GONE);
            ipTitle.setVisibility(View.GONE);
            //新增组件

            usernameEdit.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);
            pppoaLabel.setVisibility(View.GONE);
            passwordLabel.setVisibility(View.GONE);
            usernameLabel.setVisibility(View.GONE);
            pppoaVciEdit.setVisibility(View.GONE);
            pppoaVpiEdit.setVisibility(View.GONE);
            showPasswordCheck.setVisibility(View.GONE);
        } else if (ipoeRadio.isChecked()) {
            bridgeVpiEdit.setVisibility(View.GONE);
            bridgeVciEdit.setVisibility(View.GONE);
            bridgeLabel.setVisibility(View.GONE);
            //新增组件
            ipoeVpiEdit.setVisibility(View.VISIBLE);
            ipoeVciEdit.setVisibility(View.VISIBLE);
            ipoeLabel.setVisibility(View.VISIBLE);
            ipLabel.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            stateTitle.setVisibility(View.VISIBLE);
            ipTitle.setVisibility(View.VISIBLE);
        }

    }

    // ====================启用其它的功能按钮结束==============================
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the service link first, then release closes the progress dialog and nulls its
        // helper. Later show or dismiss calls on the handler then do nothing.
        xdslManager.stop();
        handler.release();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }


    /**
     * Runs on the handler's looper. It turns posted messages into UI updates and worker threads
     * for modem operations, and counts nested progress dialogs through progressHelper.
     */
    protected class PvcHandler extends Handler {
        /**
         * Set to null by release; every use checks for null first.
         */
        ProgressHelper progressHelper = new ProgressHelper();
        int time = -1;

        // ==============多线程互动辅助================

        abstract class WorkerTask implements Runnable {
            ProgressHelper helper = null;


            public void stop() {

            }

            private void cleanup() {

            }

            public void start3() {

            }
        }


        // ===================提示信息控制===============================
        private synchronized void showProgress(String title, String message) {
            // A null title or message is replaced by the generic prompt and please-wait strings.
            if (title == null) {
                title = getString(R.string.idPrompt);
            }
            if (message == null) {
                message = getString(R.string.idItIsOperating_PleaseWait);
            }
            if (progressHelper != null) {
                progressHelper.show8(title, message);
            } else {
            }
        }

        /**
         * Shows the message under the default title. If a dialog is already open, it only raises
         * the nesting count and keeps the old text.
         */
        private synchronized void showMessage(String message) {
            showProgress(null, message);
        }


        /**
         * Maps the Boolean result to the success or failure string. A null operationResult would
         * fail on unboxing.
         */
        private void showResult(boolean result) {
            String resultString = null;
            if (result) {
                resultString = getString(R.string.idOperationSucceeded);
            } else {
                resultString = getString(R.string.idOperationFailed_PleaseTryAgain);
            }
            Toast.makeText(appContext, resultString, Toast.LENGTH_SHORT).show();
        }

        private synchronized void dismissProgress() {
            if (progressHelper != null) {
                progressHelper.dismiss();
            }
        }

        /**
         * Closes one dialog level and drops the helper, so a dialog nested more than once is left
         * open but no longer reachable.
         */
        public synchronized void release() {
            dismissProgress();
            progressHelper = null;
        }

        // ===================提示信息控制结束===============================

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent by the initialisation worker after a failed send. The other cases
            // use the msg constants.
            switch (msg.what) {
                case 0: {
                    // Clears the pending marker and closes one dialog level without a toast. The
                    // failed initialisation worker still sets pendingResult afterwards, so the
                    // next refresh also closes a level and shows the failure toast.
                    pendingResult = null;
                    dismissProgress();
                    break;
                }
                // Refreshes the fields first, then reports completion. A worker's result is shown
                // only if it was recorded before this refresh arrived; otherwise the next refresh
                // reports it.
                case msgPvcRefresh: {
                    // ===================获取设置参数结果===============================
                    pvcList = (List<Map<String, String>>) msg.obj;
                    applyPvcList(pvcList);
                    // ===================获取设置参数结束===============================
                    XLog.error("pvcShow：", "Const_idCmd4Handle_pvcShow完成");
                    synchronized (syncLock) {
                        if (pendingResult != null && pendingResult == msgPvcList) {
                            pendingResult = null;
                            dismissProgress();
                            showResult(operationResult);
                        }
                    }
                    break;
                }

                case msgOperStatus: {
                    // Stored in the static field that applyPvcSettings checks before allowing a
                    // change.
                    modemStatus = (String) msg.obj;
                    break;
                }
                case msgChangePtm: {
                    // Opens the progress dialog on the handler's thread before the worker starts;
                    // the dialog closes on a later refresh.
                    showMessage(getString(R.string.idItIsChangingPTMSetting_PleaseWait));

                    Bundle data = msg.getData();
                    String name = data.getString(NAME_KEY);
                    String vlan = data.getString(VPI_KEY);
                    final Bundle bundle = new Bundle();
                    bundle.putString("EnumXdslOperations", ModemCommands.Operation.ChangeModemPtm.name());
                    bundle.putString(ModemCommands.PvcField.Name.name(), name);
                    bundle.putString(ModemCommands.PvcField.Vpi.name(), vlan);
                    //开启线程
                    new Thread() {
                        public void run() {
                            boolean temp = false;
                            try {
                                temp = xdslManager.sendBundle(bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                temp = false;
                            }
                            //操作结果
                            synchronized (syncLock) {
                                pendingResult = msgPvcList;
                                operationResult = temp;
                            }
                        }
                    }.start();

                    break;
                }

                // The bundle holds only the operation name, with no PVC fields.
                case msgInitSetting: {

                    showMessage(getString(R.string.idItIsInitializeSetting_PleaseWait));

                    final Bundle bundle = new Bundle();
                    bundle.putString("EnumXdslOperations", ModemCommands.Operation.Delete6Pvc.name());
                    //开 启线程
                    new Thread() {
                        public void run() {
                            boolean temp = false;
                            try {
                                temp = xdslManager.sendBundle(bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                temp = false;
                            }
                            //操作结果
                            if (temp == false) {
                                handler.sendEmptyMessage(0);
                            }
                            synchronized (syncLock) {
                                pendingResult = msgPvcList;
                                operationResult = temp;
                            }
                        }
                    }.start();

                    break;
                }

                case msgChangePvc: {
                    // Despite their names, vlan holds the VPI, adminStatus the VCI, duplex the
                    // username and speed the password taken from the bundle.
                    showMessage(getString(R.string.idItIsChangingPvcSetting_PleaseWait));

                    Bundle data = msg.getData();
                    String name = data.getString(NAME_KEY);
                    String vlan = data.getString(VPI_KEY);
                    String adminStatus = data.getString(VCI_KEY);
                    String duplex = data.getString(USERNAME_KEY);
                    String speed = data.getString(PASSWORD_KEY);

                    final Bundle bundle = new Bundle();
                    // The modem operation gets the channel name with all four fields. Bridge and
                    // IPoE send empty login strings.
                    bundle.putString("EnumXdslOperations", ModemCommands.Operation.ChangeModemPvcHaveRouteModeSwitch.name());
                    bundle.putString(ModemCommands.PvcField.Name.name(), name);
                    bundle.putString(ModemCommands.PvcField.Vpi.name(), vlan);
                    bundle.putString(ModemCommands.PvcField.Vci.name(), adminStatus);
                    bundle.putString(ModemCommands.PvcField.Username.name(), duplex);
                    bundle.putString(ModemCommands.PvcField.Password.name(), speed);

                    //开 启线程
                    new Thread() {
                        public void run() {
                            boolean temp = false;
                            try {
                                temp = xdslManager.sendBundle(bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                temp = false;
                            }
                            //操作结果
                            synchronized (syncLock) {
                                pendingResult = msgPvcList;
                                operationResult = temp;
                            }
                        }
                    }.start();

                    break;
                }
                default: {
                    break;
                }
            }
            // The base Handler handleMessage is called for every message after the switch.
            super.handleMessage(msg);
        }

        // 内部类ProgressHelper
        class ProgressHelper implements Runnable {
            ProgressDialog dialog;
            int showCount = 0;
            String title = null;
            String message = null;


            /**
             * Runs run() on a new thread, which calls show8 with the text stored by withText.
             */
            private void startThread() {
                new Thread(this).start();
            }


            synchronized void dismiss() {
                if (dialog != null) {
                    // Above one, only the count drops; otherwise the dialog is closed and cleared,
                    // and the next show8 creates a fresh one.
                    if (showCount > 1) {
                        showCount--;
                    } else {
                        showCount = 0;

                        dialog.dismiss();
                        dialog = null;
                    }
                } else {
                }
            }

            synchronized void show8(String title, String message) {
                // While a dialog is open, a new request only raises the count; its title and
                // message are not shown.
                if (dialog != null) {
                    showCount++;
                } else {
                    if (title == null) {
                        title = "";
                    }
                    if (message == null) {
                        message = "";
                    }
                    // Built with the static appContext and not cancelable, so only dismiss closes
                    // it.
                    dialog = new ProgressDialog(appContext);
                    if (dialog != null) {
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setTitle(title);
                        dialog.setMessage(message);
                        dialog.setIndeterminate(true);
                        dialog.setCancelable(false);
                        dialog.show();
                        showCount++;
                    }
                }
            }

            /**
             * Stores the text for run() and returns this, so a call can be chained with
             * startThread.
             */
            ProgressHelper withText(String title, String message) {
                this.title = title;
                this.message = message;
                return this;
            }

            @Override
            public void run() {

                show8(title, message);
            }
        }

    }
}
