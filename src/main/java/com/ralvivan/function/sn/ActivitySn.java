/*
 * Asks the user to pick one of six stored device addresses in a dialog. It then moves the wired
 * interface onto that device's subnet and loads the device's page in the inherited web engine.
 * onCreate tells the base class not to load a page, records the interface state through
 * BrowserHelper, and shows the dialog. DeviceDialogListener handles the list taps and both dialog
 * buttons. onDestroy cancels pending loads and has BrowserHelper either power the card off or
 * reapply the saved config.
 */
package com.ralvivan.function.sn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import io.text.net.config.NetConfigHelper;
import app.device.DeviceInfo;

import com.ralvivan.function.util.Globals;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.WebBrowserActivity;
import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.watermelon.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ActivitySn extends WebBrowserActivity {
	private String logTag = "SN--";

	RadioButton equipment1Button, equipment2Button, equipment3Button,
			equipment4Button, equipment5Button, equipment6Button;
	RadioGroup equipmentGroup;
	ProgressDialog progressDialog;
	/**
	 * Labelled strings of the form "<label>:<address>", shown in the dialog and parsed back when
	 * OK is pressed.
	 */
	String[] equipmentAddresses;
	String selectedAddress;
	AlertDialog selectDialog;

	/**
	 * Index of the initially checked dialog item, restored from key_SN_INDEX.
	 */
	int selectedIndex = 0;
	/**
	 * Compared with 1 when Cancel is pressed to decide whether to power the card off.
	 */
	int cardStartedFlag = 0;

	private DeviceDialogListener dialogListener = null;
	long lastBackPressTime = 0;

	BrowserHelper browserHelper = new BrowserHelper();
	/**
	 * Carries the delayed page load; all its posts are removed in onDestroy.
	 */
	private final Handler openHandler = new Handler();

	/**
	 * Builds the address dialog; one listener serves the list and both buttons. Back inside the
	 * dialog finishes the activity but returns false so the dialog still handles the key. Touching
	 * outside does not close it.
	 */
	private void loadHomePage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySn.this);
		builder.setTitle(getString(R.string.idPleaseSelectSnCodeEquipmentAddress));
		builder.setSingleChoiceItems(equipmentAddresses, selectedIndex,
				dialogListener);
		builder.setPositiveButton(getString(R.string.idOk), dialogListener);
		builder.setNegativeButton(getString(R.string.idCancel), dialogListener);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ActivitySn.this.finish();
				}
				return false;
			}
		});
		selectDialog = builder.create();
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
	}

	/**
	 * Lists activities that accept a BROWSABLE VIEW of a sample http URL. MATCH_DEFAULT_ONLY keeps
	 * those that also take the DEFAULT category, and GET_RESOLVED_FILTER includes the matched
	 * filter.
	 */
	public List queryBrowsers(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.setData(Uri.parse("http://www.goprogram.org"));
		List browsers = context.getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY
						| PackageManager.GET_RESOLVED_FILTER);

		return browsers;
	}

	/**
	 * Builds the labelled list items for the six equipment addresses.
	 */
	public String[] buildAddressItems(String eq1, String eq2, String eq3,
			String eq4, String eq5, String eq6) {
		// An empty address still yields a label ending in the colon, which the OK handler later
		// rejects.
		String eqIp1 = getString(R.string.idEquipment1_Colon) + eq1;
		String eqIp2 = getString(R.string.idEquipment2_Colon) + eq2;
		String eqIp3 = getString(R.string.idEquipment3_Colon) + eq3;
		String eqIp4 = getString(R.string.idEquipment4_Colon) + eq4;
		String eqIp5 = getString(R.string.idEquipment5_Colon) + eq5;
		String eqIp6 = getString(R.string.idEquipment6_Colon) + eq6;
		String eqAds[] = { eqIp1, eqIp2, eqIp3, eqIp4, eqIp5, eqIp6 };
		return eqAds;
	}

	/**
	 * Checks the address; on an invalid one shows a message and closes the
	 * activity.
	 */
	public boolean checkAddress(String ip) {
		if (!StorageUtils.isIpAddress(ip)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.idSnCodeEuipmentAddressIsIllegal),
					Toast.LENGTH_LONG).show();
			finish();
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flags already hold when the base class's onCreate runs.
		loadHomeOnStart = false;
		Globals.isEnabled = false;
		super.onCreate(savedInstanceState);
		browserHelper.attach(this);
		// Must run before any static IP is set, so it records the interface state on entry.
		browserHelper.saveNetworkConfig();
		String eqAd1 = StorageUtils.getConfigString(this, "key_sn1");
		String eqAd2 = StorageUtils.getConfigString(this, "key_sn2");
		String eqAd3 = StorageUtils.getConfigString(this, "key_sn3");
		String eqAd4 = StorageUtils.getConfigString(this, "key_sn4");
		String eqAd5 = StorageUtils.getConfigString(this, "key_sn5");
		String eqAd6 = StorageUtils.getConfigString(this, "key_sn6");

		if (eqAd1.equals("")) {
			eqAd1 = System.getProperty("watermelon.sn.address", "192.168.1.1");
			StorageUtils.setConfigStringLiteral(this, "key_sn1", eqAd1);
		}
		equipmentAddresses = buildAddressItems(eqAd1, eqAd2, eqAd3, eqAd4,
				eqAd5, eqAd6);
		String indexValue = StorageUtils.getConfigString(this,
				"key_SN_INDEX");
		if (!indexValue.equals("")) {
			// The value is written by the OK handler as clickedIndex + ""; Integer.valueOf throws
			// NumberFormatException on any non-numeric text.
			selectedIndex = Integer.valueOf(indexValue);
		} else {
			selectedIndex = 0;
		}
		// clickedIndex takes the field selectedIndex, set just above, as its start value.
		dialogListener = new DeviceDialogListener(selectedIndex);

		loadHomePage();

	}

	@Override
	protected void onDestroy() {
		// Drops a pending page load so it cannot run after the activity is gone.
		openHandler.removeCallbacksAndMessages(null);
		browserHelper.restoreNetwork();
		if (selectDialog != null)
			selectDialog.dismiss();
		super.onDestroy();

	}

	/**
	 * Back goes back in the browser first; otherwise it must be pressed twice
	 * within two seconds to leave.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return true;

			// Browser history is walked back first; the exit double press only counts once there
			// is no page to return to.
			if (webEngine.goBackIfPossible())
				return true;
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(getApplicationContext(),getString(R.string.idPressAgainToExitSnCodeTest),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class SnHandler extends Handler {
		public SnHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}

	private class DeviceDialogListener implements DialogInterface.OnClickListener {
		/**
		 * Tracks the last tapped list item; OK uses it to pick from equipmentAddresses.
		 */
		private int clickedIndex = selectedIndex;

		public DeviceDialogListener(int index) {
		}

		/**
		 * Uses selectedAddress rather than its parameter, and finishes the activity whether or not
		 * a browser was started.
		 */
		public void openBrowser(String URL) {
			if (selectedAddress != null) {
				String address = selectedAddress;
				if (!address.startsWith("http://")) {
					address = "http://" + address;
				}
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						"com.android.browser");
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				Uri uri = Uri.parse(address);
				intent.setData(uri);
				startActivity(intent);
			}
			finish();
		}

		/**
		 * Only text not starting with "http" gets the prefix, so an https address passes through
		 * unchanged.
		 */
		public void openUrl(String url) {
			if (!url.startsWith("http"))
				url = "http://" + url;
			openAddress(url);
		}

		public void openAddress(String address) {
			loadUrl(address);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Set for every click, so the base class is allowed to load pages from now on.
			loadHomeOnStart = true;
			// Non-negative values are list indices; tapping an item only records it and the dialog
			// stays open.
			if (which >= 0) {
				clickedIndex = which;
				return;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				selectedAddress = equipmentAddresses[clickedIndex].toString()
						.trim();
				if (selectedAddress != null && selectedAddress.length() > 6) {
					// Strip the label in front of the address
					selectedAddress = selectedAddress.substring(selectedAddress
							.indexOf(":") + 1, selectedAddress.length());
					if (!selectedAddress.startsWith("http://")) {
						selectedAddress = "http://" + selectedAddress;
					}
					URL url = null;
					try {
						url = new URL(selectedAddress);
					} catch (MalformedURLException e) {
						Toast.makeText(ActivitySn.this,getString(R.string.idSnCodeEuipmentAddressIsEmptyOrIllegal),Toast.LENGTH_SHORT).show();
						finish();
						e.printStackTrace();
						return;
					}
					String ipAddress = url.getHost();
					// The index is stored before validation, so the next visit preselects it even
					// if the address fails.
					StorageUtils.setConfigStringLiteral(ActivitySn.this,"key_SN_INDEX", clickedIndex + "");
					if (checkAddress(ipAddress)) {
						// Give the local interface the .254 address on the device's subnet
						int lastDotIndex = ipAddress.lastIndexOf(".");
						String segment = ipAddress.substring(0, lastDotIndex);
						String gateway = segment + ".1";

						// A null handler means no result is reported back.
						NetConfigHelper.setStaticIp(segment + ".254", "255.255.255.0", gateway, "114.114.114.114", "8.8.8.8",
										  null);

						// With the card already on, the calling thread sleeps 3 s before loading
						// the page.
						if (DeviceInfo.getInstance().isNetCardOn()) {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							openUrl(selectedAddress);
							return;
						}

						progressDialog = StorageUtils.createProgressDialog(
								ActivitySn.this,
								getString(R.string.idItIsOpeningEquipment_PleaseWait),
								null, null, null, null);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();

						// Wait for the network card, then for the web engine
						openHandler.postDelayed(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								if (!webEngine.isWebViewReady()) {
									openHandler.postDelayed(this, 500);
									return;
								}

								try {
									openUrl(selectedAddress);
								} catch (Exception e) {
                                    e.printStackTrace();
								}
							}
						}, 15 * 1000);
					}
					// Returning skips the finish() below, so the activity stays for the page; when
					// checkAddress failed, it has already finished.
					return;
				} else {
					Toast.makeText(ActivitySn.this, getString(R.string.idSnCodeEuipmentAddressIsEmptyOrIllegal), Toast.LENGTH_SHORT).show();
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// Cancel powers the card off only when the flag is 1, then finishes.
				if (cardStartedFlag == 1) {
					DeviceInfo.getInstance().powerOffNetCard();
				}
			} else {
				// Any other button value is ignored and the activity stays open.
				return;
			}
			finish();
		}
	}

	/**
	 * Remembers the eth0 state on entry and restores it when leaving.
	 */
	public static class BrowserHelper implements WebBrowserActivity.EndTask {
		/**
		 * savedNetCfg is null when the card was off on entry; context must be set by attach before
		 * any preference access.
		 */
		StNetCfgInfo savedNetCfg = null;
		Context context = null;

		@Override
		public void attach(Context context) {
			this.context = context;
		}

		/**
		 * The flag is kept in preferences and set only when the card was off on entry.
		 */
		public final static String KEY_ETH0 = "Const_Config_Sn_Start_Eth0_Key";
		public final static String EMPTY_VALUE = "";
		public final static String POWER_DOWN_VALUE = "Const_Config_Sn_Start_Eth0_Vl_PowerDown";

		private void setPowerDownFlag() {
			StorageUtils.setConfigStringLiteral(context, KEY_ETH0,
					POWER_DOWN_VALUE);
		}

		private void clearPowerDownFlag() {
			StorageUtils.setConfigStringLiteral(context, KEY_ETH0, EMPTY_VALUE);
		}

		public boolean isNetworkBusy() {
			DeviceInfo mDeviceInfo = DeviceInfo.getInstance();
			return mDeviceInfo.isNetCardOn();
		}

		public boolean isPowerDownSet() {
			String powerDownEth0 = StorageUtils.getConfigString(context, KEY_ETH0);
			// matches uses a regex, but the flag value has no regex metacharacters, so only an
			// exact match succeeds; the empty value does not.
			return powerDownEth0.matches(POWER_DOWN_VALUE);
		}

		/**
		 * If the card was off on entry it is powered off again. Otherwise the saved config is
		 * reapplied, but only when it has a non-empty IP.
		 */
		public void restoreNetwork() {

			if (isPowerDownSet()) {
				DeviceInfo.getInstance().powerOffNetCard();
			} else {
				if (savedNetCfg != null) {
					String ip = savedNetCfg.getIp();
					if (ip != null && !ip.isEmpty()) {
						NetworkUtils.setNetConfig(savedNetCfg, null);
					}
				}
			}
		}

		/**
		 * A card that is on has its config read and the flag cleared; a card that is off clears
		 * the saved config and sets the flag.
		 */
		public void saveNetworkConfig() {
			if (isNetworkBusy()) {
				savedNetCfg = NetworkUtils.readNetConfig();
				clearPowerDownFlag();
			} else {
				savedNetCfg = null;
				setPowerDownFlag();
			}
		}

		@Override
		public void run() {
			restoreNetwork();
		}
	}
}
