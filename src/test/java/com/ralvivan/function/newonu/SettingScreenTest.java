/*
 * Checks the ONU settings screen's authentication and WAN tabs against the local ONU. Every result
 * is judged from the values the ONU server holds, not only from the screen, and the tests wait
 * with await because the screen loads and writes in the background.
 */
package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.ralvivan.function.newonu.setting.SettingActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ONU settings: the auth tab reads the LOID from the ONU, refuses an empty one, writes a new one; the WAN tab shows each WAN's state and deletes a WAN.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest extends OnuScreenTestBase {
	@Test
	public void authTab_showsLoid_refusesEmpty_writesNew() throws Exception {
		initOnu();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The fragment's view may not exist yet, so the test checks for null before reading the
		// field.
		await(() -> a.findViewById(R.id.et_frag_onusetting_loid) != null
				&& ((EditText) a.findViewById(R.id.et_frag_onusetting_loid)).length() > 0);
		EditText loid = a.findViewById(R.id.et_frag_onusetting_loid);
		assertEquals("loid01", loid.getText().toString());

		// An empty LOID must be refused with a dialog and not sent.
		loid.setText("");
		a.findViewById(R.id.btn_frag_onusetting_loid).performClick();
		assertEquals(a.getString(R.string.id_LOIDNotAllowNull), dialogMessage());

		Thread.sleep(600); // the buttons ignore a second click within 500 ms
		loid.setText("loid77");
		a.findViewById(R.id.btn_frag_onusetting_loid).performClick();
		// Success is judged from the LOID the ONU stores, not from the screen.
		await(() -> "loid77".equals(onu.get("GPON_LOIDAuth", "LOID")));
	}

	@Test
	public void wanTab_deletesTheChosenWanOnTheOnu() throws Exception {
		Map<String, String> internet = new LinkedHashMap<>();
		internet.put("ServiceList", "INTERNET");
		internet.put("WanMode", "Route");
		onu.addWan(internet);
		// The first WAN, TR069 from the base setup, is marked Connected, and the INTERNET one has
		// no status.
		onu.wans().get(0).put("ConnectionStatus", "Connected");
		initOnu();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
		await(() -> a.findViewById(R.id.lv_onu_wanshow) != null
				&& ((ListView) a.findViewById(R.id.lv_onu_wanshow)).getCount() == 2);
		ListView list = a.findViewById(R.id.lv_onu_wanshow);
		// getView builds a new row for position 0, which is used to read its connection state.
		assertEquals(a.getString(R.string.id_OnuWanConnState_Connected), ((android.widget.TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_item_onu_setting_wanshow_conn_state)).getText().toString());
		// Deleting row 1, the INTERNET WAN, and confirming must leave only the TR069 WAN on the
		// ONU.
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_item_onu_setting_wanshow_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		await(() -> onu.wans().size() == 1);
		assertEquals("TR069", onu.wans().get(0).get("ServiceList"));
	}

	@Test
	public void wanTab_refusesAFifthWan() throws Exception {
		// These three plus the TR069 WAN from setup make four, so asking for another must show the
		// limit dialog.
		for (String service : new String[] {"INTERNET", "VOIP", "OTHER"}) {
			Map<String, String> w = new LinkedHashMap<>();
			w.put("ServiceList", service);
			onu.addWan(w);
		}
		initOnu();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
		await(() -> a.findViewById(R.id.lv_onu_wanshow) != null
				&& ((ListView) a.findViewById(R.id.lv_onu_wanshow)).getCount() == 4);
		a.findViewById(R.id.btn_wan_new).performClick();
		// This dialog uses the app's own R.id.message, not android.R.id.message, so
		// dialogMessage() would not find its text.
		assertEquals(a.getString(R.string.id_OnuWanCountMax4),
				((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}
}
