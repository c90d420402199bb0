/*
 * Each setter fetches the current ONU controller and writes at once. check turns a false reply
 * into an IOException whose message starts with the field name, and SettingThread passes that
 * message on as the error text. Only the ACS settings are held in fields between calls.
 */
package com.ralvivan.function.onu;

import android.app.Activity;
import android.os.Handler;

import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.Logger;

import java.io.IOException;

import onu.command2.OnuController;

/**
 * Writes the factory identities to the ONU through the ONU layer, each as it is set (called on the
 * SettingThread). A write the ONU refuses throws with the field's name.
 */
class SettingTask {
	private static final String TAG = "SettingTask";
	private String acsUrl, acsUser, acsPwd;

	SettingTask(Activity activity, Handler handler) {
	}

	private OnuController device() {
		return OnuManager.getInstance().getDevice();
	}

	/**
	 * For example, check(false, "LOID") throws with the message "LOID" followed by the fixed
	 * failure suffix.
	 */
	private static void check(boolean ok, String what) throws IOException {
		if (!ok) throw new IOException(what + "设置失败");
	}

	/** The ONU layer writes one MAC (the EPON MAC, setEponMac); MAC1–5 are only logged. */
	void setMac(int index, String mac) {
		Logger.info(TAG, "MAC" + index + ": " + mac);
	}

	void setLoid(String loid, String password) throws Exception {
		check(device().configureLoid(new LoidAuthInfo(loid, password)), "LOID");
	}

	void setGponSn(String prefix, String suffix, String password) throws Exception {
		// The two parts are joined without a separator: prefix "ABCD" and suffix "1234" give
		// "ABCD1234".
		check(device().configureSn(new GponAuthInfo(prefix + suffix, password)), "GPON SN");
	}

	void setEponMac(String mac) throws Exception {
		check(device().configureMac(new EponAuthInfo(mac)), "EPON MAC");
	}

	void setTr069Oui(String oui, String sn) throws Exception {
		ItmsAuthInfo info = new ItmsAuthInfo();
		info.manufacturerOUI = oui;
		info.serialNumber = sn;
		check(device().configureItmsAuth(info), "TR069 OUI");
	}

	/** Kept until setRequestAuth, which writes the ACS settings as one ITMS configuration. */
	void setAcs(String url, String user, String password) {
		// setRequestAuth writes these fields as they stand, so setAcs must be called before it in
		// a run.
		acsUrl = url;
		acsUser = user;
		acsPwd = password;
	}

	void setRequestAuth(String user, String password) throws Exception {
		// The request user and password go into the same ITMS configuration as the stored ACS URL
		// and account.
		check(device().configureItms(new ItmsConfig(acsUrl, acsUser, acsPwd, user, password)), "ACS");
	}
}
