/*
 * Screen that starts and stops the lookfor device function while showing a two-frame blinking
 * image. onCreate disables both buttons and runs an exclusion check through ExclusionChecker,
 * handing it resultHandler. When resultHandler gets the enable code it turns the buttons on, and
 * it calls startLookfor if Open has been pressed. startLookfor and stopLookfor share animThread
 * and lookforRunning, so repeated calls start the animation and Contract only once. A finish
 * broadcast, the screen turning off or the Exit menu item closes the screen, and onDestroy stops
 * the function unless Dmm is reported as active.
 */
package com.ralvivan.function.lookfor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import io.text.device.control.Contract;
import app.device.DeviceInfo;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.watermelon.R;

public class ActLookfor extends BaseActivity {

	private static final String TAG = "ActLookfor";
	public static final String ACTION_FINISH = "ACTION_FINISH_LOOKFOR";
	private Button openButton = null;
	private Button closeButton = null;
	private ImageView lookforImage = null;
	private long lastBackPressTime = 0;
	private LookforAnimHandler animHandler = null;
	private LookforAnimThread animThread = null;
	/**
	 * Set by the Open button. resultHandler reads it to decide whether a successful check should
	 * also start the function.
	 */
	public boolean lookforOpened = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy. Either of the two actions closes the
	 * screen.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_FINISH.equals(action)
					|| Intent.ACTION_SCREEN_OFF.equals(action)) {
				finish();
			}
		}
	};

	/**
	 * Receives the two codes handled below. It is handed to ExclusionChecker in onCreate.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 70912:
				// lookfor function available: enable the buttons
				openButton.setEnabled(true);
				closeButton.setEnabled(true);
				if (lookforOpened)
					startLookfor();
				break;
			case 70913:
				// forced exit
				finish();
				break;
			}
		};
	};

	/**
	 * @Description: 广播注册
	 */
	public void registerFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_FINISH);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(finishReceiver, intentFilter);
	}


	/**
	 * Interrupting the thread ends its loop, because sleep throws InterruptedException. Setting
	 * animThread to null lets a later startLookfor create a fresh thread. lookforRunning makes
	 * sure Contract.stop is only called after a matching start.
	 */
	private void stopLookfor() {
		DeviceInfo.getInstance().stopFunction(DeviceInfo.DeviceType.Lookfor);
		if (animThread != null) {
			animThread.interrupt();
			animThread = null;
		}
		if (lookforRunning) {
			Contract.getInstance().stop();
			lookforRunning = false;
		}
	}

	/**
	 * Bound to the main looper, so the image view is only touched on the UI thread even though
	 * LookforAnimThread sends the messages.
	 */
	class LookforAnimHandler extends Handler {
		LookforAnimHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (lookforImage == null)
					return;

				lookforImage.setImageResource(R.drawable.lookfor1);
				break;
			case 2:
				if (lookforImage == null)
					return;
				lookforImage.setImageResource(R.drawable.lookfor2);
				break;
			}
		}
	}

	/**
	 * Alternates the two frames, sending message 1 and then message 2, with one second between
	 * them. That makes a two-second blink cycle until the thread is interrupted.
	 */
	class LookforAnimThread extends Thread {

		@Override
		public void run() {
			while (!interrupted()) {

				if (animHandler != null) {
					animHandler.sendEmptyMessage(1);
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}

				if (animHandler != null) {
					animHandler.sendEmptyMessage(2);
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnOpenLF:
				// Runs the exclusion check again. startLookfor is only reached once resultHandler
				// gets the enable code and sees lookforOpened set.
				lookforController.checkExclusion(
						DeviceInfo.DeviceType.Lookfor,
						new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(
								DeviceInfo.DeviceType.Lookfor));
				lookforOpened = true;
				break;
			case R.id.btnCloseLF:
				stopLookfor();
				break;
			default:
				break;
			}
		}
	};

	public ExclusionChecker lookforController;

	boolean lookforRunning = false;

	/**
	 * Both guards make repeat calls harmless: a second call neither spawns another animation
	 * thread nor calls Contract.start again.
	 */
	private void startLookfor() {

		DeviceInfo.getInstance().startFunction(DeviceInfo.DeviceType.Lookfor);
		if (animThread == null) {
			animThread = new LookforAnimThread();
			animThread.start();
		}
		if (!lookforRunning) {
			Contract.getInstance().start();
			lookforRunning = true;
		}
	}

	@Override
	public void onBackPressed() {

		// lastBackPressTime starts at 0, so the first press always shows the toast. For example, a
		// press at t followed by one at t+1500 ms exits, while one at t+2500 ms only shows the
		// toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT)
					.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// Keeps the screen on while this screen is visible. Screen-off would otherwise fire
		// ACTION_SCREEN_OFF and close it through finishReceiver.
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_lookfor);
		openButton = (Button) findViewById(R.id.btnOpenLF);
		openButton.setOnClickListener(clickListener);
		closeButton = (Button) findViewById(R.id.btnCloseLF);
		closeButton.setOnClickListener(clickListener);
		lookforImage = (ImageView) findViewById(R.id.iv_lookfor);
		animHandler = new LookforAnimHandler(getMainLooper());
		// The buttons stay disabled until the exclusion check reports that the function may be
		// used.
		openButton.setEnabled(false);
		closeButton.setEnabled(false);
		lookforController = new ExclusionChecker(this, resultHandler);
		registerFinishReceiver();
		lookforController.checkExclusion(
				DeviceInfo.DeviceType.Lookfor,
				new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(
						DeviceInfo.DeviceType.Lookfor));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		SubMenu exitMenu = menu.addSubMenu(getString(R.string.idExit));
		exitMenu.add(0, 1, 0, getString(R.string.idExit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(finishReceiver);
		// Lookfor is left running when Dmm is among the functions active alongside it.
		if (!DeviceInfo
				.getInstance()
				.getActiveFunctions(DeviceInfo.DeviceType.Lookfor)
				.contains(DeviceInfo.DeviceType.Dmm)) {
			stopLookfor();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// 1 is the item id given to the Exit entry in onCreateOptionsMenu.
		if (id == 1) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
