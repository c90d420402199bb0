/*
 * Covers how optical power readings are stored as files and shown again. A reading passed to
 * SaveFile as intent extras is written into the records folder and then opened by
 * ActivityPonRecordShow. Files of another type are refused with a toast, and an older record
 * holding only a dB line still shows that value. ActivityInspection appends a live reading to a
 * line file and later shows that file in record mode. Each test first points
 * StorageConfig.RECORDS_PATH at a fresh temporary folder, so files from one test never appear in
 * another.
 */
package com.ralvivan.function.pontest;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.config.StorageConfig;

import com.ralvivan.function.util.PrefStore;
import com.ralvivan.watermelon.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Saving a reading as .pon and showing it again; the inspection line file (.ins). */
@RunWith(RobolectricTestRunner.class)
public class PonRecordTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File records;

	@Before
	public void setUp() throws Exception {
		// RECORDS_PATH is a static that the code under test also reads. Setting it before any
		// activity is built makes every save and lookup use this temporary folder.
		records = tmp.newFolder("records");
		StorageConfig.RECORDS_PATH = records.getPath();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedReadingOpensAgain() {
		// These are the extras SaveFile reads. The test expects pontype 4 to be shown later as the
		// 1550 wavelength, and ifdisplayrelative true makes the reference and relative values part
		// of the record.
		Intent intent = new Intent().putExtra("fileexten", ".pon").putExtra("pontype", "4").putExtra("pondb", "-12.34")
				.putExtra("ponnm", "58.41").putExtra("ponunit", "uW").putExtra("ifdisplayrelative", true)
				.putExtra("ponrefer", "-10.00").putExtra("ponrelative", "-2.34").putExtra("times", "2026-12-14 20:00:00");
		SaveFile save = Robolectric.buildActivity(SaveFile.class, intent).setup().get();
		save.findViewById(R.id.buttonok).performClick();
		File[] saved = records.listFiles();
		assertEquals(1, saved.length);
		// The test types no file name, so the saved file takes a default name starting with Def
		// and keeps the .pon extension given by fileexten. The folder must hold exactly that one
		// file.
		assertTrue(saved[0].getName().startsWith("Def") && saved[0].getName().endsWith(".pon"));

		ActivityPonRecordShow show = Robolectric.buildActivity(ActivityPonRecordShow.class,
				new Intent().putExtra("file", saved[0].getPath())).setup().get();
		assertEquals("1550", text(show, R.id.txponlength));
		assertEquals("-12.34", text(show, R.id.txponvaluedb));
		assertEquals("58.41", text(show, R.id.txponvalueum));
		assertEquals("uW", text(show, R.id.labponunitum));
		assertEquals("-10.00", text(show, R.id.txreferponvaluedb));
		// The relative block must be visible, because the reading was saved with ifdisplayrelative
		// true.
		assertEquals(View.VISIBLE, show.findViewById(R.id.LinearLayout09).getVisibility());
	}

	@Test
	public void otherFileIsNotShown() throws Exception {
		File other = tmp.newFile("x.txt");
		Robolectric.buildActivity(ActivityPonRecordShow.class, new Intent().putExtra("file", other.getPath())).setup();
		// A .txt path is not a record type, so building the viewer ends with the
		// unidentified-file-type toast instead of a display.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.idUnidentifiedFileType), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordWithoutPonTypeStillShowsItsReading() throws Exception {
		File pon = new File(records, "old.pon");
		// A record with no pontype line, only the dB value, must still open and show that value.
		java.nio.file.Files.write(pon.toPath(), "pondb=-12.34\n".getBytes());
		ActivityPonRecordShow show = Robolectric.buildActivity(ActivityPonRecordShow.class,
				new Intent().putExtra("file", pon.getPath())).setup().get();
		assertEquals("-12.34", text(show, R.id.txponvaluedb));
	}

	@Test
	public void inspectionAddsPointToLineAndShowsRecord() throws Exception {
		File line = new File(records, "L1.ins");
		FileWriter w = new FileWriter(line);
		w.write("1310,20|-5.00|");
		w.close();
		// Preferences named pontest set up the inspection state: one point already counted, the
		// 1310 wavelength, and saving to the SD card turned off, so the point is written to the
		// line file in the records folder.
		PrefStore.init(RuntimeEnvironment.getApplication(), "pontest");
		PrefStore.putIntValue(R.string.key_inspection_count, 1);
		PrefStore.putIntValue(R.string.key_inspection_wavetype, 1310);
		PrefStore.putBooleanValue(R.string.key_inspection_save2sd, false);
		// Live mode is given line name L1, 20 points, and a current reading of -6.5 dBm.
		Intent live = new Intent().putExtra("bundle_linename", "L1").putExtra("bundle_dotcount", 20).putExtra("bundle_dbm", -6.5);
		ActivityInspection inspection = Robolectric.buildActivity(ActivityInspection.class, live).setup().get();
		assertTrue(text(inspection, R.id.text_inspection_currentmission).contains("L1"));
		inspection.findViewById(R.id.button_inspection_save).performClick();
		// Saving appends the reading with two decimals, so -6.5 becomes -6.50, followed by the
		// separator. It also raises the stored count from 1 to 2.
		assertEquals("1310,20|-5.00|-6.50|", new String(java.nio.file.Files.readAllBytes(line.toPath())));
		assertEquals(2, PrefStore.getIntValue(R.string.key_inspection_count, 0));

		// Record mode reads the same file back by its path. The header shows the line name and the
		// 1310 wavelength from the file's first field. The test expects both markers to show the
		// first stored reading, so the difference reads 0.00 dB.
		ActivityInspection record = Robolectric.buildActivity(ActivityInspection.class,
				new Intent().putExtra("key_is_record_mode", true).putExtra("key_view_record_name", "L1")
						.putExtra("file", line.getPath())).setup().get();
		assertEquals("Line: L1 Wavelength: 1310 nm", text(record, R.id.text_inspection_currentmission));
		assertEquals("Marker 1: -5.00 dBm Marker 2: -5.00 dBm Difference: 0.00 dB", text(record, R.id.text_inspection_wave_etc));
	}
}
