/*
 * Edits one WAN connection entry for an ONU and hands the updated list of entries back to the
 * caller. onCreate reads the existing entries and the create-or-alter flag from the Intent; in
 * alter mode the form is filled from the chosen entry, and that entry object itself becomes
 * currentWan. Spinner callbacks write the network, VLAN and service modes into currentWan as they
 * change, and validateInput copies the text fields in and checks them against the other entries.
 * The create button, after deleting the old WAN through WanService in alter mode, starts
 * WanCreateThread. addWanInstance reports success or failure to WanHandler as message codes 2 and
 * 3, and finishWithResult returns the list.
 */
package com.ralvivan.function.onu.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.bean.onu.OnuBridgeEntry;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as click listener for both buttons and as selection listener for all three
 * spinners, telling buttons apart by view id and spinners by reference.
 */
public class ActOnuWanDetail extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	public static final int DEFAULT_FLAG = 0X01;
	/**
	 * Intent extra key for the list of WAN entries; the same key carries the list in and back out
	 * in the result.
	 */
	public static final String KEY_WAN_INSTANCES = "key_wan_instances";
	/**
	 * Boolean extra; true opens the form to alter an existing entry instead of creating one.
	 */
	public static final String KEY_ALERT_WAN = "key_alert_wan";
	/**
	 * Index into the list of the entry to alter; read only in alter mode, defaulting to 0.
	 */
	public static final String KEY_WAN_INSTANCE_POS = "key_wan_instance_pos";

	/**
	 * Rows of the WAN mode spinner: 0 STATIC, 1 DHCP, 2 PPPOE, 3 BRIDGE, as mapped in fillForm and
	 * onItemSelected.
	 */
	private static final int WAN_MODE_0 = 0;
	private static final int WAN_MODE_1 = 1;
	private static final int WAN_MODE_2 = 2;
	private static final int WAN_MODE_3 = 3;

	/**
	 * VLAN spinner rows: 0 TAG, 1 UNTAG, 2 TRANSPARENT; only TAG keeps the VLAN id field enabled.
	 */
	private static final int VLAN_MODE_0 = 0;
	private static final int VLAN_MODE_1 = 1;
	private static final int VLAN_MODE_2 = 2;

	/**
	 * Service spinner rows: 0 INTERNET, 1 VOIP, 2 VOIP plus INTERNET, 3 TR069, 4 OTHER; row 2 is
	 * the only one that yields two services.
	 */
	private static final int BUSINESS_MODE_0 = 0;
	private static final int BUSINESS_MODE_1 = 1;
	private static final int BUSINESS_MODE_2 = 2;
	private static final int BUSINESS_MODE_3 = 3;
	private static final int BUSINESS_MODE_4 = 4;

	/**
	 * Reused as handler message codes: addWanInstance sends 2 after a successful create and 3
	 * after a failed or throwing one.
	 */
	private static final int DNS_MODE_2 = 2;
	private static final int DNS_MODE_3 = 3;

	private static final String TAG = ActOnuWanDetail.class.getSimpleName();
	private Handler handler = null;



	private LinearLayout wanModeLayout = null;
	private LinearLayout businessModeLayout = null;
	private LinearLayout vlanModeLayout = null;
	private LinearLayout vlanIdLayout = null;
	private LinearLayout pppoeUserLayout = null;
	private LinearLayout pppoePwdLayout = null;
	private LinearLayout ipLayout = null;
	private LinearLayout netmaskLayout = null;
	private LinearLayout netgateLayout = null;
	private LinearLayout dns1Layout = null;
	private LinearLayout dns2Layout = null;

	private Spinner wanModeSpinner = null;
	private Spinner businessModeSpinner = null;
	private Spinner vlanModeSpinner = null;

	private EditText vlanIdEdit = null;
	private EditText pppoeUserEdit = null;
	private EditText pppoePwdEdit = null;
	private EditText ipEdit = null;
	private EditText netmaskEdit = null;
	private EditText netgateEdit = null;
	private EditText dns1Edit = null;
	private EditText dns2Edit = null;

	private CheckBox checkBox1 = null;
	private CheckBox checkBox2 = null;
	private CheckBox checkBox3 = null;
	private CheckBox checkBox4 = null;
	private Button createButton = null;
	private Button cancelButton = null;

	/**
	 * Entry being edited; a fresh object in create mode, but in alter mode the very element of
	 * wanInstances, so edits land in the list directly.
	 */
	private OnuBridgeEntry currentWan = null;

	private Wan.NetModel pendingWanMode = null;
	private Wan.ServiceModel pendingBusinessMode = null;
	private Wan.VlanModel pendingVlanMode = null;

	private List<OnuBridgeEntry> wanInstances = null;

	boolean isAlterMode = false;
	/**
	 * Stays -1 unless alter mode sets it from the Intent.
	 */
	private int wanInstancePos = -1;
	ProgressDialog progressDialog = null;

	private WanService wanService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_onu_wan_detail);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wanModeLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_wan_mode);
		businessModeLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_business_mode);
		vlanModeLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_vlan_mode);
		vlanIdLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_vlan_id);
		pppoeUserLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_pppoe_user);
		pppoePwdLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_pppoe_pwd);
		ipLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_ip);
		netmaskLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_netmask);
		netgateLayout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_netgate);
		dns1Layout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_dns1);
		dns2Layout = (LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_dns2);

		wanModeSpinner = (Spinner) findViewById(R.id.spin_onu_wan_detail_wan_mode);
		wanModeSpinner.setOnItemSelectedListener(this);
		businessModeSpinner = (Spinner) findViewById(R.id.spin_onu_wan_detail_business_mode);
		// the layout's list is the newer WAN form's; this form's rows follow BUSINESS_MODE_0..4
		businessModeSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.onu_business_modes_combined, android.R.layout.simple_spinner_item));
		businessModeSpinner.setOnItemSelectedListener(this);
		vlanModeSpinner = (Spinner) findViewById(R.id.spin_onu_wan_detail_vlan_mode);
		vlanModeSpinner.setOnItemSelectedListener(this);

		vlanIdEdit = (EditText) findViewById(R.id.et_onu_wan_detail_vlan_id);
		pppoeUserEdit = (EditText) findViewById(R.id.et_onu_wan_detail_pppoe_user);
		pppoePwdEdit = (EditText) findViewById(R.id.et_onu_wan_detail_pppoe_pwd);
		ipEdit = (EditText) findViewById(R.id.et_onu_wan_detail_ip);
		netmaskEdit = (EditText) findViewById(R.id.et_onu_wan_detail_netmask);
		netgateEdit = (EditText) findViewById(R.id.et_onu_wan_detail_netgate);
		dns1Edit = (EditText) findViewById(R.id.et_onu_wan_detail_dns1);
		dns2Edit = (EditText) findViewById(R.id.et_onu_wan_detail_dns2);

		createButton = (Button) findViewById(R.id.btn_onu_detail_create);
		createButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_onu_detail_cancel);
		cancelButton.setOnClickListener(this);

		// Replaced by the list element in alter mode; in create mode it is given DHCP, TAG and
		// INTERNET below.
		currentWan = new OnuBridgeEntry();
		Intent intent = getIntent();

		// The handler must exist before WanService, which receives it.
		handler = new WanHandler(this);
		wanService = new WanService(this, handler);
		if (intent != null) {

			isAlterMode = intent.getBooleanExtra(KEY_ALERT_WAN, false);
			// The list is read in both modes and later iterated in onCreate and validateInput
			// without a null check, so the caller has to supply it.
			wanInstances = (List<OnuBridgeEntry>) intent
					.getSerializableExtra(KEY_WAN_INSTANCES);
			if (isAlterMode) {
				wanInstancePos = intent.getIntExtra(KEY_WAN_INSTANCE_POS, 0);
				// Sharing the object with the list is why addWanInstance does not re-insert it
				// after a successful alter.
				currentWan = wanInstances.get(wanInstancePos);
				// Spinner selections made in fillForm fire onItemSelected afterwards, which
				// rewrites the net, VLAN and service modes of currentWan from the chosen rows.
				fillForm(wanInstancePos);
				createButton
						.setText(getString(R.string.key_onu_wan_detail_alter));

			} else {
				// Row 1 is DHCP; the explicit calls keep the visible fields and currentWan
				// consistent before any spinner callback arrives.
				wanModeSpinner.setSelection(WAN_MODE_1);
				setModeVisibility(Wan.NetModel.DHCP);
				currentWan.setNetMode(Wan.NetModel.DHCP);
				currentWan.setVlanMode(Wan.VlanModel.TAG);
				List<Wan.ServiceModel> mode = new ArrayList<Wan.ServiceModel>();
				mode.add(Wan.ServiceModel.INTERNET);
				currentWan.setBusinessModes(mode);
			}
			for (OnuBridgeEntry w : wanInstances) {
				Logger.e(TAG, "wan:" + w.toString());
			}
		}

	}

	/**
	 * Maps the entry at pos onto the spinners and text fields; a null list or an out-of-range pos
	 * leaves the form unchanged.
	 */
	private void fillForm(int pos) {
		if (wanInstances != null) {
			int size = wanInstances.size();
			if (size > 0 && pos >= 0 && pos < size) {
				OnuBridgeEntry wan = wanInstances.get(pos);
				Wan.NetModel mode = wan.getNetMode();
				switch (mode) {
				case STATIC:
					wanModeSpinner.setSelection(WAN_MODE_0);
					break;
				case DHCP:
					wanModeSpinner.setSelection(WAN_MODE_1);
					break;
				case PPPOE:
					wanModeSpinner.setSelection(WAN_MODE_2);
					break;
				case BRIDGE:
					wanModeSpinner.setSelection(WAN_MODE_3);
					break;

				default:
					break;
				}
				// 获取所有的业务类型
				List<Wan.ServiceModel> gotBusinessModes = wan.getBusinessModes();

				// Any list of two or more services is shown as row 2 (VOIP plus INTERNET),
				// whatever its members; a single service picks its own row, e.g. [TR069] selects
				// row 3, and an empty list leaves the spinner where it was.
				if (gotBusinessModes.size() > 1) {
					businessModeSpinner.setSelection(BUSINESS_MODE_2);
				} else {

					for (Wan.ServiceModel gotMode : gotBusinessModes) {

						switch (gotMode) {
						case INTERNET:
							businessModeSpinner.setSelection(BUSINESS_MODE_0);
							break;
						case VOIP:
							businessModeSpinner.setSelection(BUSINESS_MODE_1);
							break;
						case TR069:
							businessModeSpinner.setSelection(BUSINESS_MODE_3);
							break;
						case OTHER:
							businessModeSpinner.setSelection(BUSINESS_MODE_4);
							break;
						default:
							break;
						}
					}
				}

				Wan.VlanModel vlanMode = wan.getVlanMode();
				switch (vlanMode) {
				case TAG:
					vlanModeSpinner.setSelection(VLAN_MODE_0);
					break;
				case UNTAG:
					vlanModeSpinner.setSelection(VLAN_MODE_1);
					break;
				case TRANSPARENT:
					vlanModeSpinner.setSelection(VLAN_MODE_2);
					break;
				default:
					break;
				}
				// The id is written as text even when the VLAN mode is not TAG; the VLAN callback
				// then disables the field.
				int vlanId = wan.getVlanId();
				vlanIdEdit.setText(vlanId + "");
				String ip = wan.getIp();
				ipEdit.setText(ip);
				String netmask = wan.getNetmask();
				netmaskEdit.setText(netmask);
				String netgate = wan.getGateway();
				netgateEdit.setText(netgate);
				String dns1 = wan.getDns1();
				dns1Edit.setText(dns1);
				String dns2 = wan.getDns2();
				dns2Edit.setText(dns2);
				// PPPoE credentials are filled in regardless of net mode; setModeVisibility
				// decides whether their rows are shown.
				String pppoeUser = wan.getPppoeUser();
				pppoeUserEdit.setText(pppoeUser);
				String pppoePwd = wan.getPppoePassword();
				pppoePwdEdit.setText(pppoePwd);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_onu_detail_create:
			/**
			 * 设置WAN连接
			 */
			if (validateInput()) {
				if (isAlterMode) {
					try {
						// In alter mode the old WAN is deleted synchronously on the UI thread
						// before the new one is created; false shows a retry message and stops,
						// and an exception stops with only a stack trace.
						if (!wanService.deleteWan(currentWan.getWanId())) {
							showErrorDialog(
									getString(R.string.id_WanConn_ConnAlterFailed_Retry),
									false);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				// The progress dialog is up before the worker thread starts.
				showProgressDialog();
				new WanCreateThread(this).start();
			}
			break;

		case R.id.btn_onu_detail_cancel:
			// Cancel still returns RESULT_OK with the list as it stands, including any entry
			// appended by addWanInstance.
			finishWithResult();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds and shows the non-cancelable spinner dialog only on the first call; later calls leave
	 * the existing dialog as it is.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(getString(R.string.idPrompt));
			progressDialog.setMessage(getString(R.string.id_Setting_Wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View convertView,
			int position, long id) {
		// Switches on the item id rather than the position; for the ArrayAdapter set on the
		// service spinner the two are equal.
		if (parent == wanModeSpinner) {
			Logger.e(TAG, "spin wan mode , position :" + position + " , id:"
					+ id);
			switch ((int) id) {
			case WAN_MODE_0:
				setModeVisibility(Wan.NetModel.STATIC);
				currentWan.setNetMode(Wan.NetModel.STATIC);
				break;
			case WAN_MODE_1:
				setModeVisibility(Wan.NetModel.DHCP);
				currentWan.setNetMode(Wan.NetModel.DHCP);
				break;
			case WAN_MODE_2:
				setModeVisibility(Wan.NetModel.PPPOE);
				currentWan.setNetMode(Wan.NetModel.PPPOE);
				break;
			case WAN_MODE_3:
				setModeVisibility(Wan.NetModel.BRIDGE);
				currentWan.setNetMode(Wan.NetModel.BRIDGE);
				break;
			default:
				break;
			}
		} else if (parent == vlanModeSpinner) {
			Logger.e(TAG, "spin vlan mode , position :" + position
					+ " , id:" + id);
			switch ((int) id) {
			case VLAN_MODE_0:

				currentWan.setVlanMode(Wan.VlanModel.TAG);
				// Only TAG needs an id, so the field is enabled only here.
				vlanIdEdit.setEnabled(true);
				break;
			case VLAN_MODE_1:

				currentWan.setVlanMode(Wan.VlanModel.UNTAG);
				vlanIdEdit.setEnabled(false);
				break;
			case VLAN_MODE_2:

				currentWan.setVlanMode(Wan.VlanModel.TRANSPARENT);
				vlanIdEdit.setEnabled(false);
				break;
			default:
				break;
			}
		} else if (parent == businessModeSpinner) {
			Logger.e(TAG, "spin business mode , position:" + position
					+ " , id:" + id);

			// A new list replaces the previous services on every selection, so choices never
			// accumulate.
			List<Wan.ServiceModel> modes = new ArrayList<Wan.ServiceModel>();

			switch ((int) id) {
				
			case BUSINESS_MODE_0:
				modes.add(Wan.ServiceModel.INTERNET);
				break;
			case BUSINESS_MODE_1:
				modes.add(Wan.ServiceModel.VOIP);
			
				break;
			case BUSINESS_MODE_2:
				
				modes.add(Wan.ServiceModel.VOIP);
				modes.add(Wan.ServiceModel.INTERNET);
			
				break;
			case BUSINESS_MODE_3:
				
				modes.add(Wan.ServiceModel.TR069);
				
				break;
			case BUSINESS_MODE_4:
				modes.add(Wan.ServiceModel.OTHER);
				break;
			default:
				break;
			}
			currentWan.setBusinessModes(modes);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Resets all five address rows to visible and read-only, then opens fields per mode; switching
	 * from STATIC to DHCP therefore leaves the typed values visible but locked.
	 */
	private void setModeVisibility(Wan.NetModel mode) {
		ipLayout.setVisibility(View.VISIBLE);
		netmaskLayout.setVisibility(View.VISIBLE);
		netgateLayout.setVisibility(View.VISIBLE);
		dns1Layout.setVisibility(View.VISIBLE);
		dns2Layout.setVisibility(View.VISIBLE);

		ipEdit.setEnabled(false);
		netmaskEdit.setEnabled(false);
		netgateEdit.setEnabled(false);
		dns1Edit.setEnabled(false);
		dns2Edit.setEnabled(false);

		switch (mode) {
		case STATIC:
			pppoeUserLayout.setVisibility(View.GONE);
			pppoePwdLayout.setVisibility(View.GONE);
			ipEdit.setEnabled(true);
			netmaskEdit.setEnabled(true);
			netgateEdit.setEnabled(true);
			dns1Edit.setEnabled(true);
			dns2Edit.setEnabled(true);
			break;
		case DHCP:
			pppoeUserLayout.setVisibility(View.GONE);
			pppoePwdLayout.setVisibility(View.GONE);
			break;
		case PPPOE:
			pppoeUserLayout.setVisibility(View.VISIBLE);
			pppoePwdLayout.setVisibility(View.VISIBLE);
			break;
		// BRIDGE hides every address and PPPoE row.
		case BRIDGE:
			pppoeUserLayout.setVisibility(View.GONE);
			pppoePwdLayout.setVisibility(View.GONE);
			ipLayout.setVisibility(View.GONE);
			netmaskLayout.setVisibility(View.GONE);
			netgateLayout.setVisibility(View.GONE);
			dns1Layout.setVisibility(View.GONE);
			dns2Layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Every call in this class passes false; the flag goes to the ErrorDialogListener attached to
	 * the OK button.
	 */
	void showErrorDialog(String errorStr, boolean isFinish) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.idPrompt))
				.setMessage(errorStr)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.idOk),
						new ErrorDialogListener(this, isFinish)).create()
				.show();
	}

	/**
	 * 两个地址最后一个"."之前的部分是否相同（是否在同一网段）
	 */
	private boolean isSameSubnet(String ip, String gate) {
		boolean is = false;
		if (ip == null || gate == null) {
			return is;
		}
		int l1 = ip.lastIndexOf(".");
		int l2 = gate.lastIndexOf(".");
		if (l1 != l2) {
			return is;
		}
		if (l1 == -1 || l2 == -1) {
			return is;
		}
		is = ip.substring(0, l1).equals(gate.substring(0, l2));
		return is;
	}

	final void finishWithResult() {
		// Releases the service before returning; the Serializable cast holds because the list came
		// from getSerializableExtra.
		wanService.release();
		Intent result = new Intent();
		result.putExtra(KEY_WAN_INSTANCES,
				(Serializable) wanInstances);
		ActOnuWanDetail.this.setResult(RESULT_OK, result);
		ActOnuWanDetail.this.finish();
	}

	/**
	 * 验证用户输入的合法性并设置WAN
	 */
	private boolean validateInput() {
		// Runs in three stages: VLAN id, then mode-specific fields, then a conflict scan over the
		// other entries; each failure shows a dialog and returns false, and fields that passed
		// earlier stay written into currentWan.
		boolean is = false;
		// Taken before the checks; it is the list the conflict scan compares against each older
		// entry.
		List<Wan.ServiceModel> tempNewModes = currentWan.getBusinessModes();
		List<Wan.ServiceModel> tempOldModes = null;

		if (currentWan.getVlanMode() == Wan.VlanModel.TAG) {
			String vlanStr = vlanIdEdit.getText().toString().trim();
			if (vlanStr.isEmpty()) {
				showErrorDialog(getString(R.string.id_VLANID_NotAllowNull),
						false);
				return false;
			}
			int vlan = Integer.parseInt(vlanStr);
			// Accepted range is 1 to 4095; 0 or 4096 is rejected.
			if (vlan < 1 || vlan > 4095) {
				showErrorDialog(getString(R.string.id_VLANIDOUT), false);
				return false;
			}
			currentWan.setVlanId(vlan);
		}

		switch (currentWan.getNetMode()) {
		case STATIC:
			String ipStr = ipEdit.getText().toString();
			String netmaskStr = netmaskEdit.getText().toString();
			String gateStr = netgateEdit.getText().toString();
			String dns1Str = dns1Edit.getText().toString();
			String dns2Str = dns2Edit.getText().toString();
			ipStr = ipStr.trim();
			netmaskStr = netmaskStr.trim();
			gateStr = gateStr.trim();
			dns1Str = dns1Str.trim();
			dns2Str = dns2Str.trim();

			if (StorageUtils.isIpAddress(ipStr)) {
				String ipComponents[] = ipStr.split(".");

				// The all-zero address is refused even though it passes the format check.
				if (ipStr.equals("0.0.0.0")) {
					showErrorDialog(getString(R.string.id_OnuWan_RetrySetIP),
							false);
					return false;
				}
				currentWan.setIp(ipStr);

				if (!netmaskStr.isEmpty()) {
					if (StorageUtils.isIpAddress(netmaskStr)) {
						currentWan.setNetmask(netmaskStr);
					} else {
						showErrorDialog(
								getString(R.string.id_Netmask_UnmatchedRule),
								false);
						return false;
					}
				} else {
					// An empty netmask defaults to 255.255.255.0.
					currentWan.setNetmask("255.255.255.0");
				}
				if (StorageUtils.isIpAddress(gateStr)) {
					if (isSameSubnet(gateStr, ipStr)) {
						currentWan.setGateway(gateStr);
					} else {
						showErrorDialog(
								getString(R.string.id_OnuWan_RetrySetGate),
								false);
						return false;
					}

				} else {
					showErrorDialog(
							getString(R.string.id_Netgate_UnmatchedRule), false);
					return false;

				}
				if (!dns1Str.isEmpty()) {
					if (StorageUtils.isIpAddress(dns1Str)) {
						currentWan.setDns1(dns1Str);
					} else {
						showErrorDialog(
								getString(R.string.id_DNS1_UnmatchedRule),
								false);
						return false;
					}

				} else {
					currentWan.setDns1("0.0.0.0");

				}
				if (!dns2Str.isEmpty()) {
					if (StorageUtils.isIpAddress(dns2Str)) {
						currentWan.setDns2(dns2Str);
					} else {
						showErrorDialog(
								getString(R.string.id_DNS2_UnmatchedRule),
								false);
						return false;
					}
				} else {
					currentWan.setDns2("0.0.0.0");
				}

			} else {
				showErrorDialog(getString(R.string.id_IP_UnmatchedRule), false);
				return false;
			}
			break;
		case DHCP:
			// DHCP and BRIDGE need no field checks.
			break;
		case PPPOE:
			String pppoeUser = pppoeUserEdit.getText().toString();
			String pppoePwd = pppoePwdEdit.getText().toString();
			pppoeUser = pppoeUser.trim();
			pppoePwd = pppoePwd.trim();
			// Both user and password must be non-empty after trimming.
			if (!pppoeUser.isEmpty() && !pppoePwd.isEmpty()) {

				currentWan.setPppoeUser(pppoeUser);
				currentWan.setPppoePassword(pppoePwd);
			} else {
				showErrorDialog(getString(R.string.id_UserPwd_NotAllowNull),
						false);
				return false;
			}
			break;
		case BRIDGE:
			break;
		default:
			break;
		}

		is = true;
		// Once any check sets is to false it is never reset, so one conflict with any entry fails
		// validation. Conflicts: both entries carry two services, a shared VOIP or TR069 service,
		// or two STATIC entries whose IPs match before the last dot; INTERNET or OTHER alone may
		// repeat.
		for (OnuBridgeEntry wanOld : wanInstances) {
			Logger.e(TAG, "cur:" + currentWan.getBusinessModes().toString() + ",old:"
					+ wanOld.getBusinessModes().toString());
			// In alter mode the entry with the same wanId is the one being edited, so it is not
			// compared with itself.
			if (isAlterMode && wanOld.getWanId().equals(currentWan.getWanId())) {
				// 如果是修改模式，不需要对比修改的wan对象自身
				continue;
			}

			tempOldModes = wanOld.getBusinessModes();

			// Two-service lists come only from row 2, so a second VOIP plus INTERNET WAN is
			// rejected.
			if (tempNewModes.size() == 2 && tempOldModes.size() == 2) {
				is = false;
				break;
			}

			for (Wan.ServiceModel nm : tempNewModes) {

				if (nm == Wan.ServiceModel.TR069
						|| nm == Wan.ServiceModel.VOIP) {

					for (Wan.ServiceModel om : tempOldModes) {
						if (om == nm) {
							is = false;
							// This break leaves only the inner loop; is stays false for the rest
							// of the scan.
							break;
						}
					}
				}
			}

			if (currentWan.getNetMode() == Wan.NetModel.STATIC
					&& wanOld.getNetMode() == Wan.NetModel.STATIC) {
				String curIP = currentWan.getIp();
				String oldIP = wanOld.getIp();
				// A STATIC pair where either IP is missing counts as a conflict and ends the scan.
				if (curIP == null || oldIP == null) {
					is = false;
					break;
				}
				int l1 = curIP.lastIndexOf(".");
				int l2 = oldIP.lastIndexOf(".");
				if (l1 != l2) {
					continue;
				}

				if (l1 == -1 || l2 == -1) {
					continue;
				}
				if (curIP.substring(0, l1).equals(oldIP.substring(0, l2))) {
					is = false;
				}
			}

		}

		// The message follows the current net mode, not the check that failed: a STATIC WAN always
		// gets the existing-IP message.
		if (!is) {
			if (currentWan.getNetMode() == Wan.NetModel.STATIC) {
				showErrorDialog(getString(R.string.id_ExistThisIP_Retry), false);
			} else {
				showErrorDialog(getString(R.string.id_ExistThisBusiness_Retry),
						false);
				Logger
						.e(TAG,
								"当前已经存在该业务模式，请重新选择");
			}
			return false;
		}

		return true;
	}

	/**
	 * Creates the WAN through WanService and reports the outcome only through handler messages,
	 * touching no views.
	 */
	final void addWanInstance() {
		try {
			if (wanService.createWan(currentWan)) {
				/**
				 * wan设置成功，加入到wan列表
				 */

				if (!isAlterMode) {
					// In alter mode currentWan already sits in the list, so only a new entry is
					// appended.
					wanInstances.add(currentWan);
				}

				Logger.e(TAG, "设置wan连接成功:" + currentWan.toString());
				if (handler != null) {
					handler.sendEmptyMessage(DNS_MODE_2);
				}
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(DNS_MODE_3);
				}
				Logger.e(TAG, "设置wan连接失败:" + currentWan.toString());
			}
		} catch (Exception e) {
			// An exception is reported the same way as a false result.
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(DNS_MODE_3);
			}
		}
	}
	
	/**
	 * Time of the last Back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long lastBackPressTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is = false;
		// Back is always consumed here; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Two presses within 2000 ms finish the screen: a press at 10000 ms shows the toast,
			// one at 11500 ms (1500 apart) returns the result, one at 12500 ms only shows the
			// toast again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.idPressAgainToExit),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finishWithResult();
			}

			is = true;
		} else {
			is = super.onKeyDown(keyCode, event);
		}
		return is;
	}

}
