package com.ralvivan.function.onu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.util.DeviceUtils;
import com.ralvivan.watermelon.R;

/**
 * Form that writes factory identities to the ONU through SettingTask. Fields are checked only when
 * saving.
 */
public class ActOnuManufactureSetting extends Activity implements
		View.OnClickListener {
	private static final String TAG = ActOnuManufactureSetting.class
			.getSimpleName();

	public static final int CODE_1 = 1;
	private static final int CODE_2 = 2;
	private static final int CODE_3 = 3;

	EditText macEdit1 = null;
	EditText macEdit2 = null;

	EditText macEdit3 = null;
	EditText macEdit4 = null;
	EditText macEdit5 = null;
	EditText loidEdit = null;
	EditText gponSnEdit = null;
	EditText gponSnPwdEdit = null;
	EditText eponMacEdit = null;
	EditText ouiEdit = null;
	EditText tr069SnEdit = null;
	EditText acsUrlEdit = null;
	EditText acsUserEdit = null;
	EditText acsPwdEdit = null;
	EditText requestUserEdit = null;
	EditText requestPwdEdit = null;
	private Button generateButton = null;
	private Button settingButton = null;

	private SettingTask settingTask = null;
	Handler handler = null;

	ProgressDialog progressDialog = null;

	private PowerManager.WakeLock wakeLock = null;

	final void showMessage(String message) {
		new AlertDialog.Builder(this).setTitle("设置").setMessage(message)
				.setCancelable(false).setPositiveButton("确定", null).create()
				.show();
	}

	private void clearFields() {

	}

	/**
	 * Example: device MAC "00:11:22:33:44:55" gives "00:11:01:33:44:55" for MAC1 and
	 * "00:11:06:33:44:55" for the EPON MAC.
	 */
	private void fillDefaults() {
		// the device MAC with its third byte replaced by an index
		String mac = DeviceUtils.getMacAddress(this);
		String macFormat = "";
		{
			// The MAC needs at least 17 characters and six colon segments. Otherwise macFormat
			// stays empty and MAC1–5 are left unchanged.
			if (null != mac && mac.length() >= 17) {
				String[] segments = mac.trim().split(":");
				if (segments.length >= 6) {
					macFormat = segments[0] + ":" + segments[1] + ":"
							+ "%s" + ":" + segments[3] + ":"
							+ segments[4] + ":" + segments[5];
				}
			}
		}
		if (macFormat.length() > 1) {
			macEdit1.setText(String.format(macFormat, "01"));
			macEdit2.setText(String.format(macFormat, "02"));
			macEdit3.setText(String.format(macFormat, "03"));
			macEdit4.setText(String.format(macFormat, "04"));
			macEdit5.setText(String.format(macFormat, "05"));
		}
		{
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(/* GET_IMEI_NUMBER */Context.TELEPHONY_SERVICE);
			String loid = tm.getDeviceId();
			loid = null == loid ? "" : loid.toUpperCase();
			loidEdit.setText(loid);
		}
		String androidId = Secure.getString(this.getContentResolver(),
				Secure.ANDROID_ID).toUpperCase();
		{
			// "VNDR" plus eight characters of the upper-cased ANDROID_ID makes 12, exactly the
			// minimum saveSettings accepts. The same eight characters become the SN password.
			String gponSn = "VNDR" + androidId.subSequence(0, 8);
			gponSnEdit.setText(gponSn);
			gponSnPwdEdit.setText(androidId.subSequence(0, 8));
		}
		{
			// With an empty macFormat, String.format returns an empty string, so the EPON MAC
			// field is cleared rather than left unchanged.
			eponMacEdit.setText(String.format(macFormat, "06"));
		}
		{
			ouiEdit.setText("CC7B35");
		}
		{
			tr069SnEdit.setText(androidId);
		}

		{
			String acsUrl = "";
			String acsUsr = "";
			String acsPwd = "";
			String requestUsr = "";
			String requestPwd = "";

			// Only CUCC and CTCC get ACS defaults. For other operators the fields stay empty, and
			// saveSettings rejects them.
			switch (OnuManager.getInstance().getOperator()) {
			case CUCC:
				acsUrl = "http://rms.carrier-one.example:9090/RMS-server/RMS";
				acsUsr = "cpe";
				acsPwd = "<ACS_PASSWORD>";
				requestUsr = "rms";
				requestPwd = "<REQUEST_PASSWORD>";
				break;
			case CTCC:
				acsUrl = "http://devacs.carrier-two.example:9090/ACS-server/ACS";
				acsUsr = "hgw";
				acsPwd = "<ACS_PASSWORD>";
				requestUsr = "itms";
				requestPwd = "<REQUEST_PASSWORD>";
				break;
			default:
				break;
			}

			acsUrlEdit.setText(acsUrl);
			acsUserEdit.setText(acsUsr);
			acsPwdEdit.setText(acsPwd);
			requestUserEdit.setText(requestUsr);
			requestPwdEdit.setText(requestPwd);

		}
	}

	/**
	 * Checks fields in a fixed order and stages each one in settingTask. The first invalid field
	 * throws with a message for the user, and the fields before it stay staged.
	 */
	final void saveSettings() throws Exception {

		/**
		 * MAC设置
		 */
		String mac1 = macEdit1.getText().toString();
		String mac2 = macEdit2.getText().toString();
		String mac3 = macEdit3.getText().toString();
		String mac4 = macEdit4.getText().toString();
		String mac5 = macEdit5.getText().toString();

		String loid = loidEdit.getText().toString();

		String gponSn = gponSnEdit.getText().toString();
		String gponSnPwd = gponSnPwdEdit.getText().toString();

		String eponMac = eponMacEdit.getText().toString();

		String oui = ouiEdit.getText().toString();

		String tr069Sn = tr069SnEdit.getText().toString();

		String acsUrl = acsUrlEdit.getText().toString();

		String acsUser = acsUserEdit.getText().toString();

		String acsPwd = acsPwdEdit.getText().toString();

		String requestUser = requestUserEdit.getText().toString();

		String requestPwd = requestPwdEdit.getText().toString();
		{

			// The length check rejects empty or single-character input before isValidMac runs.
			if (mac1.length() <= 1 || !StorageUtils.isMacAddress(mac1))
				throw new Exception("MAC1不合法（11:22:33:44:55:66)");
			settingTask.setMac(1, mac1);
		}
		{

			if (mac2.length() <= 1 || !StorageUtils.isMacAddress(mac2))
				throw new Exception("MAC2不合法（11:22:33:44:55:66)");
			settingTask.setMac(2, mac2);
		}
		{

			if (mac3.length() <= 1 || !StorageUtils.isMacAddress(mac3))
				throw new Exception("MAC3不合法（11:22:33:44:55:66)");
			settingTask.setMac(3, mac3);
		}
		{

			if (mac4.length() <= 1 || !StorageUtils.isMacAddress(mac4))
				throw new Exception("MAC4不合法（11:22:33:44:55:66)");
			settingTask.setMac(4, mac4);
		}
		{

			if (mac5.length() <= 1 || !StorageUtils.isMacAddress(mac5))
				throw new Exception("MAC5不合法（11:22:33:44:55:66)");
			settingTask.setMac(5, mac5);
		}
		{
			if (loid.length() <= 0)
				throw new Exception("LOID不允许为空");
			settingTask.setLoid(loid, "");
		}
		{
			// Example: "VNDR12345678" is split into "VNDR" and "12345678".
			if (gponSn.length() < 12)
				throw new Exception("GPON SN少于12位");
			String gponSnPrefix = gponSn.substring(0, 4);
			String gponSnSuffix = gponSn.substring(4);
			settingTask.setGponSn(gponSnPrefix, gponSnSuffix, gponSnPwd);
		}
		{
			// Unlike MAC1–5, the EPON MAC must have the full 17 characters.
			if (eponMac.length() < 17 || !StorageUtils.isMacAddress(eponMac))
				throw new Exception("EPON MAC不合法(11:22:33:44:55:66)");
			settingTask.setEponMac(eponMac);
		}
		{
			// The OUI needs at least six characters, and the TR069 SN at least two.
			if (oui.length() < 6 || tr069Sn.length() <= 1)
				throw new Exception("请检查TR069 OUI、TR069 SN是否为空");
			settingTask.setTr069Oui(oui, tr069Sn);
		}
		{
			if (acsUrl.length() <= 1 || acsUser.length() <= 1
					|| acsPwd.length() <= 1)
				throw new Exception("请检查ACS URL、ACS 用户名、ACS 密码是否为空");
			settingTask.setAcs(acsUrl, acsUser, acsPwd);
		}
		{
			if (requestUser.length() <= 1 || requestPwd.length() <= 1)
				throw new Exception("请检查连接用户名、连接密码是否为空");
			settingTask.setRequestAuth(requestUser, requestPwd);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_generate:
			fillDefaults();
			break;
		case R.id.btn_setting:
			// The dialog is built and shown only when none exists yet. A new SettingThread starts
			// on every tap.
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("正在设置");
				progressDialog.setMessage("请稍候...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			new SettingThread(this).start();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_manufacture_setting);
		macEdit1 = (EditText) findViewById(R.id.et_mac1);
		macEdit2 = (EditText) findViewById(R.id.et_mac2);
		macEdit3 = (EditText) findViewById(R.id.et_mac3);
		macEdit4 = (EditText) findViewById(R.id.et_mac4);
		macEdit5 = (EditText) findViewById(R.id.et_mac5);
		loidEdit = (EditText) findViewById(R.id.et_loid);
		gponSnEdit = (EditText) findViewById(R.id.et_gpon_sn);
		gponSnPwdEdit = (EditText) findViewById(R.id.et_gpon_sn_pwd);
		eponMacEdit = (EditText) findViewById(R.id.et_epon_mac);
		ouiEdit = (EditText) findViewById(R.id.et_oui);
		tr069SnEdit = (EditText) findViewById(R.id.et_tr069_sn);
		acsUrlEdit = (EditText) findViewById(R.id.et_tr069_acs_url);
		acsUserEdit = (EditText) findViewById(R.id.et_tr069_acs_user);
		acsPwdEdit = (EditText) findViewById(R.id.et_tr069_acs_pwd);
		requestUserEdit = (EditText) findViewById(R.id.et_tr069_request_user);
		requestPwdEdit = (EditText) findViewById(R.id.et_tr069_request_pwd);
		generateButton = (Button) findViewById(R.id.btn_generate);
		generateButton.setOnClickListener(this);
		settingButton = (Button) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(this);
		handler = new SettingHandler(this);
		settingTask = new SettingTask(this, handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null)
			wakeLock.release();

	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is made and acquired on each resume and released in onPause.
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, TAG);
		wakeLock.acquire();
	}
}
