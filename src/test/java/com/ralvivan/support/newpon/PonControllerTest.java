/*
 * Checks PonController's averaging by feeding it hand-built frames and collecting the batches its
 * listener receives. A second test checks calibration end to end: a PonMeter on a temporary root,
 * WavelengthDevice readings and status gathered in queues, and the calibration file written after
 * configureWavelength. Each test sets the system properties it needs before creating the objects
 * that use them, and tearDown clears those properties.
 */
package com.ralvivan.support.newpon;

import com.ralvivan.support.openapi.WavelengthDevice;
import com.ralvivan.support.openapi.WavelengthDevice.Wavelength;
import com.ralvivan.support.openapi.WavelengthDevice.WavelengthReading;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PonMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The PON meter driver: frame averaging, and calibration through WavelengthDevice against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PonControllerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		System.clearProperty("watermelon.root");
		System.clearProperty("watermelon.serial.module");
	}

	/**
	 * Ten bytes: the range code at index 1, the wavelength code at index 2, and ad as a big-endian
	 * 16-bit value at indexes 5 and 6. For ad 5000 these bytes are 0x13 and 0x88; values above
	 * 65535 lose their high bits.
	 */
	static byte[] frame(int range, int wave, int ad) {
		return new byte[]{0, (byte) range, (byte) wave, 0, 0, (byte) (ad >> 8), (byte) ad, 0, 0, 0};
	}

	@Test
	public void framesAreAveragedPerWavelengthAndRange() {
		System.setProperty("watermelon.root", tmp.getRoot().getPath());
		final List<PonMeasureConfig> batches = new ArrayList<PonMeasureConfig>();
		PonListener listener = new PonListener() {
			public void onStateChange(WavelengthReading reading) {
			}

			public void onPonData(PonMeasureConfig config) {
				batches.add(config);
			}
		};
		PonController controller = new PonController();
		for (int i = 1; i <= 8; i++)
			controller.analysePonProtocol(listener, frame(3, 0, i * 100));
		// A nine-byte frame adds nothing to the group and emits nothing.
		controller.analysePonProtocol(listener, new byte[9]);
		assertEquals(0, batches.size());
		controller.analysePonProtocol(listener, frame(3, 0, 5000));
		assertEquals(1, batches.size());
		// The ninth valid frame emits the first eight, without the 5000: (100 + 200 + ... + 800) /
		// 8 = 3600 / 8 = 450.
		assertEquals(450, batches.get(0).duration);
		assertEquals(Wavelength.Wave1310, batches.get(0).wave);
		assertEquals(PonController.AttenuationRange.Range2, batches.get(0).range);
		controller.analysePonProtocol(listener, frame(2, 1, 700));
		controller.analysePonProtocol(listener, frame(2, 1, 900));
		controller.analysePonProtocol(listener, frame(3, 0, 100));
		// The lone 5000 frame gives no batch when the code-(2,1) frames follow. Those two frames
		// are emitted as (700 + 900) / 2 = 800 once a code-(3,0) frame arrives.
		assertEquals(2, batches.size());
		assertEquals(800, batches.get(1).duration);
		assertEquals(Wavelength.Wave1490, batches.get(1).wave);
		assertEquals(PonController.AttenuationRange.Range1, batches.get(1).range);
		// a range change right after a full batch starts a group in the new range
		for (int i = 0; i < 8; i++)
			controller.analysePonProtocol(listener, frame(3, 0, 100));
		for (int i = 0; i < 9; i++)
			controller.analysePonProtocol(listener, frame(4, 0, 300));
		assertEquals(4, batches.size());
		// Range code 4 maps to Range3, just as code 3 maps to Range2 and code 2 to Range1 above.
		assertEquals(PonController.AttenuationRange.Range3, batches.get(3).range);
		assertEquals(300, batches.get(3).duration);
	}

	@Test
	public void calibrationFactorIsSavedAndApplied() throws Exception {
		File calib = new File(tmp.getRoot(), "data2/PonCalibFile");
		System.setProperty("watermelon.root", tmp.getRoot().getPath());
		System.setProperty("watermelon.serial.module", new File(tmp.getRoot(), "tty").getPath());
		PonMeter meter = new PonMeter();
		// The first reading for this setting is -30 dBm, as asserted below.
		meter.set("0:3:1000");
		meter.start();
		final BlockingQueue<String> status = new LinkedBlockingQueue<String>();
		final BlockingQueue<WavelengthReading> readings = new LinkedBlockingQueue<WavelengthReading>();
		try {
			assertTrue(WavelengthDevice.start(new WavelengthDevice.WavelengthListener() {
				public void onStatus(String title, String msg, boolean success) {
					status.add(success + " " + title);
				}

				public void onReading(WavelengthReading reading) {
					readings.add(reading);
				}
			}));
			WavelengthReading reading = readings.poll(5, TimeUnit.SECONDS);
			assertNotNull(reading);
			assertEquals(-30.0, reading.dbmValue, 0.01);
			// a known -10 dBm on 1310 nm in range 3 sets the factor to 100 nW per count
			WavelengthDevice.configureWavelength(Wavelength.Wave1310, -10f);
			// The listener queues success and title joined by a space, so the prefix checks
			// success and the whole string serves as the failure message.
			String result = status.poll(5, TimeUnit.SECONDS);
			assertNotNull(result);
			assertTrue(result, result.startsWith("true"));
			assertTrue(new String(PonFileUtils.readBytes(calib)).contains("\"wave1310CalibrationValue\":100.0"));
			// Readings queued before the calibration still show -30 dBm, so up to twenty more are
			// drawn until one is within 0.01 of -10.
			for (int i = 0; i < 20 && Math.abs(reading.dbmValue + 10) > 0.01; i++)
				reading = readings.poll(5, TimeUnit.SECONDS);
			assertEquals(-10.0, reading.dbmValue, 0.01);
		} finally {
			WavelengthDevice.isRunning();
			meter.close();
		}
	}
}
