/*
 * Writes the DMM readings received as intent extras to a Properties file named prefix + file name
 * + ".dmm" in one of two storage directories chosen by radio button. The suggested file name is
 * the current time (yyMMddHHmm), "_" and the value from nextIndex; each save click that gets past
 * the name check then calls updateIndex, so the stored counter and the next suggestion move up by
 * one. The prefix comes from preferences, with "Def" as default, and is written back only when the
 * remember box is checked. The screen closes after each save attempt that reaches the write step.
 */
package com.ralvivan.function.dmm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.config.StorageConfig;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.watermelon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/** 保存DMM数据报告 */
public class DmmSaveActivity extends BaseActivity {

    /**
     * Defaults used when the preferences hold no prefix or no counter yet.
     */
    private static final String DEFAULT_PREFIX = "Def";
    private static final String PREFIX_KEY = "PrefixName_Dmm_Key";
    private static final String DEFAULT_INDEX = "0";
    private static final String INDEX_KEY = "Record_Dmm_Index_Key";

    private Button      saveButton;
    private TextView 	extensionView,
            extensionText;
    private EditText	fileNameInput;
    private EditText 	prefixInput;
    private RadioGroup 	storageGroup;
    private RadioButton flashRadio,
            sdRadio;
    private CheckBox 	rememberPrefixCheck;

    private String dcValue;
    private String acValue;
    private String lrValue;
    private String cpValue;
    private String isValue;
    private String timesValue;
    private String cpValueB;
    private String cpValueC;

    private String logTag       = "SAVEFILE";
    private final String sdPath = StorageConfig.RECORDS_PATH_BACKUP;
    private final String flashPath = StorageConfig.RECORDS_PATH;

    private Properties recordProps = new Properties();

    /**
     * Starts at the SD path; the save click replaces it with the directory of whichever radio
     * button is checked at that moment.
     */
    String saveDir = sdPath;
    String savedFileIndex 	= null;
    int   fileIndex         = 0;




    /**
     * Reads the stored counter and returns it plus one without storing it: empty gives "1", "4"
     * gives "5". A stored value that is not an integer makes Integer.valueOf throw. Repeated calls
     * return the same value until updateIndex runs.
     */
    String nextIndex() {
        String lastIndex = StorageUtils.getConfigString(this,INDEX_KEY);

        if(lastIndex.matches("")) {
            lastIndex = DEFAULT_INDEX;
        }

        int index = Integer.valueOf(lastIndex);

        return String.valueOf(++index);
    }

    /**
     * Stores nextIndex(), so each call advances the persisted counter by exactly one.
     */
    void updateIndex() {
        StorageUtils.setConfigStringLiteral(this,INDEX_KEY, nextIndex());
    }




    private final TextWatcher invalidCharWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        // Only the last character is examined, which covers ordinary typing one character at a
        // time. Deleting it changes the Editable, so this method runs again on the shorter text.
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                int len = s.length() - 1;
                char c=  s.charAt(len);
                if(c == '/' || (c == '\\') || (c == '\'') ) {
                    s.delete(len, len + 1);
                    Toast.makeText(DmmSaveActivity.this, "Error letter.", Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        XLog.debug("ActivitySaveXDSL", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savefile);

        saveButton 		 = (Button) findViewById(R.id.buttonok);
        extensionView    = (TextView) findViewById(R.id.textViewexten);
        fileNameInput    = (EditText) findViewById(R.id.editTextname);
        fileNameInput.addTextChangedListener(invalidCharWatcher);

        storageGroup 	 = (RadioGroup) findViewById(R.id.radioGroup1);
        flashRadio 		 = (RadioButton) findViewById(R.id.radioflash);
        sdRadio 		 = (RadioButton) findViewById(R.id.radiosd);

        extensionText = (TextView) findViewById(R.id.textViewexten);
        extensionText.setText(".dmm");
        prefixInput      = (EditText) findViewById(R.id.editTextprefix);
        prefixInput.addTextChangedListener(invalidCharWatcher);
        rememberPrefixCheck = (CheckBox) findViewById(R.id.checkBoxsfp);

        // The minute-level timestamp plus the counter keep suggestions distinct when several saves
        // happen within the same minute.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyMMddHHmm");
        Date curDate = new Date(System.currentTimeMillis());
        String rptTime = formatter.format(curDate)+"_"+nextIndex();

        fileNameInput.setText(rptTime);
        saveButton.setOnClickListener(saveClickListener);

        // All values arrive as strings; cpValueB and cpValueC may be absent, while the others are
        // written unconditionally on save.
        final Bundle saveBundle = getIntent().getExtras();
        dcValue = saveBundle.getString("dcValue");
        acValue = saveBundle.getString("acValue");
        lrValue = saveBundle.getString("lrValue");
        cpValue = saveBundle.getString("cpValue");
        isValue = saveBundle.getString("isValue");
        timesValue = saveBundle.getString("times");
        cpValueB = saveBundle.getString("cpValueB");
        cpValueC = saveBundle.getString("cpValueC");
        // 如果SD卡可用,则SD卡的radio被默认选中
        if( StorageUtils
                .ensureDataDir() ) {
            sdRadio.setChecked(true);
        }else{
            sdRadio.setEnabled(false);
            flashRadio.setChecked(true);
        }

        String prefixName = StorageUtils.getConfigString(this,PREFIX_KEY);

        if(prefixName.matches("")) {
            prefixName = DEFAULT_PREFIX;
        }

        prefixInput.setText(prefixName);
    }
    /**
     * 保存文件
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            XLog.debug("ActivitySaveXDSL", "onClick正在保存文件请稍后...");
            // The storage choice is read at click time, so changing the radio button after the
            // screen opens still takes effect.
            saveDir = sdRadio.isChecked() ? sdPath : flashPath;
            File fileDir = new File(saveDir);
            try {
                // A creation failure that surfaces as an exception stops the save with a toast
                // asking for another storage mode.
                if(!fileDir.isDirectory()) {
                    fileDir.mkdir();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                XLog.info(logTag, e.toString());
                Toast.makeText(getApplicationContext(), getString(R.string.idPleaseSelectOtherStorageMode), Toast.LENGTH_SHORT).show();
                return;
            }

            // An empty name only shows a toast: the screen stays open and the counter does not
            // move.
            if(fileNameInput == null || fileNameInput.getText().toString().length() <=0) {
                Toast.makeText(getApplicationContext(),getString(R.string.idFileNameCantBeEmpty), Toast.LENGTH_SHORT).show();
            }
            else {
                // Example: prefix "Def" and name "X_5" give saveDir + "/DefX_5.dmm".
                String filePath         = saveDir+"/"+prefixInput.getText().toString()+fileNameInput.getText().toString()+".dmm";
                System.out.println(filePath);

                File file = new File(filePath);

                try {
                    // If the file already exists createNewFile returns false and the
                    // FileOutputStream below truncates it, so a report with the same name is
                    // overwritten.
                    file.createNewFile();

                    // Properties.setProperty rejects null values, so these six extras must be
                    // present; the B and C values are added only when given.
                    recordProps.setProperty("dcValue", dcValue);
                    recordProps.setProperty("acValue", acValue);
                    recordProps.setProperty("lrValue", lrValue);
                    recordProps.setProperty("cpValue", cpValue);
                    recordProps.setProperty("isValue", isValue);
                    recordProps.setProperty("times", timesValue);
                    if (cpValueB != null) {
                        recordProps.setProperty("cpValueB", cpValueB);
                    }
                    if (cpValueC != null) {
                        recordProps.setProperty("cpValueC", cpValueC);
                    }
                    recordProps.store(new FileOutputStream(filePath), "");

                    savedFileIndex = String.format("%d", fileIndex);

                    if(rememberPrefixCheck.isChecked()) {

                        StorageUtils.setConfigStringLiteral(DmmSaveActivity.this,PREFIX_KEY, prefixInput.getText().toString());
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.idFileSaveSucceeded), Toast.LENGTH_SHORT)
                            .show();
                    DmmSaveActivity.this.finish();
                }
                catch(IOException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.idFileSaveFailed), Toast.LENGTH_SHORT).show();
                }

                // Runs after both success and IOException, so a failed save still uses up a
                // counter value.
                updateIndex();
                finish();
                XLog.debug("DmmSaveActivity","onClick over");
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED to the caller before closing.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(RESULT_CANCELED);
            finish();

            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
