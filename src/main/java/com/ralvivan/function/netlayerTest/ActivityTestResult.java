/*
 * Shows the output of a network-layer test in a text view, in one of two modes. If the intent
 * carries a command, it is run through CommandExecutor, and each output line reaches the view
 * through a handler on the main looper. Otherwise a saved report file is loaded into the view. For
 * commands containing "route" (traceroute included), a menu switch keeps a save flag in stored
 * settings. When that flag is on, pressing back sends the shown text and a file postfix to
 * CreateSavePath. Closing the screen kills any traceroute that is still running.
 */
package com.ralvivan.function.netlayerTest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.eNet.CreateSavePath;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.FileUtils;
import com.ralvivan.watermelon.R;

import java.io.File;

/**
 * 网络测试结果显示界面
 */
public class ActivityTestResult extends BaseActivity {

    /**
     * Null means file mode; it also decides whether the save menu and the back-press save apply.
     */
    String command;
    private TextView resultView;
    /**
     * 0 means saving is off and 1 means on; the menu callbacks reload it from the stored
     * "saveflag" setting, and onBackPressed only reads it.
     */
    private int saveFlag;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (saveFlag == 1) {
            if (command != null) {
                Intent intent = new Intent();

                // The order matters: "traceroute" also contains "route", so it must be tested
                // first to get ".tracert"; with the tests swapped it would get ".route". Other
                // commands send no postfix at all.
                if (command.contains("traceroute")) {
                    String postfix = ".tracert";
                    intent.putExtra("postfix", postfix);
                } else if (command.contains("route")) {
                    String postfix = ".route";
                    intent.putExtra("postfix", postfix);

                }
                // The text saved is whatever the handler has appended up to this moment, so a
                // traceroute still running is saved in part.
                String saveContent = resultView.getText().toString();
                intent.putExtra("saveContent", saveContent);
                intent.setClass(this, CreateSavePath.class);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netlayer_result2);
        Intent intent = getIntent();
        command = intent.getStringExtra("Command");
        String fileLocation = intent.getStringExtra("file");
        String type = intent.getStringExtra("type");
        resultView = (TextView) findViewById(R.id.etTestResult);
        resultView.setLongClickable(true);
        setTitle(R.string.idNetworkLayerTestResult);

        // Command mode runs the command and streams its output; file mode reads the "file" path
        // and uses "type" only to choose the title.
        if (command != null) {
            // The handler is bound to the main looper, so results posted from the executor's
            // thread touch the view on the UI thread.
            Handler resultHandler = new TestResultHandler(getMainLooper());
            CommandExecutor.execute(command, resultHandler);
            setTitle(R.string.idNetworkLayerTestResult);
        } else {
            String result = FileUtils.readFile(new File(fileLocation));
            resultView.setText(result);
            if (type.endsWith(".ftp")) {
                setTitle(R.string.title_ftpreport);
            }
        }
    }


    /**
     * Appends only messages with what == 1 and a non-null "Result" string, each followed by a
     * newline, so every result shows as its own line.
     */
    private class TestResultHandler extends Handler {

        public TestResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle data = msg.getData();
                String result = data.getString("Result");
                if (result != null) {
                    resultView.append(result);
                    resultView.append("\n");
                }
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (command != null) {
            // The save switch is offered only for route-style commands, which are the only ones
            // onBackPressed gives a postfix.
            if (command.contains("traceroute") || command.contains("route")) {
                getMenuInflater().inflate(R.menu.savetestmenu, menu);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (command != null) {
            // Stops a traceroute that may still be running by killing it through busybox; the null
            // handler means this command's output goes nowhere.
            if (command.contains("traceroute")) {
                String endTrace = "busybox killall traceroute";
                CommandExecutor.execute(endTrace, null);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.buttonIcon) {
            // Reads the stored value rather than trusting the field, then flips it: a stored 0
            // becomes 1 with the on icon, and any other value becomes 0.
            saveFlag = StorageUtils.getConfigInt(this, "saveflag", 0);
            if (saveFlag == 0) {
                saveFlag = 1;
                item.setIcon(R.drawable.ic_switch_on);
                Toast.makeText(this, getString(R.string.key_saverecord), Toast.LENGTH_SHORT)
                        .show();
            } else {
                saveFlag = 0;
                item.setIcon(R.drawable.ic_switch_off);
                Toast.makeText(this, getString(R.string.key_closesave), Toast.LENGTH_SHORT).show();
            }
            // Persisting the value lets onPrepareOptionsMenu, and later screens, show the same
            // switch state.
            StorageUtils.setIntSetting(this, "saveflag", saveFlag);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (command != null) {
            if (command.contains("tracert") || command.contains("route")) {
                // Reloading here whenever the menu is prepared also refreshes the field that
                // onBackPressed reads.
                saveFlag = StorageUtils.getConfigInt(this, "saveflag", 0);
                if (saveFlag == 0) {
                    menu.findItem(R.id.buttonIcon).setIcon(R.drawable.ic_switch_off);
                } else {
                    menu.findItem(R.id.buttonIcon).setIcon(R.drawable.ic_switch_on);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
