/*
 * Shows the ONU's registration and authentication state and lets the user start or stop a PPPoE
 * dial. onCreate looks up the views, hooks both buttons to onClick, builds a PppoeController and a
 * PppoeNotifier that wraps it, and then fills in the initial state text. Button clicks go to
 * startDial or stopDial, which both act through the notifier. startDial first checks the entered
 * username, password and the device's MAC address. Any exception from the notifier is logged and
 * shown in a prompt dialog, so the activity stays open.
 */
package com.ralvivan.function.onu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.bean.onu.OnuBridgeEntry;
import com.ralvivan.support.openapi.onu.bean.OnuRegistrationStatus.OnuRegistrationState;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.DeviceUtils;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.util.Iterator;
import java.util.List;

public class ActOnuPPPoEDial extends Activity implements View.OnClickListener {
    static final String TAG = ActOnuPPPoEDial.class.getSimpleName();
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    private TextView onuStateView = null;
    private EditText userEdit = null;
    private EditText pwdEdit = null;
    private Button dialButton = null;
    private Button breakButton = null;
    /**
     * Holds the last state set by updateState, starting as unregistered and unauthenticated until
     * that method changes it.
     */
    private OnuRegistrationState authState = OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED;
    private PppoeNotifier pppoeNotifier = null;
    private PppoeController pppoeController = null;
    List<OnuBridgeEntry> bridgeEntries = null;

    /**
     * With a non-null state the text comes from the EponAuthState strings; with null the state is
     * queried from the OnuManager singleton and the key_onu_state strings are used instead. The
     * text view is always rewritten, so any case that no branch matches leaves it blank.
     */
    final void updateState(OnuRegistrationState state) {
        String msg = "";

        if (state != null) {
            // 直接更新
            switch (state) {

                case ONU_UNREGISTERED_UNAUTHENTICATED:
                    msg = this.getString(R.string.id_EponAuthState_UnregistUnauth);
                    this.authState = OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED;
                    break;
                case ONU_REGISTERED_UNAUTHENTICATED:
                    msg = this.getString(R.string.id_EponAuthState_RegistedUnauth);
                    this.authState = OnuRegistrationState.ONU_REGISTERED_UNAUTHENTICATED;
                    break;
                case ONU_REGISTERED_AUTHENTICATED:
                    msg = this.getString(R.string.id_EponAuthState_RegistedAuthed);
                    this.authState = OnuRegistrationState.ONU_REGISTERED_AUTHENTICATED;
                    break;
                default:
                    break;
            }
        } else {
            // 没有参数，去查询
            boolean registed = OnuManager.getInstance().isRegisted();
            boolean authed = OnuManager.getInstance().isAuthed();

            if (registed && authed) {
                authState = OnuRegistrationState.ONU_REGISTERED_AUTHENTICATED;
                msg = this.getString(R.string.key_onu_state_registed_authed);
            } else if (!registed && !authed) {
                authState = OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED;
                msg = this.getString(R.string.key_onu_state_unregist_unauth);
            } else if (registed && !authed) {
                authState = OnuRegistrationState.ONU_REGISTERED_UNAUTHENTICATED;
                msg = this.getString(R.string.key_onu_state_registed_unauth);
            }
        }
        onuStateView.setText(msg);
    }

    /**
     * 停止拨号.
     */
    private void stopDial() {
        // Failures are caught here rather than thrown, so the activity stays open and the user
        // gets a prompt instead.
        try {
            this.pppoeNotifier.stop();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "PPPOE拨号停止失败" + e.getMessage());
            StorageUtils.showMessageDialog(this, getString(R.string.idPrompt), "PPPOE拨号停止失败!");
        }
    }

    /**
     * 开始拨号.
     */
    private void startDial() {
        if (null != this.bridgeEntries) {
            // 遍历到第一个网桥条目为止
            Iterator<OnuBridgeEntry> iter = bridgeEntries.iterator();
            while (iter.hasNext()) {
                OnuBridgeEntry entry = iter.next();
                if (entry.getNetMode() == Wan.NetModel.BRIDGE) {
                    break;
                }
            }
        }
        // The checks run in a fixed order (username, then password, then MAC) and only the first
        // failure is reported. For example, a username of "  " trims to empty, so only the
        // username dialog appears and the password is never checked.
        String user = this.userEdit.getText().toString();
        String pwd = this.pwdEdit.getText().toString();
        String lanMac = DeviceUtils.getMacAddress(this);

        // 检查参数有效性
        user = user.trim();
        pwd = pwd.trim();

        if (user.isEmpty()) {
            StorageUtils.showMessageDialog(this, getString(R.string.idPrompt), "用户名不允许为空");
        } else if (pwd.isEmpty()) {
            StorageUtils.showMessageDialog(this, getString(R.string.idPrompt), "密码不允许为空");
        } else if (!StorageUtils.isMacAddress(lanMac)) {
            StorageUtils.showMessageDialog(this, getString(R.string.idPrompt), "MAC地址无效");
        } else {
            try {
                // Only reached when all three checks pass, and the trimmed credentials are the
                // values sent.
                this.pppoeNotifier.dial(user, pwd, lanMac);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "PPPOE拨号失败" + e.getMessage());
                StorageUtils.showMessageDialog(this, getString(R.string.idPrompt), "PPPOE拨号失败!");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.btn_act_onu_pppoe_dial:
                startDial();
                break;
            case R.id.btn_act_onu_pppoe_break:
                stopDial();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_onu_pppoe_dial);
        // 初始化控件
        this.onuStateView = (TextView) findViewById(R.id.tv_act_onu_pppoe_dial_onu_state);
        this.userEdit = (EditText) findViewById(R.id.et_act_onu_pppoe_dial_user);
        this.pwdEdit = (EditText) findViewById(R.id.et_act_onu_pppoe_dial_pwd);
        this.dialButton = (Button) findViewById(R.id.btn_act_onu_pppoe_dial);
        this.dialButton.setOnClickListener(this);
        this.breakButton = (Button) findViewById(R.id.btn_act_onu_pppoe_break);
        this.breakButton.setOnClickListener(this);
        // The controller must exist before the notifier because the notifier is built with it, and
        // startDial and stopDial assume the notifier is set.
        this.pppoeController = new PppoeController(this);
        this.pppoeNotifier = new PppoeNotifier(this, this.pppoeController);

        // Passing null makes updateState query the live registration and authentication state for
        // the first display.
        this.updateState(null);
    }
}
