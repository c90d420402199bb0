/*
 * Lists the channels of one user channel table, each with a checkbox, and saves which ones are
 * selected for one of three automatic-test settings. The setting is chosen by the whichButtonKey
 * extra: 30465, 30466 or 30467. onCreate reads the intent extras and calls loadChannels, which
 * fills three parallel string lists for CheckableChannelAdapter and presets the adapter's
 * checked-state map, reached through a static accessor, from the matching ReportRecord field. Row
 * taps update that map. The set button reads the map, writes one update per row on a background
 * thread, and after a fixed delay returns RESULT_OK through the handler.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.autotest.ContextSettings;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.ProgressHelper;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

public class AutoTestChannelSelectActivity extends BaseActivity {

    /**
     * Supplies the channel list and receives the three update calls made when saving.
     */
    private ContextSettings channelCommander;
    /**
     * Rows from listInvalidChannels. Index i here matches index i in the three string lists and in
     * the checked map, so all of them must stay aligned.
     */
    private List<ReportRecord> channelInfos;
    private ArrayList<String> channelNumbers;
    private ArrayList<String> channelTypes;
    private ArrayList<String> channelValues;
    /**
     * Table number from the intent, passed to every update call so that the selection is stored
     * against that table.
     */
    private int userChannelTable;
    /**
     * Selects which ReportRecord field presets the checkboxes and which ContextSettings update
     * method the set button calls.
     */
    private int buttonKey;
    private TextView tableNameView;
    private ListView channelListView;
    private Button setButton;
    /**
     * Time of the last back press that showed the exit toast, used by the double-press check in
     * onKeyDown.
     */
    private long lastBackPressTime = 0;
    private CheckableChannelAdapter adapter;
    /**
     * Number of checked rows: loadChannels adds the preset ones, and the set button recounts from
     * zero.
     */
    private int checkedCount;
    /**
     * The save for key 30467 requires at least twice this value, that is 4 checked channels.
     */
    private final int defaultCount = 2;

    // 保存设置
    Handler handler = new Handler() {
        // Runs on the main thread, because the handler is created while the activity is being
        // constructed; the background threads post here so that the UI is only touched from that
        // thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Save finished: shows the success toast, then returns RESULT_OK with an empty
                // extras bundle to the caller and closes.
                case 0:
                    Toast.makeText(AutoTestChannelSelectActivity.this, R.string.setSuccessful, Toast.LENGTH_SHORT).show();
                    Intent it = new Intent();
                    Bundle mBundle = new Bundle();
                    it.putExtras(mBundle);
                    AutoTestChannelSelectActivity.this.setResult(RESULT_OK, it);
                    AutoTestChannelSelectActivity.this.finish();
                    break;
                // Too few channels are checked for key 30467, so the activity stays open.
                case 2:
                    Toast.makeText(AutoTestChannelSelectActivity.this, R.string.pleaseSelect4slopechannelset, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Rebuilds the lists from the database and presets the checkboxes for the given key; a key
     * other than the three known ones leaves the checked map untouched.
     */
    private void loadChannels(int whichChnnlTable, int whichButtonKey) {

        // Clears the old lists so that a reload does not append to the earlier rows.
        if (channelInfos.size() != 0) {
            channelInfos.clear();
            channelNumbers.clear();
            channelTypes.clear();
            channelValues.clear();
        }
        // channelInfos is replaced by the returned list, so the clear above only affected the
        // previous list object.
        channelInfos = channelCommander.listInvalidChannels(whichChnnlTable);
        int size = channelInfos.size();
        for (int i = 0; i < size; i++) {
            // The row label is the record's state value, which the save also passes back to the
            // update calls as the channel identifier.
            channelNumbers.add("" + channelInfos.get(i).getState());

            // Records whose data type is "moni" show the mean value; every other type shows the
            // peak.
            if (channelInfos.get(i).getDataType().equals("moni"))// 模拟
            {
                channelTypes.add(getString(R.string.fsm_Channeltype_moni));
                channelValues.add(channelInfos.get(i).getMean() + "");
            } else// 数字
            {
                channelTypes.add(getString(R.string.fsm_Channeltype_shuzi));
                channelValues.add(channelInfos.get(i).getPeak() + "");
            }
        }
        adapter = new CheckableChannelAdapter(channelNumbers, channelTypes, channelValues, this);
        channelListView.setAdapter(adapter);
        // Each branch reads a different field and checks the row when that field equals
        // AppConfig.bandModeOne. For example, under key 30466 a row whose timeout equals
        // bandModeOne starts checked and raises checkedCount by one.
        if (whichButtonKey == 30465)// 根据逻辑对adapter设置默认值
        {
            for (int i = 0; i < channelNumbers.size(); i++) {
                if (channelInfos.get(i).getRetries() == AppConfig.bandModeOne) {
                    CheckableChannelAdapter.getCheckedStates().put(i, true);
                    checkedCount++;
                } else {
                    CheckableChannelAdapter.getCheckedStates().put(i, false);
                }
            }
        } else if (whichButtonKey == 30466)
        {
            for (int i = 0; i < channelNumbers.size(); i++) {
            if (channelInfos.get(i).getTimeout() == AppConfig.bandModeOne) {
                CheckableChannelAdapter.getCheckedStates().put(i, true);
                checkedCount++;
            } else {
                CheckableChannelAdapter.getCheckedStates().put(i, false);
            }
        }

        } else if (whichButtonKey == 30467) {
            for (int i = 0; i < channelNumbers.size(); i++) {
                if (channelInfos.get(i).getSampleCount() == AppConfig.bandModeOne) {
                    CheckableChannelAdapter.getCheckedStates().put(i, true);
                    checkedCount++;
                } else {
                    CheckableChannelAdapter.getCheckedStates().put(i, false);
                }
            }
        }
        channelListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter.notifyDataSetChanged();

    }

    private void bindViews()

    {
        tableNameView = (TextView) this.findViewById(R.id.textView_UserChannelTable);
        channelListView = (ListView) this.findViewById(R.id.listView_ChannelInfo);
        setButton = (Button) findViewById(R.id.button_set);
    }

    /**
     * Order matters: the views are bound and the lists allocated before loadChannels uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.fsm_ChannelSelect));
        checkedCount = 0;
        setContentView(R.layout.autotest_channelselect);
        bindViews();
        channelCommander = new ContextSettings(this);
        channelInfos = new ArrayList<ReportRecord>();
        channelNumbers = new ArrayList<String>();
        channelTypes = new ArrayList<String>();
        channelValues = new ArrayList<String>();
        Intent it = new Intent();
        it = getIntent();
        userChannelTable = it.getIntExtra("whichUserChannelTable", 0);
        // A missing key defaults to 30465, and a missing table number to 0.
        buttonKey = it.getIntExtra("whichButtonKey", 30465);
        loadChannels(userChannelTable, buttonKey);
        String whichUserTableName = it.getStringExtra("whichUserTableName");
        tableNameView.setText(whichUserTableName);

        setButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Only key 30467 enforces a minimum; the other keys save any selection, including
                // none.
                checkedCount = 0;
                if (buttonKey == 30467) {
                    checkedCount = 0;
                    for (int i = 0; i < channelNumbers.size(); i++) {
                        if (CheckableChannelAdapter.getCheckedStates().get(i)) {
                            checkedCount++;
                        }
                    }
                    // With defaultCount at 2 the limit is 4. Three checked rows post message 2 and
                    // nothing is saved; four or more go on to the save.
                    if (checkedCount < defaultCount * 2) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                }
                final ProgressHelper progress = new ProgressHelper(AutoTestChannelSelectActivity.this);
                progress.showProgress(AutoTestChannelSelectActivity.this, getString(R.string.idPrompt), getString(R.string.fms_savingSet), true, false, false);

                // Writes every row, not just the checked ones: checked rows get bandModeOne and
                // the rest get bandModeZero, so the stored selection matches the list exactly.
                new Thread() {
                    @Override
                    public void run() {
                        if (buttonKey == 30466)// 分析门限
                        {
                            for (int i = 0; i < channelNumbers.size(); i++) {
                                if (CheckableChannelAdapter
                                        .getCheckedStates().get(i)) {
                                    channelCommander.updateAutoLevelSelect(
                                            channelInfos.get(i).getState(),
                                            userChannelTable,
                                            AppConfig.bandModeOne);
                                } else {
                                    channelCommander
                                            .updateAutoLevelSelect(
                                                    channelInfos.get(i)
                                                            .getState(),
                                                    userChannelTable,
                                                    AppConfig.bandModeZero);
                                }
                            }

                        } else if (buttonKey == 30465) // 调制解调
                        {
                            for (int i = 0; i < channelNumbers.size(); i++) {
                                if (CheckableChannelAdapter
                                        .getCheckedStates().get(i)) {
                                    channelCommander.updateAutoQamSelect(
                                            channelInfos.get(i).getState(),
                                            userChannelTable,
                                            AppConfig.bandModeOne);
                                } else {
                                    channelCommander
                                            .updateAutoQamSelect(
                                                    channelInfos.get(i)
                                                            .getState(),
                                                    userChannelTable,
                                                    AppConfig.bandModeZero);
                                }
                            }

                        } else if (buttonKey == 30467)// Drop
                        {
                            for (int i = 0; i < channelNumbers.size(); i++) {
                                if (CheckableChannelAdapter
                                        .getCheckedStates().get(i)) {
                                    channelCommander.updateSloperSelect(
                                            channelInfos.get(i).getState(),
                                            userChannelTable,
                                            AppConfig.bandModeOne);
                                } else {
                                    channelCommander
                                            .updateSloperSelect(
                                                    channelInfos.get(i)
                                                            .getState(),
                                                    userChannelTable,
                                                    AppConfig.bandModeZero);
                                }
                            }

                        }

                    }

                }.start();
                // Runs independently of the writer thread. It sleeps one second four times,
                // because i goes from 1 to 4 before the loop ends. It then dismisses the progress
                // and posts message 0 without waiting for the writes to finish.
                new Thread() {
                    int i = 0;

                    @Override
                    public void run() {
                        try {
                            do {
                                Thread.sleep(1000);
                                i++;
                            } while (i <= 3);
                            progress.dismissProgress();
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }.start();

            }
        });

        // Toggles the tapped row's checkbox through the holder stored as the view tag, then
        // records the new state at that row index in the shared map.
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> listView, View view,
                                    int index, long arglong) {
                CheckableChannelAdapter.CheckableChannelHolder holder = (CheckableChannelAdapter.CheckableChannelHolder) view
                        .getTag();
                holder.checkBox.toggle();
                CheckableChannelAdapter.getCheckedStates().put(index,
                        holder.checkBox.isChecked());

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back must be pressed twice within 2 seconds to leave. A press at t shows the toast, a second
     * press at t+1.5 s finishes, and one at t+2.5 s instead shows the toast again. Returning true
     * consumes every key, not only back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 处理按下的是返回键
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastBackPressTime) > (2 * 1000)) {
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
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

    @Override
    protected void onResume() {
        super.onResume();
    }

}
