/*
 * Runs a LOID-based ACS registration of the ONU and shows its progress. Pressing start checks that
 * a LOID was entered, initialises the ONU through AcsRegisteController, reads the previous
 * registration status, and asks for confirmation through ConfirmListener or CancelListener.
 * startRegiste sets an operator code, writes the LOID and password, and only if that write
 * succeeds starts a single RegisteWorker thread. Status maps from the controller are turned into a
 * RegisteResult by parseResult, and updateStatus shows that result as progress text, a step on the
 * node bar and a result message. The screen is kept on between onResume and onPause, a double back
 * press is needed to leave, and onDestroy stops the worker and releases the controller.
 */
package com.ralvivan.function.onu.acsregiste;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.util.NodeProgressBar;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.Operator;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.util.Map;

public class ActAcsRegiste extends Activity implements View.OnClickListener {
    public static final String TAG = ActAcsRegiste.class.getSimpleName();

    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    private static final int CODE_4 = 4;
    private static final int CODE_5 = 5;
    private static final int CODE_6 = 6;
    private static final int CODE_150 = 150;
    private static final int CODE_151 = 151;
    private static final int CODE_256 = 256;
    private static final int CODE_4096 = 4096;
    private static final int CODE_4097 = 4097;
    private static final int CODE_4098 = 4098;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;

    /**
     * These fields have package access, so helper classes in this package that are handed this
     * activity can read them directly.
     */
    AcsRegisteController controller = null;
    AcsRegisteListener listener = null;
    private EditText loidEdit = null;
    private EditText pwdEdit = null;
    private TextView showStatusView = null;
    private TextView progressView = null;
    TextView resultView = null;
    private TextView cautionView = null;
    private Button startButton = null;
    private ProgressDialog progressDialog = null;
    private RegisteWorker worker = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero means no press
     * yet, so the first press always shows the toast.
     */
    private long lastBackPress = 0l;// 上一次按下返回键时间
    private PowerManager.WakeLock wakeLock = null;
    NodeProgressBar nodeProgressBar = null;
    boolean active = false;

    /**
     * The result is 0 for unfinished, 1 for success and 2 for failure. The three checks run in
     * order and later ones overwrite msg and the result, so errorCode takes priority over status.
     * For example, status 5 first counts as success, but the status switch then turns it into
     * failure with the "already registered" message.
     */
    int updateStatus(RegisteResult result) {
        int registedResult = 0; // 0为未完成，1为成功，2为失败，需要改变字体颜色为红色
        String msg = "";
        // registerStatus picks the progress label and node step: 31 is step 2, 32 is step 3, 33 is
        // step 4 and 34 is step 5. Status 0 and unknown codes change the text only and leave the
        // bar as it is.
        switch (result.registerStatus) {
            case 0:
                progressView.setText("初始状态");
                break;
            case 31:
                progressView.setText("OLT注册中");
                nodeProgressBar.setProgress(2.0);
                break;
            case 33:
                progressView.setText("ACS注册中");
                nodeProgressBar.setProgress(4.0);
                break;
            case 32:
                progressView.setText("管理通道获取地址中");
                nodeProgressBar.setProgress(3.0);
                break;
            case 34:
                progressView.setText("业务下发中");
                nodeProgressBar.setProgress(5.0);
                break;
            default:
                progressView.setText("---");
                break;
        }

        // A full success moves the bar to its last node, 6.0. A result of 99/99 sets a message but
        // leaves the result at 0, so nothing is written to resultView.
        if (result.status == 0 && result.result == 1) {
            msg = "工单下发完成、设备注册完成。 ";
            registedResult = 1;
            nodeProgressBar.setProgress(6.0);

        } else if (result.status == 5) {
            msg = "之前已经完成过一次注册流程 ";
            registedResult = 1;
        } else if (result.status == 99 && result.result == 99) {
            msg = "设备尚未注册";
        }

        switch (result.status) {
            case 2:
                msg = "LOID不存在";
                registedResult = 2;
                break;
            case 1:
                msg = "密码不存在";
                registedResult = 2;
                break;
            case 3:
                msg = "LOID、密码不匹配";
                registedResult = 2;
                break;
            case 4:
                msg = "OLT注册超时";
                registedResult = 2;
                break;
            case 5:
                msg = "已经注册过，该次注册无效！请解绑后再试。";
                registedResult = 2;
                break;
        }

        switch (result.errorCode) {
            case 101:
                msg = "OLT注册超时";
                registedResult = 2;
                break;
            case 102:
                msg = "OLT注册失败";
                registedResult = 2;
                break;
            case 201:
                msg = "管理通道地址获取失败";
                registedResult = 2;
                break;
            case 301:
                msg = "注册失败";
                registedResult = 2;
                break;
            case 302:
            case 303:
                msg = "注册超时";
                registedResult = 2;
                break;
            case 401:
                msg = "业务下发失败";
                registedResult = 2;
                break;
            case 402:
                msg = "业务下发超时";
                registedResult = 2;
                break;
        }

        // When the result is 0, resultView keeps its previous text.
        if (registedResult == 1) {// 成功，明文显示
            this.resultView.setText(msg);
        } else if (registedResult == 2) {// 失败，红色显示
            this.resultView.setTextColor((int) 0xffff0000);
            this.resultView.setText(msg);
        }

        return registedResult;
    }

    /**
     * The operator code is 50 for CUCC, 46 for CTCC and -1 otherwise. The worker starts only when
     * writeLoid returns true. Exceptions are only printed, so a failure here leaves the bar at
     * node 1 with no message.
     */
    final void startRegiste() {
        try {
            nodeProgressBar.setProgress(1.0);
            int ssid = -1;
            if (OnuManager.getInstance().getOperator() == Operator.CUCC) {
                ssid = 50;
            } else if (OnuManager.getInstance().getOperator() == Operator.CTCC) {
                ssid = 46;
            }
            this.controller.setOperatorCode(ssid);
            String loid = this.loidEdit.getText().toString();
            String pwd = this.pwdEdit.getText().toString();
            if (this.controller.writeLoid(loid, pwd)) {
                this.startWorker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProgress(int progress) {
        // Values outside 0..100 are dropped, and nothing happens while no progress dialog is
        // showing.
        if (this.progressDialog != null && progress > -1 && progress <= 100) {
            this.progressDialog.setMessage("正在初始化ONU，请稍候");
            this.progressDialog.setProgress(progress);
        }
    }

    /**
     * Each value is cast to String, and a missing key or a null map leaves the matching field as
     * it is.
     */
    void fillParams(Map<String, Object> params) {
        if (null != params) {
            // 初始化EPON LOID
            String loid = (String) params.get("key_param_epon_loid");
            if (null != loid) {
                this.loidEdit.setText(loid);
            }
            String pwd = (String) params.get("key_param_onu_loid_pwd");
            if (null != pwd) {
                this.pwdEdit.setText(pwd);
            }
        }
    }

    /**
     * Every value arrives as a string and is parsed with Integer.parseInt, so a non-numeric value
     * throws NumberFormatException to the caller. Missing keys keep whatever defaults the
     * RegisteResult constructor sets.
     */
    final RegisteResult parseResult(Map<String, Object> params) {
        RegisteResult result = new RegisteResult(this);
        if (null != params) {
            String temp = null;
            // 获取注册状态
            temp = (String) params.get("key_param_acs_registe_status");
            if (null != temp) {
                result.status = Integer.parseInt(temp);
            }
            // 获取注册结果
            temp = (String) params.get("key_param_acs_registe_result");
            if (null != temp) {
                result.result = Integer.parseInt(temp);
            }
            // 获取设备注册状态
            temp = (String) params.get("key_param_acs_registe_register_status");
            if (null != temp) {
                result.registerStatus = Integer.parseInt(temp);
            }
            // 获取错误码
            temp = (String) params.get("key_param_acs_registe_errcode");
            if (null != temp) {
                result.errorCode = Integer.parseInt(temp);
            }
        }

        return result;
    }

    /**
     * Each call starts a new StatusPoller thread with no check for one already running. Startup
     * errors are only printed.
     */
    final void startPoller() {
        try {
            StatusPoller poller = new StatusPoller(this);
            poller.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared after dismissing so that showProgress can create a fresh dialog later.
     * This makes repeated calls harmless.
     */
    final void dismissProgress() {
        if (null != this.progressDialog) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Does nothing while a dialog already exists, so repeated calls never stack dialogs. The
     * dialog cannot be cancelled by the user and only goes away through dismissProgress.
     */
    final void showProgress() {
        if (null == this.progressDialog) {
            this.progressDialog = new ProgressDialog(this);
            // set dialog props
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setTitle(this.getString(R.string.idPrompt));
            this.progressDialog.setMessage("正在配置ONU，请稍候");
            this.progressDialog.setCancelable(false);
            // show progress dialog
            this.progressDialog.show();
        }
    }

    /**
     * The null check keeps at most one worker that this activity tracks; stopWorker clears the
     * field so a later start creates a new one.
     */
    private void startWorker() {
        if (worker == null) {
            this.worker = new RegisteWorker(this);
            this.worker.start();
        }
    }

    /**
     * The running flag is cleared and the thread interrupted so that a loop that is either
     * checking the flag or blocked in a sleep or wait can end. The reference is dropped straight
     * away, without waiting for the thread to finish.
     */
    final void stopWorker() {
        if (null != this.worker) {
            this.worker.running = false;
            this.worker.interrupt();
            this.worker = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_act_onu_acs_config_start:// 开始
                // 如果LOID为空，则提示请输入LOID
                String loid = this.loidEdit.getText().toString();
                // The LOID is not trimmed, so a LOID made only of spaces passes this check.
                if (loid.isEmpty()) {
                    // 弹出对话框提示请输入LOID
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(this.getString(R.string.idSetting))
                            .setMessage("请输入LOID！")
                            .setPositiveButton(this.getString(R.string.idOk), null)
                            .create().show();
                } else {

                    // ONU初始化
                    try {
                        // Errors from initialising the ONU are only printed, and the flow still
                        // goes on to the status query and the confirmation dialog.
                        this.controller.initOnu();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 先获取上次注册的状态，如果之前注册成功过则给出提示
                    String canNotRegistedMsg = "";
                    try {
                        Map<String, Object> statusParams = this.controller.queryStatus();
                        RegisteResult result = this.parseResult(statusParams);
                        // Status 5 from the earlier query adds a warning line to the front of the
                        // confirmation text. If the query fails, the warning is simply left out.
                        if (5 == result.status) {
                            canNotRegistedMsg = "系统检测到成功获取过配置信息，如果使用同一账号连续注册，会导致配置信息丢失。\n";
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Registration goes on only through the listeners on this dialog, and since it
                    // cannot be cancelled the user must pick one of the two buttons.
                    new AlertDialog.Builder(this).setCancelable(false)
                            .setTitle(this.getString(R.string.idSetting))
                            .setMessage(canNotRegistedMsg + " 执行零配置操作，请不要拔掉光纤。整个过程可能会持续几分钟，是否继续？")
                            .setPositiveButton(this.getString(R.string.idOk), new ConfirmListener(this))
                            .setNegativeButton(this.getString(R.string.idCancel), new CancelListener(this)).create()
                            .show();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_onu_acs_config);
        this.loidEdit = (EditText) this.findViewById(R.id.et_act_onu_acs_config_loid);
        this.pwdEdit = (EditText) this.findViewById(R.id.et_act_onu_acs_config_pwd);
        this.startButton = (Button) this.findViewById(R.id.btn_act_onu_acs_config_start);
        this.startButton.setOnClickListener(this);
        this.showStatusView = (TextView) this.findViewById(R.id.tv_act_onu_acs_config_show_status);
        this.progressView = (TextView) this.findViewById(R.id.tv_act_onu_acs_config_progress);
        this.resultView = (TextView) this.findViewById(R.id.tv_act_onu_acs_config_result);
        this.cautionView = (TextView) this.findViewById(R.id.tv_act_onu_acs_config_caution);
        // 创建监听器
        this.listener = new AcsRegisteListener(this);
        // The listener is created first because the controller is built with it.
        this.controller = new AcsRegisteController(this, this.listener);

        nodeProgressBar = (NodeProgressBar) this.findViewById(R.id.npb_act_onu_acs_config);
        // These six labels match the progress values 1.0 to 6.0 used in this class, in order from
        // start to finish.
        nodeProgressBar.setNodes(new String[]{"开始", "OLT注册", "获取管理通道", "ACS注册", "ACS下发", "完成"});

    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "ActAcsRegister          *************      onDestroy()");
        // The worker thread is stopped before the controller is released, and the controller is
        // released only if onCreate got far enough to create it.
        this.stopWorker();
        if (null != this.controller) {
            this.controller.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Back must be pressed twice within 2000 ms to finish. For example, a press at t shows
            // the toast; a press at t+1500 finishes the activity; a press at t+2500 shows the
            // toast again and resets the timer.
            if (System.currentTimeMillis() - lastBackPress > 2000L) {// 按2次返回才能退出
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.idPressAgainToExitTest),
                        Toast.LENGTH_SHORT).show();
                lastBackPress = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            // Keys other than back, and back key events that are not ACTION_DOWN, keep their
            // default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This releases the lock taken in onResume, so the screen is held on only while the
        // activity is in the foreground.
        if (null != this.wakeLock) {
            this.wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 创建WakeLock，保持屏幕常亮
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A new lock is created and acquired on every resume and is released in onPause.
        // ON_AFTER_RELEASE keeps the screen on for a short time after it is released.
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                ActAcsRegiste.TAG);
        this.wakeLock.acquire();
    }
}
