/*
 * Opens the ActionBar-tabbed ONU activities, waits until page() contains an expected value,
 * switches tab with setSelectedNavigationItem and waits again. page() flattens the ListFragment in
 * fl_onu_tab_content into item=value lines, so one contains check can match a label together with
 * its value.
 */
package com.ralvivan.function.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.ralvivan.function.newonu.OnuScreenTestBase;
import com.ralvivan.function.onu.setting.ActOnuSetting;
import com.ralvivan.function.onu.simulation.ActOnuSimulation;
import com.ralvivan.function.onu.status.ActOnuStatusInfo;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The tabbed ONU screens show the stand-in ONU's values on their pages. */
@RunWith(RobolectricTestRunner.class)
public class OnuTabScreensTest extends OnuScreenTestBase {
	/** The item/value rows of the page shown in the tab container. */
	static String page(Activity a) {
		ListFragment f = (ListFragment) a.getFragmentManager().findFragmentById(R.id.fl_onu_tab_content);
		StringBuilder sb = new StringBuilder();
		// Yields an empty string while the fragment or its view is missing, so callers polling
		// through await simply try again.
		ListAdapter ad = f == null || f.getView() == null ? null : f.getListAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Each adapter item is cast to a map and read by its item and value keys.
			Map<?, ?> row = (Map<?, ?>) ad.getItem(i);
			sb.append(row.get("item")).append('=').append(row.get("value")).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void statusShowsTheOnuLinkAndItsWans() throws Exception {
		initOnu();
		ActOnuStatusInfo a = Robolectric.buildActivity(ActOnuStatusInfo.class).setup().get();
		await(() -> page(a).contains("ABCD12345678"));
		assertTrue(page(a), page(a).contains("PON type=GPON"));
		// Tab 1 is where the TR069 and VLAN rows appear.
		a.getActionBar().setSelectedNavigationItem(1);
		await(() -> page(a).contains("TR069"));
		assertTrue(page(a), page(a).contains("VLAN TAG 46"));
	}

	@Test
	public void simulationInitialisesTheOnuFirstThenShowsIt() throws Exception {
		ActOnuSimulation a = Robolectric.buildActivity(ActOnuSimulation.class).setup().get();
		// The screen first starts ActOnuInit; initOnu brings the ONU up in its place before the
		// result is delivered.
		Intent init = shadowOf(a).getNextStartedActivity();
		assertEquals(ActOnuInit.class.getName(), init.getComponent().getClassName());
		initOnu();
		// Delivering RESULT_OK for that intent lets the screen go on to show its pages.
		shadowOf(a).receiveResult(init, Activity.RESULT_OK, null);
		await(() -> page(a).contains("ABCD12345678"));
		a.getActionBar().setSelectedNavigationItem(1);
		await(() -> page(a).contains("LOID=loid01"));
	}

	@Test
	public void settingShowsAuthAndOpensManufactureOnItsCode() throws Exception {
		initOnu();
		ActOnuSetting a = Robolectric.buildActivity(ActOnuSetting.class).setup().get();
		await(() -> page(a).contains("LOID=loid01"));
		// A fixed key sequence ending in pound, sent as key-downs only, makes the screen start
		// ActOnuManufactureSetting.
		for (int key : new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_8,
				KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_POUND}) {
			a.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertEquals(ActOnuManufactureSetting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
