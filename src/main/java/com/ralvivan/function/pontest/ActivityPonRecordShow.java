/*
 * Displays one saved reading read as a java.util.Properties file, using keys that match those
 * written by SaveFile. The path comes from the intent extra "file". The file is read only when the
 * name ends in ".pon" and the size is between 1 and 199 bytes. Otherwise a toast reports an
 * unidentified type and the fields stay empty. The two relative rows start hidden and appear only
 * when the file sets ifdisplayrelative to "yes". Back needs two presses within two seconds to
 * close the screen.
 */
package com.ralvivan.function.pontest;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.StorageConfig;
import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.watermelon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ActivityPonRecordShow extends BaseActivity
{
	private TextView labelPonLength = null;	
	private TextView textPonLength = null;
	private TextView labelPonUnit = null;
	private TextView labelPw = null;
	private TextView textPonValueDb = null;	
	private TextView labelPonUnitDb = null;
	private TextView textPonValueUm = null;
	private TextView labelPonUnitUm = null;
	private TextView labelPwNm = null;
	private TextView textTime = null;
	
	private TextView textReferPonValueDb = null;      // refer pon value
	private TextView textRelativePonValueUm = null;   // relative pon value
	
	/**
	 * Rows for the reference and relative values, hidden unless the loaded file asks for them.
	 */
	private LinearLayout relativeLayout1 = null;
	private LinearLayout relativeLayout2 = null;
	
	private final String recordsBackupPath = StorageConfig.RECORDS_PATH_BACKUP;
	private final String recordsPath = StorageConfig.RECORDS_PATH;
	
	/**
	 * Time of the back press that showed the exit hint; 0 means none yet.
	 */
	private long lastBackPressTime = 0L;
	
	/**
	 * Set when the file passed the name and size check and was opened for reading.
	 */
	boolean isPonValid = false;
	
	private Properties properties = new Properties();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ponrecordshow);

		labelPonLength = (TextView) findViewById(R.id.labponlength);

		textPonLength = (TextView) findViewById(R.id.txponlength);
		labelPonUnit = (TextView) findViewById(R.id.labponunit);
		labelPw = (TextView) findViewById(R.id.labpw);
		textPonValueDb = (TextView) findViewById(R.id.txponvaluedb);
		labelPonUnitDb = (TextView) findViewById(R.id.labponunitdb);
		textPonValueUm = (TextView) findViewById(R.id.txponvalueum);
		labelPonUnitUm = (TextView) findViewById(R.id.labponunitum);
		textTime = (TextView) findViewById(R.id.textViewtime);
		
		labelPwNm = (TextView) findViewById(R.id.labpwnm);
		
		textReferPonValueDb = (TextView) findViewById(R.id.txreferponvaluedb);
		textRelativePonValueUm = (TextView) findViewById(R.id.txrelativeponvalueum);
		
		relativeLayout1 = (LinearLayout) findViewById(R.id.LinearLayout08);
		relativeLayout2 = (LinearLayout) findViewById(R.id.LinearLayout09);
		
		relativeLayout1.setVisibility(View.GONE);
		relativeLayout2.setVisibility(View.GONE);
		
		Bundle fileExtras = this.getIntent().getExtras();
		String ponName = fileExtras.getString("file");
		long size = 0;
		File testFile = new File(ponName);

		// A missing file leaves size at 0, which the check below rejects.
		if(testFile.exists()) {
			try {
				// For a freshly opened file stream, available() serves as the byte length.
				size = new FileInputStream(testFile).available();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// A ".pon" file of 150 bytes is accepted; an empty file or one of 200 bytes or more gets
		// the unidentified-type toast.
		if (ponName.endsWith(".pon") && ((long)size > 0) && ((long)size < 200)) {
			try {
				properties.load(new FileInputStream(ponName));
				String tmpPonType = properties.getProperty("pontype");
				isPonValid = true;
				// pontype is normally an integer string. Indexes 0–5 are replaced by the display
				// strings below; any other value is shown as stored.
				int ponTypeInt = -1;
				try {
					// A value that is not a number keeps the -1 start value and so falls to the
					// default branch.
					ponTypeInt = Integer.valueOf(tmpPonType);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				switch (ponTypeInt) {
				case 0:
					tmpPonType = "850";
					break;

				case 1:
					tmpPonType = "1300";
					break;

				case 2:
					tmpPonType = "1310";
					break;

				case 3:
					tmpPonType = "1490";
					break;

				case 4:
					tmpPonType = "1550";
					break;

				case 5:
					tmpPonType = "1625";
					break;

				default:
					break;
				}
				textPonLength.setText(tmpPonType);
				textPonValueDb.setText(properties.getProperty("pondb"));
				// The dB field always gets the dBm label, while the unit for the second value
				// comes from the file's ponunit.
				labelPonUnitDb.setText("dBm");

				textPonValueUm.setText(properties.getProperty("ponnm"));
				labelPonUnitUm.setText(properties.getProperty("ponunit"));

				textTime.setText(properties.getProperty("times"));

				String relativeFlag = properties.getProperty("ifdisplayrelative");

				// Files without the key, or with any value other than "yes" (SaveFile writes
				// "not"), keep the relative rows hidden.
				if (relativeFlag != null && relativeFlag.equals("yes")) {
					relativeLayout1.setVisibility(View.VISIBLE);
					relativeLayout2.setVisibility(View.VISIBLE);
					textReferPonValueDb.setText(properties.getProperty("ponrefer"));
					textRelativePonValueUm.setText(properties.getProperty("ponrelative"));
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			isPonValid = false;
			Toast.makeText(getApplicationContext(), getString(R.string.idUnidentifiedFileType), 
					Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Example: a press at time t shows the hint and stores t; another at t+1500 ms closes
			// the screen, while one at t+2500 ms shows the hint again.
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
			
			// Back is always consumed here, so the base class never handles it.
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
