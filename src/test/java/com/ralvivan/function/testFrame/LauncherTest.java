/*
 * Tests the launcher grid, its refresh on a broadcast, and the settings action that reloads the
 * function configuration. The grid's entries come from FuncRegistry, which is built from the saved
 * DeviceConfig. With nothing saved, the DMM entry is disabled and clicking it starts nothing,
 * while the FTP client entry opens ActivityFtpConfig. Saving a configuration with feature code D
 * and then sending ACTION_FUNCTION_CHANGED must enable DMM. Reloading from a local update server
 * must show the not-registered message and leave feature D off.
 */
package com.ralvivan.function.testFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ralvivan.function.ftp.activity.ActivityFtpConfig;
import com.ralvivan.function.service.SenterServices;
import com.ralvivan.function.testFrame.vo.FunctionListVo;
import com.ralvivan.watermelon.R;

import com.ralvivan.support.openapi.DeviceFactory.Device.DeviceFeature;

import io.text.util.config.DeviceConfig;
import io.text.util.config.bean.ConfigResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Clears the saved configuration and rebuilds the registry, so no test inherits features saved
	 * by another.
	 */
	@After
	public void tearDown() {
		DeviceConfig.clear();
		FuncRegistry.init();
	}

	/**
	 * Finds an entry by its displayed title rather than a fixed index, so the tests do not depend
	 * on registry order. A missing title fails with its text.
	 */
	private static int position(ListAdapter adapter, int titleRes, ActivityFrame frame) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((FuncInfo) adapter.getItem(i)).getTitle().equals(frame.getString(titleRes))) {
				return i;
			}
		}
		throw new AssertionError("no entry " + frame.getString(titleRes));
	}

	@Test
	public void opensUngatedEntriesAndLeavesGatedOnesDisabled() {
		FuncRegistry.init();
		ActivityFrame frame = Robolectric.buildActivity(ActivityFrame.class).setup().get();
		// Building the launcher also starts SenterServices.
		assertEquals(SenterServices.class.getName(), shadowOf(frame).getNextStartedService().getComponent().getClassName());
		GridView grid = findGrid(frame.findViewById(R.id.TestFrame));
		ListAdapter adapter = grid.getAdapter();

		int dmm = position(adapter, R.string.icon_Dmm, frame);
		assertFalse(adapter.isEnabled(dmm));
		// performItemClick reaches the grid's listener even for a disabled item, so the null
		// intent shows the listener itself ignores it.
		grid.performItemClick(null, dmm, dmm);
		assertNull(shadowOf(frame).getNextStartedActivity());

		int ftp = position(adapter, R.string.icon_FtpClient, frame);
		assertTrue(adapter.isEnabled(ftp));
		grid.performItemClick(null, ftp, ftp);
		assertEquals(ActivityFtpConfig.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void functionChangedBroadcastRebuildsTheGridFromTheSavedConfiguration() {
		ActivityFrame frame = Robolectric.buildActivity(ActivityFrame.class).setup().get();
		FunctionListVo dmmFeature = new FunctionListVo();
		dmmFeature.setFunction_encode("D");
		ConfigResponse config = new ConfigResponse();
		config.setCode(1);
		config.setData(Collections.singletonList(dmmFeature));
		// The activity was built before this save, so only the broadcast below can bring the new
		// configuration into the grid.
		DeviceConfig.save(config);

		frame.sendBroadcast(new Intent(ActivityFrame.ACTION_FUNCTION_CHANGED));
		// The receiver's work runs on the main looper. The grid is looked up again afterwards in
		// case the rebuild replaced its adapter.
		ShadowLooper.idleMainLooper();
		ListAdapter adapter = findGrid(frame.findViewById(R.id.TestFrame)).getAdapter();
		assertTrue(adapter.isEnabled(position(adapter, R.string.icon_Dmm, frame)));
	}

	@Test
	public void reloadingTheFunctionConfigurationAnswersNotRegistered() throws Exception {
		UpdateServer server = new UpdateServer(0);
		// The server takes a free port, and the reload is pointed at it through the update URL
		// property, which is cleared in finally.
		System.setProperty("watermelon.update.url", "http://127.0.0.1:" + server.start() + "/AppMarket/phone/phone_getFunctionParam.action");
		try {
			ActivitySoftSetting settings = Robolectric.buildActivity(ActivitySoftSetting.class).setup().get();
			Preference reload = settings.findPreference("Key_SoftSettings_ReloadFunctions");
			// Invokes the preference's click listener directly. The answer arrives later, so the
			// loop waits up to 100 rounds of 50 ms for a dialog.
			reload.getOnPreferenceClickListener().onPreferenceClick(reload);
			AlertDialog dialog = null;
			for (int i = 0; i < 100 && dialog == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
			}
			assertEquals(settings.getString(R.string.strLoadFunConfigFailNoRegister), shadowOf(dialog).getMessage().toString());
			// The refused reload must not have saved feature D.
			assertFalse(new DeviceConfig().hasFeature(DeviceFeature.D));
		} finally {
			server.stop();
			System.clearProperty("watermelon.update.url");
		}
	}

	/**
	 * Searches the view tree depth first for the first GridView and returns null when there is
	 * none.
	 */
	private static GridView findGrid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
				if (grid != null) {
					return grid;
				}
			}
		}
		return null;
	}
}
