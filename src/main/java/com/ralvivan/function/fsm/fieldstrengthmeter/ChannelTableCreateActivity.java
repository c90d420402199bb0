/*
 * Manages user channel tables: it lists the stored tables, lets the user fill a form from an
 * existing table or a new "+" row, and rebuilds the chosen table's channels from a selected base
 * table. onResume creates the UserTableLogic controller, loads the list and both spinners and
 * wires the buttons. Save runs startCreating, which validates the form, writes records on a worker
 * thread and then sends them to the device after a delay. Results come back through onEvent, are
 * handed to messageHandler on the main thread, and advance a progress dialog. Message 4444, sent
 * either by the device or by the timeout task, ends the run and compares the processed count with
 * the base channel count.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.fsm.autotest.UserTableLogic;
import com.ralvivan.function.fsm.model.MeasureResult;
import com.ralvivan.function.fsm.model.ProbeConfig;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own EventCallback, so the controller built in onResume reports measurement batches
 * and completion back into onEvent.
 */
public class ChannelTableCreateActivity extends FmsBaseActivity implements EventCallback {
	private EditText tableNameEdit;
	private EditText bandWidthEdit;
	private EditText malvEdit;
	private CheckBox digitalCheckBox, moniCheckBox;
	private Spinner baseTableSpinner;
	private Spinner modemTypeSpinner;
	private Button saveButton;
	private Button channelEditButton;
	private ListView tableListView;
	private TextView malvUnitLabel;
	private TextView bandwidthUnitLabel;
	private TextView tableNameLabel;
	private TextView baseTableTypeLabel;
	private TextView tableTypeLabel;
	private TextView bandwidthLabel;
	private TextView modemTypeLabel;
	private TextView malvLabel;
	/**
	 * Spinner positions index this array directly, and the default selection 1 is "64QAM";
	 * validateInput treats the last position as no choice and asks the user to pick again.
	 */
	String[] modeTypes = new String[] { "16QAM", "64QAM", "256QAM", "QPSK", "COFDM" };
	/**
	 * Holds the bandwidth parsed from bandWidthEdit, and it is passed to the controller as the
	 * level argument.
	 */
	private double level;
	private String modeType;
	private String tableName;
	private String channelType;
	private double symbolRate;
	private double sampleRate;
	private int baseTableId;
	/**
	 * Identifies the table being written: it is read from getLevel of an existing table, or
	 * computed in the click listener for the "+" row.
	 */
	private int channelNumber;

	private ProgressDialog progressDialog;
	/**
	 * Counts the channel results handled during the current run; at completion it is compared with
	 * pendingChannels.size() to decide whether to offer a retry.
	 */
	private int progress = 0;

	/**
	 * Both timers are created on the worker thread in startCreating, cancel themselves after
	 * firing, and are also cancelled in onResume.
	 */
	private Timer moniTimer;
	private Timer resetTimer;
	private UserTableLogic tableController;
	private List<MeasureResult> pendingChannels;
	private ArrayAdapter<String> modeAdapter;
	private ArrayAdapter<String> baseTableAdapter;
	private List<String> baseTableNames = new ArrayList<String>();
	private List<ProbeConfig> channelTables;
	private List<ProbeConfig> baseTables;

	private int channelCount;
	private ChannelListAdapter channelAdapter;
	/**
	 * A position below channelCount means an existing table is being rewritten, while a position
	 * equal to channelCount is the "+" row, which makes the worker insert instead of update.
	 */
	private int selectedIndex;
	private int baseTableCount;
	private int baseTablePosition;
	private View selectedView;
	/**
	 * Once the worker has scheduled the send, the reset task waits this long (210 s) before
	 * forcing the run to finish.
	 */
	static long timeoutMillis = 210 * 1000;
	static int sessionCount;
	private ArrayList<HashMap<String, Object>> listItems;

	private long lastBackPressTime = 0;

	public AlertDialog resultDialog;

	/**
	 * Passing true hides the whole form and disables save; passing false shows it, resets it to
	 * defaults (empty name, 8, 64QAM, 6.875, digital only) and then lets showLoadFileDialog apply
	 * the digital-only visibility.
	 */
	private void showViews(boolean show_edit) {
		if (show_edit) {
			tableNameEdit.setVisibility(View.GONE);
			bandWidthEdit.setVisibility(View.GONE);
			digitalCheckBox.setVisibility(View.GONE);
			moniCheckBox.setVisibility(View.GONE);
			baseTableSpinner.setVisibility(View.GONE);
			modemTypeSpinner.setVisibility(View.GONE);
			malvEdit.setVisibility(View.GONE);
			malvLabel.setVisibility(View.GONE);
			modemTypeLabel.setVisibility(View.GONE);
			malvUnitLabel.setVisibility(View.GONE);
			bandwidthUnitLabel.setVisibility(View.GONE);
			tableNameLabel.setVisibility(View.GONE);
			baseTableTypeLabel.setVisibility(View.GONE);
			tableTypeLabel.setVisibility(View.GONE);
			bandwidthLabel.setVisibility(View.GONE);
			saveButton.setEnabled(false);
		} else {
			tableNameEdit.setVisibility(View.VISIBLE);
			bandWidthEdit.setVisibility(View.VISIBLE);
			digitalCheckBox.setVisibility(View.VISIBLE);
			moniCheckBox.setVisibility(View.VISIBLE);
			baseTableSpinner.setVisibility(View.VISIBLE);
			tableNameLabel.setVisibility(View.VISIBLE);
			baseTableTypeLabel.setVisibility(View.VISIBLE);
			tableTypeLabel.setVisibility(View.VISIBLE);
			bandwidthLabel.setVisibility(View.VISIBLE);
			saveButton.setEnabled(true);

			tableNameEdit.setText("");
			bandWidthEdit.setText("8");
			modemTypeSpinner.setSelection(1, true);
			malvEdit.setText("6.875");
			digitalCheckBox.setChecked(true);
			moniCheckBox.setChecked(false);
			baseTableSpinner.setSelection(0, true);
			showLoadFileDialog();
		}
	}

	/**
	 * Shows or hides the modulation and symbol-rate fields according to the digital checkbox. When
	 * digital is checked and base position 0 or 1 is selected, it also overwrites bandwidth (8 or
	 * 6) and sets the rate to 6.875; for other positions the existing text is kept.
	 */
	private void showLoadFileDialog() {
		if (!digitalCheckBox.isChecked()) {
			modemTypeSpinner.setSelection(1, true);
			modemTypeSpinner.setVisibility(View.GONE);
			modemTypeLabel.setVisibility(View.GONE);
			malvEdit.setVisibility(View.GONE);
			malvLabel.setVisibility(View.GONE);
			modemTypeLabel.setVisibility(View.GONE);
			malvEdit.setText("");
			malvUnitLabel.setVisibility(View.GONE);
			bandwidthUnitLabel.setVisibility(View.GONE);
		} else {
			modemTypeSpinner.setVisibility(View.VISIBLE);
			malvEdit.setVisibility(View.VISIBLE);
			malvLabel.setVisibility(View.VISIBLE);
			modemTypeLabel.setVisibility(View.VISIBLE);
			malvUnitLabel.setVisibility(View.VISIBLE);
			bandwidthUnitLabel.setVisibility(View.VISIBLE);
			if (baseTablePosition == 0) {
				malvEdit.setText("6.875");
				bandWidthEdit.setText("8");
			} else if (baseTablePosition == 1) {
				malvEdit.setText("6.875");
				bandWidthEdit.setText("6");
			}
		}
	}

	private ArrayList<HashMap<String, Object>> getListItems() {
		return listItems;
	}

	/**
	 * Reads the activity's listItems on every call rather than a copy, so updateListView rebuilds
	 * the list and installs a new adapter each time.
	 */
	private class ChannelListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ChannelListAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return getListItems().size();
		}

		public Object getItem(int pos) {
			return null;
		}

		public long getItemId(int pos) {
			return 0;
		}

		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.table_item, null);
				holder = new ViewHolder();
				holder.itemNo = (TextView) view.findViewById(R.id.textView_xuhao);
				holder.itemName = (TextView) view.findViewById(R.id.textView_tabelname);
				holder.itemType = (TextView) view.findViewById(R.id.textView_tabeltype);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Each row map carries the keys ItemNo, ItemName and ItemType filled by
			// buildListItems.
			holder.itemNo.setText((String) getListItems().get(pos).get("ItemNo").toString());
			holder.itemName.setText((String) getListItems().get(pos).get("ItemName").toString());
			holder.itemType.setText((String) getListItems().get(pos).get("ItemType").toString());

			// The "+" row is drawn green and stored tables light gray, and the name and type
			// columns copy the number column's colour.
			if (holder.itemNo.getText().toString().equals("+")) {
				holder.itemNo.setTextColor(Color.GREEN);
			} else {
				holder.itemNo.setTextColor(Color.LTGRAY);
			}
			holder.itemNo.setTextSize(15);

			holder.itemName.setTextColor(holder.itemNo.getCurrentTextColor());
			holder.itemType.setTextColor(holder.itemNo.getCurrentTextColor());
			return view;
		}

		public final class ViewHolder {
			public TextView itemNo;
			public TextView itemName;
			public TextView itemType;
		}
	};

	private void bindViews() {
		tableNameEdit = (EditText) findViewById(R.id.editText_TableName);
		baseTableSpinner = (Spinner) findViewById(R.id.spinner_baseTableType);
		bandWidthEdit = (EditText) findViewById(R.id.editText_bandWidth);
		modemTypeSpinner = (Spinner) findViewById(R.id.spinner_modemtype);
		malvEdit = (EditText) findViewById(R.id.editText_Malv);
		digitalCheckBox = (CheckBox) findViewById(R.id.checkBox_suzi);
		moniCheckBox = (CheckBox) findViewById(R.id.CheckBox_moni);
		saveButton = (Button) findViewById(R.id.button_save);
		selectedView = new View(this);
		tableListView = (ListView) findViewById(R.id.listView_table);
		malvUnitLabel = (TextView) findViewById(R.id.text_MalvUint);
		bandwidthUnitLabel = (TextView) findViewById(R.id.text_bandwidthUint);
		tableNameLabel = (TextView) findViewById(R.id.text_TableName);
		baseTableTypeLabel = (TextView) findViewById(R.id.text_baseTableType);
		tableTypeLabel = (TextView) findViewById(R.id.text_TableType);
		bandwidthLabel = (TextView) findViewById(R.id.text_bandwidth);
		progressDialog = new ProgressDialog(this);
		malvLabel = (TextView) findViewById(R.id.text_Malv);
		modemTypeLabel = (TextView) findViewById(R.id.text_modemtype);
		channelEditButton = (Button) findViewById(R.id.button_channelEdit);
		showViews(true);
	}

	/**
	 * Builds one row per stored table, numbered by list position, then appends the "+" row only
	 * while fewer than 10 tables exist; with 10 stored tables the list has no "+" row, so nothing
	 * new can be created.
	 */
	private void buildListItems() {
		listItems = new ArrayList<HashMap<String, Object>>();
		if (channelCount > 0) {
			for (int i = 0; i < channelCount; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ItemNo", "" + i);
				item.put("ItemName", channelTables.get(i).getTitle());
				String type = channelTables.get(i).getDescription();
				// Known description tags are replaced by localized labels, and any other value is
				// shown exactly as stored.
				if (type.equals("moni")) {
					type = getString(R.string.fsm_Channeltype_moni);
				} else if (type.equals("shuzi")) {
					type = getString(R.string.fsm_Channeltype_shuzi);
				} else if (type.equals("shumo")) {
					type = getString(R.string.fsm_Channeltype_hunhe);
				}
				item.put("ItemType", type);
				listItems.add(item);
			}
		}
		if (channelCount < 10) {
			HashMap<String, Object> itemAdd = new HashMap<String, Object>();
			itemAdd.put("ItemNo", "+");
			itemAdd.put("ItemName", getString(R.string.creatNewChannelTable));
			itemAdd.put("ItemType", "");
			listItems.add(itemAdd);
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast. On success
	 * it has filled tableName, level, baseTableId, modeType, symbolRate and channelType, which
	 * startCreating's worker reads.
	 */
	private boolean validateInput() {
		tableName = tableNameEdit.getText().toString().trim();
		String level2 = bandWidthEdit.getText().toString().trim();
		String symbolRate2 = malvEdit.getText().toString().trim();
		if (tableName.equals("")) {
			Toast.makeText(this, R.string.ChannelTableNameCanntEmpty, Toast.LENGTH_SHORT).show();
			return false;
		} else if (level2.equals("")) {
			Toast.makeText(this, R.string.bandwidthCanntEmpyt, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			level = Double.parseDouble(level2);
		}
		if (baseTableSpinner.getSelectedItemPosition() == baseTableCount) {
			Toast.makeText(this, R.string.pleaseSelectBaseTableType, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// The base table's getCount value becomes baseTableId; this is the key stored with the
			// user table and later matched against baseTables when a row is clicked.
			baseTableId = baseTables.get(baseTableSpinner.getSelectedItemPosition()).getCount();
		}
		if (digitalCheckBox.isChecked()) {
			if (modemTypeSpinner.getSelectedItemPosition() == modeTypes.length - 1) {
				Toast.makeText(this, R.string.pleaseSelectModeType, Toast.LENGTH_SHORT).show();
				return false;
			} else {
				modeType = modeTypes[modemTypeSpinner.getSelectedItemPosition()];
			}
			if (symbolRate2.equals("")) {
				Toast.makeText(this, R.string.malvCanntEmpty, Toast.LENGTH_SHORT).show();
				return false;
			} else {
				symbolRate = Double.parseDouble(symbolRate2);
			}
		}
		// Both boxes checked gives "shumo", and digital only gives "shuzi". Only "moni" overrides
		// symbolRate and modeType with the AppConfig defaults, and neither box checked is refused.
		if (digitalCheckBox.isChecked() || moniCheckBox.isChecked()) {
			if (digitalCheckBox.isChecked() && moniCheckBox.isChecked()) {
				channelType = "shumo";
			} else if (digitalCheckBox.isChecked() == false && moniCheckBox.isChecked()) {
				channelType = "moni";
				symbolRate = AppConfig.defaultSymbolRate;
				modeType = AppConfig.modulationName;
			} else if (digitalCheckBox.isChecked() && moniCheckBox.isChecked() == false) {
				channelType = "shuzi";
			}
		} else {
			Toast.makeText(this, R.string.pleaseSelectChannelTableType, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Reloads the tables from the controller, rebuilds the rows and a new adapter, and scrolls to
	 * the last row, which is the "+" row whenever one is present. The click listener is registered
	 * again on every call.
	 */
	private void updateListView() {
		channelTables = tableController.listCustomChannelTables();
		channelCount = channelTables.size();
		buildListItems();
		channelAdapter = new ChannelListAdapter(this);
		tableListView.setAdapter(channelAdapter);
		tableListView.setSelection(channelAdapter.getCount() - 1);
		tableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
				// Clears the previous row's highlight with a fully transparent colour before
				// highlighting the new one; bindViews seeds selectedView with a detached View, so
				// the first click has something to clear.
				selectedView.setBackgroundColor(Color.parseColor("#00dfdcdb"));
				view.setBackgroundColor(Color.parseColor("#228B22"));
				selectedView = view;
				selectedIndex = pos;
				showViews(false);
				ProbeConfig table = new ProbeConfig();
				// For a stored table, the form is filled from ProbeConfig: getLevel gives
				// channelNumber, getMinimum gives sampleRate, getCount gives the base id,
				// getMaximum gives bandwidth, getStatus gives the modulation, getAverage gives the
				// rate and getDescription gives the type.
				if (selectedIndex < channelCount) {
					table = channelTables.get(selectedIndex);
					channelNumber = table.getLevel();
					sampleRate = table.getMinimum();
					baseTableId = table.getCount();
					// The base name falls back to this string resource when no base table has the
					// stored id. The next loop maps that name to a spinner position; the last
					// match wins, and position 0 is used when nothing matches.
					String selectedBaseTableName = getString(R.string.USAuserChannelTable);
					for (int j = 0; j < baseTableCount; j++) {
						if (baseTables.get(j).getCount() == baseTableId) {
							selectedBaseTableName = baseTables.get(j).getTitle();
							break;
						}
					}
					int selectBaseTableId = 0;
					for (int k = 0; k < baseTableCount; k++) {
						if (baseTableNames.get(k).equals(selectedBaseTableName)) {
							selectBaseTableId = k;
						}
					}
					baseTableSpinner.setSelection(selectBaseTableId, true);
					tableNameEdit.setText(table.getTitle().toString());
					bandWidthEdit.setText("" + table.getMaximum());
					// A stored modulation name not found in modeTypes falls back to position 1.
					int selected = -1;
					for (int l = 0; l < modeTypes.length; l++) {
						if (modeTypes[l].equals(table.getStatus())) {
							selected = l;
							break;
						}
					}
					if (selected != -1) {
						modemTypeSpinner.setSelection(selected, true);
					} else {
						modemTypeSpinner.setSelection(1, true);
					}
					malvEdit.setText("" + table.getAverage());
					if (table.getDescription().equals("shuzi")) {
						digitalCheckBox.setChecked(true);
						moniCheckBox.setChecked(false);
					} else if (table.getDescription().equals("moni")) {
						moniCheckBox.setChecked(true);
						digitalCheckBox.setChecked(false);
						malvEdit.setText("");
					} else if (table.getDescription().equals("shumo")) {
						moniCheckBox.setChecked(true);
						digitalCheckBox.setChecked(true);
					}
					// showLoadFileDialog can overwrite bandwidth and rate with base-table
					// defaults, so for digital tables the stored values are written back
					// afterwards.
					showLoadFileDialog();
					if (digitalCheckBox.isChecked()) {
						bandWidthEdit.setText("" + table.getMaximum());
						malvEdit.setText("" + table.getAverage());
					}
				} else {
					// a new table gets the next free number above 10
					if (channelCount > 0) {
						// Gaps are not reused: levels 10 and 12 give 13, and a single table with
						// level 3 gives 11 because the search starts at 10.
						int maxLevel = 10;
						for (int m = 0; m < channelCount; m++) {
							if (maxLevel < channelTables.get(m).getLevel()) {
								maxLevel = channelTables.get(m).getLevel();
							}
						}
						channelNumber = maxLevel + 1;
					} else {
						channelNumber = 10;
					}
				}
			}
		});
	}

	/**
	 * Can be called off the main thread, so it only packs the arguments into a Message for
	 * messageHandler. A subFlag of 4444 becomes the completion message whatever the event is;
	 * otherwise the event is the message code and the flags travel in arg1 and arg2.
	 */
	@Override
	public void onEvent(int event, int flag, int subFlag, Object obj) {
		Message msg = new Message();
		if (subFlag == 4444) {
			msg.what = subFlag;
		} else {
			msg.what = event;
			msg.arg1 = flag;
			msg.arg2 = subFlag;
		}
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Runs on the main thread. For events 70, 71 and 72, msg.obj is read as a list of maps with
	 * "fre" and "level" entries (72 adds an integer "channeltype"). Each entry is passed to
	 * updateIfValid with its type tag, and progress advances by one per entry whatever that call
	 * decides.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			double fre;
			double level;
			String freLevel;
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			list = (ArrayList) msg.obj;
			int count = 0;
			if (list != null) {
				count = list.size();
				progressDialog.setMessage(getString(R.string.donntExitChangingChannelInfo));
			}
			switch (msg.what) {
			case 70:
				for (int j = 0; j < count; j++) {
					fre = (Double) list.get(j).get("fre");
					level = (Double) list.get(j).get("level");
					freLevel = "模拟频道电平" + level;
					tableController.updateIfValid(70, channelNumber, fre, level, "moni");
					progressDialog.setProgress(++progress);
				}
				break;
			case 71:
				for (int k = 0; k < count; k++) {
					fre = (Double) list.get(k).get("fre");
					level = (Double) list.get(k).get("level");
					freLevel = "数字频道电平" + level;
					tableController.updateIfValid(71, channelNumber, fre, level, "shuzi");
					progressDialog.setProgress(++progress);
				}
				break;
			case 72:
				for (int l = 0; l < count; l++) {
					fre = (Double) list.get(l).get("fre");
					level = (Double) list.get(l).get("level");
					int type = (Integer) list.get(l).get("channeltype");
					String typeString = AppConfig.getModeName(type);
					freLevel = typeString + "频道电平" + level;
					tableController.updateIfValid(72, channelNumber, fre, level, typeString);
					progressDialog.setProgress(++progress);
				}
				break;
			case 4444:
				// creation finished or timed out
				if (resetTimer != null) {
					resetTimer.cancel();
					resetTimer = null;
				}
				if (screenReceiver != null) {
					// Android's unregisterReceiver throws when the receiver is not registered, for
					// example after an earlier completion or in onDestroy, so the failure is
					// caught and ignored.
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception e) {
						CharSequence sequence = "unregisterReceiver mBatInfoReceiver failure :" + e.getCause();
					}
				}
				isCreating = false;
				// The count is saved before progress is reset. If fewer results arrived than base
				// channels were sent (for example 48 of 50), the user is offered a retry, which
				// calls startCreating again with the form values still in the hidden fields.
				int p = progress;
				if (progressDialog != null) {
					progress = 0;
					progressDialog.setProgress(progress);
					progressDialog.cancel();
				}
				updateListView();
				if (p != pendingChannels.size()) {
					resultDialog = new AlertDialog.Builder(ChannelTableCreateActivity.this).setTitle(R.string.idPrompt).setMessage("数据锁定失败，本次创建可能不准确是否重新创建").setCancelable(false)
							.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									releaseScreenLock();
									startCreating();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									releaseScreenLock();
								}
							}).show();
				} else {
					Toast.makeText(ChannelTableCreateActivity.this, R.string.ChannelTableCreatOver, Toast.LENGTH_LONG).show();
					releaseScreenLock();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public boolean isCreating = false;

	/**
	 * Called from the save button and from the retry dialog. On the calling thread it validates,
	 * keeps the screen on, registers the screen receiver, loads the base channels and shows a
	 * progress dialog sized to them; the database writes and the device send then run on a new
	 * thread.
	 */
	public void startCreating() {
		if (validateInput()) {
			keepScreenOn();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);
			IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(screenReceiver, filter2);
			// This list sets the progress maximum and is the count the completion step compares
			// progress against.
			pendingChannels = tableController.listBaseChannels(baseTableId);
			isCreating = true;
			showViews(true);
			if (progressDialog != null) {
				progress = 0;
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle(R.string.idPrompt);
				progressDialog.setMessage(this.getString(R.string.CreatingUserChannelTable));
				progressDialog.setProgress(0);
				progressDialog.setMax(pendingChannels.size());
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			new Thread() {
				@Override
				public void run() {
					// An existing table has its channels deleted and its header updated, while a
					// "+" row inserts a new header with sampleRate; either way every pending
					// channel is then inserted under channelNumber.
					if (selectedIndex < channelCount) {
						tableController.deleteUserChannels(channelNumber);
						tableController.updateChannelTable(channelNumber, tableName, baseTableId, channelType, modeType, level, symbolRate);
					} else {
						tableController.insertChannelTable(channelNumber, tableName, baseTableId, channelType, modeType, level, symbolRate, sampleRate);
					}
					tableController.insertUserChannels(channelNumber, pendingChannels, baseTableId, channelType, modeType, level, symbolRate);
					// The send to the device waits 2 s after the writes. "moni" tables go through
					// sendUserTable and every other type through createTable.
					moniTimer = new Timer();
					TimerTask moniTask = new TimerTask() {
						@Override
						public void run() {
							if (channelType.equals("moni")) {
								tableController.sendUserTable(baseTableId, pendingChannels, channelType);
							} else {
								tableController.createTable(baseTableId, symbolRate, modeType, pendingChannels, channelType);
							}
							moniTimer.cancel();
							moniTimer = null;
						}
					};
					moniTimer.schedule(moniTask, 2 * 1000);
					// If isCreating is still true after timeoutMillis, the device is told to stop
					// and 4444 is posted, so a timed-out run ends through the same completion path
					// as a normal one.
					resetTimer = new java.util.Timer();
					TimerTask resetTask = new TimerTask() {
						@Override
						public void run() {
							if (isCreating) {
								tableController.sendStop();
								Message msg = new Message();
								msg.what = 4444;
								messageHandler.sendMessage(msg);
							}
							resetTimer.cancel();
							resetTimer = null;
						}
					};
					resetTimer.schedule(resetTask, timeoutMillis);
				}
			}.start();
			try {
				Thread.sleep(1000); // 主线程等待子线程 1000毫秒，1s
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Screen off during a run sets the shared AppConfig flag, clears isCreating (so the timeout
	 * task posts nothing) and stops the device. The next screen on clears the flag, dismisses the
	 * progress dialog and shows a toast.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (isCreating) {
					AppConfig.screenOffInterrupted = true;
					isCreating = false;
					tableController.sendStop();
				}
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (AppConfig.screenOffInterrupted == false) {
				} else {
					AppConfig.screenOffInterrupted = false;
					if (progressDialog != null) {
						progress = 0;
						progressDialog.setProgress(progress);
						progressDialog.dismiss();
					}
					Toast.makeText(ChannelTableCreateActivity.this, R.string.abnormalShutdown, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Only binds the views, which start hidden with save disabled; the controller, list and
	 * spinners are set up in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.userChannelTableManage));
		setContentView(R.layout.createchanneltable);
		bindViews();
	}

	/**
	 * Clearing isCreating means a timeout task that is still pending will not post a completion
	 * message.
	 */
	@Override
	protected void onDestroy() {
		if (screenReceiver != null) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
				CharSequence sequence = "unregisterReceiver mBatInfoReceiver failure :" + e.getCause();
			}
		}
		isCreating = false;
		super.onDestroy();
	}

	/**
	 * Two back presses within 2 s finish the activity: presses at 0 s and 1.5 s exit, while
	 * presses at 0 s and 3 s only show the toast twice. It returns true for every key, so all key
	 * presses are consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
				Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Cancels timers left from an earlier run before building a fresh controller, fresh lists and
	 * fresh adapters, so state is rebuilt on every resume. Listeners are attached after the
	 * adapters are set.
	 */
	@Override
	protected void onResume() {
		if (moniTimer != null) {
			moniTimer.cancel();
			moniTimer = null;
		}
		if (resetTimer != null) {
			resetTimer.cancel();
			resetTimer = null;
		}
		tableController = new UserTableLogic(this, this);
		baseTableNames = new ArrayList<String>();
		baseTables = new ArrayList<ProbeConfig>();
		pendingChannels = new ArrayList<MeasureResult>();
		updateListView();
		modeAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, modeTypes);
		modeAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		modemTypeSpinner.setAdapter(modeAdapter);
		modemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		modemTypeSpinner.setSelection(1, true);

		// Spinner positions match baseTables indices, which validateInput relies on when it looks
		// up baseTableId.
		baseTables = tableController.loadSystemChannelTables(this);
		for (int i = 0; i < baseTables.size(); i++) {
			baseTableNames.add(baseTables.get(i).getTitle());
		}
		baseTableCount = baseTableNames.size();
		baseTableAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, baseTableNames);
		baseTableAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		baseTableSpinner.setAdapter(baseTableAdapter);

		// Choosing base position 1 sets bandwidth 6 and any other position sets 8, and the rate is
		// always reset to 6.875; the position is stored for showLoadFileDialog.
		baseTableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				baseTablePosition = arg0.getSelectedItemPosition();
				if (arg0.getSelectedItemPosition() == 1) {
					bandWidthEdit.setText("6");
				} else {
					bandWidthEdit.setText("8");
				}
				malvEdit.setText("6.875");
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		baseTableSpinner.setSelection(0, true);

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCreating();
			}
		});
		digitalCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLoadFileDialog();
			}
		});
		// Called on every resume, so a screen lock left from an interrupted run is released.
		releaseScreenLock();
		channelEditButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChannelTableCreateActivity.this, ChannelEditActivity.class);
				startActivity(intent);
			}
		});
		super.onResume();
	}
}
