/*
 * Builds, posts and cancels a status-bar notification for a modem id. Static sparse maps link each
 * id to a title string, a small icon and an activity class, and they are filled only for ids 17
 * and 8. The modem id also serves as the notification id, so cancelNotification removes what
 * showNotification posted for the same id.
 */
package com.ralvivan.function.testFrame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.app.NotificationCompat;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.watermelon.R;

public class NotificationHelper {

    private final static SparseIntArray titleResIds = new SparseIntArray();
    private final static SparseIntArray iconResIds = new SparseIntArray();
    private final static SparseArray<Class<? extends BaseActivity>> activityMap = new SparseArray<>();

    static {
        // The keys 17 and 8 are numerically FuncRegistry.FUNC_17 and FUNC_8, the numbers used for
        // the ONU and xDSL entries.
        titleResIds.put(17, R.string.strOnu);
        iconResIds.put(17, R.drawable.ic_notification_modem);
        activityMap.put(17, ActivityFrame.class);
        titleResIds.put(8, R.string.strXdsl);
        iconResIds.put(8, R.drawable.ic_notification_modem_vd);
        activityMap.put(8, ActivityFrame.class);


    }

    /**
     * The manager comes from the application context, so any Context works. Cancelling an id that
     * is not showing has no effect.
     */
    public static void cancelNotification(Context context, int modemId) {
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(modemId);
    }

    public static Notification buildNotification(Context context, int modemId) {
        NotificationCompat.Builder builder = null;
        // From Android O, a notification must name a channel. The channel is created on every
        // build. Creating it again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("senter_modem_notification", "st_modem_service", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("modem");
            channel.setShowBadge(false);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, "senter_modem_notification");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // For an id missing from the maps, SparseIntArray.get returns 0, and getString(0) throws
        // Resources.NotFoundException. The content text is the title with the run-in-background
        // string appended. setDefaults(-1) is DEFAULT_ALL, which turns on the default sound,
        // vibration and lights.
        builder.setSmallIcon(iconResIds.get(modemId)).setContentTitle((CharSequence) context.getResources().getString(titleResIds.get(modemId)))
                .setContentText((CharSequence) (context.getResources().getString(titleResIds.get(modemId)) + context.getResources().getString(R.string.strRunOnBackGround)))
                .setTicker((CharSequence) context.getResources().getString(R.string.strHightPowerWarning)).setDefaults(-1)
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }

    public static void showNotification(Context context, int modemId) {
        // The application context is used for both building and posting, so no Activity is
        // referenced.
        context = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(modemId, buildNotification(context, modemId));
    }
}
