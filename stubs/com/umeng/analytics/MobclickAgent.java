package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, which no registry serves: it accepts the calls and sends nothing.
 */
public class MobclickAgent {
	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	/**
	 * Installs no handler, unlike Umeng's SDK, which with true records crashes.
	 */
	public static void setCatchUncaughtExceptions(boolean enabled) {
	}
}
