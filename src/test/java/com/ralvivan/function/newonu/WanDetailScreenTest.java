package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.ralvivan.function.newonu.setting.WanDetailActivity;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The WAN form: its checks, a new WAN written to the ONU through the ONU layer, and a WAN handed to it in a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class WanDetailScreenTest extends OnuScreenTestBase {

	private WanDetailActivity open() {
		initOnu();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, WanDetailActivity.class)
				.putExtra("key_alert_wan", false)
				.putParcelableArrayListExtra("key_wan_instances", new ArrayList<Wan>());
		return Robolectric.buildActivity(WanDetailActivity.class, intent).setup().get();
	}

	private static void type(WanDetailActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void staticWan_badIpOrForeignGateway_showsItsMessage() throws Exception {
		WanDetailActivity a = open();
		((Spinner) a.findViewById(R.id.spin_onu_wan_detail_wan_mode)).setSelection(0);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		type(a, R.id.et_onu_wan_detail_ip, "192.168.1.300");
		a.findViewById(R.id.btn_onu_detail_create).performClick();
		assertEquals(a.getString(R.string.id_IP_UnmatchedRule), dialogMessage());
		Thread.sleep(600); // the button ignores a second click within 500 ms

		type(a, R.id.et_onu_wan_detail_ip, "192.168.1.10");
		type(a, R.id.et_onu_wan_detail_netmask, "255.255.255.0");
		type(a, R.id.et_onu_wan_detail_netgate, "192.168.2.1");
		a.findViewById(R.id.btn_onu_detail_create).performClick();
		assertEquals(a.getString(R.string.id_OnuWan_RetrySetGate), dialogMessage());
		assertTrue(onu.wans().size() == 1);
	}

	@Test
	public void pppoeWan_isCreatedOnTheOnu() throws Exception {
		WanDetailActivity a = open();
		((Spinner) a.findViewById(R.id.spin_onu_wan_detail_wan_mode)).setSelection(2);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		type(a, R.id.et_onu_wan_detail_pppoe_user, "user1");
		type(a, R.id.et_onu_wan_detail_pppoe_pwd, "secret");
		a.findViewById(R.id.btn_onu_detail_create).performClick();
		await(() -> onu.wans().size() == 2 && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		assertEquals("user1", onu.wans().get(1).get("USERNAME"));
		assertEquals(11, org.robolectric.Shadows.shadowOf(a).getResultCode());
	}

	@Test
	public void parcelledWan_keepsItsPppoeAndNetInfoRows() {
		Wan wan = new Wan();
		wan.pppoe.id = 3;
		wan.netInfo.id = 4;
		android.os.Parcel p = android.os.Parcel.obtain();
		wan.writeToParcel(p, 0);
		p.setDataPosition(0);
		Wan copy = Wan.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals(3, copy.pppoe.id);
		assertEquals(4, copy.netInfo.id);
	}
}
