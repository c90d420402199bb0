/*
 * Runs a cable wiring test screen with eight lamp images, one per wire position reported by the
 * analyser. On every resume an ExclusionChecker decides whether the cable tester function may run
 * and posts the result to messageHandler. A pass shows the start and stop buttons, and a fail
 * finishes the activity. The ResponseAnalyser is built with this activity, and onEvent forwards
 * its type 172 events carrying a wire number to the handler, which lights the matching lamp. A
 * broadcast with ACTION_CLOSE_CABLE stops the analyser and closes the screen.
 */
package com.ralvivan.function.cablecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.device.DeviceInfo;
import app.analysis.serial.ResponseAnalyser;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.support.openapi.ServiceController;
import com.ralvivan.watermelon.R;

/**
 * 线序测试窗口
 */
public class CableCheckActivity extends BaseActivity implements ServiceController.ServiceEventListener {



    /**
     * Registered in onCreate and unregistered in onDestroy, so the broadcast only acts while the
     * activity exists.
     */
    public static final String ACTION_CLOSE_CABLE = "closecable";

    public final String tag = "CableTestActivity";

    /**
     * Set to null after every stop; the start button builds a new one when needed.
     */
    public ResponseAnalyser cableTester;
    public ExclusionChecker cableController;

    public ImageView lamp1, lamp2, lamp3, lamp4, lamp5, lamp6, lamp7, lamp8;
    public Button startButton, stopButton;


    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CLOSE_CABLE)) {
                if (cableTester != null) {
                    cableTester.stop();
                    cableTester = null;
                }
                finish();
            }
        }
    };

    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE_CABLE);
        registerReceiver(closeReceiver, filter);
    }

    private void initView() {
        lamp1 = findViewById(R.id.imageView1);
        lamp2 = findViewById(R.id.imageView2);
        lamp3 = findViewById(R.id.imageView3);
        lamp4 = findViewById(R.id.imageView4);
        lamp5 = findViewById(R.id.imageView5);
        lamp6 = findViewById(R.id.imageView6);
        lamp7 = findViewById(R.id.imageView7);
        lamp8 = findViewById(R.id.imageView8);
        // The lamps must all be found before this call, since resetting touches all eight.
        resetAllLamps();



        startButton = findViewById(R.id.button1);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllLamps();
                if (cableTester == null) {
                    cableTester = new ResponseAnalyser(CableCheckActivity.this);
                }
                // The start button is disabled only when start succeeds, but a probe is sent
                // either way.
                if(cableTester.start()) {
                    startButton.setEnabled(false);
                }
                cableTester.sendProbe();
            }
        });
        stopButton = findViewById(R.id.button2);
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the reference makes the next start build a fresh analyser.
                if (cableTester != null) {
                    cableTester.stop();
                    cableTester = null;
                }
                startButton.setEnabled(true);
                resetAllLamps();

            }
        });

        // Both buttons stay hidden until the handler receives the exclusion-pass code.
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Object userLauncher) {
        // A new Message has what 0, so forwarded events skip the handler's first switch and go by
        // arg1; arg2 stays 0 unless arg1 is a wire number 1–8.
        Message msg = new Message();
        switch (eventType) {
            // service state event
            case 171:
                switch (arg1) {
                    case 220:
                        break;
                    case 222:
                        break;
                    // service ready for use
                    case 238:
                        cableTester.sendProbe();
                        break;
                    default:
                        break;
                }
                break;
            // function event, forwarded to the UI thread
            case 172:
                msg.arg1 = arg1;
                switch (arg1) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // For example, arg1 3 with arg2 1 reaches the handler and lights lamp3.
                        msg.arg2 = arg2;
                        break;
                    default:
                        break;
                }
                messageHandler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed, so it uses that thread's looper, which is the
     * main thread; lamp and button changes therefore happen there.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // exclusion check passed
                case 70912:
                    startButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                    return;
                // exclusion check failed
                case 70913:
                    finish();
                    return;
            }

            // Wire numbers 1–8 pick a lamp; the exclusion codes are also accepted here in arg1
            // with the same effect as in what.
            switch (msg.arg1) {

                case 1: {
                    updateLamp(lamp1, msg.arg2);
                }
                break;
                case 2:
                    updateLamp(lamp2, msg.arg2);
                    break;
                case 3:
                    updateLamp(lamp3, msg.arg2);
                    break;
                case 4:
                    updateLamp(lamp4, msg.arg2);
                    break;
                case 5:
                    updateLamp(lamp5, msg.arg2);
                    break;
                case 6:
                    updateLamp(lamp6, msg.arg2);
                    break;
                case 7:
                    updateLamp(lamp7, msg.arg2);
                    break;
                case 8:
                    updateLamp(lamp8, msg.arg2);
                    break;
                case 70912:
                    startButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                    break;

                case 70913: {
                    finish();
                }
                break;
            }
        }
    };

    public void resetLamp(ImageView lamp) {
        lamp.setImageResource(R.drawable.lamp_down);
    }

    /**
     * Status 1 clears every lamp and then lights this one, so at most one lamp is lit at a time.
     * Status 2 clears all lamps only when it arrives for lamp8. Any other status changes nothing.
     */
    public void updateLamp(ImageView lamp, int status) {
        if (status == 1) {
            resetAllLamps();
            lamp.setImageResource(R.drawable.lamp_light3);
        } else {
            if (status == 2) {
                if (lamp == lamp8) {
                    resetAllLamps();
                }
            }

        }
    }

    public void resetAllLamps() {
        resetLamp(lamp1);
        resetLamp(lamp2);
        resetLamp(lamp3);
        resetLamp(lamp4);
        resetLamp(lamp5);
        resetLamp(lamp6);
        resetLamp(lamp7);
        resetLamp(lamp8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cablecheck_activity);

        // Created up front so the analyser exists before any service event arrives, even if start
        // is never pressed.
        cableTester = new ResponseAnalyser(this);
        registerCloseReceiver();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered, and the analyser stopped, so neither outlives the
        // activity.
        unregisterReceiver(closeReceiver);
        if (cableTester != null) {
            cableTester.stop();
            cableTester = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new checker is made on every resume, so the exclusion check runs again each time the
        // screen returns; its result comes back to messageHandler as msg.what.
        cableController = new ExclusionChecker(this, messageHandler);
        cableController.checkExclusion(DeviceInfo.DeviceType.CableTester, new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(DeviceInfo.DeviceType.CableTester));
    }


}
