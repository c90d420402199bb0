/*
 * Shows a saved DMM report read from the path passed in the intent under "file". A file is
 * accepted only if its name ends in ".dmm" and it reports available bytes; it is then loaded as
 * java.util.Properties and each key written by DmmSaveActivity (dcValue, acValue, lrValue,
 * cpValue, cpValueB, cpValueC, isValue, times) is copied into its text view. initViews must run
 * after setContentView, since it binds the views, sets the device-dependent rows and blanks every
 * value before loading. A rejected file leaves the blanks in place and shows an unrecognised-type
 * toast.
 */
package com.ralvivan.function.dmm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.watermelon.R;

import io.text.util.config.DeviceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/** 查看保存的DMM数据报告 */
public class DmmRecordActivity extends BaseActivity {

    /**
     * These test buttons are bound but get no listeners here; the screen only displays stored
     * values.
     */
    Button
            dcTestButton,
            acTestButton,
            loopResistanceButton,
            capacitanceTestButton,
            insulationTestButton;

    /**
     * Rows holding the separate B and C capacitance values; visible only for the device type
     * checked in initViews.
     */
    LinearLayout  cpBLayout,
            cpCLayout;
    Button
            capacitanceBButton,
            capacitanceCButton,
            loopLengthButton,
            capacitanceLengthButton;

    TextView
            dcValueView,
            acValueView,
            loopValueUnitView,
            capacitanceValueUnitView,
            capacitanceValueUnitBView,
            capacitanceValueUnitCView,
            insulationValueView,
            dcUnitView,
            acUnitView,
            insulationUnitView,
            timeTestView,
            timeView;


    /**
     * Binds every view, toggles the B and C rows by device type and clears all values; onCreate
     * calls it once before reading the file.
     */
    public void initViews(){
        cpBLayout = (LinearLayout)findViewById(R.id.cpBLinearLayout);
        cpCLayout = (LinearLayout)findViewById(R.id.cpCLinearLayout);
        // 直流
        dcTestButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemDc_btnDo);
        dcValueView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemDc_tvValue);
        dcUnitView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemDc_tvUnit);
        // 交流
        acTestButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemAc_btnDo);
        acValueView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemAc_tvValue);
        acUnitView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemAc_tvUnit);
        // 回路电阻
        loopResistanceButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_btnDo);
        loopLengthButton = (Button)findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_btnCalLineLen);
        loopValueUnitView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_tvValueUnit);
        // 电容
        capacitanceTestButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnDo);
        capacitanceLengthButton = (Button)findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnCalLineLen);
        capacitanceValueUnitView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_tvValueUnit);
        // 电容C线
        capacitanceCButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnDo_C);
        capacitanceValueUnitCView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_tvValueUnit_C);
        // 电容B线
        capacitanceBButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnDo_B);
        capacitanceValueUnitBView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_tvValueUnit_B);
        // 绝缘
        insulationTestButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemInsulation_btnDo);
        insulationValueView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemInsulation_tvValue);
        insulationUnitView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemInsulation_tvUnit);

        timeTestView = (TextView) findViewById(R.id.idTimeTest);
        // For that device type the main capacitance button also gets the dmm_cap_test_a label,
        // setting it apart from the B and C rows.
        if (DeviceConfig.getInstance().getDeviceType().equals("03")) {
            // 电容分成B、C线两个值显示
            cpBLayout.setVisibility(View.VISIBLE);
            cpCLayout.setVisibility(View.VISIBLE);
            capacitanceTestButton.setText(getString(R.string.dmm_cap_test_a));
        } else {
            cpBLayout.setVisibility(View.GONE);
            cpCLayout.setVisibility(View.GONE);
        }
        timeView = (TextView) findViewById(R.id.timeview);
        timeView.setText(getString(R.string.idTestTime)+" :");
        // Blanking first means a file that is rejected or fails to load shows empty fields, not
        // layout placeholders.
        dcValueView.setText("");
        acValueView.setText("");
        loopValueUnitView.setText("");
        capacitanceValueUnitView.setText("");
        capacitanceValueUnitBView.setText("");
        capacitanceValueUnitCView.setText("");
        insulationValueView.setText("");
        timeTestView.setText("");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmm_record_show);
        setTitle(R.string.dmm_testReport);
        initViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The "file" extra is required; without it filePath is null and new File throws.
        String filePath = bundle.getString("file");
        File file = new File(filePath);
        // fileSize stays 0 when the file does not exist or cannot be opened, which makes the check
        // below reject it.
        long fileSize = 0;
        if(file.exists()){
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                fileSize = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fileSize = 0;
            } catch (IOException e) {
                e.printStackTrace();
                fileSize = 0;
            }
        }
        // Both tests must pass: "x.dmm" with zero available bytes, or a non-empty "x.txt", goes to
        // the toast branch.
        if(filePath.endsWith(".dmm") && fileSize > 0) {
            try {
                // On an IOException here recordLoaded stays false and the fields keep whatever was
                // set before the failure.
                recordProps.load(new FileInputStream(filePath));
                recordLoaded = true;
                dcValueView.setText(recordProps.getProperty("dcValue"));
                acValueView.setText(recordProps.getProperty("acValue"));
                loopValueUnitView.setText(recordProps.getProperty("lrValue"));
                capacitanceValueUnitView.setText(recordProps.getProperty("cpValue"));
                // Reports saved without B or C values lack these keys; getProperty then returns
                // null.
                capacitanceValueUnitBView.setText(recordProps.getProperty("cpValueB"));
                capacitanceValueUnitCView.setText(recordProps.getProperty("cpValueC"));
                insulationValueView.setText(recordProps.getProperty("isValue"));
                timeTestView.setText(recordProps.getProperty("times"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            recordLoaded = false;
            Toast.makeText(getApplicationContext(), getString(R.string.idUnidentifiedFileType), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 文件读写
    private Properties recordProps = new Properties();
    /**
     * True only after a Properties load succeeds; set false when the file is rejected.
     */
    boolean		        recordLoaded = false;

}
