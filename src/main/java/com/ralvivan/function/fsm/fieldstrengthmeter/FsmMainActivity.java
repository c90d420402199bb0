/*
 * Serves as the field strength meter's home screen. onCreate fills a grid with eight
 * image-and-label tiles, and the tapped position selects which test or settings activity to
 * launch. It then posts an init message to its own handler, shows an ongoing notification and
 * starts FsmGpioControlService. A MainLogic controller is kept in fieldStrengthController: it is
 * created when the handler processes msgInit and again on every onResume, and onDestroy releases
 * its connection and clears the notifications. The Back key must be pressed twice within two
 * seconds to close the screen.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.FsmGpioControlService;
import com.ralvivan.function.fsm.autotest.MainLogic;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FsmMainActivity extends BaseActivity implements EventCallback {
    ProgressDialog progressDialog;
    private MainLogic fieldStrengthController;
    private long lastBackPressTime = 0;
    private NotificationManager notificationManager;
    private Notification notification;
    private Intent intent;
    private PendingIntent pendingIntent;
    public final int msgInit = 1;
    public final int msgFinish = 2;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages are handled on that thread's looper. msgInit builds a MainLogic bound to this
     * activity, and msgFinish closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgInit:
                    fieldStrengthController = new MainLogic(FsmMainActivity.this);
                    break;
                case msgFinish:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    public static String TAG = "fmsMainActivity";

    /**
     * 打印调试信息
     */
    public void printDebug() {
        // The loop starts at 0 with the condition i >= 0 and counts down, so its body runs once
        // with i = 0 and it exits with i = -1, the value appended to the second string.
        int i;
        for (i = 0; i >= 0; i--) {
            String temp = "打印一下％％％％％％％％％％％％％％％％" + i;
        }
        String temp = "打印一下222222222222％％％％％％％％" + i;
    }

    /**
     * 显示通知栏信息
     */
    @SuppressWarnings("deprecation")
    public void showNotification() {
        // Needs notificationManager to be set already; onCreate assigns it just before calling
        // this method.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.icon_fsm);
        builder.setContentTitle("通知");
        builder.setContentText("场强仪模块已开启");
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away, while AutoCancel removes it once
        // the user taps it; onDestroy also clears it through cancelAll.
        builder.setOngoing(true);
        // 将AutoCancel设为true后，当你点击通知栏的notification后，它会自动被取消消失,
        Intent intent = new Intent(this.getApplicationContext(), FsmMainActivity.class);
        // Tapping the notification reopens this activity. FLAG_IMMUTABLE stops the wrapped intent
        // from being altered by whoever sends it, and request code 1 distinguishes this
        // PendingIntent from others for the same activity.
        PendingIntent paddingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(paddingIntent);
        Notification notification = builder.build();
        // Because the id is fixed at 100, a later call replaces this notification instead of
        // adding a second one.
        notificationManager.notify(100, notification);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.fsm_name));
        GridView gv = (GridView) findViewById(R.id.MainActivityGrid);
        // Tiles are added in a fixed order, and that order is the position the click handler
        // switches on: 0 QamLevelTestActivity, 1 ChannelScanActivity, 2 PinpuAnalyseActivity, 3
        // XielvActivity, 4 PowerActivity, 5 AutoTestActivity, 6 ChannelTableCreateActivity, 7
        // SettingActivity. Inserting or moving a tile needs the matching change in the switch.
        ArrayList al = new ArrayList();
        HashMap map = new HashMap();
        map.put("ItemImage", R.drawable.level_qam);
        map.put("ItemText", getString(R.string.xinhaoTest));
        al.add(map);
        map = new HashMap();

        map.put("ItemImage", R.drawable.scan);
        map.put("ItemText", getString(R.string.channelscan));
        al.add(map);
        map = new HashMap();
        map.put("ItemImage", R.drawable.pinpu);
        map.put("ItemText", getString(R.string.pinpuTest));
        al.add(map);
        map = new HashMap();
        map.put("ItemImage", R.drawable.slope);
        map.put("ItemText", getString(R.string.slopeTest));
        al.add(map);
        map = new HashMap();
        map.put("ItemImage", R.drawable.v);
        map.put("ItemText", getString(R.string.powerTest));
        al.add(map);
        map = new HashMap();
        map.put("ItemImage", R.drawable.auto_test);
        map.put("ItemText", getString(R.string.autoTest));
        al.add(map);
        map = new HashMap();
        map.put("ItemImage", R.drawable.creattable);
        map.put("ItemText", getString(R.string.channelTableManagement));
        al.add(map);
        map = new HashMap();

        map.put("ItemImage", R.drawable.setting);
        map.put("ItemText", getString(R.string.fms_set));
        al.add(map);

        // SimpleAdapter puts each map's ItemImage resource id into MainActivityImage and its
        // ItemText string into MainActivityText of the activity_singleitem row layout.
        SimpleAdapter mSchedule = new SimpleAdapter(this, al, R.layout.activity_singleitem,
                new String[]{"ItemImage", "ItemText"}, new int[]{R.id.MainActivityImage, R.id.MainActivityText});
        gv.setAdapter(mSchedule);
        /*
		 * 为ITEM添加单击事件
		 */
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                switch (arg2) {
                    case 0:
                        intent.setClass(FsmMainActivity.this, QamLevelTestActivity.class);
                        break;
                    case 1:
                        intent.setClass(FsmMainActivity.this, ChannelScanActivity.class);
                        break;
                    case 2:
                        intent.setClass(FsmMainActivity.this, PinpuAnalyseActivity.class);
                        break;
                    case 3:
                        intent.setClass(FsmMainActivity.this, XielvActivity.class);
                        break;
                    case 4:
                        intent.setClass(FsmMainActivity.this, PowerActivity.class);
                        // Only the power tile is launched for a result, with request code 0.
                        // Returning here keeps the shared startActivity call below from opening it
                        // a second time.
                        FsmMainActivity.this.startActivityForResult(intent, 0);
                        return;
                    case 5:
                        intent.setClass(FsmMainActivity.this, AutoTestActivity.class);
                        break;
                    case 6:
                        intent.setClass(FsmMainActivity.this, ChannelTableCreateActivity.class);
                        break;
                    case 7:
                        intent.setClass(FsmMainActivity.this, SettingActivity.class);
                        break;
                    default:
                        // A position outside 0 to 7 launches nothing, so an intent without a
                        // target class is never started.
                        return;
                }
                startActivity(intent);
            }
        });
        // The message is only queued, so the controller is built after onCreate returns, not here.
        handler.sendEmptyMessage(msgInit);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showNotification();
        // Runs on every onCreate. Calling startService on a service that is already running
        // delivers another start request rather than creating a second instance.
        Intent lightControl = new Intent(this, FsmGpioControlService.class);
        startService(lightControl);

    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy before any controller has been created.
        if (fieldStrengthController != null)
            fieldStrengthController.releaseConnection();
        // cancelAll removes every notification this app has posted, including id 100 from
        // showNotification.
        notificationManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Holding the key produces repeat events with a count above 0, so only the first event of
        // each press is counted. lastBackPressTime starts at 0, so the first press always shows
        // the hint. Example: a press at 10000 ms records 10000; a second press at 11500 ms is 1500
        // ms later, within 2000, so the activity finishes, while one at 12500 ms would show the
        // hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this.getApplicationContext(),getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
        // Returns true for every key, so no key event, Back included, falls through to the default
        // Activity handling.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {

        // Replaces the controller on each resume with one that also receives this activity as its
        // EventCallback; this class's onEvent does nothing.
        fieldStrengthController = new MainLogic(this, this);

        super.onResume();
    }

    @Override
    public void onEvent(int arg0, int arg1, int arg2, Object arg3) {

    }


}
