/*
 * Lets the user view and change the spectrum settings (bandwidth, centre frequency, Y scale,
 * reference level and point counts) and stores them through AppConfig preferences. onCreate builds
 * the widgets in initViews, then fills them from the saved preferences, or on a first run from
 * AppConfig defaults, which it also saves. The set button reads every field and replaces blanks
 * with the stored value or a default. It parses everything, writes it back and closes the screen
 * behind a short progress dialog. waitDialog is only created in onResume, so the button and
 * back-key handlers rely on onResume having run first.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.autotest.MainLogic;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.ProgressHelper;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;

/**
 * Ignores every callback event, so its only state is the widget references and the two spinner
 * indices that the set button reads.
 */
public class PipuCoordSet extends BaseActivity implements EventCallback {
    private static final String TAG = "PipuCoordSet";

    EditText bandWidthEdit;
    EditText centerPinLvEdit;
    EditText xGridNumberEdit;
    EditText yGridNumberEdit;
    EditText standardCoordEdit;
    EditText yRulerEdit;
    EditText scanPointNumberEdit;
    EditText xSumPointNumberEdit;
    EditText perBaoNumberEdit;

    Button setButton;
    Spinner bandWidthSpinner;
    Spinner scanPointNumberSpinner;

    /**
     * Index into bandWidthValues, kept by the bandwidth spinner listener and read by the set
     * button; it starts at 0, the first label.
     */
    int selectedBandWidthIndex;
    /**
     * Written by the scan point spinner listener, which maps it straight to a fixed scan point
     * count.
     */
    int selectedScanPointIndex;
    Context context;

    // 带宽速度下拉菜单
    private ArrayAdapter<String> bandWidthAdapter;
    private ArrayAdapter<String> scanPointAdapter;
    /**
     * Both onCreate and the set button strip "MHz" from a label and parse the rest as a double, so
     * each label must be a number apart from that suffix.
     */
    ArrayList<String> bandWidthValues;


    /**
     * Positions 0, 1 and 2 of this list stand for 51, 101 and 201 scan points in the mapping done
     * in onCreate and in the spinner listener.
     */
    ArrayList<String> testModeNames;
    private MainLogic controller;
    /**
     * Built in onResume, not onCreate; both close paths show and dismiss it.
     */
    ProgressHelper waitDialog;

    /**
     * Callback events are ignored; this screen only reads and writes preferences.
     */
    @Override
    public void onEvent(int throwFanzhi, int i, int i2, Object obj) {

    }

    // 初始化控件
    private void initViews() {
        setButton = (Button) findViewById(R.id.button_set);

        centerPinLvEdit = (EditText) findViewById(R.id.editText_centerpinlv);
        bandWidthEdit = (EditText) findViewById(R.id.editText_bandWidth);
        xGridNumberEdit = (EditText) findViewById(R.id.editText_Xgridnumber);
        yGridNumberEdit = (EditText) findViewById(R.id.editText_Ygridnumber);
        yRulerEdit = (EditText) findViewById(R.id.editText_Yruler);
        standardCoordEdit = (EditText) findViewById(R.id.editText_standardcoord);

        bandWidthSpinner = (Spinner) findViewById(R.id.spinner_bandWidth);
        // The adapter shows this list in order, so position i in the spinner is index i here and
        // in selectedBandWidthIndex.
        bandWidthValues = new ArrayList<String>();
        bandWidthValues.add(AppConfig.bandLabel2);
        bandWidthValues.add(AppConfig.bandLabel6);
        bandWidthValues.add(AppConfig.bandLabel12);
        bandWidthValues.add(AppConfig.bandLabel25);
        bandWidthValues.add(AppConfig.bandLabel62);
        bandWidthValues.add(AppConfig.bandLabel125);


        // The order matters: onCreate and the listener map these positions to fixed scan point
        // counts.
        testModeNames = new ArrayList<String>();
        testModeNames.add(getString(R.string.fsm_fast_test));
        testModeNames.add(getString(R.string.fsm_general_test));
        testModeNames.add(getString(R.string.fsm_fine_test));

        perBaoNumberEdit = (EditText) findViewById(R.id.editText_perBaoNumer);
        xSumPointNumberEdit = (EditText) findViewById(R.id.editText_XSumPointNumer);

        // The edit field holds the actual count and the spinner only offers three preset counts
        // that overwrite it.
        scanPointNumberEdit = (EditText) findViewById(R.id.edit_ScanPointNumer);
        scanPointNumberSpinner = (Spinner) findViewById(R.id.spinner_ScanPointNumer);

        // 建立数据源
        scanPointAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                testModeNames);
        // 下拉框选项样式
        scanPointAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        // 把数据添加到此控件
        scanPointNumberSpinner.setAdapter(scanPointAdapter);

        // 建立数据源
        bandWidthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                bandWidthValues);
        // 下拉框选项样式
        bandWidthAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        // 把数据添加到此控件
        bandWidthSpinner.setAdapter(bandWidthAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // in it.
        setContentView(R.layout.pipucoordset);

        this.context = this;
        initViews();
        // Registered before the saved bandwidth is selected below, so that selection also reaches
        // selectedBandWidthIndex.
        bandWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedItemPosition gives the same value as position here.
                selectedBandWidthIndex = parent.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 从配置文件读取频谱参数
        String bandWidthString = AppConfig.loadPreference(this, AppConfig.bandWidthName);// 频谱仪带宽
        String centerFrequenceString = AppConfig.loadPreference(this, AppConfig.centerFreName);// 频谱仪中心频率
        String yAxisString = AppConfig.loadPreference(this, AppConfig.divDbName);
        String yStandardCoordString = AppConfig.loadPreference(this, AppConfig.yCoordStandardName);
        // context was set to this activity above, so these reads use the same preferences as the
        // ones before.
        String xSumNumString = AppConfig.loadPreference(context, AppConfig.pinpuSumPointNumber);
        String perBaoNumString = AppConfig.loadPreference(context, AppConfig.pinpuPerPointNumber);
        String scanPointNumString = AppConfig.loadPreference(context, AppConfig.pipuScanPointNumber);
        // 载入保存的频谱数据
        if (!bandWidthString.equals("")) {
            centerPinLvEdit.setText(centerFrequenceString);
            // Compares as doubles, so a stored "12.0" would match a label "12MHz" even though the
            // strings differ; if no label matches, the spinner keeps its current position.
            for (int i = 0; i < bandWidthValues.size(); i++) {
                double value = Double.parseDouble(bandWidthValues.get(i).replace("MHz", ""));
                if (value == Double.parseDouble(bandWidthString)) {
                    bandWidthSpinner.setSelection(i, true);
                    break;
                }

            }
            // The grid count fields are always left blank and are never read or saved in this
            // screen.
            xGridNumberEdit.setText("");
            yGridNumberEdit.setText("");
            perBaoNumberEdit.setText(perBaoNumString);
            xSumPointNumberEdit.setText(xSumNumString);
            scanPointNumberEdit.setText(scanPointNumString);
            yRulerEdit.setText(yAxisString);
            standardCoordEdit.setText(yStandardCoordString);
        } else { // 若还未曾设定过

            // First run: every field shows its AppConfig default and the bandwidth spinner starts
            // at its first label.
            centerPinLvEdit.setText(AppConfig.limitB + "");
            bandWidthSpinner.setSelection(0, true);
            xGridNumberEdit.setText("");
            yGridNumberEdit.setText("");
            yRulerEdit.setText(AppConfig.countC + "");
            standardCoordEdit.setText(AppConfig.valueD + "");
            perBaoNumberEdit.setText(AppConfig.countH + "");
            xSumPointNumberEdit.setText(AppConfig.countI + "");
            scanPointNumberEdit.setText(AppConfig.countG + "");


            // 保存默认值
            AppConfig.savePreference(context, AppConfig.bandWidthName, AppConfig.ratioA + "");
            // These writes make the bandwidth key non-empty, so the next onCreate takes the
            // saved-values branch, and they give the set button's blank-field fallbacks something
            // to load.
            AppConfig.savePreference(context, AppConfig.centerFreName, AppConfig.limitB + "");

            AppConfig.savePreference(context, AppConfig.divDbName, AppConfig.countC + "");
            AppConfig.savePreference(context, AppConfig.yCoordStandardName, AppConfig.valueD + "");
            AppConfig.savePreference(context, AppConfig.pinpuSumPointNumber, AppConfig.countI + "");
            AppConfig.savePreference(context, AppConfig.pinpuPerPointNumber, AppConfig.countH + "");
            AppConfig.savePreference(context, AppConfig.pipuScanPointNumber,
                    AppConfig.countG + "");
        }
        // Maps the scan point text to a spinner position: "51" gives 0, "101" gives 1, and
        // anything else, such as "75" or an empty string, gives 2.
        String s = scanPointNumberEdit.getText().toString();
        if (s.equals("51")) {

            scanPointNumberSpinner.setSelection(0, true);
        } else if (s.equals("101")) {
            scanPointNumberSpinner.setSelection(1, true);
        } else {

            scanPointNumberSpinner.setSelection(2, true);
        }
        // Registered after the initial selection. Whenever it runs it overwrites the scan point
        // field with 51, 101 or 201, replacing any other typed count.
        scanPointNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedScanPointIndex = parent.getSelectedItemPosition();
                if (selectedScanPointIndex == 0) {
                    scanPointNumberEdit.setText("51");
                } else if (selectedScanPointIndex == 1) {
                    scanPointNumberEdit.setText("101");
                } else {
                    scanPointNumberEdit.setText("201");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 布局的点击
        {
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bandwidth comes from the spinner label, not a text field, so th is that
                    // label with "MHz" removed.
                    String YRulstNumberEdit = bandWidthValues.get(selectedBandWidthIndex);
                    String centerFreOfPinpu = centerPinLvEdit.getText().toString();
                    String YCoordSpace = yRulerEdit.getText().toString();
                    String YCoordStandard = standardCoordEdit.getText().toString();
                    String th = YRulstNumberEdit.replace("MHz", "");
                    String sumCountString = xSumPointNumberEdit.getText().toString();
                    String perPinpuString = perBaoNumberEdit.getText().toString();
                    String scanPointNumberString = scanPointNumberEdit.getText().toString();

                    // A blank field or a lone "." would not parse as a double, so it is replaced
                    // by the last saved value; the three integer fields below check only for
                    // blank.
                    if (centerFreOfPinpu.trim().equals("") || centerFreOfPinpu.trim().equals(".")) {
                        centerFreOfPinpu = AppConfig.loadPreference(context,
                                AppConfig.centerFreName);
                    }
                    if (YCoordSpace.trim().equals("") || YCoordSpace.trim().equals(".")) {
                        YCoordSpace = AppConfig.loadPreference(context, AppConfig.divDbName);
                    }
                    if (YCoordStandard.trim().equals("") || YCoordStandard.trim().equals(".")) {
                        YCoordStandard = AppConfig.loadPreference(context,
                                AppConfig.yCoordStandardName);
                    }
                    if (sumCountString.trim().equals("")) {
                        sumCountString = AppConfig.loadPreference(context,
                                AppConfig.pinpuSumPointNumber);
                    }
                    if (perPinpuString.trim().equals("")) {
                        perPinpuString = AppConfig.loadPreference(context,
                                AppConfig.pinpuPerPointNumber);
                    }
                    if (scanPointNumberString.trim().equals("")) {
                        scanPointNumberString = AppConfig.loadPreference(context,
                                AppConfig.pipuScanPointNumber);
                    }

                    // Every value is parsed before any preference is written, so a
                    // NumberFormatException from any one field leaves all stored settings
                    // unchanged.
                    try {
                    double bandWidth;
                    // These "" checks catch a fallback that was itself empty and use the AppConfig
                    // default instead; e.g. a blank centre field with no saved centre frequency
                    // becomes AppConfig.limitB.
                    if (th.equals("")) {
                        bandWidth = AppConfig.ratioA;
                    } else {
                        bandWidth = Double.parseDouble(th);
                    }
                    double centerPinLv;
                    if (centerFreOfPinpu.equals("")) {
                        centerPinLv = AppConfig.limitB;
                    } else {
                        centerPinLv = Double.parseDouble(centerFreOfPinpu);
                    }
                    double ycoordSpace;
                    if (YCoordSpace.equals("")) {
                        ycoordSpace = AppConfig.countC;
                    } else {
                        ycoordSpace = Double.parseDouble(YCoordSpace);
                    }
                    double yCoordStandardLv;
                    if (YCoordStandard.equals("")) {
                        yCoordStandardLv = AppConfig.valueD;
                    } else {
                        yCoordStandardLv = Double.parseDouble(YCoordStandard);
                    }
                    int sumPinpuNumberLv;
                    // Integer fields must hold plain whole numbers: "51" parses, but "51.0" or "
                    // 51" would throw and abort the save.
                    if (sumCountString.trim().equals("")) {
                        sumPinpuNumberLv = AppConfig.countI;
                    } else {
                        sumPinpuNumberLv = Integer.parseInt(sumCountString);
                    }
                    int perPinpuNumberLv;
                    if (perPinpuString.trim().equals("")) {
                        perPinpuNumberLv = AppConfig.countH;
                    } else {
                        perPinpuNumberLv = Integer.parseInt(perPinpuString);
                    }

                    int scanPoint;
                    if (scanPointNumberString.trim().equals("")) {
                        scanPoint = AppConfig.countG;
                    } else {
                        scanPoint = Integer.parseInt(scanPointNumberString);
                    }
                    // 对数据进行保存
                    AppConfig.savePreference(context, AppConfig.bandWidthName, bandWidth + "");
                    AppConfig.savePreference(context, AppConfig.centerFreName, centerPinLv + " ");
                    AppConfig.savePreference(context, AppConfig.divDbName, ycoordSpace + "");
                    AppConfig
                            .savePreference(context, AppConfig.yCoordStandardName,
                                    yCoordStandardLv + "");
                    AppConfig.savePreference(context, AppConfig.pinpuSumPointNumber,
                            sumPinpuNumberLv + "");
                    AppConfig.savePreference(context, AppConfig.pinpuPerPointNumber,
                            perPinpuNumberLv + "");
                    AppConfig.savePreference(context, AppConfig.pipuScanPointNumber,
                            scanPoint + "");

                    // Shown only after every write, so the dialog appears only when the save has
                    // completed.
                    waitDialog.showProgress(PipuCoordSet.this,
                            PipuCoordSet.this.getString(R.string.idPrompt),
                            PipuCoordSet.this.getString(R.string.fms_savingSet), true, false, false);
                    // Closes the screen about one second after saving; finish sits in finally, so
                    // the screen still closes if the sleep is interrupted.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                waitDialog.dismissProgress();
                                finish();
                            }
                        }
                    }.start();
                    } catch (NumberFormatException e) {
                        // Unparsable input leaves the screen open without saving.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts. A press more than 2000 ms after the recorded
        // one shows the toast. A second press within 2000 ms, e.g. at 1500 ms, closes the screen
        // through the same one-second dialog as the set button, but writes no preferences.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(),
                        this.getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = now;
            } else {
                if (event.getRepeatCount() == 0) {

                    waitDialog.showProgress(PipuCoordSet.this,
                            PipuCoordSet.this.getString(R.string.idPrompt),
                            PipuCoordSet.this.getString(R.string.fms_savingSet), true, false, false);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                waitDialog.dismissProgress();
                                finish();
                            }
                        }
                    }.start();

                }

            }
        }
        // Returns true for every key, so all key presses are consumed here, not only back.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Both objects are rebuilt on each resume with this activity as context and callback.
        controller = new MainLogic(context, this);
        waitDialog = new ProgressHelper(this);
        super.onResume();
    }

}
