/*
 * Activity that lets the user name a record file and writes text passed in by the caller into the
 * records folder. The launching Intent supplies the extension ("postfix") and the text
 * ("saveContent"). onCreate proposes a name from a timestamp and the next per-extension index,
 * plus a stored per-extension prefix. On OK the file is written as folder/prefix+name+extension,
 * the path is returned as "pathurl" with RESULT_OK, and the index and prefix are stored.
 * loadPrefixName and nextIndex set the static keys that saveIndex writes under, so they must run
 * before it.
 */
package com.ralvivan.function.eNet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.config.StorageConfig;
import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.FileUtils;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateSavePath extends BaseActivity {

    /**
     * Config key under which the OK handler records the storage choice, always "FLASH".
     */
    private final String lastSavedPathKey = "key_last_saved_path_enet";
    private String saveFileTag = "SAVEFILE";
    private Button okButton;
    private EditText nameEdit;
    private TextView extensionView;
    private final String defaultFolderName = StorageConfig.RECORDS_PATH_BACKUP;
    private final String defaultFolder = StorageConfig.RECORDS_PATH;
    String savePath = defaultFolder;
    private String extension = "";
    private EditText prefixEdit;
    private final static String defaultPrefix = "Def";
    private final static String defaultIndex = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savefile);
        Intent intent = getIntent();
        if (intent != null) {
            // The "postfix" extra must be present, since the string switches in loadPrefixName and
            // nextIndex throw NullPointerException on null.
            extension = intent.getStringExtra("postfix");
            saveContent = intent.getStringExtra("saveContent");
        }


        okButton = (Button) findViewById(R.id.buttonok);
        nameEdit = (EditText) findViewById(R.id.editTextname);
        extensionView = (TextView) findViewById(R.id.textViewexten);
        extensionView.setText(extension);
        prefixEdit = (EditText) findViewById(R.id.editTextprefix);
        okButton.setOnClickListener(okClickListener);
        String t1 = "yyMMddHHmm";
        SimpleDateFormat sdf = new SimpleDateFormat(t1);
        // The suggested name is the yyMMddHHmm time, an underscore and the next index; e.g. a
        // stored index of 4 gives a name ending "_5".
        String filename = sdf.format(new Date()) + "_" + nextIndex(extension);
        nameEdit.setText(filename);
        String prefixString = loadPrefixName(extension);
        prefixEdit.setText(prefixString);

    }

    private String loadPrefixName(String ext) {
        String KeyPre;
        int selectValue;
        // Maps the extension to a config key and stores it in the static prefixNameKey, which
        // saveIndex later writes the edited prefix under. An extension with no case leaves the key
        // as it was, possibly set by an earlier instance.
        switch (ext) {
            case ".ping":
                selectValue = 0;
                break;
            case ".tracert":
                selectValue = 1;
                break;
            case ".route":
                selectValue = 2;
                break;
            case ".lan":
                selectValue = 3;
                break;
            case ".ftp":
                selectValue = 4;
                break;
            case ".ponopm":
                selectValue = 5;
                break;
            default:
                selectValue = -1;
                break;
        }
        switch (selectValue) {
            case 0:
                KeyPre = "Record_PrefixName_Ping_Key";
                prefixNameKey = KeyPre;
                break;
            case 1:
                KeyPre = "Record_PrefixName_Tracert_Key";
                prefixNameKey = KeyPre;
                break;
            case 2:
                KeyPre = "Record_PrefixName_Route_Key";
                prefixNameKey = KeyPre;
                break;
            case 3:
                KeyPre = "Record_PrefixName_Lan_Key";
                prefixNameKey = KeyPre;

                break;
            case 4:
                KeyPre = "Record_PrefixName_Ftp_Key";
                prefixNameKey = KeyPre;
                break;
            case 5:
                prefixNameKey = "Record_PrefixName_Duplexpon_Key";
                break;
        }
        String prefixNameString = StorageUtils.getConfigString(this, prefixNameKey);
        // An empty stored prefix falls back to "Def".
        if (prefixNameString.matches("")) {
            prefixNameString = defaultPrefix;
        }
        return prefixNameString;
    }

    /**
     * Shared by all instances; set by loadPrefixName and read by saveIndex.
     */
    private static String prefixNameKey = "Record_Enet_Index_Key";

    /**
     * Set by nextIndex per extension; extensions without a case there, ".ftp" among them, keep
     * whatever key this field already holds.
     */
    private static String indexKey = "";

    String nextIndex(String ext) {
        String KeyPre;
        int selectValue;
        switch (ext) {
            case ".ping":
                selectValue = 0;
                break;
            case ".tracert":
                selectValue = 1;
                break;
            case ".route":
                selectValue = 2;
                break;
            case ".lan":
                selectValue = 3;
                break;
            case ".ponopm":
                selectValue = 4;
                break;
            default:
                selectValue = -1;
                break;
        }
        switch (selectValue) {
            case 0:
                KeyPre = "ReRecord_Ping_Index_Key";
                indexKey = KeyPre;
                break;
            case 1:
                KeyPre = "ReRecord_Tracert_Index_Key";
                indexKey = KeyPre;
                break;
            case 2:
                KeyPre = "ReRecord_Route_Index_Key";
                indexKey = KeyPre;
                break;
            case 3:
                KeyPre = "ReRecord_Lan_Index_Key";
                indexKey = KeyPre;
                break;
            case 4:
                KeyPre = "ReRecord_Duplexpon_Index_Key";
                indexKey = KeyPre;
                break;
            default:
                break;
        }
        String filenameIndex = StorageUtils.getConfigString(this, indexKey);
        if (filenameIndex.matches("")) {
            filenameIndex = defaultIndex;
        }
        // The stored value must be an integer string; it is returned plus one, so nothing stored
        // gives "1" and "4" gives "5".
        int i = Integer.valueOf(filenameIndex);
        String nextIndex = String.valueOf(Integer.valueOf(i + 1));

        return nextIndex;
    }

    void saveIndex(String ext) {

        // nextIndex runs again, so the stored value equals the index just shown if nothing changed
        // it meanwhile, and the next visit shows one more.
        String nextIndex = nextIndex(ext);
        // Writes the prefix under the key loadPrefixName set in onCreate.
        StorageUtils.setConfigStringLiteral(this, prefixNameKey, prefixEdit.getText().toString());
        StorageUtils.setConfigStringLiteral(this, indexKey, nextIndex);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent resultIntent = new Intent();
            Bundle b = new Bundle();

            // Each click resets the path to the fixed records folder and records "FLASH" as the
            // last storage choice.
            savePath = defaultFolder;
            StorageUtils.setConfigStringLiteral(CreateSavePath.this, lastSavedPathKey, "FLASH");

            File f = new File(savePath);

            try {
                if (!f.isDirectory()) {
                    // mkdir creates only the last folder level; any exception shows a toast asking
                    // for another storage mode and nothing is saved.
                    f.mkdir();
                }
            } catch (Exception e) {
                String tips = e.toString();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.idPleaseSelectOtherStorageMode), Toast.LENGTH_SHORT).show();
                return;
            }

            if (nameEdit == null || nameEdit.getText().toString().length() <= 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.idFileNameCantBeEmpty), Toast.LENGTH_SHORT).show();
                return;
            }
            String saveAspath = savePath + "/" + prefixEdit.getText().toString() + nameEdit.getText().toString() + extension;
            System.out.println(saveAspath);
            // Without content no file is written, yet the path is still returned and the index
            // still advances.
            if (saveContent != null) {
                FileUtils.writeFile(new File(saveAspath), saveContent);
            }
            b.putString("pathurl", saveAspath);
            resultIntent.putExtras(b);
            saveIndex(extension);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };
    /**
     * Text to write, taken from the "saveContent" extra; may be null.
     */
    private String saveContent = null;

}
