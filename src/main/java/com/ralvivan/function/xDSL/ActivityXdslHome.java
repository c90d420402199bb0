/*
 * Shows a grid of xDSL test functions taken from FuncRegistry and keeps the xDSL session in step
 * with ActivityXDSL. onCreate first starts ActivityXDSL with the get-in command. It then fills the
 * grid with the enabled entries of one group, registers a close broadcast receiver and starts the
 * XdslManager binding, and onDestroy releases the receiver and the manager. Back presses, the exit
 * menu item and the close broadcast all go through exitXdsl, which either asks ActivityXDSL to get
 * out or saves the exit status and finishes. Other classes reach this screen through getInstance
 * and post finish or click-enable requests to MainHandler, so grid changes run on the thread that
 * created the activity.
 */
package com.ralvivan.function.xDSL;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralvivan.function.testFrame.FuncInfo;
import com.ralvivan.function.testFrame.FuncInfoAdapter;
import com.ralvivan.function.testFrame.FuncRegistry;
import com.ralvivan.function.util.ScrollLayout;
import com.ralvivan.function.util.WebLauncher;
import com.ralvivan.function.util.task.MessageTask;
import com.ralvivan.function.util.ui.activity.AbstractActivity;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityXdslHome extends AbstractActivity {
	private static final String TAG = ActivityXdslHome.class.getSimpleName();
	private static ActivityXdslHome instance;;

	private GridView gridView = null;
	private FuncInfoAdapter funcAdapter = null;
	private List<FuncInfo> funcList = new ArrayList<FuncInfo>();

	public static final int MSG_FINISH = 0x10;
	public static final int MSG_ENABLE_CLICK = 0x12;
	public static final int MSG_DISABLE_CLICK = 0x11;
	public static final String KEY_BC_FROM_WHO = "bc_from_who";
	private Context context;

	private ScrollLayout scrollLayout;
	private long lastExitTime = 0;
	private long lastClickTime = 0;

	private MessageTask asyncTaskHandle = null;

	private MainHandler mainHandler = new MainHandler();

	/**
	 * 当取得XDSL菜单图标的数据，重新装菜单图标
	 * 
	 * @param type
	 */
	private void loadFuncsByType(int type) {
		// Rebuilds funcList from scratch: the registry is scanned in order and only entries that
		// are enabled and whose group id equals type are kept, so the grid follows registry order;
		// a new adapter is then set on the grid.
		int funcInfoCount = FuncRegistry.funcList.size();
		int i = 0;
		funcList.clear();
		for (i = 0; i < funcInfoCount; i++) {
			FuncInfo fl = FuncRegistry.funcList.get(i);

			if (fl.getGroupId() == type && fl.isEnabled()) {
				funcList.add(FuncRegistry.funcList.get(i));

				String logTemp = "重新装图标"
						+ FuncRegistry.funcList.get(i).getTitle();
			}
		}

		funcAdapter = new FuncInfoAdapter(this, funcList, 0);
		gridView.setAdapter(funcAdapter);
	}

	private void quitXdsl(boolean fromExit) {
		Intent intent = new Intent(this, ActivityXDSL.class);
		// With fromExit false, leaving is handed to ActivityXDSL through the GetOut command and
		// this screen stays open; with true, the exit status is saved through ExitPrefs and only
		// this screen finishes.
		if (fromExit == false) {
			intent.putExtra("Env_Command_Key", "Env_Command_Value_GetOut");
			startActivity(intent);
		} else {
			(new ActivityXDSL.ExitPrefs(context)).setAdStatusOut();
			finish();
		}
	}

	/**
	 * Always returns false; every caller ignores the value.
	 */
	private boolean exitXdsl(boolean fromExit) {
		quitXdsl(fromExit);
		return false;
	}

	private void enterXdsl() {
		Intent xdslIntent = new Intent(this, ActivityXDSL.class);
		xdslIntent.putExtra("Env_Command_Key", "Env_Command_Value_GetIn");
		startActivityForResult(xdslIntent, 0);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps within 2000 ms of the last accepted tap are dropped without moving
			// lastClickTime, so a tap 1500 ms after the previous one does nothing.
			if (System.currentTimeMillis() - lastClickTime < 2000) {
				return;
			} else {
				lastClickTime = System.currentTimeMillis();
			}

			FuncInfo funcInfo = (FuncInfo) parent.getItemAtPosition(position);

			Class<?> activityClass = funcInfo.getActivityClass();
			// Only the low byte of the function id picks the case, so an id of 0x010D masks to
			// 0x0D, which is 13.
			switch (funcInfo.getFuncId() & 0x00FF) {
			// 13 opens the home page instead of an activity
			case 13: {
				WebLauncher.openHomePage(ActivityXdslHome.this);
			} break;
			default: {
				Intent funcItentIntent = new Intent(ActivityXdslHome.this,
						activityClass);
				funcItentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(funcItentIntent);
			} break;
			}
		}
	};

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(TAG, "接收界面功能发生改变的广播，查看是否需要进行处理");
			String actionStr = intent.getAction();
			// A missing ifExitAuto extra counts as true, so a bare close broadcast takes the
			// ExitPrefs-and-finish path of quitXdsl.
			boolean ifExitAuto = intent.getBooleanExtra("ifExitAuto", true);

			if (actionStr.equals("BROADCAST_ACTION_CLOSE_XDSL")) {
				exitXdsl(ifExitAuto);
			}
		}
	};

	// ============ Lifecycle ================

	public ActivityXdslHome() {
		super();
	}

	// ============ Broadcast Receiver ================

	/**
	 * 注册接收界面功能发生改变的广播
	 */
	public void registerCloseReceiver() {
		Logger.log(TAG, "注册广播接收器");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
		registerReceiver(closeReceiver, intentFilter);
	}

	/**
	 * The finish goes through mainHandler, so it happens when the handler runs the message, not
	 * during this call.
	 */
	public void requestFinish() {
		mainHandler.sendEmptyMessage(MSG_FINISH);
	}

	/**
	 * Grid taps do nothing until this message is handled, because onCreate never attaches
	 * itemClickListener.
	 */
	public void requestEnableClick() {
		mainHandler.sendEmptyMessage(MSG_ENABLE_CLICK);
	}

	// ================== 处理响应事件 ============================
	@Override
	public void onBackPressed() {
		// The toast appears at most once per 2000 ms, but exitXdsl(false) runs on every press;
		// super is not called, so back never finishes this screen directly.
		if (System.currentTimeMillis() - lastExitTime > 2000) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.idPressAgainToExitXDSLTest),
					Toast.LENGTH_SHORT).show();
			lastExitTime = System.currentTimeMillis();
		}
		exitXdsl(false);
	}

	// ============ xdsl service binder========================
	XdslManager xdslManager = new XdslManager(ActivityXdslHome.this, TAG) {

		@Override
		protected void onServiceBound(ComponentName name, IBinder service) {
			try {

				// A RemoteException from the bound service is only printed.
				applyModemMain();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onScreenOff() {
			
			// lastExitTime is shared with onBackPressed. A screen-off within 10 s of a back press
			// or an earlier screen-off only refreshes the stamp: back at 0 s and screen-off at 4 s
			// sends nothing, while a screen-off at 12 s starts ActivityXDSL with the auto get-out
			// command.
			if (System.currentTimeMillis() - lastExitTime < 1000 * 10) {
				lastExitTime = System.currentTimeMillis();
			} else {
				lastExitTime = System.currentTimeMillis();
				Intent xdslIntent = new Intent(ActivityXdslHome.this,
						ActivityXDSL.class);
				xdslIntent.putExtra("Env_Command_Key",
						"Env_Command_Value_AutoDidplayGEtOut");
				ActivityXdslHome.this.startActivity(xdslIntent);
			}
		}
	};

	// ============ super ========================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testframe);
		context = this;
		instance = this;
		enterXdsl();
		// 初始化
		scrollLayout = (ScrollLayout) findViewById(R.id.TestFrame);
		gridView = new GridView(this);
		// The group filter is the function id of the registry entry at index 5, so the registry
		// must hold at least six entries when this runs.
		int item_test_id = FuncRegistry.funcList.get(5).getFuncId();
		loadFuncsByType(item_test_id);
		gridView.setNumColumns(4);
		scrollLayout.addView(gridView);

		registerCloseReceiver();
		xdslManager.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 44289 is matched in onOptionsItemSelected, which maps it to exitXdsl(false).
		menu.add(Menu.NONE, 44289, Menu.NONE,
				getString(R.string.idExitXDSLTest));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Teardown mirrors onCreate: the receiver registered and the manager started there are
		// released here.
		stopAsyncTask(asyncTaskHandle);
		unregisterReceiver(closeReceiver);
		xdslManager.stop();
		super.onDestroy();
	}

	/**
	 * Returns the activity from the most recent onCreate; it is null before any onCreate and is
	 * not cleared in onDestroy.
	 */
	public static ActivityXdslHome getInstance() {
		return instance;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 44289: {
			exitXdsl(false);
		}
			break;

		default:
			break;
		}
		return false;
	}

	// ============ handler========================

	class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH:
				ActivityXdslHome.this.finish();
				break;
			case MSG_DISABLE_CLICK:
				// Clearing the listener makes grid taps do nothing until MSG_ENABLE_CLICK
				// reattaches it.
				gridView.setOnItemClickListener(null);
				break;
			case MSG_ENABLE_CLICK:
				gridView.setOnItemClickListener(itemClickListener);
				break;
			}
			super.handleMessage(msg);
		}
	}

}
