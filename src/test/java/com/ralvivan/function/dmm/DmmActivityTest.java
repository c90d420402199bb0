package com.ralvivan.function.dmm;

import static com.ralvivan.function.dmm.DmmTests.click;
import static com.ralvivan.function.dmm.DmmTests.waitFor;
import static com.ralvivan.function.dmm.DmmTests.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.device.DeviceInfo;

import com.ralvivan.function.telephone.PhoneHomeActivity;
import com.ralvivan.watermelon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.DmmMeter;

/** The old DMM screen against the stand-in meter. */
@RunWith(RobolectricTestRunner.class)
public class DmmActivityTest {
	private static final int DC = R.id.idDmmMainActivity_TestItemDc_btnDo;
	private DmmMeter meter;
	private DmmActivity activity;

	@Before
	public void setUp() {
		// Clears active functions left by earlier tests so the exclusion checks start from none.
		DeviceInfo.getInstance().stopAll();
		meter = new DmmMeter();
		meter.start();
	}

	@After
	public void tearDown() {
		DmmTests.quitMeasureThreads();
		meter.close();
	}

	private void open() {
		activity = Robolectric.buildActivity(DmmActivity.class).setup().get();
		// running turns true once the screen has found the meter; reportsAMissingMeter shows it
		// stays false when the meter is silent.
		waitFor(() -> activity.running);
	}

	@Test
	public void repeatsSingleReadingsAndShowsRefusedOnes() {
		open();
		click(activity, DC);
		// DC repeats, so each later reply change shows up without another click.
		waitForText(activity, R.id.idDmmMainActivity_TestItemDc_tvValue, "1.5 V");
		meter.set(DmmMeter.DC, 0x09, 0);
		waitForText(activity, R.id.idDmmMainActivity_TestItemDc_tvValue, "Out of range");
		meter.set(DmmMeter.DC, 0x33, 0);
		// An unlisted status, 0x33, is shown by its decimal value 51, after which the DC button is
		// enabled again.
		waitForText(activity, R.id.idDmmMainActivity_TestItemDc_tvValue, "Meter status 51");
		waitFor(() -> activity.findViewById(DC).isEnabled());

		click(activity, R.id.idDmmMainActivity_TestItemLoopResistance_btnDo);
		waitForText(activity, R.id.idDmmMainActivity_TestItemLoopResistance_tvValueUnit, "87.0 Ω");
		// The calculator gets the last loop reading as a plain number, 87.0, without its unit.
		click(activity, R.id.idDmmMainActivity_TestItemLoopResistance_btnCalLineLen);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LcCaculateLenthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("87.0", next.getStringExtra("lrvalue"));
	}

	@Test
	public void autoRunRecordsEachStepAfter36LoopReadings() {
		open();
		click(activity, R.id.idDmmMainActivity_TestItemAll_btnAuto);
		ListView records = activity.findViewById(R.id.idDmmMainActivity_Records_lvDisplayer);
		// Waits for all five records and for the DC button to be enabled again, which marks the
		// end of the auto run.
		waitFor(() -> records.getAdapter().getCount() == 5 && activity.findViewById(DC).isEnabled());
		String[] expected = {"DC voltage: 1.5 V", "AC voltage: 2.5 V", "Loop resistance: 87.0 Ω", "Capacitance: 25.0 nF",
				"Insulation: 500.0 MΩ"};
		for (int i = 0; i < expected.length; i++) {
			// Each record's toString looks like {0=text}; the regex strips the key and braces.
			assertEquals(expected[i], records.getAdapter().getItem(i).toString().replaceAll("^\\{0=|\\}$", ""));
		}
		// The whole auto run sent the loop-resistance request 36 times.
		assertEquals(36, Collections.frequency(meter.requests(), DmmMeter.LR));
	}

	@Test
	public void closesOnlyWhenTheMeterReportsItSafeAndOffersToSave() {
		open();
		click(activity, DC);
		waitForText(activity, R.id.idDmmMainActivity_TestItemDc_tvValue, "1.5 V");
		// Exit status 0x01 makes close refuse with a toast; 0x02 later lets it ask to save.
		meter.set(DmmMeter.IF_CAN_EXIT, 0x01, 0);
		click(activity, R.id.idDmmMainActivity_btnClose);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Dangerous voltage on the input: the meter cannot be closed now.", ShadowToast.getTextOfLatestToast());

		meter.set(DmmMeter.IF_CAN_EXIT, 0x02, 0);
		click(activity, R.id.idDmmMainActivity_btnClose);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Save the test results?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent save = shadowOf(activity).getNextStartedActivity();
		assertEquals(DmmSaveActivity.class.getName(), save.getComponent().getClassName());
		assertEquals("1.5 V", save.getStringExtra("dcValue"));
		// Loop resistance was never measured, so the save screen gets "-" for it.
		assertEquals("-", save.getStringExtra("lrValue"));
	}

	@Test
	public void theTelephoneCheckAsksToCloseTheMeasuringMeter() {
		open();
		// Opening the telephone check while the meter runs shows the DMM exclusion dialog.
		PhoneHomeActivity phone = Robolectric.buildActivity(PhoneHomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(phone.getString(R.string.exclusion_please_close_dmm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void reportsAMissingMeter() {
		// With the exit query silenced the screen reports no meter and running stays false.
		meter.silence(DmmMeter.IF_CAN_EXIT);
		activity = Robolectric.buildActivity(DmmActivity.class).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No multimeter found", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.running);
	}
}
