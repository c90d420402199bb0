/*
 * Dialog that chooses where a .phy record should go and hands that path back to the caller; it
 * writes no record itself. It proposes a name from the current time plus a running index, and a
 * prefix remembered from the last save, both kept through StorageUtils. Save builds
 * directory/prefix+name.phy for the selected storage, returns it as the "pathurl" extra with
 * RESULT_OK, stores the prefix and advances the index; Back returns RESULT_CANCELED, and a close
 * broadcast also finishes the dialog.
 */
package com.ralvivan.function.xDSL;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * XDSL保存文件对话框<BR>
 * 
 */
public class ActivitySaveXDSL extends BaseActivity {
    /**
     * The prefix and running index are stored through StorageUtils so the next dialog can offer them
     * again.
     */
    private static final String KEY_PREFIX = "PrefixName_Phy_Key";
    private static final String DEFAULT_PREFIX = "Def";
    private static final String DEFAULT_INDEX = "0";
    /**
     * Holds the last used index as a decimal string; nextIndex reads it and saveIndex replaces it.
     */
    private static final String KEY_INDEX = "Record_Phy_Index_Key";
    private final String fileNoKey = "key_fileno";
    private final String prefixKey = "key_ponprefix";
    private String saveDirName = "SAVEFILE";
    private final String sdPath = StorageConfig.RECORDS_PATH_BACKUP;
    private final String flashPath = StorageConfig.RECORDS_PATH;

    /**
     * Starts as the SD backup path but is recomputed from the radio buttons on every save click.
     */
    String currentPath = sdPath;
    private Button saveButton;
    String pendingPath = null;
    private TextView extensionLabel;
    private TextView extensionText;
    private EditText fileNameEdit;
    private CheckBox sfpCheck;
    private RadioGroup storageGroup;
    private RadioButton sdRadio;
    private RadioButton flashRadio;
    private EditText prefixEdit;
    int recordIndex = 0;
    private long startTime = 0;
    private Properties settings=new Properties();

    @SuppressLint("SimpleDateFormat")
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(View v) {
            XLog.debug("ActivitySaveXDSL", "onClick正在保存文件请稍后...");
            Intent intent = new Intent();
            // 把返回数据存入Intent
            Bundle b = new Bundle();
            // The radio state decides the directory; when SD was disabled in onCreate, flash stays
            // checked.
            currentPath = sdRadio.isChecked() ? sdPath : flashPath;
            File file = new File(currentPath);
            try {
                // Only an exception here shows the storage toast and stops the save, leaving the
                // dialog open.
                if (!file.isDirectory()) {
                    file.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.info(saveDirName, e.toString());
                Toast.makeText(ActivitySaveXDSL.this.getApplicationContext(),
                        getString(R.string.idPleaseSelectOtherStorageMode),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // An empty name stops the save with a toast; an empty prefix is allowed and adds
            // nothing.
            if (fileNameEdit != null
                    && fileNameEdit.getText().toString().length() > 0) {

                // For example, flash storage, prefix "Def" and name "abc_5" give flashPath +
                // "/Defabc_5.phy".
                String pathurl = currentPath + "/"
                        + prefixEdit.getText().toString()
                        + fileNameEdit.getText().toString() + ".phy";
                System.out.println(pathurl);
                b.putString("pathurl", pathurl);
                intent.putExtras(b);

                // 记录前辍
                StorageUtils.setConfigStringLiteral(ActivitySaveXDSL.this,
                        KEY_PREFIX, prefixEdit.getText().toString());

                // 自动增次编号
                saveIndex();

                // 设置返回数据
                setResult(RESULT_OK, intent);

                // Prefix and index are stored before finishing, so the next dialog offers this
                // prefix and the following number even if the name was edited by hand.
                finish();
                XLog.debug("ActivitySaveXDSL", "onClick over");

            } else {
                Toast.makeText(ActivitySaveXDSL.this.getApplicationContext(),
                        getString(R.string.idFileNameCantBeEmpty),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
    };
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Applies to both the name and prefix fields and checks only the last character, so a
            // typed backslash, slash or single quote is removed as it arrives; the backslash case
            // falls through the empty statement into the same deletion. Deleting here calls this
            // watcher again, which then checks the new last character.
            if (s.length() > 0) {
                int lth = s.length() - 1;
                switch (s.charAt(lth)) {
                    case '\\':
                        ;
                    case '/':
                    case '\'':
                        s.delete(lth, lth + 1);
                        Toast.makeText(ActivitySaveXDSL.this, "Error letter.",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    /**
     * Returns the stored index plus one without saving it: stored "4" gives "5", and an empty
     * setting counts as "0", giving "1"; a stored value that is not an integer makes
     * Integer.valueOf throw.
     */
    String nextIndex() {
        String numstr = StorageUtils.getConfigString(this, KEY_INDEX);
        if (numstr.matches("")) {
            numstr = DEFAULT_INDEX;
        }
        int stmp = Integer.valueOf(numstr);

        stmp++;
        return String.valueOf(stmp);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BROADCAST_ACTION_CLOSE_XDSL")) {
                finish();
            }
        }
    };

    /**
     * 注册接收广播，用来关闭本界面
     */
    public void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
        registerReceiver(closeReceiver, filter);
    }

    /**
     * Stores nextIndex, so the stored number becomes the one the dialog proposed: with "4" stored
     * the dialog shows _5, saving stores "5", and the next dialog shows _6.
     */
    void saveIndex() {
        StorageUtils.setConfigStringLiteral(this, KEY_INDEX, nextIndex());
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XLog.debug("ActivitySaveXDSL", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savefile);
        saveButton = (Button) findViewById(R.id.buttonok);
        extensionLabel = (TextView) findViewById(R.id.textViewexten);
        fileNameEdit = (EditText) findViewById(R.id.editTextname);
        fileNameEdit.addTextChangedListener(nameWatcher);
        storageGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        flashRadio = (RadioButton) findViewById(R.id.radioflash);
        sdRadio = (RadioButton) findViewById(R.id.radiosd);

        extensionText = (TextView) findViewById(R.id.textViewexten);
        extensionText.setText(".phy");
        prefixEdit = (EditText) findViewById(R.id.editTextprefix);
        prefixEdit.addTextChangedListener(nameWatcher);
        sfpCheck = (CheckBox) findViewById(R.id.checkBoxsfp);

        // The proposed name is the time as yyMMddHHmm, an underscore and nextIndex, which is
        // stored only once a save succeeds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        String datestr = sdf.format(new Date());
        String newTitle = datestr + "_" + nextIndex();
        fileNameEdit.setText(newTitle);

        saveButton.setOnClickListener(saveClickListener);
        // SD is the default only when ensureDataDir succeeds; otherwise its radio is disabled, so
        // saves go to flashPath.
        if (StorageUtils.ensureDataDir()) {
            sdRadio.setChecked(true);
        } else {
            sdRadio.setEnabled(false);
            flashRadio.setChecked(true);
        }
        // Restores the prefix kept by an earlier save, or DEFAULT_PREFIX when none is stored.
        String prefixName = StorageUtils.getConfigString(this, KEY_PREFIX);
        if (prefixName.matches("")) {
            prefixName = DEFAULT_PREFIX;
        }
        prefixEdit.setText(prefixName);
        registerCloseReceiver();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerCloseReceiver in onCreate.
        unregisterReceiver(closeReceiver);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down cancels and consumes the event, so the caller gets no path; other keys
        // take the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
