/*
 * Modem settings screen with two action-bar tabs, one for PVC settings and one for mode settings;
 * FragmentTabListener attaches each fragment once and then shows or hides it. The XdslManager
 * subscribes to condition and PVC data, and its callbacks only post messages to SettingHandler,
 * which stores the modem's operating status and runs the restore flow. A restore is allowed only
 * in the Idle or Showtime state. It shows a progress dialog, sends the restore operation on a
 * worker thread and records the result under lock, and the next PVC update closes the dialog and
 * shows the outcome. Close broadcasts, screen-off and a double back press finish the screen.
 */
package com.ralvivan.function.xDSL;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.watermelon.R;

import java.util.List;

import io.text.util.config.DeviceConfig;
import app.modem.ModemCommands.DataKind;
import app.modem.ModemCommands.Operation;
import app.modem.ModemCommands.ModemKeys.ParamLabels;

public class VDActivityModemSettingRouting extends BaseActivity {
	// ===========================属性====================================

	public static boolean enabled = true;
	private final String tag = "MODEMSETTING";

	private final int MSG_STATUS = 5;
	private final int MSG_PVC_RESULT = 6;
	private final int MSG_RESTORE = 8;
	/**
	 * Static, so the last reported status outlives one instance of this screen; it is null until
	 * the first condition report, and while null a restore is refused.
	 */
	private static String modemState;
	private final SettingHandler settingHandler = new SettingHandler();
	private static ActionBar actionBar;
	public static final int MSG_CLOSE_ACTIVITY = 5577;
	/**
	 * lock guards pendingResult and pendingSuccess, which the restore thread writes and the
	 * handler reads; both are set together, so pendingSuccess is non-null whenever pendingResult
	 * holds 3.
	 */
	private Object lock = new Object();
	private Integer pendingResult = null;
	private Boolean pendingSuccess = null;
	Fragment fragment;
	Fragment pvcFragment = null;
	Fragment modeFragment = null;
	ActionBar.Tab pvcTab = null;
	ActionBar.Tab modeTab = null;
	public static Context appContext;

	// ===========================生命周期====================================
	/**
	 * 注册接收界面功能发生改变的广播
	 */
	public void registerCloseReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
		registerReceiver(closeReceiver, intentFilter);
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if (actionStr.equals("BROADCAST_ACTION_CLOSE_XDSL")) {
				VDActivityModemSettingRouting.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xdsl_vd_modemsetting_new);
		appContext = this;
		registerCloseReceiver();
		XLog.error("ActivityModemSetting", "onCreate");
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);  
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		pvcTab = actionBar.newTab().setText("PVC Set");
		modeTab = actionBar.newTab().setText("Mode Set");
		try {
			// Device code "03" selects PvcSettingFragment2. If the lookup throws, pvcFragment
			// falls back to PvcSettingFragment.
			pvcFragment = DeviceConfig.getInstance().getDeviceCode().equals("03") ? new PvcSettingFragment2(this) : new PvcSettingFragment(this) ;
		} catch (Exception e) {
			e.printStackTrace();
			pvcFragment = new PvcSettingFragment(this);
		}
		modeFragment = new ModemSettingFragment(this);
		FragmentTabListener pvcListener = new FragmentTabListener(pvcFragment);
		FragmentTabListener modeListener = new FragmentTabListener(modeFragment);
		pvcTab.setTabListener(pvcListener);
		modeTab.setTabListener(modeListener);
		String log= "当前TAB个数" + actionBar.getTabCount();
		
		actionBar.addTab(pvcTab);
		actionBar.addTab(modeTab);
		
		xdslManager.start();
	}
	private long lastBackPressTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here. The first press shows a toast and stamps the time, and a second
		// press within 2000 ms finishes: presses at 0 and 1500 ms finish, while presses at 0 and
		// 2500 ms only show the toast twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(System.currentTimeMillis() - lastBackPressTime > 2000){
				Toast.makeText( getApplicationContext(), 	getString(R.string.idPressAgainToExitModemSetting),	Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}else{
				lastBackPressTime=0;
				finish();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is what onOptionsItemSelected turns into MSG_RESTORE.
		menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.idrecoverSetting));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// release dismisses any open progress dialog and drops the holder, after which show and
		// dismiss calls do nothing.
		xdslManager.stop();
		settingHandler.release();
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			settingHandler.sendMessage(settingHandler.obtainMessage(MSG_RESTORE));
		}
		return super.onOptionsItemSelected(item);
	}


	// ====================xdslmanager========================
	XdslManager xdslManager = new XdslManager(this, tag) {

		@Override
		protected void onServiceBound(ComponentName name, IBinder service) {
			// subscribe may throw RemoteException, so it runs on its own thread and the bind
			// callback returns without waiting; on failure the exception is printed and the thread
			// ends.
			new Thread() {
				@Override
				public void run() {
					try {
						subscribe(new DataKind[] { DataKind.Condtion, DataKind.Pvc });
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}


		@Override
		public void onCondition(List<Bundle> list) {
			Bundle bundle = null;
			String operStatus = null;
			// Only the first bundle is read: a null or empty list, a null first bundle or a
			// missing operating-status value posts nothing, so modemState keeps its last value.
			if (list != null && list.size() != 0 && list.get(0) != null
					&& (bundle = list.get(0)) != null
					&& (operStatus = bundle.getString(ParamLabels.KEY_LABELS[ParamLabels.ParamId.idOperStatus
							.ordinal()])) != null) {
				settingHandler.sendMessage(settingHandler.obtainMessage(
						MSG_STATUS, 0, 0, operStatus));
			}
		}

		@Override
		protected void onScreenOff() {
			// Screen-off finishes the screen through the handler rather than directly from this
			// callback.
			settingHandler.sendMessage(settingHandler.obtainMessage(
					MSG_CLOSE_ACTIVITY, 0, 0, null));
		}

		@Override
		public void onPvc(List<Bundle> pvcBundles) {
			// A null list is dropped; otherwise the converted list goes to MSG_PVC_RESULT, whose
			// arrival also completes a pending restore.
			if (pvcBundles != null) {
				settingHandler.sendMessage(settingHandler.obtainMessage(
						MSG_PVC_RESULT, 0, 0, toMapList(pvcBundles)));
			}
		}
	};

	protected class SettingHandler extends Handler {

		/**
		 * One holder serves every progress call; release sets it to null, and the null checks then
		 * turn show and dismiss into no-ops.
		 */
		ProgressDialogHolder progress = new ProgressDialogHolder();

		// 释放资源
		public synchronized void release() {
			dismissProgress();
			progress = null;
		}

		private synchronized void showProgress(String message) {
			showProgressDialog(null, message);
		}

		private synchronized void showProgressDialog(String title,
				String message) {
			// Null texts fall back to the prompt and please-wait string resources before reaching
			// the holder.
			if (title == null)
				title = getString(R.string.idPrompt);
			if (message == null)
				message = getString(R.string.idItIsOperating_PleaseWait);

			if (progress != null) {
				progress.showDialog(title, message);
			}
		}

		private synchronized void dismissProgress() {
			if (progress != null) {
				progress.dismiss();
			}
		}

		class ProgressDialogHolder implements Runnable {
			ProgressDialog dialog;
			/**
			 * depth counts the show calls on the one open dialog: two shows give depth 2, the
			 * first dismiss drops it to 1, and the second closes the dialog and resets depth to 0.
			 */
			int depth = 0;
			String title = null;
			String message = null;

			ProgressDialogHolder setTexts(String title, String message) {
				this.title = title;
				this.message = message;
				return this;
			}

			private void runAsync() {
				new Thread(this).start();
			}

			@Override
			public void run() {
				showDialog(title, message);
			}

			synchronized void dismiss() {
				// With no open dialog a dismiss is ignored, so extra dismisses cannot push depth
				// below 0.
				if (dialog != null)
					if (depth > 1) {
						--depth;
					} else {
						depth = 0;
						dialog.dismiss();
						dialog = null;
					}
			}

			synchronized void showDialog(String title, String message) {
				// A second show while a dialog is open only raises depth and keeps the first
				// dialog's texts.
				if (dialog != null) {
					++depth;
					return;
				}
				if (title == null) {
					title = "";
				}
				if (message == null) {
					message = "";
				}
				dialog = new ProgressDialog(VDActivityModemSettingRouting.this);

				if (dialog != null) {
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setTitle(title);
					dialog.setMessage(message);
					dialog.setIndeterminate(true);
					// The dialog cannot be cancelled, so it stays until dismiss brings depth to 0.
					dialog.setCancelable(false);
					dialog.show();
					++depth;
				}
			}

		}

		// 任务基类
		@SuppressWarnings("unused")
		abstract class BaseTask implements Runnable {
			public void cancel() {
			}

			public void pause() {
			}

			ProgressDialogHolder progress = null;

			private void onReset() {
			}

		}

		private void showResultToast(boolean success) {
			String prompt;
			if (success) {
				prompt = getString(R.string.idOperationSucceeded);
			} else {
				prompt = getString(R.string.idOperationFailed_PleaseTryAgain);
			}
			Toast.makeText(getApplicationContext(), prompt,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_CLOSE_ACTIVITY:
				XLog.error("ActivityModemSetting",
						"!!!!!!!! ActivityModemSetting handler Received msg , do finish");
				VDActivityModemSettingRouting.this.finish();
				break;
			case MSG_RESTORE:
				// Restore is accepted only while the last reported status is Idle or Showtime; any
				// other status, or none, shows a toast instead.
				if (modemState != null
						&& (modemState.equals("Idle") || modemState
								.equals("Showtime"))) {
					showProgress(getString(R.string.idItIsRestorePvcSetting_PleaseWait));
					new Thread() {
						@Override
						public void run() {
							Bundle bundle = new Bundle();
							boolean restoreSc = false;
							bundle.putString("EnumXdslOperations",
									Operation.Restorede.name());
						
							try {
								// If sendBundle throws, restoreSc stays false and the failure
								// toast is shown later.
								restoreSc = xdslManager.sendBundle(bundle);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							synchronized (lock) {
								// 3 marks a pending factory restore
								pendingResult = 3;
								pendingSuccess = restoreSc;
							}

						}
					}.start();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.msg_ModemisActivityNow, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case MSG_STATUS:
				modemState = (String) msg.obj;
				break;

			case MSG_PVC_RESULT:
				XLog.error("pvcShow：",
						"Const_idCmd4Handle_pvcShow" + "完成");
				synchronized (lock) {
					// Only a pending restore is consumed here: the next PVC update clears it,
					// removes one progress level and shows the outcome toast; with nothing pending
					// the message changes nothing.
					if (pendingResult != null
							&& pendingResult.intValue() == 3) {
						pendingResult = null;
						dismissProgress();
						showResultToast(pendingSuccess);
						String log = "已恢复出厂设置，完成为："+msg.arg1;
					}
				}

				break;
			}
			super.handleMessage(msg);
		}
	}
	class FragmentTabListener implements ActionBar.TabListener {
		private Fragment fragment;
		public FragmentTabListener(Fragment fragment){
		this.fragment=fragment;
		}
		/**
		 *
		 * @return fragment实例
		 */
		public Fragment getFragment() {
		return fragment;
		}
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		fragmentTransaction.hide(fragment);
		}
		@Override
		public void onTabReselected(ActionBar.Tab tab,
		FragmentTransaction fragmentTransaction) {
		}
		@Override
		public void onTabSelected(ActionBar.Tab tab,
		FragmentTransaction fragmentTransaction) {
		// The fragment is added to the content view on its first selection only; later selections
		// and unselections just show or hide it, so it stays attached across tab switches.
		if (!fragment.isAdded()) {
		fragmentTransaction.add(android.R.id.content,fragment);
		}
		fragmentTransaction.show(fragment);
		}
	}
}
