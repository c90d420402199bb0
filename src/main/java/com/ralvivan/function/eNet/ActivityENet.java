/*
 * Scans the local subnet for hosts over either the LAN (eth0) or the Wi-Fi (wlan0) channel, lists
 * them, and can export the list as XML. The chosen channel is saved in config and restored on
 * create. A search click starts an ARP query thread, one NetBIOS probe thread per candidate
 * address and a ticker thread. All of these post to scanHandler, which runs on the UI thread and
 * is the only code that touches the host lists. ARP hosts form the visible list, and NetBIOS names
 * are merged into it when the ticker reports the end of the scan.
 */
package com.ralvivan.function.eNet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.device.DeviceInfo;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.HostNameUtil;
import com.ralvivan.function.util.NetUtil;
import com.ralvivan.function.util.XmlReportWriter;
import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import org.jdom2.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class ActivityENet extends BaseActivity {

	private static final int MENU_CHANNEL_ID = 1;
	private static final int MENU_EXIT_ID = 2;
	private static final int SCAN_MENU_ITEM_ID = 1;
	private static final int CHANNEL_DIALOG_ID = 1;
	// Channel 0 is LAN (eth0). Wi-Fi is tested as the literal 1 throughout, which matches the
	// order of the radio buttons and of the single-choice dialog.
	private static final int CHANNEL_LAN = 0;
	private static final String PREF_KEY_ENET_CHANNEL = "key_enet_channel";
	private static final String WLAN_INTERFACE = "wlan0";
	private static final String LAN_INTERFACE = "eth0";
	protected static final String TAG = "ActEnet";
	private ListView hostListView;
	private SimpleAdapter hostAdapter;
	// Holds NetBIOS replies, which are never shown directly. When the scan finishes, their PC
	// names are copied into arpHosts entries that have the same IP.
	private ArrayList<LinkedHashMap<String, Object>> netBiosHosts;
	// Backing list of hostAdapter, so only ARP-found hosts are displayed and exported. Each map
	// uses the keys listPcName, ItemImage, listIp and listMac.
	private ArrayList<LinkedHashMap<String, Object>> arpHosts;
	// Codes handled by scanHandler. Device-found messages carry a Bundle with a DevInfo parcelable
	// and a Protocal string.
	public static final int MSG_DEVICE_FOUND = 1;
	public static final int MSG_SCAN_FINISHED = 2;
	private static final int MSG_UNUSED = 3;
	private static final int MSG_PROGRESS_TICK = 4;

	// releaseNetwork releases the device only when this is 0.
	private static int networkStarted = 1;

	private Button saveButton;
	private Button searchButton;
	private TextView searchStatusText;
	private TextView localIpText;

	// Time of the back press that last showed the exit toast. A second press within 2000 ms exits.
	private long lastBackPressTime = 0L;
	private final int initialMode = 2;
	// Created at the start of a scan and set back to null by the tick that reaches 100, so the
	// next search builds a fresh dialog.
	private ProgressDialog scanProgressDialog = null;
	private RadioGroup channelGroup = null;
	private RadioButton wifiButton = null;
	private RadioButton lanButton = null;
	private int selectedChannel = CHANNEL_LAN;

	/**
	 * get interface name for current selected channel.
	 */
	private String getInterfaceName() {
		String iface = null;
		if (selectedChannel == 1) {
			iface = WLAN_INTERFACE;
		} else if (selectedChannel == CHANNEL_LAN) {
			iface = LAN_INTERFACE;
		}

		// Null for any channel other than 0 or 1. The search click handler refuses to scan with a
		// null interface.
		return iface;
	}

	/**
	 * get local ip address of current selected channel.
	 */
	private String getLocalIp() {
		String local_ip = null;
		if (selectedChannel == 1) {
			NetUtil.WifiInfo mWifiInfo = new NetUtil.WifiInfo(this);
			local_ip = mWifiInfo.getIpAddress2();
		} else if (selectedChannel == CHANNEL_LAN) {
			local_ip = NetworkUtils.readNetConfig().getIp();
		}

		// Whichever source supplied the address, a value StorageUtils.isIpAddress rejects comes
		// back as null.
		if ((StorageUtils.isIpAddress(local_ip) == false)) {
			local_ip = null;
		}
		return local_ip;
	}

	// LAN counts as ready when NetworkUtils reports the feature enabled, and Wi-Fi when the radio
	// is on. Any other channel yields false.
	private boolean isChannelReady() {
		boolean ready = false;
		if (selectedChannel == CHANNEL_LAN) {
			ready = NetworkUtils.isFeatureEnabled();
		} else if (selectedChannel == 1) {
			NetUtil.WifiInfo mWifiInfo = new NetUtil.WifiInfo(this);
			ready = mWifiInfo.isWifiOn();
		}

		return ready;
	}

	public String getSubnetPrefix(String ip_str) {
		int begin_pos = ip_str.lastIndexOf(".");
		String ip_prefix = ip_str.substring(0, begin_pos + 1);

		return ip_prefix;

	}

	// Checks run in order, and only the first failure shows a toast and makes the result false.
	// Only the invalid-IP case uses a long toast.
	public boolean checkNetworkReady() {
		boolean result = true;
		StNetCfgInfo cfgInfo = NetworkUtils.readNetConfig();
		String msg = null;
		if (DeviceInfo.getInstance().isStarted() == false) {
			msg = getString(R.string.idNetworkCardDoesntStart);

			Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (NetworkUtils.isFeatureEnabled() == false) {
			msg = getString(R.string.idTheNetworkCardIsNotCharged);
			Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StorageUtils.isIpAddress(cfgInfo.getIp())) {
			msg = getString(R.string.idNetworkCardIPInvalid_PleaseSetNetworkCardIP);
			Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			result = false;
		}

		return result;

	}

	public void releaseNetwork() {
		if (networkStarted == 0) {
			DeviceInfo.getInstance().release();
		}
	}

	/**
	 * This handler is used to response the searching event and update the host
	 * list dynamically when network host devices are detected.
	 */
	Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A no-arg Handler binds to the thread that creates the activity. The probe threads
			// therefore only send messages, and both lists are changed solely here on the UI
			// thread.
			switch (msg.what) {
			case MSG_DEVICE_FOUND: {
				Bundle bundle = msg.getData();
				boolean isFound = false;
				EnetBean mBean = (EnetBean) bundle.getParcelable("DevInfo");
				String mProtocal = bundle.getString("Protocal");
				if (mBean == null) {
					return;
				}

				// The row map is built before the protocol is checked, so a null protocol simply
				// discards it.
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("listPcName", mBean.getPcName().trim());
				map.put("ItemImage", R.drawable.enet_enum);
				map.put("listIp", mBean.getIp().trim());
				map.put("listMac", mBean.getMac().trim());
				if (mProtocal == null) {
					return;
				} else if ("ARP".equals(mProtocal)) {
					// Duplicate ARP replies are dropped by a linear search on the trimmed IP, so
					// the first reply's MAC and name are kept.
					int mSize = arpHosts.size();
					for (int m = 0; m < mSize; m++) {
						if (arpHosts.get(m).get("listIp").equals(mBean.getIp().trim())) {
							isFound = true;
							break;
						}
					}
					if (isFound) {
						return;
					}
					arpHosts.add(map);
				} else {
					// NetBIOS results are only collected here and merged into the list when the scan finishes
					if ("NetBIOS".equals(mProtocal)) {
						netBiosHosts.add(map);
					}
					// Leaves before notifyDataSetChanged, since netBiosHosts is not displayed.
					// Unknown protocols are dropped here as well.
					return;
				}

				break;
			}
			case MSG_SCAN_FINISHED: {
				// Both lists are sorted with the same comparator, so one two-pointer pass can pair
				// them. A match needs identical IP strings; otherwise the comparator decides which
				// side is behind, and that side advances. Example: ARP [.2, .5] and NetBIOS [.5,
				// .9] skip .2, copy the name onto .5, then stop when ARP runs out. ARP hosts
				// without a match keep their own name, and NetBIOS-only hosts never appear.
				IpComparator comparator = new IpComparator();
				Collections.sort(arpHosts, comparator);
				Collections.sort(netBiosHosts, comparator);

				int arpIndex = 0;
				int netBiosIndex = 0;
				int arpCount = arpHosts.size();
				int netBiosCount = netBiosHosts.size();
				while ((arpIndex < arpCount) && (netBiosIndex < netBiosCount)) {
					String arpIp = (String) arpHosts.get(arpIndex).get("listIp");
					String netBiosIp = (String) netBiosHosts.get(netBiosIndex).get("listIp");
					if (arpIp.compareTo(netBiosIp) == 0) {
						arpHosts.get(arpIndex).put("listPcName", netBiosHosts.get(netBiosIndex).get("listPcName"));
						netBiosIndex++;
						arpIndex++;
					} else if (comparator.compare(arpHosts.get(arpIndex), netBiosHosts.get(netBiosIndex)) < 0) {
						arpIndex++;
					} else {
						netBiosIndex++;
					}
				}

				// The count reported is the size of the visible ARP list after merging.
				String txt_formator = getString(R.string.idsssScanedOutTotalNComputers_FORMATOR);
				String result = String.format(txt_formator, arpHosts.size());
				searchStatusText.setText(result);

				result = getString(R.string.idSearchNetworkEquipment);
				searchButton.setText(result);
				saveButton.setEnabled(true);
				searchButton.setEnabled(true);

				break;
			}

			// Each tick adds 10, so the ticker's ten ticks bring the dialog to 100 and dismiss it.
			// The return skips the list refresh.
			case MSG_PROGRESS_TICK: {
				if (scanProgressDialog != null) {
					scanProgressDialog.incrementProgressBy(10);
					if (scanProgressDialog.getProgress() >= 100) {
						scanProgressDialog.dismiss();
						scanProgressDialog = null;
					}
				}

				return;
			}
			default:
				return;
			}
			// Reached only through a break, that is after a new ARP host or the merge at the end
			// of the scan.
			hostAdapter.notifyDataSetChanged();

		}
	};

	// One thread per candidate address. It waits 200 ms, runs a NetBIOS query, and posts a
	// device-found message only when the reply's MAC differs from the all-zero MAC string.
	class HostProbeThread extends Thread {
		String targetIp = null;
		Handler replyHandler = null;

		HostProbeThread(String ip, Handler msgHandler) {
			targetIp = ip;
			replyHandler = msgHandler;
		}

		@Override
		public void run() {

			try {

				// An interrupt only shortens the delay; the probe still runs afterwards.
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if ((false == StorageUtils.isIpAddress(targetIp)) || (replyHandler == null)) {
				return;
			}

			EnetBean mBean = new EnetBean();
			NetBiosQuery mNetBiosQuery = new NetBiosQuery();
			// The bean created above is replaced by the query's result.
			mBean = mNetBiosQuery.query(targetIp);
			if (false == "00:00:00:00:00:00".equals(mBean.getMac())) {
				String PCName = mBean.getPcName().trim();
				String ip = targetIp;

				if (HostNameUtil.isInvalidName(mBean.getPcName())) {
					PCName = ip;
				}
				mBean.setPcName(PCName.trim());
				mBean.setIp(ip.trim());
				Message msg = new Message();
				msg.what = MSG_DEVICE_FOUND;
				Bundle bundle = new Bundle();
				bundle.putString("ip", ip);
				bundle.putParcelable("DevInfo", mBean);
				// The protocol tag routes this result into netBiosHosts, not the visible list.
				bundle.putString("Protocal", "NetBIOS");
				msg.setData(bundle);

				if (replyHandler != null) {
					replyHandler.sendMessage(msg);
				}
			}
		}
	}

	String pendingPath;
	String savedIp;
	String savedMask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			String strPath = intent.getExtras().getString("pathurl");
			if (strPath != null) {
				// Exports arpHosts, i.e. the merged list exactly as displayed.
				Document doc = XmlExporter.buildXml(arpHosts);
				XmlReportWriter.writeXmlDoc(doc, strPath);
				Toast.makeText(this.getApplicationContext(), getString(R.string.idRecordSaveSucceeded), Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.enet);

		// 初始化界面元素

		saveButton = (Button) this.findViewById(R.id.listButtonsave);
		// Saving stays disabled until a scan finishes.
		saveButton.setEnabled(false);
		searchButton = (Button) this.findViewById(R.id.listButton);
		searchStatusText = (TextView) this.findViewById(R.id.listSerch);
		localIpText = (TextView) this.findViewById(R.id.localIP);

		channelGroup = (RadioGroup) findViewById(R.id.groupEnetChannel);
		hostListView = (ListView) findViewById(R.id.list);

		// Attached before the saved channel is applied below, so setChecked there can fire it and
		// re-store the same interface name.
		channelGroup.setOnCheckedChangeListener(channelChangeListener);

		wifiButton = (RadioButton) findViewById(R.id.radioWifi);
		lanButton = (RadioButton) findViewById(R.id.radioLan);

		arpHosts = new ArrayList<LinkedHashMap<String, Object>>();
		netBiosHosts = new ArrayList<LinkedHashMap<String, Object>>();
		// The adapter wraps arpHosts itself. Updates must change that list in place and call
		// notifyDataSetChanged; replacing the field would detach the view.
		hostAdapter = new SimpleAdapter(this, arpHosts, R.layout.list_enet_item, new String[] { "ItemImage", "listIp", "listPcName", "listMac" },

				new int[] { R.id.listImage, R.id.listIp, R.id.listPcName, R.id.listMac });
		hostListView.setAdapter(hostAdapter);

		// The stored value is an interface name matched by prefix. An unrecognised value leaves
		// selectedChannel at LAN and checks neither button here.
		String channel = StorageUtils.getConfigString(this, PREF_KEY_ENET_CHANNEL);
		if ((channel == null) || "".equals(channel)) {
			selectedChannel = CHANNEL_LAN;
			lanButton.setChecked(true);
		} else {
			if (channel.startsWith(WLAN_INTERFACE)) {
				selectedChannel = 1;
				wifiButton.setChecked(true);
			} else if (channel.startsWith(LAN_INTERFACE)) {
				selectedChannel = CHANNEL_LAN;
				lanButton.setChecked(true);
			}

		}

		if ((savedIp != null) && (savedMask != null)) {
			XmlExporter.buildXml(arpHosts);
		}

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the channel is not ready, a prompt for that channel is shown whose settings
				// button can open the LAN or Wi-Fi setup.
				if (isChannelReady() == false) {
					String http = "";
					if (selectedChannel == CHANNEL_LAN) {
						http = getString(R.string.idNetworkCardDoesntSet_DoYouWantToSetNetworkCard);
					} else if (selectedChannel == 1) {
						http = getString(R.string.idWifiSet_DoyouWantToSetWifi);
					}

					StorageUtils.createProgressDialog(
							ActivityENet.this, 
							getString(R.string.idPrompt), 
							http, 
							null,
							settingsClickListener, 
							cancelClickListener).show();
					return;
				}
				String searchBtnStr = getString(R.string.idStopSearch);
				// Only a button showing the search label starts a scan; clicks while it shows the
				// stop label are ignored.
				if (searchButton.getText().equals(searchBtnStr)) {
					return;
				}
				searchBtnStr = getString(R.string.idSearchNetworkEquipment);
				if (true == searchButton.getText().equals(searchBtnStr)) {
					final String local_ip = getLocalIp();
					final String interfaceName = getInterfaceName();
					if (local_ip == null || (StorageUtils.isIpAddress(local_ip) == false) || interfaceName == null) {
						StorageUtils.createProgressDialog(
								ActivityENet.this,
								getString(R.string.icon_ENetcom),
								getString(R.string.idENetCheckIPValid), 
								null, 
								neutralClickListener,
								null).show();

						return;
					}

					// An existing dialog is reused rather than stacked.
					if (scanProgressDialog == null) {
						scanProgressDialog = new ProgressDialog(ActivityENet.this);
						scanProgressDialog.setMax(100);
						scanProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						scanProgressDialog.setTitle(getString(R.string.icon_ENetcom));
						scanProgressDialog.setMessage(getString(R.string.idEnetcomSearching));
						scanProgressDialog.setCancelable(false);
						scanProgressDialog.show();
					}

					localIpText.setText(getString(R.string.idLocalIP) + ": " + local_ip);

					saveButton.setEnabled(false);

					String content = getString(R.string.idReadyToSearch);
					searchStatusText.setText(content);

					// Both lists are emptied before any scan thread starts, so replies from this
					// scan land in empty lists.
					arpHosts.clear();
					netBiosHosts.clear();

					hostAdapter.notifyDataSetChanged();

					// Builds the ARP query with the local IP, scanHandler and the interface, then
					// sends it after a 300 ms delay.
					new Thread(new Runnable() {

						@Override
						public void run() {
							ArpQuery arp = new ArpQuery(local_ip, scanHandler, interfaceName);
							try {
								Thread.sleep(300L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							arp.sendQuery();

						}
					}).start();
					String prefix_ip = local_ip.substring(0, local_ip.lastIndexOf('.'));
					for (int i = 1; i < 255; i++) {
						String t_ip = prefix_ip + "." + i;
						new HostProbeThread(t_ip, scanHandler).start();
					}
					// ten one-second progress ticks, then report the end of the scan
					new Thread(new Runnable() {
						int tickCnt = 0;

						@Override
						public void run() {
							// The post-increment test runs the body exactly ten times, so the end
							// of the scan is posted about 10 s after the click whether or not
							// probes are done. Later ARP replies are still listed, but later
							// NetBIOS names are not merged.
							while (tickCnt++ < 10) {
								try {
									Thread.sleep(1000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (scanHandler != null) {
									scanHandler.sendEmptyMessage(MSG_PROGRESS_TICK);
								}
							}
							if (scanHandler != null) {
								scanHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
							}
						}
					}).start();
				}
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("postfix", ".lan");
				intent.setClass(ActivityENet.this, CreateSavePath.class);
				startActivityForResult(intent, 0);
			}
		});

	}

	// Keeps the index last tapped in the single-choice list. It starts at 0 (LAN) until the user
	// taps an item.
	private class SelectedChannelListener implements DialogInterface.OnClickListener {

		private int selectedIndex;

		SelectedChannelListener() {
			selectedIndex = 0;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			selectedIndex = which;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CHANNEL_DIALOG_ID:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.idSeleEnetChannel);

			final SelectedChannelListener channelListener = new SelectedChannelListener();
			builder.setSingleChoiceItems(R.array.arr_eNet_sele_channel, selectedChannel, channelListener);

			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {

					// Cancel closes the whole activity, not just the dialog.
					case Dialog.BUTTON_NEGATIVE: {
						ActivityENet.this.finish();
						break;
					}
					case Dialog.BUTTON_POSITIVE: {
						// Only selectedChannel and the stored interface name change here; the
						// radio buttons are left as they are.
						String interfaceName = LAN_INTERFACE;

						int selected = channelListener.getSelectedIndex();
						if (selected == CHANNEL_LAN) {
							selectedChannel = CHANNEL_LAN;
						} else if (selected == 1) {
							selectedChannel = 1;
							interfaceName = WLAN_INTERFACE;
						}
						StorageUtils.setConfigStringLiteral(ActivityENet.this, PREF_KEY_ENET_CHANNEL, interfaceName);
						break;
					}
					}

				}

			};

			builder.setPositiveButton(R.string.idOk, clickListener);
			builder.setNegativeButton(R.string.idCancel, clickListener);
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the exit item is added to the menu.
		menu.add(0, MENU_EXIT_ID, 0, R.string.idExit);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_CHANNEL_ID:
			showDialog(CHANNEL_DIALOG_ID);
			break;
		case MENU_EXIT_ID:
			// The device is released before finishing, as on the second back press.
			releaseNetwork();
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// An action of 0 is KeyEvent.ACTION_DOWN, so each press is counted once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == 0)) {

			if ((System.currentTimeMillis() - lastBackPressTime) > 2000L) {
				Toast.makeText(this.getApplicationContext(), getString(R.string.idPressAgainToExitTest), Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				releaseNetwork();
				this.finish();
			}
			// Back is always consumed here, so the activity closes only through the double-press
			// path.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	RadioGroup.OnCheckedChangeListener channelChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Every change stores an interface name. An unknown id stores eth0 without changing
			// selectedChannel.
			String iface = LAN_INTERFACE;
			switch (checkedId) {
			case R.id.radioLan:
				selectedChannel = CHANNEL_LAN;
				break;
			case R.id.radioWifi:
				selectedChannel = 1;
				iface = WLAN_INTERFACE;
				break;
			default:
				break;
			}

			StorageUtils.setConfigStringLiteral(ActivityENet.this, PREF_KEY_ENET_CHANNEL, iface);
		}

	};
	DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	// 进入系统设置界面
	DialogInterface.OnClickListener settingsClickListener = new DialogInterface.OnClickListener() {
		boolean handled = false;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Acts only on the positive button. LAN opens a custom intent action and Wi-Fi opens
			// the system Wi-Fi settings. Any exception, such as no activity handling the action,
			// is swallowed so the screen stays up.
			if (which == Dialog.BUTTON_POSITIVE) {
				try {
					if (selectedChannel == CHANNEL_LAN) {
						startActivity(new Intent("Intent_Action_Senter_Activity_SysEmbeded_NcPpt"));
					} else if (selectedChannel == 1) {
						Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						startActivityForResult(intent, 0);
					}
				} catch (Exception e) {
				}
			}
		}

	};

	// 取消按钮
	DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
		boolean handled = false;

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	};

}
