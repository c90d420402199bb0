package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralvivan.function.newonu.setting.SettingActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ONU settings, auth tab: reads the LOID from the ONU, refuses an empty one, writes a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest extends OnuScreenTestBase {
	@Test
	public void authTab_showsLoid_refusesEmpty_writesNew() throws Exception {
		initOnu();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		await(() -> a.findViewById(R.id.et_frag_onusetting_loid) != null
				&& ((EditText) a.findViewById(R.id.et_frag_onusetting_loid)).length() > 0);
		EditText loid = a.findViewById(R.id.et_frag_onusetting_loid);
		assertEquals("loid01", loid.getText().toString());

		loid.setText("");
		a.findViewById(R.id.btn_frag_onusetting_loid).performClick();
		assertEquals(a.getString(R.string.id_LOIDNotAllowNull), dialogMessage());

		Thread.sleep(600); // the buttons ignore a second click within 500 ms
		loid.setText("loid77");
		a.findViewById(R.id.btn_frag_onusetting_loid).performClick();
		await(() -> "loid77".equals(onu.get("GPON_LOIDAuth", "LOID")));
	}
}
