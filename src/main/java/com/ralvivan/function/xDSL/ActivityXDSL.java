/*
 * Runs an xDSL modem test screen whose behaviour is picked from the command string in the
 * launching intent's ENV_COMMAND_KEY extra. onCreate maps the command to one State through
 * getState, records a stateCode and calls xdslManager.start(). Once the service is bound, its
 * callback posts Start. From then on, service callbacks, the close broadcast, the back key and the
 * menu all feed StateEvents through postEvent, which dispatches them on the UI thread to the
 * current State's hooks. Those hooks initialize the modem, offer a full or half exit, or shut the
 * modem down and close. A static startCount keeps a second launch from running alongside the
 * first, the static timer is shared with ProgressTimerTask, alertDialog and progressDialog are
 * shared by every state, and ExitPrefs keeps the test status and exit preference between launches.
 */
package com.ralvivan.function.xDSL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import app.device.DeviceInfo;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.xDSL.ActivityXDSL.State.StateEvent;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.watermelon.R;

import java.util.Timer;

/**
 * xDSL测试界面，根据启动命令进入对应的状态。
 * <p>
 * CommandValues : <br>
 * Env_Command_Value_GetIn <br>
 * Env_Command_Value_GetOut <br>
 * Env_Command_Value_GetRein <br>
 *
 * @see #ENV_VALUE_GET_IN
 * @see #ENV_VALUE_GET_OUT
 * @see #ENV_VALUE_GET_REIN
 * @see #ENV_VALUE_GET_OUT_AUTO
 * @see #AUTO_DISPLAY_EXIT_KEY
 */
public class ActivityXDSL extends BaseActivity {

    /**
     * 自动退出全部ADSL
     */
    public static final String ENV_VALUE_GET_OUT_AUTO = "Env_Command_Value_GetOut_Auto";


    /**
     * 退出ADSL测试
     * 接受到该命令时，用户可选择全部退出，或者半退出
     */
    public static final String ENV_VALUE_GET_OUT = "Env_Command_Value_GetOut";

    /**
     * 第一次进入该ADSL测试
     * 接受到该命令时，若确定进入则进入正常ADSL测试状态
     */
    public static final String ENV_VALUE_GET_IN = "Env_Command_Value_GetIn";


    /**
     * 半退出测试后，重新进入该测试
     */
    public static final String ENV_VALUE_GET_REIN = "Env_Command_Value_GetRein";

    /**
     * 自动显示的退出，退出之后会自动退出所有ADSL
     */
    public static final String AUTO_DISPLAY_EXIT_KEY = "Env_Command_Value_AutoDidplayGEtOut";



    /**
     * 指令环境变量名称（字符串）
     */
    public static final String ENV_COMMAND_KEY = "Env_Command_Key";

    /**
     * Sent by the polling thread in waitForModemShutdown when the modem is still powered after 15
     * checks; handler turns it into a toast and the activity stays open.
     */
    public static final int MSG_MODEM_SHUTDOWN_FAILED = 17409;

    public static final String TAG = "ActivityXDSL";


    /**
     * The single dialog slot shared by the exit choice dialog, the Wi-Fi conflict prompt and the
     * init-failure dialog; each replaces the previous value, and onDestroy dismisses whatever is
     * left.
     */
    AlertDialog alertDialog = null;


    /**
     * Recreated on every waitForModemShutdown call; dismissed by its polling thread or in
     * onDestroy.
     */
    ProgressDialog progressDialog;
    /**
     * 当前所处状态
     */
    State state;
    /**
     * 标识上一次按下 back 键的时间，用于和当前时间作比较。
     */
    private long lastBackPressTime = 0;

    /**
     * Gates the double-back cancel in onKeyDown: InitFullHooks.showCancelUi sets it true, and the
     * exit states set it false so their dialogs handle back instead.
     */
    boolean canExit = false;

    public Button cancelButton;

    /**
     * Created in InitFullHooks.onStart, and only when the current state is stateInitFull.
     */
    public ExclusionChecker modemHelper;
    /**
     * Static so that ProgressTimerTask can cancel and null it, as can exitBaseUi and onDestroy;
     * InitFullHooks.startTimer creates it.
     */
    static Timer timer;
    /**
     * Set by getState to 1 for full init, 2 for re-entry, 3 for exit choice, 4 for auto exit and 5
     * for auto display exit, and to 0 after a refused launch. Only onTime reads it, to limit its
     * fallback to the two init states.
     */
    int stateCode = 0;
    /**
     * Time of the last screen-off callback, used for the 10-second debounce in onScreenOff.
     */
    private long lastScreenOffTime = 0;

    /**
     * Created while the activity is constructed on the main thread, so the background polling
     * thread in waitForModemShutdown can raise a toast through it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MODEM_SHUTDOWN_FAILED) {
                Toast.makeText(ActivityXDSL.this, "Modem掉电失败，请重试", 0).show();
            }

        }

    };

    /**
     * 收到广播 BROADCAST_ACTION_CLOSE_XDSL 时关闭本界面.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered in registerCloseReceiver; the broadcast aborts
            // whatever state is current, which for every state means shutting the modem down or
            // finishing.
            if (intent.getAction().equals("BROADCAST_ACTION_CLOSE_XDSL"))
                postEvent(StateEvent.Abort);
        }
    };

    /**
     * xDSL服务管理者,用于绑定服务 同时管理了和xDSL服务之间的交互动作.
     */
    XdslManager xdslManager = new XdslManager(this, TAG) {
        // Counts onTime calls for the fallback below: on the tenth call, when stateCode is 1 or 2,
        // InitSuccess is posted even if the service never reported success.
        int tickCount = 0;

        @Override
        public void onTime(long sum) {
            tickCount += 1;
            if (tickCount == 10) {
                if (stateCode == 1 || stateCode == 2) {
                    XLog.error(TAG, "onDataCame: 接收到数据");
                    postEvent(StateEvent.InitSuccess);
                }
            }
        }

        @Override
        protected void onServiceBound(ComponentName name, IBinder service) {
            // This is the only postEvent of Start, so the current state's onStart, and any command
            // it sends through xdslManager, runs once the service is bound.
            postEvent(StateEvent.Start);

        }

        @Override
        public void onInitSuccess() {
            postEvent(StateEvent.InitSuccess);
            // Moves tickCount far past 10 so the onTime fallback does not post a second
            // InitSuccess; counting up from Integer.MAX_VALUE wraps negative and would need about
            // four billion more ticks to reach 10 again.
            tickCount = 0x7fffffff;
        }

        /**
         * 灭屏时，强制退出
         */

        @Override
        protected void onScreenOff() {
            XLog.debug(TAG, "onSystemScreenOff:收到屏幕关闭的广播,按Abort处理");
            // Screen-off callbacks less than 10 s apart are dropped, and each dropped one still
            // moves the timestamp. For example, off at 0 s is handled, off at 4 s is dropped, and
            // off at 12 s is dropped too because it is only 8 s after 4 s. The first callback
            // always passes because the field starts at 0.
            if (System.currentTimeMillis() - lastScreenOffTime < 10 * 1000) {
                XLog.debug(TAG, "亮屏灭屏太快不处理");
                lastScreenOffTime = System.currentTimeMillis();
                return;
            }
            lastScreenOffTime = System.currentTimeMillis();
            postEvent(StateEvent.ScreenOff);
        }

        @Override
        protected void onScreenOn() {
            XLog.debug(TAG, "onSystemScreenOn:收到屏幕打开的广播");
        }
    };

    /**
     * 状态数据
     */
    ExitPrefs exitPrefs = new ExitPrefs(this);
    State stateInitFull = new StateInitFull(this);
    /**
     * Re-entry after a half exit: its hooks forward events to stateInitFull, whose onStart then
     * sees that the current state is not stateInitFull and skips the exclusion check. Its own
     * Start sends the start command itself instead of forwarding.
     */
    State stateInitRein = new State() {
        public static final String STATE_NAME = "ActivityXDSL::stateInitRein";

        @Override
        protected StateHooks createHooks() {
            return new StateHooks() {
                boolean started = false;

                @Override
                void onAbort() {
                    XLog.error(STATE_NAME, "onAbort");
                    stateInitFull.dispatch(StateEvent.Abort);
                }

                @Override
                void onCancel() {
                    XLog.error(STATE_NAME, "onCancel");
                    stateInitFull.dispatch(StateEvent.Cancel);
                }

                @Override
                void onInitFail() {
                    XLog.error(STATE_NAME, "onInitFail");
                    stateInitFull.dispatch(StateEvent.InitFail);
                }

                @Override
                void onInitSuccess() {
                    XLog.error(STATE_NAME, "onInitSuccess");
                    stateInitFull.dispatch(StateEvent.InitSuccess);

                }

                @Override
                void onPause() {
                    XLog.error(STATE_NAME, "onPause");
                    stateInitFull.dispatch(StateEvent.Pause);
                }

                @Override
                void onResume() {
                    XLog.error(STATE_NAME, "onResume");
                    stateInitFull.dispatch(StateEvent.Resume);
                }

                @Override
                void onScreenOff() {
                    XLog.error(STATE_NAME, "onScreenOff");
                    stateInitFull.dispatch(StateEvent.ScreenOff);
                }

                @Override
                void onScreenOn() {
                    // Starts stateInitFull at most once, using that state's record of received
                    // events; later ScreenOn events do nothing here.
                    if (!stateInitFull.hasReceived(StateEvent.Start)) {
                        XLog.error(STATE_NAME, "onScreenOn");
                        stateInitFull.dispatch(StateEvent.Start);
                    }
                }

                @Override
                void onStart() {
                    XLog.error(STATE_NAME, "onStart");
                    try {
                        xdslManager.sendString("Action_Senter_Broadcast_Xdsl_Cmd_Start");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Events arrive through postEvent, so this one-second pause between the start
                    // command and isScreenOn2 runs on the UI thread.
                    SystemClock.sleep(1000);
                    XdslUtils.isScreenOn2(ActivityXDSL.this);
                }


            };
        }

    };
    /**
     * For the automatic exit command: on Start it stores entire exit as the preference and Out as
     * the status, sends the stop command and calls xdslManager.stop(), then finishes without
     * waiting for the modem to power down.
     */
    State stateAutoExit = new State() {

        @Override
        protected StateHooks createHooks() {
            return new StateHooks() {

                @Override
                void onAbort() {
                    finish();
                }

                @Override
                void onScreenOff() {
                    onAbort();
                }

                @Override
                void onStart() {
                    exitPrefs.setExitPreference(false);
                    exitPrefs.setAdStatusOut();
                    try {
                        xdslManager.sendString("Action_Senter_Broadcast_Xdsl_Cmd_Stop");
                        xdslManager.stop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            };
        }

    };

    /**
     * Exit choice state: Start shows ExitChoiceDialog. Entire exit waits for modem shutdown, half
     * exit goes to goStandOff, and return-to-test shows the DSL home and finishes. Abort and
     * screen-off dismiss the dialog if it was shown and shut the modem down.
     */
    State stateExit = new State() {
        public static final String STATE_NAME = "ActivityXDSL::stateExit";

        @Override
        protected StateHooks createHooks() {
            return new StateHooks() {
                // Stays null until onStart, so an Abort before Start skips the dismissal.
                ExitChoiceDialog exitDialog = null;

                @Override
                void onAbort() {
                    XLog.error(STATE_NAME, "onAbort");
                    if (exitDialog != null) {
                        exitDialog.dismissDialog();
                    }
                    XLog.error(STATE_NAME, "stateExit_onAbort");
                    waitForModemShutdown();
                }

                @Override
                void onScreenOff() {
                    XLog.error(STATE_NAME, "onScreenOff");
                    onAbort();
                }

                @Override
                void onStart() {
                    XLog.warn(STATE_NAME, "onStart");
                    // Turns off onKeyDown's double-back cancel; back presses are handled by the
                    // dialog's key listener instead.
                    canExit = false;
                    XLog.warn(STATE_NAME,
                            "ActivityXDSL::baseUiBegainOutInner");
                    exitDialog = new ExitChoiceDialog(ActivityXDSL.this);
                    exitDialog.show();
                }

                // Builds the exit AlertDialog from the xdslframoutslct layout with an entire and a
                // half radio button, preselected from the stored preference, and stores it in the
                // activity's shared alertDialog.
                class ExitChoiceDialog {

                    Context context = null;
                    View view = null;
                    private long startTime = System.currentTimeMillis();
                    /**
                     * With dismissDelay at 1000 ms, back at 600 ms after construction is swallowed
                     * and back at 1500 ms acts; the clock starts when the object is built in
                     * onStart, just before show.
                     */
                    private long dismissDelay = 1 * 1000;
                    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            // Only key-down of back is consumed here; any other key or key-up
                            // returns false and goes to the dialog's default handling. Back leaves
                            // the modem running, as the negative button does.
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                // 对话框刚弹出时忽略返回键
                                if (System.currentTimeMillis() - startTime < dismissDelay)
                                    return true;
                                dismissDialog();
                                showDslHome();
                                finish();
                                return true;
                            }
                            return false;
                        }
                    };

                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();

                            // The choice is saved so the next dialog preselects it; entire exit
                            // waits for modem power-off, while half exit hands over through
                            // goStandOff without waiting.
                            if (entireRadio().isChecked()) {
                                exitPrefs.setExitPreference(false);
                                XLog.error(STATE_NAME,
                                        "点了确定完全退出");
                                waitForModemShutdown();
                            } else {
                                exitPrefs.setExitPreference(true);
                                goStandOff();
                            }
                        }
                    };
                    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            showDslHome();
                            finish();
                        }
                    };

                    public ExitChoiceDialog(Context context) {
                        super();
                        this.context = context;
                    }

                    /**
                     * view is set only in show(), so these lookups work only after show has run;
                     * the button listeners can fire only after that.
                     */
                    private RadioButton entireRadio() {
                        return (RadioButton) view
                                .findViewById(R.id.idXdslFrameOutSlct_radiobtnExitEntire);
                    }

                    private RadioButton halfRadio() {
                        return (RadioButton) view
                                .findViewById(R.id.idXdslFrameOutSlct_radiobtnExitHalf);
                    }

                    /**
                     * Works on the activity-wide alertDialog field rather than a dialog held by
                     * this object, and nulls it so a later dismiss in onDestroy finds nothing.
                     */
                    public void dismissDialog() {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }

                    public void show() {
                        // view has to be inflated before the radio lookups below and before the
                        // positive button reads the selection.
                        view = getLayoutInflater().inflate(
                                R.layout.xdslframoutslct,
                                (ViewGroup) findViewById(R.id.xdslframoutslcti));
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setTitle(
                                getString(R.string.idSelectExitMode)).setView(
                                view);
                        builder.setPositiveButton(getString(R.string.idOk),
                                positiveListener);
                        builder.setNegativeButton(
                                getString(R.string.idReturnTest),
                                negativeListener);
                        builder.setOnKeyListener(keyListener);
                        // Not cancelable, so back reaches only keyListener with its one-second
                        // guard.
                        builder.setCancelable(false);

                        // Entire exit is preselected unless the stored preference is exactly the
                        // half value.
                        if (!exitPrefs.isExitHalfPreferred()) {
                            entireRadio().setChecked(true);
                            halfRadio().setChecked(false);
                        } else {
                            entireRadio().setChecked(false);
                            halfRadio().setChecked(true);
                        }
                        alertDialog = builder.create();
                        alertDialog.show();

                    }

                }
            };

        }

    };

    /**
     * Auto display exit: Start shows no dialog and goes straight to onAbort, so the modem is shut
     * down at once; Abort and ScreenOff do the same.
     */
    State stateAutoDisplayExit = new State() {
        public static final String STATE_NAME = "ActivityXDSL::stateAutoDisplayExit";

        @Override
        protected StateHooks createHooks() {
            return new StateHooks() {
                AutoExitDialog exitDialog = null;

                @Override
                void onAbort() {
                    XLog.error(STATE_NAME, "stateExit_onAbort");
                    waitForModemShutdown();
                }

                @Override
                void onScreenOff() {
                    XLog.error(STATE_NAME, "onScreenOff");
                    onAbort();
                }

                @Override
                void onStart() {
                    XLog.warn(STATE_NAME, "onStart");
                    canExit = false;
                    XLog.warn(STATE_NAME,
                            "ActivityXDSL::baseUiBegainOutInner");
                    onAbort();

                }

                // Has the same one-second back guard as ExitChoiceDialog; back shows the DSL home
                // and finishes, and confirmExit stores entire exit before waiting for modem
                // shutdown.
                class AutoExitDialog {

                    Context context = null;
                    View view = null;
                    private long startTime = System.currentTimeMillis();
                    private long dismissDelay = 1 * 1000;
                    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (System.currentTimeMillis() - startTime < dismissDelay)
                                    return true;
                                showDslHome();
                                finish();
                                return true;
                            }
                            return false;
                        }
                    };

                    public AutoExitDialog(Context context) {
                        super();
                        this.context = context;
                    }

                    private RadioButton entireRadio() {
                        return (RadioButton) view
                                .findViewById(R.id.idXdslFrameOutSlct_radiobtnExitEntire);
                    }

                    private RadioButton halfRadio() {
                        return (RadioButton) view
                                .findViewById(R.id.idXdslFrameOutSlct_radiobtnExitHalf);
                    }

                    public void confirmExit() {
                        exitPrefs.setExitPreference(false);
                        XLog.error(STATE_NAME,
                                "点了确定完全退出");
                        waitForModemShutdown();
                    }

                }
            };

        }

    };

    /**
     * Fallback for an unrecognized command: Start, Abort and ScreenOff all finish the activity.
     */
    State stateUnknown = new State() {
        public static final String STATE_NAME = "ActivityXDSL::stateUnknown";

        @Override
        protected StateHooks createHooks() {
            return new StateHooks() {

                @Override
                void onAbort() {
                    finish();
                }

                @Override
                void onScreenOff() {
                    onAbort();
                }

                @Override
                void onStart() {
                    onAbort();
                }

            };
        }

    };

    /**
     * Cancels the static timer, which stops ProgressTimerTask, before finishing; the field is left
     * set and is nulled in onDestroy.
     */
    final void exitBaseUi() {
        XLog.error("ActivityXDSL", "ActivityXDSL::baseUiExit");
        if (null != timer) {
            timer.cancel();
            timer.purge();
        }
        finish();
    }

    /**
     * Marks the status Out and sends the stop command, then, on the UI thread, shows a
     * non-cancelable spinner and starts a thread that checks modem power once a second. If power
     * is gone, the thread stops xdslManager, dismisses the spinner, shows the main menu and exits.
     * After 15 checks with power still on, it dismisses the spinner and posts
     * MSG_MODEM_SHUTDOWN_FAILED, leaving the activity open.
     */
    final void waitForModemShutdown() {
        XLog.warn("ActivityXDSL", "ActivityXDSL::activityOut");
        exitPrefs.setAdStatusOut();
        try {
            xdslManager.sendString("Action_Senter_Broadcast_Xdsl_Cmd_Stop");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog = new ProgressDialog(ActivityXDSL.this);
                if (progressDialog != null) {
                    progressDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle(getString(R.string.idPrompt));
                    progressDialog
                            .setMessage(getString(R.string.xdsl_shutoffNow));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Returning here also skips the polling thread below, so an activity that is
                    // already finishing gets no xdslManager.stop() or showMainMenu from this call.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    try {
                        // An exception from show is swallowed so the polling thread still starts.
                        progressDialog.show();
                    } catch (Exception e) {
                    }
                }
                new Thread() {
                    @Override
                    public void run() {
                        int seconds = 0;
                        try {
                            // 每秒检查一次modem是否已掉电，最多等待15秒
                            do {
                                Thread.sleep(1000);
                                seconds += 1;
                                // seconds counts completed one-second sleeps: power lost at 3.5 s
                                // is seen at the fourth check, about 4 s in, and power still on at
                                // the fifteenth check ends the loop at about 15 s.
                                if (!DeviceInfo.getInstance().isModemPowered()) {
                                    xdslManager.stop();// 关闭服务
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    showMainMenu();
                                    exitBaseUi();// 退出页面
                                    return;
                                }
                            } while (seconds < 15);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            handler.sendEmptyMessage(MSG_MODEM_SHUTDOWN_FAILED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * 请求半出xdsl模块，为此软件和xdsl界面都要立即关闭。
     */
    private void goStandOff() {
        // Half exit: marks the status Out and sends the LiveAlone command, then shows the main
        // menu and exits at once without waiting for modem power-off; xdslManager.stop() comes
        // later from onDestroy.
        XLog.warn("ActivityXDSL", "ActivityXDSL::adStandOff");
        exitPrefs.setAdStatusOut();
        try {
            xdslManager.sendString("Action_Senter_Broadcast_Xdsl_Cmd_LiveAlone");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        showMainMenu();
        exitBaseUi();
    }

    /**
     * String.matches treats each constant as a regex, but the constants hold only letters and
     * underscores and must match the whole input, so each test is exact equality.
     * "Env_Command_Value_GetOut_Auto" therefore fails the GetOut test and reaches the auto branch.
     * An unknown command leaves stateCode unchanged and gets stateUnknown.
     */
    public State getState(String intentCommand) {
        if (intentCommand.matches(ENV_VALUE_GET_IN)) {
            XLog.error("ActivityXDSL", "ActivityXDSL::getState stateInitFull");
            stateCode = 1;
            return stateInitFull;
        } else if (intentCommand.matches(ENV_VALUE_GET_OUT)) {
            stateCode = 3;
            XLog.error("ActivityXDSL", "ActivityXDSL::getState stateExit");
            return stateExit;
        } else if (intentCommand.matches(ENV_VALUE_GET_REIN)) {
            stateCode = 2;
            XLog.error("ActivityXDSL", "ActivityXDSL::getState stateInitRein");
            return stateInitRein;
        } else if (intentCommand.matches(ENV_VALUE_GET_OUT_AUTO)) {
            stateCode = 4;
            XLog.error("ActivityXDSL", "ActivityXDSL::getState AutostateExit");
            return stateAutoExit;
        }
        else if (intentCommand.matches(AUTO_DISPLAY_EXIT_KEY)) {
            stateCode = 5;
            return stateAutoDisplayExit;
        }
        XLog.error("ActivityXDSL", "ActivityXDSL::getState stateUnknown");
        return stateUnknown;

    }

    /**
     * Moves dispatch to the UI thread whatever thread posts the event, so hooks reached through
     * here run on the main thread; state is read when the runnable runs, not when the event is
     * posted.
     */
    public void postEvent(final StateEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                state.dispatch(event);
            }
        });
    }

    /**
     * 后台单独显示本DSL界面
     */
    protected void showDslHome() {
        XLog.error("ActivityXDSL", "ActivityXDSL::frameUi2Dsl");
        ActivityXdslHome.getInstance().requestEnableClick();
    }

    /**
     * Asks the ActivityXdslHome instance to finish, whereas showDslHome asks it to enable clicks
     * instead.
     */
    protected void showMainMenu() {
        XLog.error("ActivityXDSL", "ActivityXDSL::frameUi2Main");
        ActivityXdslHome.getInstance().requestFinish();



    }


    /**
     * Called in onCreate before any early exit, so the unregisterReceiver in onDestroy always has
     * a matching registration.
     */
    public void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
        registerReceiver(closeReceiver, filter);
    }

    /**
     * Acquired in onCreate and released in onDestroy; together with FLAG_KEEP_SCREEN_ON it keeps
     * the screen on, since a screen-off event makes each state abort or finish.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        registerCloseReceiver();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "MyActivity");
        wakeLock.acquire();
        String action = (String) getIntent()
                .getStringExtra(ENV_COMMAND_KEY);
        // startCount is static, so only a launch that finds it at 0 runs a state; a second launch
        // while the first is alive finds 1 and exits. For example, A raises the count from 0 to 1;
        // B is refused and, having no state, leaves it at 1 in its onDestroy; when A is destroyed
        // the count goes back to 0.
        if (action != null && startCount <= 0) {
            state = getState(action);
            String hint = "启动" + action;
            // The status starts as Out and becomes In only in InitFullHooks.onInitSuccess, which
            // is what restartIfAdTesting later checks.
            exitPrefs.setAdStatusOut();
            startCount += 1;
            // Starts the service connection; the state's Start event comes later from
            // onServiceBound.
            xdslManager.start();
        } else {
            stateCode = 0;
            exitBaseUi();
        }



    }

    @Override
    protected void onDestroy() {
        XLog.error("ActivityXDSL", "ActivityXDSL::onDestroy");
        // The instanceof test also rejects null, so a missing lock is skipped.
        if (wakeLock instanceof PowerManager.WakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        xdslManager.stop();// 关闭服务
        // state is set only for a launch that passed the startCount guard, so only that instance
        // resets the count.
        if (state != null) {
            startCount = 0;
        }
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    private static int startCount;

    /**
     * Returns true for every key, so the default back handling never closes the activity. Back on
     * key-down acts only when canExit is true: a press more than 2 s after the last one shows a
     * toast, and a second press within 2 s posts Cancel and resets the time. For example, presses
     * at 0 s and 1.5 s cancel, while presses at 0 s and 3 s show the toast twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && canExit) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();

            } else {
                lastBackPressTime = 0;
                postEvent(StateEvent.Cancel);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A menu item with id 1 posts Cancel; the result still comes from the superclass.
        switch (item.getItemId()) {
            case 1:
                XLog.error("ActivityXDSL", "ActivityXDSL::onOptionsItemSelected doAtc(Act.Cancel)");
                postEvent(StateEvent.Cancel);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Base for the activity's states: each State owns one StateHooks made in its constructor and a
     * record of which events it has received. createHooks runs inside this constructor, before a
     * subclass's own fields are assigned.
     */
    protected abstract static class State {

        protected abstract StateHooks createHooks();

        public static enum StateEvent {
            Start, Cancel, InitFailOnce, InitFail, InitSuccess, Abort, Pause, Resume, ScreenOn, ScreenOff
        }

        protected static class StateHooks {
            void onStart() {
            }

            void onCancel() {
            }

            void onInitFailOnce() {
            }

            void onInitFail() {
            }

            void onInitSuccess() {
            }

            void onAbort() {
            }

            void onPause() {
            }

            void onResume() {
            }

            void onScreenOn() {
            }

            void onScreenOff() {
            }


        }

        public State() {
            super();
            currentHooks = this.createHooks();
        }

        /**
         * Indexed by ordinal and set before the hook runs; it is never cleared, so hasReceived
         * tells whether the event was ever dispatched to this object.
         */
        boolean[] receivedEvents = new boolean[StateEvent.values().length];
        StateHooks currentHooks = null;

        public boolean hasReceived(StateEvent se) {
            return receivedEvents[se.ordinal()];
        }

        public Boolean getResult() {
            return null;
        }

        /**
         * Runs on the caller's thread, so a caller such as ProgressTimerTask that calls it
         * directly runs hooks off the UI thread. The instanceof checks also reject null hooks or a
         * null event, in which case nothing is recorded; otherwise each event calls its same-named
         * hook.
         */
        public void dispatch(StateEvent se) {
            if (currentHooks instanceof StateHooks
                    && se instanceof StateEvent) {
                receivedEvents[se.ordinal()] = true;
                switch (se) {
                    case Start:
                        currentHooks.onStart();
                        break;
                    case InitFail:
                        currentHooks.onInitFail();
                        break;
                    case InitFailOnce:
                        currentHooks.onInitFailOnce();
                        break;
                    case Cancel:
                        currentHooks.onCancel();
                        break;
                    case InitSuccess:
                        currentHooks.onInitSuccess();
                        break;
                    case Abort:
                        currentHooks.onAbort();
                        break;
                    case Pause:
                        currentHooks.onPause();
                        break;
                    case Resume:
                        currentHooks.onResume();
                        break;
                    case ScreenOn:
                        currentHooks.onScreenOn();
                        break;
                    case ScreenOff:
                        currentHooks.onScreenOff();
                        break;
                }
            }
        }
    }

    /**
     * Keeps two config strings through StorageUtils: the test status under STATUS_KEY, In or Out,
     * and the exit dialog preference under PREF_KEY. A null context fails at construction.
     */
    public static class ExitPrefs {
        public final static String STATUS_KEY = "XdslMessure_CurrentStatus";// 测试状体的存贮key
        public final static String STATUS_IN = "SysPpt_CurrentMode_Vl_In";
        public final static String STATUS_OUT = "SysPpt_CurrentMode_Vl_Out";

        private static final String PREF_KEY = "Config_OutSlctDlg_Prefer_Key";
        private static final String PREF_EXIT_ENTIRE = "Config_OutSlctDlg_Prefer_Vl_ExitEntire";
        private static final String PREF_EXIT_HALF = "Config_OutSlctDlg_Prefer_Vl_ExitHalf";
        Context context = null;

        public ExitPrefs(Context context) {
            super();
            if (context == null) {
                throw new NullPointerException();
            }
            this.context = context;
        }

        /**
         * 设置推出选择时用户的偏好选择
         *
         * @see #isExitHalfPreferred()
         */
        public void setExitPreference(boolean isHalf) {
            Context context = this.context;
            String prefer;
            if (!isHalf) {
                prefer = PREF_EXIT_ENTIRE;
            } else {
                prefer = PREF_EXIT_HALF;
            }
            StorageUtils.setConfigStringLiteral(context,
                    ExitPrefs.PREF_KEY, prefer);
        }

        public boolean isExitHalfPreferred() {
            Context c = this.context;
            String sp = StorageUtils.getConfigString(c, PREF_KEY);
            // Only the exact half value counts; any other stored value gives false, and the exit
            // dialog then preselects entire exit.
            if (sp.matches(PREF_EXIT_HALF)) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isAdTestActive() {
            String currentValue = StorageUtils.getConfigString(context,
                    STATUS_KEY);
            XLog.error("ActivityXDSL", "检测AD状态：" + currentValue);
            // Only the exact In value counts as an active test.
            if (currentValue.equals(STATUS_IN)) {
                return true;
            }
            return false;
        }

        /**
         * 检测到AD测试状态时，重新启动本测试页面。
         */
        public synchronized void restartIfAdTesting() {
            // When the stored status is In, it is flipped to Out before re-entry is launched; the
            // new launch also sets Out in onCreate, and only a later successful init sets In
            // again. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity, and synchronized serializes concurrent calls on the same ExitPrefs.
            XLog.error("ActivityXDSL", "收到系统重启的消息");
            if (isAdTestActive()) {
                XLog.error("ActivityXDSL", "检测到在AD测试的状态，重启界面");
                setAdStatusOut();
                Intent dslIntent = new Intent(context, ActivityXDSL.class);
                dslIntent.putExtra(ENV_COMMAND_KEY,
                        ENV_VALUE_GET_REIN);
                dslIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dslIntent);
            } else {
                XLog.error("ActivityXDSL", "没有检测到在AD测试的状态");
            }
        }

        public void setAdStatusIn() {
            XLog.error("ActivityXDSL", "设置AD状态：setIn");
            StorageUtils.setConfigStringLiteral(context, ExitPrefs.STATUS_KEY,
                    ExitPrefs.STATUS_IN);
        }

        public void setAdStatusOut() {
            XLog.error("ActivityXDSL", "设置AD状态：setOut");
            StorageUtils.setConfigStringLiteral(context, ExitPrefs.STATUS_KEY,
                    ExitPrefs.STATUS_OUT);
        }

    }
}
