/*
 * Finishes straight after one decode, returning either a cancelled result or the label split into
 * its two fields.
 */
package com.ralvivan.function.newonu.setting.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Scans an ONU label and returns its OUI and serial number in the extras "oui" and "sn"
 * (label text "OUI SN"); no code cancels.
 */
public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = ScanCamera.decode();
		if (TextUtils.isEmpty(code)) {
			setResult(RESULT_CANCELED);
		} else {
			// Splits into at most two parts. "AB12 CD34" gives oui "AB12" and sn "CD34"; a single
			// token "CD34" gives oui "" and sn "CD34".
			String[] parts = code.trim().split("[\\s,;]+", 2);
			Intent data = new Intent();
			data.putExtra("oui", parts.length > 1 ? parts[0] : "");
			data.putExtra("sn", parts[parts.length - 1]);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
