/*
 * Checks the index configuration screen against the local ONU set up by OnuScreenTestBase. In GPON
 * mode it must fill the serial field and end with the expected dialog after the setting button is
 * clicked, and in EPON mode it must refuse with a dialog as it opens.
 */
package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import app.onu.state.OnuState;

import com.ralvivan.function.newonu.indexConfig.ConfigActivity;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Index configuration: on a GPON ONU it shows the serial number and writes the profile; any other mode is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexConfigScreenTest extends OnuScreenTestBase {
	@Test
	public void showsSerialNumber_thenWritesTheProfile() throws Exception {
		// Build.SERIAL is a static field, so it is set through ReflectionHelpers before the ONU is
		// powered and the screen is built.
		ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", "ab12cd34ef");
		initOnu();
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		EditText sn = a.findViewById(R.id.et_tr069_sn);
		// The serial field is filled by background work, so the test waits for any text rather
		// than a fixed value.
		await(() -> sn.length() > 0);
		a.findViewById(R.id.btn_setting).performClick();
		// Waits for a message with the expected prefix first, so an earlier dialog does not end
		// the wait, and then compares the whole text.
		await(() -> dialogMessage() != null && dialogMessage().startsWith("设置"));
		assertEquals("设置完成需要重启ONU", dialogMessage());
	}

	@Test
	public void eponModeIsRefused() {
		// The EPON mode is set on OnuState and initOnu is skipped; that is enough for the screen
		// to refuse on creation.
		OnuState.getInstance().setMode(OnuEnums.PonType.EPON);
		Robolectric.buildActivity(ConfigActivity.class).setup();
		assertEquals("请切换到GPON状态执行工厂配置!", dialogMessage());
	}
}
