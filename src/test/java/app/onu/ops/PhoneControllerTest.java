package app.onu.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.device.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import standin.PhoneBoard;

/** The phone board driver against the stand-in board. */
@RunWith(RobolectricTestRunner.class)
public class PhoneControllerTest {
	private PhoneBoard board;
	private final PhoneController phone = PhoneController.getInstance();

	@Before
	public void setUp() {
		board = new PhoneBoard();
		board.start();
	}

	@After
	public void tearDown() {
		// selfTest runs before the board closes so each test ends the singleton against a live
		// board; with a silent board it leaves the phone unpowered.
		phone.selfTest();
		board.close();
	}

	@Test
	public void dialsAndHearsTheRinging() throws Exception {
		assertTrue(phone.readSignal());
		assertTrue(DeviceInfo.getInstance().isPhonePowered());
		List<Integer> rings = Collections.synchronizedList(new ArrayList<>());
		// Ring events arrive on another thread, hence the synchronized list.
		phone.setListener(rings::add);
		assertTrue(phone.fetchInventory());
		assertTrue(phone.reboot());
		assertTrue(phone.checkStatus());
		assertTrue(phone.isRegistered());
		assertTrue(phone.isOnline());
		board.ring();
		board.ringEnd();
		// Polls for up to about two seconds until both ring events, 1 then 0, have arrived.
		for (int i = 0; i < 200 && rings.size() < 2; i++) {
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList(1, 0), rings);
		assertTrue(phone.measurePower());
		// Requests can reach the board after measurePower returns, so this waits until all six are
		// recorded.
		for (int i = 0; i < 200 && board.requests().size() < 6; i++) {
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList("daca", "dbcb", "ef35", "ef23", "dccc", "deae"), board.requests());
	}

	@Test
	public void retriesAnUnansweredCommandThenGivesUp() throws Exception {
		board.setSilent(true);
		phone.readSignal();
		try {
			// With no reply the same request is sent three times, then isBusy throws
			// TimeoutException.
			phone.isBusy();
			fail();
		} catch (TimeoutException expected) {
		}
		assertEquals(Collections.nCopies(3, "ef30"), board.requests());
		phone.selfTest();
		assertFalse(DeviceInfo.getInstance().isPhonePowered());
		try {
			// Once selfTest has marked the phone unpowered, isBusy throws IllegalStateException
			// instead of sending.
			phone.isBusy();
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
