/*
 * Turns a loop-resistance value passed in the intent under "lrvalue" into a line length: length =
 * value / (parameter / 1000), rounded half-up to two decimals. The parameter is either one of four
 * presets picked by radio button or a typed value, chosen by two check boxes that checkListener
 * keeps mutually exclusive while updateInputStates enables the matching inputs. Views and
 * listeners are bound in onResume through initViews, which is followed by parsing the extra and
 * restoring the last typed parameter from preferences. Pausing, Back or Home finishes the screen,
 * so onResume normally runs once per launch.
 */
package com.ralvivan.function.dmm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import java.math.BigDecimal;

/**
 * 回路计算线长
 */
public class LcCaculateLenthActivity extends BaseActivity {
    public TextView lrValueView;
    public CheckBox defaultCheck;
    public RadioGroup radioGroup;
    public RadioButton radio32,
            radio4,
            radio5,
            radio6;
    public CheckBox ownCheck;
    public EditText ownValueInput;
    public TextView lengthView;
    public Button calcButton;
    public Button returnButton;

    public final String userParamKey = "USER_PARAM_LC";
    /**
     * Set from the intent extra in onResume; the dividend in calculateLength.
     */
    public float lrParam;
    /**
     * The divisor parameter; as a field it keeps its last value between clicks.
     */
    public float lengthParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmm_lccaculatelenth);
        setTitle(R.string.dmm_caculateLineLong);
    }

    /**
     * Must run after setContentView; it ends by putting the inputs into preset mode.
     */
    public void initViews() {
        lrValueView = (TextView) findViewById(R.id.textView_lrValue);
        defaultCheck = (CheckBox) findViewById(R.id.checkBox_def);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radio32 = (RadioButton) findViewById(R.id.radioButton_32);
        radio4 = (RadioButton) findViewById(R.id.radioButton_4);
        radio5 = (RadioButton) findViewById(R.id.radioButton_5);
        radio6 = (RadioButton) findViewById(R.id.radioButton_6);
        ownValueInput = (EditText) findViewById(R.id.editText_ownValue);
        lengthView = (TextView) findViewById(R.id.textView_lclength);
        calcButton = (Button) findViewById(R.id.button_lr_caculate);
        returnButton = (Button) findViewById(R.id.button_return);
        ownCheck = (CheckBox) findViewById(R.id.checkBox_own);

        defaultCheck.setOnClickListener(checkListener);
        ownCheck.setOnClickListener(checkListener);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (defaultCheck.isChecked()) {
                    // If no radio button is checked no case matches and lengthParam keeps its
                    // previous value; at first that is 0, which leads to the prompt below.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.radioButton_32:
                            // Example: a value of 87 with this preset gives 87 / 0.435, about
                            // 200.00.
                            lengthParam = 435f;
                            break;
                        case R.id.radioButton_4:
                            lengthParam = 279f;
                            break;
                        case R.id.radioButton_5:
                            lengthParam = 178f;
                            break;
                        case R.id.radioButton_6:
                            lengthParam = 132f;
                            break;
                    }
                } else if (ownCheck.isChecked()) {
                    String input = ownValueInput.getText().toString().trim();
                    // Same rule as the capacitance screen: a blank field or "0" means no value.
                    // Only other parsable input is stored for the next resume.
                    if (input.equals("") || input.equals("0")) {
                        lengthParam = 0;
                    } else {
                        try {
                            lengthParam = Float.parseFloat(input);
                            StorageUtils.setConfigStringLiteral(SenterApplication.getAppContext(), userParamKey, input);
                        } catch (NumberFormatException e) {
                            lengthParam = 0;
                        }
                    }
                }

                // Also covers neither box being checked while lengthParam is still 0, and keeps
                // calculateLength from dividing by zero.
                if (lengthParam == 0) {
                    Toast.makeText(LcCaculateLenthActivity.this,
                            R.string.promt_pleaseinputparam, Toast.LENGTH_SHORT).show();
                } else {
                    // Shown as the bare float, without a unit.
                    lengthView.setText(calculateLength() + "");
                }
            }
        });

        updateInputStates(R.id.checkBox_def);
    }

    public View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click has already toggled the box; forcing the clicked one on and the other off
            // means clicking the checked box again cannot leave both unchecked.
            int id = v.getId();
            switch (id) {
                case R.id.checkBox_def:
                    updateInputStates(R.id.checkBox_def);
                    defaultCheck.setChecked(true);
                    ownCheck.setChecked(false);
                    break;
                case R.id.checkBox_own:
                    updateInputStates(R.id.checkBox_own);
                    ownCheck.setChecked(true);
                    defaultCheck.setChecked(false);
                    break;
            }
        }
    };

    /**
     * RadioGroup.setEnabled does not reach its children, so each radio button is enabled or
     * disabled on its own. Ids other than the two check boxes are ignored.
     */
    private void updateInputStates(int key) {
        switch (key) {
            case R.id.checkBox_def:
                ownValueInput.setEnabled(false);
                radioGroup.setEnabled(true);
                radio32.setEnabled(true);
                radio4.setEnabled(true);
                radio5.setEnabled(true);
                radio6.setEnabled(true);
                break;
            case R.id.checkBox_own:
                ownValueInput.setEnabled(true);
                radioGroup.setEnabled(false);
                radio32.setEnabled(false);
                radio4.setEnabled(false);
                radio5.setEnabled(false);
                radio6.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Relies on the caller having rejected a zero lengthParam. new BigDecimal(float) rounds the
     * exact binary value, e.g. 3333.3333 becomes 3333.33.
     */
    private float calculateLength() {
        float result = lrParam / (lengthParam / 1000f);
        BigDecimal decimal = new BigDecimal(result);
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return decimal.floatValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Finishing on pause discards the screen whenever it leaves the foreground.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // initViews runs before the extra is read, so lrValueView exists when it is filled.
        initViews();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String receivedValue = bundle.getString("lrvalue");
        lrValueView.setText(receivedValue);
        // A missing or non-numeric "lrvalue" extra makes this parse throw.
        lrParam = Float.parseFloat(receivedValue);
        if (!StorageUtils.getConfigString(SenterApplication.getAppContext(), userParamKey).equals("")) {
            ownValueInput.setText(StorageUtils.getConfigString(SenterApplication.getAppContext(), userParamKey));
        }
        super.onResume();
    }
}
