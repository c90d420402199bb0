/*
 * Lets the user edit the channels of a custom channel table. onCreate reads the tables from
 * ContextSettings into a spinner. Picking a table stores its position as a preference and calls
 * loadChannels, which rebuilds four parallel string lists for ChannelInfoAdapter and fills the
 * form from the row at selectedIndex. A list click fills the form from that row. The save button
 * turns the form into a new ReportRecord through readInput, writes it under the table's level,
 * reloads the list and refreshes the table's stored type. The digital and analog checkboxes work
 * as a pair that decides which inputs updateVisibility shows and which readInput requires.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.autotest.ContextSettings;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.model.ProbeConfig;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通道编辑
 * 
 */
public class ChannelEditActivity extends BaseActivity {
	/**
	 * Row data for ChannelInfoAdapter: number, type label, shown value and valid mark share one
	 * index with channels, and loadChannels refills all four together.
	 */
	private ArrayList<String> channelNos;
	private ArrayList<String> channelTypes;
	private ArrayList<String> channelValues;
	private ListView channelListView;
	private ChannelInfoAdapter channelAdapter;
	private EditText channelNoEdit;
	private EditText channelSymbolEdit;
	private EditText channelNameEdit;
	private EditText imageFreEdit;
	private EditText radioFreEdit;
	private EditText centerFreEdit;
	private EditText bandWidthEdit;
	private EditText malvEdit;
	private Spinner tableSpinner;
	private Spinner modemTypeSpinner;

	private CheckBox suziCheck;
	private CheckBox moniCheck;
	private CheckBox validCheck;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Source of all tables and channels and target of every save; it is created in initViews, so
	 * initViews has to run before onCreate reads any table.
	 */
	private ContextSettings repository;
	/**
	 * Channels of the current table as returned by listUserChannels; row positions in the list
	 * view index straight into it.
	 */
	private List<ReportRecord> channels;
	/**
	 * Record built by the last successful readInput call; the save handler adds its sequence
	 * before writing it.
	 */
	private ReportRecord editingChannel;
	private Button saveButton;
	private List<ProbeConfig> tables;
	/**
	 * Values written to rating from the valid checkbox; loadChannels and the row click compare
	 * rating with AppConfig.FLAG_ON to set that checkbox again.
	 */
	static final int validFlag = AppConfig.FLAG_ON;
	static final int invalidFlag = AppConfig.FLAG_OFF;
	private List<String> tableNames;
	private ArrayList<String> marks;
	/**
	 * Row view last clicked; it starts as a detached View so that the first click can reset its
	 * background without a null check.
	 */
	private View selectedView;
	private boolean saveClicked;
	/**
	 * Modem choices for the spinner; the last, empty entry means none chosen, which readInput
	 * rejects for digital channels and treats as leaving unit unset for analog ones.
	 */
	String[] modemTypes = { "16QAM", "64QAM", "256QAM", "QPSK", "COFDM", "" };
	private ArrayAdapter<String> modemAdapter;
	/**
	 * Spinner position of the current table, used as the index into tables when loading and
	 * saving.
	 */
	private long selectedPosition = 0;
	// 选中的索引
	private int selectedIndex = 0;

	private TextView textTv;
	private TextView textRa;
	private TextView textCe;
	private TextView textTiao;
	private TextView textMalv;
	private TextView textTvMhz;
	private TextView textRaMhz;
	private TextView textCenterMhz;
	private TextView textMalvMs;

	/**
	 * Time of the first back press, for the two-second press-again-to-exit check in onKeyDown.
	 */
	private long lastBackTime = 0;

	/*
	 * 列表的改变事件
	 */
	AdapterView.OnItemSelectedListener tableSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The position saved here is read back in onCreate as the start table the next time
			// the screen opens.
			selectedPosition = arg0.getSelectedItemPosition();
			loadChannels(((int) selectedPosition));
			AppConfig.savePreference(ChannelEditActivity.this, "Level_User_ChannelTableNo", "" + selectedPosition);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * 加载选中通道表的通道信息
	 * 
	 * @param selection
	 *            选中项选中的索引
	 */
	private void loadChannels(int selection) {
		// The table's level is the key that listUserChannels and the save path use to reach its
		// channels.
		int tableLevel = tables.get(selection).getLevel();
		// Clearing the four row lists keeps the new table's rows from being appended after the
		// previous table's rows.
		if (channels.size() != 0) {
			channels.clear();
			channelNos.clear();
			channelTypes.clear();
			channelValues.clear();
			marks.clear();
		}
		channels = repository.listUserChannels(tableLevel);
		int count = channels.size();
		ReportRecord channel = new ReportRecord();
		for (int i = 0; i < count; i++) {
			channelNos.add((channels.get(i).getState() + ""));
			// An analog row shows its mean; a row of any other type gets the digital label and
			// shows its peak, e.g. a "moni" record with mean 49.75 lists "49.75".
			if (channels.get(i).getDataType().equals("moni")) {
				channelTypes.add(getString(R.string.fsm_Channeltype_moni));
				channelValues.add((channels.get(i).getMean() + ""));
			} else {
				channelTypes.add(getString(R.string.fsm_Channeltype_shuzi));
				channelValues.add((channels.get(i).getPeak() + ""));
			}
			// Only a rating of 1 shows the check mark; any other rating shows the cross.
			if (channels.get(i).getRating() == 1) {
				marks.add("√");
			} else {
				marks.add("×");
			}
		}
		// selectedIndex carries over from the row last clicked in any table. It falls back to the
		// first row when the new table has fewer channels, and an empty table only clears the list.
		if (selectedIndex >= count) {
			selectedIndex = 0;
		}
		if (count == 0) {
			channelAdapter = new ChannelInfoAdapter(channelNos, channelTypes, channelValues, marks,
					ChannelEditActivity.this);
			channelListView.setAdapter(channelAdapter);
			return;
		}
		channel = channels.get(selectedIndex);
		channelNoEdit.setText("" + channel.getState());
		channelSymbolEdit.setText(channel.getLabel());
		channelNameEdit.setText(channel.getComment());
		imageFreEdit.setText(channel.getMean() + "");
		radioFreEdit.setText(channel.getStdDev() + "");
		centerFreEdit.setText(channel.getPeak() + "");
		bandWidthEdit.setText(channel.getResult() + "");
		malvEdit.setText("" + channel.getThreshold());

		// Only a digital record moves the modem spinner here, and only when its unit matches an
		// entry of modemTypes; otherwise the spinner keeps its previous choice.
		if (channel.getDataType().equals("shuzi")) {
			suziCheck.setChecked(true);
			moniCheck.setChecked(false);
			int itemPostion = -1;
			for (int i = 0; i < modemTypes.length; i++) {
				if (modemTypes[i].equals(channel.getUnit())) {
					itemPostion = i;
					break;
				}
			}
			if (itemPostion != -1) {
				modemTypeSpinner.setSelection(itemPostion, true);
			}
		} else if (channel.getDataType().equals("moni")) {
			moniCheck.setChecked(true);
			suziCheck.setChecked(false);
		}

		if (channel.getRating() == AppConfig.FLAG_ON) {
			validCheck.setChecked(true);
		} else {
			validCheck.setChecked(false);
		}

		// Runs after the checkboxes are set, so the inputs shown match the loaded record's type.
		updateVisibility();

		// A new adapter over the refilled lists replaces the old one on each load.
		channelAdapter = new ChannelInfoAdapter(channelNos, channelTypes, channelValues, marks,
				ChannelEditActivity.this);
		channelListView.setAdapter(channelAdapter);
		channelListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		channelAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// The views are looked up here, so setContentView must be called before this method.
		repository = new ContextSettings(this);
		tableSpinner = (Spinner) findViewById(R.id.spinner_channeltable);
		channelListView = (ListView) findViewById(R.id.listView_channelInfo);
		channelNoEdit = (EditText) findViewById(R.id.editText_channelNO);
		channelSymbolEdit = (EditText) findViewById(R.id.editText_channelZiFu);
		channelNameEdit = (EditText) findViewById(R.id.editText_channelName);
		imageFreEdit = (EditText) findViewById(R.id.editText_imageFre);
		radioFreEdit = (EditText) findViewById(R.id.editText_radioFre);
		centerFreEdit = (EditText) findViewById(R.id.editText_centerFre);
		bandWidthEdit = (EditText) findViewById(R.id.editText_bandWidth);
		modemTypeSpinner = (Spinner) findViewById(R.id.spinner_modemtype);
		malvEdit = (EditText) findViewById(R.id.editText_Malv);
		suziCheck = (CheckBox) findViewById(R.id.checkBox_suzi);
		moniCheck = (CheckBox) findViewById(R.id.CheckBox_moni);
		validCheck = (CheckBox) findViewById(R.id.checkBox_isValid);
		saveButton = (Button) findViewById(R.id.button_save);
		selectedView = new View(this);
		textTv = (TextView) findViewById(R.id.text_TV);
		textRa = (TextView) findViewById(R.id.text_RA);
		textCe = (TextView) findViewById(R.id.text_CE);
		textTiao = (TextView) findViewById(R.id.text_Tiao);
		textMalv = (TextView) findViewById(R.id.text_Malv);
		textMalvMs = (TextView) findViewById(R.id.text_Malv_Ms);
		textCenterMhz = (TextView) findViewById(R.id.text_Center_MHz);
		textRaMhz = (TextView) findViewById(R.id.text_RA_MHz);
		textTvMhz = (TextView) findViewById(R.id.text_TV_MHz);
		saveClicked = false;
	}

	// 根据数字/模拟类型切换输入项的显示
	private void updateVisibility() {
		// The two branches set the same views to opposite states, while bandWidthEdit stays
		// visible in both; a view added to one branch has to be handled in the other too.
		if (!suziCheck.isChecked()) {
			modemTypeSpinner.setVisibility(View.GONE);
			malvEdit.setVisibility(View.GONE);
			centerFreEdit.setVisibility(View.GONE);
			radioFreEdit.setVisibility(View.VISIBLE);
			imageFreEdit.setVisibility(View.VISIBLE);
			textTv.setVisibility(View.VISIBLE);
			textRa.setVisibility(View.VISIBLE);
			textTvMhz.setVisibility(View.VISIBLE);
			textRaMhz.setVisibility(View.VISIBLE);
			textCenterMhz.setVisibility(View.GONE);
			textMalvMs.setVisibility(View.GONE);
			textCe.setVisibility(View.GONE);
			textTiao.setVisibility(View.GONE);
			textMalv.setVisibility(View.GONE);
		} else {
			modemTypeSpinner.setVisibility(View.VISIBLE);
			malvEdit.setVisibility(View.VISIBLE);
			centerFreEdit.setVisibility(View.VISIBLE);
			textTvMhz.setVisibility(View.GONE);
			textRaMhz.setVisibility(View.GONE);
			textCenterMhz.setVisibility(View.VISIBLE);
			textMalvMs.setVisibility(View.VISIBLE);
			radioFreEdit.setVisibility(View.GONE);
			imageFreEdit.setVisibility(View.GONE);
			textTv.setVisibility(View.GONE);
			textRa.setVisibility(View.GONE);
			textCe.setVisibility(View.VISIBLE);
			textTiao.setVisibility(View.VISIBLE);
			textMalv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取输入的
	 * 
	 * @return true 获取成功
	 */
	private boolean readInput() {
		// Starts from a new ReportRecord on each call, so any field the taken branch does not set
		// keeps ReportRecord's default. Returns false after showing a message at the first empty
		// required field; non-numeric text throws NumberFormatException out of this method.
		int itemPostion = -1;
		editingChannel = new ReportRecord();
		String bandWidthString = bandWidthEdit.getText().toString().trim();
		String malvEditString = malvEdit.getText().toString().trim();
		String centerFreString = centerFreEdit.getText().toString().trim();
		String imageFreString = imageFreEdit.getText().toString().trim();
		String radioFreString = radioFreEdit.getText().toString().trim();
		if (!suziCheck.isChecked()) {

			// Analog: image, radio and bandwidth values are required, while an empty center
			// frequency or rate is stored as -1.
			editingChannel.dataType = "moni";
			if (imageFreString.equals("")) {
				Toast.makeText(ChannelEditActivity.this, R.string.imageCarryCanntEmpty,
						Toast.LENGTH_SHORT).show();
				return false;
			} else
				editingChannel.mean = Double.parseDouble(imageFreEdit.getText().toString());

			if (radioFreString.equals("")) {
				Toast.makeText(ChannelEditActivity.this, R.string.BanYinCanntEmpty,
						Toast.LENGTH_SHORT).show();
				return false;
			} else
				editingChannel.stdDev = Double.parseDouble(radioFreString);

			if (centerFreString.equals("")) {
				editingChannel.peak = -1;
			} else
				editingChannel.peak = Double.parseDouble(centerFreString);

			if (bandWidthString.equals("")) {
				Toast.makeText(ChannelEditActivity.this, R.string.bandwidthCanntEmpyt,
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				editingChannel.result = Double.parseDouble(bandWidthString);
			}

			if (malvEditString.equals("")) {
				editingChannel.threshold = -1;
			} else
				editingChannel.threshold = Double.parseDouble(malvEditString);

			// The blank last modem entry leaves unit unset for an analog record instead of
			// failing.
			itemPostion = modemTypeSpinner.getSelectedItemPosition();
			if (itemPostion == modemTypes.length - 1) {

			} else {
				editingChannel.unit = modemTypes[modemTypeSpinner.getSelectedItemPosition()];
			}
		} else {
			// Digital: center, bandwidth, rate, a non-blank modem type, image and radio values are
			// all required. The image and radio inputs are hidden in this mode, so they pass with
			// whatever text the selected row put there.
			editingChannel.dataType = "shuzi";
			if (centerFreString.equals("")) {
				Toast.makeText(ChannelEditActivity.this, R.string.centerFreCanntEmpty,
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				editingChannel.peak = Double.parseDouble(centerFreString);
			}

			if (bandWidthString.equals("")) {
				Toast.makeText(ChannelEditActivity.this, R.string.bandwidthCanntEmpyt,
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				editingChannel.result = Double.parseDouble(bandWidthString);
			}

			if (malvEditString.equals("")) {
				Toast.makeText(ChannelEditActivity.this, R.string.malvCanntEmpty,
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				editingChannel.threshold = Double.parseDouble(malvEditString);
			}

			itemPostion = modemTypeSpinner.getSelectedItemPosition();
			if (itemPostion == modemTypes.length - 1) {
				Toast.makeText(ChannelEditActivity.this, R.string.pleaseSelectModeType,
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				editingChannel.unit = modemTypes[modemTypeSpinner.getSelectedItemPosition()];
			}

			if (imageFreString.equals("")) {
				Toast.makeText(ChannelEditActivity.this, R.string.imageCarryCanntEmpty,
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				editingChannel.mean = Double.parseDouble(imageFreString);
			}

			if (radioFreString.equals("")) {
				Toast.makeText(ChannelEditActivity.this, R.string.BanYinCanntEmpty,
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				editingChannel.stdDev = Double.parseDouble(radioFreString);
			}
		}

		if (validCheck.isChecked()) {
			editingChannel.rating = validFlag;
		} else {
			editingChannel.rating = invalidFlag;
		}
		// Empty or non-numeric channel number text throws NumberFormatException, which the save
		// handler reports, as it does for non-numeric text in the other number fields.
		editingChannel.state = Integer.parseInt(channelNoEdit.getText().toString());
		editingChannel.label = channelSymbolEdit.getText().toString();
		editingChannel.comment = channelNameEdit.getText().toString();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getString(R.string.channelEdit));
		setContentView(R.layout.channeleditacti);
		// Any extras at all lock the table spinner, so the screen stays on the table chosen below.
		Intent intent = this.getIntent();
		initViews();
		Bundle bun = intent.getExtras();
		if (bun != null) {
			tableSpinner.setEnabled(false);
		}
		tables = new ArrayList<ProbeConfig>();
		tableNames = new ArrayList<String>();
		channels = new ArrayList<ReportRecord>();
		channelNos = new ArrayList<String>();
		channelTypes = new ArrayList<String>();
		channelValues = new ArrayList<String>();
		marks = new ArrayList<String>();
		int selection = 0;
		tables = repository.listCustomChannelTables();
		for (int i = 0; i < tables.size(); i++) {
			tableNames.add(tables.get(i).getTitle());
		}
		spinnerAdapter = new ArrayAdapter<String>(ChannelEditActivity.this,
				android.R.layout.simple_spinner_item, tableNames);
		spinnerAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		tableSpinner.setAdapter(spinnerAdapter);

		tableSpinner.setOnItemSelectedListener(tableSelectListener);
		String str_tempPostion = AppConfig.loadPreference(ChannelEditActivity.this,
				"Level_User_ChannelTableNo");

		// A stored position outside tables falls back to the first table. With no tables, the
		// method shows a message and returns before the modem adapter and the click listeners
		// are set.
		if (!str_tempPostion.equals("")) {
			selection = Integer.parseInt(str_tempPostion);
		}
		if (selection < 0 || selection >= tableNames.size()) {
			selection = 0;
		}
		if (tableNames.size() == 0) {
			AppConfig.showMessage(ChannelEditActivity.this,
					getString(R.string.pleaseCreatChannelTable));
			return;
		}
		// tableSelectListener is already attached, so this selection also loads that table's
		// channels.
		tableSpinner.setSelection(selection, true);

		modemAdapter = new ArrayAdapter<String>(ChannelEditActivity.this,
				R.layout.myspinner, modemTypes);
		modemAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		modemTypeSpinner.setAdapter(modemAdapter);

		modemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Clicking one checkbox sets the other to its opposite, so after a click exactly one of
		// the pair is checked, and the inputs are then redrawn for the new type.
		suziCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (suziCheck.isChecked()) {
					moniCheck.setChecked(false);
				} else {
					moniCheck.setChecked(true);
				}
				updateVisibility();
			}
		});
		moniCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moniCheck.isChecked()) {
					suziCheck.setChecked(false);
				} else {
					suziCheck.setChecked(true);
				}
				updateVisibility();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveClicked = true;
				boolean tempOk;
				// Parse errors thrown by readInput land here and show the same message as a failed
				// write.
				try {
					tempOk = readInput();
				} catch (NumberFormatException e) {
					Toast.makeText(ChannelEditActivity.this, R.string.seterror,
							Toast.LENGTH_SHORT).show();
					tempOk = false;
				}
				if (tempOk) {
					// The record is written under the current table's level, which also goes into
					// its sequence; updateUserChannel returning 0 counts as success.
					int level = tables.get((int) selectedPosition).getLevel();
					editingChannel.sequence = level;
					if (repository.updateUserChannel(level, editingChannel) == 0) {
						Toast.makeText(ChannelEditActivity.this, R.string.setOk,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ChannelEditActivity.this, R.string.seterror,
								Toast.LENGTH_SHORT).show();
					}
					// Reloading refills the list and resets the form to the stored row at
					// selectedIndex, so the user sees what was written.
					loadChannels((int) selectedPosition);
					// The type reported for the table's channels after the write is compared with
					// the description held in tables, and updateChannelTableType runs only when
					// the two differ.
					String oldLevelName = tables.get((int) selectedPosition).getDescription();
					String newLevelName = repository.getChannelTypeByTable(level);

					if (!newLevelName.equals(oldLevelName)) {
						repository.updateChannelTableType(level, newLevelName);

					}
					// loadChannels set a new adapter, so the edited row is scrolled to, checked
					// and highlighted again here.
					channelListView.setSelected(true);
					channelListView.setSelection(selectedIndex);
					channelListView.setItemChecked(selectedIndex, true);
					channelAdapter.setHighlightPosition(selectedIndex);
				}
			}
		});

		// 列表的单项点击响应事件
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Both resets are needed: the adapter's highlighted row is set by the save handler
				// through setHighlightPosition, and selectedView is the row of the previous click.
				channelAdapter.getHighlightedView().setBackgroundColor(Color.parseColor("#00dfdcdb")); // 转换为点击前的颜色
				selectedView.setBackgroundColor(Color.parseColor("#00dfdcdb")); // 转换为点击前的颜色
				arg1.setBackgroundColor(Color.parseColor("#228B22")); // 若选中row,则背景色变为
				selectedView = arg1; // 点击前的View记录为即将点击前的View
				selectedIndex = position; // 当前点击项的索引记录
				updateVisibility();
				ReportRecord channel = new ReportRecord();
				channel = channels.get(position);
				saveButton.setEnabled(true);
				channelNoEdit.setText("" + channel.getState());
				channelSymbolEdit.setText(channel.getLabel());
				channelNameEdit.setText(channel.getComment());
				imageFreEdit.setText(channel.getMean() + "");
				radioFreEdit.setText(channel.getStdDev() + "");
				centerFreEdit.setText(channel.getPeak() + "");
				bandWidthEdit.setText(channel.getResult() + "");
				// Unlike loadChannels, a row click moves the modem spinner for a record of any
				// type when its unit matches an entry.
				int itemPostion = -1;
				for (int i = 0; i < modemTypes.length; i++) {
					if (modemTypes[i].equals(channel.getUnit())) {
						itemPostion = i;
						break;
					}
				}
				if (itemPostion != -1) {
					modemTypeSpinner.setSelection(itemPostion, true);
				}

				malvEdit.setText("" + channel.getThreshold());

				if (channel.getDataType().equals("shuzi")) {
					suziCheck.setChecked(true);
					moniCheck.setChecked(false);
				} else if (channel.getDataType().equals("moni")) {
					moniCheck.setChecked(true);
					suziCheck.setChecked(false);
				}
				if (channel.getRating() == AppConfig.FLAG_ON) {
					validCheck.setChecked(true);
				} else {
					validCheck.setChecked(false);
				}
				// This second call is the one that counts, since the checkboxes now reflect the
				// clicked row's type.
				updateVisibility();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Up and down presses return false, so they are passed on as unhandled.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN)
			return false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN)
			return false;
		// The first back press only shows a hint and records the time; a second within 2000 ms
		// finishes the activity, e.g. presses at 0 ms and 1500 ms exit, while at 0 ms and 2500 ms
		// the second only shows the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit),
						Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				if (event.getRepeatCount() == 0) {
					this.finish();
				}
			}
		}
		// Every other key, back included, is reported handled, so the default back action does not
		// run.
		return true;
	}

}
