/*
 * Shows a capacitance reading passed in the launching intent under "cpvalue" and turns it into a
 * line length from a user-entered parameter: length = reading / (parameter / 1000), rounded
 * half-up to two decimals and shown with " m". Input text that parses as a float is stored under
 * prefKey and put back into the input field on the next resume. onResume reparses the intent extra
 * every time, so the extra must be present and numeric or the parse throws. Pausing, Back or Home
 * finishes the screen.
 */
package com.ralvivan.function.dmm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import java.math.BigDecimal;

/**
 * 电容计算线长
 */
public class CpCaculateLenthActivity extends BaseActivity {
    public TextView valueView;
    public EditText nfInput;
    public TextView lengthView;
    public Button calcButton;
    public Button returnButton;

    /**
     * Preference key shared by the click handler, which writes the last accepted parameter text,
     * and onResume, which reads it back.
     */
    public final String prefKey = "USER_PARAM_NF";
    public float cpValue = 0f;
    public float nfParam = 0f;
    public float lengthResult = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmm_cpcaculatelenth);
        setTitle(R.string.dmm_caculateLineLong);

        valueView = (TextView) findViewById(R.id.textView_cpvlue);
        nfInput = (EditText) findViewById(R.id.editText_nfParam);
        lengthView = (TextView) findViewById(R.id.textView_lenth_cp);
        calcButton = (Button) findViewById(R.id.button_cp_caculate);
        returnButton = (Button) findViewById(R.id.button_return);

        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = nfInput.getText().toString().trim();
                // Blank text or a literal "0" skips parsing; text such as "0.0" still parses, is
                // stored, and then reaches the zero prompt below.
                if (input.equals("") || input.equals("0")) {
                    nfParam = 0;
                } else {
                    try {
                        nfParam = Float.parseFloat(input);
                        StorageUtils.setConfigStringLiteral(SenterApplication.getAppContext(), prefKey, input);
                    } catch (NumberFormatException e) {
                        nfParam = 0;
                    }
                }
                // The zero check also keeps the division that follows from using a zero divisor.
                if (nfParam == 0) {
                    Toast.makeText(CpCaculateLenthActivity.this,
                            R.string.promt_pleaseinputparam, Toast.LENGTH_SHORT).show();
                } else {
                    // Example: reading 10 and parameter 3 give 10 / 0.003, which rounds to
                    // 3333.33.
                    lengthResult = cpValue / (nfParam / 1000f);
                    // new BigDecimal(float) takes the exact binary value, so rounding acts on
                    // that; floatValue() then prints e.g. 1000.0 rather than 1000.00.
                    BigDecimal decimal = new BigDecimal(lengthResult);
                    decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    lengthResult = decimal.floatValue();
                    lengthView.setText(lengthResult + " m");
                }
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
        // Finishing on pause means the screen never survives being left; coming back always starts
        // a new instance.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset so a resume never computes with values from an earlier pass.
        cpValue = 0f;
        nfParam = 0f;
        lengthResult = 0f;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String receivedValue = bundle.getString("cpvalue");
        valueView.setText(receivedValue);
        cpValue = Float.parseFloat(receivedValue);
        if (!StorageUtils.getConfigString(SenterApplication.getAppContext(), prefKey).equals("")) {
            nfInput.setText(StorageUtils.getConfigString(SenterApplication.getAppContext(), prefKey));
        }
    }
}
