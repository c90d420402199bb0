/*
 * Lets the user choose a channel table from a spinner, lists that table's channels with
 * checkboxes, and records up to twelve of them as the channels used for a slope calculation.
 * Choosing a table reloads the channel list from SlopeLogic and rebuilds the selection from
 * records whose sampleCount is 1. The chosen spinner index is also saved as a preference, which
 * onResume restores. Each click updates three things together: the adapter's static checked map,
 * the selectedIndexes/selectedCount pair, and the twelve result texts. The Set button writes the
 * selection back through SlopeLogic.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.autotest.SlopeLogic;
import com.ralvivan.function.fsm.model.ProbeConfig;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

public class XielvChannelsetActivity extends BaseActivity {
    private static final int CHOICE_MODE_NONE = 0;
    /**
     * Same value as ListView.CHOICE_MODE_SINGLE. The check marks themselves are kept in the
     * adapter's map, not by the list.
     */
    private static final int CHOICE_MODE_SINGLE = 1;
    /**
     * Upper bound on selected channels. It is also the length of selectedIndexes and the number of
     * result text views.
     */
    private static final int MAX_SLOPE_CHANNELS = 12;

    /**
     * Time of the first back press, used for the two-second press-again-to-exit window.
     */
    private long lastBackPressTime = 0;
    private long selectedTablePosition = 0;
    /**
     * Taken from the selected table's getLevel and passed to every SlopeLogic call for that table.
     */
    private int channelTableId;
    private int selectedCount;
    /**
     * Holds the list positions of the chosen channels in selection order. Only the first
     * selectedCount entries are meaningful, and the rest are -1.
     */
    private int[] selectedIndexes;

    private SlopeLogic channelRepository;
    private Spinner tableSpinner;
    private Button setButton;
    private Button deselectAllButton;
    private ListView channelListView;

    private ArrayAdapter<String> tableAdapter;
    private CheckableChannelAdapter channelAdapter;

    private List<ProbeConfig> tables;
    private List<String> tableNames;
    private List<ReportRecord> channels;
    private ArrayList<String> channelNames;
    private ArrayList<String> channelTypes;
    private ArrayList<String> channelValues;

    /**
     * Result slots: text k shows the state number of the k-th selected channel, or a dash.
     */
    private TextView channelNoText1;
    private TextView channelNoText2;
    private TextView channelNoText3;
    private TextView channelNoText4;
    private TextView channelNoText5;
    private TextView channelNoText6;
    private TextView channelNoText7;
    private TextView channelNoText8;
    private TextView channelNoText9;
    private TextView channelNoText10;
    private TextView channelNoText11;
    private TextView channelNoText12;

    AdapterView.OnItemSelectedListener tableSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The selection is cleared before loading because loadChannels appends the restored
            // choices starting at slot 0.
            selectedCount = 0;
            selectedIndexes = new int[MAX_SLOPE_CHANNELS];
            for (int i = 0; i < MAX_SLOPE_CHANNELS; i++) {
                selectedIndexes[i] = -1;
            }
            selectedTablePosition = parent.getSelectedItemPosition();
            loadChannels((int) selectedTablePosition);
            // Stored as a decimal string, which onResume parses back.
            AppConfig.savePreference(XielvChannelsetActivity.this,
                    "Level_User_ChannelTableNo", ""
                            + selectedTablePosition);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Loads the channels of the table at the given spinner position into the parallel lists,
     * installs a fresh adapter and restores the stored selection. It expects selectedIndexes to be
     * reset and selectedCount to be 0 beforehand.
     */
    private void loadChannels(int position) {

        // The position indexes tables because the spinner is backed by names built from the same
        // list in the same order.
        channelTableId = tables.get(position).getLevel();
        // The three string lists are filled only in step with channels. So when channels is empty
        // they are empty too, and skipping the clear loses nothing.
        if (channels.size() != 0) {
            channels.clear();
            channelNames.clear();
            channelTypes.clear();
            channelValues.clear();
        }
        channels = channelRepository.listInvalidChannels(channelTableId);

        int channelcount = channels.size();

        for (int i = 0; i < channelcount; i++) {
            channelNames.add("" + channels.get(i).getState());
            // Records whose data type is "moni" show their mean value, and all others show their
            // peak, each with the matching type label.
            if (channels.get(i).getDataType().equals("moni")) {
                channelTypes.add(getString(R.string.fsm_Channeltype_moni));
                channelValues.add(channels.get(i).getMean() + "");
            } else {
                channelTypes.add(getString(R.string.fsm_Channeltype_shuzi));
                channelValues.add(channels.get(i).getPeak() + "");
            }
        }

        // The constructor resets the shared checked map to all false for the new list, so the
        // restore loop below must run after it.
        channelAdapter = new CheckableChannelAdapter(channelNames, channelTypes,
                channelValues, XielvChannelsetActivity.this);
        channelListView.setAdapter(channelAdapter);
        channelListView.setChoiceMode(CHOICE_MODE_SINGLE);

        // Restore the channels already marked for the slope calculation
        for (int i = 0; i < channels.size(); i++) {
            // Records with sampleCount 1 are restored as checked and appended in list order. For
            // example, matches at positions 2 and 5 give selectedIndexes [2, 5, -1, ...] and
            // selectedCount 2.
            if (channels.get(i).getSampleCount() == 1) {
                CheckableChannelAdapter.getCheckedStates().put(i, true);
                selectedIndexes[selectedCount] = i;
                String test = "" + channels.get(i).getSampleCount();

                test = "\u9009\u62e9\u8ba1\u7b97\u659c\u7387\u7684\u7f16\u53f7=====slopeSelec[" + selectedCount + "]"
                        + selectedIndexes[selectedCount]
                        + "\u9009\u62e9\u603b\u6570" + selectedCount;
                selectedCount++;
            }
        }
        // The result texts are refreshed first, then the adapter redraws its rows from the
        // restored map.
        updateResultTexts();

        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Every slot is first reset to a dash, then the switch falls through from case selectedCount
     * down to case 1. With selectedCount 3 it enters case 3 and fills texts 3, 2 and 1 from
     * selectedIndexes[2], [1] and [0], leaving texts 4 to 12 as dashes. A count of 0 reaches
     * default and changes nothing.
     */
    private void updateResultTexts() {
        channelNoText1.setText("-");
        channelNoText2.setText("-");
        channelNoText3.setText("-");
        channelNoText4.setText("-");
        channelNoText5.setText("-");
        channelNoText6.setText("-");
        channelNoText7.setText("-");
        channelNoText8.setText("-");
        channelNoText9.setText("-");
        channelNoText10.setText("-");
        channelNoText11.setText("-");
        channelNoText12.setText("-");
        switch (selectedCount) {
            case 12:
                channelNoText12.setText(channels.get(selectedIndexes[11])
                        .getState()
                        + "");
            case 11:
                channelNoText11.setText(channels.get(selectedIndexes[10])
                        .getState()
                        + "");
            case 10:
                channelNoText10.setText(channels.get(selectedIndexes[9])
                        .getState()
                        + "");
            case 9:
                channelNoText9.setText(channels.get(selectedIndexes[8])
                        .getState()
                        + "");
            case 8:
                channelNoText8.setText(channels.get(selectedIndexes[7])
                        .getState()
                        + "");
            case 7:
                channelNoText7.setText(channels.get(selectedIndexes[6])
                        .getState()
                        + "");
            case 6:
                channelNoText6.setText(channels.get(selectedIndexes[5])
                        .getState()
                        + "");
            case 5:
                channelNoText5.setText(channels.get(selectedIndexes[4])
                        .getState()
                        + "");
            case 4:
                channelNoText4.setText(channels.get(selectedIndexes[3])
                        .getState()
                        + "");
            case 3:
                channelNoText3.setText(channels.get(selectedIndexes[2])
                        .getState()
                        + "");
            case 2:
                channelNoText2.setText(channels.get(selectedIndexes[1])
                        .getState()
                        + "");
            case 1:
                channelNoText1.setText(channels.get(selectedIndexes[0])
                        .getState()
                        + "");
            default:
                break;
        }
    }

    /**
     * Must run after setContentView, because the views are looked up in the inflated layout.
     */
    private void initView() {
        channelRepository = new SlopeLogic(this);
        tableSpinner = (Spinner) findViewById(R.id.spinner_ChannelTable);
        channelListView = (ListView) findViewById(R.id.listView_ChannelSlopInfo);
        deselectAllButton = (Button) findViewById(R.id.button_delet_selectall);
        setButton = (Button) findViewById(R.id.button_set);
        channelNoText1 = (TextView) findViewById(R.id.text_no_1);
        channelNoText2 = (TextView) findViewById(R.id.text_no_2);
        channelNoText3 = (TextView) findViewById(R.id.text_no_3);
        channelNoText4 = (TextView) findViewById(R.id.text_no_4);
        channelNoText5 = (TextView) findViewById(R.id.text_no_5);
        channelNoText6 = (TextView) findViewById(R.id.text_no_6);
        channelNoText7 = (TextView) findViewById(R.id.text_no_7);
        channelNoText8 = (TextView) findViewById(R.id.text_no_8);
        channelNoText9 = (TextView) findViewById(R.id.text_no_9);
        channelNoText10 = (TextView) findViewById(R.id.text_no_10);
        channelNoText11 = (TextView) findViewById(R.id.text_no_11);
        channelNoText12 = (TextView) findViewById(R.id.text_no_12);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.slopChannelSet));
        setContentView(R.layout.xielvchannelselect);
        initView();

        tables = new ArrayList<ProbeConfig>();
        tableNames = new ArrayList<String>();
        // channels starts empty rather than null because loadChannels calls size() on it before
        // replacing it.
        channels = new ArrayList<ReportRecord>();
        channelNames = new ArrayList<String>();
        channelTypes = new ArrayList<String>();
        channelValues = new ArrayList<String>();

        // Spinner entries are table titles in the same order as tables, so a spinner position is
        // also an index into tables.
        tables = channelRepository.listCustomChannelTables();
        for (int i = 0; i < tables.size(); i++) {
            tableNames.add(tables.get(i).getTitle());
        }
        tableAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, tableNames);
        tableAdapter
                .setDropDownViewResource(android.R.layout.select_dialog_item);
        tableSpinner.setAdapter(tableAdapter);
        // Channel lists are loaded only through this listener, on each selection the spinner
        // reports.
        tableSpinner.setOnItemSelectedListener(tableSelectedListener);

        channelListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, // The
                            // AdapterView
                            // where the
                            // click
                            // happened
                            View view, // The view within the AdapterView that
                            // was clicked
                            int pos, // The position of the view in the adapter
                            long id // The row id of the item that was clicked
                    ) {
                        // The holder is the tag set by CheckableChannelAdapter.getView, which
                        // gives direct access to the clicked row's checkbox.
                        CheckableChannelAdapter.CheckableChannelHolder holder = (CheckableChannelAdapter.CheckableChannelHolder) view
                                .getTag();
                        holder.checkBox.toggle();
                        // The toggled state is stored at once so that rows redrawn later show it.
                        CheckableChannelAdapter.getCheckedStates().put(pos,
                                holder.checkBox.isChecked());
                        ReportRecord reportRecord = new ReportRecord();
                        reportRecord = channels.get(pos);
                        // A check with room left appends pos to the next free slot and sets
                        // sampleCount 1 on the matching in-memory record.
                        if (holder.checkBox.isChecked()
                                && selectedCount < MAX_SLOPE_CHANNELS) {
                            reportRecord.sampleCount = 1;
                            selectedIndexes[selectedCount] = pos;
                            selectedCount++;
                        } else if (!holder.checkBox.isChecked()) {
                            // Unchecking removes pos and shifts later entries left, filling the
                            // last slot with -1. With [4, 7, 9, -1, ...] and pos 7, the match at i
                            // = 1 shifts the array to [4, 9, -1, ...]. A match in the last slot is
                            // simply set to -1.
                            reportRecord.sampleCount = 0;
                            selectedCount--;

                            // Drop the unchecked position and move later selections forward
                            for (int i = 0; i < MAX_SLOPE_CHANNELS; i++) {

                                if (selectedIndexes[i] == pos
                                        && i < MAX_SLOPE_CHANNELS - 1) {
                                    for (int j = i + 1; j < MAX_SLOPE_CHANNELS; j++) {
                                        selectedIndexes[j - 1] = selectedIndexes[j];
                                    }
                                    selectedIndexes[MAX_SLOPE_CHANNELS - 1] = -1;
                                }

                                if (selectedIndexes[i] == pos
                                        && i == MAX_SLOPE_CHANNELS - 1) {
                                    selectedIndexes[MAX_SLOPE_CHANNELS - 1] = -1;
                                }
                            }
                        } else if (holder.checkBox.isChecked()
                                && selectedCount == MAX_SLOPE_CHANNELS) {
                            // With 12 already selected, the box and its map entry are reverted and
                            // the limit is shown instead of adding a thirteenth.
                            holder.checkBox.setChecked(false);
                            CheckableChannelAdapter.getCheckedStates().put(pos, false);
                            Toast.makeText(
                                    XielvChannelsetActivity.this,
                                    String.format(
                                            getString(R.string.setChannelMaxNumber),
                                            MAX_SLOPE_CHANNELS),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every branch so the result texts follow the new selection.
                        updateResultTexts();
                        for (int test = 0; test < MAX_SLOPE_CHANNELS; test++) {
                            String test1 = "\u9009\u62e9\u8ba1\u7b97\u659c\u7387\u7684\u7f16\u53f7=====slopeSelec["
                                    + test + "]" + selectedIndexes[test]
                                    + "\u9009\u62e9\u603b\u6570" + selectedCount;
                        }
                    }

                });

        deselectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each index has a map entry from the adapter's constructor, so unboxing get(i)
                // finds a value.
                for (int i = 0; i < channels.size(); i++) {
                    if (CheckableChannelAdapter.getCheckedStates().get(i)) {
                        CheckableChannelAdapter.getCheckedStates().put(i, false);
                    }
                }

                // A new adapter also resets the shared map to all false, so the list redraws with
                // every box cleared.
                channelAdapter = new CheckableChannelAdapter(channelNames,
                        channelTypes, channelValues, XielvChannelsetActivity.this);
                channelListView.setAdapter(channelAdapter);
                channelAdapter.notifyDataSetChanged();

                // This changes only the on-screen selection; nothing is written to SlopeLogic
                // until Set is pressed.
                if (selectedCount > 0) {
                    selectedCount = 0;
                    for (int i = 0; i < MAX_SLOPE_CHANNELS; i++) {
                        selectedIndexes[i] = -1;
                    }
                    updateResultTexts();
                }
            }
        });

        setButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least four channels must be chosen before anything is written. With fewer,
                // only a prompt is shown.
                if (selectedCount < 4) {
                    // A duration of 0 is the value of Toast.LENGTH_SHORT.
                    Toast.makeText(XielvChannelsetActivity.this,
                            R.string.slopSetPrompt, 0).show();
                } else {
                    // All marks for the table are cleared first, so channels dropped from the
                    // selection lose their mark. Each selected channel is then marked by its state
                    // number, in selection order.
                    channelRepository.markSloperUnselected(channelTableId);
                    if (selectedCount > 0) {
                        for (int channelPosition = 0; channelPosition < selectedCount; channelPosition++) {
                            channelRepository.markSloperSelected(channels.get(
                                    selectedIndexes[channelPosition]).getState(), channelTableId);
                        }

                    }

                    Toast.makeText(XielvChannelsetActivity.this,
                            R.string.slopchannelsetSuccessful, 0).show();

                }
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a held key counts, so holding back does not trigger the exit.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // A press more than 2000 ms after the last recorded one only shows the prompt and
            // restarts the window, while a second press within it finishes the activity. The
            // method returns true for every key, so all key presses are reported as handled.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.idPressAgainToExit),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }

        }
        return true;
    }

    @Override
    protected void onResume() {
        String savedTableIndex = AppConfig
                .loadPreference(XielvChannelsetActivity.this,
                        "Level_User_ChannelTableNo");
        // An empty string means no table was saved. Otherwise the spinner moves to the saved
        // index, and if that changes the selection, its listener reloads that table's channels.
        if (!savedTableIndex.equals("")) {
            tableSpinner.setSelection(Integer.parseInt(savedTableIndex), true);
        }

        super.onResume();
    }

}
