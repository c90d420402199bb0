/*
 * Collects ONU authentication and TR-069 values for manufacture setup and exchanges them with a
 * presenter created in onCreate. initView binds the fields and two spinners. Each spinner
 * selection writes an area code or operator into the shared onuConfig, asks the presenter for the
 * matching ItmsConfig and Wan, and fills the ACS and VLAN fields from any non-null results. The
 * setting button calls presenter.refresh. getState validates the form into an AuthState, and
 * setState pushes an AuthState back into the fields. The scan button opens CaptureActivity, whose
 * OUI and serial come back through onActivityResult.
 */
package com.ralvivan.function.newonu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.function.newonu.setting.zxing.CaptureActivity;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ManufactureSettingActivity extends OnuBaseActivity implements OnuAuthContract.AuthPresenter, View.OnClickListener {
    private final String logTag = "FactorySetActivity";
    private EditText loidEdit;
    private EditText eponMacEdit;
    private EditText gponSnEdit;
    private EditText gponSnPwdEdit;
    private EditText ouiEdit;
    private EditText tr069SnEdit;
    private EditText acsUrlEdit;
    private EditText acsUserEdit;
    private EditText acsPwdEdit;
    private EditText requestUserEdit;
    private EditText requestPwdEdit;
    private Button settingButton;
    /**
     * Typed as the contract's WanQueryView although named presenter. It is set in onCreate and can
     * be replaced through setPresenter, and both spinner listeners and the setting button
     * dereference it.
     */
    private OnuAuthContract.WanQueryView presenter;
    private Spinner areaCodeSpinner;
    private Spinner itmsConfigSpinner;
    private EditText vlanIdEdit;
    private Button scanButton;


    /**
     * Shared by both spinners: one sets its area code, the other its operator, and each passes the
     * whole object to the presenter, so every query also sees the other spinner's latest choice.
     * getState hands out this same instance as onuInfo.
     */
    private AreaCodeInfo onuConfig = new AreaCodeInfo();

    private AreaCodeInfo getOnuConfig() {
        return onuConfig;
    }

    private void initView() {
        areaCodeSpinner = findViewById(R.id.spAreaCode);
        loidEdit = findViewById(R.id.et_loid);
        gponSnEdit = findViewById(R.id.et_gpon_sn);
        gponSnPwdEdit = findViewById(R.id.et_gpon_sn_pwd);
        eponMacEdit = findViewById(R.id.et_epon_mac);
        ouiEdit = findViewById(R.id.et_oui);
        tr069SnEdit = findViewById(R.id.et_tr069_sn);
        itmsConfigSpinner = findViewById(R.id.spItmsConfigs);
        acsUrlEdit = findViewById(R.id.et_tr069_acs_url);
        acsUserEdit = findViewById(R.id.et_tr069_acs_user);
        acsPwdEdit = findViewById(R.id.et_tr069_acs_pwd);
        requestUserEdit = findViewById(R.id.et_tr069_request_user);
        requestPwdEdit = findViewById(R.id.et_tr069_request_pwd);
        vlanIdEdit = findViewById(R.id.etItmsWanVlanId);
        settingButton = findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);
        /**
         * 适配区域
         */
        final List<String> areaCodeNames = new ArrayList<>();
        areaCodeNames.add("通用");
        areaCodeNames.add("云南");
        areaCodeNames.add("河北");
        areaCodeNames.add("吉林");
        // 建立数据源
        ArrayAdapter<String> areaCodeAda = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, areaCodeNames);
        //设置Spinner 的样式
        areaCodeAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaCodeSpinner.setAdapter(areaCodeAda);
        areaCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Falls back to Common if no branch matches. The labels compared are the same
                // strings added to areaCodeNames above, so position indexes them directly.
                AreaCodeInfo.AreaCode areaCode = AreaCodeInfo.AreaCode.Common;
                if ("通用".equals(areaCodeNames.get(position))) {
                    areaCode = AreaCodeInfo.AreaCode.Common;
                } else if ("云南".equals(areaCodeNames.get(position))) {
                    areaCode = AreaCodeInfo.AreaCode.YunNan;
                } else if ("河北".equals(areaCodeNames.get(position))) {
                    areaCode = AreaCodeInfo.AreaCode.HeBei;
                } else if ("吉林".equals(areaCodeNames.get(position))) {
                    areaCode = AreaCodeInfo.AreaCode.JiLin;
                }
                onuConfig.setAreaCode(areaCode);
                // Either query may return null. A null result leaves its fields as they were; for
                // example, a null Wan keeps the current VLAN text.
                ItmsConfig itmsConfig = presenter.queryStatus(onuConfig);
                Wan wan = presenter.queryWan(onuConfig);
                if (itmsConfig != null) {
                    acsUrlEdit.setText(itmsConfig.getUrl());
                    acsUserEdit.setText(itmsConfig.getAcsUser());
                    acsPwdEdit.setText(itmsConfig.getAcsPassword());
                    requestUserEdit.setText(itmsConfig.getRequestUser());
                    requestPwdEdit.setText(itmsConfig.getRequestPassword());
                }
                if (wan != null) {
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                    vlanIdEdit.setText(String.format(Locale.ENGLISH, "%d", wan.getVlanID()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /**
         * 互联网运营商类型
         */
        final List<String> operatorName = new ArrayList<>();
        operatorName.add("电信");
        operatorName.add("联通");
        operatorName.add("移动");
        ArrayAdapter<String> operatorNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operatorName);
        //设置Spinner 的样式
        operatorNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itmsConfigSpinner.setAdapter(operatorNameAdapter);
        itmsConfigSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AreaCodeInfo.Operator operator = AreaCodeInfo.Operator.CTCC;
                if ("电信".equals(operatorName.get(position))) {
                    operator = AreaCodeInfo.Operator.CTCC;
                    // Preset VLAN per operator: 46 for 电信 and 移动, 50 for 联通. These are only
                    // defaults. If queryWan below returns a Wan, its VLAN ID overwrites the text;
                    // for example, picking 联通 shows 50 until a Wan with another ID replaces it.
                    vlanIdEdit.setText("46");
                } else if ("联通".equals(operatorName.get(position))) {
                    operator = AreaCodeInfo.Operator.CUCC;
                    vlanIdEdit.setText("50");
                } else if ("移动".equals(operatorName.get(position))) {
                    operator = AreaCodeInfo.Operator.CMCC;
                    vlanIdEdit.setText("46");
                }
                onuConfig.setOperator(operator);
                ItmsConfig itmsConfig = presenter.queryStatus(onuConfig);
                Wan wan = presenter.queryWan(onuConfig);
                if (itmsConfig != null) {
                    acsUrlEdit.setText(itmsConfig.getUrl());
                    acsUserEdit.setText(itmsConfig.getAcsUser());
                    acsPwdEdit.setText(itmsConfig.getAcsPassword());
                    requestUserEdit.setText(itmsConfig.getRequestUser());
                    requestPwdEdit.setText(itmsConfig.getRequestPassword());
                }
                if (wan != null) {
                    vlanIdEdit.setText(String.format(Locale.ENGLISH, "%d", wan.getVlanID()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        scanButton = findViewById(R.id.scanSN);
        scanButton.setOnClickListener(this);
    }

    /**
     * The trimmed MAC is required. On empty input this shows a toast and returns null, which
     * getState treats as a validation failure; the text gets no format check.
     */
    private EponAuthInfo buildEponParams() {
        String mac = eponMacEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mac)) {
            Toast.makeText(this, "EPON MAC不能空", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            return new EponAuthInfo(mac);
        }
    }

    /**
     * Only the serial number is required. The password is passed through even when it is empty
     * after trimming.
     */
    private GponAuthInfo buildGponParams() {
        String gponSn = gponSnEdit.getText().toString().trim();
        if (TextUtils.isEmpty(gponSn)) {
            Toast.makeText(this, "GPON SN不能空", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            String gponPassword = gponSnPwdEdit.getText().toString().trim();
            return new GponAuthInfo(gponSn, gponPassword);
        }
    }

    /**
     * The OUI is checked before the serial number, so with both empty only the OUI toast appears.
     * The result is built by setting its public fields directly.
     */
    private ItmsAuthInfo buildTr069Params() {
        String oui = ouiEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oui)) {
            Toast.makeText(this, "TR069 OUI不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        String tr069Sn = tr069SnEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tr069Sn)) {
            Toast.makeText(this, "TR069 SN不能空", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
            itmsAuthInfo.manufacturerOUI = oui;
            itmsAuthInfo.serialNumber = tr069Sn;
            return itmsAuthInfo;
        }
    }

    /**
     * Checks URL, ACS user, ACS password, request user and request password in that order. The
     * nested branches stop at the first empty one, record its message, and fall through to a
     * single toast and a null return. An ItmsConfig is built only when all five are present.
     */
    @Deprecated
    private ItmsConfig buildAcsParams() {
        String errMsg = null;
        String url = acsUrlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            errMsg = "ACS URL不能空";
        } else {
            String acsUser = acsUserEdit.getText().toString().trim();
            if (TextUtils.isEmpty(acsUser)) {
                errMsg = "ACS 用户名不能空";
            } else {
                String acsPwd = acsPwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(acsPwd)) {
                    errMsg = "ACS 密码不能空";
                } else {
                    String userName = requestUserEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(userName)) {
                        errMsg = "连接用户名不能空";
                    } else {
                        String connPwd = requestPwdEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(connPwd)) {
                            errMsg = "连接密码不能空";
                        } else {
                            return new ItmsConfig(url, acsUser, acsPwd, userName, connPwd);
                        }
                    }
                }
            }

        }
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        return null;
    }

    private LoidAuthInfo buildLoidParams() {
        String loid = loidEdit.getText().toString().trim();
        if (TextUtils.isEmpty(loid)) {
            Toast.makeText(this, "LOID不能空", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            // The second constructor argument is the fixed string "0000", not read from any field.
            return new LoidAuthInfo(loid, "0000");
        }
    }

    @Override
    public void setState(OnuAuthContract.AuthState state) {
        String loid = state.loid.getLoid();
        String mac = state.mac.getMac();
        String sn = state.sn.getSn();
        String gponPwd = state.sn.getPassword();
        ItmsAuthInfo itmsAuthInfo = state.lanInfo;
        String itmsOui = itmsAuthInfo.manufacturerOUI;
        String itmsSn = itmsAuthInfo.serialNumber;
        loidEdit.setText(loid);
        eponMacEdit.setText(mac);
        gponSnEdit.setText(sn);
        gponSnPwdEdit.setText(gponPwd);
        ouiEdit.setText(itmsOui);
        tr069SnEdit.setText(itmsSn);
        acsUrlEdit.setText(state.onuStatus.getUrl());
        acsUserEdit.setText(state.onuStatus.getAcsUser());
        acsPwdEdit.setText(state.onuStatus.getAcsPassword());
        requestUserEdit.setText(state.onuStatus.getRequestUser());
        requestPwdEdit.setText(state.onuStatus.getRequestPassword());
    }

    @Override
    public void setPresenter(OnuAuthContract.WanQueryView presenter) {
        this.presenter = presenter;
    }

    @Override
    public OnuAuthContract.AuthState getState() {
        // Builds each part in the order LOID, GPON, EPON, TR-069 and returns null at the first one
        // that fails, so each attempt shows at most one toast. The ACS fields are neither
        // validated nor placed in the result, and onuInfo is the onuConfig field itself, not a new
        // object.
        OnuAuthContract.AuthState state = new OnuAuthContract.AuthState();
        AreaCodeInfo ttcConfig = getOnuConfig();
        LoidAuthInfo loid = buildLoidParams();
        if (loid == null) {
            return null;
        }
        GponAuthInfo gponSn = buildGponParams();
        if (gponSn == null) {
            return null;
        }
        EponAuthInfo eponMac = buildEponParams();
        if (eponMac == null) {
            return null;
        }
        ItmsAuthInfo itmsAuthInfo = buildTr069Params();
        if (itmsAuthInfo == null) {
            return null;
        }
        state.onuInfo = ttcConfig;
        state.loid = loid;
        state.sn = gponSn;
        state.mac = eponMac;
        state.lanInfo = itmsAuthInfo;
        return state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 39327 is the request code that onClick passes to startActivityForResult. Only a
        // successful result for it fills the OUI and serial fields from the "oui" and "sn" extras;
        // every result still reaches super.
        if (resultCode == RESULT_OK && requestCode == 39327) {
            if (data != null) {
                String oui = data.getStringExtra("oui");
                String sn = data.getStringExtra("sn");
                ouiEdit.setText(oui);
                tr069SnEdit.setText(sn);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting: {
                // Hands control to the presenter; this branch reads no form fields itself.
                presenter.refresh();
                break;
            }
            case R.id.scanSN: {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 39327);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manufacture_setting);
        initView();
        // initView runs first so every view field is bound before the presenter exists. The
        // spinner listeners dereference presenter, so it must be assigned before any selection is
        // delivered to them.
        presenter = new FactorySetPresenter(this, this);
        presenter.start();
    }
}
