/*
 * Hosts the ONU settings screen as an action-bar tab activity, keeping the screen on while it is
 * shown. onCreate builds the tabs and then an OnuSettingController that shares a SettingHandler
 * with this activity, and onDestroy releases that controller. onActivityResult reports a finished
 * restart to the controller before it checks the result. onKeyDown handles a double-press back
 * exit and gathers typed digits, and a matching digit sequence opens the manufacture settings
 * screen.
 */
package com.ralvivan.function.onu.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvivan.function.onu.ActOnuManufactureSetting;
import com.ralvivan.function.testFrame.ActivityFrame;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

public class ActOnuSetting extends Activity {
    private static final String TAG = ActOnuSetting.class.getSimpleName();
    /**
     * Request code that onActivityResult checks before it returns to the main frame on a cancelled
     * result.
     */
    private static final int REQUEST_CODE_RESTART = 0x100;
    public static final int MODE_NORMAL = 1;
    private OnuSettingController controller = null;
    /**
     * Starts at 0, so the first back press always shows the exit hint, because the current time
     * minus 0 is far more than 2000 ms.
     */
    private long lastBackPressTime = 0;
    private static final String MANUFACTURE_CODE = "736837";
    private Handler handler = null;

    /**
     * Digits typed so far. Only the digit keys add to it, '*' empties it, and it is cleared once
     * it grows past 20 characters.
     */
    private String magicWord = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The toast and controller.onRestartCompleted() run for every result, whatever the request
        // code or result code.
        Toast.makeText(this, "重启完成", Toast.LENGTH_LONG).show();
        controller.onRestartCompleted();
        switch (requestCode) {
            case REQUEST_CODE_RESTART:
                if (resultCode == Activity.RESULT_OK) {

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On a cancelled restart, this brings ActivityFrame to the front as the
                    // launcher entry point and then broadcasts that the ONU test should not
                    // continue.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClass(this, ActivityFrame.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    Intent notifyONUintent = new Intent("action_function_changed");
                    notifyONUintent.putExtra("bc_from_who", 2);
                    notifyONUintent.putExtra("BC_ONU_TEST_CONTINUE", false);
                    sendBroadcast(notifyONUintent);
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_onu_setting);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置ActionBar 导航模型为TAB页式的
        ActionBar actionBar = getActionBar();
        // Tab navigation mode must be set before the tabs are added, so each tab's listener can
        // swap in its fragment when the tab is selected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // 获取ActionBar的Tab页对象
        ActionBar.Tab authSetting = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuSetting_Auth));
        ActionBar.Tab netSetting = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuSetting_Net));
        SettingTabListener<AuthSettingFragment> oltButtonListener = new SettingTabListener<AuthSettingFragment>(
                this, new AuthSettingFragment());
        SettingTabListener<NetSettingFragment> netSettingListener = new SettingTabListener<NetSettingFragment>(
                this, new NetSettingFragment());
        SettingTabListener<OtherSettingFragment> otherSettingListener = new SettingTabListener<OtherSettingFragment>(
                this, new OtherSettingFragment());
        authSetting.setTabListener(oltButtonListener);
        netSetting.setTabListener(netSettingListener);

        actionBar.addTab(authSetting);
        actionBar.addTab(netSetting);
        // The handler is created first because the controller takes it in its constructor.
        handler = new SettingHandler(this);
        controller = new OnuSettingController(this, handler);
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the activity's own teardown.
        controller.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The check runs before this key is added, so the buffer can reach 21 digits and is
        // emptied on the key after that.
        if (magicWord.length() > 20) {
            magicWord = "";
        }
        Logger.e(TAG, "magic word length:" + magicWord.length());
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second press within 2000 ms finishes the activity. For example, presses at t and
            // t+1500 exit. A press at t+2500 shows the hint again and restarts the timer from that
            // press.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        // '*' clears the typed code, '#' opens the manufacture settings when the code matches
        if (keyCode == KeyEvent.KEYCODE_STAR && event.getAction() == KeyEvent.ACTION_DOWN) {
            magicWord = "";
        } else if (keyCode == KeyEvent.KEYCODE_POUND && event.getAction() == KeyEvent.ACTION_DOWN) {
            // startsWith lets extra digits typed after the code still match. '#' does not clear
            // the buffer, so pressing '#' again reopens the screen.
            if (magicWord.startsWith(MANUFACTURE_CODE)) {
                Intent intent = new Intent();
                intent.setClass(this, ActOnuManufactureSetting.class);
                startActivity(intent);
            }
        }
        // This runs after the '*' and '#' checks, so a digit is added only after '#' has tested
        // the earlier buffer.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                magicWord += "0";
                break;
            case KeyEvent.KEYCODE_1:
                magicWord += "1";
                break;
            case KeyEvent.KEYCODE_2:
                magicWord += "2";
                break;
            case KeyEvent.KEYCODE_3:
                magicWord += "3";
                break;
            case KeyEvent.KEYCODE_4:
                magicWord += "4";
                break;
            case KeyEvent.KEYCODE_5:
                magicWord += "5";
                break;
            case KeyEvent.KEYCODE_6:
                magicWord += "6";
                break;
            case KeyEvent.KEYCODE_7:
                magicWord += "7";
                break;
            case KeyEvent.KEYCODE_8:
                magicWord += "8";
                break;
            case KeyEvent.KEYCODE_9:
                magicWord += "9";
                break;
        }
        // All keys except back reach the default handling here, including '*', '#' and the digits.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is added again on every resume, not only in onCreate.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
