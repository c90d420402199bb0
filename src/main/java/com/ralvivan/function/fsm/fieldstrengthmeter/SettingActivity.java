/*
 * Settings menu that opens one screen per button: channel editing, thresholds, slope and channel,
 * channel table creation, other settings and about. Each button also has a touch listener that
 * changes its background on press and on release. onKeyDown closes the menu on a double back press
 * and opens the calibrator after a hidden key sequence.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.calibrator.NewCalibratorActivity;
import com.ralvivan.watermelon.R;

/**
 * Holds no settings itself; each button only starts another activity and this one stays below it.
 */
public class SettingActivity extends BaseActivity {
    // 门限设置
    Button thresholdButton;
    // 斜率与通道设置
    Button xielvChannelButton;
    // 通道编辑
    Button channelEditButton;
    // 关于页面
    Button aboutButton;
    // 创建频率表
    Button createChannelTableButton;
    // 其他设置
    Button universallyButton;

    // 双击time interval
    private long lastBackPressTime = 0;

    // 按键次数的统计
    private int keyPressCount = 0;

    // 初始化控件
    private void initViews() {
        // 获取控件
        aboutButton = (Button) findViewById(R.id.button_about);
        thresholdButton = (Button) findViewById(R.id.button_thresholdset);
        xielvChannelButton = (Button) findViewById(R.id.button_xielvchannelset);
        channelEditButton = (Button) findViewById(R.id.button_channeledti);
        createChannelTableButton = (Button) findViewById(R.id.button_createchanneltabel);
        universallyButton = (Button) findViewById(R.id.button_universallyset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.fms_set));
        setContentView(R.layout.meter_setting);

        // 获取控件
        initViews();

        // Returns false in every case, so the touch still reaches the click listener set below;
        // only ACTION_DOWN and ACTION_UP change the colour.
        aboutButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The about button uses its own press colour; the other five share one.
                    v.setBackgroundColor(Color.parseColor("#5500ffff"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#00ffffff"));

                } else {
                    return false;
                }
                return false;
            }
        });

        // Same press and release handling as the about button, with the shared press colour.
        channelEditButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#33eae6e6"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#00ffffff"));

                } else {
                    return false;
                }
                return false;
            }
        });

        // Same pattern: the colour changes on press and release, and false is returned so the
        // click still fires.
        thresholdButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#33eae6e6"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#00ffffff"));

                } else {
                    return false;
                }
                return false;
            }
        });
        // Same pattern as the threshold button.
        xielvChannelButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#33eae6e6"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#00ffffff"));

                } else {
                    return false;
                }
                return false;
            }
        });

        // Same pattern as the threshold button.
        createChannelTableButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#33eae6e6"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#00ffffff"));

                } else {
                    return false;
                }
                return false;
            }
        });

        // Same pattern as the threshold button.
        universallyButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#33eae6e6"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#00ffffff"));

                } else {
                    return false;
                }
                return false;
            }
        });

        // 通道编辑
        channelEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Explicit intent: the target class is named directly and no extras are passed.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, ChannelEditActivity.class);
                SettingActivity.this.startActivity(intent);
            }

        });

        // 门限设置
        thresholdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the threshold screen with an empty explicit intent, like the other
                // buttons.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, ThresholdSetActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        // 斜率与通道设置
        xielvChannelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the slope and channel screen the same way.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, XielvChannelsetActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        // 创建频率表
        createChannelTableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the channel table creation screen the same way.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, ChannelTableCreateActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        // 其他设置
        universallyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the other settings screen through the class named here.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, universallsetActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        // 关于页面
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about screen the same way.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, AboutActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 双击返回
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first event of a held key counts: a press more than 2000 ms after the last
            // toast shows the toast again, and one within 2000 ms closes the menu.
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(),
                        this.getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = now;
            } else {
                finish();
            }
        }

        // 校准界面
        if (KeyEvent.KEYCODE_5 == keyCode || KeyEvent.KEYCODE_AT == keyCode) {

            // Counts presses of 5 or @ in a row toward the calibrator sequence.
            keyPressCount++;
        } else if (KeyEvent.KEYCODE_POUND == keyCode || KeyEvent.KEYCODE_PERIOD == keyCode) {

            // Exactly three presses of 5 or @ followed by # or . opens the calibrator, e.g.
            // 5,5,5,# opens it but 5,5,5,5,# does not; the count resets after #, . or any other
            // key, back included.
            if (3 == keyPressCount) {
                Intent intent = new Intent();
                intent.setClass(this, NewCalibratorActivity.class);
                startActivity(intent);
            }
            keyPressCount = 0;
        } else {
            keyPressCount = 0;
        }

        // Returns true for every key, so all presses, the sequence keys included, are consumed
        // here.
        return true;
    }

}
