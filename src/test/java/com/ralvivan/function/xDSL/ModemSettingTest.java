package com.ralvivan.function.xDSL;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralvivan.function.xDSL.service.XdslServiceRun;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ADSL modem settings: the PVC slots read from the modem, and a changed PVC sent to it as a command. */
@RunWith(RobolectricTestRunner.class)
public class ModemSettingTest extends XdslTestBase {
	@Test
	public void changedPvcReachesTheModem() throws Exception {
		run.modem.banner = "BCM96338 ADSL Router";
		XdslServiceRun.session();
		final ActivityModemSetting setting = open(Robolectric.buildActivity(ActivityModemSetting.class));
		final EditText vpi = setting.findViewById(R.id.vpi1);
		final EditText vci = setting.findViewById(R.id.vci1);
		await(() -> "35".equals(vci.getText().toString()));
		assertEquals("0", vpi.getText().toString());
		vpi.setText("1");
		vci.setText("100");
		setting.findViewById(R.id.pvc1).performClick();
		await(() -> run.modem.commands.contains("modify atm vc intf ifname aal5-2 vpi 1 vci 100"));
		await(() -> "100".equals(run.modem.pvcs.get("aal5-2")[1]));
	}
}
