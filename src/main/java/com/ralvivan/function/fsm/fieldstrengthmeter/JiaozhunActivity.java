/*
 * Lets the user edit nine calibration offsets, each kept both as a string preference through
 * AppConfig.savePreference and as a static double on AppConfig. initViews fills each EditText from
 * the static doubles and wires two buttons. Save reads and trims the inputs and checks each with
 * isValidNumber; only if all nine pass does it write them to both stores and enable the offset.
 * Cancel writes zero to every offset and disables it. In both cases the ifUsedCalibKeyName
 * preference and AppConfig.offsetEnabled are set together, and the screen closes only after a
 * successful save or a reset.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

public class JiaozhunActivity extends BaseActivity {

    /**
     * Hold the trimmed text of the nine input boxes; readInputs fills them and saveCalibration
     * uses them. Each is paired with one preference key and one AppConfig double.
     */
    String dcValue;
    String acValue;
    String dLevelValue;
    String mLevelValue;
    String yinLevelValue;
    String zaiboLevelValue;
    String pinlvLevelValue;
    String snrValue;
    String zaizaobiValue;

    private EditText dcEditText;
    private EditText acEditText;
    private EditText dLevelEditText;
    private EditText mLevelEditText;
    private EditText yinLevelEditText;
    private EditText zaiboLevelEditText;
    private EditText pinlvLevelEditText;
    private EditText zaizaobiEditText;
    private EditText snrEditText;
    private Button saveButton;
    private Button cancelButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("\u53C2\u6570\u6821\u51C6");
        setContentView(R.layout.fsm_jiaozhun_activity);
        initViews();
    }

    /**
     * Accepts only digits, a minus sign at index 0 of a string longer than one character, and at
     * most one dot that is neither first nor last; typeIndex counts the dots seen. Traces: "-1.5"
     * passes; "1." fails because the dot is last; ".5" fails because it is first; "1.2.3" fails at
     * the second dot; "-" fails for length 1. An empty string passes, which is why readInputs
     * replaces blanks before this runs. Scanning goes on after a failure, but the result stays
     * false.
     */
    private boolean isValidNumber(String str){
        int length = str.length();
        int typeIndex = 0;
        boolean isvalid = true;
        for (int i = 0; i < length; i++){
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9'){

            }
            else {
                if (str.charAt(i) != '-' && str.charAt(i) != '.')
                    isvalid = false;
                if (str.charAt(i) == '-' && (i != 0 || length == 1))
                    isvalid = false;
                if (str.charAt(i) == '.'){
                    if (i > 0 && i < length -1 && typeIndex < 1){

                        typeIndex++;

                    }
                    else {
                        isvalid = false;
                    }
                }
            }
        }
        return isvalid;
    }

    /**
     * Keeps the preference store and the static doubles in step by setting both to zero. The
     * offsets read from AppConfig are cleared at once, without reloading preferences, and the next
     * initViews shows 0.0 in every box.
     */
    private void resetCalibration(){
        AppConfig.savePreference(this,AppConfig.dcCalibrationKeyName,"0.0");
        AppConfig.savePreference(this,AppConfig.acCalibrationKeyName,"0.0");
        AppConfig.savePreference(this,AppConfig.dataLevelKeyName,"0.0");
        AppConfig.savePreference(this,AppConfig.moniLevelKeyName,"0.0");
        AppConfig.savePreference(this,AppConfig.moniYinpinLevelKeyName,"0.0");
        AppConfig.savePreference(this,AppConfig.moniZaiboLevelKeyName,"0.0");
        AppConfig.savePreference(this,AppConfig.pinlvLevelKeyName,"0.0");
        AppConfig.savePreference(this,AppConfig.snrDataKeyName,"0.0");
        AppConfig.savePreference(this,AppConfig.zaiSnrKeyName,"0.0");

        AppConfig.dcCalibrationValue = 0.0;
        AppConfig.acCalibrationValue = 0.0;
        AppConfig.dataLevelValue = 0.0;
        AppConfig.moniLevelValue = 0.0;
        AppConfig.moniYinpinValue = 0.0;
        AppConfig.moniZaiboValue = 0.0;
        AppConfig.pinlvLevelValue = 0.0;
        AppConfig.zaiSnrValue = 0.0;
        AppConfig.snrDataValue = 0.0;
    }
    /**
     * A blank box means a zero offset: text that is empty after trimming becomes "0.0", which
     * passes isValidNumber and parses to 0.0.
     */
    private void readInputs(){
        dcValue = dcEditText.getText().toString().trim();
        acValue = acEditText.getText().toString().trim();
        dLevelValue = dLevelEditText.getText().toString().trim();
        mLevelValue = mLevelEditText.getText().toString().trim();
        yinLevelValue = yinLevelEditText.getText().toString().trim();
        zaiboLevelValue = zaiboLevelEditText.getText().toString().trim();
        pinlvLevelValue = pinlvLevelEditText.getText().toString().trim();
        snrValue = snrEditText.getText().toString().trim();
        zaizaobiValue = zaizaobiEditText.getText().toString().trim();

        if (dcValue.equals(""))
            dcValue = "0.0";
        if (acValue.equals(""))
            acValue = "0.0";
        if (dLevelValue.equals(""))
            dLevelValue = "0.0";
        if (mLevelValue.equals(""))
            mLevelValue = "0.0";
        if (yinLevelValue.equals(""))
            yinLevelValue = "0.0";
        if (zaiboLevelValue.equals(""))
            zaiboLevelValue = "0.0";
        if (pinlvLevelValue.equals(""))
            pinlvLevelValue = "0.0";
        if (snrValue.equals(""))
            snrValue = "0.0";
        if (zaizaobiValue.equals(""))
            zaizaobiValue = "0.0";
    }

    private void initViews(){
        dcEditText = (EditText)findViewById(R.id.editText_DC);
        acEditText = (EditText)findViewById(R.id.editText_AC);
        dLevelEditText = (EditText)findViewById(R.id.editText_D_level);
        mLevelEditText = (EditText)findViewById(R.id.editText_M_levle);
        yinLevelEditText = (EditText) findViewById(R.id.editText_M_yinLevel);
        zaiboLevelEditText = (EditText)findViewById(R.id.editText_M_zaibolevel);
        pinlvLevelEditText = (EditText)findViewById(R.id.editText_M_pinlv_level);
        zaizaobiEditText = (EditText)findViewById(R.id.editText_zaizaobi);
        snrEditText = (EditText)findViewById(R.id.editText_SNR);
        // ""+double uses Java's default text for a double, so 1.5 shows as "1.5". A value printed
        // in exponent form, such as 1.0E-4, fills the box with text that isValidNumber rejects, so
        // it must be retyped before saving.
        dcEditText.setText(""+AppConfig.dcCalibrationValue);
        acEditText.setText(""+AppConfig.acCalibrationValue);
        dLevelEditText.setText(""+AppConfig.dataLevelValue);
        mLevelEditText.setText(""+AppConfig.moniLevelValue);
        yinLevelEditText.setText(""+AppConfig.moniYinpinValue);
        zaiboLevelEditText.setText(""+AppConfig.moniZaiboValue);
        pinlvLevelEditText.setText(""+AppConfig.pinlvLevelValue);
        zaizaobiEditText.setText(""+AppConfig.zaiSnrValue);
        snrEditText.setText(""+AppConfig.snrDataValue);

        saveButton = (Button)findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and offsetEnabled are written only when every input was valid. finish()
                // does not end this method, so the lines after it still run.
                if (saveCalibration()){
                    Toast.makeText(JiaozhunActivity.this,"\u6821\u51C6\u504F\u79FB\u8BBE\u7F6E\u6210\u529F",Toast.LENGTH_SHORT).show();
                    JiaozhunActivity.this.finish();
                    AppConfig.savePreference(JiaozhunActivity.this,AppConfig.ifUsedCalibKeyName,"1");

                    AppConfig.offsetEnabled = true;
                }

            }
        });
        cancelButton = (Button)findViewById(R.id.button_cacel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every offset whatever the boxes hold, since the boxes are not read on
                // this path.
                resetCalibration();
                Toast.makeText(JiaozhunActivity.this,"\u6821\u51C6\u504F\u79FB\u5DF2\u6210\u529F\u6E05\u9664",Toast.LENGTH_SHORT).show();
                JiaozhunActivity.this.finish();
                AppConfig.savePreference(JiaozhunActivity.this,AppConfig.ifUsedCalibKeyName,"0");
                AppConfig.offsetEnabled = false;
            }
        });
    }
    /**
     * Validation covers all nine values before anything is written, so one bad entry leaves both
     * the preferences and the static doubles untouched and keeps the screen open. Strings that
     * pass hold only digits, an optional leading minus and at most one interior dot, which
     * Double.parseDouble accepts.
     */
    private boolean saveCalibration(){

        readInputs();
        if (isValidNumber(dcValue) && isValidNumber(acValue)&& isValidNumber(dLevelValue)&&isValidNumber(mLevelValue)&&
                isValidNumber(yinLevelValue)&& isValidNumber(zaiboLevelValue)&&isValidNumber(pinlvLevelValue)&& isValidNumber(snrValue)&&isValidNumber(zaizaobiValue))
        {
            AppConfig.savePreference(this,AppConfig.dcCalibrationKeyName,dcValue);
            AppConfig.savePreference(this,AppConfig.acCalibrationKeyName,acValue);
            AppConfig.savePreference(this,AppConfig.dataLevelKeyName,dLevelValue);
            AppConfig.savePreference(this,AppConfig.moniLevelKeyName,mLevelValue);
            AppConfig.savePreference(this,AppConfig.moniYinpinLevelKeyName,yinLevelValue);
            AppConfig.savePreference(this,AppConfig.moniZaiboLevelKeyName,zaiboLevelValue);
            AppConfig.savePreference(this,AppConfig.pinlvLevelKeyName,pinlvLevelValue);
            // snrValue goes to snrDataKeyName and zaizaobiValue to zaiSnrKeyName, matching
            // initViews, where snrEditText shows snrDataValue and zaizaobiEditText shows
            // zaiSnrValue.
            AppConfig.savePreference(this,AppConfig.snrDataKeyName,snrValue);
            AppConfig.savePreference(this,AppConfig.zaiSnrKeyName,zaizaobiValue);

            // The preferences keep the trimmed text as typed, for example "-0.50", while the
            // static field holds the parsed double -0.5.
            AppConfig.dcCalibrationValue = Double.parseDouble(dcValue);
            AppConfig.acCalibrationValue = Double.parseDouble(acValue);
            AppConfig.dataLevelValue = Double.parseDouble(dLevelValue);
            AppConfig.moniLevelValue = Double.parseDouble(mLevelValue);
            AppConfig.moniYinpinValue = Double.parseDouble(yinLevelValue);
            AppConfig.moniZaiboValue = Double.parseDouble(zaiboLevelValue);
            AppConfig.pinlvLevelValue = Double.parseDouble(pinlvLevelValue);
            AppConfig.snrDataValue = Double.parseDouble(snrValue);
            AppConfig.zaiSnrValue = Double.parseDouble(zaizaobiValue);
            return true;
        }
        else{
            Toast.makeText(this, "\u68C0\u67E5\u5230\u8F93\u5165\u6570\u636E\u683C\u5F0F\u6709\u8BEF\uFF0C\u8BF7\u8F93\u5165\u6B63\u786E\u7684double\u578B\u6570\u636E", Toast.LENGTH_LONG).show();
            return false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();


    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
