/*
 * Hosts the modem emulation screen: it inflates the layout, refuses to start while a Wi-Fi gateway
 * is available, and hands the session lifecycle to an EmulationTask built as an
 * EmulationController. The nested ModemViews binds every status and VPI/VCI view and shows a
 * progress layout and an initializing title. It swaps in the final title only after both the line
 * standard and the channel data have arrived. EmulationController and its helpers call back into
 * postStatus and applyModemInfo. A double back press, a close broadcast or an exit dialog all end
 * in emulation.shutdown(), while onDestroy stops the task and releases the service binding.
 */
package com.ralvivan.function.modem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.support.util.SystemProperties2;
import com.ralvivan.watermelon.R;

import io.text.util.config.DeviceConfig;

import java.util.List;
import java.util.Map;

public class ActivityModem extends BaseActivity {

    static final String TAG = "ActivityModem";

    /**
     * Lets another component end the session: a broadcast carrying the close action runs the same
     * shutdown path as the exit dialogs. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("BROADCAST_ACTION_CLOSE_XDSL")) {
                emulation.shutdown();
            }
        }
    };

    /**
     * Progress container looked up by ModemViews.bindViews; it stays visible until updateTitle
     * sees both ready flags set.
     */
    public LinearLayout progressLayout;

    public Handler handler;


    /**
     * Created by EmulationController.initHub once the xDSL service is bound, and null before that.
     */
    public ExclusionChecker modemHub;

    /**
     * Registers closeReceiver on this activity's context for the single close action.
     */
    public void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
        this.registerReceiver(closeReceiver, filter);
    }

    /**
     * Returns true when no Wi-Fi gateway is detected and emulation may go ahead. Otherwise it
     * shows a blocking dialog and returns false. Either button finishes the activity, and the
     * positive one first opens the system Settings screen in a new task. The caller must therefore
     * not bind the service when this returns false.
     */
    boolean checkWifiConflict() {
        if (XdslUtils.isWifiGatewayAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.idPleaseTurnOffWifi))
                    .setMessage(getString(R.string.idCheckedOutYourWifiConflictWithDsl_PleaseTurnOffWifiAndTryAgian));
            builder.setPositiveButton(getString(R.string.idGoToTurnOffWifi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings",
                            "com.android.settings.Settings");
                    intent.setComponent(component);
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.idTryLater), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // If the dialog could be dismissed, the user would be left on a screen whose service
            // was never bound, because onCreate has already returned.
            builder.setCancelable(false);
            builder.create().show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before ModemViews is constructed, because its constructor
        // resolves every view by id.
        setContentView(R.layout.modem3);

        // Registered before the possible early return below, because onDestroy always unregisters
        // closeReceiver and the platform throws when a receiver that was never registered is
        // unregistered.
        registerCloseReceiver();
        // Constructing ModemViews binds the views and calls resetViews, which shows the progress
        // layout and the initializing title.
        views = new ModemViews();

        // On a Wi-Fi conflict the service is left unbound and the dialog buttons finish the
        // activity instead.
        if (!checkWifiConflict()) {
            return;
        }

        // Starts the xDSL manager; when it reports the service bound,
        // XdslConnectionManager.onServiceBound calls initHub and applyModemMain.
        emulation.bindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.unregisterReceiver(closeReceiver);
        // Dismisses a progress dialog left by shutdown so it is not kept on a window that is being
        // destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Also runs when onCreate returned early on a Wi-Fi conflict; stop() returns at once when
        // no session is running, so a session that never started is left alone.
        emulation.stop();
        emulation.unbindService();
    }

    /**
     * Time of the last back press that only showed the hint. It starts at 0, and since the clock
     * is far above 2000 ms, the first press always shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Back needs two presses within 2000 ms to exit. Example: presses at t=0 and t=1500 ms show
     * the hint, then call shutdown(); presses at t=0 and t=2500 ms show the hint twice. Back is
     * consumed either way, so the default finish never runs, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.idPressAgainToExitTest),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                emulation.shutdown();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Common base for the controller and its timer and worker parts. Subclasses must supply stop()
     * and start2(), and the other hooks default to doing nothing. isRunning() reports the running
     * flag, which each subclass sets and clears itself.
     */
    protected abstract static class EmulationTask {
        protected boolean running = false;
        protected boolean restartable = true;

        public void bindService() {
        }

        public void unbindService() {
        }

        public abstract void stop();

        public void shutdown() {
        }

        public boolean isRunning() {
            return running;
        }

        public abstract void start2();

        public void onCancel() {
        }

        public void onScreenOff() {
        }

        public void onScreenOn() {
        }

        /**
         * Saves the system screen-off timeout and replaces it with -1, then writes the saved value
         * back. A savedTimeout of 0 means nothing is saved, so restore() does nothing unless
         * disable() read a non-zero value.
         */
        static class ScreenTimeoutHolder {
            int savedTimeout;
            Context context;

            public ScreenTimeoutHolder(Context context) {
                this.savedTimeout = 0;
                this.context = null;
                this.context = context;
            }

            /**
             * Reads the current timeout and, if it is non-zero, retries writing -1 up to three
             * times, stopping after the first write that reports success. A missing setting is
             * only logged and leaves savedTimeout unchanged.
             */
            public void disable() {
                ContentResolver resolver = this.context.getContentResolver();
                try {
                    this.savedTimeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
                    if (this.savedTimeout != 0) {
                        boolean settingResult = false;
                        // Attempting to configure three times can also fail.
                        for (int times = 0; times < 3; times++) {
                            if (settingResult) {
                                break;
                            }

                            settingResult = Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1);
                        }
                    }
                } catch (Settings.SettingNotFoundException exc) {
                    exc.printStackTrace();
                }
            }

            /**
             * Writes the saved value back in up to three attempts and sleeps one second after each
             * attempt, including a successful one, so even a first-try success blocks the calling
             * thread for about a second. Clearing savedTimeout afterwards turns a second restore()
             * into a no-op, even if every write failed.
             */
            public void restore() {
                if (this.savedTimeout != 0) {
                    boolean settingResult = false;
                    for (int times = 0; times < 3; times++) {
                        if (settingResult) {
                            break;
                        }

                        settingResult = Settings.System.putInt(this.context.getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT, this.savedTimeout);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException exc) {
                            exc.printStackTrace();
                        }
                    }

                    this.savedTimeout = 0;
                }
            }
        }
    }

    /**
     * The single task the activity drives. Every lifecycle path goes through this reference,
     * including the ones the helper classes reach via controller.activity.emulation.
     */
    EmulationTask emulation = new EmulationController(this);

    /**
     * Created and shown by shutdown(), and dismissed by ExitTimerThread or onDestroy.
     */
    ProgressDialog progressDialog;

    /**
     * Holds the screen's views and two readiness flags. statusReady is set once a line standard
     * has been shown, and dataReady once channel data has been applied. updateTitle hides the
     * progress layout only when both are true, and resetViews clears both.
     */
    class ModemViews {
        public LinearLayout contentLayout;

        public LinearLayout bottomLayout;

        private TextView brand1;

        private TextView brand2;

        LinearLayout.LayoutParams layoutParams;

        public Button actionButton;

        public TextView statusText;

        public TextView keyStandText;

        public TextView standText;

        public TextView routeModeText;

        public TextView vci0;

        public TextView vci1;

        public TextView vci2;

        public TextView vci3;

        public TextView vci4;

        public TextView vci5;

        public TextView vci6;

        public TextView vpi0;

        public TextView vpi1;

        public TextView vpi2;

        public TextView vpi3;

        public TextView vpi4;

        public TextView vpi5;

        public TextView vpi6;

        public TextView text1;

        public TextView text2;

        public TextView text3;

        public TextView text4;

        public TextView text5;

        public TextView text6;

        boolean statusReady = false;

        boolean dataReady = false;

        public ModemViews() {
            bindViews();
        }

        /**
         * Looks up every view, decides whether the standard row is visible, resets all values to
         * '-', and applies the reduced layout for one device type. Called from the constructor,
         * and again by refreshModemType when the stored modem type changes.
         */
        private ModemViews bindViews() {
            progressLayout = (LinearLayout) findViewById(R.id.progressbarLinerLayout);

            brand2 = (TextView) findViewById(R.id.modem_brand2);
            brand1 = (TextView) findViewById(R.id.modem_brand1);
            actionButton = (Button) findViewById(R.id.buttonModem);
            statusText = (TextView) findViewById(R.id.textViewModem);
            keyStandText = (TextView) findViewById(R.id.KeyModemStand);
            standText = (TextView) findViewById(R.id.ModemStand);
            routeModeText = (TextView) findViewById(R.id.ModemStand_routemode);

            vci0 = (TextView) findViewById(R.id.VCI0);
            vci1 = (TextView) findViewById(R.id.VCI1);
            vci2 = (TextView) findViewById(R.id.VCI2);
            vci3 = (TextView) findViewById(R.id.VCI3);
            vci4 = (TextView) findViewById(R.id.VCI4);
            vci5 = (TextView) findViewById(R.id.VCI5);
            vci6 = (TextView) findViewById(R.id.VCI6);

            vpi0 = (TextView) findViewById(R.id.VPI0);
            vpi1 = (TextView) findViewById(R.id.VPI1);
            vpi2 = (TextView) findViewById(R.id.VPI2);
            vpi3 = (TextView) findViewById(R.id.VPI3);
            vpi4 = (TextView) findViewById(R.id.VPI4);
            vpi5 = (TextView) findViewById(R.id.VPI5);
            vpi6 = (TextView) findViewById(R.id.VPI6);
            text1 = (TextView) findViewById(R.id.text1);
            text2 = (TextView) findViewById(R.id.text2);
            text3 = (TextView) findViewById(R.id.text3);
            text4 = (TextView) findViewById(R.id.text4);
            text5 = (TextView) findViewById(R.id.text5);
            text6 = (TextView) findViewById(R.id.text6);
            // The standard row is shown when either the MODEM_TYPE system property or the stored
            // config value equals one particular string; otherwise both its label and its value
            // are hidden.
            if (!SystemProperties2.get("MODEM_TYPE").equals("Conexant")
                    && !StorageUtils.getConfigString(SenterApplication.getAppContext(), "MODEM_TYPE").equals("Conexant")) {
                keyStandText.setVisibility(View.GONE);
                standText.setVisibility(View.GONE);
            } else {
                keyStandText.setVisibility(View.VISIBLE);
                standText.setVisibility(View.VISIBLE);
            }
            // Resetting after the lookups puts the progress layout and the '-' placeholders back
            // whenever the views are rebound.
            resetViews();
            // For device type "03", only slot 0 stays visible, together with the route mode text.
            // An exception from reading the device config is only logged, and the layout is left
            // as set above.
            try {
                if (DeviceConfig.getCurrent().getType().equals("03")) {
                    vci1.setVisibility(View.GONE);
                    vci2.setVisibility(View.GONE);
                    vci3.setVisibility(View.GONE);
                    vci4.setVisibility(View.GONE);
                    vci5.setVisibility(View.GONE);
                    vci6.setVisibility(View.GONE);

                    vpi1.setVisibility(View.GONE);
                    vpi2.setVisibility(View.GONE);
                    vpi3.setVisibility(View.GONE);
                    vpi4.setVisibility(View.GONE);
                    vpi5.setVisibility(View.GONE);
                    vpi6.setVisibility(View.GONE);
                    text1.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    text3.setVisibility(View.GONE);
                    text4.setVisibility(View.GONE);
                    text5.setVisibility(View.GONE);
                    text6.setVisibility(View.GONE);
                    keyStandText.setVisibility(View.VISIBLE);
                    routeModeText.setVisibility(View.VISIBLE);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            return this;
        }

        /**
         * Switches to the final title and hides the progress layout only when both flags are set.
         * It can be called after each half of the data arrives, and it acts only on the second
         * call.
         */
        private void updateTitle() {
            if (statusReady && dataReady) {
                setTitle(getString(R.string.icon_ModemEmulation));
                progressLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Copies the MODEM_TYPE system property into the stored config when the two differ, and
         * rebinds the views unless the new value contains "VD". Rebinding calls resetViews, which
         * clears both ready flags. So when the type changes during a status or data update, the
         * screen returns to its initializing state until further updates set the flags again.
         */
        public ModemViews refreshModemType() {
            String storedType = StorageUtils.getConfigString(SenterApplication.getAppContext(), "MODEM_TYPE");
            String currentType = SystemProperties2.get("MODEM_TYPE");
            if (!storedType.equals(currentType)) {
                StorageUtils.setConfigStringLiteral(SenterApplication.getAppContext(), "MODEM_TYPE",
                        SystemProperties2.get("MODEM_TYPE"));
                if (!currentType.contains("VD")) {
                    bindViews();
                }
            }
            return this;
        }

        /**
         * Leaves the view untouched when its trimmed text already matches the trimmed new text,
         * and shows null as an empty string. The comparison uses String.matches, so the new text
         * acts as a regular expression over the whole current text; for plain values such as "35"
         * against "35", that is an exact match.
         */
        private void setTextIfChanged(TextView tv, String txt) {
            if (tv == null) {
                return;
            }
            txt = txt == null ? "" : txt;
            if (tv.getText().toString().trim().matches(txt.trim())) {
                return;
            }
            tv.setText(txt);
        }

        /**
         * Created on the thread that builds ModemViews (the one running onCreate), so runnables
         * posted from other threads update the views there.
         */
        Handler uiHandler = new Handler();

        /**
         * Latest standard handed to postStatus; it is null when the condition data lacked the
         * standard key.
         */
        String pendingStatus = "";

        /**
         * Maps the raw standard to its display form, shows it and marks the status ready. A null
         * pendingStatus leaves everything unchanged.
         */
        Runnable statusUpdater = new Runnable() {
            @Override
            public void run() {
                if (null != pendingStatus) {
                    pendingStatus = XdslUtils.ModemModeMapper.toDisplayMode(pendingStatus);
                    standText.setText(pendingStatus);
                    statusReady = true;

                    // If the modem type changed, this rebinds the views and clears both flags, and
                    // updateTitle below then does nothing.
                    getActivity().views.refreshModemType();
                    updateTitle();
                }
            }
        };

        /**
         * Removing any queued runnable before posting means that when several statuses arrive
         * before the UI thread runs, only the last one is applied.
         */
        public void postStatus(String status) {
            uiHandler.removeCallbacks(statusUpdater);
            this.pendingStatus = status;
            uiHandler.post(statusUpdater);
        }

        /**
         * Fills the seven VPI/VCI slots from the channel list. Each map's name is matched by
         * substring: aal5-1 to aal5-7 fill slots 0 to 6, while pppoa-1 and ipoe-1 also fill slot 0
         * and set the route mode text. Later channels overwrite earlier ones for the same slot. An
         * empty list changes nothing and leaves dataReady false.
         */
        public void applyModemInfo(List<Map<String, String>> params) {
            int paramCount = params.size();
            if (paramCount > 0) {
                Bundle bundle = new Bundle();
                for (int index = 0; index < paramCount; index++) {
                    Map<String, String> channel = params.get(index);
                    // Maps without a name key are skipped.
                    if (channel.containsKey("name")) {
                        String name = channel.get("name");
                        if (name.contains("pppoa-1")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME1", name);
                            bundle.putString("VCI0", vci);
                            bundle.putString("VPI0", vpi);
                            routeModeText.setText(getString(R.string.idroutemode));
                        }

                        // Example: a list holding only an aal5-1 channel with VPI 0 and VCI 35
                        // writes those values into slot 0 and sets bridge mode. Slots 1 to 6 then
                        // have no bundle entry, so setTextIfChanged sets them to an empty string,
                        // replacing the '-' placeholders.
                        if (name.contains("aal5-1")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME0", "aal5-1");
                            bundle.putString("VCI0", vci);
                            bundle.putString("VPI0", vpi);
                            routeModeText.setText(getString(R.string.idbridgemode));
                        }

                        if (name.contains("aal5-2")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME1", "aal5-2");
                            bundle.putString("VCI1", vci);
                            bundle.putString("VPI1", vpi);
                        }

                        if (name.contains("aal5-3")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME2", "aal5-3");
                            bundle.putString("VCI2", vci);
                            bundle.putString("VPI2", vpi);
                        }

                        if (name.contains("aal5-4")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME3", "aal5-4");
                            bundle.putString("VCI3", vci);
                            bundle.putString("VPI3", vpi);
                        }

                        if (name.contains("aal5-5")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME4", "aal5-5");
                            bundle.putString("VCI4", vci);
                            bundle.putString("VPI4", vpi);
                        }

                        if (name.contains("aal5-6")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME5", "aal5-6");
                            bundle.putString("VCI5", vci);
                            bundle.putString("VPI5", vpi);
                        }

                        if (name.contains("aal5-7")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME6", "aal5-7");
                            bundle.putString("VCI6", vci);
                            bundle.putString("VPI6", vpi);
                        }

                        if (name.contains("ipoe-1")) {
                            String vci = channel.get("VCI");
                            String vpi = channel.get("VPI");

                            bundle.putString("NAME1", name);
                            bundle.putString("VCI0", vci);
                            bundle.putString("VPI0", vpi);
                            routeModeText.setText(" IPoE ");
                        }
                    }
                }

                // 仅在内容变化时更新
                setTextIfChanged(vpi0, bundle.getString("VPI0"));
                setTextIfChanged(vpi1, bundle.getString("VPI1"));
                setTextIfChanged(vpi2, bundle.getString("VPI2"));
                setTextIfChanged(vpi3, bundle.getString("VPI3"));
                setTextIfChanged(vpi4, bundle.getString("VPI4"));
                setTextIfChanged(vpi5, bundle.getString("VPI5"));
                setTextIfChanged(vpi6, bundle.getString("VPI6"));
                setTextIfChanged(vci0, bundle.getString("VCI0"));
                setTextIfChanged(vci1, bundle.getString("VCI1"));
                setTextIfChanged(vci2, bundle.getString("VCI2"));
                setTextIfChanged(vci3, bundle.getString("VCI3"));
                setTextIfChanged(vci4, bundle.getString("VCI4"));
                setTextIfChanged(vci5, bundle.getString("VCI5"));
                setTextIfChanged(vci6, bundle.getString("VCI6"));
                // Every slot is enabled, whether or not it received a value.
                vci0.setEnabled(true);
                vci1.setEnabled(true);
                vci2.setEnabled(true);
                vci3.setEnabled(true);
                vci4.setEnabled(true);
                vci5.setEnabled(true);
                vci6.setEnabled(true);
                vpi0.setEnabled(true);
                vpi1.setEnabled(true);
                vpi2.setEnabled(true);
                vpi3.setEnabled(true);
                vpi4.setEnabled(true);
                vpi5.setEnabled(true);
                vpi6.setEnabled(true);

                // Set even when no name matched, because this branch depends only on the list
                // being non-empty.
                dataReady = true;
                getActivity().views.refreshModemType();
                updateTitle();
            }
        }

        /**
         * Cancels a queued status update, so a stale standard cannot mark the status ready after
         * the reset. It then shows the progress layout and the initializing title and puts '-'
         * into every slot and the standard. Finally it wires the action button to the task's
         * onCancel, which asks for exit confirmation.
         */
        public void resetViews() {
            uiHandler.removeCallbacks(statusUpdater);
            progressLayout.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.idssssModemEnulation__Initializing));
            vci0.setText("-");
            vci1.setText("-");
            vci2.setText("-");
            vci3.setText("-");
            vci4.setText("-");
            vci5.setText("-");
            vci6.setText("-");

            vpi0.setText("-");
            vpi1.setText("-");
            vpi2.setText("-");
            vpi3.setText("-");
            vpi4.setText("-");
            vpi5.setText("-");
            vpi6.setText("-");
            standText.setText("-");

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emulation.onCancel();
                }
            });

            statusReady = false;
            dataReady = false;
        }

        /**
         * True only when both halves have arrived; XdslConnectionManager stops forwarding updates
         * once this is true.
         */
        public boolean isReady() {
            return statusReady && dataReady;
        }

        /**
         * Returns the outer activity, so runnables read its current views field.
         */
        final ActivityModem getActivity() {
            return ActivityModem.this;
        }
    }

    /**
     * Assigned once in onCreate, after setContentView.
     */
    ModemViews views = null;
}
