/*
 * Opens ZeroActivity after initOnu, waits for it to fill the LOID and GPON SN fields from the ONU,
 * then presses start twice. The first press has both LOID and password empty and gets the refusal
 * dialog. The second has a new LOID while the fixture reports the optical link down.
 */
package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralvivan.function.newonu.zero.ZeroActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Zero configuration: shows the ONU's LOID and SN, and asks for a LOID or password before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeroScreenTest extends OnuScreenTestBase {
	@Test
	public void showsOnuIdentity_refusesStartWithoutLoid() throws Exception {
		initOnu();
		ZeroActivity a = Robolectric.buildActivity(ZeroActivity.class).setup().get();
		EditText loid = a.findViewById(R.id.et_act_onu_acs_config_loid);
		// The fields are filled after an asynchronous read, so the test waits for text; loid01 and
		// ABCD12345678 are the fixture's values.
		await(() -> loid.length() > 0);
		assertEquals("loid01", loid.getText().toString());
		assertEquals("ABCD12345678", ((EditText) a.findViewById(R.id.et_act_onu_acs_config_gpon_sn)).getText().toString());

		// The password is cleared too, because the refusal asks for either one and would not
		// appear if one were present.
		loid.setText("");
		((EditText) a.findViewById(R.id.et_act_onu_acs_config_gpon_pwd)).setText("");
		a.findViewById(R.id.btn_act_onu_acs_config_start).performClick();
		assertEquals("请输入LOID或者Password！", dialogMessage());
	}

	@Test
	public void writesTheLoid_thenStopsWithoutFibre() throws Exception {
		// Reports the link down before initOnu, so start stops at the fibre check; the last
		// assertion shows the LOID was still written before that stop.
		onu.set("XPON_Common", "phyStatus", "down");
		initOnu();
		ZeroActivity a = Robolectric.buildActivity(ZeroActivity.class).setup().get();
		EditText loid = a.findViewById(R.id.et_act_onu_acs_config_loid);
		await(() -> loid.length() > 0);
		loid.setText("loid42");
		a.findViewById(R.id.btn_act_onu_acs_config_start).performClick();
		// Polled, because the fibre message appears only after the LOID write has gone through.
		await(() -> "请接入光纤".equals(dialogMessage()));
		assertEquals("loid42", onu.get("GPON_LOIDAuth", "LOID"));
	}
}
