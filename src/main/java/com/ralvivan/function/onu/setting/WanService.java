/*
 * Both operations go through OnuManager's device; exceptions from the ONU layer reach the caller.
 */
package com.ralvivan.function.onu.setting;

import android.app.Activity;
import android.os.Handler;

import com.ralvivan.support.bean.onu.OnuBridgeEntry;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.Logger;

/** Creates and deletes the ONU's WAN connections through the ONU layer. */
class WanService {
	private static final String TAG = "WanService";

	WanService(Activity activity, Handler handler) {
	}

	/** Deletes the ONU's WAN of this index; false when it is not there or the ONU refused. */
	boolean deleteWan(String wanId) throws Exception {
		// Scans the device's WAN list for an exact index match; a null id or no match returns
		// false without any update call.
		for (Wan wan : OnuManager.getInstance().getDevice().getWanList()) {
			if (wanId != null && wanId.equals(wan.getIndex())) {
				// The layer's delete is updateWan; its deleteWan modifies the WAN.
				return OnuManager.getInstance().getDevice().updateWan(wan) == Wan.WanResult.SUCCESS;
			}
		}
		return false;
	}

	boolean createWan(OnuBridgeEntry entry) throws Exception {
		Wan.WanResult result = OnuManager.getInstance().getDevice().configureWan(entry.toWan());
		Logger.info(TAG, "create " + entry + ": " + result);
		// Any result other than SUCCESS gives false; the result is logged either way.
		return result == Wan.WanResult.SUCCESS;
	}

	void release() {
	}
}
