/*
 * Runs as a started Android service that hosts the ONU session's controller and dialogs and reacts
 * to battery and screen broadcasts. onCreate reads the device model, registers the receiver and
 * builds an OnuWatchdog, which hands itself back through setPresenter as the controller.
 * onStartCommand then starts the controller's timer and posts the notification. The controller
 * drives the UI through showWaitDialog, showAlert, dismissAlert and finishOnu. Teardown through
 * onDestroy or onTaskRemoved stops the controller, turns off the network peripherals and removes
 * the notification.
 */
package com.ralvivan.function.newonu.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.ActivityEvent;
import app.device.DeviceInfo;

import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.testFrame.NotificationHelper;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.security.InvalidParameterException;

public class OnuService extends Service implements OnuServiceContract.OnuServiceHost {

    private static final String LOG_TAG = "OnuService";
    /**
     * Set only by setPresenter from the OnuWatchdog constructor; stays null if that constructor
     * throws, so every use checks for null.
     */
    private OnuServiceContract.OnuController controller;
    private Dialog alertDialog;
    /**
     * Created on the first showWaitDialog and reused afterwards; only its message changes between
     * calls.
     */
    private ProgressDialog loadingDialog;
    /**
     * Read once in onCreate; supportsScreenEvents uses it to decide whether screen broadcasts are
     * registered.
     */
    private DeviceInfo.DeviceModel deviceType;

    /**
     * Reset in onCreate, so the alert appears at most once per service instance.
     */
    private boolean lowBatteryWarned = false;//是否弹出过低电量弹窗

    /**
     * Returns level divided by scale, e.g. level 15 with scale 100 gives 0.15; an intent without
     * both extras reads -1/-1 and gives 1.0.
     */
    private float getBatteryLevel(Intent batteryInfo) {//获取 当前电池状态
        int level = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return level / (float) scale;
    }

    /**
     * Warns below 0.20: level 19 of 100 gives 0.19, shows the alert and sets the flag, so later
     * drops stay silent.
     */
    private synchronized void handleBatteryLevel(Intent batteryInfo) {
        float battPercentage = getBatteryLevel(batteryInfo);

        Logger.debug("mine", "current Battery Percentage-->" + battPercentage);

        if ((!lowBatteryWarned) && (battPercentage < 0.20)) {
            // The single listener becomes the alert's only button, which just closes the alert.
            showAlert(R.string.powerLowOnuWarning,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            OnuService.this.dismissAlert();
                        }
                    });
            lowBatteryWarned = true;
        }
    }

    /**
     * Routes battery and power broadcasts to the low-battery check, and screen-off to closing the
     * ONU.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                Logger.warn(LOG_TAG, "Received broadcast action-->null");
                return;
            }
            Logger.debug(LOG_TAG, "Received broadcast action-->" + action);
            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                    // Charging state and plug type are only logged; they do not affect the
                    // warning.
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;

                    Logger.debug("mine", "isCharging-->" + isCharging);

                    if (isCharging) {
                        boolean chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ==
                                BatteryManager.BATTERY_PLUGGED_USB;
                        boolean acCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ==
                                BatteryManager.BATTERY_PLUGGED_AC;
                        Logger.debug("mine", "chargePlug-->" +
                                (chargePlug ? "USB" : acCharging ? "AC" : "Unknown"));
                    }
                    handleBatteryLevel(intent);
                    break;
                case Intent.ACTION_BATTERY_LOW:
                    handleBatteryLevel(intent);
                    break;

                case Intent.ACTION_BATTERY_OKAY:
                    handleBatteryLevel(intent);
                    break;
                case Intent.ACTION_SCREEN_ON:
                    break;
                case Intent.ACTION_USER_PRESENT:
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Sets the shared stopped flag to false before the controller closes the ONU;
                    // nothing is closed when no controller was set.
                    OnuTestBase.setStopped(false);
                    if (OnuService.this.controller != null) OnuService.this.controller.closeOnu();
                    break;

                case Intent.ACTION_POWER_CONNECTED:
                    handleBatteryLevel(intent);
                    break;

                case Intent.ACTION_POWER_DISCONNECTED:
                    handleBatteryLevel(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns false for the listed models, so on them screen-off is never received and never
     * closes the ONU; any other model, null included, returns true.
     */
    private boolean supportsScreenEvents() {
        return !(deviceType == DeviceInfo.DeviceModel.ST306B
                || deviceType == DeviceInfo.DeviceModel.ST307
                || deviceType == DeviceInfo.DeviceModel.ST317
                || deviceType == DeviceInfo.DeviceModel.ST327A
                || deviceType == DeviceInfo.DeviceModel.ST327V2
                || deviceType == DeviceInfo.DeviceModel.ST327V3
                || deviceType == DeviceInfo.DeviceModel.ST327V4);
    }

    /**
     * Sends the LAN-close broadcast, then disables the ONU3Pin peripheral and powers off Ethernet
     * through the device singleton; shared by onDestroy and onTaskRemoved.
     */
    private void shutdownNetworkServices() {
        sendBroadcast(new Intent("senter.intent.action.CLOSE_LAN"));
        DeviceInfo services = DeviceInfo.getInstance();
        services.disable(DeviceInfo.Peripheral.ONU3Pin);
        services.powerOffEth();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        if (supportsScreenEvents()) {
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
        }
        // ACTION_BATTERY_CHANGED is sticky, so registering for it delivers the current battery
        // state at once and the low-battery check runs right after creation.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(eventReceiver, filter);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return null;
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent request) {
        return null;
    }

    @Override
    public void setPresenter(OnuServiceContract.OnuController target) {
        controller = target;
    }

    @Override
    public void showErrorDialog(String message, boolean firstFlag, boolean secondFlag) {}

    /**
     * Cancels but keeps the instance, so showWaitDialog can show it again.
     */
    @Override
    public void hideWaitDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * The id is the message's string resource; calling again while shown only swaps the text.
     */
    @Override
    public void showWaitDialog(int id) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setTitle(getString(R.string.idPrompt));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // A service has no activity window, so the dialog needs an overlay window type;
            // TYPE_APPLICATION_OVERLAY takes over from TYPE_SYSTEM_ALERT from Android 8.0 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
                loadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                loadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        loadingDialog.setMessage(getString(id));
        loadingDialog.show();
    }

    @Override
    public void showAlert(int messageId, DialogInterface.OnClickListener... listeners) {

        // Keeps one dialog on screen: the wait dialog and any earlier alert are closed first.
        hideWaitDialog();
        dismissAlert();

        DialogInterface.OnClickListener listener1 = null;
        DialogInterface.OnClickListener listener2 = null;
        // Accepts at most two listeners; a third throws InvalidParameterException before any
        // dialog is built. With none, the alert has no buttons and, not being cancelable, closes
        // only through dismissAlert.
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                switch (i) {
                    case 0:
                        listener1 = listeners[i];
                        break;
                    case 1:
                        listener2 = listeners[i];
                        break;
                    default:
                        throw new InvalidParameterException("参数个数不合法");
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.idPrompt))
                .setMessage(getString(messageId))
                .setCancelable(false);

        // The first listener goes to the negative button labelled idOk, the second to the positive
        // button labelled idCancel; OnuWatchdog's timeout alert depends on this order for quit and
        // continue.
        if (listener1 != null)
            builder
                    .setNegativeButton(getString(R.string.idOk), listener1);
        if (listener2 != null)
            builder
                    .setPositiveButton(getString(R.string.idCancel), listener2);

        alertDialog = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alertDialog.show();
    }

    @Override
    public void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.cancel();
    }

    /**
     * Closes all ONU activities, then stops the service, which leads to onDestroy.
     */
    @Override
    public void finishOnu() {
        OnuBaseActivity.finishAll();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceType = DeviceInfo.getInstance().getDeviceModel();//返回当前机型型号
        registerReceivers();
        try {
            // The watchdog's constructor registers itself through setPresenter. If it throws, the
            // service stops and controller stays null, which onDestroy checks.
            new OnuWatchdog(this, this);
        } catch (Exception ignore) {
            this.stopSelf();
            return;
        }
        lowBatteryWarned = false;
        Logger.info(LOG_TAG, "ONU服务创建");
    }

    /**
     * Each start command restarts the controller's timeout from zero, because start first disposes
     * any running timers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (controller != null) controller.start();
        Logger.info(LOG_TAG, "ONU服务启动");
        showNotification();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no broadcast reaches a controller that is being stopped.
        unregisterReceiver(eventReceiver);
        if (controller != null) controller.stop();
        shutdownNetworkServices();
        cancelNotification();
        Logger.info(LOG_TAG, "ONU服务退出");
        super.onDestroy();
    }

    /**
     * On 8.0 and later the notification goes away by leaving the foreground state that
     * showNotification entered.
     */
    public void cancelNotification() {
        Logger.info(LOG_TAG, "start cancel notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            NotificationHelper.cancelNotification(getApplicationContext(), 17);
        }
        Logger.info(LOG_TAG, "start cancel notification");
    }

    public void showNotification() {
        Logger.info(LOG_TAG, "start show notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On 8.0 and later the notification is posted by entering the foreground state;
            // earlier versions post it through the helper with the same value that
            // cancelNotification passes.
            startForeground(111, NotificationHelper.buildNotification(getApplicationContext(), 17));
        } else {
            NotificationHelper.showNotification(getApplicationContext(), 17);
        }
        Logger.info(LOG_TAG, "end show notification");
    }

    /**
     * Runs when the app's task is removed; repeats onDestroy's cleanup apart from unregistering
     * the receiver.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (controller != null) controller.stop();
        shutdownNetworkServices();
        cancelNotification();
        super.onTaskRemoved(rootIntent);
    }
}
