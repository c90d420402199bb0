/*
 * Shows a live power reading. onResume creates a PowerLogic with this activity as its callback and
 * sends the power command; results arrive through onEvent, and uiHandler turns them into text on
 * the UI thread. Message 20 carries a reading and message 80 sets measurementFinished. A double
 * back press stops the measurement and waits for that flag for about ten seconds at most before
 * closing; onPause stops an unfinished measurement and onDestroy releases the port.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.fsm.autotest.PowerLogic;
import com.ralvivan.function.fsm.util.ProgressHelper;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.Map;

public class PowerActivity extends FmsBaseActivity implements EventCallback {

    private ProgressHelper waitDialog;

    private PowerLogic powerMeasurer;
    private TextView powerValueView;
    private TextView powerUnitView;

    /**
     * Set only by message 80 and reset in onResume; the back-key thread polls it and onPause reads
     * it.
     */
    private boolean measurementFinished = false;

    // 此对象专门用于在UI显示端发送消息
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<Map<String, Object>> pinpuDataList = new ArrayList<Map<String, Object>>();
            switch (msg.what) {
                case 0:
                    break;
                // 正在测量时的数据统计
                case 20:
                    // Expects a list of at least two maps: index 0 holds a String under
                    // "powertype" shown as the unit, and index 1 holds a Double under "powerValue"
                    // shown to two decimals, e.g. 3.14159 becomes "3.14 V".
                    pinpuDataList = new ArrayList<Map<String, Object>>();
                    pinpuDataList = (ArrayList<Map<String, Object>>) msg.obj;
                    if (pinpuDataList != null) {
                        Map<String, Object> map = pinpuDataList.get(1);
                        double value = (Double) map.get("powerValue");
                        powerValueView.setText(String.format("%.2f", value) + " V");
                        Map<String, Object> map1 = pinpuDataList.get(0);
                        String unit = (String) map1.get("powertype");
                        powerUnitView.setText(unit);
                    }
                    break;
                default:
                    break;
                // Marks the measurement as done for the back-key thread and for onPause.
                case 80:
                    measurementFinished = true;
                    break;
            }
        }
    };

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        // 用uiHandler向UI线程发送消息
        Message msgRef = new Message();
        // Copies the callback arguments into a Message so uiHandler handles them on the UI thread,
        // whatever thread calls onEvent.
        msgRef.what = what;
        msgRef.arg1 = arg1;
        msgRef.arg2 = arg2;
        msgRef.obj = obj;
        // 向消息队列里插入消息
        uiHandler.sendMessage(msgRef);
    }

    // 初始化控件
    private void initViews() {
        // 获取控件
        powerValueView = (TextView) findViewById(R.id.textView_powerValue);
        powerUnitView = (TextView) findViewById(R.id.textView_powerUnit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.powerTest));
        setContentView(R.layout.meter_powertest);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != powerMeasurer) {
            powerMeasurer.releasePort();
            powerMeasurer = null;
        }
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(),
                        this.getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = now;
            } else {
                // With no measurer, the second press does nothing and the screen stays open.
                if (null != powerMeasurer) {
                    powerMeasurer.stop();

                    waitDialog.showProgress(PowerActivity.this,
                            PowerActivity.this.getString(R.string.idPrompt),
                            PowerActivity.this.getString(R.string.endcurrentTestnow), true, false,
                            false);
                    // 监听是否测试完成
                    new Thread() {
                        // Number of one-second waits done so far.
                        int count = 0;
                        @Override
                        public void run() {
                            try {
                                // Checks once per second. The flag is tested after waits 1 to 10,
                                // and a finish seen then closes normally; after the 11th wait
                                // count exceeds 10, so it restarts the port and closes without
                                // waiting further.
                                while (true) {
                                    Thread.sleep(1000);
                                    count++;
                                    if (count > 10) {
                                        //超时失败
                                        powerMeasurer.restartPort();
                                        waitDialog.dismissProgress();
                                        finish();
                                        return;
                                    }
                                    if (measurementFinished == true) {
                                        break;
                                    }
                                }
                                waitDialog.dismissProgress();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        // A finished measurement is not stopped again; an unfinished one is stopped before the
        // screen leaves the foreground.
        if (measurementFinished != true) {
            powerMeasurer.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        waitDialog = new ProgressHelper(this);
        // A new measurer is made on each resume, and the flag is cleared before the command is
        // sent so it reflects only this measurement.
        powerMeasurer = new PowerLogic(this, this);
        measurementFinished = false;
        powerMeasurer.sendPowerCommand();
        super.onResume();
    }

}
