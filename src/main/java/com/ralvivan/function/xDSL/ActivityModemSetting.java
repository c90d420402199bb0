/*
 * Shows and edits an xDSL modem's operating mode and seven PVC entries (VPI/VCI pairs) by talking
 * to a modem service through XdslManager. Condition and PVC reports from the service reach the
 * anonymous XdslManager callbacks, which post messages to MessageHandler, and the handler updates
 * the shared modem state, the mode spinner and the text fields through PvcPanel. User actions (a
 * spinner pick, a PVC save button, the restore menu item) also post messages; the handler shows a
 * progress dialog and sends a command bundle on a worker thread, which records the operation in
 * pendingOp and pendingResult under lock. The dialog closes and the result toast appears only when
 * a matching report arrives: a standard report for a mode change, a PVC list for a PVC change or a
 * restore. When the MODEM_TYPE system property is "Broadcom_VD", the activity starts
 * VDActivityModemSettingRouting and finishes instead.
 */
package com.ralvivan.function.xDSL;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.support.util.SystemProperties2;
import com.ralvivan.watermelon.R;

import app.modem.ModemCommands.AdslMode;
import app.modem.ModemCommands.DataKind;
import app.modem.ModemCommands.ModemKeys;
import app.modem.ModemCommands.Operation;
import app.modem.ModemCommands.PvcField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lives while the modem service link is open: on the non-VD path xdslManager is started in
 * onCreate and stopped in onDestroy. The close broadcast, a screen-off report or a double BACK
 * press finishes it.
 */
public class ActivityModemSetting extends BaseActivity {
    /**
     * Message code handled first in handleMessage, where it calls finish(); onScreenOff posts it
     * so the finish runs on the UI thread.
     */
    public static final int FINISH_WHAT = 5577;
    /**
     * Latest operational status reported by the service, written only in the msgState branch of
     * the handler. It is static, so every instance shares it. savePvc and the restore branch check
     * it before sending commands; while it is still empty, before the first report, both refuse
     * with the "modem active" toast.
     */
    private static String modemState = "";
    /**
     * Bundle keys that carry a validated PVC from savePvc to the msgChangePvc branch of the
     * handler.
     */
    static String KEY_NAME = "NAME";
    static String KEY_VPI = "VPI";
    static String KEY_VCI = "VCI";
    /**
     * Mode names sent to the service, indexed in step with modeLabels: spinner position i shows
     * modeLabels[i] and sends modeKeys[i]. selectMode searches them in order, so a standard
     * containing both names matches index 0 first.
     */
    public static String[] modeKeys = {AdslMode.Adsl2PlusAuto.name(), AdslMode.Multimode.name()};
    /**
     * Loaded from resources when the class initialises, through the application context. A picked
     * position is used as an index into modeKeys, so a label beyond modeKeys' length would throw
     * in onItemSelected.
     */
    public static String[] modeLabels = SenterApplication.getAppContext().getResources()
            .getStringArray(R.array.idArray_ModemMode2ShowArray);
    private final String tag = "MODEMSETTING";
    /**
     * Most recent PVC list, with each map holding "name", "VPI" and "VCI" strings. It is replaced
     * in the msgShowPvcList branch and is null until the first report; while it is null,
     * isPvcUnique accepts any entry.
     */
    List<Map<String, String>> pvcList = null;
    /**
     * Handler message codes. msgSelectPvc carries a reported standard and closes a pending mode
     * change; msgShowPvcList carries a PVC list and closes a pending PVC change or restore;
     * msgSetMode, msgChangePvc and msgRestorePvc start commands.
     */
    private final int msgSelectPvc = 2;
    private final int msgSetMode = 3;
    private final int msgState = 5;
    private final int msgShowPvcList = 6;
    private final int msgChangePvc = 7;
    private final int msgRestorePvc = 8;
    private final int msgReserved = 9;
    /**
     * Created together with the activity, so it runs on the UI thread's looper. handleMessage may
     * therefore touch views, while service callbacks and worker threads only post to it.
     */
    private final MessageHandler handler = new MessageHandler();
    /**
     * Raw text of the row last clicked, written by PvcClickListener.onClick before any validation.
     */
    private String pvcVpi;
    private String pvcVci;
    /**
     * Lower VCI bound set in findViews: 32 for Broadcom modems, 0 otherwise. vciHint holds the
     * matching error text shown by savePvc.
     */
    private int vciMin;
    private String vciHint;
    /**
     * Stays null on the Broadcom_VD path, where no panel is built.
     */
    private PvcPanel panel = null;

    // tracks the pending modem operation and its result
    private Integer pendingOp = null; // null: idle, 1: mode change, 2: PVC change, 3: restore
    /**
     * Both fields are written together by the worker threads after sendBundle returns, and are
     * read and cleared on the handler thread and in onCondition. Every one of these accesses is
     * inside synchronized(lock), so pendingResult is set whenever pendingOp is non-null.
     */
    private Boolean pendingResult = null;  // true: ok, false: failed
    /**
     * Guards pendingOp and pendingResult across the worker threads, the service callback and the
     * handler.
     */
    private Object lock = new Object();

    /**
     * Called from onCreate on both paths, so the unregister in onDestroy always has a registration
     * to match.
     */
    public void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
        registerReceiver(closeReceiver, intentFilter);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROADCAST_ACTION_CLOSE_XDSL")) {

                ActivityModemSetting.this.finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xdslmodemsetting);

        // Broadcom_VD modems use a separate settings activity. On this path the activity finishes
        // at once, builds no panel and does not start the service link.
        if (SystemProperties2.get("MODEM_TYPE").equals("Broadcom_VD")) {
            {

                Intent intent = new Intent();
                intent.setClass(this, VDActivityModemSettingRouting.class);
                startActivity(intent);
                finish();

            }
        } else {
            // Must follow setContentView, because PvcPanel's constructor looks up its views in the
            // inflated layout.
            this.panel = new PvcPanel();

            // No report reaches the screen before this: once the service is bound, onServiceBound
            // subscribes to condition and PVC reports, and those drive all later updates.
            xdslManager.start();
            XLog.warn("ActivityModemSetting", "onCreate");

        }
        registerCloseReceiver();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The restore item exists only for Broadcom modems; its id 2 is the value
        // onOptionsItemSelected matches.
        if (SystemProperties2.get("MODEM_TYPE").equals("Broadcom")) {

            menu.add(0, 2, 0, getString(R.string.idrecoverSetting));

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        xdslManager.stop();
        // Releasing the progress helper nulls it, so messages handled after destruction can no
        // longer show or dismiss a dialog.
        handler.release();
        this.unregisterReceiver(closeReceiver);
        super.onDestroy();
    }


    /**
     * Time of the first BACK press in the current exit attempt; 0 means no press is pending.
     */
    private long lastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 是否触发按键为back键
            // Two presses within 2000 ms exit. A first press at t=10000 shows the toast and stores
            // 10000; a second at 11500 gives a gap of 1500, which is not over 2000, so the
            // activity finishes. A press at 12500 instead gives 2500 and starts a new window. With
            // the initial 0, the first press always toasts.
            if (System.currentTimeMillis() - lastBackTime > 2 * 1000) {// 判断是否大于2秒，是为true
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExitModemSetting),
                        Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                lastBackTime = 0;
                finish();
            }
            // Consumed on both branches, so a single BACK press never reaches the default handling
            // that would finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int msgId = item.getItemId();
        switch (msgId) {
            case 2:
                // The handler checks the modem state before it restores anything.
                handler.sendMessage(handler.obtainMessage(msgRestorePvc));
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Gives the nested listeners a named reference to the activity, which they use to write pvcVpi
     * and pvcVci.
     */
    final ActivityModemSetting outer() {
        return ActivityModemSetting.this;
    }

    /**
     * Owns the mode spinner and seven PVC rows. Row i has button pvc<i> and fields vpi<i> and
     * vci<i>, and stands for the PVC named aal5-(i+1); for example, row 0 is aal5-1.
     */
    class PvcPanel {
        private Spinner modeSpinner;
        private Button pvcButton0;
        private Button pvcButton1;
        private Button pvcButton2;
        private Button pvcButton3;
        private Button pvcButton4;
        private Button pvcButton5;
        private Button pvcButton6;
        private Button nullbutton;
        private EditText vpiInput0;
        private EditText vpiInput1;
        private EditText vpiInput2;
        private EditText vpiInput3;
        private EditText vpiInput4;
        private EditText vpiInput5;
        private EditText vpiInput6;
        private EditText vciInput0;
        private EditText vciInput1;
        private EditText vciInput2;
        private EditText vciInput3;
        private EditText vciInput4;
        private EditText vciInput5;
        private EditText vciInput6;
        PvcClickListener clickListener;
        private TextView modeLabel;
        private LinearLayout pvcContainer;
        private ModeSpinnerAdapter modeAdapter;

        /**
         * findViews must run first, because setListeners and the adapter dereference the buttons
         * and the spinner it fills in.
         */
        public PvcPanel() {
            findViews();
            setListeners();
            this.modeAdapter = new ModeSpinnerAdapter(modeSpinner);
        }

        private void setListeners() {


            this.clickListener = new PvcClickListener();
            this.pvcButton0.setOnClickListener(this.clickListener);
            this.pvcButton1.setOnClickListener(this.clickListener);
            this.pvcButton2.setOnClickListener(this.clickListener);
            this.pvcButton3.setOnClickListener(this.clickListener);
            this.pvcButton4.setOnClickListener(this.clickListener);
            this.pvcButton5.setOnClickListener(this.clickListener);
            this.pvcButton6.setOnClickListener(this.clickListener);
        }

        /**
         * A null field is ignored and null text becomes "", so a row missing from a report gets
         * cleared. The comparison uses String.matches with the trimmed new text as the pattern,
         * which is an exact match for plain digit strings: a field holding " 35" trims to "35" and
         * matches "35", so setText is skipped and the field is left untouched.
         */
        private void setTextIfChanged(EditText field, String newText) {
            if (field == null)
                return;
            String current = "";
            String next = (newText == null) ? "" : newText;
            current = field.getText().toString().trim();

            if (current.matches(next.trim())) {
                return;
            }
            field.setText(next);
        }

        private void findViews() {
            vpiInput0 = (EditText) ActivityModemSetting.this.findViewById(R.id.vpi0);
            vpiInput1 = (EditText) ActivityModemSetting.this.findViewById(R.id.vpi1);
            vpiInput2 = (EditText) ActivityModemSetting.this.findViewById(R.id.vpi2);
            vpiInput3 = (EditText) ActivityModemSetting.this.findViewById(R.id.vpi3);
            vpiInput4 = (EditText) ActivityModemSetting.this.findViewById(R.id.vpi4);
            vpiInput5 = (EditText) ActivityModemSetting.this.findViewById(R.id.vpi5);
            vpiInput6 = (EditText) ActivityModemSetting.this.findViewById(R.id.vpi6);

            vciInput0 = (EditText) ActivityModemSetting.this.findViewById(R.id.vci0);
            vciInput1 = (EditText) ActivityModemSetting.this.findViewById(R.id.vci1);
            vciInput2 = (EditText) ActivityModemSetting.this.findViewById(R.id.vci2);
            vciInput3 = (EditText) ActivityModemSetting.this.findViewById(R.id.vci3);
            vciInput4 = (EditText) ActivityModemSetting.this.findViewById(R.id.vci4);
            vciInput5 = (EditText) ActivityModemSetting.this.findViewById(R.id.vci5);
            vciInput6 = (EditText) ActivityModemSetting.this.findViewById(R.id.vci6);

            pvcButton0 = (Button) ActivityModemSetting.this.findViewById(R.id.pvc0);
            pvcButton1 = (Button) ActivityModemSetting.this.findViewById(R.id.pvc1);
            pvcButton2 = (Button) ActivityModemSetting.this.findViewById(R.id.pvc2);
            pvcButton3 = (Button) ActivityModemSetting.this.findViewById(R.id.pvc3);
            pvcButton4 = (Button) ActivityModemSetting.this.findViewById(R.id.pvc4);
            pvcButton5 = (Button) ActivityModemSetting.this.findViewById(R.id.pvc5);
            pvcButton6 = (Button) ActivityModemSetting.this.findViewById(R.id.pvc6);

            modeSpinner = (Spinner) ActivityModemSetting.this.findViewById(R.id.spinModemMode);
            modeLabel = (TextView) ActivityModemSetting.this.findViewById(R.id.tvModemMode);
            pvcContainer = (LinearLayout) ActivityModemSetting.this.findViewById(R.id.linearLayout1);

            // Broadcom modems hide the mode selector and its label, shrink the PVC container's
            // layout height to 20 pixels and need a VCI of at least 32.
            if (SystemProperties2.get("MODEM_TYPE").equals("Broadcom")) {

                modeSpinner.setVisibility(View.INVISIBLE);
                modeLabel.setVisibility(View.INVISIBLE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pvcContainer.getLayoutParams();
                lp.height = 20;
                pvcContainer.setLayoutParams(lp);

                ActivityModemSetting.this.vciMin = 32;
                ActivityModemSetting.this.vciHint = getString(R.string.idBroadcomVciDataIsOnlyValidBetween);

            } else {
                ActivityModemSetting.this.vciMin = 0;
                ActivityModemSetting.this.vciHint = getString(R.string.idVciDataIsOnlyValidBetween);
            }

            // Copies the device's MODEM_TYPE property into the app's stored config through
            // StorageUtils whenever the two differ, so the stored value follows the device.
            if (!StorageUtils.getConfigString(SenterApplication.getAppContext(), "MODEM_TYPE")
                    .equals(SystemProperties2.get("MODEM_TYPE"))) {

                StorageUtils.setConfigStringLiteral(SenterApplication.getAppContext(), "MODEM_TYPE",
                        SystemProperties2.get("MODEM_TYPE"));
            }
        }

        /**
         * The handler calls this with spinnerAvailable true for every forwarded standard, so each
         * such report re-enables the spinner even if the last msgState disabled it.
         */
        public void showModeSelection(String mode, boolean spinnerAvailable) {
            setSpinnerEnabled(spinnerAvailable);
            if (spinnerAvailable) {
                this.modeAdapter.selectMode(mode);
            }
        }

        /**
         * Places each reported PVC in row 0..6 by which of aal5-1..aal5-7 its name contains, then
         * writes all fourteen fields; rows with no match get null and are cleared. Example: a list
         * holding only {name "aal5-3", VPI "0", VCI "35"} puts 0 and 35 in vpi2 and vci2 and
         * empties the other rows. Maps without a "name" key are skipped, and when two maps fill
         * the same slot the later one wins.
         */
        public void showPvcList(final List<Map<String, String>> pvcList) {
            Bundle pvc = new Bundle();
            for (int i = 0; i < pvcList.size(); i++) {
                Map<String, String> map = pvcList.get(i);
                if (map.containsKey("name")) {
                    String name = map.get("name");
                    if (name.contains("aal5-1")) {
                        String vci = map.get("VCI");
                        String vpi = map.get("VPI");
                        pvc.putString("NAME0", "aal5-1");
                        pvc.putString("VCI0", vci);
                        pvc.putString("VPI0", vpi);
                    }
                    if (name.contains("aal5-2")) {
                        String vci = map.get("VCI");
                        String vpi = map.get("VPI");
                        pvc.putString("NAME1", "aal5-2");
                        pvc.putString("VCI1", vci);
                        pvc.putString("VPI1", vpi);
                    }
                    if (name.contains("aal5-3")) {
                        String vci = map.get("VCI");
                        String vpi = map.get("VPI");
                        pvc.putString("NAME2", "aal5-3");
                        pvc.putString("VCI2", vci);
                        pvc.putString("VPI2", vpi);
                    }
                    if (name.contains("aal5-4")) {
                        String vci = map.get("VCI");
                        String vpi = map.get("VPI");
                        pvc.putString("NAME3", "aal5-4");
                        pvc.putString("VCI3", vci);
                        pvc.putString("VPI3", vpi);
                    }
                    if (name.contains("aal5-5")) {
                        String vci = map.get("VCI");
                        String vpi = map.get("VPI");
                        pvc.putString("NAME4", "aal5-5");
                        pvc.putString("VCI4", vci);
                        pvc.putString("VPI4", vpi);
                    }
                    if (name.contains("aal5-6")) {
                        String vci = map.get("VCI");
                        String vpi = map.get("VPI");
                        pvc.putString("NAME5", "aal5-6");
                        pvc.putString("VCI5", vci);
                        pvc.putString("VPI5", vpi);
                    }
                    if (name.contains("aal5-7")) {
                        String vci = map.get("VCI");
                        String vpi = map.get("VPI");
                        pvc.putString("NAME6", "aal5-7");
                        pvc.putString("VCI6", vci);
                        pvc.putString("VPI6", vpi);
                    }
                }
            }
            setTextIfChanged(vpiInput0, pvc.getString("VPI0"));
            setTextIfChanged(vpiInput1, pvc.getString("VPI1"));
            setTextIfChanged(vpiInput2, pvc.getString("VPI2"));
            setTextIfChanged(vpiInput3, pvc.getString("VPI3"));
            setTextIfChanged(vpiInput4, pvc.getString("VPI4"));
            setTextIfChanged(vpiInput5, pvc.getString("VPI5"));
            setTextIfChanged(vpiInput6, pvc.getString("VPI6"));

            setTextIfChanged(vciInput0, pvc.getString("VCI0"));
            setTextIfChanged(vciInput1, pvc.getString("VCI1"));
            setTextIfChanged(vciInput2, pvc.getString("VCI2"));
            setTextIfChanged(vciInput3, pvc.getString("VCI3"));
            setTextIfChanged(vciInput4, pvc.getString("VCI4"));
            setTextIfChanged(vciInput5, pvc.getString("VCI5"));
            setTextIfChanged(vciInput6, pvc.getString("VCI6"));
        }

        public void setSpinnerEnabled(boolean enabled) {
            this.modeSpinner.setEnabled(enabled);
        }

        /**
         * Binds modeLabels to the spinner and turns user picks into msgSetMode messages, using
         * selectedIndex to tell user picks apart from selections made by code.
         */
        class ModeSpinnerAdapter {
            private Spinner spinner;
            /**
             * Holds -999 until the first selectMode, and while it does, onItemSelected ignores
             * every event, including the one the spinner fires after setAdapter. After a user pick
             * it holds -1, which matches no position.
             */
            private int selectedIndex = -999;
            ArrayAdapter<String> modeAdapterView;
            List<String> modes;

            public ModeSpinnerAdapter(Spinner spinner) {
                super();
                this.spinner = spinner;
                setupSpinner();
            }

            void setupSpinner() {
                bindAdapter();
            }

            /**
             * selectedIndex is set before setSelection, so the selection callback sees a position
             * equal to selectedIndex and sends nothing. Example: a standard containing "Multimode"
             * sets the index to 1 and selects position 1, and onItemSelected(1) then finds 1 ==
             * selectedIndex. A null mode, or one containing neither key, changes nothing.
             */
            public void selectMode(String mode) {
                if (mode == null)
                    return;

                for (int i = 0; i < modeKeys.length; i++) {
                    if (mode.contains(modeKeys[i])) {
                        this.selectedIndex = i;
                        spinner.setSelection(i, true);
                        return;
                    }
                }
            }

            void clearSelection() {
            }

            /**
             * Fills modes, which bindAdapter passes straight to the ArrayAdapter, so it must run
             * before the adapter is built.
             */
            List<String> buildModeList() {
                this.modes = new ArrayList<String>();
                for (int i = 0; i < modeLabels.length; i++) {
                    modes.add(modeLabels[i]);
                }
                return this.modes;
            }

            void bindAdapter() {

                buildModeList();
                this.modeAdapterView = new ArrayAdapter<String>(ActivityModemSetting.this,
                        android.R.layout.simple_spinner_item, modes);
                modeAdapterView.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(modeAdapterView);
                spinner.setOnItemSelectedListener(new ModeSelectListener());

            }

            class ModeSelectListener implements AdapterView.OnItemSelectedListener {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores every event until a reported mode has been selected once.
                    if (selectedIndex == -999)
                        return;

                    // A pick that differs from the reported mode sends that position's key; for
                    // example, position 0 sends Adsl2PlusAuto's name.
                    if (position != selectedIndex) {
                        Message msg = handler.obtainMessage(msgSetMode, ActivityModemSetting.modeKeys[position]);
                        handler.sendMessage(msg);

                        // With -1, no position equals selectedIndex, so any further selection
                        // event before the next report sends another change. The next forwarded
                        // standard restores a real index through selectMode.
                        ModeSpinnerAdapter.this.selectedIndex = -1; // clear the selection
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
        }

        /**
         * Handles all seven save buttons: it reads the clicked row's text, validates it in savePvc
         * and, when it passes, posts msgChangePvc.
         */
        protected class PvcClickListener implements View.OnClickListener {


            // true when no existing PVC has the same VPI and VCI
            private boolean isPvcUnique(String vpi, String vci) {

                // Parsing to int and back removes leading zeros: " 008" becomes "8". Stored values
                // are then compared with String.matches using this digit string as the pattern, an
                // exact match for digits. The method is only reached after savePvc has parsed both
                // values, so parseInt does not throw here. The clicked row's own current entry is
                // in the list too, so saving a row unchanged reports it as already existing.
                vpi = vpi.trim();
                vci = vci.trim();
                int vpiInt = Integer.parseInt(vpi);
                int vciInt = Integer.parseInt(vci);
                vpi = vpiInt + "";
                vci = vciInt + "";
                if (pvcList == null) {
                    return true;
                }
                for (int i = 0; i < pvcList.size(); i++) {
                    Map<String, String> map = pvcList.get(i);
                    String vpiTmp = map.get("VPI");
                    if (vpiTmp != null && vpiTmp.matches(vpi)) {
                        String vciTmp = map.get("VCI");
                        if (vciTmp != null && vciTmp.matches(vci)) {
                            return false;
                        }
                    }
                }
                return true;
            }

            /**
             * Returns false when the row is rejected and true when a message was posted, either a
             * list refresh for a duplicate or a change request; onClick ignores the value. Checks
             * run in order: blank fields (rejected without a toast), modem state, number format,
             * VPI 0..255, VCI vciMin..65535, then duplicates. Example: VPI "0" with VCI "20" on a
             * Broadcom modem fails because 20 < 32 and shows vciHint.
             */
            private boolean savePvc(String pvcName, String vpi, String vci) {
                if (StorageUtils.isBlank(vpi) || StorageUtils.isBlank(vci)) {
                    return false;
                }
                Toast t;
                // Allowed states are exactly "Idle", or any status containing "Showtime" or
                // "Shake"; every other status, including the empty one before the first report,
                // shows the toast.
                if (modemState.equals("Idle") || modemState.contains("Showtime") || modemState.contains("Shake")) {

                } else {
                    // 提示不可操作
                    t = Toast.makeText(getApplicationContext(), R.string.msg_ModemisActivityNow, Toast.LENGTH_SHORT);
                    t.show();
                    return false;
                }

                vpi = vpi.trim();
                vci = vci.trim();
                Integer vpiInt = Integer.valueOf(-1);
                Integer vciInt = Integer.valueOf(-1);

                try {
                    vpiInt = new Integer(vpi);
                    vciInt = new Integer(vci);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    t = Toast.makeText(getApplicationContext(), getString(R.string.idIncorrectDataInput),
                            Toast.LENGTH_SHORT);
                    t.show();
                    return false;
                }
                if (vpiInt < 0 || vpiInt > 255) {
                    Toast.makeText(getApplicationContext(), getString(R.string.idVpiDataIsOnlyValidBetween), Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }

                if (vciInt < vciMin || vciInt > 65535) {
                    Toast.makeText(getApplicationContext(), vciHint, Toast.LENGTH_SHORT).show();
                    return false;
                }

                // A duplicate posts the stored list back to the handler, which rewrites every row
                // from it and drops the typed values. If a PVC change or restore is pending, that
                // same message also resolves it.
                if (!isPvcUnique(vpi, vci)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.idThisPvcSettingIsAlreadyExistent), Toast.LENGTH_SHORT)
                            .show();
                    Message msg = handler.obtainMessage(msgShowPvcList, pvcList);
                    handler.sendMessage(msg);
                    return true;
                }

                // The trimmed text is sent, not the parsed number, so "008" goes out as "008"; the
                // name keeps the spaces set in onClick.
                Message msg = handler.obtainMessage(msgChangePvc);
                Bundle data = new Bundle();
                data.putString(KEY_NAME, pvcName);
                data.putString(KEY_VPI, vpi);
                data.putString(KEY_VCI, vci);
                msg.setData(data);
                handler.sendMessage(msg);
                return true;

            }

            /**
             * Copies the clicked row into the activity's pvcVpi and pvcVci first, then into
             * locals; an unknown view id returns without saving.
             */
            @Override
            public void onClick(View v) {
                String Name = "";
                String VPI = "";
                String VCI = "";

                switch (v.getId()) {
                    case R.id.pvc0:
                        outer().pvcVpi = PvcPanel.this.vpiInput0.getText().toString();
                        outer().pvcVci = PvcPanel.this.vciInput0.getText().toString();
                        Name = " aal5-1 ";
                        VPI = pvcVpi;
                        VCI = pvcVci;
                        break;
                    case R.id.pvc1:
                        Name = " aal5-2 ";
                        outer().pvcVpi = PvcPanel.this.vpiInput1.getText().toString();
                        outer().pvcVci = PvcPanel.this.vciInput1.getText().toString();
                        VPI = pvcVpi;
                        VCI = pvcVci;
                        break;
                    case R.id.pvc2:
                        Name = " aal5-3 ";
                        outer().pvcVpi = PvcPanel.this.vpiInput2.getText().toString();
                        outer().pvcVci = PvcPanel.this.vciInput2.getText().toString();
                        VPI = pvcVpi;
                        VCI = pvcVci;
                        break;
                    case R.id.pvc3:
                        Name = " aal5-4 ";
                        outer().pvcVpi = PvcPanel.this.vpiInput3.getText().toString();
                        outer().pvcVci = PvcPanel.this.vciInput3.getText().toString();
                        VPI = pvcVpi;
                        VCI = pvcVci;
                        break;

                    case R.id.pvc4:
                        Name = " aal5-5 ";
                        outer().pvcVpi = PvcPanel.this.vpiInput4.getText().toString();
                        outer().pvcVci = PvcPanel.this.vciInput4.getText().toString();
                        VPI = pvcVpi;
                        VCI = pvcVci;
                        break;
                    case R.id.pvc5:
                        Name = " aal5-6 ";
                        outer().pvcVpi = PvcPanel.this.vpiInput5.getText().toString();
                        outer().pvcVci = PvcPanel.this.vciInput5.getText().toString();
                        VPI = pvcVpi;
                        VCI = pvcVci;
                        break;
                    case R.id.pvc6:
                        Name = " aal5-7 ";
                        outer().pvcVpi = PvcPanel.this.vpiInput6.getText().toString();
                        outer().pvcVci = PvcPanel.this.vciInput6.getText().toString();
                        VPI = pvcVpi;
                        VCI = pvcVci;
                        break;
                    default:
                        return;
                }
                savePvc(Name, VPI, VCI);
            }
        }
    }


    /**
     * Every change to the screen, modemState and pvcList happens here on the UI thread. Service
     * commands run on short-lived threads started here, so the UI thread never waits on
     * sendBundle.
     */
    protected class MessageHandler extends Handler {

        /**
         * Reference-counted dialog; release sets it to null, after which showing and dismissing do
         * nothing.
         */
        ProgressHelper progress = new ProgressHelper();
        int pendingState = -1;

        private synchronized void showProgress(String message) {
            showProgress(null, message);
        }

        /**
         * A null title or message falls back to the default prompt and the "operating, please
         * wait" strings.
         */
        private synchronized void showProgress(String title, String message) {
            if (title == null) {
                title = getString(R.string.idPrompt);
            }
            if (message == null) {
                message = getString(R.string.idItIsOperating_PleaseWait);
            }
            if (progress != null)
                progress.show4(title, message);
        }

        private void showResult(boolean result) {
            String message;
            if (result)
                message = getString(R.string.idOperationSucceeded);
            else
                message = getString(R.string.idOperationFailed_PleaseTryAgain);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        private synchronized void dismissProgress() {
            if (progress != null)
                progress.dismiss();
        }

        /**
         * Called from onDestroy.
         */
        public synchronized void release() {
            dismissProgress();
            progress = null;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_WHAT:
                    XLog.error("ActivityModemSetting", "!!!!!!!! ActivityModemSetting handler Received msg , do finish");
                    finish();
                    break;

                // Stores the status and enables the mode spinner only in Showtime or Shake states;
                // any other status, such as Idle, disables it.
                case msgState:
                    ActivityModemSetting.modemState = (String) msg.obj;
                    if (ActivityModemSetting.modemState.contains("Showtime")
                            || ActivityModemSetting.modemState.contains("Shake")) {
                        panel.setSpinnerEnabled(true);
                    } else {
                        panel.setSpinnerEnabled(false);
                    }
                    break;

                case msgSelectPvc:
                    // The standard comes from onCondition; it selects the matching spinner entry
                    // and always enables the spinner.
                    String mode = (String) msg.obj;
                    panel.showModeSelection(mode, true);

                    // handle pending operations
                    synchronized (lock) {
                        // A mode change finishes on the first standard reported after its call
                        // returns. onCondition forwards that standard even when it is unchanged.
                        if (pendingOp != null && pendingOp.intValue() == 1) {
                            pendingOp = null;
                            dismissProgress();
                            showResult(pendingResult.booleanValue());
                            String doneNote = "更改PVC设置，完成为：" + msg.arg1;
                        }
                    }
                    XLog.warn("PVC时间：", "Const_idCmd4Handle_modemmodeShow完成" + mode);

                    break;


                case msgShowPvcList:
                    // Comes from onPvc with a fresh list, or from savePvc's duplicate path with
                    // the stored one. Either way it replaces pvcList and closes a pending PVC
                    // change (2) or restore (3).
                    pvcList = (List<Map<String, String>>) msg.obj;
                    panel.showPvcList(pvcList);
                    XLog.error("pvcShow：", "Const_idCmd4Handle_pvcShow完成");

                    // handle pending operations
                    synchronized (lock) {
                        if (pendingOp != null && pendingOp.intValue() == 2) {
                            pendingOp = null;
                            dismissProgress();
                            showResult(pendingResult.booleanValue());
                            String doneNote = "更改PVC设置，完成为：" + msg.arg1;
                        }
                        if (pendingOp != null && pendingOp.intValue() == 3) {
                            pendingOp = null;
                            dismissProgress();
                            showResult(pendingResult.booleanValue());
                            String doneNote = "已恢复出厂设置，完成为：" + msg.arg1;
                        }
                    }

                    break;

                // The worker sets pendingOp to 1 only after sendBundle returns, recording false if
                // it threw. The non-cancelable dialog stays up until the next forwarded standard
                // reaches msgSelectPvc.
                case msgSetMode:
                    String s_value = (String) msg.obj;
                    if (s_value == null)
                        break;

                    showProgress(getString(R.string.idItIsChangingModemSetting_PleaseWait));
                    new Thread() {
                        public void run() {
                            Bundle bundle = new Bundle();
                            boolean operationResult;
                            bundle.putString("EnumXdslOperations",
                                    Operation.ChangeModemMode.name());
                            bundle.putString(AdslMode.KeyAimMode.name(), s_value);

                            try {
                                operationResult = xdslManager.sendBundle(bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                operationResult = false;
                            }

                            synchronized (lock) {
                                pendingOp = Integer.valueOf(1);
                                pendingResult = Boolean.valueOf(operationResult);
                            }
                        }
                    }.start();

                    break;
                // The command bundle is built on the UI thread from the message data and captured
                // as final by the worker, which records pendingOp 2 for the next PVC list to
                // resolve.
                case msgChangePvc:
                    showProgress(getString(R.string.idItIsChangingPvcSetting_PleaseWait));
                    Bundle data = msg.getData();
                    final String name = data.getString(KEY_NAME);
                    final String vpi = data.getString(KEY_VPI);
                    final String vci = data.getString(KEY_VCI);

                    final Bundle bundle = new Bundle();
                    bundle.putString("EnumXdslOperations",
                            Operation.ChangeModemPvc.name());
                    bundle.putString(PvcField.Name.name(), name);
                    bundle.putString(PvcField.Vpi.name(), vpi);
                    bundle.putString(PvcField.Vci.name(), vci);

                    new Thread() {
                        @Override
                        public void run() {
                            boolean operationResult = false;

                            try {
                                operationResult = xdslManager.sendBundle(bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            synchronized (lock) {
                                pendingOp = Integer.valueOf(2);
                                pendingResult = Boolean.valueOf(operationResult);
                            }
                        }
                    }.start();

                    break;
                case msgRestorePvc:

                    // Accepts only a status that is exactly "Idle" or exactly "Showtime", which is
                    // narrower than the contains checks in savePvc; anything else shows the toast
                    // and sends nothing.
                    if (modemState.equals("Idle") || modemState.equals("Showtime")) {

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.msg_ModemisActivityNow, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    showProgress(getString(R.string.idItIsRestorePvcSetting_PleaseWait));
                    new Thread() {
                        @Override
                        public void run() {
                            boolean operationResult = false;
                            final Bundle bundle = new Bundle();
                            bundle.putString("EnumXdslOperations",
                                    Operation.Restorede.name());
                            try {
                                operationResult = xdslManager.sendBundle(bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            synchronized (lock) {
                                pendingOp = Integer.valueOf(3);
                                pendingResult = Boolean.valueOf(operationResult);
                            }
                        }
                    }.start();
                    break;
                case msgReserved:
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }


        abstract class BaseTask implements Runnable {
            ProgressHelper helper = null;

            public void prepare() {
            }

            public void execute() {
            }

            private void cleanup() {
            }
        }

        /**
         * Shows one non-cancelable spinner dialog and counts overlapping show requests, so it
         * closes only when each has a matching dismiss. Example: show, show, dismiss leaves
         * refCount at 1 and the dialog up; the next dismiss sets it to 0 and closes the dialog.
         */
        class ProgressHelper
                implements Runnable
        {
            ProgressDialog mask;
            int refCount = 0;
            String title = null;
            String message = null;

            private void startThread() {
                new Thread(this).start();
            }

            /**
             * While a dialog is up, a call only raises refCount, and its title and message are
             * ignored.
             */
            synchronized void show4(String title, String message) {
                if (mask != null) {

                    refCount++;
                    return;
                }

                if (title == null)
                    title = "";
                if (message == null)
                    message = "";

                mask = new ProgressDialog(ActivityModemSetting.this);
                if (mask != null) {
                    mask.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mask.setTitle(title);
                    mask.setMessage(message);
                    mask.setIndeterminate(true);
                    mask.setCancelable(false);

                    mask.show();
                    refCount++;
                }
            }

            /**
             * Does nothing when no dialog is showing; on the final dismiss it resets the count to
             * 0 and drops the dialog so the next show4 builds a new one.
             */
            synchronized void dismiss() {
                if (mask != null) {

                    if (refCount > 1) {
                        refCount--;
                    } else {

                        refCount = 0;

                        mask.dismiss();
                        mask = null;
                    }
                }
            }

            /**
             * Stores the title and message that run() passes to show4, and returns this for
             * chaining.
             */
            ProgressHelper setArgs(String title, String message) {

                this.title = title;
                this.message = message;
                return this;
            }

            @Override
            public void run() {

                show4(title, message);
            }
        }
    }

    /**
     * Service callbacks here only post messages and read pendingOp, and leave all view work to the
     * handler.
     */
    XdslManager xdslManager = new XdslManager(this, tag) {

        // Last standard forwarded to the handler; the first reported standard that differs from
        // this starting value is forwarded.
        String lastStandard = "";

        // Subscribes on a new thread because subscribe is a remote call. Condtion and Pvc select
        // the reports that later arrive in onCondition and onPvc.
        @Override
        protected void onServiceBound(ComponentName className, IBinder service) {

            new Thread() {
                @Override
                public void run() {
                    try {
                        subscribe(new DataKind[]{DataKind.Condtion, DataKind.Pvc});
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        }

        @Override
        public void onCondition(List<Bundle> conditions) {
            // Only the first bundle is read; a null or empty list, or a null first entry, is
            // ignored.
            if (conditions == null || conditions.size() == 0 || conditions.get(0) == null)
                return;

            // Both values are looked up by the label that KEY_LABELS holds at the ParamId's
            // ordinal.
            String standard = conditions.get(0)
                    .getString(
                            ModemKeys.ParamLabels.KEY_LABELS[ModemKeys.ParamLabels.ParamId.idStandard.ordinal()]);

            String operStatus = conditions.get(0)
                    .getString(
                            ModemKeys.ParamLabels.KEY_LABELS[ModemKeys.ParamLabels.ParamId.idOperStatus.ordinal()]);

            // The status is forwarded on every report, changed or not, so modemState follows each
            // report.
            if (operStatus != null) {
                handler.sendMessage(handler.obtainMessage(msgState, 0, 0, operStatus));
            }

            if (standard == null)
                return;

            // The standard is forwarded only when it changes, which keeps the spinner from being
            // reset on every report, or while a mode change waits for its report.
            synchronized (lock) {
                if (lastStandard.equals(standard) && (pendingOp == null || pendingOp.intValue() != 1))
                    return;
            }
            lastStandard = standard;
            handler.sendMessage(handler.obtainMessage(msgSelectPvc, 0, 0, standard));
        }

        // Posting FINISH_WHAT makes the finish run on the handler's UI thread.
        @Override
        protected void onScreenOff() {
            Message msg = handler.obtainMessage(FINISH_WHAT, 0, 0, null);
            handler.sendMessage(msg);
        }

        @Override
        public void onPvc(List<Bundle> pvcs) {
            // A null list is ignored. An empty list is still forwarded, and showPvcList then
            // clears every row.
            if (pvcs != null) {
                Message msg = handler.obtainMessage(msgShowPvcList,
                        0, 0, toMapList(pvcs)
                );
                ActivityModemSetting.this.handler.sendMessage(msg);
            }
        }
    };

}
