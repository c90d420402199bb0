/*
 * Hosts the ONU simulation screen, which stays empty until an initialization activity started in
 * onCreate reports back. On RESULT_OK, onActivityResult adds a link-info tab and an
 * authentication-settings tab and creates the SimulationController with the handler made in
 * onCreate. On RESULT_CANCELED the screen finishes. The controller is released in onDestroy, and
 * the Back key is intercepted to ask how to leave instead of closing directly.
 */
package com.ralvivan.function.onu.simulation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ralvivan.function.onu.ActOnuInit;
import com.ralvivan.function.onu.setting.AuthSettingFragment;
import com.ralvivan.function.onu.status.LinkInfoFragment;
import com.ralvivan.watermelon.R;

/**
 * ONU模拟界面
 */
public class ActOnuSimulation extends Activity {

	public final static int REQUEST_CODE = 1;
	/**
	 * Request code used only for the ActOnuInit launch, so onActivityResult can pick its result
	 * out from any other.
	 */
	private static final int REQUEST_CODE_INIT = 0x100;

	/**
	 * ONU模拟控制程序
	 */
	private SimulationController controller;
	/**
	 * ActionBar
	 */
	private ActionBar actionBar;
	/**
	 * 消息处理句柄
	 */
	private Handler handler;
	/**
	 * 日志标签
	 */
	static final String TAG = ActOnuSimulation.class.getSimpleName();
	
	public ActOnuSimulation() {
		super();
		controller = null;
		actionBar = null;
		handler = null;
	}	

	/**
	 * 释放ONU模拟控制程序
	 */
	private void releaseController(){
		if (controller != null) {
			controller.release();
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_INIT:
			// Tabs and controller are created only after initialization succeeds; a result code
			// other than OK or CANCELED leaves the screen with no tabs and a null controller.
			if (resultCode == RESULT_OK) {
				ActionBar.Tab tab1 = actionBar.newTab().setText(getString(R.string.id_TableTitle_OnuLinkInfo));
				ActionBar.Tab tab2 = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuSetting_Auth));
				
				SimulationTabListener e1 = new SimulationTabListener(this, new LinkInfoFragment());
				SimulationTabListener e2 = new SimulationTabListener(this, new AuthSettingFragment());
				
				tab1.setTabListener(e1);
				tab2.setTabListener(e2);
				
				actionBar.addTab(tab1);
				actionBar.addTab(tab2);
				
				// Built last, after both tabs are added; until this line controller stays null,
				// which releaseController tolerates.
				controller = new SimulationController(this,handler);
				
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_onu_simulation);
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// A value of 0 under the DISPLAY_SHOW_TITLE mask clears just the title bit, hiding the
		// title while other display options stay as they are.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		Intent intent =  new Intent();
		intent.setClass(this, ActOnuInit.class); 
		// Created before the init activity starts, so it already exists when onActivityResult
		// hands it to the controller.
		handler = new SimulationHandler(this);		
		startActivityForResult(intent, REQUEST_CODE_INIT);		
	}
	
	@Override
	protected void onDestroy() {
		releaseController();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽Back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// The dialog can't be cancelled and closes only through one of its three buttons, each
			// handled by a listener given this activity; returning true stops Back from finishing
			// the activity.
			new AlertDialog.Builder(this)
            .setTitle(getString(R.string.id_Onu_ExitTest))
            .setMessage(getString(R.string.id_Onu_SelectHowToExie))
            .setCancelable(false)           
            .setNeutralButton(getString(R.string.id_Onu_KeepInBackgroud), new KeepInBackgroundListener(this))
            .setNegativeButton(getString(R.string.id_Onu_PowerOff), new PowerOffListener(this))
            .setPositiveButton(getString(R.string.idCancel), new CancelListener(this))
            .create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume so the screen keeps staying on after the user comes back to
		// the activity.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
