/*
 * Checks what FsmMainActivity does on start once FsmModule.start is running. The menu shows eight
 * tiles, BaseLogic.dbReady is set, the minimum image preference is stored as "40.0", channeldb.db
 * exists, notification 100 is posted and FsmGpioControlService is started. Tile 2 then opens
 * PinpuAnalyseActivity.
 */
package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.GridView;

import com.ralvivan.function.fsm.autotest.BaseLogic;
import com.ralvivan.function.fsm.fieldstrengthmeter.FsmMainActivity;
import com.ralvivan.function.fsm.fieldstrengthmeter.PinpuAnalyseActivity;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FsmMainActivityTest {

	@Test
	public void menuPreparesDatabaseAndOpensDevice() throws Exception {
		FsmModule.start();
		FsmMainActivity activity = Robolectric.buildActivity(FsmMainActivity.class).setup().get();
		// Idling the main looper runs the start-up work the activity posted, before any of it is
		// checked.
		ShadowLooper.idleMainLooper();

		GridView grid = (GridView) activity.findViewById(R.id.MainActivityGrid);
		assertEquals(8, grid.getAdapter().getCount());
		assertTrue(BaseLogic.dbReady);
		assertEquals("40.0", AppConfig.loadPreference(activity, AppConfig.minImageKey));
		assertTrue(activity.getDatabasePath("channeldb.db").exists());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(100));
		// getNextStartedService takes the recorded service start off the queue, so each start can
		// be checked only once.
		assertEquals(FsmGpioControlService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// The click goes through the shadow, so the grid's item listener handles it as if the tile
		// were tapped.
		shadowOf(grid).performItemClick(2);
		assertEquals(PinpuAnalyseActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
