/*
 * Runs an interactive red light test screen where three buttons, or the keys 1, 2 and 3, turn the
 * light steady on, turn it off, or switch it between steady and flashing, all through one
 * RedLightController. The controller reports each on or off change as a message to
 * LightStateHandler, which sets both toggle buttons on the main thread. The mode used for opening,
 * steady or flashing, is read from storage in onCreate and written back when the screen is left
 * with a double back press. ScreenStateReceiver is registered in onCreate and unregistered in
 * onDestroy, and it stops flashing while the screen is off and restarts it when the screen comes
 * back on.
 */
package com.ralvivan.function.redlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

public class ActRedLightTest extends BaseActivity {
    private static final String TAG = "Act_RedLight";
    /**
     * Storage key for the last chosen mode, whose value is STATE_ON or STATE_FLASH.
     */
    private static final String KEY_STATE = "key_rl_state";
    private static final String STATE_ON = "RL_ON";
    private static final String STATE_FLASH = "RL_FLASH";
    private ToggleButton ledSwitcher;
    private ToggleButton flashlightSwitch;
    /**
     * Mode that openLight uses: STATE_FLASH starts flashing, and any other value turns the light
     * steady on.
     */
    private String currentState = STATE_ON;
    private RedLightController controller = null;
    private Handler handler = null;
    private long lastBackPressTime = 0;
    /**
     * Records whether Contract has been told that the light opened, so onLightOpened and
     * onLightClosed are each sent once per open and close cycle, however often the buttons are
     * pressed.
     */
    boolean lightOn = false;
    /**
     * Mirrors keys 1 to 3 in onKeyDown: open, close, and btnCW2HZ switching between steady and
     * flashing. Both opening and switching mark the light as on.
     */
    View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.btnOpenRL:
                openLight();
                if (!lightOn) {
                    io.text.device.control.Contract.getInstance().onLightOpened();
                    lightOn = true;
                }
                break;
            case R.id.btnCloseRL:
                closeLight();
                break;
            case R.id.btnCW2HZ:
                toggleFlash();
                if (!lightOn) {
                    io.text.device.control.Contract.getInstance().onLightOpened();
                    lightOn = true;
                }
                break;
        }
    };

    private void setToggles(boolean on) {
        flashlightSwitch.setChecked(on);
        ledSwitcher.setChecked(on);
    }

    /**
     * Stops any flash thread before turning the light off, so that thread cannot light it again
     * afterwards.
     */
    private void closeLight() {
        if (controller != null) {
            if (controller.isRunning()) {
                controller.stopFlashing();
            }
            controller.turnOff();
        }
        if (lightOn) {
            io.text.device.control.Contract.getInstance().onLightClosed();
            lightOn = false;
        }
        // Resets the shared flag that FlashThread loops on; startFlashing sets it again before it
        // starts a new thread.
        RedLightController.flashing = false;
    }

    /**
     * Called only on the exit path. The mode is saved only when a controller exists, so that the
     * next onCreate reopens in the same steady or flashing mode.
     */
    private void saveStateAndStop() {
        if (controller != null) {
            controller.turnOff();
            controller.stopFlashing();
            StorageUtils.setConfigStringLiteral(this, KEY_STATE, currentState);
        }
        if (lightOn) {
            io.text.device.control.Contract.getInstance().onLightClosed();
            lightOn = false;
        }
    }

    /**
     * Chooses by whether a flash thread is alive, not by currentState. Flashing becomes steady on,
     * because stopFlashing turns the light off and turnOn then lights it again; any other case
     * starts flashing. The new mode is kept for openLight and for saving.
     */
    private void toggleFlash() {
        if (controller != null) {
            if (controller.isRunning()) {
                controller.stopFlashing();
                controller.turnOn();
                currentState = STATE_ON;
                RedLightController.flashing = false;
            } else {
                controller.startFlashing();
                currentState = STATE_FLASH;
            }
        }
    }

    private void openLight() {
        if (controller != null) {
            // Any value other than STATE_FLASH, including an unexpected stored string, lights the
            // lamp steadily.
            if (currentState.equals(STATE_ON) || !currentState.equals(STATE_FLASH)) {
                controller.turnOn();
            } else {
                controller.startFlashing();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_redlight);
        ledSwitcher = findViewById(R.id.led_switcher);
        flashlightSwitch = findViewById(R.id.flashlight_header);
        Button btnOpenRL = (Button) findViewById(R.id.btnOpenRL);
        Button btnCloseRL = (Button) findViewById(R.id.btnCloseRL);
        Button btnCW2HZ = (Button) findViewById(R.id.btnCW2HZ);
        btnOpenRL.setOnClickListener(clickListener);
        btnCloseRL.setOnClickListener(clickListener);
        btnCW2HZ.setOnClickListener(clickListener);
        // The handler uses the main looper because the flash thread sends its on and off messages
        // from its own thread, and the toggles may only be changed on the UI thread.
        handler = new LightStateHandler(getMainLooper());
        if (controller == null) {
            controller = new RedLightController(handler);
        }
        // Restores the mode that saveStateAndStop wrote; a missing or empty value falls back to
        // steady on.
        currentState = StorageUtils.getConfigString(this, KEY_STATE);
        if (currentState == null || currentState.equals("")) {
            currentState = STATE_ON;
        }
        // Paired with unregister in onDestroy; the pair must stay matched, since unregistering a
        // receiver that was never registered throws.
        screenReceiver.register();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopFlashing joins the flash thread and turns the light off; a steady light is left as
        // it is.
        if (controller != null && controller.isRunning()) {
            controller.stopFlashing();
        }
        screenReceiver.unregister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                openLight();
                if (!lightOn) {
                    io.text.device.control.Contract.getInstance().onLightOpened();
                    lightOn = true;
                }
                return true;
            case KeyEvent.KEYCODE_2:
                closeLight();
                return true;
            case KeyEvent.KEYCODE_3:
                toggleFlash();
                if (!lightOn) {
                    io.text.device.control.Contract.getInstance().onLightOpened();
                    lightOn = true;
                }
                return true;
            // Exiting needs two back presses within 2000 ms. If the first press comes at 10000 ms,
            // the toast shows and 10000 is stored; a second press at 11500 gives 1500, which is
            // not over 2000, so the mode is saved, the light is stopped and the activity finishes.
            // Because lastBackPressTime starts at 0, the first press always shows the toast.
            case KeyEvent.KEYCODE_BACK: {
                long curTime = System.currentTimeMillis();
                if (curTime - lastBackPressTime > 2000) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.idPressAgainToExitTest),
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = curTime;
                } else {
                    saveStateAndStop();
                    finish();
                }
            }
            // Back is always consumed, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

    // Pauses flashing while the screen is off and resumes it when the screen comes back on
    class ScreenStateReceiver extends BroadcastReceiver {

        /**
         * Has three states. Null means no screen-off has been handled since the last screen-on,
         * true means flashing was stopped at screen-off and must restart, and false means nothing
         * was flashing.
         */
        Boolean pendingResume = null;

        public void resumeFlash() {
            if (pendingResume != null && pendingResume) {
                controller.startFlashing();
            }
            pendingResume = null;
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on and off broadcasts reach only receivers registered at runtime, which is
            // why registration is done from code.
            registerReceiver(screenReceiver, filter);
        }

        public void unregister() {
            unregisterReceiver(screenReceiver);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (pendingResume != null && pendingResume) {
                    controller.startFlashing();
                }
                pendingResume = null;

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Only the first screen-off after a screen-on is handled. Otherwise a repeated
                // screen-off would find no thread running and overwrite true with false, losing
                // the restart.
                if (pendingResume == null) {
                    if (controller.isRunning()) {
                        controller.stopFlashing();
                        pendingResume = true;
                        // stopFlashing leaves the light off, so it is lit steadily again while the
                        // screen is off.
                        controller.turnOn();
                    } else {
                        pendingResume = false;
                    }
                }
            }
        }
    }

    class LightStateHandler extends Handler {
        LightStateHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Keeps both toggles in step with the last on or off change; other message codes
                // are ignored.
                case RedLightController.LIGHT_ON_FLAG: {
                    setToggles(true);
                }
                break;
                case RedLightController.LIGHT_OFF_FLAG: {
                    setToggles(false);
                }
                break;
            }

        }
    }
}
