/*
 * Shows seven ATM PVC slots (a VPI/VCI pair and a set button each) and one PTM VLAN field, and
 * sends the user's changes to the modem. An XdslManager subscription delivers condition, PVC and
 * modem-mode data on its callbacks, which post messages to PvcHandler. On the handler's thread,
 * lists are drawn into the inputs and the last operating status is stored in modemState. A set
 * button validates its inputs in submitPvc or submitPtm and posts a change message. The handler
 * then shows a spinner and calls sendBundle on a worker thread, which records the outcome under
 * resultLock. The next PVC list refresh closes the spinner and shows the result.
 */
package com.ralvivan.function.xDSL;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.modem.ModemCommands;
import app.modem.ModemCommands.DataKind;
import app.modem.ModemCommands.ModemKeys.ParamLabels;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;

// tab_pvc_setting
@SuppressLint("ValidFragment")
public class PvcSettingFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener {

    public static final int SERVICE_PORT = 5577;
    /**
     * Passed with the context to the XdslManager constructor below.
     */
    private final String tabName = "MODEMSETTING_TABPVC";

    /**
     * Static and shared by all instances; only the one-argument constructor assigns it. It is used
     * for every toast and as the context of the ProgressDialog.
     */
    private static Context appContext;

    /**
     * Set to 2 by a worker thread after sendBundle returns, and cleared by the msgRefreshList
     * case, which then reports the result. Read and written only while holding resultLock.
     */
    private Integer pendingOperation = null;
    /**
     * Outcome of the last sendBundle call. It is read only when pendingOperation is 2, and is then
     * auto-unboxed into showResultToast.
     */
    private Boolean operationResult = null;
    /**
     * Latest operating status from onCondition. The submit methods accept a change only while it
     * is empty, equals "Idle", or contains "Showtime" or "Shake".
     */
    private static String modemState = "";
    private View rootView = null;

    private LinearLayout vlanLayout;
    private EditText vpiInput0;
    private EditText vpiInput1;
    private EditText vpiInput2;
    private EditText vpiInput3;
    private EditText vpiInput4;
    private EditText vpiInput5;
    private EditText vpiInput6;
    private EditText vlanInput;
    private EditText vciInput0;
    private EditText vciInput1;
    private EditText vciInput2;
    private EditText vciInput3;
    private EditText vciInput4;
    private EditText vciInput5;
    private EditText vciInput6;
    private Button pvcButton0;
    private Button pvcButton1;
    private Button pvcButton2;
    private Button pvcButton3;
    private Button pvcButton4;
    private Button pvcButton5;
    private Button pvcButton6;
    private Button ptmButton;
    private CheckBox vlanCheckBox;

    /**
     * Last list delivered through msgRefreshList, and null until the first one arrives.
     * isPvcUnique and submitPtm compare new input against it.
     */
    List<Map<String, String>> pvcList = null;
    List<Map<String, String>> backupList = null;

    /**
     * Bundle keys that carry name, VPI and VCI from the submit methods to the handler's change
     * cases.
     */
    static String keyName = "NAME";
    static String keyVpi = "VPI";
    static String keyVci = "VCI";

    /**
     * Values of Message.what exchanged between the XdslManager callbacks, the submit methods and
     * PvcHandler.
     */
    private final int msgPvcListLoaded = 2;
    private final int msgModemState = 5;
    private final int msgRefreshList = 6;
    private final int msgChangePvc = 7;
    private final int msgChangePtm = 10;

    /**
     * Handler's no-argument constructor binds it to the Looper of the thread that constructs this
     * fragment, so handleMessage runs on that thread.
     */
    private final PvcHandler pvcHandler;
    PvcClickListener clickListener;

    /**
     * "-" means VLAN is off. refreshVlanState snapshots the field into this value, and
     * vlanCheckListener restores it when the box is checked again.
     */
    String vlanValue = "-";
    /**
     * Static, so it is shared by all instances. initViews sets it to false for a Chinese locale,
     * which hides the VLAN row.
     */
    public static boolean vlanVisible = true; // vlan table visibility switch

    /**
     * Guards pendingOperation and operationResult, which worker threads write and the handler
     * reads.
     */
    private Object resultLock = new Object();

    // 当前选中的PVC数据的vpi和vci
    private String selectedVpi;
    /**
     * Raw text read by PvcClickListener before each submit.
     */
    private String selectedVci;

    /**
     * Lower bound of the VCI check in submitPvc. The upper bound there is fixed at 65535.
     */
    private int minVci;
    private String vciRangeMessage;

    /**
     * Stores the context in the static appContext before any view exists.
     */
    public PvcSettingFragment(Context context) {
        appContext = context;
        this.pvcHandler = new PvcHandler();
        System.out.println("Setting TabVDPvcSetting-------");
    }

    public PvcSettingFragment() {
        this.pvcHandler = new PvcHandler();
    }

    /**
     * Must run after rootView is inflated. It binds the inputs, registers one PvcClickListener on
     * all eight buttons, and sets the VCI limits and the VLAN row's visibility.
     */
    private void initViews() {

        vlanLayout = rootView.findViewById(R.id.linearLayout_Vlan);
        // 七个vpi输入框
        vpiInput0 = rootView.findViewById(R.id.vpi0);
        vpiInput1 = rootView.findViewById(R.id.vpi1);
        vpiInput2 = rootView.findViewById(R.id.vpi2);
        vpiInput3 = rootView.findViewById(R.id.vpi3);
        vpiInput4 = rootView.findViewById(R.id.vpi4);
        vpiInput5 = rootView.findViewById(R.id.vpi5);
        vpiInput6 = rootView.findViewById(R.id.vpi6);
        vlanInput = rootView.findViewById(R.id.vlanvalue);

        //七个vci输入框
        vciInput0 = rootView.findViewById(R.id.vci0);
        vciInput1 = rootView.findViewById(R.id.vci1);
        vciInput2 = rootView.findViewById(R.id.vci2);
        vciInput3 = rootView.findViewById(R.id.vci3);
        vciInput4 = rootView.findViewById(R.id.vci4);
        vciInput5 = rootView.findViewById(R.id.vci5);
        vciInput6 = rootView.findViewById(R.id.vci6);

        //七个set按钮
        pvcButton0 = rootView.findViewById(R.id.pvc0);
        pvcButton1 = rootView.findViewById(R.id.pvc1);
        pvcButton2 = rootView.findViewById(R.id.pvc2);
        pvcButton3 = rootView.findViewById(R.id.pvc3);
        pvcButton4 = rootView.findViewById(R.id.pvc4);
        pvcButton5 = rootView.findViewById(R.id.pvc5);
        pvcButton6 = rootView.findViewById(R.id.pvc6);

        vlanCheckBox = rootView.findViewById(R.id.checkBox_vlan);

        ptmButton = rootView.findViewById(R.id.button_PTM_set);

        clickListener = new PvcClickListener();
        pvcButton0.setOnClickListener(clickListener);
        pvcButton1.setOnClickListener(clickListener);
        pvcButton2.setOnClickListener(clickListener);
        pvcButton3.setOnClickListener(clickListener);
        pvcButton4.setOnClickListener(clickListener);
        pvcButton5.setOnClickListener(clickListener);
        pvcButton6.setOnClickListener(clickListener);
        ptmButton.setOnClickListener(clickListener);

        vlanCheckBox.setOnCheckedChangeListener(vlanCheckListener);

        // With this bound, a VCI of 31 is rejected and 32 is accepted.
        minVci = 32;
        vciRangeMessage = getString(R.string.idBroadcomVciDataIsOnlyValidBetween);
        // The VLAN row stays visible for every language except Chinese.
        vlanVisible = !isChineseLocale();

        if (!vlanVisible) {
            vlanLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Tests only the language code. For example, "zh" returns true and "en" returns false.
     */
    private boolean isChineseLocale() {
        Locale local = getResources().getConfiguration().locale;
        String language = local.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Text "-" unchecks the box and disables the field; any other text, even an empty one, checks
     * and enables it. setChecked notifies vlanCheckListener only when the checked state actually
     * changes.
     */
    private void refreshVlanState() {
        vlanValue = vlanInput.getText().toString();
        if (vlanValue.equals("-")) {
            vlanCheckBox.setChecked(false);
            vlanInput.setEnabled(false);
        } else {
            vlanCheckBox.setChecked(true);
            vlanInput.setEnabled(true);
        }
    }

    /**
     * A null text becomes empty. The trimmed old text is tested with String.matches against the
     * trimmed new text, and setText is skipped on a match. For example, an old "35" and a new " 35
     * " leave the field alone, while an old "8" and a new null clear it.
     */
    private void setTextIfChanged(EditText editText, String text) {
        if (editText == null) return;
        if (text == null) text = "";
        String oldText = editText.getText().toString().trim();
        if (oldText.matches(text.trim())) return;
        editText.setText(text);
    }

    /**
     * Empty. Button clicks are handled by PvcClickListener instead.
     */
    @Override
    public void onClick(View v) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before xdslManager.start so that the fields exist when the first list
        // arrives.
        rootView = inflater.inflate(R.layout.xdsl_tab_pvc_setting, container, false);
        initViews();
        xdslManager.start();
        return rootView;
    }

    /**
     * 应用PVC设置数据：
     * 该方法接受一个包含PVC设置的列表，并更新UI界面上的相应字段。
     * 列表中的每个元素都是一个Map<String, String>类型，存储了PVC的相关信息，如VPI、VCI、名称等。
     *
     * @param list 包含PVC设置数据的列表，每个元素是一个表示PVC设置的Map。
     */
    public void applyPvcList(List<Map<String, String>> list) {
        // The Bundle works as a scratch map keyed "VPI0".."VPI6", "VCI0".."VCI6" and "ptm0". For
        // example, {name=aal5-3, VPI=0, VCI=35} fills VPI2 and VCI2, which go to vpiInput2 and
        // vciInput2.
        Bundle bundle = new Bundle();

        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);

            // Only maps with a lowercase "name" key are read. An entry whose name contains
            // "aal5-N" fills slot N-1, and a later entry for the same slot overwrites an earlier
            // one.
            if (map.containsKey("name")) {
                String name = map.get("name");
                if (name.contains("aal5-1")) {
                    String vci = map.get("VCI");
                    String vpi = map.get("VPI");
                    bundle.putString("NAME" + 0, "aal5-1");
                    bundle.putString("VCI" + 0, vci);
                    bundle.putString("VPI" + 0, vpi);
                }
                if (name.contains("aal5-2")) {
                    String vci = map.get("VCI");
                    String vpi = map.get("VPI");
                    bundle.putString("NAME" + 1, "aal5-2");
                    bundle.putString("VCI" + 1, vci);
                    bundle.putString("VPI" + 1, vpi);
                }
                if (name.contains("aal5-3")) {
                    String vci = map.get("VCI");
                    String vpi = map.get("VPI");
                    bundle.putString("NAME" + 2, "aal5-3");
                    bundle.putString("VCI" + 2, vci);
                    bundle.putString("VPI" + 2, vpi);
                }
                if (name.contains("aal5-4")) {
                    String vci = map.get("VCI");
                    String vpi = map.get("VPI");
                    bundle.putString("NAME" + 3, "aal5-4");
                    bundle.putString("VCI" + 3, vci);
                    bundle.putString("VPI" + 3, vpi);
                }
                if (name.contains("aal5-5")) {
                    String vci = map.get("VCI");
                    String vpi = map.get("VPI");
                    bundle.putString("NAME" + 4, "aal5-5");
                    bundle.putString("VCI" + 4, vci);
                    bundle.putString("VPI" + 4, vpi);
                }
                if (name.contains("aal5-6")) {
                    String vci = map.get("VCI");
                    String vpi = map.get("VPI");
                    bundle.putString("NAME" + 5, "aal5-6");
                    bundle.putString("VCI" + 5, vci);
                    bundle.putString("VPI" + 5, vpi);
                }
                if (name.contains("aal5-7")) {
                    String vci = map.get("VCI");
                    String vpi = map.get("VPI");
                    bundle.putString("NAME" + 6, "aal5-7");
                    bundle.putString("VCI" + 6, vci);
                    bundle.putString("VPI" + 6, vpi);
                }
                // The VLAN field shows the VPI value of the ptm0 entry.
                if (name.contains("ptm0")) {
                    String vpi = map.get("VPI");
                    bundle.putString("ptm0", vpi);
                }
            }
        }

        // 设置用于Vpi的输入框
        setTextIfChanged(vpiInput0, bundle.getString("VPI" + 0));
        setTextIfChanged(vpiInput1, bundle.getString("VPI" + 1));
        setTextIfChanged(vpiInput2, bundle.getString("VPI" + 2));
        setTextIfChanged(vpiInput3, bundle.getString("VPI" + 3));
        setTextIfChanged(vpiInput4, bundle.getString("VPI" + 4));
        setTextIfChanged(vpiInput5, bundle.getString("VPI" + 5));
        setTextIfChanged(vpiInput6, bundle.getString("VPI" + 6));

        // 设置用于Vci的输入框
        setTextIfChanged(vciInput0, bundle.getString("VCI" + 0));
        setTextIfChanged(vciInput1, bundle.getString("VCI" + 1));
        setTextIfChanged(vciInput2, bundle.getString("VCI" + 2));
        setTextIfChanged(vciInput3, bundle.getString("VCI" + 3));
        setTextIfChanged(vciInput4, bundle.getString("VCI" + 4));
        setTextIfChanged(vciInput5, bundle.getString("VCI" + 5));
        setTextIfChanged(vciInput6, bundle.getString("VCI" + 6));

        // 设置用于VLAN的输入框
        setTextIfChanged(vlanInput, bundle.getString("ptm0"));

        // Must follow the VLAN text update, because it reads the new text to set the checkbox.
        refreshVlanState();
    }


    /**
     * Empty; no view in the code shown registers this fragment as its focus listener.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }


    /**
     * Empty. The VLAN checkbox uses vlanCheckListener instead.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Checking the box when the field shows "-" restores vlanValue. If vlanValue is also "-", the
     * field gets "100" instead. Unchecking writes "-" and disables the field, and submitPtm later
     * sends that "-" unchanged.
     */
    private CompoundButton.OnCheckedChangeListener vlanCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.checkBox_vlan) {
                // 根据仪器当前VLAN设置应用界面的输入情况
                if (vlanCheckBox.isChecked()) {
                    if (vlanInput.getText().toString().equals("-")) {
                        if (vlanValue.equals("-")) {
                            vlanInput.setText("100");
                        } else {
                            vlanInput.setText(vlanValue);
                        }
                    }
                    vlanInput.setEnabled(true);
                } else {
                    vlanInput.setText("-");
                    vlanInput.setEnabled(false);
                }
            }
        }
    };

    /**
     * Runs every UI step of a change: it stores the status and draws lists, shows a spinner, and
     * starts the remote call on a worker thread.
     */
    @SuppressLint("HandlerLeak")
    protected class PvcHandler extends Handler   {

        /**
         * release sets this to null, after which showProgress and dismissProgress do nothing.
         */
        ProgressDialogHelper progressHelper = new ProgressDialogHelper();

        int lastWhat = -1;

        /**
         * A null title or message falls back to the idPrompt and idItIsOperating_PleaseWait
         * strings.
         */
        private synchronized void showProgress(String message) {
            showProgress(null, message);
        }

        private synchronized void showProgress(String title, String message) {
            if (title == null) {
                title = getString(R.string.idPrompt);
            }
            if (message == null) {
                message = getString(R.string.idItIsOperating_PleaseWait);
            }
            if (this.progressHelper != null) {
                this.progressHelper.showDialog(title, message);
            }
        }

        /**
         * The boolean comes from operationResult, chosen between the succeeded and failed strings.
         */
        private void showResultToast(boolean isSuccess) {
            final String resultText = getString(isSuccess ? R.string.idOperationSucceeded : R.string.idOperationFailed_PleaseTryAgain);
            Toast.makeText(appContext, resultText, Toast.LENGTH_SHORT).show();
        }

        private synchronized void dismissProgress() {
            if (progressHelper != null) {
                progressHelper.dismissDialog();
            }
        }

        /**
         * Called from onDestroy to close any open spinner.
         */
        public synchronized void release() {
            dismissProgress();
            progressHelper = null;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The cast of msg.obj is unchecked. After the list is drawn, a pending change
                // (pendingOperation 2) is cleared, its spinner closed and its result toasted. If
                // this refresh arrives before the worker has stored the result, the spinner stays
                // open until a later refresh.
                case msgRefreshList:
                    pvcList = (List<Map<String, String>>) msg.obj;
                    applyPvcList(pvcList);
                    XdslUtils.XLog.error("pvcShow：", "Const_idCmd4Handle_pvcShow完成");
                    synchronized (resultLock) {
                        // The null check comes first because comparing a null Integer with 2 would
                        // throw on unboxing.
                        if (pendingOperation == null || pendingOperation != 2) {
                            break;
                        }
                        pendingOperation = null;
                        dismissProgress();
                        showResultToast(operationResult);
                        String msgText = "更改PVC设置，完成为：" + msg.arg1;

                        break;
                    }
                // Only stored here; the submit methods read it later.
                case msgModemState:
                    modemState = (String) msg.obj;
                    break;
                // Copies the message's name, VPI and VCI into a new Bundle, keyed by ModemCommands
                // enum names, with the ChangeModemPvc operation. sendBundle runs on a new thread,
                // so this case returns at once.
                case msgChangePvc:
                    showProgress(getString(R.string.idItIsChangingPvcSetting_PleaseWait));
                    Bundle data = msg.getData();
                    String name = data.getString(keyName);
                    String vpi = data.getString(keyVpi);
                    String vci = data.getString(keyVci);
                    final Bundle args = new Bundle();
                    args.putString("EnumXdslOperations", ModemCommands.Operation.ChangeModemPvc.name());
                    args.putString(ModemCommands.PvcField.Name.name(), name);
                    args.putString(ModemCommands.PvcField.Vpi.name(), vpi);
                    args.putString(ModemCommands.PvcField.Vci.name(), vci);
                    // A RemoteException counts as a failed change. The result is then stored under
                    // the lock for the next refresh to report.
                    new Thread() {
                        @Override
                        public void run() {
                            boolean bOK;
                            try {
                                bOK = xdslManager.sendBundle(args);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                bOK = false;
                            }
                            synchronized (resultLock) {
                                pendingOperation = 2;
                                operationResult = bOK;
                            }
                        }
                    }.start();
                    String msgText = "更改PVC设置，为：" + name + vpi + vci;
                    break;
                // Same path as msgChangePvc with the ChangeModemPtm operation and no VCI. It also
                // sets pendingOperation to 2, so the same refresh completes it.
                case msgChangePtm:
                    showProgress(getString(R.string.idItIsChangingPTMSetting_PleaseWait));
                    Bundle bundle = msg.getData();
                    String ptmName = bundle.getString(keyName);
                    String ptmVpi = bundle.getString(keyVpi);
                    final Bundle args2 = new Bundle();
                    args2.putString("EnumXdslOperations", ModemCommands.Operation.ChangeModemPtm.name());
                    args2.putString(ModemCommands.PvcField.Name.name(), ptmName);
                    args2.putString(ModemCommands.PvcField.Vpi.name(), ptmVpi);
                    new Thread() {
                        @Override
                        public void run() {
                            boolean bOK;
                            try {
                                bOK = xdslManager.sendBundle(args2);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                bOK = false;
                            }
                            synchronized (resultLock) {
                                pendingOperation = 2;
                                operationResult = bOK;
                            }
                        }
                    }.start();
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Keeps at most one reference-counted dialog. For example, two showDialog calls raise the
         * count to 2. The first dismissDialog lowers it to 1 and keeps the dialog, and the second
         * closes it and sets the field to null.
         */
        class ProgressDialogHelper implements Runnable {
            ProgressDialog dialog;
            int refCount;
            String title;
            String message;
            ProgressDialogHelper() {
                this.refCount = 0;
                this.title = null;
                this.message = null;
            }

            /**
             * Starts run on a new thread, which shows the dialog using the title and message
             * stored by setTitleAndMessage.
             */
            private void runInBackground() {
                new Thread(this).start();
            }

            synchronized void dismissDialog() {
                if (dialog == null) {
                    return;
                }
                if (refCount > 1) {
                    --refCount;
                } else {
                    refCount = 0;
                    dialog.dismiss();
                    dialog = null;
                }
            }

            /**
             * While a dialog is open, a further call only raises the count and ignores its text.
             * Null text is replaced by an empty string.
             */
            synchronized void showDialog(String title, String message) {
                if (dialog != null) {
                    ++refCount;
                    return;
                }
                if (title == null) title = "";
                if (message == null) message = "";
                dialog = new ProgressDialog(appContext);
                if (dialog != null) {
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setTitle(title);
                    dialog.setMessage(message);
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.show();
                    ++refCount;
                }
            }

            /**
             * Returns this so that the call can be chained.
             */
            ProgressDialogHelper setTitleAndMessage(String title, String content) {
                this.title = title;
                this.message = content;
                return this;
            }

            @Override
            public void run() {
                showDialog(title, message);
            }
        }

        /**
         * Abstract Runnable with empty prepare, finish and reset hooks; a subclass supplies run.
         */
        abstract class PvcTask implements Runnable {

            ProgressDialogHelper helper = null;

            public void prepare() {
            }

            public void finish() {
            }

            private void reset() {
            }
        }
    }

    /**
     * 建立一个XdslManager
     */
    XdslManager xdslManager = new XdslManager(VDActivityModemSettingRouting.appContext, tabName) {

        // Once the service is bound, subscribes on a new thread to condition, PVC and modem-mode
        // data. A RemoteException is only printed.
        @Override
        protected void onServiceBound(ComponentName name, IBinder service) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        subscribe(new DataKind[]{
                                DataKind.Condtion, DataKind.Pvc, DataKind.ModemMode,
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        // Returns without posting when the list is null or empty, when its first bundle is null,
        // or when that bundle has no status under the idOperStatus label.
        @Override
        public void onCondition(final List<Bundle> conditionList) {
            int msgIdx;
            String status;
            if (conditionList == null) return;
            if (conditionList.isEmpty()) return;
            if (conditionList.get(0) == null) return;
            msgIdx = ParamLabels.ParamId.idOperStatus.ordinal();

            status = conditionList.get(0).getString(ParamLabels.KEY_LABELS[msgIdx]);
            if (status == null) return;
            Message msg = pvcHandler.obtainMessage(msgModemState, 0, 0, status);
            pvcHandler.sendMessage(msg);
        }

        // Converts the bundles with toMapList and posts them as msgRefreshList, so applyPvcList
        // runs on the handler's thread.
        @Override
        public void onPvc(final List<Bundle> pvcList) {
            if (pvcList != null) {
                Message msg = pvcHandler.obtainMessage(msgRefreshList, 0, 0, toMapList(pvcList));
                pvcHandler.sendMessage(msg);
            }
        }

        // Posts the converted modem-mode list under msgPvcListLoaded.
        @Override
        public void onModemMode(List<Bundle> modemModeList) {
            if (modemModeList != null) {
                Message msg = pvcHandler.obtainMessage(msgPvcListLoaded, 0, 0, toMapList(modemModeList));
                pvcHandler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the manager's data before release closes any spinner still open.
        xdslManager.stop();
        pvcHandler.release();
    }

    /**
     * Both strings are parsed and rebuilt without padding, so " 00 " and "035" become "0" and
     * "35". Non-numeric text throws NumberFormatException, but submitPvc has parsed both values
     * before calling. Returns true when pvcList is null. It returns false at the first entry whose
     * VPI and VCI both pass String.matches, and true otherwise.
     */
    private boolean isPvcUnique(String vpi, String vci) {
        vpi = vpi.trim();
        vci = vci.trim();
        int vpiInt = Integer.parseInt(vpi);
        int vciInt = Integer.parseInt(vci);
        vpi = vpiInt + "";
        vci = vciInt + "";
        if (pvcList == null) {
            return true;
        }
        boolean isUnique = false;
        for (int i = 0; i < pvcList.size(); ++i) {
            String vpiCompare, vciCompare;

            Map<String, String> pvcData = pvcList.get(i);
            vpiCompare = pvcData.get(keyVpi);
            if (vpiCompare == null) continue;
            if (!vpiCompare.matches(vpi)) continue;
            vciCompare = pvcData.get(keyVci);
            if (vciCompare == null) continue;
            if (!vciCompare.matches(vci)) continue;
            return isUnique;
        }
        return !isUnique;
    }

    /**
     * Blank input returns false with no toast. Returns true only when a message is posted, either
     * a change or a redraw for a duplicate. Every other failure toasts a hint and returns false.
     */
    private boolean submitPvc(String pvcName, String outerVpi, String outerVci) {
        if (StorageUtils.isBlank(outerVpi)) return false;
        if (StorageUtils.isBlank(outerVci)) return false;
        Toast tst;
        // For example, a status of "Training" blocks the change, while "Showtime" or an empty
        // status lets it through.
        if (!modemState.equals("Idle") && !modemState.contains("Showtime") && !modemState.contains("Shake") && !modemState.equals("")) {
            tst = Toast.makeText(appContext, R.string.msg_ModemisActivityNow, Toast.LENGTH_SHORT);
        } else {
            outerVpi = outerVpi.trim();
            outerVci = outerVci.trim();
            Integer outerVpiInt = -1;
            Integer outerVciInt = -1;
            String hintText = "";
            try {
                // Both values are parsed in one try, so a bad VPI skips the VCI parse and leads to
                // the idIncorrectDataInput hint.
                outerVpiInt = new Integer(outerVpi);
                outerVciInt = new Integer(outerVci);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                hintText = getString(R.string.idIncorrectDataInput);
            }
            if (hintText.equals("")) {
                // The accepted ranges are VPI 0 to 255 and VCI minVci to 65535.
                if (outerVpiInt < 0 || outerVpiInt > 255) {
                    hintText = getString(R.string.idVpiDataIsOnlyValidBetween);
                } else if (outerVciInt < minVci || outerVciInt > 65535) {
                    hintText = vciRangeMessage;
                } else if (!isPvcUnique(outerVpi, outerVci)) {
                    Toast.makeText(appContext, getString(R.string.idThisPvcSettingIsAlreadyExistent), Toast.LENGTH_SHORT).show();
                    // Reached only when pvcList is not null, since isPvcUnique returns true for a
                    // null list. Reposting the cached list redraws the slots with the modem's last
                    // values.
                    Message msg1 = pvcHandler.obtainMessage(msgRefreshList, pvcList);
                    pvcHandler.sendMessage(msg1);
                    return true;
                } else {
                    // The trimmed VPI and VCI go to the handler in the message data, which
                    // msgChangePvc reads back by the same keys.
                    Message msg1 = pvcHandler.obtainMessage(msgChangePvc);
                    Bundle bundle = new Bundle();
                    bundle.putString(keyName, pvcName);
                    bundle.putString(keyVpi, outerVpi);
                    bundle.putString(keyVci, outerVci);
                    msg1.setData(bundle);
                    pvcHandler.sendMessage(msg1);
                    return true;
                }
            }
            tst = Toast.makeText(appContext, hintText, Toast.LENGTH_SHORT);
        }
        tst.show();
        return false;
    }


    /**
     * 提交PTM（Packet Transfer Mode）设置的函数。
     * 该函数用于接收PTM名称和VPI值，并根据当前调制解调器的状态决定是否发送更改PTM设置的消息。
     *
     * @param ptmName PTM的名称。
     * @param ptmVpi  PTM的VPI值。
     * @return 如果已发送消息，返回true；否则返回false。
     */
    private boolean submitPtm(String ptmName, String ptmVpi) {
        // 检查ptmVpi是否为空字符串，如果是，则提交失败
        if (StorageUtils.isBlank(ptmVpi)) return false;

        Toast tst;
        // 检查当前调制解调器的状态，只有在特定状态下才能提交PTM设置
        if (!modemState.equals("Idle") && !modemState.contains("Showtime") && !modemState.contains("Shake") && !modemState.equals("")) {
            tst = Toast.makeText(appContext, R.string.msg_ModemisActivityNow, Toast.LENGTH_SHORT);
        } else {
            // "-" skips the numeric checks and goes straight to the comparison, so it can be
            // submitted as a change.
            ptmVpi = ptmVpi.trim();
            Integer ptmVpiInt = -1;
            String hintText = "";
            if (!ptmVpi.equals("-")) {
                try {
                    ptmVpiInt = new Integer(ptmVpi);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    hintText = getString(R.string.idIncorrectDataInput);
                    tst = Toast.makeText(appContext, hintText, Toast.LENGTH_SHORT);
                    tst.show();
                    return false;
                }
                // 检查ptmVpiInt是否在有效范围内，如果不在，则提交失败
                if (hintText.equals("")) {
                    // For example, 0 and 4091 are rejected, while 1 and 4090 are accepted.
                    if (ptmVpiInt < 1 || ptmVpiInt > 4090) {
                        hintText = getString(R.string.idVLANDataIsOnlyValidBetween);
                        tst = Toast.makeText(appContext, hintText, Toast.LENGTH_SHORT);
                        tst.show();
                        return false;
                    }
                }
            }
            // 检查当前VPI是否与待提交的VPI相同，如果相同，则提示已存在并刷新列表
            if (pvcList.get(pvcList.size() - 1).get("VPI").matches(ptmVpi)) {
                Toast.makeText(appContext, getString(R.string.idThisPTMSettingIsAlreadyExistent), Toast.LENGTH_SHORT).show();
                Message msg1 = pvcHandler.obtainMessage(msgRefreshList, pvcList);
                pvcHandler.sendMessage(msg1);
                return true;
            } else {
                // 构造并发送改变PTM设置的消息
                Message msg1 = pvcHandler.obtainMessage(msgChangePtm);
                Bundle bundle = new Bundle();
                bundle.putString(keyName, ptmName);
                bundle.putString(keyVpi, ptmVpi);
                msg1.setData(bundle);
                pvcHandler.sendMessage(msg1);
                return true;
            }
        }
        tst.show();
        return false;
    }

    /**
     * Maps button pvcN to vpiInputN and vciInputN with the name " aal5-(N+1) ", and the PTM button
     * to vlanInput with the name "ptm0".
     */
    protected class PvcClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean isSubmited = false;
            String aal5Name = null;
            String aal5Vpi = null;
            String aal5Vci = null;
            switch (v.getId()) {
                case R.id.pvc0:
                    selectedVpi = vpiInput0.getText().toString();
                    selectedVci = vciInput0.getText().toString();
                    // The surrounding spaces stay in the name that is sent in the bundle.
                    aal5Name = " aal5-1 ";
                    aal5Vpi = selectedVpi;
                    aal5Vci = selectedVci;
                    isSubmited = submitPvc(aal5Name, aal5Vpi, aal5Vci);

                    break;
                case R.id.pvc1:
                    selectedVpi = vpiInput1.getText().toString();
                    selectedVci = vciInput1.getText().toString();
                    aal5Name = " aal5-2 ";
                    aal5Vpi = selectedVpi;
                    aal5Vci = selectedVci;
                    isSubmited = submitPvc(aal5Name, aal5Vpi, aal5Vci);

                    break;
                case R.id.pvc2:
                    selectedVpi = vpiInput2.getText().toString();
                    selectedVci = vciInput2.getText().toString();
                    aal5Name = " aal5-3 ";
                    aal5Vpi = selectedVpi;
                    aal5Vci = selectedVci;
                    isSubmited = submitPvc(aal5Name, aal5Vpi, aal5Vci);

                    break;
                case R.id.pvc3:
                    selectedVpi = vpiInput3.getText().toString();
                    selectedVci = vciInput3.getText().toString();
                    aal5Name = " aal5-4 ";
                    aal5Vpi = selectedVpi;
                    aal5Vci = selectedVci;
                    isSubmited = submitPvc(aal5Name, aal5Vpi, aal5Vci);

                    break;
                case R.id.pvc4:
                    selectedVpi = vpiInput4.getText().toString();
                    selectedVci = vciInput4.getText().toString();
                    aal5Name = " aal5-5 ";
                    aal5Vpi = selectedVpi;
                    aal5Vci = selectedVci;
                    isSubmited = submitPvc(aal5Name, aal5Vpi, aal5Vci);

                    break;
                case R.id.pvc5:
                    selectedVpi = vpiInput5.getText().toString();
                    selectedVci = vciInput5.getText().toString();
                    aal5Name = " aal5-6 ";
                    aal5Vpi = selectedVpi;
                    aal5Vci = selectedVci;
                    isSubmited = submitPvc(aal5Name, aal5Vpi, aal5Vci);

                    break;
                case R.id.pvc6:
                    selectedVpi = vpiInput6.getText().toString();
                    selectedVci = vciInput6.getText().toString();
                    aal5Name = " aal5-7 ";
                    aal5Vpi = selectedVpi;
                    aal5Vci = selectedVci;
                    isSubmited = submitPvc(aal5Name, aal5Vpi, aal5Vci);

                    break;
                // The PTM case falls through to default, which only breaks.
                case R.id.button_PTM_set:
                    selectedVpi = vlanInput.getText().toString();
                    aal5Name = "ptm0";
                    aal5Vpi = selectedVpi;
                    isSubmited = submitPtm(aal5Name, aal5Vpi);

                default:
                    break;
            }
        }

    }

}
