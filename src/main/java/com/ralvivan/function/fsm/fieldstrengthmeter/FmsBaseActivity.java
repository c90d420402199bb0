/*
 * Keeps the screen on and the keyguard disabled while a subclass activity is in the foreground:
 * onResume acquires both and onPause releases them. The locks are static fields shared by every
 * instance, and each keepScreenOn call replaces them.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.ralvivan.function.base.BaseActivity;

public class FmsBaseActivity extends BaseActivity {
	public static PowerManager.WakeLock WakeLock;
	public static KeyguardManager keyguardManager;
	public static KeyguardManager.KeyguardLock keyguardLock;
	public String tag = "FmsBaseActivity";

	public void keepScreenOn() {
		// 让屏幕不休眠，主要是使用了下面这个常量
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		WakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"");// 获取PowerManager.WakeLock对象，后面的参数是Log标签
		// With reference counting off, one release frees the lock however often it was acquired.
		WakeLock.setReferenceCounted(false);
		WakeLock.acquire();

		// 向系统申请锁屏权限
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("");
		keyguardLock.disableKeyguard();// 解锁
	}

	/**
	 * Null checks and nulling each field make a second call do nothing.
	 */
	public void releaseScreenLock() {
		if (WakeLock != null) {
			WakeLock.release();
			WakeLock = null;
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();// 加锁
			keyguardLock = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseScreenLock();
	}

	@Override
	protected void onResume() {
		// Locks are taken before the superclass resumes, so the subclass resume runs with the
		// screen held on.
		keepScreenOn();
		super.onResume();
	}

}
