/*
 * Seeds the fixture's Cwmp_Entry status values, initialises the ONU, switches
 * FuncRegistry.onuEnabled on and opens StatusActivity. It then moves the ViewPager to page 2 and
 * reads the rows of that fragment's link list through the adapter.
 */
package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvivan.function.newonu.status.StatusActivity;
import com.ralvivan.function.testFrame.FuncRegistry;
import com.ralvivan.watermelon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ONU status: with the ONU running and the feature on, five tabs; the TR-069 tab reads the ONU's CWMP entry.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest extends OnuScreenTestBase {
	@After
	public void featureOff() {
		// The flag is static and is switched on inside the test, so it is reset even when an
		// assertion fails. Otherwise later tests in the same JVM would still see the feature on.
		FuncRegistry.onuEnabled = false;
	}

	/**
	 * Builds the row through the adapter with no convertView, so the text comes from a fresh
	 * binding of that row whether or not it is on screen.
	 */
	private static String value(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_value)).getText().toString();
	}

	@Test
	public void tr069Tab_showsTheOnusInformAndConnectionState() throws Exception {
		// Set before initOnu so both values are already on the ONU when the screen queries it.
		onu.set("Cwmp_Entry", "Inform_Status", "REPORTED_SUCCESS");
		onu.set("Cwmp_Entry", "ConnReq_Status", "CONN_REQ_FAIL");
		initOnu();
		// Switched on before the activity is built, because the tab count is asserted straight
		// after setup.
		FuncRegistry.onuEnabled = true;
		StatusActivity a = Robolectric.buildActivity(StatusActivity.class).setup().get();
		assertEquals(5, ((TabLayout) a.findViewById(R.id.tab_page_indicator)).getTabCount());
		((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
		// The pager creates its fragments lazily, so each poll looks up fragment 2 and its view
		// again instead of holding them from a first lookup.
		await(() -> {
			ListView list = a.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.lv_onustatus_link);
			return list.getCount() == 3;
		});
		ListView list = a.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.lv_onustatus_link);
		// The rows come out in the reverse order of the seeding: row 0 is the connection request
		// (CONN_REQ_FAIL gives key_onu_itms_conn_fail) and row 1 is the inform (REPORTED_SUCCESS
		// gives key_onu_inform_success).
		assertEquals(a.getString(R.string.key_onu_itms_conn_fail), value(list, 0));
		assertEquals(a.getString(R.string.key_onu_inform_success), value(list, 1));
	}
}
