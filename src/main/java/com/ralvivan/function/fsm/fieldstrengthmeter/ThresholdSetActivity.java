/*
 * Shows and edits eleven measurement thresholds, each a minimum or maximum limit, stored as
 * strings through AppConfig preferences. onCreate binds the text fields and loads the stored
 * strings into the savedX fields. It then either fills in and writes the built-in defaults, or
 * shows the stored values. The set button copies the trimmed field text into the savedX fields and
 * stores it with writeThresholds(false); the default button refills the fields and stores the same
 * literals with writeThresholds(true). Back must be pressed twice within two seconds to close the
 * screen.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

public class ThresholdSetActivity extends BaseActivity {

    private EditText minImageText;// 图像载噪比最小值
    private EditText maxImageText;// 图像载噪比最大值
    private EditText minVbiAText;// VBIA最小值
    private EditText maxVbiAText;// VBIA最大值
    private EditText minPowerText;// 输入功率最小值
    private EditText maxPowerText;// 输入功率最大值
    private EditText maxSlopeText;// 频率响应偏差最大值
    private EditText maxPingTanduText;// 频谈度最大值
    private EditText minMerText;// MER最小值
    private EditText maxBerText;// BER最大值
    private EditText maxLinPinChaText;// 线性平均偏差最大值

    private Button defaultButton;// 默认值按钮
    private Button setButton;// 设置按钮

    /**
     * The savedX strings hold the last loaded or submitted text for each threshold;
     * writeThresholds(false) stores exactly these, so they must be assigned before it is called.
     */
    String savedMinImage;// 图像载噪比最小值

    String savedMaxImage;// 图像载噪比最大值

    String savedMinVbiA;// VBIA最小值

    String savedMaxVbiA;// VBIA最大值

    String savedMinPower;// 输入功率最小值

    String savedMaxPower;// 输入功率最大值

    String savedMaxSlope;// 频率响应偏差最大值

    String savedMaxPingTandu;// 频谈度最大值

    String savedMinMer;// MER最小值

    String savedMaxBer;// BER最大值

    String savedMaxLinPinCha;// 线性平均偏差最大值

    /**
     * Starts at zero, so the first back press always takes the toast branch, since the current
     * time in milliseconds is far past 2000.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.thresholdSet));
        // The layout must be set before initView, because findViewById only finds views in the
        // content view already set.
        setContentView(R.layout.thresholdset);

        initView();

        //读取之前保存的设置信息
        savedMinImage = AppConfig.loadPreference(this, AppConfig.minImageKey);// 图像载噪比最小值

        savedMaxImage = AppConfig.loadPreference(this, AppConfig.maxImageKey);// 图像载噪比最大值

        savedMinVbiA = AppConfig.loadPreference(this, AppConfig.minVaKey);// VBIA最小值

        savedMaxVbiA = AppConfig.loadPreference(this, AppConfig.maxVaKey);// VBIA最大值

        savedMinPower = AppConfig.loadPreference(this, AppConfig.minPowerKey);// 输入功率最小值

        savedMaxPower = AppConfig.loadPreference(this, AppConfig.maxPowerKey);// 输入功率最大值

        savedMaxSlope = AppConfig.loadPreference(this, AppConfig.maxSlopeKey);// 频率响应偏差最大值

        savedMaxPingTandu = AppConfig.loadPreference(this, AppConfig.maxPingtanduKey);// 频谈度最大值

        savedMinMer = AppConfig.loadPreference(this, AppConfig.minMerKey);// MER最小值

        savedMaxBer = AppConfig.loadPreference(this, AppConfig.maxBerKey);// BER最大值

        savedMaxLinPinCha = AppConfig.loadPreference(this, AppConfig.maxLinPinChaKey);// 线性平均偏差最大值


        //如果之前没有保存设置，则显示各项默认值，并保存默认值
        if (savedMinImage.equals("")) {
            // Only the stored image minimum is checked: when it comes back empty, all eleven
            // fields get the defaults and the defaults are written, so a later launch takes the
            // else branch.
            fillDefaultValues();
            writeThresholds(true);
        } else {

            // Stored values are shown as saved text, with no parsing or reformatting.
            minImageText.setText(savedMinImage);
            maxImageText.setText(savedMaxImage);
            minVbiAText.setText(savedMinVbiA);
            maxVbiAText.setText(savedMaxVbiA);
            minPowerText.setText(savedMinPower);
            maxPowerText.setText(savedMaxPower);
            maxSlopeText.setText(savedMaxSlope);
            maxPingTanduText.setText(savedMaxPingTandu);
            minMerText.setText(savedMinMer);
            maxBerText.setText(savedMaxBer);
            maxLinPinChaText.setText(savedMaxLinPinCha);
        }


        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each field is trimmed first, so input of only spaces counts as empty in the
                // check below.
                savedMinImage = minImageText.getText().toString().trim();// 图像载噪比最小值

                savedMaxImage = maxImageText.getText().toString().trim();// 图像载噪比最大值

                savedMinVbiA = minVbiAText.getText().toString().trim();// VBIA最小值

                savedMaxVbiA = maxVbiAText.getText().toString().trim();// VBIA最大值

                savedMinPower = minPowerText.getText().toString().trim();// 输入功率最小值

                savedMaxPower = maxPowerText.getText().toString().trim();// 输入功率最大值

                savedMaxSlope = maxSlopeText.getText().toString().trim();// 频率响应偏差最大值

                savedMaxPingTandu = maxPingTanduText.getText().toString().trim();// 频谈度最大值

                savedMinMer = minMerText.getText().toString().trim();// MER最小值

                savedMaxBer = maxBerText.getText().toString().trim();// BER最大值

                savedMaxLinPinCha = maxLinPinChaText.getText().toString().trim();// 线性平均偏差最大值

                if (savedMinImage.equals("") || savedMaxImage.equals("") || savedMinVbiA.equals("") || savedMaxVbiA.equals("") || savedMinPower.equals("") ||
                        savedMaxPower.equals("") || savedMaxSlope.equals("") || savedMaxPingTandu.equals("") || savedMinMer.equals("") ||
                        savedMaxBer.equals("") || savedMaxLinPinCha.equals(""))
                {
                    // If any of the eleven fields is empty, nothing is written and the stored
                    // values stay as they were, although the savedX fields already hold the new
                    // text.
                    Toast.makeText(ThresholdSetActivity.this, R.string.thresholdCanntEmptySetFail, Toast.LENGTH_SHORT).show();
                }
                else {
                    double berDouble;
                    try {
                        // Only the BER field is parsed here; among the defaults it is the only one
                        // in scientific form, 1.0E-5.
                        berDouble = Double.parseDouble(savedMaxBer);
                    } catch (NumberFormatException e) {
                        Toast.makeText(ThresholdSetActivity.this, R.string.seterror, Toast.LENGTH_SHORT).show();
                        // Returning here skips writeThresholds, so a BER such as "abc" leaves
                        // every stored threshold unchanged.
                        return;
                    }
                    // The field is redisplayed from the parsed double: typing 0.00001 shows
                    // 1.0E-5, while savedMaxBer, and so the stored value, keeps the text as typed.
                    maxBerText.setText("" + berDouble);
                    // Reached only after every field is non-empty and BER parses as a number.
                    writeThresholds(false);
                    Toast.makeText(ThresholdSetActivity.this, R.string.setSuccess, Toast.LENGTH_SHORT).show();
                }
            }
        });


        defaultButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fields are refilled before the write, and the write stores its own copy of
                // the same literal defaults rather than the field text.
                fillDefaultValues();
                writeThresholds(true);
                Toast.makeText(ThresholdSetActivity.this, R.string.resetDefault, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * @description 保存各项设置
     */
    private void writeThresholds(boolean flag) {
        // With true the literals below are stored; they must match those in fillDefaultValues, or
        // the screen and the stored values will differ after a reset.
        if (flag == true) {// 默认值
            AppConfig.savePreference(this, AppConfig.minImageKey, "40.0");// 图像载噪比最小值

            AppConfig.savePreference(this, AppConfig.maxImageKey, "110.0");// 图像载噪比最大值

            AppConfig.savePreference(this, AppConfig.minVaKey, "6.0");// VBIA最小值

            AppConfig.savePreference(this, AppConfig.maxVaKey, "20.0");// VBIA最大值

            AppConfig.savePreference(this, AppConfig.minPowerKey, "40.0");// 输入功率最小值

            AppConfig.savePreference(this, AppConfig.maxPowerKey, "110.0");// 输入功率最大值

            AppConfig.savePreference(this, AppConfig.maxSlopeKey, "15.0");// 频率响应偏差最大值

            AppConfig.savePreference(this, AppConfig.maxPingtanduKey, "3.0");// 频谈度最大值

            AppConfig.savePreference(this, AppConfig.minMerKey, "20.0");// MER最小值

            AppConfig.savePreference(this, AppConfig.maxBerKey, "1.0E-5");// BER最大值

            AppConfig.savePreference(this, AppConfig.maxLinPinChaKey, "1.0");// 线性平均偏差最大值
        } else {// 自定义

            // With false the savedX fields are stored as they stand, with no check here; the set
            // button does the empty and BER checks first.
            AppConfig.savePreference(this, AppConfig.minImageKey, savedMinImage);// 图像载噪比最小值

            AppConfig.savePreference(this, AppConfig.maxImageKey, savedMaxImage);// 图像载噪比最大值

            AppConfig.savePreference(this, AppConfig.minVaKey, savedMinVbiA);// VBIA最小值

            AppConfig.savePreference(this, AppConfig.maxVaKey, savedMaxVbiA);// VBIA最大值

            AppConfig.savePreference(this, AppConfig.minPowerKey, savedMinPower);// 输入功率最小值

            AppConfig.savePreference(this, AppConfig.maxPowerKey, savedMaxPower);// 输入功率最大值

            AppConfig.savePreference(this, AppConfig.maxSlopeKey, savedMaxSlope);// 频率响应偏差最大值

            AppConfig.savePreference(this, AppConfig.maxPingtanduKey, savedMaxPingTandu);// 频谈度最大值

            AppConfig.savePreference(this, AppConfig.minMerKey, savedMinMer);// MER最小值

            AppConfig.savePreference(this, AppConfig.maxBerKey, savedMaxBer);// BER最大值

            AppConfig.savePreference(this, AppConfig.maxLinPinChaKey, savedMaxLinPinCha);// 线性平均偏差最大值
        }

    }

    /**
     * @description 显示各项默认值
     */
    private void fillDefaultValues() {
        // Only the text fields change here; nothing is stored, and the savedX fields keep their
        // previous values until the next load or set.
        minImageText.setText("40.0");// 图像载噪比最小值
        maxImageText.setText("110.0");// 图像载噪比最大值
        minVbiAText.setText("6.0");// VBIA最小值
        maxVbiAText.setText("20.0");// VBIA最大值
        minPowerText.setText("40.0");// 输入功率最小值
        maxPowerText.setText("110.0");// 输入功率最大值
        maxSlopeText.setText("15.0");// 频率响应偏差最大值
        maxPingTanduText.setText("3.0");// 频谈度最大值
        minMerText.setText("20.0");// MER最小值
        maxBerText.setText("1.0E-5");// BER最大值
        maxLinPinChaText.setText("1.0");// 线性平均偏差最大值
    }

    private void initView() {
        // Each field is looked up by its id in the thresholdset layout; a cast throws if the view
        // with that id is of another type.
        minImageText = (EditText) findViewById(R.id.editText_minimage);
        maxImageText = (EditText) findViewById(R.id.editText_maximage);
        minVbiAText = (EditText) findViewById(R.id.editText_minVbiA);
        maxVbiAText = (EditText) findViewById(R.id.editText_MaxVbiA);
        minPowerText = (EditText) findViewById(R.id.editText_minPower);
        maxPowerText = (EditText) findViewById(R.id.editText_MaxPower);
        maxSlopeText = (EditText) findViewById(R.id.editText_MaxSlope);
        maxPingTanduText = (EditText) findViewById(R.id.editText_MaxPingTandu);
        minMerText = (EditText) findViewById(R.id.editText_MinMER);
        maxBerText = (EditText) findViewById(R.id.editText_MaxBER);
        maxLinPinChaText = (EditText) findViewById(R.id.editText_MaxLinPinCha);

        defaultButton = (Button) findViewById(R.id.button_defValueset);
        setButton = (Button) findViewById(R.id.button_set);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores the auto-repeat events sent while the key is held, so
        // holding back down cannot close the screen by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Example: a press at time 0 shows the toast and records the time; a second press at
            // 1500 ms is within 2000 and finishes; a second press at 2500 ms instead shows the
            // toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
        // True is returned for every key, not just back, so all key presses are consumed here and
        // none reach the default handling.
        return true;
    }


}
