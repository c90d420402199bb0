/*
 * Tests the DMM helper screens without a meter: the two line-length calculators, which take a
 * reading from an intent extra and store the parameter the user types; the reference text screen;
 * and saving results as a .dmm record, then showing that record again. Each screen is built by
 * Robolectric from an intent and driven by clicks that idle the main looper. The save test
 * redirects the static records folder into a temporary folder.
 */
package com.ralvivan.function.dmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.config.StorageConfig;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The line-length calculators, the reference text and the .dmm record round trip. */
@RunWith(RobolectricTestRunner.class)
public class DmmToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds the screen with one string extra, the way the DMM screens hand over their reading.
	 */
	private static <T extends Activity> T start(Class<T> cls, String key, String value) {
		return Robolectric.buildActivity(cls, new Intent().putExtra(key, value)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void calculatesLineLengthFromLoopResistanceAndCapacitance() {
		LcCaculateLenthActivity lc = start(LcCaculateLenthActivity.class, "lrvalue", "87");
		click(lc, R.id.button_lr_caculate);
		// Without an own value, 87 Ω gives 200.0; the numbers fit 87 × 1000 / 435 = 200.
		assertEquals("200.0", text(lc, R.id.textView_lclength));
		click(lc, R.id.checkBox_own);
		((EditText) lc.findViewById(R.id.editText_ownValue)).setText("500");
		click(lc, R.id.button_lr_caculate);
		// With own value 500 the same reading gives 174.0, and 500 is stored as typed under
		// USER_PARAM_LC.
		assertEquals("174.0", text(lc, R.id.textView_lclength));
		assertEquals("500", StorageUtils.getConfigString(lc, "USER_PARAM_LC"));

		CpCaculateLenthActivity cp = start(CpCaculateLenthActivity.class, "cpvalue", "25");
		click(cp, R.id.button_cp_caculate);
		// An empty parameter only raises the toast.
		assertEquals("Please enter the parameter", ShadowToast.getTextOfLatestToast());
		((EditText) cp.findViewById(R.id.editText_nfParam)).setText("50");
		click(cp, R.id.button_cp_caculate);
		// 25 nF with parameter 50 gives 25 × 1000 / 50 = 500.0 m, and 50 is stored under
		// USER_PARAM_NF.
		assertEquals("500.0 m", text(cp, R.id.textView_lenth_cp));
		assertEquals("50", StorageUtils.getConfigString(cp, "USER_PARAM_NF"));

		ReferenceStandardActivity reference = Robolectric.buildActivity(ReferenceStandardActivity.class).setup().get();
		assertTrue(text(reference, R.id.textView_reference).startsWith("Reference values"));
	}

	@Test
	public void aLoneDecimalPointAsksForTheParameter() {
		CpCaculateLenthActivity cp = start(CpCaculateLenthActivity.class, "cpvalue", "25");
		((EditText) cp.findViewById(R.id.editText_nfParam)).setText(".");
		click(cp, R.id.button_cp_caculate);
		assertEquals("Please enter the parameter", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesAReadingAsADmmRecordAndShowsItAgain() {
		// RECORDS_PATH_BACKUP is a static field, so the temporary folder stays set for later tests
		// in the same JVM.
		StorageConfig.RECORDS_PATH_BACKUP = new File(folder.getRoot(), "Records").getPath();
		Intent results = new Intent().putExtra("dcValue", "1.5 V").putExtra("acValue", "2.5 V").putExtra("lrValue", "87.0 Ω")
				.putExtra("cpValue", "25.0 nF").putExtra("isValue", "500.0 MΩ").putExtra("times", "2026-12-14 20:00:00");
		DmmSaveActivity save = Robolectric.buildActivity(DmmSaveActivity.class, results).setup().get();
		((EditText) save.findViewById(R.id.editTextname)).setText("line7");
		click(save, R.id.buttonok);
		// The record file name is Def, then the typed name, then .dmm.
		File record = new File(StorageConfig.RECORDS_PATH_BACKUP, "Defline7.dmm");
		assertTrue(record.isFile());

		DmmRecordActivity show = start(DmmRecordActivity.class, "file", record.getPath());
		assertEquals("87.0 Ω", text(show, R.id.idDmmMainActivity_TestItemLoopResistance_tvValueUnit));
		assertEquals("500.0 MΩ", text(show, R.id.idDmmMainActivity_TestItemInsulation_tvValue));
		assertEquals("2026-12-14 20:00:00", text(show, R.id.idTimeTest));
		// A .txt path is rejected with the unidentified-type toast.
		start(DmmRecordActivity.class, "file", new File(folder.getRoot(), "x.txt").getPath());
		assertEquals(show.getString(R.string.idUnidentifiedFileType), ShadowToast.getTextOfLatestToast());
	}
}
