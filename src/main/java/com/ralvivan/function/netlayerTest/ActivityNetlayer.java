/*
 * Builds shell commands for network-layer tests (ping, ifconfig, route, traceroute) from the
 * user's inputs and spinner choices. A button click chooses a builder, and a non-null command is
 * passed as the "Command" extra to a result screen. Builders that reject the input show a toast
 * and return null, so nothing is launched. The ping and traceroute addresses are stored through
 * StorageUtils when a command is built and restored in onCreate. The spinners are filled in
 * onCreate, which must happen before any click, because the builders read their selected items.
 */
package com.ralvivan.function.netlayerTest;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ActivityNetlayer extends BaseActivity {
	private long lastBackPressTime = 0;
	private Button btnPing = null;
	private Button btnIfconfig = null;
	private Button btnRoute = null;
	private Button btnTraceroute = null;

	private Spinner pingPacketSpinner = null;
	private Spinner pingTimesSpinner = null;
	private Spinner traceTimeoutSpinner = null;
	private Spinner ifconfigSpinner = null;
	private Spinner routeSpinner = null;
	private int spinnerIndex = 0;

	private String pingAddrKey = "key_ping_addr";
	private String traceAddrKey = "key_trace_addr";

	private ArrayAdapter<String> pingPacketAdapter = null;
	private ArrayAdapter<String> pingTimesAdapter = null;
	private ArrayAdapter<String> traceTimeoutAdapter = null;
	private ArrayAdapter<String> ifconfigAdapter = null;
	private ArrayAdapter<String> routeAdapter = null;

	private EditText pingAddrEdit = null;
	private EditText traceAddrEdit = null;

	/**
	 * These type codes are only compared in startResultActivity, where PING_TYPE alone chooses a
	 * different target screen.
	 */
	private int PING_TYPE = 1;
	private int IFCONFIG_TYPE = 2;
	private int ROUTE_TYPE = 3;
	private int TRACEROUTE_TYPE = 4;

	/**
	 * Consumes Enter key events so they do nothing. IME actions arrive with a null event, return
	 * false and keep their default handling.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event != null) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
			}
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String cmd = null;
			int resTpye = -1;
			switch (v.getId()) {
			case R.id.btnPing:
				cmd = buildPingCommand();
				resTpye = PING_TYPE;
				break;
			case R.id.btnIfconfig:

				cmd = getIfconfigCommand();
				resTpye = IFCONFIG_TYPE;
				break;
			case R.id.btnRoute:
				cmd = getRouteCommand();
				resTpye = ROUTE_TYPE;
				break;
			case R.id.btnTraceroute:
				cmd = buildTracerouteCommand();
				resTpye = TRACEROUTE_TYPE;
				break;
			default:
				break;
			}
			if (cmd != null) {
				startResultActivity(cmd, resTpye);

			}
		}
	};

	private void startResultActivity(String cmd, int dataType) {

		Intent intent = new Intent();
		// Ping output goes to ActivityNetlayerResult, which parses loss statistics. Every other
		// type goes to ActivityTestResult.
		if (dataType == PING_TYPE) {
			intent.setClass(ActivityNetlayer.this,
					ActivityNetlayerResult.class);

		} else {
			intent = new Intent(ActivityNetlayer.this,
					ActivityTestResult.class);
		}
		intent.putExtra("Command", cmd);
		startActivity(intent);
	}

	private void initIfconfigSpinner() {
		ifconfigSpinner = (Spinner) findViewById(R.id.spIfconfigInterface);
		ifconfigAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.ifconfig_interface));
		ifconfigAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ifconfigSpinner.setAdapter(ifconfigAdapter);
		ifconfigSpinner.setPrompt(getString(R.string.idNetworkConnector));
	}// initIfconfigSpinner

	private void initPingSpinners() {
		pingPacketSpinner = (Spinner) findViewById(R.id.spPingPacket);
		pingTimesSpinner = (Spinner) findViewById(R.id.spPingTimes);

		pingPacketAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.ping_packet));
		pingPacketAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pingPacketSpinner.setAdapter(pingPacketAdapter);
		pingPacketSpinner.setPrompt(getString(R.string.idPacketSize));

		pingTimesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.ping_times));
		pingTimesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pingTimesSpinner.setAdapter(pingTimesAdapter);
		pingTimesSpinner.setPrompt(getString(R.string.idsssTestTimes));
	}// initPingSpinners

	private void initRouteSpinner() {
		routeSpinner = (Spinner) findViewById(R.id.spRouteInterface);
		routeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.route_interface));
		routeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		routeSpinner.setAdapter(routeAdapter);
		routeSpinner.setPrompt(getString(R.string.idNetworkConnector));
	}

	private void initTraceSpinner() {
		traceTimeoutSpinner = (Spinner) findViewById(R.id.spTraceTimeoute);
		traceTimeoutAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.traceroute_timeout));
		traceTimeoutAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		traceTimeoutSpinner.setAdapter(traceTimeoutAdapter);
		traceTimeoutSpinner.setPrompt(getString(R.string.idOvertime));
	}// initTraceSpinner

	private String getIfconfigCommand() {
		String cmd = "busybox ifconfig";
		return cmd;
	}

	private String buildPingCommand() {
		String addr;
		int packet;
		String times;
		String cmd = null;
		// Spaces are removed and the cleaned text is written back into the field, so the user sees
		// what will be used.
		addr = pingAddrEdit.getText().toString().trim().replace(" ", "");

		pingAddrEdit.setText(addr);
		// Input that fails isHostAddress gets a toast and a null command. An empty field falls
		// through to the last branch.
		if (addr != null && addr.length() > 0 && !isHostAddress(addr)) {
			Toast.makeText(this,
					getString(R.string.idUnableToAnalizeTheAddress),
					Toast.LENGTH_SHORT).show();
		} else if (addr != null && addr.length() > 0) {
			// The spinner entries must be integer strings, or parseInt throws.
			packet = Integer.parseInt(pingPacketSpinner.getSelectedItem()
					.toString());
			times = pingTimesSpinner.getSelectedItem().toString();
			// The "-t" choice leaves out -c, so ping runs until it is killed. For example, packet
			// 56, times "4" and address host1 give "ping -c 4 -s 56 -i 1 host1".
			if (times.equals("-t")) {
				cmd = "ping -s " + packet + " -i 1 " + addr;
			} else {
				int timeInt = Integer.parseInt(times);
				cmd = "ping -c " + timeInt + " -s " + packet + " -i 1 " + addr;
			}
			StorageUtils.setConfigStringLiteral(ActivityNetlayer.this, pingAddrKey, addr);
		} else {
			Toast.makeText(this, getString(R.string.idPleaseInputTestAddress),
					Toast.LENGTH_SHORT).show();
		}
		return cmd;
	}

	private String getRouteCommand() {
		String cmd = "busybox route";
		return cmd;
	}

	private static boolean isHostAddress(String addr) {
		// The first character must be a letter, a digit or ':'. The rest may also hold '.', '%',
		// '_' and '-', so spaces and other symbols are rejected; for example, "host-1.lan"
		// matches.
		return addr.matches("[A-Za-z0-9:][A-Za-z0-9.:%_-]*");
	}

	private String buildTracerouteCommand() {
		String addr;
		String cmd = null;
		String tmp = null;
		addr = traceAddrEdit.getText().toString();
		addr = addr.replace(" ", "");
		traceAddrEdit.setText(addr);
		// Each '.' becomes a digit, so a dotted numeric address reaches isDigits without its dots
		// counting against it.
		tmp = addr.replace('.', '1');
		System.out.println(tmp);

		// Input shorter than 2 characters gets "please input". A length of 2 or 3, or any
		// non-numeric character, gets "unable to analyze" from the else branch below. For example,
		// "1.2" is rejected.
		if (addr != null && addr.length() >= 2) {
			if (!StorageUtils.isDigits(tmp)) {
				addr = null;
			}
			if (addr != null && addr.length() > 3) {
				String timeout = traceTimeoutSpinner.getSelectedItem()
						.toString();
				// The timeout text is passed to -w exactly as it appears in the spinner.
				cmd = "busybox traceroute -I " + addr + " -w " + timeout;
				StorageUtils.setConfigStringLiteral(ActivityNetlayer.this, traceAddrKey,
						traceAddrEdit.getText().toString());
				StorageUtils.setConfigStringLiteral(ActivityNetlayer.this, traceAddrKey,
						traceAddrEdit.getText().toString());
			} else {
				Toast
						.makeText(this,
								getString(R.string.idUnableToAnalizeTheAddress),
								Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.idPleaseInputTestAddress),
					Toast.LENGTH_SHORT).show();
		}
		return cmd;
	}

	/**
	 * InetAddress.toString gives "name/literal", so the part after '/' is the numeric address of
	 * the first result. The method returns null when the lookup fails or no such part exists.
	 */
	public String resolveAddress(String hostname) {
		String ip = null;
		InetAddress[] addresses = null;
		try {
			addresses = InetAddress.getAllByName(hostname);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
		if (addresses != null && addresses[0] != null) {
			String tmp = addresses[0].toString();
			String[] retAddr = tmp.split("/");
			if (retAddr.length > 1) {
				ip = retAddr[1];
			}
		}
		return ip;
	}// resolveAddress

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.netlayer_act);
		btnPing = (Button) findViewById(R.id.btnPing);
		btnIfconfig = (Button) findViewById(R.id.btnIfconfig);
		btnRoute = (Button) findViewById(R.id.btnRoute);
		btnTraceroute = (Button) findViewById(R.id.btnTraceroute);
		btnPing.setOnClickListener(clickListener);
		btnIfconfig.setOnClickListener(clickListener);
		btnRoute.setOnClickListener(clickListener);
		btnTraceroute.setOnClickListener(clickListener);
		pingAddrEdit = (EditText) findViewById(R.id.etPingAddr);
		// Restores the last addresses that a successful command build saved.
		pingAddrEdit.setText(StorageUtils.getConfigString(ActivityNetlayer.this, pingAddrKey));
		traceAddrEdit = (EditText) findViewById(R.id.etTracerouteAddr);
		traceAddrEdit.setText(StorageUtils.getConfigString(ActivityNetlayer.this,
				traceAddrKey));
		traceAddrEdit.setOnEditorActionListener(editorActionListener);
		pingAddrEdit.setOnEditorActionListener(editorActionListener);
		initPingSpinners();
		initIfconfigSpinner();
		initRouteSpinner();
		initTraceSpinner();
	}

	/**
	 * 返回键按两次退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Uses the same two-second double-press rule as a back press. The key is consumed both
			// times, and only the second press within the window finishes the screen.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.idPressAgainToExit),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
