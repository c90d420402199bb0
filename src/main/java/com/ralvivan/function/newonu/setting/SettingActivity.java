/*
 * Hosts the ONU settings tabs and a hidden keypad shortcut. initView builds parallel title and
 * fragment lists and binds them to the ViewPager and TabLayout. The auth and network tabs are
 * always added; VoIP is added only for TypeC models whose device supports it, and WLAN only while
 * the ONU state reports running. onKeyDown turns a double back press into exit and collects digit
 * keys into magicWord. On '#', it compares the buffer's prefix against three codes to open the
 * manufacture or config screen, or just to clear the buffer.
 */
package com.ralvivan.function.newonu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.function.newonu.OnuPagerAdapter;
import com.ralvivan.function.newonu.indexConfig.ConfigActivity;
import com.ralvivan.support.openapi.DeviceFactory;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import app.onu.state.OnuState;

import java.util.ArrayList;
import java.util.List;

public final class SettingActivity extends OnuBaseActivity {
    private final static String manufactureCode = "736837";
    private final static String hiddenCode = "33284";
    private final static String configCode = "0000";
    private static final String TAG = SettingActivity.class.getName();
    /**
     * Holds the digits typed so far. It is reset by '*', by a matched '#', or once it grows past
     * 20 characters.
     */
    private String magicWord = "";
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * 初始化tab页和内容
     */
    private void initView() {
        //tab页标题
        ArrayList<String> titles = new ArrayList<>();
        //tab页内容
        ArrayList<OnuBaseFragment> fragments = new ArrayList<>();
        /**************** OnuAuth ***********************/
        String title = getString(R.string.id_TabTitle_OnuSetting_Auth);
        // titles and fragments must stay index-aligned because the adapter pairs them by position,
        // so each tab adds to both lists together.
        titles.add(title);
        OnuAuthFragment onuAuthFragment = new OnuAuthFragment();
        fragments.add(onuAuthFragment);
        /*************** OnuNet **************/
        title = getString(R.string.id_TabTitle_OnuSetting_Net);
        titles.add(title);
        WanSettingFragment onuNetSettingFragment = new WanSettingFragment();
        fragments.add(onuNetSettingFragment);
        /********************* Voip *******************/
        OnuState onuState = OnuState.getInstance();
        OnuEnums.OnuModel onuModel = onuState.getState();
        // VoIP needs both checks: the model must be TypeC or TypeCSmart, and the device must
        // report the Voip feature.
        if (onuModel == OnuEnums.OnuModel.TypeC || onuModel == OnuEnums.OnuModel.TypeCSmart) {
            DeviceFactory.Device deviceFactory = DeviceFactory.create();
            if (deviceFactory.supports(DeviceFactory.Device.DeviceFeature.Voip)) {
                title = getString(R.string.id_TabTitle_OnuSetting_Voip);
                titles.add(title);
                VoipSettingFragment voipSettingFragment = new VoipSettingFragment();
                fragments.add(voipSettingFragment);
            }
        }
        /******************** Wlan ***********************/
        if (onuState.isRunning()) {
            title = "WLAN2.4G";
            titles.add(title);
            TabOnuSettingWlan tabOnuSettingWifi = new TabOnuSettingWlan();
            fragments.add(tabOnuSettingWifi);
        }

        //页面适配器
        OnuPagerAdapter adapter = new OnuPagerAdapter(this.getSupportFragmentManager(), titles, fragments);
        //内容页
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        //页签标识
        tabLayout = findViewById(R.id.tab_page_indicator);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_onu_tab);
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
     * toast instead of exiting.
     */
    private long lastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This runs before the current key is handled, so the buffer tops out at 21 characters. At
        // 21, the next key clears it and, if that key is a digit, becomes the new first character.
        if (magicWord.length() > 20) {
            magicWord = "";
        }
        Logger.log(TAG, "magic word:" + magicWord);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms of the last toast finishes; otherwise the timer
            // restarts. Back is consumed either way and never reaches super.
            if ((System.currentTimeMillis() - lastBackTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        // '*' clears the typed code, '#' submits it
        if (keyCode == KeyEvent.KEYCODE_STAR && event.getAction() == KeyEvent.ACTION_DOWN) {
            magicWord = "";
        }
        if (keyCode == KeyEvent.KEYCODE_POUND && event.getAction() == KeyEvent.ACTION_DOWN) {
            // This is a prefix match, so digits typed after a code are ignored. Each match clears
            // the buffer, so later checks see an empty string and at most one screen opens per
            // '#'.
            if (magicWord.startsWith(manufactureCode)) {
                Intent intent = new Intent(SettingActivity.this, ManufactureSettingActivity.class);
                startActivity(intent);
                magicWord = "";
            }
            if (magicWord.startsWith(hiddenCode)) {
                magicWord = "";
            }
            if (magicWord.startsWith(configCode)) {
                Intent intent = new Intent(SettingActivity.this, ConfigActivity.class);
                startActivity(intent);
                magicWord = "";
            }
        }

        // Digits are appended after the '#' check, so '#' itself is never stored and a code must
        // be typed before it. Every key except back is then passed on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0: {
                magicWord += "0";
                break;
            }
            case KeyEvent.KEYCODE_1: {
                magicWord += "1";
                break;
            }
            case KeyEvent.KEYCODE_2: {
                magicWord += "2";
                break;
            }
            case KeyEvent.KEYCODE_3: {
                magicWord += "3";
                break;
            }
            case KeyEvent.KEYCODE_4: {
                magicWord += "4";
                break;
            }
            case KeyEvent.KEYCODE_5: {
                magicWord += "5";
                break;
            }
            case KeyEvent.KEYCODE_6: {
                magicWord += "6";
                break;
            }
            case KeyEvent.KEYCODE_7: {
                magicWord += "7";
                break;
            }
            case KeyEvent.KEYCODE_8: {
                magicWord += "8";
                break;
            }
            case KeyEvent.KEYCODE_9: {
                magicWord += "9";
                break;
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
