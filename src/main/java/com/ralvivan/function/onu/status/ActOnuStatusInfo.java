/*
 * Shows ONU status in three action-bar tabs for link, network and remote information, each backed
 * by its own fragment through a StatusTabListener. onCreate builds the tabs, then the
 * StatusHandler, then a StatusTabController that is given it; onDestroy releases that controller.
 * Back must be pressed twice within two seconds to exit.
 */
package com.ralvivan.function.onu.status;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvivan.watermelon.R;

/**
 * Onu状态查询界面
 *
 */
public class ActOnuStatusInfo extends Activity {
		
	
	public final static int REQUEST_CODE = 1;
	private static final String TAG = ActOnuStatusInfo.class.getSimpleName();
	/**
	 * Tab状态查询控制器
	 */
	private StatusTabController tabController;
	/**
	 * 消息处理句柄
	 */
	private Handler handler;
	//上次按返回键的时间
	private long lastBackPressTime = 0;
    private String lastExitHint = "";
    
	public ActOnuStatusInfo() {
		super();
		tabController = null;
		handler = null;
	}		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_onu_statusinfo);
		// 设置界面常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		ActionBar.Tab tab1 = actionBar.newTab().setText(getString(R.string.id_TableTitle_OnuLinkInfo));
		ActionBar.Tab tab2 = actionBar.newTab().setText(getString(R.string.id_TableTitle_OnuNetInfo));
		ActionBar.Tab tab3 = actionBar.newTab().setText(getString(R.string.id_TableTitle_OnuRemoteInof));
		
		StatusTabListener b1 = new StatusTabListener(this, new LinkInfoFragment());		
		StatusTabListener b2 = new StatusTabListener(this, new NetInfoFragment());
		StatusTabListener b3 = new StatusTabListener(this, new RemoteInfoFragment());
		
		tab1.setTabListener(b1);
		tab2.setTabListener(b2);
		tab3.setTabListener(b3);
		
		actionBar.addTab(tab1);
		actionBar.addTab(tab2);
		actionBar.addTab(tab3);
		
		// The handler must exist before the controller, which receives it at construction.
		handler = new StatusHandler(this);
		
		tabController = new StatusTabController(this, handler);
	}
	
	@Override
	protected void onDestroy() {
		if (tabController != null) {
			tabController.release();
		}
		super.onDestroy();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {				
			// Because lastBackPressTime starts at 0, the first press always shows the hint.
			// Example: a press at t shows the hint and stores t; a press at t+1500 gives 1500, not
			// over 2000, so the activity finishes; a press at t+2500 would instead show the hint
			// again and restart the window.
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}else{
				finish();
			}
		// Both branches consume the key, so default Back handling never closes the activity.
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
}
