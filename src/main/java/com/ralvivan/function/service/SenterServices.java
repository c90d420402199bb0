package com.ralvivan.function.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import io.text.power.FunctionSwitch;

import com.ralvivan.support.util.ShellUtil;
import com.ralvivan.watermelon.R;

/**
 * Started service that holds a foreground notification on API 26 and later and exposes a stub
 * binder. Its static stopped flag ends the red-light flash loop.
 */
public class SenterServices extends Service {
    private static final String TAG = "SenterServices";
    private FunctionSwitch functionManager;
    /**
     * Set by onDestroy and onTaskRemoved and cleared on every start command. FlashThread reads it.
     */
    public static boolean stopped = false;

    @Override
    public IBinder onBind(Intent intent) {
        return functionBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ShellUtil.execCommand("rm -r /data/down");
        functionManager = FunctionSwitch.get();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        // Cleared on each start so flash loops can run again after a restart.
        stopped = false;
        return super.onStartCommand(intent, flags, startId);
    }

    private void showForegroundNotification() {
        // Below API 26 no channel is created and startForeground is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "senter_service";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "st_service", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setBypassDnd(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.icon_notification)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.strRunOnBackGround))
                            .setWhen(System.currentTimeMillis())
                            .build();
            // startForeground requires a nonzero notification id.
            startForeground(1, notification);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);
        // Ends any flash loop. Both the ALL switch and RED_LIGHT are then disabled when the task
        // is removed.
        stopped = true;
        functionManager.setEnabled(FunctionSwitch.Function.ALL, false);
        functionManager.setEnabled(FunctionSwitch.Function.RED_LIGHT, false);
        stopForeground(true);
    }

    /**
     * Every call is a placeholder: isReady returns false, getInfo returns null, and the rest do
     * nothing.
     */
    public SeviceFunctionManage.Stub functionBinder = new SeviceFunctionManage.Stub() {
        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void clearAndReset() {

        }

        @Override
        public Bundle getInfo(String iTag) {
            return null;
        }

        @Override
        public void forwardCommand(SeviceFunctionManage iOwner, String iPassWord, String iCommand) {

        }

        @Override
        public void registerListener(SeviceFunctionManage iListener) {

        }
    };
}
