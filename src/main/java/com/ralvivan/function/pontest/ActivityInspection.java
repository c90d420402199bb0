/*
 * Shows a series of inspection readings, kept as one line in a ".ins" file, as a chart, and adds
 * the current reading to that series. onCreate takes one of two paths. In record mode it opens a
 * file path given in the intent. Otherwise it builds a live reading from the intent extras
 * (mission name, dotCount, dbm) and from PrefStore (count, wave type). loadData then fills
 * dataValues, and outside record mode it puts the current reading in the slot after the stored
 * points. The buttons decide whether saveData rewrites the file and which PrefStore counters and
 * flags change before the screen closes.
 */
package com.ralvivan.function.pontest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.StorageConfig;
import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.PrefStore;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

public class ActivityInspection extends BaseActivity {
	private static String TAG = ActivityInspection.class.getName();
	/**
     * 屏幕相关
     */
	public static int displaySize, screenHeight;
	/**
     * UI
     */
	TextView missionText, waveText;
	AttenuationChartView chartView;
	LinearLayout chartLayout;
	Button saveButton, cancelButton, saveMissionButton;
	/**
     * 数据
     */
	String missionName;
	/**
	 * dotCount is the capacity written to the file header (raised to at least 20 on save); count
	 * is how many stored points precede the current reading.
	 */
	int dotCount, count,waveType;
	String recordFile;

	/**
	 * Point values for the chart; outside record mode index count holds the current reading
	 * rounded to two decimals.
	 */
	float[] dataValues;
	boolean recordMode = false;
	double dbm = 0.00;
	
	/**
	 * Set only by checkSaveDir, so that method must run before any path is built from it.
	 */
	String saveDir = null;
	
	/**
	 * Sets saveDir from the save-to-SD preference. Returns false when SD is requested but
	 * StorageUtils.ensureDataDir() fails, or when making the folder throws. It also returns false when
	 * the folder had to be created although count > 0, because stored points were expected there.
	 * With count == 0 a newly created folder is accepted.
	 */
	private boolean checkSaveDir(){
		if (PrefStore.getBooleanValue(R.string.key_inspection_save2sd)) {
			saveDir = StorageConfig.RECORDS_PATH_BACKUP;
			if (StorageUtils.ensureDataDir()) {
				// do nothing.
			} else {
				if (count > 0)
					Logger.e(TAG, "SD not working, save button will be disabled");
				else
					Logger.e(TAG, "SD not working, and program won't work");
				return false;
			}
		} else
			saveDir = StorageConfig.RECORDS_PATH;

		File saveDirFile = new File(saveDir);

		if (!saveDirFile.exists()) {
			try {
				saveDirFile.mkdirs();
			} catch (Exception e1) {
				Logger.e(TAG, "Create folder failed");
				return false;
			}

			if (count > 0){
				Logger.e(TAG, "record failed");
				return false;
			}
		}
		return true;
	}
	/**
	 * Fills dataValues from the ".ins" line "waveType,dotCount|v0|v1|...|". Example
	 * "1,20|-3.50|-4.10|": in record mode dotCount and count become 20 and waveType 1; the loop
	 * reads "-3.50" and "-4.10", then stops when no further '|' is found, and count becomes 2.
	 */
	private boolean loadData() {
		// In record mode the path comes from the intent, so a failed directory check does not stop
		// the load.
		if(checkSaveDir()==false&& recordMode==false){
			Logger.e(TAG, "check failed");
			return false;
		}
		File file = null;
		if(recordMode==false){
			file = new File(saveDir + "/" + missionName + ".ins");
		}else{
			file = new File(recordFile);
		}
		
		if (!file.exists()) {
			if (recordMode == true)
			{
				Toast.makeText(this, R.string.msg_inspection_badtype, Toast.LENGTH_LONG).show();
				return false;
			}
			else
			{
				// Points were expected but the file is gone, so the stored count is reset and the
				// chart starts from the current reading alone.
				if(count>0){
					Logger.e(TAG, "record failed");
					count = 0;
					PrefStore.putIntValue(R.string.key_inspection_dotcount,0);
				}
			}
			dataValues = new float[1];
			// Formatting with Locale.ENGLISH keeps '.' as the decimal separator so parseFloat
			// accepts it; for example -3.456 becomes "-3.46" and then -3.46f.
			dataValues[0] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", dbm));
			return true;
		}

		try {
			BufferedReader bReader = new BufferedReader(new FileReader(file));
			String data = bReader.readLine();
			bReader.close();
			Logger.e(TAG, "data: " + data + ", isRecord: " + recordMode);
			if(recordMode == true){
				// Only record mode takes capacity and wave type from the header; a live reading
				// keeps the values set in onCreate.
				dotCount = Integer.parseInt(data.substring(data.indexOf(",") + 1,data.indexOf("|")));
				count = dotCount;
				waveType = Integer.parseInt(data.substring(0, data.indexOf(",")));
			}
			
			dataValues = new float[dotCount];

			int i = 0;

			int start = data.indexOf("|");
			int end = data.indexOf("|", start + 1);
			// start points at the '|' before a value and end at the one after it; start++ skips
			// the separator. A value that cannot be parsed is logged and leaves 0 in its slot, and
			// i still advances.
			while (i < count) {
				start++;
				if (start < 0 || end < 0)
					break;
				try {
					dataValues[i] = Float.parseFloat(data.substring(start, end));
				} catch (Exception e) {
					Logger.e(TAG, "parseFloat err(" + start + "-" + end + "): " + data.substring(start, end));
				}
				i++;
				start = end;
				end = data.indexOf("|", start + 1);
			}

			if(recordMode==false){
				dataValues[i] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", dbm));
			}else{
				// In record mode count becomes the number of values actually read, which may be
				// fewer than the header's dotCount.
				count = i;
			}

			logData();
			
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "record failed");
			return false;
		}
	}
	
	/**
	 * Logs the first count values one per line; the header line prints dotCount.
	 */
	private void logData() {
		Logger.e(TAG, dotCount + " data in array: ");
		for (int i=0; i<count; i++) {
			Logger.e(TAG, "[" + i + "]=" + dataValues[i] + ", ");
		}
		Logger.e(TAG, "");
	}

	/**
	 * Rewrites the mission file with the header and the values at indexes 0 through count, that
	 * is, the stored points plus the current reading. With count 2 it writes "w,20|a|b|c|".
	 */
	private boolean saveData() {
		if(checkSaveDir()){
			File saveDirFile = new File(saveDir);
			if (!saveDirFile.exists())
				saveDirFile.mkdir();
			File file = new File(saveDir + "/" + missionName + ".ins");
			try {
				file.createNewFile();
	
				BufferedWriter bWriter = new BufferedWriter(new FileWriter(file));
				// The header capacity never goes below 20.
				if (dotCount < 20) dotCount = 20;
				String data = String.format(Locale.ENGLISH, "%d,%d|", waveType, dotCount);
				for (int i = 0; i <= count; i++) {
					data += String.format(Locale.ENGLISH, "%.2f|", dataValues[i]);
				}
				bWriter.write(data);
				bWriter.flush();
				bWriter.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				Logger.e(TAG, "save failed");
			}
		}else{
			Logger.e(TAG, "check failed");
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		displaySize = getWindowManager().getDefaultDisplay().getWidth();

		PrefStore.init(this, "pontest");

		missionText = (TextView) findViewById(R.id.text_inspection_currentmission);
		waveText = (TextView) findViewById(R.id.text_inspection_wave_etc);

		saveButton = (Button) findViewById(R.id.button_inspection_save);
		cancelButton = (Button) findViewById(R.id.button_inspection_cancel);
		saveMissionButton = (Button) findViewById(R.id.button_inspection_savemission);
		saveButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		saveMissionButton.setOnClickListener(clickListener);

		// Record mode hides both save buttons and relabels cancel, so record files are only viewed
		// here.
		recordMode = getIntent().getBooleanExtra(getString(R.string.key_is_record_mode), false);
		if (recordMode == true) {
			missionName = getIntent().getStringExtra(getString(R.string.key_view_record_name));
			recordFile = getIntent().getStringExtra("file");

			saveButton.setVisibility(View.INVISIBLE);
			cancelButton.setText(getString(R.string.comfirm));
			saveMissionButton.setVisibility(View.INVISIBLE);
		} else {
			Bundle b = getIntent().getExtras();
			missionName = b.getString(getString(R.string.bundle_linename));
			waveType = PrefStore.getIntValue(R.string.key_inspection_wavetype , 0);
			count = PrefStore.getIntValue(R.string.key_inspection_count , 0);
			dotCount = b.getInt(getString(R.string.bundle_dotcount));
			dbm = b.getDouble(getString(R.string.bundle_dbm));
		}
		// Only in record mode does a failed load close the screen.
		if (!loadData() && recordMode) {
			finish();
			return;
		}
		int pointCount = 0;
		if(recordMode == false){
			// A live view charts the stored points plus the current reading.
			pointCount = count+1;
		}else{
			pointCount = count; 
		}

		chartView = new AttenuationChartView(ActivityInspection.this);
		chartView.setData(updateHandler, pointCount, dataValues);
		chartLayout = (LinearLayout) findViewById(R.id.chart_inspection);
		chartLayout.removeAllViews();
		chartLayout.addView(chartView);

		missionText.setText(String.format(getString(R.string.info_currentmission), missionName, waveType));
		// Both attenuation slots start with the first point and the difference with 0.00.
		waveText.setText(String.format(Locale.ENGLISH, getString(R.string.info_attenuate), dataValues[0], dataValues[0],
				0.00f));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public static final int MSG_UPDATE_TEXT = 1;
	/**
	 * Passed to the chart in setData; a MSG_UPDATE_TEXT message replaces waveText with the String
	 * carried in obj.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TEXT:
				waveText.setText((String) msg.obj);
				break;
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_inspection_savemission:
				// Ends the mission: clears the working flag and writes the file without raising
				// the stored count.
				PrefStore.putBooleanValue(R.string.key_inspection_working, false);
				saveData();
				break;
			case R.id.button_inspection_cancel:
				break;
			case R.id.button_inspection_save:
				if (dotCount < 20) dotCount = 20;
				PrefStore.putIntValue(R.string.key_inspection_dotcount, dotCount);
				// Example: with dotCount 20 and count 19, adding this point fills the series, so
				// the user must confirm before saving and closing.
				if (count + 1 >= dotCount) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityInspection.this);
					builder.setTitle(R.string.info).setMessage(R.string.msg_inspection_will_be_full);
					builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PrefStore.putBooleanValue(R.string.key_inspection_working, false);
							saveData();
							ActivityInspection.this.finish();
						}
					});
					builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					// Returning here skips the finish below, so the screen stays open while the
					// dialog decides; choosing cancel leaves it open.
					return;
				}
				
				// The stored count grows by one for the next reading, while saveData still uses
				// the in-memory count, which covers exactly that many points.
				PrefStore.putIntValue(R.string.key_inspection_count, count + 1);
				PrefStore.putBooleanValue(R.string.key_inspection_working, true);
				
				saveData();
				break;
			}
			ActivityInspection.this.finish();
		}
	};
}
