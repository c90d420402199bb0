/*
 * Lets the user name and store a reading from the intent extras as a Properties file, in flash or
 * SD storage, for ActivityPonRecordShow to read back. onCreate reads the last file number and
 * prefix from StorageUtils config and suggests a name made of the current time and the next
 * number. It also picks the storage radio from the remembered choice and from whether
 * ensureDataDir succeeds. The radio listener keeps saveDir and the remembered choice in step. The
 * OK handler checks storage again, builds the path from prefix, name and extension, writes the
 * properties and records the file number, then closes.
 */
package com.ralvivan.function.pontest;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.ralvivan.watermelon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class SaveFile extends BaseActivity
{
	/**
	 * Config keys under which StorageUtils keeps the last file number, the remembered prefix and
	 * the last storage choice.
	 */
	private final String fileNoKey = "key_fileno";
	private final String ponPrefixKey = "key_ponprefix";
	private final String lastSavePathKey = "key_last_save_path";
	
	private String logTag = "SAVEFILE";
	
	private Button okButton;
	private TextView extenText;
	private EditText nameEdit;

	private RadioGroup storageGroup;
	private RadioButton flashRadio;
	private RadioButton sdRadio;

	private EditText prefixEdit;
	private CheckBox rememberPrefixCheck;
	
	private final String sdSaveDir = StorageConfig.RECORDS_PATH_BACKUP;
	private final String flashSaveDir = StorageConfig.RECORDS_PATH;
	/**
	 * Holds either sdSaveDir or flashSaveDir, because no other value is ever assigned to it.
	 */
	String saveDir = flashSaveDir;
	
	String fileNo = null;
	int fileIndex = 0;
	String savedPrefix;
    
	String fileExten;
	String ponType;
	String ponDb;
	String ponNm;
	String ponUnit;
	String relativeFlag;
	String ponRefer;
	String ponRelativeValue;
	
	String recordTimes;
	
	private long lastBackPressTime = 0L;
	
	private Properties saveProperties = new Properties();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.savefile);
		
		fileNo = StorageUtils.getConfigString(this, fileNoKey);
		savedPrefix = StorageUtils.getConfigString(this, ponPrefixKey);

		if (fileNo != "") {
			fileIndex = Integer.valueOf(fileNo);
		}

		// The suggested number is one past the last saved one; a stored "7" gives fileIndex 8 and
		// fileNo "8".
		fileIndex++;

		fileNo = String.format("%d", fileIndex);

		okButton = (Button) findViewById(R.id.buttonok);
		extenText = (TextView) findViewById(R.id.textViewexten);
		nameEdit = (EditText) findViewById(R.id.editTextname);
		storageGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		flashRadio = (RadioButton) findViewById(R.id.radioflash);
		sdRadio = (RadioButton) findViewById(R.id.radiosd);

		prefixEdit = (EditText) findViewById(R.id.editTextprefix);

		rememberPrefixCheck = (CheckBox) findViewById(R.id.checkBoxsfp);

		/**
		 * get data
		 */
		Bundle extras = this.getIntent().getExtras();
		fileExten = extras.getString("fileexten");
		ponType = extras.getString("pontype");
		ponDb = extras.getString("pondb");
		ponNm = extras.getString("ponnm");
		ponUnit = extras.getString("ponunit");
		recordTimes =  extras.getString("times");
		
		// The flag is stored as text; ActivityPonRecordShow shows the relative rows only for
		// "yes", and with "not" the refer and relative values stay empty.
		if(extras.getBoolean("ifdisplayrelative")){
			relativeFlag = "yes";
			ponRefer = extras.getString("ponrefer");
			ponRelativeValue = extras.getString("ponrelative");
		}else{
			relativeFlag = "not";
			ponRefer = "";
			ponRelativeValue = "";
		}
			


		switch (Integer.valueOf(ponType))
		{

		}
		extenText.setText(fileExten);

		// With no remembered prefix the field starts as "Def".
		if (savedPrefix != "")
		{
			prefixEdit.setText(savedPrefix);
		}
		else
		{
			prefixEdit.setText("Def");
		}
		
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Gives ten digits of year, month, day, hour and minute, followed by "_" and fileNo, so
		// the suggested name changes every minute and with every save.
		SimpleDateFormat fm = new SimpleDateFormat("yyMMddHHmm");
		String lastname = fm.format(new Date());
		nameEdit.setText(lastname + "_" + fileNo);
		
		String strSavePath = StorageUtils.getConfigString(this, lastSavePathKey);
		//exists sdcard
		if (StorageUtils.ensureDataDir()) {
			// SD is chosen when it is available and the remembered choice is empty or "SD";
			// "FLASH" keeps flash. Without SD the SD radio is disabled.
			if (TextUtils.isEmpty(strSavePath) || "SD".equals(strSavePath)) {//update default value
				sdRadio.setChecked(true);
				saveDir = sdSaveDir;
			} else {
				flashRadio.setChecked(true);
				saveDir = flashSaveDir;
			}
		} else {//has no sdcard
			flashRadio.setChecked(true);
			saveDir = flashSaveDir;
			sdRadio.setEnabled(false);
		}

		okButton.setOnClickListener(saveClickListener);
		storageGroup.setOnCheckedChangeListener(storageChangeListener);

	}

	private View.OnClickListener saveClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.buttonok:

				// An identity test is enough because saveDir only ever refers to one of the two
				// constant fields.
				if (saveDir == sdSaveDir)
				{
					// save data into TF Card
					if (StorageUtils.ensureDataDir())
					{
						// Judge whether the TF Card was saved when mounted and read and write, if not, saved to the local directory
						saveDir = sdSaveDir;
					}
					else
					{
						// SD was chosen but is not ready at save time, so this save goes to flash
						// and the remembered choice is left as it was.
						saveDir = flashSaveDir;
						Toast.makeText(
								getApplicationContext(), 
								getString(R.string.idTFCardIsInexistent_StoreItIntoLocalDirectory),
								Toast.LENGTH_SHORT).show();
					}
				}

				File saveDirFile = new File(saveDir);
				String debugString = "";

				try
				{
					if (!saveDirFile.isDirectory())
					{
						saveDirFile.mkdir();

						debugString += (saveDirFile.mkdir());
					}
				}
				catch (Exception e)
				{
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.idPleaseSelectOtherStorageMode),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// An empty name stops the save before any file is created, but after the directory
				// step.
				if (nameEdit == null || nameEdit.getText().toString().length() <= 0)
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.idFileNameCantBeEmpty),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The file name joins prefix, name and extension with no separator, for example
				// prefix "Def", name "X_8" and extension ".pon" give saveDir/DefX_8.pon.
				String filePathString = saveDir + "/"
						+ prefixEdit.getText().toString()
						+ nameEdit.getText().toString() + fileExten;

				File f = new File(filePathString);

				try
				{
					f.createNewFile();
					
					saveProperties.setProperty("fileexten", fileExten);
					saveProperties.setProperty("pontype", ponType);
					saveProperties.setProperty("pondb", ponDb);
					saveProperties.setProperty("ponnm", ponNm);
					saveProperties.setProperty("ponunit", ponUnit);
					
					saveProperties.setProperty("ifdisplayrelative", relativeFlag);
					// Reference and relative values are written only when the flag is "yes",
					// matching what the viewer reads.
					if(relativeFlag.equals("yes")){
						saveProperties.setProperty("ponrefer", ponRefer);
						saveProperties.setProperty("ponrelative", ponRelativeValue);
					}
					
					saveProperties.setProperty("times", recordTimes);
					
					saveProperties.store(new FileOutputStream(filePathString), "");

					// The number just used is stored, so the next visit suggests the one after it.
					fileNo = String.format("%d", fileIndex);

					// note the number of files currently saved
					StorageUtils.setConfigStringLiteral(SaveFile.this,
							fileNoKey, fileNo);

					// The prefix is remembered only when the checkbox is ticked; otherwise the
					// earlier stored prefix is kept.
					if (rememberPrefixCheck.isChecked())
					{
						StorageUtils.setConfigStringLiteral(
								SaveFile.this,
								ponPrefixKey, prefixEdit.getText().toString());
					}

					Toast.makeText(getApplicationContext(),
							getString(R.string.idFileSaveSucceeded),
							Toast.LENGTH_SHORT).show();

					SaveFile.this.finish();
				}
				catch (IOException e)
				{
					// On failure the screen stays open and nothing is recorded in config, so the
					// same number is offered again.
					Toast.makeText(getApplicationContext(),
							getString(R.string.idFileSaveFailed),
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}

		}
	};

	private RadioGroup.OnCheckedChangeListener storageChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Each selection updates saveDir and remembers the choice; an SD pick only counts when
			// ensureDataDir succeeds.
			if (checkedId == flashRadio.getId())
			{
				saveDir = flashSaveDir;
				StorageUtils.setConfigStringLiteral(SaveFile.this, lastSavePathKey, "FLASH");
			}
			else if (checkedId == sdRadio.getId())
			{
				if (StorageUtils.ensureDataDir())
				{
					saveDir = sdSaveDir;
					StorageUtils.setConfigStringLiteral(SaveFile.this, lastSavePathKey, "SD");
				}
				else
				{
					// set flashRadio checked
					flashRadio.setChecked(true);
					saveDir = flashSaveDir;
					StorageUtils.setConfigStringLiteral(SaveFile.this, lastSavePathKey, "FLASH");
					Toast.makeText(
							getApplicationContext(), 
							getString(R.string.idTFCardIsInexistent_PleaseChooseLocalStorage),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Same double-press rule as the viewer: a second back within 2000 ms of the hint
			// closes the screen.
			if (System.currentTimeMillis() - lastBackPressTime > 2000)
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.idPressAgainToExit),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}
			else
			{
				this.finish();
			}
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		
	}
}
