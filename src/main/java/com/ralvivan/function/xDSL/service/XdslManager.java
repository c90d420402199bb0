/*
 * Base class for a client of the remote service. start launches XdslService, registers a screen
 * on/off receiver and binds by action and package. When the connection arrives, the class
 * registers itself as the service's IXdslClientLisener. onData dispatches each delivery by the
 * kind in codes[0] to overridable hooks, which are empty here. subscribe, sendString, sendBundle,
 * getInfo, getModes and applyModemMain forward requests through the bound IXdslService and send
 * nothing while it is unbound. start and stop are synchronized and share the binding, registered
 * and service fields with the connection callbacks.
 */
package com.ralvivan.function.xDSL.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.util.Logger;

import app.device.DeviceInfo.DeviceType;
import app.modem.ModemCommands.DataKind;
import app.modem.ModemCommands.ReportKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class XdslManager extends IXdslClientLisener.Stub {
	protected String clientName = null;
	protected Context context = null;
	private IXdslService service = null;
	private Handler handler = null;
	private String tag = "XdslManager";
	/**
	 * True from a successful bindService until the connection arrives or stop runs;
	 * onServiceConnected uses it to tell a wanted connection from a late one.
	 */
	private boolean binding = false;
	/**
	 * Tracks whether screenReceiver is registered, so start and stop register and unregister it
	 * exactly once.
	 */
	private boolean registered = false;

	public XdslManager(Context context, String clientName) {
		this.context = context;
		this.clientName = clientName;

		// Each manager starts its own thread, named after the client, and its looper runs the
		// screen receiver's callbacks.
		HandlerThread ht = new HandlerThread(this.clientName);
		ht.start();
		handler = new Handler(ht.getLooper());
	}

	public synchronized void start() {
		Intent it = new Intent(context, XdslService.class);
		context.startService(it);
		Logger.log(tag, "start XdslService");

		if (!registered) {

			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(screenReceiver, screenFilter, null,
					handler);
			registered = true;
		}

		// Binds only when no bind is pending and no service is held, so repeated start calls don't
		// stack bindings. Flags 0 omit BIND_AUTO_CREATE, so the connection only arrives while the
		// target service is running.
		if (!binding && (null == service)) {
			Intent it2 = new Intent();
			it2.setAction("Intent_Action_Senter_Service_XdslService");
			it2.setPackage("com.ralvivan.watermelon");
			// A false result leaves binding false, so a later start tries again.
			binding = context
					.bindService(it2, serviceConnection, 0);
		}

	}

	/**
	 * Receives codes[1] of a Time delivery; it is empty by default.
	 */
	public void onTime(long time) {
	}

	/**
	 * Called after the service reference has been cleared; it is empty by default.
	 */
	protected void onServiceLost(ComponentName name) {

		
	}

	/**
	 * Called after the registration attempt; it is empty by default.
	 */
	protected void onServiceBound(ComponentName name, IBinder service) {

		
	}

	/**
	 * Drops the call while unbound or when the parameter is null.
	 */
	public void sendString(String parameter) throws RemoteException {
		if (null != service && parameter != null) {
			service.setParam(clientName, parameter);
		}

	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			if (binding) {

				XdslManager.this.service = IXdslService.Stub
						.asInterface(service);


				try {
					// Registers this object as the callback whose onData the service calls. A
					// failure is only printed, so service stays set and onServiceBound still runs.
					XdslManager.this.service.register(clientName,
							XdslManager.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Once this is cleared, stop can reach the unbind branch, which requires binding
				// to be false.
				binding = false;

				onServiceBound(name, service);
			} else {
				// connection arrived after stop(): release it again
				if (null != context) {
					context.unbindService(serviceConnection);
				}
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference turns the forwarding methods into no-ops and lets a later
			// start bind again.
			XdslManager.this.service = null;
			onServiceLost(name);	
		}
	};

	// codes[0] identifies the kind of data delivered by the service
	public void onData(long[] codes, List<Bundle> content) {
		// Null or empty codes carry no kind, so the delivery is ignored.
		if (codes == null || codes.length == 0) {
			return;
		} 
		DataKind dataKind = DataKind.fromIdentify(codes[0]);

		switch (dataKind) {
		case Time:
			// A Time delivery without a second element is skipped rather than indexed out of
			// bounds.
			if (codes.length > 1) {
				onTime(codes[1]);}
			break;
			
		case Pvc:
			onPvc(content);
			break;
		case ChannelBits:
			onChannelBits(content);
			break;
		case Condtion:
			onCondition(content);
			break;
		case ErrorStatistics:
			onErrorStatistics(content);
			break;
		case ModemMode:
			onModemMode(content);
			break;
		case Params:
			onParams(content);
			break;
		case SNRinfo:
			onSnrInfo(content);
			break;
		case DsLAN:
			onDsLan(content);
			break;
		case PbParam:
			onPbParam(content);
			break;
		case HLOGinfo:
			onHLogInfo(content);
			break;
		case QLNinfo:
			onQlnInfo(content);
			break;
		case Report:
			// Report passes the whole array because onStatus reads codes[1].
			onStatus(codes, content);
			break;
		// Kinds with no case here are dropped.
		default:
			break;
		}

	}

	// the requested kinds are summed into one listening code for the service
	public void subscribe(DataKind[] dataKinds) throws RemoteException {
		if (service != null && dataKinds != null) {
			// A kind listed twice adds its identify twice. Time and Report have no case and add
			// nothing.
			int codes = 0;
			for (int i = 0; i < dataKinds.length; i++) {
				switch (dataKinds[i]) {
				case Condtion:
					codes += DataKind.Condtion.getIdentify();
					break;
				case ErrorStatistics:
					codes += DataKind.ErrorStatistics.getIdentify();
					break;
				case Params:
					codes += DataKind.Params.getIdentify();
					break;
				case ChannelBits:
					codes += DataKind.ChannelBits.getIdentify();
					break;
				case Pvc:
					codes += DataKind.Pvc.getIdentify();
					break;
				case ModemMode:
					codes += DataKind.ModemMode.getIdentify();
					break;
				case SNRinfo:
					codes += DataKind.SNRinfo.getIdentify();
					break;
				case DsLAN:
					codes += DataKind.DsLAN.getIdentify();
					break;
				case PbParam:
					codes += DataKind.PbParam.getIdentify();
					break;
				case HLOGinfo:
					codes += DataKind.HLOGinfo.getIdentify();
					break;
				case QLNinfo:
					codes += DataKind.QLNinfo.getIdentify();
					break;
				default:
					break;
				}

			}
			// This is sent even when nothing matched, in which case the code is 0.
			service.setLongParam(clientName, codes);
		}
	}

	public boolean sendBundle(Bundle value) throws RemoteException {
		if (null != service && null != value) {
			// Returns the service's answer; a null bundle or missing service gives false without
			// any call.
			return service.setBundle(clientName, value);
		}

		return false;
	}

	public Set<DeviceType> getModes() throws RemoteException {
		Set<DeviceType> modes = null;

		if (service != null) {
			modes = new HashSet<DeviceType>();
			long[] codes = service.getStatusCodes();
			for (int i = 0; i < codes.length; i++) {
				// Each status code is used as a DeviceType ordinal, so code 0 maps to the first
				// declared constant.
				DeviceType dType = DeviceType.values()[(int) codes[i]];
				modes.add(dType);
			}

		} else {
			// While unbound, the method only prints a stack trace and returns null.
			Exception e = new Exception();
			e.printStackTrace();
		}

		return modes;

	}

	public Bundle getInfo() throws RemoteException {
		Bundle modes = null;
		if (null != service) {
			// Returns null while unbound, and also when the service replies with a null bundle.
			modes = service.getBundle(clientName);
		}
		return modes;
	}



	public boolean applyModemMain() throws RemoteException {
		String modemMain = StorageUtils.getConfigString(context,
				"key_modem_main");
		// An empty stored value is replaced by 15 before being read back.
		if (modemMain.matches("")) {
			StorageUtils.setConfigStringLiteral(context, "key_modem_main", 15l+"");
		}
		// Parses the stored string and widens it to long; for example, the default "15" becomes
		// 15.
		long mainMode = Integer.valueOf(StorageUtils.getConfigString(context,
				"key_modem_main"));

		// The setting is stored even while unbound, in which case the method returns false.
		return service != null ? service.setModem(false, mainMode) : false;
	}

	public synchronized void stop() {
		// Without a context there is nothing to unbind or unregister, so only the pending-bind
		// flag is cleared.
		if (null == context) {
			binding = false;
			return;
		} else {
			if (null != service && !binding) {
				try {
					// Tells the service to drop this client before unbinding. A RemoteException is
					// printed and the unbind still proceeds.
					service.stop(clientName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				context.unbindService(serviceConnection);
				service = null;
			}
			if (registered) {
				context.unregisterReceiver(screenReceiver);
				registered = false;
			}
		}
		// Clearing binding here makes a connection that arrives later unbind itself in
		// onServiceConnected.
		binding = false;

	}

	/**
	 * Subclasses return true to swallow a Report before onStatus dispatches it; the default lets
	 * everything through.
	 */
	public boolean filterEvent(long[] modemReport, List<Bundle> content) {

		return false;
	}

	public void onHLogInfo(List<Bundle> content) {


	}

	public void onInitError(List<Bundle> content) {
	

	}

	public void onChannelBits(List<Bundle> content) {
		

	}

	public void onCondition(List<Bundle> content) {
	
	}

	public void onDsLan(List<Bundle> content) {

		
	}

	public void onModemMode(List<Bundle> content) {
		
	

	}

	public void onParams(List<Bundle> content) {
	
	}

	public void onPbParam(List<Bundle> content) {
		

	}

	public void onPvc(List<Bundle> content) {
		

	}

	public void onQlnInfo(List<Bundle> content) {


	}

	public void onSnrInfo(List<Bundle> content) {

		
	}

	// codes[1] carries the report kind
	public void onStatus(long[] codes, List<Bundle> reportBundle) {
		if (filterEvent(codes, reportBundle)) {
			return;
		}

		// A report without a second code, or with an unmatched kind, reaches no hook. Only
		// onInitError and onRunningError receive the bundles.
		if (codes.length >= 2) {
			if (codes[1] == ReportKind.InitJustStart.getIdentify()) {
				onInitJustStart();
			} else if (codes[1] == ReportKind.InitSuccess.getIdentify()) {
				onInitSuccess();
			} else if (codes[1] == ReportKind.InitError.getIdentify()) {
				onInitError(reportBundle);
			} else if (codes[1] == ReportKind.RunningError.getIdentify()) {
				onRunningError(reportBundle);
			}
		}

	}

	public void onInitJustStart() {

	}

	public void onInitSuccess() {

	}

	/**
	 * Registered in start with the manager's handler, so onScreenOn and onScreenOff run on that
	 * HandlerThread.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A null intent or action returns early, so the equals calls below never see null.
			if (null == intent || null == intent.getAction()) {
				return;
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				onScreenOn();
				Logger.log(tag, tag + "ACTION_SCREEN_ON");
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				onScreenOff();
				Logger.log(tag, tag + "ACTION_SCREEN_OFF");
			}
		}
	};

	protected void onScreenOff() {
		
	}


	protected void onScreenOn() {

	}

	public void onErrorStatistics(List<Bundle> content) {


	}


	public void onRunningError(List<Bundle> content) {


	}

	// converts each non-null bundle into a map of its string values
	protected List<Map<String, String>> toMapList(List<Bundle> content) {
		// Returns null for null content and an empty list for empty content.
		List<Map<String, String>> tl = null;
		if (content != null) {
			tl = new ArrayList<Map<String, String>>();
			Iterator<Bundle> iterator = content.iterator();
			Map<String, String> q;

			while (iterator.hasNext()) {
				Bundle bundle = iterator.next();
				// Null entries are skipped, so the result can be shorter than content.
				if (bundle == null) {
					continue;
				}
				q = new HashMap<String, String>();
				Iterator<String> records = bundle.keySet().iterator();
				while (records.hasNext()) {
					String name = records.next();
					try {
						// getString yields null for a value that is not a String, so such keys map
						// to null.
						q.put(name, bundle.getString(name));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				tl.add(q);
			}

		}
		return tl;

	}

}
