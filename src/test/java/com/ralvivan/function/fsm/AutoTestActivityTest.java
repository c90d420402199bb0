package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvivan.function.fsm.autotest.ContextSettings;
import com.ralvivan.function.fsm.fieldstrengthmeter.AutoTestActivity;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import app.config.StorageConfig;
import jxl.Cell;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {
	@Rule
	public TemporaryFolder records = new TemporaryFolder();
	private ActivityController<AutoTestActivity> screen;

	/** The cell holding text in the auto-test workbook in the records folder, or null. */
	private Cell find(String text) {
		File[] files = records.getRoot().listFiles((dir, name) -> name.endsWith("AutoTestRecord.xls"));
		if (files == null || files.length == 0) {
			return null;
		}
		Workbook book;
		try {
			book = Workbook.getWorkbook(files[0]);
		} catch (Exception e) {
			return null; // being rewritten
		}
		try {
			for (jxl.Sheet sheet : book.getSheets()) {
				Cell cell = sheet.findCell(text);
				if (cell != null) {
					return cell;
				}
			}
			return null;
		} finally {
			book.close();
		}
	}

	/** The auto-test screen with the spectrum test chosen around 474 MHz. */
	private AutoTestActivity spectrumTest() {
		FsmTestSupport.openMenu();
		StorageConfig.RECORDS_PATH = records.getRoot().getPath();
		FsmModule.answer("0500", "61.5;72.25");
		screen = Robolectric.buildActivity(AutoTestActivity.class).setup();
		AutoTestActivity activity = screen.get();
		((CheckBox) activity.findViewById(R.id.checkBox_PinPu)).setChecked(true);
		((EditText) activity.findViewById(R.id.editText_centerFre2)).setText("474");
		return activity;
	}

	@Test
	public void singleSpectrumRunIsWrittenToTheWorkbook() throws Exception {
		spectrumTest().findViewById(R.id.btn_test).performClick();
		FsmTestSupport.waitFor(() -> find("72.25") != null);
		assertNotNull(find("61.5"));
	}

	@Test
	public void spectrumSpansAFractionalCentre() throws Exception {
		AutoTestActivity activity = spectrumTest();
		((EditText) activity.findViewById(R.id.editText_centerFre2)).setText("474.5");
		activity.findViewById(R.id.btn_test).performClick();
		FsmTestSupport.waitFor(() -> find("72.25") != null);
		byte[] sweep = FsmModule.received.stream().filter(frame -> frame[4] == 5).reduce((a, b) -> b).get();
		assertEquals(473500, ByteBuffer.wrap(sweep, 7, 4).getInt()); // 2 MHz around 474.5 MHz
	}

	/** The spectrum test with the level test of DS-1 (analog) and DS-13 (digital) chosen too. */
	private AutoTestActivity levelTest() {
		FsmTestSupport.openMenu();
		ContextSettings table = new ContextSettings(RuntimeEnvironment.getApplication());
		for (int channel : new int[]{2, 3, 4, 5, 14, 15, 16}) {
			table.updateAutoLevelSelect(channel, 10, 0); // DS-1 and DS-13 stay chosen
		}
		FsmModule.answer("0321", "75,65,10,45,70");
		FsmModule.answer("0322", "68,40");
		return spectrumTest();
	}

	private void waitForTheEnd(AutoTestActivity activity) throws Exception {
		final String over = activity.getString(R.string.testOver);
		FsmTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& over.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 300000);
	}

	@Test
	public void levelOfTwoChannelsAndASpectrumFinishWithBothSheets() throws Exception {
		AutoTestActivity activity = levelTest();
		((EditText) activity.findViewById(R.id.editText_centerFre2)).setText("498");
		for (int item : new int[]{R.id.checkBox_level, R.id.checkBox_Radio_level, R.id.checkBox_carry_level,
				R.id.checkBox_carryzaobi, R.id.checkBox_snr, R.id.checkBox_Level_Tv2RaBi}) {
			((CheckBox) activity.findViewById(item)).setChecked(item == R.id.checkBox_level); // the level column only
		}
		((CheckBox) activity.findViewById(R.id.checkBox_level_level)).setChecked(true);
		activity.findViewById(R.id.btn_test).performClick();
		waitForTheEnd(activity);
		// each channel's row at its own frequency, then the span 497-499 MHz around the centre
		assertEquals(1, find("474.0").getRow() - find("49.75").getRow());
		assertNotNull(find("68.0"));
		assertNotNull(find("497.0"));
		assertNotNull(find("499.0"));
	}

	/** The cycle test set with the dialog's first choices. */
	private static void setCycle(AutoTestActivity activity) {
		activity.findViewById(R.id.btn_24_test).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}

	@Test
	public void cycleRunsOnEachAlarmUntilTheCountIsReached() throws Exception {
		AutoTestActivity activity = spectrumTest();
		setCycle(activity);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(1800000L, alarm.getIntervalMs());
		// two rounds (the fewest the dialog offers)
		alarm.operation.send();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the round starts 5 s after the alarm
		final String waiting = activity.getString(R.string.waitnextText);
		FsmTestSupport.waitFor(() -> String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()).contains(waiting));
		assertNotNull(find("72.25"));
		assertEquals(1, AppConfig.sentCount);
		alarm.operation.send();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		FsmTestSupport.waitFor(() -> !AppConfig.cycleTestMode);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals(0, AppConfig.sentCount);
	}

	@Test
	public void endingACycleSetTwiceLeavesNoAlarm() throws Exception {
		AutoTestActivity activity = spectrumTest();
		for (int press = 0; press < 2; press++) {
			setCycle(activity);
		}
		ShadowDialog.getLatestDialog().cancel(); // back on the progress dialog, then OK to end the cycle test
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void channelsChosenStayQueuedWhenTheScreenResumesAsTheRunStarts() throws Exception {
		AutoTestActivity activity = levelTest();
		((CheckBox) activity.findViewById(R.id.checkBox_PinPu)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.checkBox_level)).setChecked(true);
		activity.findViewById(R.id.btn_test).performClick();
		screen.pause().resume(); // e.g. back from the home screen
		waitForTheEnd(activity);
		assertNotNull(find("49.75"));
		assertNotNull(find("474.0"));
	}

	@Test
	public void endingACycleOnARecreatedScreenCancelsItsAlarm() throws Exception {
		AutoTestActivity activity = spectrumTest();
		setCycle(activity);
		screen.recreate(); // e.g. turned
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, back); // pressed twice: the cycle ends
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
