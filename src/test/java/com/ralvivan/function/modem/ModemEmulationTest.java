/*
 * Puts a mode value and one PVC entry into run.modem, opens the modem screen through
 * XdslTestBase.open, and polls with await until the screen shows them. Slot 0 is checked for the
 * screen's own value of 8.
 */
package com.ralvivan.function.modem;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ralvivan.function.xDSL.XdslTestBase;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Modem emulation starts the xDSL service itself and shows the standard and PVC slots the modem reports. */
@RunWith(RobolectricTestRunner.class)
public class ModemEmulationTest extends XdslTestBase {
	/**
	 * Reads the current text of a TextView by id; it is used inside await lambdas, so the text is
	 * read again on every poll.
	 */
	static String text(ActivityModem screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStandardAndPvcsOfTheModem() throws Exception {
		run.modem.values.put("mode", "ADSL2+");
		// The test expects entry aal5-3 to land in slot 2, with its first two values shown as VPI
		// 1 and VCI 33.
		run.modem.pvcs.put("aal5-3", new String[]{"1", "33", "Up", "0.0.0.0"});
		final ActivityModem modem = open(Robolectric.buildActivity(ActivityModem.class));
		await(() -> "33".equals(text(modem, R.id.VCI2)));
		assertEquals("1", text(modem, R.id.VPI2));
		// Slot 0 was given no entry and must show 8.
		assertEquals("8", text(modem, R.id.VPI0));
		await(() -> "ADSL2+".equals(text(modem, R.id.ModemStand)));
	}
}
