package com.ralvivan.function.newpon;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.config.StorageConfig;

import com.ralvivan.function.testFrame.vo.FunctionListVo;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import io.text.util.config.DeviceConfig;
import io.text.util.config.bean.ConfigResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

import standin.PonMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dual-wavelength PON meter screen against the stand-in meter on a pty. */
@RunWith(RobolectricTestRunner.class)
public class NewPonActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PonMeter meter;
	private ActivityController<NewPonActivity> controller;
	private File records;

	@Before
	public void setUp() throws Exception {
		System.setProperty("watermelon.root", tmp.getRoot().getPath());
		System.setProperty("watermelon.serial.module", new File(tmp.getRoot(), "tty").getPath());
		records = tmp.newFolder("records");
		StorageConfig.RECORDS_PATH = records.getPath();
		// 1310 in range 3 (AD 1000), 1490 and 1550 in range 2 (AD 2000)
		meter = new PonMeter();
		meter.set("0:3:1000,1:2:2000,2:2:2000");
		meter.start();
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		meter.close();
		System.clearProperty("watermelon.root");
		System.clearProperty("watermelon.serial.module");
	}

	static void waitUntil(TextView view, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !view.getText().toString().contains(text); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(view.getText().toString(), view.getText().toString().contains(text));
	}

	@Test
	public void showsPowerFromFramesAndSavesRecord() throws Exception {
		controller = Robolectric.buildActivity(NewPonActivity.class).setup();
		NewPonActivity activity = controller.get();
		TextView readings = activity.findViewById(R.id.newpon_readings);
		waitUntil(readings, "1550nm   -26.99 dBm   2.00 uW");
		waitUntil(readings, "1310nm   -30.00 dBm   1.00 uW");
		waitUntil(readings, "1490nm   -26.99 dBm   2.00 uW");

		activity.findViewById(R.id.newpon_save).performClick();
		File[] saved = records.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".ponopm"));
		RecordNewPonActivity viewer = Robolectric.buildActivity(RecordNewPonActivity.class,
				new Intent().putExtra("file", saved[0].getPath())).setup().get();
		assertTrue(((TextView) viewer.findViewById(R.id.mResult)).getText().toString().contains("1310nm   -30.00 dBm"));
	}

	@Test
	public void pon2ModelShows1270And1577() throws Exception {
		FunctionListVo pon2 = new FunctionListVo();
		pon2.setFunction_encode("Pon2");
		ConfigResponse config = new ConfigResponse();
		config.setData(Collections.singletonList(pon2));
		DeviceConfig.save(config);
		meter.set("3:3:1000,4:2:2000");
		try {
			controller = Robolectric.buildActivity(NewPonActivity.class).setup();
			TextView readings = controller.get().findViewById(R.id.newpon_readings);
			waitUntil(readings, "1270nm   -30.00 dBm   1.00 uW");
			waitUntil(readings, "1577nm   -26.99 dBm   2.00 uW");
		} finally {
			DeviceConfig.clear();
		}
	}

	@Test
	public void readingBelowThresholdShowsFailed() throws Exception {
		controller = Robolectric.buildActivity(NewPonActivity.class).setup();
		NewPonActivity activity = controller.get();
		activity.findViewById(R.id.newpon_threshold2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String[][] values = {{"1310", "-25", "-20", "-5"}, {"1490", "-30", "-28", "-5"}, {"1550", "-30", "-28", "-5"}};
		int[][] ids = {{R.id.edit_1310_err, R.id.edit_1310_pass, R.id.edit_1310_warning},
				{R.id.edit_1490_err, R.id.edit_1490_pass, R.id.edit_1490_warning},
				{R.id.edit_1550_err, R.id.edit_1550_pass, R.id.edit_1550_warning}};
		for (int w = 0; w < 3; w++)
			for (int i = 0; i < 3; i++)
				((EditText) dialog.findViewById(ids[w][i])).setText(values[w][i + 1]);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		TextView readings = activity.findViewById(R.id.newpon_readings);
		waitUntil(readings, "1310nm   -30.00 dBm   1.00 uW   Failed");
		waitUntil(readings, "1490nm   -26.99 dBm   2.00 uW   Pass");
		assertTrue(((TextView) activity.findViewById(R.id.newpon_threshold)).getText().toString().contains("1310   -25.0      -20.0"));
	}

	@Test
	public void misorderedVisibleBandIsRejectedWhenHiddenBandsAreOrdered() throws Exception {
		controller = Robolectric.buildActivity(NewPonActivity.class).setup();
		NewPonActivity activity = controller.get();
		ThresholdBean stored = new ThresholdBean();
		stored.setWave1270First(-30);
		stored.setWave1270Second(-28);
		stored.setWave1270Third(-5);
		stored.setWave1577First(-30);
		stored.setWave1577Second(-28);
		stored.setWave1577Third(-5);
		StorageUtils.setConfigStringLiteral(activity, "threshold1", JsonUtil.toJson(stored));
		activity.findViewById(R.id.newpon_threshold1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// 1550's first value above its second
		String[][] values = {{"-25", "-20", "-5"}, {"-30", "-28", "-5"}, {"-20", "-30", "-5"}};
		int[][] ids = {{R.id.edit_1310_err, R.id.edit_1310_pass, R.id.edit_1310_warning},
				{R.id.edit_1490_err, R.id.edit_1490_pass, R.id.edit_1490_warning},
				{R.id.edit_1550_err, R.id.edit_1550_pass, R.id.edit_1550_warning}};
		for (int w = 0; w < 3; w++)
			for (int i = 0; i < 3; i++)
				((EditText) dialog.findViewById(ids[w][i])).setText(values[w][i]);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("", ((TextView) activity.findViewById(R.id.newpon_threshold)).getText().toString());
	}
}
