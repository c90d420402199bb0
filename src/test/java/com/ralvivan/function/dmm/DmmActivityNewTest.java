package com.ralvivan.function.dmm;

import static com.ralvivan.function.dmm.DmmTests.click;
import static com.ralvivan.function.dmm.DmmTests.waitFor;
import static com.ralvivan.function.dmm.DmmTests.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.device.DeviceInfo;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import io.text.util.config.DeviceConfig;
import io.text.util.config.bean.ConfigResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.DmmMeter;

/** The new DMM screen (model "03"), its parameter dialog and the line lengths it computes. */
@RunWith(RobolectricTestRunner.class)
public class DmmActivityNewTest {
	private static final int CP_A = R.id.idDmmMainActivity_TestItemCapacitance_btnDo;
	private DmmMeter meter;
	private DmmActivityNew activity;

	@Before
	public void setUp() {
		DeviceInfo.getInstance().stopAll();
		// The model code saved here makes the screen act as this model; tearDown clears it.
		ConfigResponse config = new ConfigResponse();
		config.setModelCode("03");
		DeviceConfig.save(config);
		meter = new DmmMeter();
		meter.start();
	}

	@After
	public void tearDown() {
		DmmTests.quitMeasureThreads();
		meter.close();
		DeviceConfig.clear();
	}

	/**
	 * Kept across open calls within one test so the previous screen can be torn down first.
	 */
	private ActivityController<DmmActivityNew> controller;

	/** Opens the screen, closing the one before so that one meter port serves one screen. */
	private DmmActivityNew open() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(DmmActivityNew.class).setup();
		DmmActivityNew screen = controller.get();
		// testing turns true once the screen's measuring loop runs; waiting for it keeps clicks
		// from arriving before measuring has started.
		waitFor(() -> screen.testing);
		return screen;
	}

	/**
	 * Returns the latest alert's message only while it shows, so a dismissed alert counts as none
	 * and waitFor keeps polling for the next one.
	 */
	private String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/**
	 * Sets the capacitance reply to status 0x00 with raw value cp, clicks, then waits for the
	 * button to be enabled again, which marks the end of the measurement; raw 25000 reads as 25.0
	 * nF.
	 */
	private void measure(int button, int cp) {
		meter.set(DmmMeter.CP, 0x00, cp);
		click(activity, button);
		waitFor(() -> activity.findViewById(button).isEnabled());
	}

	@Test
	public void setsParametersThatTheScreenReadsBack() {
		activity = open();
		// Opening the screen registers the DMM as an active function, which the telephone check
		// can see.
		assertTrue(DeviceInfo.getInstance().getActiveFunctions(DeviceInfo.DeviceType.Telephone).contains(DeviceInfo.DeviceType.Dmm));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cpBLinearLayout).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menuFtpCharacterset);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Ticking own enables the user loop parameter 500; 50 and 25 are the capacitance
		// parameters, and both calculate boxes are switched on.
		dialog.findViewById(R.id.checkBox_own).performClick();
		((android.widget.EditText) dialog.findViewById(R.id.editText_ownValue)).setText("500");
		((android.widget.EditText) dialog.findViewById(R.id.editText_nfParam)).setText("50");
		((android.widget.EditText) dialog.findViewById(R.id.editText_nfParam_AT)).setText("25");
		dialog.findViewById(R.id.isOnCaculateLcCheckBox).performClick();
		dialog.findViewById(R.id.isOnCaculateCpCheckBox).performClick();
		dialog.findViewById(R.id.button_ok).performClick();
		// The dialog stores the own value as a float string, 500.0, not as typed.
		assertEquals("500.0", StorageUtils.getConfigString(activity, "USER_PARAM_LC"));
		assertEquals(1, StorageUtils.getConfigInt(activity, "isOnCaculateCp", 0));

		// Reopening makes the screen read the newly stored parameters.
		activity = open();
		click(activity, R.id.idDmmMainActivity_TestItemLoopResistance_btnDo);
		// The loop reading 87 with parameter 500 gives 87 × 1000 / 500 = 174.0 m.
		waitForText(activity, R.id.calLineLenLc, "174.0 m");
		measure(CP_A, 25000);
		waitForText(activity, R.id.idCapacitanceABCalLineLen, "500.0 m");
		click(activity, R.id.idDmmMainActivity_TestItemCapacitance_btnCalLineLen);
		Intent calc = shadowOf(activity).getNextStartedActivity();
		assertEquals(CpCaculateLenthActivity.class.getName(), calc.getComponent().getClassName());
		// The calculator receives the scaled capacitance 25.0, not the raw 25000.
		assertEquals("25.0", calc.getStringExtra("cpvalue"));
	}

	@Test
	public void alertsOnLongLinesShortCircuitsAndUnevenWires() {
		StorageUtils.setConfigStringLiteral(org.robolectric.RuntimeEnvironment.getApplication(), "USER_PARAM_NF", "50");
		StorageUtils.setConfigStringLiteral(org.robolectric.RuntimeEnvironment.getApplication(), "USER_PARAM_NF_T", "25");
		StorageUtils.setConfigStringLiteral(org.robolectric.RuntimeEnvironment.getApplication(), "USER_PARAM_LC", "435");
		StorageUtils.setIntSetting(org.robolectric.RuntimeEnvironment.getApplication(), "isOnCaculateCp", 1);
		activity = open();
		// Raw 2000000 is 2000 nF; with parameter 50 that is 40 km, past the 30 km alert.
		measure(CP_A, 2000000);
		waitFor(() -> "The line is longer than 30 km: check the parameters or the line.".equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		measure(CP_A, 0);
		waitFor(() -> "Capacitance 0: the line may be short-circuited.".equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		measure(R.id.idDmmMainActivity_TestItemCapacitance_btnDo_B, 25000);
		// Wire B uses parameter 25: 25 nF gives 1000.0 m, and wire C with 24 nF gives 960.0 m.
		waitForText(activity, R.id.idCapacitanceATCalLineLen, "1000.0 m");
		measure(R.id.idDmmMainActivity_TestItemCapacitance_btnDo_C, 24000);
		waitForText(activity, R.id.idCapacitanceBTCalLineLen, "960.0 m");
		// The spread (1000 − 960) / 1000 = 4.00% is over the 2% limit, so an alert follows.
		waitFor(() -> "AT-BT = 4.00% > 2%".equals(alert()));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
