/*
 * Checks that the factory settings screen opens the capture screen for a label scan and fills OUI
 * and SN from its result. The scanned code comes from the watermelon.scan.code system property,
 * and the result is handed back to the settings screen by the test. With the property absent, the
 * capture screen must cancel.
 */
package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvivan.function.newonu.setting.ManufactureSettingActivity;
import com.ralvivan.function.newonu.setting.zxing.CaptureActivity;
import com.ralvivan.watermelon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Factory setup: the label scan fills OUI and SN; without a scanned code the scan is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ManufactureScreenTest extends OnuScreenTestBase {
	/**
	 * The scan code is a JVM-wide system property, so it is cleared after every test to keep it
	 * out of later tests.
	 */
	@After
	public void clearScan() {
		System.clearProperty("watermelon.scan.code");
	}

	/**
	 * Builds the capture screen on its own and returns its shadow, so the result code and intent
	 * it set can be read.
	 */
	private static ShadowActivity scan() {
		return shadowOf(Robolectric.buildActivity(CaptureActivity.class).setup().get());
	}

	@Test
	public void scanFillsOuiAndSn_noCodeCancels() throws Exception {
		org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", "ST327A1B2C3D"); // the instrument's serial names its GPON SN
		initOnu();
		ManufactureSettingActivity a = Robolectric.buildActivity(ManufactureSettingActivity.class).setup().get();
		a.findViewById(R.id.scanSN).performClick();
		// getNextStartedActivityForResult keeps the request intent, which is needed to hand the
		// result back later.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());

		// The code has two parts separated by a space; the test expects the first in the OUI field
		// and the second in the SN field.
		System.setProperty("watermelon.scan.code", "00259E 00259E0A1B2C");
		ShadowActivity capture = scan();
		assertEquals(Activity.RESULT_OK, capture.getResultCode());
		// The result is passed to the settings screen by hand, because the two screens were built
		// separately.
		shadowOf(a).receiveResult(request, capture.getResultCode(), capture.getResultIntent());
		assertEquals("00259E", ((EditText) a.findViewById(R.id.et_oui)).getText().toString());
		assertEquals("00259E0A1B2C", ((EditText) a.findViewById(R.id.et_tr069_sn)).getText().toString());

		System.clearProperty("watermelon.scan.code");
		// With the property cleared, the capture screen must return RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, scan().getResultCode());
	}
}
