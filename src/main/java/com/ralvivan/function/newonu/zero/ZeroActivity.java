/*
 * Screen for registering an ONU. The user enters a LOID with its password, or a GPON password, and
 * starts registration. The start button wraps both credential sets and passes them to
 * presenter.startRegister. Progress comes back through showRegisterResult, which moves to the UI
 * thread and calls applyRegisterUpdate. That method maps the step's phase onto a six-node progress
 * bar and its state onto a status text. showOnuDetail prefills the credential fields.
 * showOpticalInfo fills the ACS and PON fields in the advanced block, and checking the advanced
 * box asks the presenter to load PON status.
 */
package com.ralvivan.function.newonu.zero;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.function.util.NodeProgressBar;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterStates;
import com.ralvivan.watermelon.R;

public class ZeroActivity extends OnuBaseActivity implements RegisterContract.RegisterView {

    public final String TAG = "AcsRegActivity";
    private EditText loidInput = null;
    private EditText passwordInput = null;
    private EditText snInput = null;
    private EditText gponSnInput = null;
    private EditText gponPasswordInput = null;
    private EditText acsUrlInput = null;
    private EditText acsUserInput = null;
    private EditText acsPasswordInput = null;
    private EditText requestUserInput = null;
    private EditText requestPasswordInput = null;
    private TextView progressText = null;
    private TextView resultText = null;
    private TextView ouiText = null;
    private CheckBox advancedCheckBox = null;
    private View startButton = null;
    private View advancedInfoView;
    private NodeProgressBar progressBar = null;
    /**
     * This field is set only through setPresenter. The start button, the advanced checkbox and
     * onCreate all dereference it.
     */
    private RegisterContract.RegisterPresenter presenter;

    /**
     * 根据注册状态改变界面
     *
     * @param status 注册状态
     * @return 1表示注册流程已结束，-1表示其他情况
     */
    private int applyRegisterUpdate(RegisterStates.RegisterStep status) {
        // The result stays -1 for in-progress states. Only terminal success or failure states
        // below set it to 1.
        int result = -1;
        if (status == null) {
            // A null step returns -1 without touching the progress bar or the status text.
            return result;
        }
        String statusInfo = "";
        String msg = "changeOnuRegStatus: " + status.state.toString();
        RegisterStates.RegisterPhase phase = status.getPhase();
        // The phase sets the bar node: START is node 1 and SUCCESS is node 6, which lines up with
        // the six labels set in initView. A phase not listed here leaves the bar where it was.
        switch (phase) {
            case START:
                progressBar.setProgressByNode(1.0);
                break;
            case REGISTER_OLT:
                progressBar.setProgressByNode(2.0);
                break;
            case DOWN_MANAGER_CHANNEL:
                progressBar.setProgressByNode(3.0);
                break;
            case REGISTER_ACS:
                progressBar.setProgressByNode(4.0);
                break;
            case DOWN_BUSINESS:
                progressBar.setProgressByNode(5.0);
                break;
            case SUCCESS:
                progressBar.setProgressByNode(6.0);
                break;
        }

        // The state alone chooses the text and whether the flow has ended. For example,
        // REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR returns 1, while plain REGISTER_OLT_FAIL returns
        // -1. A state not listed leaves statusInfo empty, which blanks resultText.
        switch (status.state) {
            case REGISTER_OK:
                statusInfo = "业务下发成功";
                result = 1;
                break;
            case REGISTER_REGISTED:
                statusInfo = "已经注册过且无新的工单要执行。";
                result = 1;
                break;
            case REGISTER_OLT:
                statusInfo = "OLT注册中";
                break;
            case REGISTER_OLT_OK:
                statusInfo = "OLT注册成功";
                break;
            case REGISTER_OLT_FAIL:
                statusInfo = "OLT注册失败";
                break;
            case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                statusInfo = "OLT注册失败－LOID不存在";
                result = 1;
                break;
            case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                statusInfo = "OLT注册失败－密码错误";
                result = 1;
                break;
            case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                statusInfo = "OLT注册失败－LOID冲突";
                result = 1;
                break;
            case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                statusInfo = "OLT注册失败－LOID完整失败";
                result = 1;//LOID完整失败
                break;
            case REGISTER_CHANNELING:
                statusInfo = "正在获取管理通道";
                break;
            case REGISTER_CHANNEL_OK:
                statusInfo = "获取管理通道成功";
                break;
            case REGISTER_CHANNEL_FAIL:
                statusInfo = "获取管理通道失败";
                break;
            // The limited and unlimited variants share one message, and both end the flow.
            case REGISTER_NOACCOUNT_NOLIMITED:
            case REGISTER_NOACCOUNT_LIMITED:
                result = 1;
                statusInfo = "用户认证码不存在，设备非法，该设备未在ITMS系统注册审核";
                break;
            case REGISTER_NOUSER_NOLIMITED:
            case REGISTER_NOUSER_LIMITED:
                result = 1;
                statusInfo = "用户逻辑ID(LOID)不存在";
                break;
            case REGISTER_NOMATCH_NOLIMITED:
            case REGISTER_NOMATCH_LIMITED:
                result = 1;
                statusInfo = "用户逻辑ID(LOID)与用户认证码匹配失败";
                break;
            // The OLT and overall registration timeouts keep the result at -1. The two download
            // timeouts further down return 1.
            case REGISTER_OLT_TIMEOUT:
                statusInfo = "OLT注册超时";
                break;
            case REGISTER_TIMEOUT:
                statusInfo = "注册超时";
                break;
            case REGISTER_DOWN_INIT:
                statusInfo = "开始下发业务";
                break;
            case REGISTER_DOWN_BUSINESS_NO:
                statusInfo = "无下发结果";
                break;
            case REGISTER_DOWN_BUSINESS_FAIL:
                statusInfo = "业务下发失败";
                result = 1;
                break;
            case REGISTER_NOAUTH_NORESULT:
                statusInfo = "无认证结果";
                break;
            case REGISTER_DOWN_BUSINESS_TIMEOUT:
                statusInfo = "服务器业务下发超时";
                result = 1;
                break;
            case REGISTER_DOWN_TIMEOUT:
                statusInfo = "等待业务下发超时";
                result = 1;
                break;
            case REGISTER_OK_DOWN_BUSINESS:
                statusInfo = "业务下发中";
                break;
            case REGISTER_OLT_OK_CONNECT_ITMS:
                statusInfo = "ACS注册中";
                break;
            case REGISTER_POK:
                statusInfo = "初始状态";
                break;
        }
        //更新UI
        resultText.setText(statusInfo);
        // The only caller, showRegisterResult, ignores this value.
        return result;
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // All three inputs are trimmed. Only the LOID and the GPON password are checked, so
            // the LOID password may be empty.
            String loid = loidInput.getText().toString();
            String password = passwordInput.getText().toString();
            String gponPassword = gponPasswordInput.getText().toString();
            loid = loid.trim();
            password = password.trim();
            gponPassword = gponPassword.trim();
            // Registration starts if at least one of the two is given. For example, an empty LOID
            // with GPON password "abc" still starts, because only the LOID check is true.
            if (TextUtils.isEmpty(loid) && TextUtils.isEmpty(gponPassword)) {
                showDialog("请输入LOID或者Password！");
                return;
            }
            LoidAuthInfo authInfo = new LoidAuthInfo();
            authInfo.setLoid(loid);
            authInfo.setPassword(password);
            // The bar is reset to node 0, before START, so each run begins with an empty bar.
            progressBar.setProgressByNode(0.0);
            GponAuthInfo gponAuthInfo = new GponAuthInfo();
            gponAuthInfo.setPassword(gponPassword);
            // Both credential sets are always sent, even when one of them carries empty strings.
            presenter.startRegister(authInfo, gponAuthInfo);

        }
    };

    /**
     * The dialog is not cancelable. The OK button has a null listener, so pressing it only
     * dismisses the dialog.
     */
    private void showDialog(String msg) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.idPrompt))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.idOk), null).create().show();
    }

    /**
     * This must run after setContentView, because every widget is looked up in the activity
     * layout. The SN, OUI and ACS fields are filled by presenter callbacks and are not read by the
     * start button.
     */
    private void initView() {
        loidInput = findViewById(R.id.et_act_onu_acs_config_loid);
        passwordInput = findViewById(R.id.et_act_onu_acs_config_pwd);
        snInput = findViewById(R.id.et_act_onu_acs_config_sn);
        gponSnInput = findViewById(R.id.et_act_onu_acs_config_gpon_sn);
        gponPasswordInput = findViewById(R.id.et_act_onu_acs_config_gpon_pwd);

        //ACS信息配置
        acsUrlInput = (EditText) findViewById(R.id.et_frag_onusetting_tr069_acs_url);
        acsUserInput = (EditText) findViewById(R.id.et_frag_onusetting_tr069_acs_user);
        acsPasswordInput = (EditText) findViewById(R.id.et_frag_onusetting_tr069_acs_pwd);
        requestUserInput = (EditText) findViewById(R.id.et_frag_onusetting_tr069_request_user);
        requestPasswordInput = (EditText) findViewById(R.id.et_frag_onusetting_tr069_request_pwd);

        advancedCheckBox = (CheckBox) findViewById(R.id.cbShowTr069AdvancedConfig);
        advancedInfoView = findViewById(R.id.ll_frag_onusetting_tr069_acs_info);


        startButton = findViewById(R.id.btn_act_onu_acs_config_start);

        progressText = findViewById(R.id.tv_act_onu_acs_config_progress);
        resultText = findViewById(R.id.tv_act_onu_acs_config_result);
        progressBar = findViewById(R.id.npb_act_onu_acs_config);

        ouiText = findViewById(R.id.et_act_onu_acs_config_oui);
        // There are six labels, one for each node 1 to 6 that applyRegisterUpdate sets from the
        // phase.
        progressBar.setTextArr(new String[]{"开始", "OLT注册", "获取管理通道", "ACS注册", "ACS下发", "完成"});
        startButton.setOnClickListener(startClickListener);

        advancedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box shows the ACS block and requests PON status, whose fields
                // showOpticalInfo fills. Unchecking it only collapses the block.
                advancedInfoView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    presenter.loadPonStatus();
                }

            }
        });
        // The advanced box starts unchecked.
        advancedCheckBox.setChecked(false);

    }


    @Override
    public void showOnuDetail(RegisterPresenterImpl.OnuConfigBundle onuDetailBundle) {
        // Each part of the bundle is optional, and a null part leaves its fields unchanged. The
        // bundle itself is dereferenced without a null check.
        if (onuDetailBundle.opticalInfo != null) {
            gponSnInput.setText(onuDetailBundle.opticalInfo.getSn());

        }
        if (onuDetailBundle.onuConfig != null) {
            loidInput.setText(onuDetailBundle.onuConfig.getLoid());
            passwordInput.setText(onuDetailBundle.onuConfig.getPassword());
        }
    }

    //显示TR069服务器信息
    @Override
    public void showOpticalInfo(RegisterPresenterImpl.OpticalBundle bundle) {

        // A null bundle is ignored. A non-null bundle is read for both onuStatus and ponStatus
        // without further checks.
        if (bundle != null) {
            acsUrlInput.setText(bundle.onuStatus.getUrl());
            acsUserInput.setText(bundle.onuStatus.getAcsUser());
            acsPasswordInput.setText(bundle.onuStatus.getAcsPassword());
            requestUserInput.setText(bundle.onuStatus.getRequestUser());
            requestPasswordInput.setText(bundle.onuStatus.getRequestPassword());
            snInput.setText(bundle.ponStatus.serialNumber);
            ouiText.setText(bundle.ponStatus.manufacturerOUI);
        }

    }

    @Override
    public void setPresenter(RegisterContract.RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRegisterResult(final RegisterStates.RegisterStep state) {
        // runOnUiThread lets this callback be invoked from any thread, because the widgets may
        // only be touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyRegisterUpdate(state);
            }
        });
    }

    @Override
    public void showState(AuthResult authResult) {
        // The message starts from a fixed failure prefix and appends a reason for each status.
        // SUCCESS returns with no dialog, and a status not listed shows the prefix alone.
        String msg = "LOID注册失败!";
        switch (authResult.getStatus()) {
            case SUCCESS:
                return;
            case FAIL_AUTH_INIT:
                msg += "停在初始状态。";
                break;
            case FAIL_AUTH_LOID_CONFLICT:
                msg += "LOID冲突。";
                break;
            case FAIL_AUTH_LOID_NOT_EXIST:
                msg += "LOID不存在。";
                break;
            case FAIL_AUTH_PASSWORD_ERROR:
                msg += "LOID密码错误。";
                break;
            case FAIL_AUTH_REGISTER_COMPLETE:
                msg += "完整失败。";
                break;
        }
        showDialog(msg);
    }

    @Override
    public void setLoading(boolean b) {

        // The flag chooses between the OLT failure tip and the success tip. Either way a dialog is
        // shown; no loading indicator is involved.
        String tip = "OLT注册失败!,请检查OLT上是否已经激活注册使用的SN或者MAC地址";
        if (b) {
            tip = "OLT注册成功";
        }
        showDialog(tip);
    }

    @Override
    public void showMessage(String msg) {
        showDialog(msg);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_onu_acs_config);

        // The views must exist before the presenter is created, because its callbacks write into
        // them.
        initView();

        new RegisterPresenterImpl(this, this);
        // This call needs the presenter field to have been set through setPresenter while
        // RegisterPresenterImpl was being constructed.
        presenter.loadOnuInfo();
    }
}
