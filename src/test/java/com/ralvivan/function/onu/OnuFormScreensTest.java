/*
 * Each test calls initOnu, opens one of the older ONU activities, types into its EditTexts and
 * clicks its action button. It then checks the onu fixture, either its WAN list or the text of
 * every request it received as joined by sent(). Refusals are read with dialogMessage(), and
 * asynchronous work is waited out with await on the fixture, on progressDialog or on the activity
 * finishing.
 */
package com.ralvivan.function.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivan.function.newonu.OnuScreenTestBase;
import com.ralvivan.function.onu.acsregiste.ActAcsRegiste;
import com.ralvivan.function.onu.setting.ActOnuWanDetail;
import com.ralvivan.support.bean.onu.OnuBridgeEntry;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The older ONU forms send what is typed to the stand-in ONU, and refuse bad input. */
@RunWith(RobolectricTestRunner.class)
public class OnuFormScreensTest extends OnuScreenTestBase {
	/**
	 * Takes a plain Activity because every form screen here shares it.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Joins every request the fixture received, one per line, so a single contains check can find
	 * a value in any of them; the text doubles as the assertion message.
	 */
	private String sent() {
		return String.join("\n", onu.received());
	}

	@Test
	public void pppoeDialCreatesAPppoeWanAndHangingUpDeletesIt_refusesAnEmptyUser() throws Exception {
		initOnu();
		ActOnuPPPoEDial a = Robolectric.buildActivity(ActOnuPPPoEDial.class).setup().get();
		// The ONU state label is already filled when setup returns, so no wait is needed.
		assertTrue(((TextView) a.findViewById(R.id.tv_act_onu_pppoe_dial_onu_state)).length() > 0);
		// First click with the user field empty, which is refused with a dialog.
		a.findViewById(R.id.btn_act_onu_pppoe_dial).performClick();
		assertEquals("用户名不允许为空", dialogMessage());
		type(a, R.id.et_act_onu_pppoe_dial_user, "user01");
		type(a, R.id.et_act_onu_pppoe_dial_pwd, "secret");
		a.findViewById(R.id.btn_act_onu_pppoe_dial).performClick();
		// The fixture starts with one WAN, so a successful dial shows up as a second.
		await(() -> onu.wans().size() == 2);
		assertEquals("user01", onu.wans().get(1).get("USERNAME"));
		// Hanging up deletes the dialed WAN and brings the count back to one.
		a.findViewById(R.id.btn_act_onu_pppoe_break).performClick();
		await(() -> onu.wans().size() == 1);
	}

	@Test
	public void manufactureWritesTheIdentities_refusesABadMac() throws Exception {
		// Identity values are seeded before initOnu so they are on the ONU when the screen reads
		// it.
		onu.set("DeviceInfo", "ModelName", "HG6201");
		onu.set("DeviceInfo", "CustomerSWVersion", "V1.2");
		onu.set("DeviceInfo", "CustomerHWVersion", "HW1");
		onu.set("DeviceInfo_devParaDynamic", "ManufacturerOUI", "00259E");
		onu.set("DeviceInfo_devParaDynamic", "SerialNum", "SN0000");
		initOnu();
		ActOnuManufactureSetting a = Robolectric.buildActivity(ActOnuManufactureSetting.class).setup().get();
		int[] macs = {R.id.et_mac1, R.id.et_mac2, R.id.et_mac3, R.id.et_mac4, R.id.et_mac5};
		// Gives each of the five MAC fields a different address, varying only the third byte from
		// 00 to 04; the EPON MAC below uses 06.
		for (int i = 0; i < macs.length; i++) type(a, macs[i], "00:11:0" + i + ":33:44:55");
		type(a, R.id.et_loid, "loid99");
		type(a, R.id.et_gpon_sn, "VNDR12345678");
		type(a, R.id.et_gpon_sn_pwd, "pw12");
		type(a, R.id.et_epon_mac, "00:11:06:33:44:55");
		type(a, R.id.et_oui, "CC7B35");
		type(a, R.id.et_tr069_sn, "SN0001");
		type(a, R.id.et_tr069_acs_url, "http://127.0.0.1:9090/acs");
		type(a, R.id.et_tr069_acs_user, "acs");
		type(a, R.id.et_tr069_acs_pwd, "acspw");
		type(a, R.id.et_tr069_request_user, "req");
		type(a, R.id.et_tr069_request_pwd, "reqpw");
		a.findViewById(R.id.btn_setting).performClick();
		// The screen sets its progressDialog field to null when the setting work ends, so the test
		// polls for that rather than checking once.
		await(() -> a.progressDialog == null);
		assertEquals("设置成功", dialogMessage());
		// Checks only that three typed values reached the ONU, not their order or which request
		// carried them.
		assertTrue(sent(), sent().contains("loid99") && sent().contains("VNDR12345678") && sent().contains("http://127.0.0.1:9090/acs"));

		// A two-byte MAC fails the format check, and the refusal names the field and shows an
		// example format.
		type(a, R.id.et_mac1, "00:11");
		a.findViewById(R.id.btn_setting).performClick();
		await(() -> a.progressDialog == null);
		assertEquals("MAC1不合法（11:22:33:44:55:66)", dialogMessage());
	}

	@Test
	public void manufactureFillsTheDefaultsOnADeviceWithoutPhone() throws Exception {
		initOnu();
		ActOnuManufactureSetting a = Robolectric.buildActivity(ActOnuManufactureSetting.class).setup().get();
		// ANDROID_ID is set after setup but before the generate click, so generate reads this
		// value.
		android.provider.Settings.Secure.putString(a.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "1234abcd5678ef90");
		// With no phone identity, the LOID stays empty and the SN is VNDR followed by the first
		// eight ANDROID_ID characters upper-cased: 1234abcd becomes 1234ABCD.
		a.findViewById(R.id.btn_generate).performClick();
		assertEquals("", ((EditText) a.findViewById(R.id.et_loid)).getText().toString());
		assertEquals("VNDR1234ABCD", ((EditText) a.findViewById(R.id.et_gpon_sn)).getText().toString());
	}

	@Test
	public void wanFormCreatesAPppoeWanAndReplacesItWhenAltered_refusesVlanZero() throws Exception {
		initOnu();
		Intent intent = new Intent().putExtra(ActOnuWanDetail.KEY_WAN_INSTANCES, new ArrayList<>());
		ActOnuWanDetail a = Robolectric.buildActivity(ActOnuWanDetail.class, intent).setup().get();
		// VLAN 0 is refused with id_VLANIDOUT before anything is sent.
		type(a, R.id.et_onu_wan_detail_vlan_id, "0");
		a.findViewById(R.id.btn_onu_detail_create).performClick();
		assertEquals(a.getString(R.string.id_VLANIDOUT), dialogMessage());
		((Spinner) a.findViewById(R.id.spin_onu_wan_detail_wan_mode)).setSelection(2);
		// Runs the spinner's selection handler so the PPPoE fields are set up before they are
		// typed into.
		shadowMain();
		type(a, R.id.et_onu_wan_detail_vlan_id, "100");
		type(a, R.id.et_onu_wan_detail_pppoe_user, "wanuser");
		type(a, R.id.et_onu_wan_detail_pppoe_pwd, "wanpw");
		a.findViewById(R.id.btn_onu_detail_create).performClick();
		// The form finishes itself after a successful create, so isFinishing marks the end of the
		// write.
		await(a::isFinishing);
		assertEquals("wanuser", onu.wans().get(1).get("USERNAME"));
		assertEquals("100", onu.wans().get(1).get("VLANID"));

		// Describes the WAN just created, linked by its IFIdx, as a bridge WAN tagged VLAN 100 for
		// internet service; the form takes it as the WAN to change.
		OnuBridgeEntry old = new OnuBridgeEntry();
		old.setWanId(onu.wans().get(1).get("IFIdx"));
		old.setNetMode(Wan.NetModel.BRIDGE);
		old.setVlanMode(Wan.VlanModel.TAG);
		old.setVlanId(100);
		old.getBusinessModes().add(Wan.ServiceModel.INTERNET);
		// KEY_ALERT_WAN true opens the form on the passed instance instead of adding a WAN.
		intent = new Intent().putExtra(ActOnuWanDetail.KEY_ALERT_WAN, true)
				.putExtra(ActOnuWanDetail.KEY_WAN_INSTANCES, new ArrayList<>(Arrays.asList(old)));
		ActOnuWanDetail alter = Robolectric.buildActivity(ActOnuWanDetail.class, intent).setup().get();
		type(alter, R.id.et_onu_wan_detail_vlan_id, "101");
		alter.findViewById(R.id.btn_onu_detail_create).performClick();
		await(alter::isFinishing);
		// Still two WANs, so the old one was replaced rather than joined by another, and index 1
		// now carries VLAN 101.
		assertEquals(2, onu.wans().size());
		assertEquals("101", onu.wans().get(1).get("VLANID"));
	}

	@Test
	public void wanFormReportsAFailedCreateWhenTheOnuIsGone() throws Exception {
		initOnu();
		Intent intent = new Intent().putExtra(ActOnuWanDetail.KEY_WAN_INSTANCES, new ArrayList<>());
		ActOnuWanDetail a = Robolectric.buildActivity(ActOnuWanDetail.class, intent).setup().get();
		type(a, R.id.et_onu_wan_detail_vlan_id, "100");
		// The helper's channel is destroyed before the click, so the create request cannot reach
		// the ONU.
		com.ralvivan.support.openapi.onucontrol.OnuHelper.getInstance(a).destroyChannel();
		a.findViewById(R.id.btn_onu_detail_create).performClick();
		// Polled, since the failure dialog appears only after the request fails asynchronously.
		await(() -> a.getString(R.string.id_WanConn_ConnCreateFailed_Retry).equals(dialogMessage()));
	}

	@Test
	public void acsRegistrationShowsTheOnuLoidAndRegistersTheTypedOne() throws Exception {
		// The registration-display command answers with REGISTER_OK, which yields the
		// completed-registration text checked at the end.
		onu.set("prolinecmd", "oltreg_display", "Result=REGISTER_OK");
		initOnu();
		ActAcsRegiste a = Robolectric.buildActivity(ActAcsRegiste.class).setup().get();
		EditText loid = a.findViewById(R.id.et_act_onu_acs_config_loid);
		await(() -> loid.length() > 0);
		assertEquals("loid01", loid.getText().toString());
		type(a, R.id.et_act_onu_acs_config_loid, "loid77");
		// Start opens a confirmation dialog, and registration proceeds only once its positive
		// button is pressed.
		a.findViewById(R.id.btn_act_onu_acs_config_start).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView result = a.findViewById(R.id.tv_act_onu_acs_config_result);
		await(() -> result.length() > 0);
		assertTrue(sent(), sent().contains("loid77"));
		// The exact text, trailing space included, is what the screen shows for a REGISTER_OK
		// reply.
		assertEquals("工单下发完成、设备注册完成。 ", result.getText().toString());
	}

	/**
	 * Runs everything queued on the main looper, such as spinner selection callbacks.
	 */
	private static void shadowMain() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}
}
