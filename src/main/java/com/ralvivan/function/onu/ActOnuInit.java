package com.ralvivan.function.onu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.DeviceInfo;
import com.ralvivan.function.onu.service.OnuService;
import com.ralvivan.support.onu.OnuInitState;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.Operator;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.io.File;

/**
 * Waits for ONU initialisation. It ends with RESULT_OK once the ONU is initialised and
 * RESULT_CANCELED otherwise.
 */
public class ActOnuInit extends Activity {
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final String EXTRA_SHOW_CONTEXT = "show_context";
    private static final String TAG = ActOnuInit.class.getSimpleName();
    ProgressBar progressBar = null;
    Button cancelButton = null;
    private TextView contextView = null;
    OnuInitTask initTask = null;
    private PowerManager.WakeLock wakeLock = null;
    Handler handler = new InitHandler(this);
    OnuInitCallback callback = null;
    boolean finished = false;
    View.OnClickListener cancelListener = new CancelClickListener(this);
    Handler timeoutHandler = new TimeoutHandler(this);
    private Runnable timeoutRunnable = new TimeoutRunnable(this);

    final void finishWithResult(boolean b) {
        if (b) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Writes into the program's DeviceInfo. UNKNOWN maps to an empty
     * string. Any other unlisted enum value leaves the previous operator or link type in place.
     */
    final void reportDeviceInfo() {
        DeviceInfo config = DeviceInfo.get();

        Operator operator = OnuManager.getInstance().getOperator();
        switch (operator) {
            case UNKNOWN:
                config.setOperator("");
                break;
            case CMCC:
                config.setOperator("mobile");
                break;
            case CUCC:
                config.setOperator("uni");
                break;
            case CTCC:
                config.setOperator("tele");
                break;
            default:
                break;
        }
        PonType linkType = OnuManager.getInstance().getLinkType();
        switch (linkType) {
            case UNKNOWN:
                config.setLinkType("");
                break;
            case EPON:
                config.setLinkType("epon");
                break;
            case GPON:
                config.setLinkType("gpon");
                break;
            default:
                break;
        }
        config.setOnuId(OnuManager.getInstance().getOnuId());
        config.setOnuVersion(OnuManager.getInstance().getOnuVersion());
        Log.d(TAG, OnuManager.getInstance().toString());
    }

    final void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_onu_initing);
        // The screen stays on while this activity is shown; the wake lock in onResume also keeps
        // it bright.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_OnuIniting);
        progressBar.setProgress(0);
        cancelButton = (Button) findViewById(R.id.btn_OnuInit_Cancel);
        // Cancel starts disabled. The runnable is posted for 10 s and is removed in onDestroy, so
        // it cannot fire after the activity is gone.
        cancelButton.setEnabled(false);
        timeoutHandler.postDelayed(timeoutRunnable, 10000L);
        cancelButton.setOnClickListener(cancelListener);
        contextView = (TextView) findViewById(R.id.tv_onu_init_context);
        startService(new Intent(this, OnuService.class));
        String extra = getIntent().getStringExtra(EXTRA_SHOW_CONTEXT);
        // When a context text is passed in, it is shown and Cancel is hidden entirely.
        if (extra != null) {
            contextView.setText(extra);
            cancelButton.setVisibility(View.GONE);
        }
        // Without this system file, only a non-cancelable dialog is shown and no init task is
        // created.
        File file = new File(DeviceInfo.path("/data2/onu_sys/upgrade.bin"));
        if (!file.exists()) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.idPrompt))
                    .setMessage(getString(R.string.id_notFindOnuSysFile_contact_supply)).setCancelable(false)
                    .setPositiveButton(R.string.idOk, new MissingSysFileListener(this)).create().show();
        } else {
            Logger.e(TAG, "已经发现ONU系统文件");
            OnuInitState state = OnuManager.getInstance().getInitState();
            Logger.e(TAG, "ONU STATE:" + state);
            // UNINIT starts the task, and INITED finishes at once with success. Any other state
            // leaves the screen up; only the handler or the timeout can end it.
            switch (state) {
                case UNINIT:
                    initTask = new OnuInitTask(this, handler);
                    break;
                case INITED:
                    finishWithResult(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (initTask != null) {
            initTask.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave mid-initialisation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume: a new lock is acquired on every resume and released on every pause.
        if (wakeLock != null) wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

        wakeLock.acquire();
    }
}
