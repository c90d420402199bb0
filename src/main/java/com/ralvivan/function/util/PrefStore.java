/*
 * Static access to one named SharedPreferences file, where each key is a string resource ID
 * resolved to its text through the stored context. init must succeed first. Until then, getters
 * return their default (false for booleans, null from getResString) and puts return false without
 * writing. Every access reopens the file with the current prefsMode, so setPrefsMode affects later
 * calls. Writes use commit, which writes at once and returns whether it succeeded.
 */
package com.ralvivan.function.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

	// 使用Preferences为存储方式
	private static Context appContext = null;
	/**
	 * Empty until init succeeds; with a blank name every accessor takes its fallback path. The
	 * context set by init is likewise held for the whole process.
	 */
	private static String prefsName = "";
	private static int prefsMode = Context.MODE_PRIVATE;// default is privately;

	/**
	 * Treats null, "" and whitespace-only text such as "  " as blank.
	 */
	private static boolean isBlank(String str) {
		if (null == str) {
			return true;
		}
		String temp = str.trim();

		if (temp.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化
	 * @param context context
	 * @param prefsName name of preferences
	 * @return precondition satisfied;
	 */
	public static boolean init(Context context, String prefsName) {
		// On rejection the earlier context and name stay in place, so an already working store
		// keeps working.
		if (context == null || isBlank(prefsName)) {
			return false;
		}
		
		PrefStore.appContext = context;
		PrefStore.prefsName = prefsName;

		return true;
	}

	public static void setPrefsMode(int prefsMode) {
		PrefStore.prefsMode = prefsMode;
	}

	/**
	 * Resource lookup needs the context, so this gives null before init.
	 */
	public static String getResString(int resourceId) {
		if (appContext == null) {
			return null;
		} else {
			return appContext.getString(resourceId);
		}
	}

	public static int getIntValue(int key, int defValue) {
		if (appContext == null || isBlank(prefsName)) {
			return defValue;
		} else {
			SharedPreferences pref = appContext.getSharedPreferences(prefsName,
					prefsMode);
			// The key resource's text is the real preference name. For example, if the resource
			// reads "volume", the stored "volume" entry is returned.
			return pref.getInt(appContext.getString(key), defValue);
		}
	}

	/**
	 * The int default is widened to float, so a default of 3 comes back as 3.0f.
	 */
	public static float getFloatValue(int key, int defValue) {
		if (appContext == null || isBlank(prefsName)) {
			return defValue;
		} else {
			SharedPreferences pref = appContext.getSharedPreferences(prefsName,
					prefsMode);
			return pref.getFloat(appContext.getString(key), defValue);
		}
	}
	
	public static String getStringValue(int key, String defValue) {
		if (appContext == null || isBlank(prefsName)) {
			return defValue;
		} else {
			SharedPreferences pref = appContext.getSharedPreferences(prefsName,
					prefsMode);
			return pref.getString(appContext.getString(key), defValue);
		}
	}

	public static String getStringByRes(int keyResourceId, int resIdOfDefValue) {
		// If the key is missing, this gives the default resource's text. Before init both lookups
		// fall back and the result is null.
		return getStringValue(keyResourceId, getResString(resIdOfDefValue));
	}

	public static boolean getBooleanValue(int key) {
		if (appContext == null || isBlank(prefsName)) {
			return false;
		} else {
			SharedPreferences pref = appContext.getSharedPreferences(prefsName,
					prefsMode);
			// Missing keys and an uninitialised store both give false.
			return pref.getBoolean(appContext.getString(key), false);
		}
	}

	public static boolean putIntValue(int key, int value) {
		if (appContext == null || isBlank(prefsName)) {
			return false;
		} else {
			SharedPreferences.Editor spEditor = appContext.getSharedPreferences(prefsName,
					prefsMode).edit();
			spEditor.putInt(appContext.getString(key), value);
			// commit writes before returning; false means the write failed.
			return spEditor.commit();
		}
	}
	
	public static boolean putFloatValue(int key, float value) {
		if (appContext == null || isBlank(prefsName)) {
			return false;
		} else {
			SharedPreferences.Editor spEditor = appContext.getSharedPreferences(prefsName,
					prefsMode).edit();
			spEditor.putFloat(appContext.getString(key), value);
			return spEditor.commit();
		}
	}

	public static boolean putStringValue(int key, String value) {
		if (appContext == null || isBlank(prefsName)) {
			return false;
		} else {
			SharedPreferences.Editor spEditor = appContext.getSharedPreferences(prefsName,
					prefsMode).edit();
			spEditor.putString(appContext.getString(key), value);
			return spEditor.commit();
		}
	}

	public static boolean putBooleanValue(int key, boolean value) {
		if (appContext == null || isBlank(prefsName)) {
			return false;
		} else {
			SharedPreferences.Editor spEditor = appContext.getSharedPreferences(prefsName,
					prefsMode).edit();
			spEditor.putBoolean(appContext.getString(key), value);
			return spEditor.commit();
		}
	}
}
