/*
 * Enables feature O, opens HomeActivity and checks the launcher grid and two effects of ONU
 * start-up: ConfigActivity being started and OnuService being started. The @After clears
 * DeviceConfig so the saved configuration does not carry into later tests.
 */
package com.ralvivan.function.newonu.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.ralvivan.function.newonu.OnuScreenTestBase;
import com.ralvivan.function.newonu.indexConfig.ConfigActivity;
import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.function.testFrame.Features;
import com.ralvivan.function.util.ScrollLayout;
import com.ralvivan.watermelon.R;

import io.text.util.config.DeviceConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends OnuScreenTestBase {

	@After
	public void clearConfiguration() {
		DeviceConfig.clear();
	}

	@Test
	public void initialisesTheOnuThenListsItsChildrenAndStartsTheService() throws Exception {
		Features.enable("O");

		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The ScrollLayout's first child is the first grid page; with feature O on it holds two
		// entries.
		GridView grid = (GridView) ((ScrollLayout) home.findViewById(R.id.TestFrame)).getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		// Uses peek, not get, so polling leaves the intent in place for the assertion on the next
		// line.
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(ConfigActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Intent service = shadowOf(home.getApplication()).getNextStartedService();
		assertEquals(OnuService.class.getName(), service.getComponent().getClassName());
	}
}
