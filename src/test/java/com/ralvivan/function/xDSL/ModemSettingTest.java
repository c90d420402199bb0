package com.ralvivan.function.xDSL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.xDSL.service.XdslServiceRun;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.text.util.config.DeviceConfig;
import io.text.util.config.bean.ConfigResponse;

/** Modem settings: the ADSL PVC slots read from the modem and a changed PVC sent to it, an ADSL mode change that ends; the VDSL modes chosen sent as commands; a PPPoA report that keeps the saved account. */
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

	@Test
	public void modeChangeThatKeepsTheStandardEndsItsWait() throws Exception {
		run.modem.banner = "BCM96338 ADSL Router";
		run.modem.values.put("mode", "Multimode");
		XdslServiceRun.session();
		final ActivityModemSetting setting = open(Robolectric.buildActivity(ActivityModemSetting.class));
		final Spinner mode = setting.findViewById(R.id.spinModemMode);
		await(() -> mode.getSelectedItemPosition() == 1);
		// the two-argument form: Robolectric's setSelection(int) tells the listener itself, then the spinner tells it again
		mode.setSelection(0, false);
		await(() -> run.modem.commands.contains("adsl profile --save"));
		String done = setting.getString(R.string.idOperationSucceeded);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chosenModesReachTheModemWithProfilesOnlyUnderVdsl2() throws Exception {
		XdslServiceRun.session();
		VDActivityModemSettingRouting setting = open(Robolectric.buildActivity(VDActivityModemSettingRouting.class));
		setting.getSupportActionBar().getTabAt(1).select();
		ShadowLooper.idleMainLooper();
		setting.findViewById(R.id.button_default).performClick();
		((CheckBox) setting.findViewById(R.id.checkBox_vdsl2)).setChecked(false);
		setting.findViewById(R.id.button_SetMode).performClick();
		await(() -> run.modem.commands.contains("adsl profile --save"));
		assertEquals(run.modem.commands.indexOf("adsl configure --mod dlt2pe") + 1, run.modem.commands.indexOf("adsl profile --save"));
		assertFalse(run.modem.commands.toString().contains("--profile 8a"));
	}

	@Test
	public void modeSettingTabsComeBackWhenTheScreenIsRecreated() throws Exception {
		XdslServiceRun.session();
		ActivityController<VDActivityModemSettingRouting> screen = Robolectric.buildActivity(VDActivityModemSettingRouting.class);
		open(screen).getSupportActionBar().getTabAt(1).select();
		ShadowLooper.idleMainLooper();
		screen.recreate();
		assertEquals(2, screen.get().getSupportActionBar().getTabCount());
	}

	@Test
	public void pppoaReportKeepsTheSavedAccountWhileAnotherModeWasLoaded() throws Exception {
		ConfigResponse config = new ConfigResponse();
		config.setModelCode("03"); // the routing PVC tab
		DeviceConfig.save(config);
		Context app = RuntimeEnvironment.getApplication();
		StorageUtils.setConfigStringLiteral(app, "key_config_usernameString", "user1");
		StorageUtils.setConfigStringLiteral(app, "key_config_passwrodString", "pass1");
		StorageUtils.setIntSetting(app, "key_config_mode", R.id.radioButton_ipoe);
		run.modem.pvcs.clear();
		run.modem.pvcs.put("pppoa-1", new String[]{"0", "32", "Up", "0.0.0.0"});
		XdslServiceRun.session();
		VDActivityModemSettingRouting setting = open(Robolectric.buildActivity(VDActivityModemSettingRouting.class));
		RadioButton route = setting.findViewById(R.id.radioButton_route);
		await(route::isChecked);
		assertEquals("user1", StorageUtils.getConfigString(app, "key_config_usernameString"));
		assertEquals("pass1", StorageUtils.getConfigString(app, "key_config_passwrodString"));
	}
}
