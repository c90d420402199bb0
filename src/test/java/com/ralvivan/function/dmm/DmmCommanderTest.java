package com.ralvivan.function.dmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralvivan.function.dmm.DmmCommander.DmmResult;
import com.ralvivan.function.dmm.DmmCommander.DmmResult.StatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.DmmMeter;

/** The DMM driver against the stand-in meter on a pty. */
@RunWith(RobolectricTestRunner.class)
public class DmmCommanderTest {
	private DmmMeter meter;
	private DmmCommander commander;

	@Before
	public void setUp() {
		meter = new DmmMeter();
		meter.start();
		commander = DmmCommander.newInstance();
	}

	@After
	public void tearDown() {
		commander.release();
		meter.close();
	}

	@Test
	public void scalesEachReadingFromItsFrame() {
		// Each reading has its own scale: raw 12345 shows as 12.3, 220049 as 220.0 and 2346 as
		// 23.5; status 0x07 reads back as Negtive.
		meter.set(DmmMeter.DC, 0x07, 12345);
		meter.set(DmmMeter.AC, 0x06, 220049);
		meter.set(DmmMeter.LR, 0x00, 2346);
		DmmResult dc = commander.readDc();
		assertEquals(StatusCode.Negtive, dc.getStatus());
		assertEquals("12.3", dc.getText());
		assertEquals("220.0", commander.readAc().getText());
		assertEquals("23.5", commander.readLr().getText());
		// Capacitance and insulation come from the meter's default replies.
		assertEquals("25.0", commander.readCp().getText());
		assertEquals("500.0", commander.readIs().getText());
		assertEquals(StatusCode.Safety, commander.readIfCanExit().getStatus());
	}

	@Test
	public void retriesACheckErrorWithTheSameRequest() {
		// An 0xFC error makes the driver repeat the same LR request once, then return null.
		meter.setError(DmmMeter.LR, 0xFC);
		assertNull(commander.readLr());
		assertEquals(Arrays.asList(DmmMeter.LR, DmmMeter.LR), meter.requests());
	}

	@Test
	public void refusesAFunctionTheMeterLacksAndKeepsUnknownStatusCodes() {
		meter.setError(DmmMeter.CP, 0xFB);
		try {
			// For 0xFB the driver throws IllegalAccessError instead of returning a result.
			commander.readCp();
			fail();
		} catch (IllegalAccessError expected) {
		}
		meter.set(DmmMeter.IS, 0x33, 0);
		DmmResult result = commander.readIs();
		// An unknown code is still kept by getCode, while getStatus throws because it matches no
		// StatusCode.
		assertEquals(0x33, result.getCode());
		try {
			result.getStatus();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void reopensAfterCloseButNotAfterRelease() {
		// close leaves the driver reusable: the next read opens it again.
		commander.close();
		assertEquals(StatusCode.Safety, commander.readIfCanExit().getStatus());
		commander.release();
		// After release every read returns null.
		assertNull(commander.readIfCanExit());
		meter.silence(DmmMeter.AC);
		commander = DmmCommander.newInstance();
		// A fresh driver returns null when the meter never answers.
		assertNull(commander.readAc());
	}
}
