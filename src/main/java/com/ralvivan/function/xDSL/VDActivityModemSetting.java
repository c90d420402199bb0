/*
 * Tabbed activity with PVC Set and Mode Set tabs, backed by an XdslManager created in the
 * constructor. The activity prepares the manager in onCreate and releases it, the handler and the
 * close receiver in onDestroy. Menu actions and work run through the handler by message code. The
 * back key needs two presses within two seconds to close the activity.
 */
package com.ralvivan.function.xDSL;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

public class VDActivityModemSetting extends TabActivity {
    private final String TAG = "MODEMSETTING";
    private TabHost tabHost;
    public static final int REQUEST_CODE = 5577;
    static String modemTag;
    static String NAME_KEY = "NAME";
    static String VPI_KEY = "VPI";
    static String VCI_KEY = "VCI";
    String pvcName;
    String modeName;
    int selectedIndex;
    String selectedValue;
    List<Map<String, String>> pvcRows = null;
    List<Map<String, String>> modeRows = null;
    XdslManager xdslManager;
    /**
     * Message codes understood by the handler; the options menu only sends MSG_SAVE here.
     */
    private final int MSG_PVC_SET = 2;
    private final int MSG_MODE_SET = 3;
    private final int MSG_READ = 5;
    private final int MSG_WRITE = 6;
    private final int MSG_RESET = 7;
    private final int MSG_SAVE = 8;
    private final int MSG_REFRESH = 9;
    final ModemSettingHandler handler = new ModemSettingHandler(this);
    ModemTabSetup tabSetup = null;
    Integer pendingId = null;
    Boolean pendingFlag = null;
    Object lock = new Object();
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    private BroadcastReceiver closeReceiver = new CloseXdslReceiver(this);
    /**
     * Time of the last unconfirmed back press; 0 means none is pending.
     */
    private long lastBackPressTime = 0;

    public void registerCloseReceiver()
    {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action string reach the close receiver.
        filter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
        registerReceiver(closeReceiver, filter);
    }

    public VDActivityModemSetting() {
        // The manager is built before onCreate, with this activity passed twice plus the log tag.
        xdslManager = new ModemXdslManager(this, this, TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerCloseReceiver();
        tabHost = getTabHost();// The activity TabHost
        // The tab layouts must be inflated into the tab content view before the tabs are added,
        // because setContent looks up these view ids there.
        LayoutInflater.from(this).inflate(R.layout.vdslset, tabHost.getTabContentView(), true);
        tabHost.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // For Tab One: PVC Set
        tabHost.addTab(tabHost.newTabSpec("One")
            .setIndicator("PVC Set", getResources().getDrawable(R.drawable.gimp))
            .setContent(R.id.idpvcset_Layout));
        // For Tab Two: Mode Set
        tabHost.addTab(tabHost.newTabSpec("Two")
            .setIndicator("Mode Set", getResources().getDrawable(R.drawable.mumule))
            .setContent(R.id.idmodeset_Layout));

        // Created after both tabs exist so their content views are in place.
        tabSetup = new ModemTabSetup(this);
        
        /* 使xdsl进程准备完毕 <br> */
        xdslManager.prepare();
        XLog.debug("ActivityModemSetting", "onCreate");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy, and the receiver is unregistered exactly
        // once.
        xdslManager.release();
        handler.release();
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 must match the cases in onOptionsItemSelected.
        menu.add(0, 1, 0, getString(R.string.idReturnToTheUpperLayer));
        menu
            .add(0, 2, 0, getString(R.string.idrecoverSetting))
            .setIcon(R.drawable.menu_exit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 1: // Go back to previous activity.
                closeActivity();
                break;

            case 2: // reset modem settings before reset all
                // The reset is queued as MSG_SAVE for the handler instead of being done here.
                handler.sendMessage(handler.obtainMessage(MSG_SAVE));
                break;

            default:
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean aReturn = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // With a 2000 ms window: a press at 10000 shows the toast and stores 10000. A press at
            // 11500 (gap 1500) closes the activity. A press at 12500 (gap 2500) shows the toast
            // again. Because the stored time starts at 0, the first press always shows the toast.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast
                    .makeText(
                        getApplicationContext(),
                        getString(R.string.idPressAgainToExitModemSetting),
                        Toast.LENGTH_SHORT)
                    .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Reset so a later instance of the check starts fresh.
                lastBackPressTime = 0;
                closeActivity();
            }
            // This is necessary so that the Activity is not closed
            aReturn = true;
        } else {
            // Keys other than back fall through to default handling.
            aReturn = super.onKeyDown(keyCode, event);
        }
        return aReturn;
    }
}
