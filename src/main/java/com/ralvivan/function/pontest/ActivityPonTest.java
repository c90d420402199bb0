/*
 * Runs a PON optical power meter screen: the user picks a wavelength, readings stream back and are
 * shown in absolute and optional relative form, and they can be saved or fed into an inspection
 * record. onCreate connects the device, builds PonPanel (which picks the start wavelength from
 * preferences), creates a PonWorker with its own HandlerThread, registers the screen receiver and
 * asks ExclusionChecker whether PON may run. A pass message starts measuring. Start and stop calls
 * queue requests that the worker thread drains, and readings return through opListener, which
 * filters them and hands them to the panel for display on the UI thread. selectedWavelength,
 * latestReading, the static referenceDb and the relative-mode flags are shared between the panel,
 * the listener and the dialogs.
 */
package com.ralvivan.function.pontest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.text.device.optical.ChartView;
import io.text.device.optical.Globals;
import io.text.device.optical.PonPresenter;
import io.text.device.optical.PowerMeter;
import app.device.DeviceInfo;
import io.text.device.control.Contract;

import app.config.StorageConfig;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.testFrame.FuncRegistry;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.function.util.PrefStore;
import com.ralvivan.support.openapi.DeviceFactory;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

@SuppressLint("DefaultLocale")
@SuppressWarnings("unused")
public class ActivityPonTest extends BaseActivity {

	public final static String TAG = "ActivityPonTest";

	// Activity退出
	private long lastBackPressTime = 0;
	/**
	 * Owns all device access; calls made here only queue requests for its background thread.
	 */
	PonWorker worker;

	/**
	 * Built in onCreate after setContentView, because its field initializers look views up with
	 * findViewById.
	 */
	PonPanel panel;

	/**
	 * Set first by the PonPanel constructor from preferences and then by the wavelength buttons.
	 * onOpReceived drops readings for any other wavelength, and onDestroy stores the value as the
	 * next default.
	 */
	private Globals selectedWavelength;

	/**
	 * Overwritten by the spinner in the create-inspection dialog. Its prefix is compared with the
	 * second inspection_savepath entry to choose the SD card path.
	 */
	private String saveDirectory = StorageConfig.RECORDS_PATH;

	/**
	 * Last accepted non-null reading; it stays null until the first one arrives, and
	 * onInspectionClicked refuses to proceed while it is null.
	 */
	ChartView latestReading;

	/**
	 * Static, so it outlives this activity instance. The relative value is dBm minus this, e.g. a
	 * -20.00 reading against a -15.50 reference shows -4.50.
	 */
	private static double referenceDb = 0;

	/**
	 * relativeEnabled:<i>相对值标志位</i> pendingReference:<i>等待获取参考值标志位</i>
	 */
	private Dialog dialog = null;
	/**
	 * Set by the openRelative menu item; the next non-null reading shown copies its dBm into
	 * referenceDb and clears this flag.
	 */
	private boolean pendingReference = false;
	/**
	 * Set in onCreate before PonPanel is built, since the panel constructor reads it for the 1625
	 * button label and the default wavelength mapping.
	 */
	public static boolean is1577nm = false;
	/**
	 * Controls whether the reference and relative rows are visible and whether buildSaveBundle
	 * includes their values.
	 */
	private boolean relativeEnabled = false;
	private static double spareLevel = 0;
	public ExclusionChecker controller;
	private static final int defaultWaveIndex = 0;

	/**
	 * Receives the answer to the checkExclusion call made in onCreate; created during field
	 * initialization, so it uses the main looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ExclusionChecker.MSG_PASS: // 测试项开启成功

				// false: no Uninit request is queued before the first switch.
				startMeasure(false);

				break;
			case ExclusionChecker.MSG_BLOCKED: // 测试项开启失败
				// 处理失败的问题
				finish();
				break;

			default:
				break;
			}
		}
	};

	// 系统锁屏的时候关闭pon模块
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		// Screen off stops device functions directly through DeviceInfo without touching
		// worker.working, so on screen on the flag is still true and measurement restarts with an
		// uninit first.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (selectedWavelength != null && worker.isWorking()) {
					// restart the measurement when the screen turns on
					startMeasure(true);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// stop the device while the screen is off
				DeviceInfo.getInstance().stopAll();
			} else if ("BROADCAST_ACTION_CLOSE_PON".equals(action)) {
				finish();
			}
		}

	};

	/**
	 * Always queues a Stop before the switch and clears the shown values. The worker only acts on
	 * the last request of each batch it drains, so a Stop drained together with the switch is
	 * dropped, while one drained alone closes the device and the switch reopens it.
	 */
	private void startMeasure(boolean uninitFirst) {
		stopMeasure();
		worker.requestSwitch(uninitFirst, selectedWavelength, opListener);
	}

	/**
	 * Called from the power meter's listener. A late reading for the previous wavelength, e.g.
	 * 1310 nm after switching to 1550 nm, is ignored. A null reading still reaches the panel,
	 * where it shows as low light, but it does not replace latestReading.
	 */
	PonWorker.OpReceiveListener opListener = new PonWorker.OpReceiveListener() {
		@Override
		public void onOpReceived(ChartView reading) {
			if (reading != null && !(reading.getWaveLength() == selectedWavelength)) {
				return;
			}
			if (reading != null) {
				latestReading = reading;
				Logger.e(TAG,"[ReadTask]: new OpReceived ,wv:" + latestReading.getWaveLength());
			}
			panel.showReading(reading);
		}
	};

	/**
	 * Wraps the test screen's views. Its constructor wires all button handlers and picks the
	 * initial wavelength, so is1577nm must already be set when it is created.
	 */
	private class PonPanel {
		private Button stopButton = (Button) findViewById(R.id.buttonstop);
		private Button saveButton = (Button) findViewById(R.id.buttonsave);

		private Button button850 = (Button) findViewById(R.id.button850);
		private Button button1300 = (Button) findViewById(R.id.button1300);
		private Button button1310 = (Button) findViewById(R.id.button1310);
		private Button button1490 = (Button) findViewById(R.id.button1490);
		private Button button1550 = (Button) findViewById(R.id.button1550);
		private Button button1625 = (Button) findViewById(R.id.button1625);
		private LinearLayout linearLayout06 = (LinearLayout) findViewById(R.id.LinearLayout06);
		private LinearLayout linearLayout05 = (LinearLayout) findViewById(R.id.LinearLayout05);
		private TextView referValueText = (TextView) findViewById(R.id.txreferponvaluedb);
		private TextView relativeValueText = (TextView) findViewById(R.id.txrelativeponvaluedb);
		private Button inspectionButton = (Button) findViewById(R.id.button_inspection);
		private TextView lengthText = (TextView) findViewById(R.id.txponlength);
		private TextView dbText = (TextView) findViewById(R.id.txponvaluedb);
		private TextView valueUnitText = (TextView) findViewById(R.id.txponvalueum);
		private TextView unitLabel = (TextView) findViewById(R.id.labponunitum);

		public PonPanel() {

			// 切换波长到850nm
			button850.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectWavelength(Globals.WL850nm);
				}

			});
			// 切换波长到1300nm
			button1300.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectWavelength(Globals.WL1300nm);

				}
			});
			// 切换波长到1310nm
			button1310.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectWavelength(Globals.WL1310nm);
				}
			});
			// 切换波长到1490nm
			button1490.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectWavelength(Globals.WL1490nm);
				}
			});
			// 切换波长到1550nm
			button1550.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectWavelength(Globals.WL1550nm);
				}
			});
			// 切换波长到1625nm或1577nm
			button1625.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The same button serves 1577 nm on devices with that module and 1625 nm
					// otherwise.
					selectWavelength(is1577nm ? Globals.WL1577nm : Globals.WL1625nm);
				}
			});
			// 设备上有1577模块的话，则安卓资源名称也变为1577nm
			if (is1577nm) {
				button1625.setText("1577nm");
			}
			// 停止|开始开关按钮
			stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toggleMeasure();
				}

			});
			// 点击保存按钮事件
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openSaveFile();

				}

			});
			// 点击巡检按钮事件
			inspectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onInspectionClicked();

				}
			});

			// Save and inspection stay disabled until showReading gets a reading.
			saveButton.setEnabled(false);
			inspectionButton.setEnabled(false);
			// check the DefaultWaveLength

			int defauletWaveLength = PrefStore.getIntValue(R.string.key_pontest_default_wavetype,1310);
			// map 1625nm and 1577nm to the module the device has
			if (is1577nm && defauletWaveLength == 1625)
				defauletWaveLength = 1577;
			else if (!is1577nm && defauletWaveLength == 1577)
				defauletWaveLength = 1625;
			// The result is used without a null check, so the stored value must be one
			// fromNanometer knows.
			selectedWavelength = Globals.fromNanometer(defauletWaveLength);
			lengthText.setText(String.format("%d", selectedWavelength.getNanometer()));

		}

		/**
		 * Copies the current text of the views rather than latestReading, so the saved values
		 * match the screen, including the low-light text. Reference and relative values are added
		 * only in relative mode.
		 */
		public Bundle buildSaveBundle() {
			Bundle bundle = new Bundle();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date curDate = new Date(System.currentTimeMillis());
			String time = formatter.format(curDate);

			bundle.putString("fileexten", ".pon");
			bundle.putString("pontype", String.valueOf(selectedWavelength.getType()));
			bundle.putString("pondb", dbText.getText().toString());
			bundle.putString("ponnm", valueUnitText.getText().toString());
			bundle.putBoolean("ifdisplayrelative", relativeEnabled ? true : false);
			if (relativeEnabled) {
				bundle.putString("ponrefer", referValueText.getText().toString());
				bundle.putString("ponrelative", relativeValueText.getText().toString());
			}

			bundle.putString("ponunit", unitLabel.getText().toString());
			bundle.putString("times", time);

			return bundle;
		}

		/**
		 * Posts to the UI thread and picks one of four displays. A null reading shows low. In the
		 * Min70 range, below -69.9 dBm (or below -65 at 850 nm) shows low. In the Min50 range,
		 * below -49.9 (or below -47.0 at 850 nm) shows low. Anything else shows numbers: at Min50,
		 * -48.0 dBm shows "-48.00" at 1310 nm but low at 850 nm.
		 */
		public void showReading(final ChartView reading) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (reading == null) {
						dbText.setText(getString(R.string.optical_low));
						valueUnitText.setText(getString(R.string.optical_low));
						unitLabel.setText("mW");
					} else if (worker.getMode() == PonPresenter.Min70 && (reading.getDbm() < -69.9
							|| (reading.getDbm() < -65 && selectedWavelength == Globals.WL850nm))) {
						dbText.setText(getString(R.string.optical_low));
						valueUnitText.setText(getString(R.string.optical_low));
						unitLabel.setText("mW");
					} else if (worker.getMode() == PonPresenter.Min50 && (reading.getDbm() < -49.9
							|| (reading.getDbm() < -47.0 && selectedWavelength == Globals.WL850nm))) {
						dbText.setText(getString(R.string.optical_low));
						valueUnitText.setText(getString(R.string.optical_low));
						unitLabel.setText("mW");
					} else {
						lengthText.setText(String.format("%d", reading.getWaveLength().getNanometer()));
						dbText.setText(String.format(Locale.ENGLISH, "%.2f", reading.getDbm()));
						valueUnitText.setText(String.format(Locale.ENGLISH, "%.2f", reading.getValue()));
						unitLabel.setText(reading.getUnit());
					}
					// Every non-null reading updates the reference and relative values, even one
					// shown as low above.
					if (reading != null) {
						inspectionButton.setEnabled(true);
						// The reference is taken only once per openRelative request; later
						// readings reuse it.
						if (pendingReference) {// set reference once
							referenceDb = reading.getDbm();
							pendingReference = false;
						}
						referValueText.setText(String.format(Locale.ENGLISH,"%.2f", referenceDb));
						relativeValueText.setText(String.format(Locale.ENGLISH,"%.2f", reading.getDbm() - referenceDb));
					} else {
						inspectionButton.setEnabled(false);
					}
					// Save is enabled after any call, including one with a null reading.
					saveButton.setEnabled(true);
				}
			});
		}

		public void setLengthText(String length) {
			lengthText.setText(length);
		}

		/**
		 * Shows the action the button will perform next: the stop label while running.
		 */
		public void setStartStopLabel(boolean running) {
			stopButton.setText(!running ? getString(R.string.idStartToTest) : getString(R.string.idStopTesting));
		}

		/**
		 * Clears the values and disables save and inspection; clearReadings leaves the buttons
		 * alone.
		 */
		public void resetDisplay() {
			dbText.setText(getString(R.string.optical_low));
			valueUnitText.setText(getString(R.string.optical_low));
			unitLabel.setText("mW");
			saveButton.setEnabled(false);
			inspectionButton.setEnabled(false);
		}

		/**
		 * Shows or hides the two rows that hold the reference and relative values.
		 */
		public void setPanelVisible(boolean visible) {
			int visibility;
			if (!visible) {
				visibility = View.GONE;
			} else {
				visibility = View.VISIBLE;
			}
			linearLayout05.setVisibility(visibility);
			linearLayout06.setVisibility(visibility);
		}

		public void disableControls() {
			if (saveButton != null) {
				saveButton.setEnabled(false);
			}
			if (inspectionButton != null) {
				inspectionButton.setEnabled(false);
			}
		}

		/**
		 * Switches start/stop and all six wavelength buttons together; save and inspection are not
		 * affected.
		 */
		public void setButtonsEnabled(boolean enabled) {
			stopButton.setEnabled(enabled);
			button850.setEnabled(enabled);
			button1300.setEnabled(enabled);
			button1310.setEnabled(enabled);
			button1490.setEnabled(enabled);
			button1550.setEnabled(enabled);
			button1625.setEnabled(enabled);
		}

		public void clearReadings() {
			dbText.setText(getString(R.string.optical_low));
			valueUnitText.setText(getString(R.string.optical_low));
			unitLabel.setText("mW");
		}

	}

	// registere the receiver for screen
	private void registerScreenReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("BROADCAST_ACTION_CLOSE_PON");
		// The action string lets another component close this screen by broadcast; onDestroy
		// unregisters this receiver.
		registerReceiver(screenReceiver, intentFilter);
	}

	/**
	 * Select the specific tested wavelength
	 * 
	 * @param globals
	 *            the wavelength to test
	 */
	private void selectWavelength(Globals globals) {
		// Updates the label at once, restarts without an uninit, and sets the button to its
		// running label.
		selectedWavelength = globals;
		panel.setLengthText(globals.getNanometer() + "");
		startMeasure(false);
		panel.setStartStopLabel(true);
	}

	/**
	 * If an inspection is in progress, this returns true only when the selected wavelength matches
	 * the stored one and the dot count has not reached its limit. Otherwise it shows an alert,
	 * e.g. stored 1550 with 1310 selected, or 20 of 20 dots used, which also clears the
	 * in-progress flag. With no inspection in progress it opens the create dialog and returns
	 * false, and that dialog's create button starts ActivityInspection itself.
	 */
	private boolean ensureInspectionReady() {

		if (PrefStore.getBooleanValue(R.string.key_inspection_working)) {
			// Both values default to 55 when the keys are absent.
			int length = PrefStore.getIntValue(R.string.key_inspection_wavetype,55);
			int dotcount = PrefStore.getIntValue(R.string.key_inspection_dotcount,55);
			int current_dot = PrefStore.getIntValue(R.string.key_inspection_count, 0);
			boolean correct_length = true;// whether if the inspection wavetype
											// is same to selected wavetype
			boolean overflow = false;// whether the number of dot in the file
										// comes to max number
			if (selectedWavelength.getNanometer() != length) {
				Logger.e(TAG,"the length doesn't match");
				correct_length = false;
			}
			if (current_dot >= dotcount) {
				Logger.e(TAG,"overflow: " + current_dot + "/" + dotcount);
				PrefStore.putBooleanValue(R.string.key_inspection_working,false);
				overflow = true;
			}
			if (true == correct_length && false == overflow) {
				return true;
			} else {
				// show alert
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPonTest.this);
				builder.setTitle(R.string.caution);
				// Each setMessage replaces the previous one, so when several conditions hold the
				// last matching check decides the text.
				if (0 == length) {
					builder.setMessage(R.string.msg_inspection_badtype_error);
					PrefStore.putBooleanValue(R.string.key_inspection_working,false);
				}
				if (false == correct_length) {
					builder.setMessage(String.format(getString(R.string.msg_inspection_badtype), length));
				}
				if (true == overflow) {
					builder.setMessage(R.string.msg_inspection_count_overflow);
					PrefStore.putBooleanValue(R.string.key_inspection_working,false);
				}
				builder.setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							}
						});
				builder.create();
				// Kept so the next onInspectionClicked can dismiss it before opening another
				// dialog.
				dialog = builder.show();
				return false;
			}

		} else {
			// show dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ActivityPonTest.this);
			builder.setTitle(R.string.title_new);
			LayoutInflater inflater = LayoutInflater.from(ActivityPonTest.this);
			View view = inflater.inflate(R.layout.inspection_create, null);
			builder.setView(view);
			final EditText text = (EditText) view
					.findViewById(R.id.button_inspection_linename);
			// default line name is the creation time
			final String defaultName = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault())
														.format(new Date(System.currentTimeMillis()));
			text.setText(defaultName);

			// here show the path
			final Spinner pathchoosebox = (Spinner) view.findViewById(R.id.spinner_inspection_savepath);
			final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this, R.array.inspection_savepath,
					android.R.layout.simple_spinner_item);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			pathchoosebox.setAdapter(adapter);
			// Choosing an SD entry (one starting with the second array item) while the data
			// directory can't be ensured steps the spinner back one position and shows a toast.
			pathchoosebox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// check whether if isInternalSDCardAvailable is true
					saveDirectory = (String) adapter.getItem(position);
					if (saveDirectory.startsWith(getResources().getStringArray(R.array.inspection_savepath)[1]))
						if (!StorageUtils.ensureDataDir()) {
							pathchoosebox.setSelection(position - 1);
							Toast.makeText(ActivityPonTest.this,R.string.msg_unmount_sd, Toast.LENGTH_LONG).show();
						}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// Without the data directory the spinner is locked on its first entry, the internal
			// path.
			if (!StorageUtils.ensureDataDir()) {// no
											// external
											// sd
											// card
				pathchoosebox.setEnabled(false);
			}

			// define the button,新建
			builder.setPositiveButton(R.string.button_create,
					new DialogInterface.OnClickListener() {
						// A blank name falls back to the timestamp. The dot counters reset to 0
						// and the current wavelength is stored. With internal storage the file is
						// RECORDS_PATH/<linename>.ins, and if it already exists only a toast
						// appears and nothing starts.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// get linename
							String linename = null;
							// if hans't change the name,this value has also
							// been
							// initialized.

							if (StorageUtils.isBlank((linename = text.getText()
									.toString())))
								linename = defaultName;
							// put the relevant information

							PrefStore.putStringValue(R.string.key_inspection_linename,linename);
							PrefStore.putIntValue(R.string.key_inspection_count,0);
							PrefStore.putIntValue(R.string.key_inspection_dotcount,0);
							PrefStore.putIntValue(R.string.key_inspection_wavetype,selectedWavelength.getNanometer());
							String path = null;
							// check whether if choose the external sd of that
							// device
							if (saveDirectory
									.startsWith(getResources()
											.getStringArray(
													R.array.inspection_savepath)[1])) {/*
													 * 这个字符串注意中英文
													 */
								// means external storage card
								PrefStore.putBooleanValue(R.string.key_inspection_save2sd,true);
								path = StorageConfig.RECORDS_PATH_BACKUP;
							} else {// means internal storage
								PrefStore.putBooleanValue(R.string.key_inspection_save2sd,false);
								path = StorageConfig.RECORDS_PATH;
							}
							String filePath = path + "/" + linename + ".ins";
							File file = new File(filePath);

							// exist the samename file
							if (file.exists()) {
								Toast.makeText(ActivityPonTest.this,R.string.msg_exist_file, Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent();
								intent.setClass(ActivityPonTest.this,ActivityInspection.class);
								Bundle data = new Bundle();
								data.putBoolean(getString(R.string.key_is_record_mode), false);// false
																								// is
																								// record
																								// mode,true
																								// is
																								// view
																								// mode
								data.putString(getString(R.string.bundle_linename), linename);
								data.putInt(getString(R.string.bundle_dotcount),0);
								// latestReading is non-null here because onInspectionClicked
								// checked it before this dialog was built.
								data.putDouble(getString(R.string.bundle_dbm),latestReading.getDbm());
								intent.putExtras(data);
								startActivity(intent);
							}
						}
					});

			// define the button,取消
			builder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create();
			dialog = builder.show();
			return false;
		}

	}

	/**
	 * Needs a running worker and at least one reading, and otherwise shows a toast. It dismisses
	 * any earlier dialog so only one is open, and when an inspection can continue it reopens
	 * ActivityInspection with the stored line name and dot count.
	 */
	private void onInspectionClicked() {
		if (false == worker.isWorking()) {
			Toast.makeText(ActivityPonTest.this, R.string.msg_not_working,Toast.LENGTH_SHORT).show();
			return;
		}
		if (null == latestReading) {
			// wait a but whil for first reading comes in :)
			Toast.makeText(ActivityPonTest.this, R.string.msg_too_fast,Toast.LENGTH_SHORT).show();
		} else {// send intent to inspection activity
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
			if (ensureInspectionReady()) {
				Intent intent = new Intent();
				intent.setClass(ActivityPonTest.this, ActivityInspection.class);
				Bundle data = new Bundle();
				data.putBoolean(getString(R.string.key_is_record_mode), false);// false
																				// is
																				// record
																				// mode,true
																				// is
																				// view
																				// mode
				data.putString(getString(R.string.bundle_linename),PrefStore.getStringValue(R.string.key_inspection_linename,""));
				data.putInt(getString(R.string.bundle_dotcount), PrefStore.getIntValue(R.string.key_inspection_dotcount,0));
				data.putDouble(getString(R.string.bundle_dbm), latestReading.getDbm());
				intent.putExtras(data);
				startActivity(intent);
			}
		}

	}

	/**
	 * SaveFile receives a snapshot of the panel at the moment of the click.
	 */
	private void openSaveFile() {
		Intent intent = new Intent(this, SaveFile.class);
		intent.putExtras(panel.buildSaveBundle());
		startActivity(intent);
	}

	/**
	 * Starting from this button queues an Uninit before the switch, unlike the wavelength buttons.
	 */
	private void toggleMeasure() {
		if (worker.isWorking()) {
			stopMeasure();
			panel.setStartStopLabel(false);
		} else {
			startMeasure(true);
			panel.setStartStopLabel(true);
		}
	}

	/**
	 * Use to stop the PON
	 */
	private void stopMeasure() {
		worker.requestStop();
		panel.clearReadings();
	}

	/**
	 * Press twice to leave.
	 */
	@Override
	public void onBackPressed() {
		// Needs two presses within 2000 ms: presses at 0 and 1500 ms exit, while presses at 0 and
		// 2500 ms only show the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(),getString(R.string.idPressAgainToExitTest),Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pontest);
		// 初始化配置文件
		PrefStore.init(this, "pontest");

		// Turn on the device
		DeviceFactory.create().connect();
		// 设备上是否具有1577nm模块
		is1577nm = DeviceFactory.create().supports(DeviceFactory.Device.DeviceFeature.G1577);
		panel = new PonPanel();
		// Relative rows start hidden because relativeEnabled is false at creation.
		panel.setPanelVisible(relativeEnabled);
		worker = new PonWorker();
		registerScreenReceiver();
		// 发送消息给handler，开启测试项
		controller = new ExclusionChecker(this, handler);
		DeviceInfo.DeviceType my = DeviceInfo.DeviceType.Pon;
		ExclusionChecker.ActiveFunctionSource.SingleFunctionSource src = new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(my);
		controller.checkExclusion(my, src);
		// Keeps save and inspection off until the first reading arrives.
		panel.disableControls();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pon_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Queues a Stop and clears the display before deciding whether to destroy the worker.
		stopMeasure();
		panel.resetDisplay();
		// 如果是当前测试项有XDsl则下面的不会
		if (!(FuncRegistry.isPonOrXdsl() && !DeviceInfo.getInstance().getActiveFunctions(DeviceInfo.DeviceType.Pon).isEmpty())) {
			// Release resource
			worker.requestDestroy();
		}
		// save the information,即缓存波长数
		PrefStore.putIntValue(R.string.key_pontest_default_wavetype,selectedWavelength.getNanometer());
		Logger.e(TAG, "[pon onDestroy]: save WaveLength: "+ selectedWavelength);
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 点击菜单时的事件捕获
		switch (item.getItemId()) {
		// Clears the reference to 0 and hides the relative rows.
		case R.id.closeRelative:
			referenceDb = 0;
			relativeEnabled = false;
			panel.setPanelVisible(relativeEnabled);
			break;
		case R.id.openRelative:
			// The reference is captured from the next reading shown rather than from
			// latestReading.
			pendingReference = true;
			relativeEnabled = true;
			panel.setPanelVisible(relativeEnabled);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serializes device work on a HandlerThread. Request methods append to pending under its lock
	 * and post message 1, and the handler drains the whole list and acts only on the final
	 * request, so quick bursts of clicks collapse into one device operation. working reflects the
	 * last request made, not the device state.
	 */
	private static class PonWorker {
		private static final class WorkerRequest {
			final RequestType type;
			final Globals wavelength;
			final OpReceiveListener listener;

			public WorkerRequest(Globals wavelength, OpReceiveListener opListener) {
				type = RequestType.SwitchWVLen;
				this.wavelength = wavelength;
				this.listener = opListener;
			}

			public WorkerRequest(RequestType request) {
				this.type = request;
				this.wavelength = null;
				this.listener = null;
			}

		}

		enum RequestType {
			SwitchWVLen, Uninit, Stop, Destory

		}

		/**
		 * Singleton obtained once in the constructor and used only from the worker thread.
		 */
		private final PowerMeter device;
		private final WorkerHandler workerHandler;
		boolean working = false;
		/**
		 * Contract init runs once per worker, on the first switch request.
		 */
		boolean initialized = false;
		/**
		 * Shared between the caller thread and the worker thread; every access synchronizes on
		 * this list.
		 */
		private final ArrayList<WorkerRequest> pending;
		/**
		 * Device range cached by getMode.
		 */
		private PonPresenter mode;

		public PonWorker() {
			this.device = PowerMeter.getInstance();
			pending = new ArrayList<WorkerRequest>();

			// One thread per worker; its looper quits only when a Destory request is handled.
			HandlerThread thread = new HandlerThread("");
			thread.start();
			workerHandler = new WorkerHandler(thread.getLooper());
		}

		public void requestDestroy() {
			working = false;
			synchronized (pending) {
				pending.add(new WorkerRequest(RequestType.Destory));
			}
			// The message only wakes the handler; the work comes from pending.
			workerHandler.sendEmptyMessage(1);
		}

		public void requestSwitch(boolean uninitFirst, Globals wavelength,
				OpReceiveListener listener) {
			if (!initialized) {
				Contract.getInstance().init();
				initialized = true;
			}
			working = true;
			// Add the request to pending list.
			synchronized (pending) {
				if (uninitFirst) {
					pending.add(new WorkerRequest(RequestType.Uninit));
				}
				pending.add(new WorkerRequest(wavelength, listener));
			}
			workerHandler.sendEmptyMessage(1);
		}

		public void requestStop() {
			working = false;
			synchronized (pending) {
				pending.add(new WorkerRequest(RequestType.Stop));
			}
			workerHandler.sendEmptyMessage(1);
		}

		public boolean isWorking() {
			return working;
		}

		class WorkerHandler extends Handler {
			public WorkerHandler(Looper looper) {
				super(looper);
			}

			/**
			 * Example: a batch [Stop, Uninit, SwitchWVLen 1550] ends in a switch, and the backward
			 * scan finds the Uninit, so it uninits, opens the device if closed, restarts at 1550
			 * and attaches the listener. A batch [SwitchWVLen, Stop] ends in Stop and only closes
			 * an open device.
			 */
			public void handleMessage(Message msg) {
				boolean uninitNeeded = false;
				boolean closeNeeded = false;

				ArrayList<WorkerRequest> requests = new ArrayList<WorkerRequest>();

				synchronized (pending) {
					// An earlier message may already have drained the requests this one was posted
					// for.
					if (pending.isEmpty()) {
						return;
					}

					requests.addAll(pending);
					pending.clear();
				}

				final WorkerRequest lastRequest;

				// Calculate the last useful request.
				ListIterator<WorkerRequest> listIterator = requests
						.listIterator();
				while (listIterator.hasNext()) {
					listIterator.next();
				}
				// The iterator is now left just before the last element, so the backward scan
				// below starts with the request before it.
				lastRequest = listIterator.previous();

				// If last request is switch, no need to close the device.
				if (lastRequest.type == RequestType.SwitchWVLen) {
					// Only an Uninit earlier in the same batch counts; Stop entries before the
					// final switch are skipped.
					while (listIterator.hasPrevious()) {
						WorkerRequest r = listIterator.previous();
						if (r.type == RequestType.Uninit) {
							uninitNeeded = true;
							break;
						}
					}

					// Uninit first if an uninit request came before the switch.
					if (uninitNeeded) {
						device.uninit();
					}

					if (!device.isOpen()) {
						try {
							device.open();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (TimeoutException e) {
							e.printStackTrace();
						}
					}

					try {
						device.stop();
						device.setWaveLength(lastRequest.wavelength);
						device.start();
						// A new listener is set on every switch, bound to the listener carried by
						// that batch's final request.
						device.setOnPowerListener(new PowerMeter.OnPowerListener() {
							@Override
							public void onPowerReceived(ChartView reading) {
								lastRequest.listener.onOpReceived(reading);
							}
						});
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TimeoutException e) {
						e.printStackTrace();
					}
					// Won't close device or destory in switch operation.
					return;
				}

				// Check the last request type.
				boolean quitRequested = false;
				// Reached only when the batch ends in Destory, Stop or Uninit.
				switch (lastRequest.type) {
				// Destory uninits and quits the looper without the explicit close that Stop does.
				case Destory:
					uninitNeeded = true;
					quitRequested = true;
					break;
				case Stop:
					closeNeeded = true;
					break;
				case Uninit:
					uninitNeeded = true;
					break;
				default:
					break;
				}

				try {
					if (closeNeeded && device.isOpen()) {
						device.close();
					}
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				if (uninitNeeded) {
					device.uninit();
				}

				if (quitRequested) {
					// After the looper quits, the thread ends and no further requests are
					// processed.
					getLooper().quit();
				}
				super.handleMessage(msg);
			}

		}

		public interface OpReceiveListener {
			void onOpReceived(ChartView reading);
		}

		/**
		 * Asks the device only until it returns a range. A null answer is not cached, falls back
		 * to Min50 and is asked again on the next call.
		 */
		public PonPresenter getMode() {
			if (mode == null) {
				mode = device.getRange();
			}
			return mode == null ? PonPresenter.Min50 : mode;
		}

	}

}
