/*
 * Keeps the application context in a static field so static helpers such as getResString and
 * getMetaData can reach resources and package info from anywhere. On startup it enables MultiDex,
 * then sets up HttpPoster, a global RxJava error handler, Umeng analytics, SupportUtil and Logger.
 * The static helpers work only after onCreate has run.
 */
package com.ralvivan.function.testFrame;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.ralvivan.function.util.HttpPoster;
import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.SupportUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.plugins.RxJavaPlugins;

public class SenterApplication extends Application {
	static Context appContext;
	public static HttpPoster utils;

	public static Context getAppContext() {
		return appContext;
	}

	public static String getResString(int resid) {
		// Throws NullPointerException if called before onCreate has set appContext.
		return appContext.getString(resid);
	}

	/**
	 * Returns null when the package lookup fails or when the manifest declares no application
	 * meta-data.
	 */
	public static Bundle getMetaData() {
		Bundle metaData = null;
		ApplicationInfo info = null;
		try {
			info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// 包名不存在时返回 null
		}
		return metaData;
	}

	private void initUmeng() {
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.setCatchUncaughtExceptions(true);
	}

	private void initRxErrorHandler() {
		// 接管 RxJava 流终止后未被处理的异常，避免崩溃
		RxJavaPlugins.setErrorHandler((error -> {
		}));
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so classes in secondary dex files can be loaded before
		// onCreate and anything it calls.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		// Set first, before super.onCreate and the other setup, so any code from here on that uses
		// getResString or FuncRegistry finds a context.
		appContext = this.getApplicationContext();
		super.onCreate();
		utils = new HttpPoster();
		initRxErrorHandler();
		initUmeng();
		SupportUtil.init(this);
		Logger.init();
	}

}
