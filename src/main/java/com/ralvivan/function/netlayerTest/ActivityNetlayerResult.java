/*
 * Shows the live output of a network test command, or the contents of a saved file. With a
 * "Command" extra, CommandExecutor runs it and sends each output line to ResultHandler on the main
 * looper, which appends it to the view. Commands containing "ping" also feed PingStatistic and
 * show the loss count. A save toggle in the menu is kept in storage under "saveflag", and when it
 * is on, a back press passes the text to CreateSavePath. onDestroy kills any running ping.
 */
package com.ralvivan.function.netlayerTest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.eNet.CreateSavePath;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.FileUtils;
import com.ralvivan.watermelon.R;

import java.io.File;

public class ActivityNetlayerResult extends BaseActivity {
	private final String TAG = "NetlayerResult";
	private TextView resultView = null;

	private ScrollView scrollView = null;
	private PingStatistic pingStats = null;
	private boolean pingMode = false;

	private String command;
	private String output;
	private LinearLayout pingLayout = null;
	private TextView lossText = null;
	/**
	 * Holds the value last read or toggled by the menu callbacks. It stays 0 until one of them
	 * runs.
	 */
	private int saveFlag;

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// The saved text is the loss line followed by the full output, sent with a ".ping"
		// postfix.
		if ((saveFlag == 1) && (command != null)) {

			Intent intent = new Intent();
			intent.putExtra("postfix", ".ping");
			intent.putExtra("saveContent", lossText.getText().toString() + "\n"
					+ resultView.getText().toString());
			intent.setClass(ActivityNetlayerResult.this, CreateSavePath.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netlayer_result);
		Intent intent = getIntent();
		command = intent.getStringExtra("Command");
		String file = intent.getStringExtra("file");
		output = "";
		scrollView = (ScrollView) findViewById(R.id.etScrollView);
		pingLayout = (LinearLayout) findViewById(R.id.ll_ping_res);
		lossText = (TextView) findViewById(R.id.tvPingRes);
		resultView = (TextView) findViewById(R.id.etTestResult);
		resultView.setMovementMethod(ScrollingMovementMethod.getInstance());

		// A command takes priority over the "file" extra; with neither, the view stays empty.
		if (command != null && !command.isEmpty()) {
			if (command.contains("ping")) {
				pingMode = true;
				pingStats = new PingStatistic();
				pingLayout.setVisibility(View.VISIBLE);
				lossText.setText("");
			} else {
				pingLayout.setVisibility(View.GONE);
			}
			ResultHandler mHandler = new ResultHandler(getMainLooper());
			// The handler is bound to the main looper, so output lines update the views on the UI
			// thread.
			CommandExecutor.execute(command, mHandler);
		} else if (file != null && !file.isEmpty()) {
			String content = FileUtils.readFile(new File(file));
			resultView.setText(content);
		}
	}

	/**
	 * @Description: add menu
	 *
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only command mode offers the save toggle, so a file view gets no menu.
		if (command != null) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.savetestmenu, menu);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (command != null && command.contains("ping")) {
			// Stops a ping started without -c, which would otherwise keep running after the screen
			// closes.
			CommandExecutor.execute("busybox killall ping", null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.buttonIcon) {
			// Reads the stored value, flips it and writes it back. For example, a stored 0 turns
			// the icon on, sets saveFlag to 1 and stores 1.
			saveFlag = StorageUtils.getConfigInt(this, "saveflag", 0);

			if (saveFlag == 0) {
				item.setIcon(R.drawable.ic_switch_on);
				saveFlag = 1;
				Toast.makeText(this, getString(R.string.key_saverecord),
						Toast.LENGTH_SHORT).show();
			} else {
				item.setIcon(R.drawable.ic_switch_off);
				saveFlag = 0;
				Toast.makeText(this, getString(R.string.key_closesave),
						Toast.LENGTH_SHORT).show();
			}
			StorageUtils.setIntSetting(this, "saveflag", saveFlag);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @Description: 控制switch状态初始化
	 *
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (command != null) {
			// Syncs the switch icon with the stored flag each time the menu is prepared.
			saveFlag = StorageUtils.getConfigInt(this, "saveflag", 0);

			if (saveFlag == 0) {
				menu.findItem(R.id.buttonIcon).setIcon(R.drawable.ic_switch_off);
			} else {
				menu.findItem(R.id.buttonIcon).setIcon(R.drawable.ic_switch_on);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private class ResultHandler extends Handler {
		public ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = msg.getData().getString("Result");
				if (result != null) {
					result += "\n";
					// The whole text is rebuilt, and the replacements rerun, on every line. The
					// replacements shorten "icmp_seq" and "time=" so lines fit. The view then
					// scrolls toward the bottom.
					output = output + result;
					output = output.replaceAll("icmp_seq", "seq");
					output = output.replaceAll("time=", "T=");
					resultView.setText(output);
					scrollView.scrollTo(resultView.getScrollX(),
							resultView.getHeight());
					if (pingMode) {
						if (pingStats != null) {
							// Parsing uses the raw line before shortening, and loss is shown only
							// once it is above zero.
							pingStats.parse(result);

							if (pingStats.getLoss() > 0) {
								lossText.setText(pingStats.getLoss() + "");
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}// ResultHandler

}
