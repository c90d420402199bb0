/*
 * Shows a tab of DSL mode checkboxes (ADSL1, ADSL2, VDSL2 with eight profiles, Annex L and Annex
 * M), fills them from modem-mode reports and sends the user's choice back as a bit mask.
 * onCreateView binds the views and starts xdslManager, whose callbacks only forward data to
 * modemHandler as messages, and handleMessage updates the checkboxes on the handler's looper. The
 * set button posts the mask to the handler, which raises a progress dialog and sends the
 * ChangeModemMode operation from a worker thread. The worker records its outcome in
 * finishOperation and pvcResult under stateLock, and the next modem-mode report closes the dialog
 * and shows the result toast. checkedListener keeps the checkboxes consistent through both user
 * clicks and these updates.
 */
package com.ralvivan.function.xDSL;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.modem.ModemCommands.ModemKeys.ParamLabels;
import app.modem.ModemCommands.DataKind;
import app.modem.ModemCommands.Operation;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ModemSettingFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static and shared by every instance, set only by the one-argument constructor; it is the
     * context for the toasts and for the ProgressDialog.
     */
    private static Context appContext;
    private View rootView = null;
    private Button defaultButton;
    private Button setModeButton;
    /**
     * Key handed to XdslManager when it is built.
     */
    private final String tabModeKey = "MODEMSETTING_TABMODE";
    private CheckBox profile8aCheckBox;
    private CheckBox profile8bCheckBox;
    private CheckBox profile8cCheckBox;
    private CheckBox profile8dCheckBox;
    private CheckBox profile12aCheckBox;
    private CheckBox profile12bCheckBox;
    private CheckBox profile17aCheckBox;
    private CheckBox profile30aCheckBox;
    private CheckBox adsl1CheckBox;
    private CheckBox adsl2CheckBox;
    private CheckBox vdsl2CheckBox;
    private CheckBox annexLCheckBox;
    private CheckBox annexMCheckBox;
    /**
     * Created during field initialization, so it binds to the looper of the thread that constructs
     * the fragment; service data and set-mode results reach the views only through it.
     */
    private final ModemHandler modemHandler = new ModemHandler();
    /**
     * Guards finishOperation and pvcResult, which the set-mode worker thread writes and
     * handleMessage reads and clears.
     */
    private Object stateLock = new Object();
    /**
     * Created in bindViews and shared by both buttons.
     */
    ButtonClickListener buttonListener;

    public ModemSettingFragment() {
    }

    /**
     * Each call replaces the static appContext for every instance.
     */
    public ModemSettingFragment(Context mContext) {
        System.out.println("Setting TabVDModeSetting-------");
        appContext = mContext;
    }

    /**
     * Registered on all thirteen checkboxes in bindViews; ADSL1, Annex L and Annex M reach only
     * the default branch. setChecked calls made inside it fire it again for the box that changed,
     * so each branch leaves the boxes in a state that the nested call does nothing with.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.checkBox_vdsl2:// VDSL2勾选时启用各profile，若全部未勾选则全部勾选；取消时禁用各profile
                {
                    if (vdsl2CheckBox.isChecked()) {
                        profile8aCheckBox.setEnabled(true);
                        profile8bCheckBox.setEnabled(true);
                        profile8cCheckBox.setEnabled(true);
                        profile8dCheckBox.setEnabled(true);
                        profile12aCheckBox.setEnabled(true);
                        profile12bCheckBox.setEnabled(true);
                        profile17aCheckBox.setEnabled(true);
                        profile30aCheckBox.setEnabled(true);

                        // Near-opaque white marks an enabled box; the disabled branch below uses
                        // translucent grey.
                        profile8aCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                        profile8bCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                        profile8cCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                        profile8dCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                        profile12aCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                        profile12bCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                        profile17aCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                        profile30aCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                        // Turning VDSL2 on with no profile checked would select nothing, so all
                        // eight are checked; the nested callbacks from those setChecked calls each
                        // see a checked profile and fall into the empty branch.
                        if (!profile8aCheckBox.isChecked() && !profile8bCheckBox.isChecked() && !profile8cCheckBox.isChecked() && !profile8dCheckBox.isChecked() &&
                                !profile12aCheckBox.isChecked() && !profile12bCheckBox.isChecked() && !profile17aCheckBox.isChecked() && !profile30aCheckBox.isChecked()) {
                            profile8aCheckBox.setChecked(true);
                            profile8bCheckBox.setChecked(true);
                            profile8cCheckBox.setChecked(true);
                            profile8dCheckBox.setChecked(true);
                            profile12aCheckBox.setChecked(true);
                            profile12bCheckBox.setChecked(true);
                            profile17aCheckBox.setChecked(true);
                            profile30aCheckBox.setChecked(true);
                        }

                    } else {
                        // Disabled profiles keep their checked state; buildModeMask ignores them
                        // while VDSL2 is off, and they come back as they were when VDSL2 is
                        // checked again.
                        profile8aCheckBox.setEnabled(false);
                        profile8bCheckBox.setEnabled(false);
                        profile8cCheckBox.setEnabled(false);
                        profile8dCheckBox.setEnabled(false);
                        profile12aCheckBox.setEnabled(false);
                        profile12bCheckBox.setEnabled(false);
                        profile17aCheckBox.setEnabled(false);
                        profile30aCheckBox.setEnabled(false);

                        profile8aCheckBox.setTextColor(Color.argb(120, 204, 204, 204));
                        profile8bCheckBox.setTextColor(Color.argb(120, 204, 204, 204));
                        profile8cCheckBox.setTextColor(Color.argb(120, 204, 204, 204));
                        profile8dCheckBox.setTextColor(Color.argb(120, 204, 204, 204));
                        profile12aCheckBox.setTextColor(Color.argb(120, 204, 204, 204));
                        profile12bCheckBox.setTextColor(Color.argb(120, 204, 204, 204));
                        profile17aCheckBox.setTextColor(Color.argb(120, 204, 204, 204));
                        profile30aCheckBox.setTextColor(Color.argb(120, 204, 204, 204));

                    }
                }
                // 继续执行ADSL2的处理
                case R.id.checkBox_adsl2:// ADSL2勾选状态决定AnnexL是否可用
                {
                    // Reached for ADSL2 and, through the fall-through, after every VDSL2 change,
                    // so Annex L's enabled state is refreshed either way; its checked state is
                    // never changed here.
                    if (adsl2CheckBox.isChecked()) {
                        annexLCheckBox.setEnabled(true);
                        annexLCheckBox.setTextColor(Color.argb(240, 255, 255, 255));
                    } else {
                        annexLCheckBox.setEnabled(false);
                        annexLCheckBox.setTextColor(Color.argb(120, 204, 204, 204));
                    }
                }
                break;
                case R.id.checkBox_8a:// VDSL2勾选时至少保留一个profile勾选
                {
                    // The empty branch covers the allowed states: some profile is still checked,
                    // or VDSL2 is off so profiles don't matter. Otherwise the user has just
                    // unchecked the last profile, so it is checked again and the toast says why;
                    // e.g. with VDSL2 on and only 8a checked, unchecking 8a flips it straight
                    // back. The seven cases below apply the same rule to their own box.
                    if (profile8aCheckBox.isChecked() || profile8bCheckBox.isChecked() || profile8cCheckBox.isChecked() || profile8dCheckBox.isChecked() ||
                            profile12aCheckBox.isChecked() || profile12bCheckBox.isChecked() || profile17aCheckBox.isChecked() || profile30aCheckBox.isChecked()
                            || !vdsl2CheckBox.isChecked()) {
                    } else {
                        profile8aCheckBox.setChecked(true);
                        Toast.makeText(appContext, R.string.idatlesatselectoneprofile, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.checkBox_8b:// VDSL2勾选时至少保留一个profile勾选
                {
                    if (profile8aCheckBox.isChecked() || profile8bCheckBox.isChecked() || profile8cCheckBox.isChecked() || profile8dCheckBox.isChecked() ||
                            profile12aCheckBox.isChecked() || profile12bCheckBox.isChecked() || profile17aCheckBox.isChecked() || profile30aCheckBox.isChecked()
                            || !vdsl2CheckBox.isChecked()) {
                    } else {
                        profile8bCheckBox.setChecked(true);
                        Toast.makeText(appContext, R.string.idatlesatselectoneprofile, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.checkBox_8c:// VDSL2勾选时至少保留一个profile勾选
                {
                    if (profile8aCheckBox.isChecked() || profile8bCheckBox.isChecked() || profile8cCheckBox.isChecked() || profile8dCheckBox.isChecked() ||
                            profile12aCheckBox.isChecked() || profile12bCheckBox.isChecked() || profile17aCheckBox.isChecked() || profile30aCheckBox.isChecked()
                            || !vdsl2CheckBox.isChecked()) {
                    } else {
                        profile8cCheckBox.setChecked(true);
                        Toast.makeText(appContext, R.string.idatlesatselectoneprofile, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.checkBox_8d:// VDSL2勾选时至少保留一个profile勾选
                {
                    if (profile8aCheckBox.isChecked() || profile8bCheckBox.isChecked() || profile8cCheckBox.isChecked() || profile8dCheckBox.isChecked() ||
                            profile12aCheckBox.isChecked() || profile12bCheckBox.isChecked() || profile17aCheckBox.isChecked() || profile30aCheckBox.isChecked()
                            || !vdsl2CheckBox.isChecked()) {
                    } else {
                        profile8dCheckBox.setChecked(true);
                        Toast.makeText(appContext, R.string.idatlesatselectoneprofile, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.checkBox_12a:// VDSL2勾选时至少保留一个profile勾选
                {
                    if (profile8aCheckBox.isChecked() || profile8bCheckBox.isChecked() || profile8cCheckBox.isChecked() || profile8dCheckBox.isChecked() ||
                            profile12aCheckBox.isChecked() || profile12bCheckBox.isChecked() || profile17aCheckBox.isChecked() || profile30aCheckBox.isChecked() || !vdsl2CheckBox.isChecked()) {
                    } else {
                        profile12aCheckBox.setChecked(true);
                        Toast.makeText(appContext, R.string.idatlesatselectoneprofile, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.checkBox_12b:// VDSL2勾选时至少保留一个profile勾选
                {
                    if (profile8aCheckBox.isChecked() || profile8bCheckBox.isChecked() || profile8cCheckBox.isChecked() || profile8dCheckBox.isChecked() ||
                            profile12aCheckBox.isChecked() || profile12bCheckBox.isChecked() || profile17aCheckBox.isChecked() || profile30aCheckBox.isChecked()
                            || !vdsl2CheckBox.isChecked()) {
                    } else {
                        profile12bCheckBox.setChecked(true);
                        Toast.makeText(appContext, R.string.idatlesatselectoneprofile, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.checkBox_17a:// VDSL2勾选时至少保留一个profile勾选
                {
                    if (profile8aCheckBox.isChecked() || profile8bCheckBox.isChecked() || profile8cCheckBox.isChecked() || profile8dCheckBox.isChecked() ||
                            profile12aCheckBox.isChecked() || profile12bCheckBox.isChecked() || profile17aCheckBox.isChecked() || profile30aCheckBox.isChecked() || !vdsl2CheckBox.isChecked()) {
                    } else {
                        profile17aCheckBox.setChecked(true);
                        Toast.makeText(appContext, R.string.idatlesatselectoneprofile, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.checkBox_30a:// VDSL2勾选时至少保留一个profile勾选
                {
                    if (profile8aCheckBox.isChecked() || profile8bCheckBox.isChecked() || profile8cCheckBox.isChecked() || profile8dCheckBox.isChecked() ||
                            profile12aCheckBox.isChecked() || profile12bCheckBox.isChecked() || profile17aCheckBox.isChecked() || profile30aCheckBox.isChecked()
                            || !vdsl2CheckBox.isChecked()) {
                    } else {
                        profile30aCheckBox.setChecked(true);
                        Toast.makeText(appContext, R.string.idatlesatselectoneprofile, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the two buttons; the fragment's own onClick is not registered for them.
     */
    protected class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_default: {
                    // Only the widgets change here, and nothing reaches the modem until the set
                    // button is pressed. With these defaults buildModeMask gives 0xE000 + 0x1800 +
                    // 0x0400 + 0x0100 + 0x00FF = 0xFDFF.
                    profile8aCheckBox.setChecked(true);
                    profile8bCheckBox.setChecked(true);
                    profile8cCheckBox.setChecked(true);
                    profile8dCheckBox.setChecked(true);
                    profile12aCheckBox.setChecked(true);
                    profile12bCheckBox.setChecked(true);
                    profile17aCheckBox.setChecked(true);
                    profile30aCheckBox.setChecked(true);
                    adsl1CheckBox.setChecked(true);
                    adsl2CheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                    annexLCheckBox.setChecked(true);
                    annexMCheckBox.setChecked(false);
                }
                break;
                case R.id.button_SetMode: {
                    // The mask is posted rather than sent directly so the handler can raise the
                    // progress dialog before the worker thread starts.
                    int modemMatchValue = buildModeMask();
                    Message msgModem = modemHandler.obtainMessage(const_idCmd4Handle_operateModem);
                    msgModem.arg1 = modemMatchValue;
                    modemHandler.sendMessage(msgModem);
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Builds the mode word by adding disjoint bits, so the sum equals a bitwise OR: ADSL1 sets
         * 0xE000, ADSL2 sets 0x1800, Annex L adds 0x0400 only with ADSL2, Annex M adds 0x0200 on
         * its own, VDSL2 adds 0x0100, and the profiles fill the low byte from 30a (0x80) down to
         * 8a (0x01) only with VDSL2. E.g. ADSL2 plus VDSL2 with 17a and 8b gives 0x1800 + 0x0100 +
         * 0x0040 + 0x0002 = 0x1942, while a checked Annex L without ADSL2 adds nothing.
         */
        private int buildModeMask() {
            int modemMatchValue = 0;
            if (adsl1CheckBox.isChecked()) {
                modemMatchValue += 0xe000;
            }
            if (adsl2CheckBox.isChecked()) {
                modemMatchValue += 0x0800;
                modemMatchValue += 0x1000;
                if (annexLCheckBox.isChecked()) {
                    modemMatchValue += 0x0400;
                }
            }
            if (annexMCheckBox.isChecked()) {
                modemMatchValue += 0x0200;
            }
            if (vdsl2CheckBox.isChecked()) {
                modemMatchValue += 0x0100;
                if (profile30aCheckBox.isChecked()) {
                    modemMatchValue += 0x0080;
                }
                if (profile17aCheckBox.isChecked()) {
                    modemMatchValue += 0x0040;
                }
                if (profile12bCheckBox.isChecked()) {
                    modemMatchValue += 0x0020;
                }
                if (profile12aCheckBox.isChecked()) {
                    modemMatchValue += 0x0010;
                }
                if (profile8dCheckBox.isChecked()) {
                    modemMatchValue += 0x0008;
                }
                if (profile8cCheckBox.isChecked()) {
                    modemMatchValue += 0x0004;
                }
                if (profile8bCheckBox.isChecked()) {
                    modemMatchValue += 0x0002;
                }
                if (profile8aCheckBox.isChecked()) {
                    modemMatchValue += 0x0001;
                }
            }
            return modemMatchValue;
        }
    }

    /**
     * Built during field initialization from VDActivityModemSettingRouting's context, not this
     * fragment's appContext; it is started in onCreateView and stopped in onDestroy. Its callbacks
     * never touch views and only post messages to modemHandler.
     */
    XdslManager xdslManager = new XdslManager(VDActivityModemSettingRouting.appContext, tabModeKey) {
        @Override
        protected void onServiceBound(ComponentName componentName, IBinder service) {
            // 在后台线程中注册监听
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The exception is only printed and no retry follows.
                        subscribe(new DataKind[]{
                                DataKind.Condtion,
                                DataKind.Pvc,
                                DataKind.ModemMode
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }

        @Override
        public void onCondition(List<Bundle> objects) {
            // Only the first bundle is read; a null or empty list or a null first entry is
            // ignored.
            if (objects == null || objects.size() == 0 || objects.get(0) == null)
                return;
            final Bundle bundle = objects.get(0);
            // The bundle key is found by indexing KEY_LABELS with the ordinal of idOperStatus, so
            // that table and the enum order must stay aligned.
            final String IdOperStatus = ParamLabels.KEY_LABELS[ParamLabels.ParamId.idOperStatus.ordinal()];
            final String operState = bundle.getString(IdOperStatus);
            if (operState != null) {
                // The status string travels as msg.obj; a missing status posts nothing.
                Message msg5 = modemHandler.obtainMessage(const_idCmd4Handle_deviceShow, 0, 0, operState);
                modemHandler.sendMessage(msg5);
            }
        }

        @Override
        public void onModemMode(List<Bundle> objects) {

            // A null list is dropped, but an empty one is still posted: rendering it checks
            // nothing, yet it can still close a pending set-mode dialog.
            if (objects != null) {
                List<Map<String, String>> pvcList = toMapList(objects);
                Message msg = modemHandler.obtainMessage(const_idCmd4Handle_modemmodeShow, 0, 0, pvcList);
                modemHandler.sendMessage(msg);
            }

        }
    };

    /**
     * Must run after rootView is inflated; every checkbox field used by the listeners and by
     * showModemSettings is assigned here, so none of them may run before it.
     */
    public void bindViews() {
        defaultButton = (Button) rootView.findViewById(R.id.button_default);
        setModeButton = (Button) rootView.findViewById(R.id.button_SetMode);
        profile8aCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_8a);
        profile8bCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_8b);
        profile8cCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_8c);
        profile8dCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_8d);
        profile12aCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_12a);
        profile12bCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_12b);
        profile17aCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_17a);
        profile30aCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_30a);
        adsl1CheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_adsl1);
        adsl2CheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_adsl2);
        vdsl2CheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_vdsl2);
        annexLCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_annexl);
        annexMCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_annexm);

        buttonListener = new ButtonClickListener();
        defaultButton.setOnClickListener(buttonListener);
        setModeButton.setOnClickListener(buttonListener);
        // All thirteen checkboxes share checkedListener, which tells them apart by view id.
        vdsl2CheckBox.setOnCheckedChangeListener(checkedListener);
        profile8aCheckBox.setOnCheckedChangeListener(checkedListener);
        profile8bCheckBox.setOnCheckedChangeListener(checkedListener);
        profile8cCheckBox.setOnCheckedChangeListener(checkedListener);
        profile8dCheckBox.setOnCheckedChangeListener(checkedListener);
        profile12aCheckBox.setOnCheckedChangeListener(checkedListener);
        profile12bCheckBox.setOnCheckedChangeListener(checkedListener);
        profile17aCheckBox.setOnCheckedChangeListener(checkedListener);

        adsl1CheckBox.setOnCheckedChangeListener(checkedListener);
        adsl2CheckBox.setOnCheckedChangeListener(checkedListener);
        annexLCheckBox.setOnCheckedChangeListener(checkedListener);
        annexMCheckBox.setOnCheckedChangeListener(checkedListener);
        profile30aCheckBox.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xdsl_tab_modem_setting, container, false);

        bindViews();

        // Views are bound before the manager starts, so a modem-mode message handled later finds
        // the checkbox fields set.
        xdslManager.start();

        return rootView;
    }

    /**
     * Message codes for modemHandler: 2 renders a modem-mode list, 3 starts a set-mode operation
     * and 5 carries the operating status.
     */
    private final int const_idCmd4Handle_modemmodeShow = 2;
    private final int const_idCmd4Handle_operateModem = 3;
    /**
     * Last list rendered by handleMessage.
     */
    List<Map<String, String>> pvcList = null;
    private final int const_idCmd4Handle_deviceShow = 5;
    /**
     * 1 (or 3) while a finished operation waits to be reported, null otherwise; written together
     * with pvcResult under stateLock.
     */
    private Integer finishOperation = null;
    /**
     * Outcome of the last sendBundle call, read only while finishOperation is set.
     */
    private Boolean pvcResult = null;

    /**
     * Each map whose KeyName matches a mode by substring and whose KeyValue is "Enabled" checks
     * the matching boxes. It only ever checks boxes and never unchecks them, so a mode reported as
     * off keeps whatever state its box already had.
     */
    public void showModemSettings(List<Map<String, String>> modemsetings) {
        for (int i = 0; i < modemsetings.size(); i = i + 1) {
            Map<String, String> modemsetting = modemsetings.get(i);
            if (modemsetting.containsKey("KeyName")) {
                String KeyValueType = modemsetting.get("KeyName");
                // Any of the three ADSL1 names checks the ADSL1 box.
                if (KeyValueType.contains("G.Dmt") || KeyValueType.contains("G.lite") || KeyValueType.contains("T1.413")) {
                    if (modemsetting.get("KeyValue").equals("Enabled")) {
                        adsl1CheckBox.setChecked(true);
                    }
                }
                // A KeyName containing AnnexL also checks ADSL2 here, and that box's callback
                // enables Annex L before the AnnexL test further down checks it.
                if (KeyValueType.contains("ADSL2") || KeyValueType.contains("ADSL2+") || KeyValueType.contains("AnnexL")) {
                    if (modemsetting.get("KeyValue").equals("Enabled")) {
                        adsl2CheckBox.setChecked(true);
                    }
                }
                // The profile is checked before VDSL2, so when VDSL2 turns on its callback already
                // sees a checked profile and does not check all eight; e.g. with no profile
                // checked beforehand, a report enabling only 17a ends with just 17a checked.
                if (KeyValueType.contains("8a") && modemsetting.get("KeyValue").equals("Enabled")) {
                    profile8aCheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                }
                if (KeyValueType.contains("8b") && modemsetting.get("KeyValue").equals("Enabled")) {
                    profile8bCheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                }
                if (KeyValueType.contains("8c") && modemsetting.get("KeyValue").equals("Enabled")) {
                    profile8cCheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                }
                if (KeyValueType.contains("8d") && modemsetting.get("KeyValue").equals("Enabled")) {
                    profile8dCheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                }
                if (KeyValueType.contains("12a") && modemsetting.get("KeyValue").equals("Enabled")) {
                    profile12aCheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                }
                if (KeyValueType.contains("12b") && modemsetting.get("KeyValue").equals("Enabled")) {
                    profile12bCheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                }
                if (KeyValueType.contains("17a") && modemsetting.get("KeyValue").equals("Enabled")) {
                    profile17aCheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                }
                if (KeyValueType.contains("30a") && modemsetting.get("KeyValue").equals("Enabled")) {
                    profile30aCheckBox.setChecked(true);
                    vdsl2CheckBox.setChecked(true);
                }
                if (KeyValueType.contains("AnnexM") && modemsetting.get("KeyValue").equals("Enabled")) {
                    annexMCheckBox.setChecked(true);
                }
                if (KeyValueType.contains("AnnexL") && modemsetting.get("KeyValue").equals("Enabled")) {
                    annexLCheckBox.setChecked(true);
                }
            }
        }

    }

    /**
     * Stops the manager, then releases the handler's dialog; after release the handler can no
     * longer show progress.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        xdslManager.stop();
        modemHandler.release();
    }
    /**
     * The fragment's own listener methods are empty; bindViews registers buttonListener and
     * checkedListener instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Owns the progress dialog and does all view work for manager callbacks and set-mode workers
     * on its looper.
     */
    protected class ModemHandler extends Handler {
        ProgressTask progress9 = new ProgressTask();
        int UserMessage = -1;

        /**
         * Passes a null title, so showProgress falls back to the default title.
         */
        private synchronized void showProgressMessage(String message) {
            synchronized (this) {
                showProgress(null, message);
            }
        }

        /**
         * A null title or message falls back to a string resource; once release has nulled
         * progress9 the call does nothing.
         */
        private synchronized void showProgress(String title, String message) {
            synchronized (this) {
                if (title == null) {
                    title = getString(R.string.idPrompt);
                }
                if (message == null) {
                    message = getString(R.string.idItIsOperating_PleaseWait);
                }
                if (progress9 != null) {
                    progress9.show7(title, message);
                }
            }
        }

        /**
         * Lowers the ProgressTask's show count by one rather than always closing the dialog.
         */
        private synchronized void dismiss() {
            if (progress9 != null) {
                progress9.dismiss();
            }
        }

        /**
         * The caller passes pvcResult, which is unboxed here to pick the success or failure text.
         */
        private void showResult(boolean success) {
            Toast.makeText(appContext, getString(success ? R.string.idOperationSucceeded : R.string.idOperationFailed_PleaseTryAgain), Toast.LENGTH_SHORT).show();
        }

        /**
         * Called from onDestroy; it removes one level of progress and drops the ProgressTask, so
         * later show and dismiss calls do nothing.
         */
        public synchronized void release() {
            dismiss();
            progress9 = null;

        }

        abstract class TaskRunnable implements Runnable {

            ProgressTask progressTask = null;

            private void reset() {
            }

            public void onStart() {
            }

            public void onFinish() {
            }

        }

        /**
         * Reference-counted ProgressDialog: the first show7 creates and shows the dialog with
         * showCount 1, each further show7 only increments the count, and dismiss closes the dialog
         * only when the count is at 1. E.g. show7, show7, dismiss leaves it visible at count 1,
         * and a second dismiss closes it.
         */
        class ProgressTask implements Runnable {

            int showCount = 0;
            ProgressDialog pd;
            String title = null;
            String message = null;

            /**
             * Runs show7 with the stored title and message on a new thread.
             */
            private void showAsync() {
                new Thread(this).start();
            }

            /**
             * Stores the texts that run uses and returns this for chaining.
             */
            ProgressTask withTitleAndMessage(String title, String message) {
                this.title = title;
                this.message = message;
                return this;
            }

            @Override
            public void run() {
                show7(title, message);
            }

            synchronized void dismiss() {

                // A dismiss with no dialog is ignored, so extra calls never push showCount below
                // zero.
                if (pd == null) {
                } else if (showCount > 1) {
                    --showCount;
                } else {
                    showCount = 0;
                    pd.dismiss();
                    pd = null;
                }
            }

            synchronized void show7(String title, String message) {

                // An existing dialog is reused and its title and message are not updated.
                if (pd == null) {

                } else {
                    ++showCount;
                    return;
                }

                if (title == null) {
                    title = "";
                }
                if (message == null) {
                    message = "";
                }
                // Indeterminate and not cancelable, so it stays until dismiss brings the count
                // down from 1.
                pd = new ProgressDialog(appContext);
                if (pd != null) {
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.setTitle(title);
                    pd.setMessage(message);
                    pd.setIndeterminate(true);
                    pd.setCancelable(false);
                    pd.show();
                    ++showCount;
                }

            }

        }// end class ProgressTask

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Renders the list first, then, if a set-mode worker has already finished, closes
                // its dialog and toasts its result. The result therefore appears with the first
                // modem-mode report that arrives after sendBundle returned; a report that arrives
                // earlier leaves the dialog up.
                case const_idCmd4Handle_modemmodeShow: {
                    @SuppressWarnings("unchecked")
                    List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                    pvcList = list;
                    showModemSettings(pvcList);
                    XdslUtils.XLog.error("pvcShow：", "Const_idCmd4Handle_modemmodeShow完成");
                    synchronized (stateLock) {
                        if (finishOperation != null && finishOperation == 1) {

                            finishOperation = null;
                            /* 进度取消 */
                            dismiss();

                            showResult(pvcResult);

                            String s = "ModemMode设置，完成为：" + msg.arg1;
                        }
                        // Value 3 is cleared and reported the same way as 1.
                        if (finishOperation != null && finishOperation == 3) {

                            finishOperation = null;
                            dismiss();

                            showResult(pvcResult);

                            String s = "已恢复出厂设置，完成为：" + msg.arg1;
                        }
                    }
                }
                break;
                // The dialog is shown on the handler's thread before the worker starts; the worker
                // never dismisses it and only sets finishOperation for the modem-mode case above.
                case const_idCmd4Handle_operateModem: {
                    // 同一个消息被连续的send，且每次send调用后都要显示窗口：靠对同一消息多次send后对send调用计数来实现控制。
                    this.showProgressMessage(getString(R.string.idItIsChangingModemSetting_PleaseWait));
                    // arg1 is copied into a final local because the worker reads it after
                    // handleMessage has returned and the message has been recycled.
                    final int msgArgsOfSend = msg.arg1;

                    new Thread() {

                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            // The operation is named by the ChangeModemMode enum name and the mask
                            // travels as the "order" int, e.g. 0xFDFF for the defaults.
                            bundle.putString("EnumXdslOperations", Operation.ChangeModemMode.name());
                            bundle.putInt("order", msgArgsOfSend);
                            boolean success;
                            try {
                                // A RemoteException counts as failure, so the failure toast
                                // follows on the next report.
                                success = xdslManager.sendBundle(bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                success = false;
                            }

                            // Both fields are set in one locked block, so handleMessage never sees
                            // finishOperation without the matching pvcResult.
                            synchronized (stateLock) {
                                // 标记ModemMode设置已完成，结果在下次modemmodeShow时显示
                                finishOperation = 1;
                                pvcResult = success;
                            }
                        }
                    }.start();
                }
                break;
            }
            super.handleMessage(msg);
        }

    }// CLASS ModemHandler

}
