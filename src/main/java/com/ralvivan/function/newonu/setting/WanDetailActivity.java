/*
 * Edits one Wan connection, either a new one or an entry of the list passed in the starting
 * Intent, and hands it to presenter.addWan or presenter.modifyWan. onCreate builds the views,
 * picks or creates the Wan and calls setWan to copy it into the spinners and text fields. Spinner
 * choices are written straight back into that same Wan by onItemSelected, which also shows, hides
 * or enables fields through showFieldsForMode. Text fields are read only when create is pressed:
 * getWan runs initDialogs, which checks the input for the current modes, stores it on the Wan and
 * returns an error message or null. initView must run before setWan or onItemSelected, since both
 * use the view fields it fills.
 */
package com.ralvivan.function.newonu.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.listener.DebouncedClickListener;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import app.onu.state.OnuState;

import java.util.ArrayList;

/**
 * Serves as the screen, as the OnuAuthContract.WanPresenter, and as the item-selected listener of
 * its three spinners.
 */
public final class WanDetailActivity extends OnuBaseActivity implements OnuAuthContract.WanPresenter, AdapterView.OnItemSelectedListener {
    public final static String KEY_WAN_INSTANCES = "key_wan_instances";//list<wanInstance>
    public final static String KEY_WAN_INSTANCE_POS = "key_wan_instance_pos";//int
    /**
     * Boolean extra; true opens the entry of KEY_WAN_INSTANCES at KEY_WAN_INSTANCE_POS for
     * editing, while false, the default, starts a new Wan.
     */
    public final static String KEY_ALERT_WAN = "key_alert_wan";
    private final static String TAG = WanDetailActivity.class.getName();

    /**
     * Receives the addWan and modifyWan calls from the create button; it stays null until
     * setPresenter is called.
     */
    private OnuAuthContract.WanView presenter;
    /**
     * Read from KEY_ALERT_WAN in onCreate; when true, modifyWan is used instead of addWan and the
     * wan and business mode spinners are locked.
     */
    private boolean alertWan = false;
    /**
     * The Wan being edited; spinner changes write into it at once and getWan returns this same
     * object. It stays null when the Intent has no list or the position is out of range.
     */
    private Wan wan = null;

    /**
     * Spinner positions of the wan mode list; setWan selects by these and onItemSelected maps ids
     * 0 to 3 back in the same order, so both must change together with the string array.
     */
    private final int wanModeStatic = 0;
    private final int wanModeDhcp = 1;
    private final int wanModePppoe = 2;
    private final int wanModeBridge = 3;

    /**
     * VLAN mode positions; onItemSelected reads id 1 as UNTAG, 2 as TRANSPARENT and any other id
     * as TAG.
     */
    private final int vlanModeTag = 0;
    private final int vlanModeUntag = 1;
    private final int vlanModeTransparent = 2;

    /**
     * Business mode positions; onItemSelected maps ids 0 to 4 in this same order and throws
     * IllegalStateException for any other id.
     */
    private final int businessModeInternet = 0;
    private final int businessModeVoip = 1;
    private final int businessModeTr069 = 2;
    private final int businessModeOther = 3;
    private final int businessModeIptv = 4;

    /**
     * Row containers that showFieldsForMode shows or hides for each net model.
     */
    private LinearLayout layoutPppoeUser = null;
    private LinearLayout layoutPppoePwd = null;
    private LinearLayout layoutIp = null;
    private LinearLayout layoutNetmask = null;
    private LinearLayout layoutNetgate = null;
    private LinearLayout layoutDns1 = null;
    private LinearLayout layoutDns2 = null;

    private Spinner spinnerWanMode = null;
    private Spinner spinnerBusinessMode = null;
    private Spinner spinnerVlanMode = null;

    /**
     * Inputs that only initDialogs reads, when the create button is pressed.
     */
    private EditText editVlanId = null;
    private EditText editMulticastVlanId = null;
    private EditText editPppoeUser = null;
    private EditText editPppoePwd = null;
    private EditText editIp = null;
    private EditText editNetmask = null;
    private EditText editNetgate = null;
    private EditText editDns1 = null;
    private EditText editDns2 = null;

    private Button buttonCreate = null;

    /**
     * Every address row is first made visible and read-only, then each mode adjusts it. BRIDGE
     * hides all address and PPPoE rows; DHCP hides PPPoE and keeps the addresses visible but
     * read-only. PPPOE shows the credentials beside read-only addresses; STATIC hides PPPoE and
     * makes the addresses editable. The PPPoE rows are not reset beforehand, so each case must set
     * them itself.
     */
    private void showFieldsForMode(Wan.NetModel netModel) {
        // 默认显示所有
        layoutIp.setVisibility(View.VISIBLE);
        layoutNetmask.setVisibility(View.VISIBLE);
        layoutNetgate.setVisibility(View.VISIBLE);
        layoutDns1.setVisibility(View.VISIBLE);
        layoutDns2.setVisibility(View.VISIBLE);
        editIp.setEnabled(false);
        editNetmask.setEnabled(false);
        editNetgate.setEnabled(false);
        editDns1.setEnabled(false);
        editDns2.setEnabled(false);
        // Example: after a switch from STATIC to DHCP the typed addresses stay on screen but can
        // no longer be edited, and initDialogs no longer reads them.
        switch (netModel) {
            case BRIDGE:
                layoutPppoeUser.setVisibility(View.GONE);
                layoutPppoePwd.setVisibility(View.GONE);
                layoutIp.setVisibility(View.GONE);
                layoutNetmask.setVisibility(View.GONE);
                layoutNetgate.setVisibility(View.GONE);
                layoutDns1.setVisibility(View.GONE);
                layoutDns2.setVisibility(View.GONE);
                break;
            case DHCP:
                layoutPppoeUser.setVisibility(View.GONE);
                layoutPppoePwd.setVisibility(View.GONE);
                break;
            case PPPOE:
                layoutPppoeUser.setVisibility(View.VISIBLE);
                layoutPppoePwd.setVisibility(View.VISIBLE);
                break;
            case STATIC:
                layoutPppoeUser.setVisibility(View.GONE);
                layoutPppoePwd.setVisibility(View.GONE);
                editIp.setEnabled(true);
                editNetmask.setEnabled(true);
                editNetgate.setEnabled(true);
                editDns1.setEnabled(true);
                editDns2.setEnabled(true);
                break;
        }
    }

    /**
     * True when the wan's service model is any of the given enum constants. It reads this.wan
     * without a check, so it is called only after initDialogs has ruled out a null wan.
     */
    private boolean matchesBusinessMode(Wan.ServiceModel... expectedModes) {
        Wan.ServiceModel serviceModel = this.wan.getServiceModel();
        for (Wan.ServiceModel candidate : expectedModes) {
            if (serviceModel == candidate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-cancelable prompt whose OK button does nothing beyond closing the dialog, so the user
     * stays on the form to correct the input.
     */
    private void showErrorDialog(String errorMessage) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.idPrompt)).setMessage(errorMessage).setCancelable(false).setPositiveButton(getString(R.string.idOk), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    // Validates the input and stores it in the wan; returns an error message, or null when valid
    private String initDialogs() {
        // Message chosen by the STATIC and PPPOE branches, which end in a single getString call.
        int resId;

        // Reached when onCreate found no usable Wan, for example a position of 5 in a list of 3.
        if (this.wan == null) {
            return getString(R.string.id_WanConn_ConnAlterFailed_Retry);
        }
        // The VLAN id is read only in TAG mode, where it must be 1 to 4095, so "4096" gives
        // id_VLANIDOUT; in other modes the wan keeps its previous VLAN id.
        if (this.wan.getVlanModel() == Wan.VlanModel.TAG) {
            Editable vlanIdEditable = this.editVlanId.getText();
            if (TextUtils.isEmpty(vlanIdEditable)) {
                return getString(R.string.id_VLANID_NotAllowNull);
            }
            int vlanId = Integer.parseInt(vlanIdEditable.toString().trim());
            if (vlanId < 1 || vlanId > 4095) {
                return getString(R.string.id_VLANIDOUT);
            }
            this.wan.setVlanID(vlanId);
        }
        // An empty multicast field stores 1; otherwise values from -1 to 4095 are accepted. Both
        // VLAN ids are written to the wan before the mode checks below, so they remain changed
        // even when a later check returns an error.
        Editable multicastVlanIdEditable = this.editMulticastVlanId.getText();
        if (TextUtils.isEmpty(multicastVlanIdEditable)) {
            this.wan.setMulticastVlanID(1);
        } else {
            int multicastVlanId = Integer.parseInt(multicastVlanIdEditable.toString().trim());
            if (multicastVlanId < -1 || multicastVlanId > 4095) {
                return getString(R.string.id_VLANIDOUT);
            }
            this.wan.setMulticastVlanID(multicastVlanId);
        }
        // What must be checked depends on the net model last chosen in the wan mode spinner; DHCP
        // and any other model need no further input.
        switch (this.wan.getNetModel()) {
            case STATIC:
                String mIp = this.editIp.getText().toString().trim();
                String mMask = this.editNetmask.getText().toString().trim();
                String mGateway = this.editNetgate.getText().toString().trim();
                String mDns1 = this.editDns1.getText().toString().trim();
                String mDns2 = this.editDns2.getText().toString().trim();
                // The IP must pass StorageUtils.isIpAddress and must not be 0.0.0.0.
                if (!StorageUtils.isIpAddress(mIp)) {
                    resId = R.string.id_IP_UnmatchedRule;
                } else if ("0.0.0.0".equals(mIp)) {
                    resId = R.string.id_OnuWan_RetrySetIP;
                } else {
                    if (TextUtils.isEmpty(mMask)) {
                        mMask = "255.255.255.0";
                    } else if (!StorageUtils.isIpAddress(mMask)) {
                        return getString(R.string.id_Netmask_UnmatchedRule);
                    }
                    // The gateway must be a valid address and pass StorageUtils.isSameSubnet
                    // together with the mask and the IP.
                    if (!StorageUtils.isIpAddress(mGateway)) {
                        resId = R.string.id_Netgate_UnmatchedRule;
                    } else if (!StorageUtils.isSameSubnet(mGateway, mMask, mIp)) {
                        resId = R.string.id_OnuWan_RetrySetGate;
                    } else {
                        if (TextUtils.isEmpty(mDns1)) {
                            mDns1 = "0.0.0.0";
                        } else if (!StorageUtils.isIpAddress(mDns1)) {
                            return getString(R.string.id_DNS1_UnmatchedRule);
                        }
                        if (TextUtils.isEmpty(mDns2)) {
                            mDns2 = "";
                        } else if (!StorageUtils.isIpAddress(mDns2)) {
                            return getString(R.string.id_DNS2_UnmatchedRule);
                        }
                        // A new NetInfo replaces the old one only after every address field has
                        // passed.
                        Wan.NetInfo netInfo = new Wan.NetInfo();
                        netInfo.setIp(mIp);
                        netInfo.setMask(mMask);
                        netInfo.setGateway(mGateway);
                        netInfo.setDns1(mDns1);
                        netInfo.setDns2(mDns2);
                        this.wan.setNetInfo(netInfo);
                        return null;
                    }
                }
                return getString(resId);
            case PPPOE:
                String pppoeUser = this.editPppoeUser.getText().toString().trim();
                String pppoePwd = this.editPppoePwd.getText().toString().trim();
                // Both values are trimmed first, so a password made only of spaces counts as empty
                // and gives id_UserPwd_NotAllowNull.
                if (pppoeUser.isEmpty() || pppoePwd.isEmpty()) {
                    resId = R.string.id_UserPwd_NotAllowNull;
                } else {
                    // The credentials go into a fresh PPPoE object set on the public pppoe field.
                    Wan.PPPoE pppoe = new Wan.PPPoE();
                    pppoe.setUser(pppoeUser);
                    pppoe.setPassword(pppoePwd);
                    this.wan.pppoe = pppoe;
                    return null;
                }
                return getString(resId);
            case BRIDGE:
                // Bridge mode is refused with the TR069 or VOIP business mode; any other service
                // model passes without further input.
                if (!matchesBusinessMode(Wan.ServiceModel.TR069, Wan.ServiceModel.VOIP)) {
                    return null;
                }
                return getString(R.string.id_illegal_parameter_combination);
            default:
                return null;
        }
    }

    /**
     * Looks up every view, registers this activity as listener of the three spinners, and gives
     * the create and cancel buttons one debounced listener.
     */
    private void initView() {
        this.layoutPppoeUser = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_pppoe_user);
        this.layoutPppoePwd = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_pppoe_pwd);
        this.layoutIp = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_ip);
        this.layoutNetmask = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_netmask);
        this.layoutNetgate = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_netgate);
        this.layoutDns1 = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_dns1);
        this.layoutDns2 = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_dns2);
        this.spinnerWanMode = (Spinner) findViewById(R.id.spin_onu_wan_detail_wan_mode);
        this.spinnerBusinessMode = (Spinner) findViewById(R.id.spin_onu_wan_detail_business_mode);
        this.spinnerVlanMode = (Spinner) findViewById(R.id.spin_onu_wan_detail_vlan_mode);
        this.spinnerWanMode.setOnItemSelectedListener(this);
        this.spinnerBusinessMode.setOnItemSelectedListener(this);
        this.spinnerVlanMode.setOnItemSelectedListener(this);
        // Use the business mode list that includes IPTV
        if (OnuState.getInstance().isConfigured()) {
            String[] iptvArray = getResources().getStringArray(R.array.spin_show_onu_business_mode_iptv);
            ArrayAdapter<String> iptvAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, iptvArray);
            iptvAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBusinessMode.setAdapter(iptvAdapter);
        }
        this.editVlanId = (EditText) findViewById(R.id.et_onu_wan_detail_vlan_id);
        this.editMulticastVlanId = (EditText) findViewById(R.id.et_onu_wan_detail_MulticastVlan_id);
        this.editPppoeUser = (EditText) findViewById(R.id.et_onu_wan_detail_pppoe_user);
        this.editPppoePwd = (EditText) findViewById(R.id.et_onu_wan_detail_pppoe_pwd);
        this.editIp = (EditText) findViewById(R.id.et_onu_wan_detail_ip);
        this.editNetmask = (EditText) findViewById(R.id.et_onu_wan_detail_netmask);
        this.editNetgate = (EditText) findViewById(R.id.et_onu_wan_detail_netgate);
        this.editDns1 = (EditText) findViewById(R.id.et_onu_wan_detail_dns1);
        this.editDns2 = (EditText) findViewById(R.id.et_onu_wan_detail_dns2);
        this.buttonCreate = (Button) findViewById(R.id.btn_onu_detail_create);
        Button buttonCancel = (Button) findViewById(R.id.btn_onu_detail_cancel);
        // One listener serves both buttons and tells them apart by view id.
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override // com.ralvivan.function.util.listener.DebouncedClickListener
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_onu_detail_cancel:
                        WanDetailActivity.this.finish();
                        return;
                    case R.id.btn_onu_detail_create:
                        // getWan validates first; on bad input it has already shown the error
                        // dialog and returns null, so nothing is sent.
                        Wan wanGet = WanDetailActivity.this.getWan();
                        if (wanGet == null) {
                            return;
                        }
                        // Both calls pass the same Wan object this activity has been editing.
                        if (WanDetailActivity.this.alertWan) {
                            WanDetailActivity.this.presenter.modifyWan(wanGet);
                            return;
                        } else {
                            WanDetailActivity.this.presenter.addWan(wanGet);
                            return;
                        }
                    default:
                        return;
                }
            }
        };
        this.buttonCreate.setOnClickListener(listener);
        buttonCancel.setOnClickListener(listener);
    }

    @Override // com.ralvivan.function.newonu.setting.OnuAuthContract.WanPresenter
    public void setPresenter(OnuAuthContract.WanView p) {
        this.presenter = p;
    }

    @Override // com.ralvivan.function.newonu.setting.OnuAuthContract.WanPresenter
    public void setWan(Wan wan) {
        Wan.NetModel netModel = wan.getNetModel();
        showFieldsForMode(netModel);
        switch (netModel) {
            case STATIC:
                this.spinnerWanMode.setSelection(this.wanModeStatic);
                break;
            case PPPOE:
                this.spinnerWanMode.setSelection(this.wanModePppoe);
                break;
            case DHCP:
                this.spinnerWanMode.setSelection(this.wanModeDhcp);
                break;
            case BRIDGE:
                this.spinnerWanMode.setSelection(this.wanModeBridge);
                break;
        }
        Wan.ServiceModel serviceModel = wan.getServiceModel();
        switch (serviceModel) {
            case INTERNET:
                this.spinnerBusinessMode.setSelection(this.businessModeInternet);
                break;
            case OTHER:
                this.spinnerBusinessMode.setSelection(this.businessModeOther);
                break;
            case TR069:
                this.spinnerBusinessMode.setSelection(this.businessModeTr069);
                break;
            case VOIP:
                this.spinnerBusinessMode.setSelection(this.businessModeVoip);
                break;
            case IPTV:
                this.spinnerBusinessMode.setSelection(this.businessModeIptv);
                break;
        }
        Wan.VlanModel vlanModel = wan.getVlanModel();
        switch (vlanModel) {
            case TAG:
                this.spinnerVlanMode.setSelection(this.vlanModeTag);
                break;
            case UNTAG:
                this.spinnerVlanMode.setSelection(this.vlanModeUntag);
                break;
            case TRANSPARENT:
                this.spinnerVlanMode.setSelection(this.vlanModeTransparent);
                break;
        }
        // Both VLAN ids are shown even when the VLAN mode is not TAG; for a new Wan they read 41
        // and 1.
        int vlanId = wan.getVlanID();
        this.editVlanId.setText(String.valueOf(vlanId));
        int multicastVlanId = wan.getMulticastVlanID();
        this.editMulticastVlanId.setText(String.valueOf(multicastVlanId));
        Wan.NetInfo netInfo = wan.netInfo;
        if (netInfo != null) {
            String ip = netInfo.getIp();
            EditText editText = this.editIp;
            editText.setText(ip);
            String mask = netInfo.getMask();
            EditText editText2 = this.editNetmask;
            editText2.setText(mask);
            String gateway = netInfo.getGateway();
            EditText editText3 = this.editNetgate;
            editText3.setText(gateway);
            String d1 = netInfo.getDns1();
            EditText editText4 = this.editDns1;
            editText4.setText(d1);
            String d2 = netInfo.getDns2();
            EditText editText5 = this.editDns2;
            editText5.setText(d2);
        }
        Wan.PPPoE pppoe = wan.pppoe;
        if (pppoe != null) {
            String user = pppoe.getUser();
            EditText editText5 = this.editPppoeUser;
            editText5.setText(user);
            String pwd = pppoe.getPassword();
            EditText editText6 = this.editPppoePwd;
            editText6.setText(pwd);
        }
    }

    @Override // com.ralvivan.function.newonu.setting.OnuAuthContract.WanPresenter
    public Wan getWan() {
        String errorMsg = initDialogs();
        if (!TextUtils.isEmpty(errorMsg)) {
            showErrorDialog(errorMsg);
            return null;
        }
        return this.wan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to come before the Intent handling, because setWan and the spinner locking
        // use the view fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_onu_wan_detail);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            this.alertWan = intent.getBooleanExtra(KEY_ALERT_WAN, false);
            // Both modes need this list: editing takes one entry by position, and a new Wan is
            // created only when the list is present, even if it is empty.
            ArrayList<Wan> alreadExistWanList = intent.getParcelableArrayListExtra(KEY_WAN_INSTANCES);
            if (alreadExistWanList != null) {
                if (this.alertWan) {
                    // A missing or out-of-range position returns before setWan and
                    // WanSettingPresenter, leaving wan null; pressing create then shows
                    // id_WanConn_ConnAlterFailed_Retry.
                    int pos = intent.getIntExtra(KEY_WAN_INSTANCE_POS, -1);
                    if (pos < 0 || pos >= alreadExistWanList.size()) {
                        return;
                    }
                    this.wan = alreadExistWanList.get(pos);
                    // An existing Wan keeps its business and wan modes; only the VLAN settings and
                    // the fields of its current mode can change.
                    this.spinnerBusinessMode.setEnabled(false);
                    this.spinnerWanMode.setEnabled(false);
                    this.buttonCreate.setText(getString(R.string.key_onu_wan_detail_alter));
                } else {
                    // With these defaults initDialogs checks only the two VLAN ids, since bridge
                    // with Internet service is an allowed pair.
                    this.wan = new Wan();
                    this.wan.setNetModel(Wan.NetModel.BRIDGE);
                    this.wan.setVlanModel(Wan.VlanModel.TAG);
                    this.wan.setServiceModel(Wan.ServiceModel.INTERNET);
                    this.wan.setVlanID(41);
                    this.wan.setMulticastVlanID(1);
                }
                setWan(this.wan);
            }
            // Built whenever an Intent exists, also when no list was passed and wan stays null.
            new WanSettingPresenter(this, this);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Wan.NetModel netModel;
        Wan.ServiceModel serviceModel;
        Wan.VlanModel vlanModel;
        if (parent == this.spinnerWanMode) {
            netModel = Wan.NetModel.BRIDGE;
            Logger.log(TAG, "spin wan mode , position :" + position + " , id:" + id);
            // Ids outside 0 to 3 keep BRIDGE. Example: id 2 gives PPPOE, which shows the
            // credential rows beside read-only addresses.
            switch ((int) id) {
                case 0:
                    netModel = Wan.NetModel.STATIC;
                    break;
                case 1:
                    netModel = Wan.NetModel.DHCP;
                    break;
                case 2:
                    netModel = Wan.NetModel.PPPOE;
                    break;
                case 3:
                    netModel = Wan.NetModel.BRIDGE;
                    break;
            }
            showFieldsForMode(netModel);
            if (this.wan != null) {
                this.wan.setNetModel(netModel);
            }
        } else if (parent == this.spinnerVlanMode) {
            Logger.log(TAG, "spin vlan mode , position :" + position + " , id:" + id);
            vlanModel = Wan.VlanModel.TAG;
            switch ((int) id) {
                case 1:
                    vlanModel = Wan.VlanModel.UNTAG;
                    break;
                case 2:
                    vlanModel = Wan.VlanModel.TRANSPARENT;
                    break;
            }
            // The VLAN id box is editable only for TAG, which matches initDialogs reading it only
            // in that mode.
            this.editVlanId.setEnabled(vlanModel == Wan.VlanModel.TAG);
            if (this.wan != null) {
                this.wan.setVlanModel(vlanModel);
            }
        } else if (parent == this.spinnerBusinessMode) {
            Logger.log(TAG, "spin business mode , position:" + position + " , id:" + id);
            serviceModel = Wan.ServiceModel.INTERNET;
            switch ((int) id) {
                case 0:
                    serviceModel = Wan.ServiceModel.INTERNET;
                    break;
                case 1:
                    serviceModel = Wan.ServiceModel.VOIP;
                    break;
                case 2:
                    serviceModel = Wan.ServiceModel.TR069;
                    break;
                case 3:
                    serviceModel = Wan.ServiceModel.OTHER;
                    break;
                case 4:
                    serviceModel = Wan.ServiceModel.IPTV;
                    break;
                // Unlike the other two spinners, an unknown business id throws instead of falling
                // back to a default.
                default:
                    throw new IllegalStateException("参数不合法");
            }
            if (this.wan != null) {
                this.wan.setServiceModel(serviceModel);
            }
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
