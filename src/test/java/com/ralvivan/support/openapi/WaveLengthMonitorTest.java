/*
 * Sets powers per wavelength for the optical power meter, starts the singleton WaveLengthMonitor
 * on 1550 nm and then on 1310 nm, and checks each reading. tearDown stops the singleton and clears
 * the property, so later tests start clean.
 */
package com.ralvivan.support.openapi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK power monitor against the stand-in optical power meter. */
@RunWith(RobolectricTestRunner.class)
public class WaveLengthMonitorTest {
	@After
	public void tearDown() {
		WaveLengthMonitor.getInstance().stop();
		System.clearProperty("watermelon.standin.opm");
	}

	@Test
	public void readsPowerOfTheStartedWavelength() throws Exception {
		// Comma-separated pairs of wavelength and dBm; 1550 gives the -20 read below.
		System.setProperty("watermelon.standin.opm", "1310:-7.5,1550:-20");
		WaveLengthMonitor monitor = WaveLengthMonitor.getInstance();
		assertTrue(monitor.start(WaveLengthMonitor.WaveLength.WL1550nm));
		WaveLengthMonitor.WaveReading reading = monitor.pollReading();
		assertEquals(WaveLengthMonitor.WaveLength.WL1550nm, reading.getWavelength());
		assertEquals(-20, reading.getPower(), 0.001);
		assertTrue(monitor.start(WaveLengthMonitor.WaveLength.WL1310nm));
		// a 1550 reading queued before the switch may come first
		reading = monitor.pollReading();
		if (reading.getWavelength() != WaveLengthMonitor.WaveLength.WL1310nm)
			reading = monitor.pollReading();
		assertEquals(-7.5, reading.getPower(), 0.001);
	}
}
