package com.ralvivan.function.eNet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.config.StorageConfig;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Save dialog for a ".lan" record. The default name is the current time plus the next record
 * index.
 */
public class SaveXml extends Activity{
	private static final String PREFIX_KEY = "PrefixName_lan_Key";

	private static final String DEFAULT_PREFIX = "Def";

	private static final String INDEX_KEY = "Record_Enet_Index_Key";

	private static final String DEFAULT_INDEX = "0";
	
	

	final String defaultDir = StorageConfig.RECORDS_PATH;
	final String fallbackDir = StorageConfig.RECORDS_PATH_BACKUP;

	String currentDir = defaultDir;

	EditText nameEdit;
	EditText prefixEdit;
	String lastSavePath = null;

	/**
	 * Returns the stored index plus one without storing it. Example: stored "4" gives "5"; nothing
	 * stored gives "1". A non-numeric stored value throws NumberFormatException.
	 */
	String nextIndex(){
		String index = StorageUtils.getConfigString(SaveXml.this, INDEX_KEY);
		if(index.matches("")) index = DEFAULT_INDEX;
		int i = Integer.valueOf(index);
		return String.valueOf(Integer.valueOf(i + 1));
	}

	/**
	 * Stores the same value nextIndex shows, so the displayed name and the saved index agree
	 * unless the preference changes in between.
	 */
	void saveIndex(){
		String index = nextIndex();
		StorageUtils.setConfigStringLiteral(SaveXml.this, INDEX_KEY, index);
	}

	int indexCount = 0;

	private Button okButton;

	private TextView extenHintView;

	private TextView extenView;

	private RadioGroup storageGroup;

	private RadioButton flashRadio;

	RadioButton sdRadio;

	private CheckBox sfpCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("ActivitySaveXDSL","onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savefile);

		okButton = (Button)findViewById(R.id.buttonok);
		extenHintView = (TextView) findViewById(R.id.textViewexten);

		nameEdit = (EditText)findViewById(R.id.editTextname);
		storageGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		flashRadio = (RadioButton)findViewById(R.id.radioflash);
		sdRadio = (RadioButton)findViewById(R.id.radiosd);
		extenView = (TextView)findViewById(R.id.textViewexten);
		extenView.setText(".lan");
		prefixEdit = (EditText)findViewById(R.id.editTextprefix);

		sfpCheckBox = (CheckBox) findViewById(R.id.checkBoxsfp);

		okButton.setOnClickListener(clickListener);

		// yyMMddHHmm gives ten digits, then "_" and the index.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm");
		Date curDate = new Date();
		String dateStr = formatter.format(curDate);
		String defaultName = dateStr+"_"+nextIndex();

		nameEdit.setText(defaultName);
		String prefix = StorageUtils.getConfigString(SaveXml.this, PREFIX_KEY);
		if(prefix.matches("")) prefix = DEFAULT_PREFIX;

		// Without an SD card the SD option is disabled, so flash is the only choice.
		if(StorageUtils.isSdCardAvailable()){
			sdRadio.setChecked(true);
		}else{
			sdRadio.setEnabled(false);
			flashRadio.setChecked(true);
		}
		prefixEdit.setText(prefix);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	String SAVE_FILE_NAME = "SAVEFILE";

	private final String FILE_NO_KEY = "key_fileno";
	private final String PON_PREFIX_KEY = "key_ponprefix";




	private long lastClickTime = 0;

	private Properties properties = new Properties();
	private View.OnClickListener clickListener = new SaveClickListener(this);

}
