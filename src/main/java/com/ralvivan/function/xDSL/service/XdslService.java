/*
 * Android service that runs the xDSL modem and its physical-layer server on behalf of named
 * clients. Client requests arrive through the binder stub, or as start intents from sendCommand,
 * and become XdslCommand objects that pair a device mode with a server mode. CmdRecorder keeps
 * each client's state in a static map and cuts a request down to the transitions the shared
 * hardware still needs. CmdQueue merges pending commands on its own handler thread, then
 * PhyServerHandler starts or stops the server and DeviceTalker switches power and network config.
 * IdleTimeoutManager and the screen callbacks add idle prompts and screen-off and screen-on
 * commands on top of this pipeline.
 */
package com.ralvivan.function.xDSL.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import app.device.DeviceInfo;
import app.modem.ModemCommands;
import app.modem.PhyFactory;
import app.modem.PhyHelper;
import app.modem.XdslReport;

import com.ralvivan.function.service.SenterServices;
import com.ralvivan.function.testFrame.FuncRegistry;
import com.ralvivan.function.testFrame.NotificationHelper;
import com.ralvivan.function.xDSL.ActivityXDSL;
import com.ralvivan.function.xDSL.service.XdslService.XdslCommand.CommandBuilder;
import com.ralvivan.support.openapi.LaserControl;
import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.support.openapi.ResultCallback;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XdslService extends Service {
	private static final String TAG = "XdslService";
	public static final String ACTION_START = "Action_Senter_Broadcast_Xdsl_Cmd_Start";
	public static final String ACTION_HOT_RESTART = "Action_Senter_Broadcast_Xdsl_Cmd_HotRestart";
	public static final String ACTION_COLD_RESTART = "Action_Senter_Broadcast_Xdsl_Cmd_ColdRestart";
	public static final String ACTION_STAND_BY = "Action_Senter_Broadcast_Xdsl_Cmd_StandBy";
	public static final String ACTION_STAND_OFF = "Action_Senter_Broadcast_Xdsl_Cmd_StandOff";
	public static final String ACTION_LIVE_ALONE = "Action_Senter_Broadcast_Xdsl_Cmd_LiveAlone";
	public static final String ACTION_STOP = "Action_Senter_Broadcast_Xdsl_Cmd_Stop";
	public static final String CARRIER_CLIENT_NAME = "Carrier_ClientName";
	public static final String CMD_CLEAR_AND_RESTART = "DoCommand_Cmd_ClearAndRest";
	/**
	 * Set in onCreate to the running service, so it holds the most recently created instance.
	 */
	public static Context instance;
	XdslNotifier manager;
	/**
	 * The stub builds its own CommandProcessor in its constructor, so creating the service also
	 * starts that processor's handler threads before onCreate runs.
	 */
	XdslServiceBase stub = new XdslServiceStubImp(this, this);

	/**
	 * Returns true at once when the xDSL function is disabled. The clear-and-restart command is
	 * never sent as an action: it only marks the exit preferences and then starts the service with
	 * a bare intent. Other commands travel as the intent action with the client name as an extra,
	 * and a null cmd also starts the service with a bare intent. Every path returns true.
	 */
	public static boolean sendCommand(Context context, String cmd, String clientName) {
		if (!FuncRegistry.xdslEnabled) {
			return true;
		}
		XdslUtils.XLog.debug(TAG, "DoCommand " + cmd + " " + clientName);
		Intent intent = new Intent(context, XdslService.class);
		if (cmd != null) {
			if (cmd.equals(CMD_CLEAR_AND_RESTART)) {
				ActivityXDSL.ExitPrefs prefs = new ActivityXDSL.ExitPrefs(context);
				prefs.setAdStatusOut();
			} else {
				intent.setAction(cmd);
				intent.putExtra(CARRIER_CLIENT_NAME, clientName);
			}
		}
		context.startService(intent);
		return true;
	}

	/**
	 * Maps an intent action to a command for the intent's client, with a forever term by default.
	 * Each action sets only the modes it touches, and a mode left null means "leave unchanged":
	 * HOT_RESTART gives server RESTART and device null, while STAND_OFF and LIVE_ALONE also cut
	 * the term to zero. An unknown action sets no mode, so build() returns null, as do a null
	 * intent and a null action.
	 */
	XdslCommand parseCommand(Intent intent) {
		if (null == intent) {
			return null;
		}
		String clientName = intent.getStringExtra(CARRIER_CLIENT_NAME);
		XdslCommand.CommandBuilder builder = new XdslCommand.CommandBuilder(clientName);
		builder.term = XdslCommand.TERM_FOREVER;
		String action = intent.getAction();
		if (null == action) {
			XdslUtils.XLog.info(TAG, "收到的命令为空");
			return null;
		}
		if (action.equals(ACTION_START)) {
			builder.deviceMode = XdslCommand.MODE_OPEN;
			builder.serverMode = XdslCommand.MODE_OPEN;
		}
		if (action.equals(ACTION_HOT_RESTART)) {
			builder.serverMode = XdslCommand.MODE_RESTART;
		}
		if (action.equals(ACTION_COLD_RESTART)) {
			builder.deviceMode = XdslCommand.MODE_RESTART;
			builder.serverMode = XdslCommand.MODE_RESTART;
		}
		if (action.equals(ACTION_STAND_BY)) {
			builder.serverMode = XdslCommand.MODE_CLOSE;
		}
		if (action.equals(ACTION_STAND_OFF)) {
			builder.serverMode = XdslCommand.MODE_CLOSE;
			builder.term = XdslCommand.TERM_ZERO;
		}
		if (action.equals(ACTION_LIVE_ALONE)) {
			builder.deviceMode = XdslCommand.MODE_OPEN;
			builder.serverMode = XdslCommand.MODE_OPEN;
			builder.term = XdslCommand.TERM_ZERO;
		}
		if (action.equals(ACTION_STOP)) {
			builder.deviceMode = XdslCommand.MODE_CLOSE;
			builder.serverMode = XdslCommand.MODE_CLOSE;
		}
		return builder.build();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		XdslUtils.XLog.warn(TAG, "onBind");
		return stub;
	}

	@Override
	public void onCreate() {
		XdslUtils.XLog.error(TAG, "XdslServer:: onCreate");
		super.onCreate();
		instance = this;
		manager = new XdslNotifier(getApplicationContext());
		// Creates the idle-timeout singleton with this service as context, so later peekInstance
		// calls from the command processor find an instance.
		IdleTimeoutManager.getInstance(this);
		// The stub's screen receiver drives the processor's onScreenOn and onScreenOff.
		stub.registerScreenReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stub.unregisterScreenReceiver();
		XdslUtils.XLog.info(TAG, "XdslServer::onDestroy");
		// Ending the process also throws away all static state, including the client record map
		// and the singleton managers.
		System.exit(0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start intents go only to the notifier; this method does not turn the action into a
		// command.
		if (null != manager) {
			manager.handleIntent(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Cancels the notification with id 8 when the app task is removed. If the screen receiver is
	 * registered and the settings are not inactive, the laser is reset and stopped. A short-lived
	 * manager then binds and sends start followed by stop when the ActivityXDSL key is listed, and
	 * a LAN-close broadcast goes out. In both cases the exit preferences are then marked through
	 * the clear-and-restart command, unless the xDSL function is disabled.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		NotificationHelper.cancelNotification(this,8);
		Logger.debug(TAG, "OnTaskRemoed  ---> xdslServiceStubImp.isRegistReseiver =="
					+ stub.screenReceiverRegistered);
		XdslUtils.XdslSettings s = new XdslUtils.XdslSettings();
		Logger.info(TAG, "当前猫的状态" + s.getProperty("XdslMode_Key", null));
		if (stub.screenReceiverRegistered && !s.isInactive()) {
			Logger.debug(TAG, "执行了销毁动作");
			LaserControl.resetLaser();
			LaserControl.stopLaser();
			 new XdslManager(this, "ActivityXDSL"){
			        @Override
			        protected void onServiceBound(ComponentName name, IBinder service) {
			            List<String> liveList=new ArrayList<>();
			            Bundle args=new Bundle();
			            try {
			                args=getInfo();
			            } catch (RemoteException e) {
			                e.printStackTrace();
			            }
			            // UiKey is the key under which the stub's getBundle stores the keys of
			            // registered client listeners.
			            liveList= (ArrayList) args.get("UiKey");
			            for (int i=0;i<liveList.size();i++){
			                if (liveList.get(i).equals("ActivityXDSL")){
			                    try {
			                        sendString("Action_Senter_Broadcast_Xdsl_Cmd_Start");
			                        sendString("Action_Senter_Broadcast_Xdsl_Cmd_Stop");
			                    } catch (RemoteException e) {
			                        e.printStackTrace();
			                    }

			                }
			            }

			            this.stop();
			        }

			        @Override
			        public void sendString(String cmdString) throws RemoteException {
			            super.sendString(cmdString);

			        }
			    }.start();
			Intent intent = new Intent("senter.intent.action.CLOSE_LAN");
			sendBroadcast(intent);

		}else{
			Logger.debug(TAG, "\u4e0d\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u6267\u884c\u9500\u6bc1\u52a8\u4f5c");
		}
		XdslService.sendCommand(this, XdslService.CMD_CLEAR_AND_RESTART, "");
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Checks the eth0 card and the modem; returns null when all checks pass.
	 */
	public static class ModemChecker {
		XdslService service;

		public ModemChecker(XdslService service) {
			this.service = service;
		}

		/**
		 * Power is checked first; because && short-circuits, the WiFi and reachability checks run
		 * only on a powered modem.
		 */
		private boolean checkModem(XdslReport report) {
			return checkModemPower(report) && checkModemIp(report);
		}

		private boolean checkModemIp(XdslReport report) {
			// The ping runs only when the WiFi check passes.
			return checkWifi(report) && pingModem(report);
		}

		/**
		 * Resolves the modem host from a system property with a built-in default, then needs two
		 * probes to succeed. The first probe uses the default route with a 500 ms timeout; the
		 * second goes through eth0 with TTL 254 and 500 ms. Only a successful eth0 probe returns
		 * true. An unknown host, a missing eth0, either failed probe or an exception adds a note
		 * or an error to the report and returns false.
		 */
		private boolean pingModem(XdslReport report) {
			InetAddress modemIp;
			try {
				modemIp = InetAddress.getByName(System.getProperty("watermelon.modem.host", "192.168.1.1"));
			} catch (UnknownHostException e) {
				e.printStackTrace();
				report.addError("trying to get Modem Ip InetAddress", e);
				modemIp = null;
			}
			if (modemIp != null) {
				try {
					String message;
					if (modemIp.isReachable(500)) {
						report.addNote("ModemIp can be reached by default");
						NetworkInterface eth0 = NetworkInterface.getByName("eth0");
						if (eth0 == null) {
							message = "eth0 NetworkInterface can't be got";
						} else {
							if (modemIp.isReachable(eth0, 254, 500)) {
								report.addNote("ModemIp can be reached by eth0");
								return true;
							}
							message = "ModemIp can't be reached by eth0";
						}
					} else {
						message = "ModemIp can't be reached by default";
					}
					report.addNote(message);
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					report.addError("trying reache Modem Ip", e);
				}
			}
			return false;
		}

		private boolean checkWifi(XdslReport report) {
			// The result is inverted: the check fails when the helper reports the WiFi gateway as
			// available and passes otherwise. Both outcomes add an entry to the report.
			if (XdslUtils.isWifiGatewayAvailable(service)) {
				report.addEntry("WiFi Apn does owned the modem Ip", "");
				return false;
			}
			report.addEntry("WiFi Apn doesn't owned the modem Ip", "");
			return true;
		}

		private boolean checkModemPower(XdslReport report) {
			if (DeviceInfo.getInstance().isModemPowered()) {
				return true;
			}
			report.addEntry("modem power down", "");
			return false;
		}

		private boolean checkEth(XdslReport report) {
			// Checks interface binding only when eth0 power is on.
			return checkEthPower(report) && checkEthInterface(report);
		}

		/**
		 * Passes only when the interface that owns the configured eth0 address (a system property
		 * with a default) is eth0 itself. A lookup exception, or no interface owning that address,
		 * leaves ok false. Only the mismatch case adds a report entry.
		 */
		private boolean checkEthInterface(XdslReport report) {
			NetworkInterface eth0;
			try {
				eth0 = NetworkInterface.getByName("eth0");
			} catch (SocketException e) {
				e.printStackTrace();
				report.addError("eth0 network interface can't be found", e);
				eth0 = null;
			}
			NetworkInterface modemInterface = null;
			try {
				modemInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(System.getProperty("watermelon.xdsl.eth0.ip", "192.168.1.28")));
			} catch (SocketException e) {
				e.printStackTrace();
				report.addError("exception in get Modem IP network interface", e);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				report.addError("exception in get Modem IP network interface", e);
			}
			boolean ok = false;
			if (eth0 != null && modemInterface != null) {
				if (eth0.equals(modemInterface)) {
					ok = true;
				} else {
					report.addEntry("Modem IP is not set in Eth0 network interface", "");
				}
			}
			return ok;
		}

		private boolean checkEthPower(XdslReport report) {
			if (DeviceInfo.getInstance().isEthPowered()) {
				return true;
			}
			report.addEntry("Eth Netcard power down", "");
			return false;
		}

		/**
		 * Runs eth0 power and binding, then modem power, WiFi and reachability, stopping at the
		 * first failure. The returned report therefore holds only the entries added up to that
		 * check.
		 */
		protected XdslReport runChecks(XdslReport report) {
			return (checkEth(report) && checkModem(report)) ? null : report;
		}
	}

	/**
	 * Singleton whose worker thread, while standoff mode is set, wakes every interval and asks a
	 * stand-off dialog to show if the screen is on. The thread ends once the mode is left or it is
	 * interrupted, and it dismisses its dialog on the way out.
	 */
	private static class KeepAliveManager {
		private static KeepAliveManager keepAliveManager;
		/**
		 * 94 s, in milliseconds, as expected by Thread.sleep.
		 */
		public final int keepAliveInterval = (int) (94 * 1000);
		KeepAliveThread keepAliveThread = new KeepAliveThread();
		/**
		 * Each initHandler call on a new dialog starts its own HandlerThread. The worker thread
		 * creates a separate dialog of its own in run, so this field's dialog is not the one shown
		 * by the loop.
		 */
		StandOffDialog standOffDialog = new StandOffDialog().initHandler();

		Context context;

		private KeepAliveManager(Context context) {
			this.context = context;
		}

		public void startKeepAlive() {
			keepAliveThread.start();
		}

		public void stopKeepAlive() {
			keepAliveThread.stopThread();
			standOffDialog.onDismiss();
		}

		/**
		 * The context given on the first call is kept; later calls ignore their argument.
		 */
		public static KeepAliveManager getInstance(Context context) {
			if (null == keepAliveManager) {
				keepAliveManager = new KeepAliveManager(context);
			}
			return keepAliveManager;
		}

		public static KeepAliveManager peekInstance() {
			return keepAliveManager;
		}

		protected void onCleanup() {
		}

		class KeepAliveThread implements Runnable {
			private Thread thread = null;

			/**
			 * Interrupts any previous worker before starting a new thread on this runnable.
			 */
			public void start() {
				stopThread();
				thread = new Thread(this);
				thread.start();
			}

			/**
			 * Interrupting wakes the sleep in run, whose catch leaves the loop and then dismisses
			 * the dialog. A thread that has already finished stays referenced until the next
			 * start.
			 */
			public void stopThread() {
				if (null != thread && thread.isAlive()) {
					thread.interrupt();
					thread = null;
				}
			}

			@Override
			public synchronized void run() {
				StandOffDialog standOffDialog1 = new StandOffDialog().initHandler();
				XdslUtils.XdslSettings s = new XdslUtils.XdslSettings();
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				try {
					while (true) {
						Thread.sleep(keepAliveInterval);
						// Leaves as soon as standoff mode is no longer set. The check comes after
						// each full sleep, so the first check happens 94 s after the start.
						if (!s.isModeStandoff()) {
							break;
						}
						if (pm.isScreenOn()) {
							standOffDialog1.requestShow();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				standOffDialog1.onDismiss();
			}
		}

		/**
		 * System-overlay dialog with two buttons and a progress bar. It is shown and updated on
		 * its own handler thread through CountdownHandler.
		 */
		class StandOffDialog {
			ProgressBar progressBar;
			AlertDialog dialog = null;

			public void onDismiss() {
			}

			public CountdownHandler countdownHandler = null;

			/**
			 * Creates the handler thread only on the first call and returns this, so it can be
			 * chained after the constructor.
			 */
			public StandOffDialog initHandler() {
				if (null == countdownHandler) {
					HandlerThread ht = new HandlerThread("Init HandlerThread");
					ht.start();
					countdownHandler = new CountdownHandler(ht.getLooper());
				}
				return this;
			}

			/**
			 * Posts to the handler thread, so showDialog runs there rather than on the caller's
			 * thread.
			 */
			public void requestShow() {
				countdownHandler.sendShowMessage();
			}

			/**
			 * Returns early while a dialog exists, so repeated show requests every interval do not
			 * stack dialogs. The window type is overlay on API 26 and up and system alert below,
			 * since the context is not an activity. After showing, it starts the countdown and
			 * gives focus to the negative button.
			 */
			private void showDialog() {
				if (null != dialog) {
					return;
				}
				View view = View.inflate(context, R.layout.xdslstandofftip, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.idPrompt));
				builder.setView(view);
				builder.setPositiveButton(context.getString(R.string.idClose), positiveListener);
				builder.setNegativeButton(context.getString(R.string.idKeep), negativeListener);
				builder.setCancelable(false);
				dialog = builder.create();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

				} else {
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}

				dialog.show();
				progressBar = (ProgressBar) view.findViewById(R.id.idXdslStandoff_progressBar);
				countdownHandler.sendInitMessage();
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
			}

			/**
			 * Besides dismissing, the positive button runs the onCleanup hook and stops the
			 * keep-alive thread.
			 */
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDismiss();
					onCleanup();
					stopKeepAlive();
				}
			};
			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDismiss();
				}
			};

			class CountdownHandler extends Handler {
				public final int MSG_SHOW = 1, MSG_INIT = 2, MSG_TICK = 3, MSG_DISMISS = 4;

				public CountdownHandler(Looper looper) {
					super(looper);
				}

				private void sendInitMessage() {
					sendEmptyMessage(MSG_INIT);
				}

				public void sendDismissMessage() {
					sendMessage(obtainMessage(MSG_DISMISS));
				}

				public void sendShowMessage() {
					sendMessage(obtainMessage(MSG_SHOW));
				}

				private final int MAX_PROGRESS = 20, MIN_PROGRESS = 0, TICK_MS = 1000;
				int progress = MAX_PROGRESS;

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_SHOW:
							showDialog();
							break;
						case MSG_DISMISS:
							// Clearing the field lets the next MSG_SHOW build a fresh dialog.
							if (null != dialog) {
								dialog.dismiss();
								dialog = null;
							}
							break;
						case MSG_INIT:
							// Sets the bar to run from 20 down to 0 and schedules the first tick
							// 1000 ms later; nothing happens if the view was not found.
							if (null != progressBar) {
								progressBar.setMax(Math.abs(MAX_PROGRESS - MIN_PROGRESS));
								progress = MAX_PROGRESS;
								progressBar.setProgress(progress);
								sendEmptyMessageDelayed(MSG_TICK, TICK_MS);
							}
							break;
						case MSG_TICK:
							if (null == dialog) {
								break;
							}
							if (null != progressBar) {
								progressBar.setProgress((progress += TICK_MS));
								if (progress > MIN_PROGRESS) {
									sendDismissMessage();
									break;
								}
								sendEmptyMessageDelayed(MSG_TICK, TICK_MS);

							}
							break;
					}
					super.handleMessage(msg);
				}

			}

		}
	}

	/**
	 * Singleton that measures idle time since the last activity. Once idle time passes
	 * timeoutSeconds times a multiplier, it shows an overlay prompt offering to close xDSL. If the
	 * prompt stays unanswered, the watchdog triggers an automatic close.
	 */
	static class IdleTimeoutManager {
		private static IdleTimeoutManager idleTimeoutManager;
		/**
		 * Static and shared by all users; the stub's setModem overwrites it with a term given in
		 * minutes, converted to seconds.
		 */
		public static float timeoutSeconds = 30.0F;

		IdleWatchdog watchdog = new IdleWatchdog();

		/**
		 * In milliseconds; zero after reset or stop.
		 */
		private long lastActivityTime = 0, currentTime = 0;

		private IdleTimeoutManager(Context context) {
			this.context = context;
		}

		public void start() {
			lastActivityTime = System.currentTimeMillis();
			active = true;
			new IdleWatchdog().start();
		}

		Context context;

		public static IdleTimeoutManager getInstance(Context context) {
			if (null == idleTimeoutManager) {
				idleTimeoutManager = new IdleTimeoutManager(context);
			}
			return idleTimeoutManager;
		}

		public static IdleTimeoutManager peekInstance() {
			return idleTimeoutManager;
		}

		private boolean active = true;

		/**
		 * 放弃时间累计
		 */
		public void reset() {
			// Clears the idle state without interrupting the thread; with active false, the
			// watchdog loop ends at its next check after its current 2 s sleep.
			active = false;
			multiplier = 1;
			lastActivityTime = 0;
			prompting = false;
			idleCounter = 0;
		}

		/**
		 * When no client record has a forever term, a temporary manager binds and sends start then
		 * stop if the ActivityXDSL key is listed. Otherwise a close broadcast carrying ifExitAuto
		 * is sent instead, and only one of the two paths runs. A fresh CmdRecorder can answer
		 * canStop because its client map is static and shared.
		 */
		public void closeXdsl(boolean ifExitAuto) {
			if (new XdslService.CmdRecorder().canStop()) {
				new XdslManager(context, "ActivityXDSL") {
					@Override
					protected void onServiceBound(ComponentName name, IBinder service) {
						List<String> liveList = new ArrayList<>();
						Bundle args = new Bundle();
						try {
							args = getInfo();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						liveList = (ArrayList) args.get("UiKey");
						for (int i = 0; i < liveList.size(); i++) {
							if (liveList.get(i).equals("ActivityXDSL")) {
								try {
									sendString("Action_Senter_Broadcast_Xdsl_Cmd_Start");
									sendString("Action_Senter_Broadcast_Xdsl_Cmd_Stop");
								} catch (RemoteException e) {
									e.printStackTrace();
								}

							}
						}

						this.stop();
					}

					@Override
					public void sendString(String cmdString) throws RemoteException {
						super.sendString(cmdString);

					}
				}.start();
				return;

			}
			Intent intent = new Intent(CLOSE_ACTION);
			intent.putExtra("ifExitAuto", ifExitAuto);
			context.sendBroadcast(intent);
		}

		private int multiplier = 1;

		/**
		 * Restarts the idle clock and the watchdog field; the watchdog's start interrupts that
		 * watchdog's previous thread first.
		 */
		public void onActivity() {
			lastActivityTime = System.currentTimeMillis();
			active = true;
			watchdog.start();
		}

		public void stop() {
			active = false;
			multiplier = 1;
			lastActivityTime = 0;
			prompting = false;
			idleCounter = 0;
			watchdog.stop();
		}

		public static final String CLOSE_ACTION = "BROADCAST_ACTION_CLOSE_XDSL";

		Dialog promptDialog;
		private boolean prompting = false;
		private int idleCounter = 0;

		class IdleWatchdog implements Runnable {
			private Thread thread = null;

			public void start() {
				stop();
				thread = new Thread(this);
				thread.start();
			}

			public void stop() {
				if (null != thread && thread.isAlive()) {
					thread.interrupt();
					thread = null;
				}
			}

			@Override
			public void run() {
				synchronized (IdleWatchdog.this) {
					// Samples every 2 s while active and while the global services flag is not
					// stopped.
					while (active && !SenterServices.stopped) {
						try {
							currentTime = System.currentTimeMillis();
							// For example, 70 s after the last activity with a 30 s timeout and
							// multiplier 2: 70 > 60, so message 1 asks the UI thread to show the
							// prompt, and prompting then stops further requests.
							float idleSeconds = (float) ((currentTime - lastActivityTime) / 1000.0);
							String strDebugMsg = "\u5f53\u524d\u65f6\u95f4~~~~~~~~~~~~"+ currentTime;
							strDebugMsg ="\u65f6\u95f4\u5dee~~~~~~~~~~~~~~~\uff1a"+ idleSeconds;
							if (idleSeconds > timeoutSeconds * multiplier && !prompting) {
								uiHandler.sendEmptyMessage(1);
							}
							// While the prompt is up, each 2 s pass adds 2; on the eighth pass the
							// counter reaches 16 > 15 and message 2 triggers the automatic close.
							if (prompting) {
								idleCounter += 2;
								if (idleCounter > 15) {
									idleCounter = 0;
									uiHandler.sendEmptyMessage(2);
								}
							}
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}
		}

		/**
		 * Built without a looper argument, so it binds to the looper of the thread that creates
		 * the manager; getInstance is first called from onCreate, which runs on the main thread.
		 */
		Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						prompting = true;
						promptDialog = new AlertDialog.Builder(context).setTitle(R.string.idPrompt)
								.setMessage(String.format(context.getString(R.string.xdslhaveused)
										+ "%.0f" + context.getString(R.string.ifexitxdsl), timeoutSeconds * multiplier / 60.0F)).setCancelable(false)
								.setNegativeButton(R.string.idOk, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The negative button resets the idle state and closes
										// xDSL with ifExitAuto false.
										reset();
										closeXdsl(false);

									}
								}).setPositiveButton(R.string.idCancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Pushes the next prompt past the time already spent idle.
										// With a 30 s timeout and multiplier 1, answering at 50 s
										// idle gives (int)((50-30)/30)+1 = 1, so the multiplier
										// becomes 2 and the next prompt comes at 60 s. Answering
										// at 100 s gives 2+1, so the multiplier becomes 4 and the
										// next prompt comes at 120 s. lastActivityTime is not
										// reset, so thresholds still count from the original
										// activity.
										idleCounter = 0;
										float timedout = (System.currentTimeMillis() - lastActivityTime) / 1000;
										multiplier += (int) ((timedout - timeoutSeconds * multiplier) / timeoutSeconds) + 1;
										prompting = false;
									}
								}).create();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
							promptDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

						} else {
							promptDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						}
						promptDialog.show();
						break;
					// Unanswered prompt: after the manager binding, the prompt is dismissed, the
					// state is reset and closeXdsl runs with ifExitAuto true.
					case 2://主动断开
						new XdslManager(context, "ActivityXDSL") {
							@Override
									protected void onServiceBound(ComponentName name, IBinder service) {
								List<String> liveList = new ArrayList<>();
								Bundle args = new Bundle();
								try {
									args = getInfo();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								liveList = (ArrayList) args.get("UiKey");
								for (int i = 0; i < liveList.size(); i++) {
									if (liveList.get(i).equals("ActivityXDSL")) {
										try {
											sendString("Action_Senter_Broadcast_Xdsl_Cmd_Start");
											sendString("Action_Senter_Broadcast_Xdsl_Cmd_Stop");
										} catch (RemoteException e) {
											e.printStackTrace();
										}

									}
								}

								this.stop();
							}

							@Override
							public void sendString(String cmdString) throws RemoteException {
								super.sendString(cmdString);

							}
						}.start();
						promptDialog.dismiss();
						reset();
						closeXdsl(true);
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Owns the command pipeline: a CmdQueue on its own handler thread, a DeviceTalker for power
	 * and network config, and a PhyServerHandler for the physical-layer server, together with a
	 * ModemChecker and a CmdRecorder. Data from the server reaches onDataBatch and onDataChunk,
	 * which do nothing here and are filled in by subclasses.
	 */
	public static class CommandProcessor extends XdslEventAdapter {
		public static final int MSG_CLEANUP = 119207;
		public static final int MSG_SCREEN_EVENT = 119205;
		public static final int MSG_RETRY_INIT = 119206;
		public static final int MSG_PROCESS_CMD = 119200;

		CommandProcessor.PhyServerHandler phyServer;
		DeviceTalker deviceTalker;
		CmdQueue cmdQueue;
		ModemChecker checker;
		XdslService service;
		/**
		 * Client state lives in CmdRecorder's static map, so this recorder shares it with every
		 * other instance.
		 */
		CmdRecorder recorder = new CmdRecorder();

		/**
		 * cmdQueue must exist before DeviceTalker and PhyServerHandler are built, since both keep
		 * a reference to it. PhyServerHandler.create stops the server of any handler created
		 * earlier.
		 */
		public CommandProcessor(XdslService service) {
			this.service = service;
			checker = new ModemChecker(this.service);
			HandlerThread ht = new HandlerThread("CmdProcessHanlerThread");
			ht.start();
			Looper looper = ht.getLooper();
			cmdQueue = new CmdQueue(this.service, looper);
			deviceTalker = new DeviceTalker(cmdQueue);
			phyServer = PhyServerHandler.create(this.service, cmdQueue, this);
		}

		@Override
		public Bundle createResult() {
			return super.createResult();
		}

		@Override
		public List<Bundle> queryResults(ModemCommands.DataKind kind) {
			// On failure the server returns a list holding one empty bundle rather than null.
			return phyServer.getReport(kind);
		}

		@Override
		public void onStart() {
			if (DeviceInfo.getInstance().isModemPowered()) {
				recorder.loadState(service);
				onScreenOn();
			}
		}

		@Override
		public void attach(XdslCommand cmd) {
			// Goes through the recorder, so a client's command is first reduced to the transitions
			// that are still needed.
			cmdQueue.submitCommand(cmd);
		}

		public boolean handleIntent(Intent intent) {
			return false;
		}

		@Override
		public boolean handleRequest(Bundle d) {
			// The server applies the bundle as parameters; an exception gives false.
			return phyServer.handleBundle(d);
		}

		@Override
		protected void onDataChunk(long[] types, List<Bundle> datas) {
		}

		@Override
		protected void onDataBatch(long[] types, List<Bundle> datas) {
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void onScreenOff() {
			XdslUtils.XLog.warn(TAG, "TalkerManager::onScreenOff");
			cmdQueue.submitCommand(recorder.onScreenOff());
			IdleTimeoutManager.peekInstance().stop();
		}

		@Override
		public void onScreenOn() {
			XdslUtils.XLog.warn(TAG, "TalkerManager::onScreenOn");
			cmdQueue.submitCommand(recorder.onAwake());
			if (CmdRecorder.clientStates.size() > 0) {
				IdleTimeoutManager.peekInstance().onActivity();
			}
		}

		/*************************************************************************
		 * Cmd Queue.
		 **************************************************************************/
		public class CmdQueue extends Handler {
			private static final String TAG = "EnvManager";
			/**
			 * Filled by enqueue on the callers' threads and drained by dequeueMerged on the
			 * queue's looper; both lock the list itself.
			 */
			List<XdslCommand> pending = new ArrayList<XdslService.XdslCommand>();
			int counter = 0;

			/**
			 * Assigns the enclosing processor's field itself, so the field is set before this
			 * constructor returns to the processor's constructor.
			 */
			private CmdQueue(Context context, Looper looper) {
				super(looper);
				cmdQueue = this;
			}

			/**
			 * Drops null commands and commands with neither mode set. Each accepted command posts
			 * one process message, but a single message drains every pending command, so later
			 * messages may find the list empty and stop at the null check.
			 */
			private void enqueue(XdslCommand cmd) {
				if (cmd == null) {
					return;
				}
				if (cmd.deviceMode == null && cmd.serverMode == null) {
					return;
				}
				synchronized (pending) {
					pending.add(cmd);
				}
				this.sendMessage(obtainMessage(MSG_PROCESS_CMD));
			}

			/**
			 * 脱离以 时间为标准的优先次序。 0. 此程序将综合所有指令的优先次序来实现 1. 逆向查找同名Cmd ,达到靠后的指令覆盖靠前的指令
			 * (前提仍然是代码默认优先级为： deviceMode第一优先) 2. 在此指令中，遇到了Deivce模式进行判断：如果是open
			 * 及次优先级，则继续想前查找，看看是否以前有restart指令，是，则变restart。 3. 如果设备采用的是close或者restart,则直接跳出循环。
			 * 5. 在实行完此指令循环后，再次对 server模式进行第四步的命令，找到自己的最合适的命令！
			 */
			XdslCommand dequeueMerged() {
				synchronized (pending) {
					// Later commands override earlier ones, mode by mode. Scanning from newest to
					// oldest, the first non-null mode wins if it is CLOSE or RESTART. If it is
					// OPEN, it becomes RESTART when any older pending command asked for RESTART.
					// For example, device modes [RESTART, null, OPEN] merge to RESTART, and [OPEN,
					// CLOSE] merges to CLOSE; the server mode is scanned the same way.
					Integer deviceMode = null, serverMode = null;
					int size = pending.size();
					if (size > 0) {
						int i = size - 1;
						for (; i >= 0; i--) {
							XdslCommand cmd = pending.get(i);
							if (null != cmd && null != (deviceMode = cmd.deviceMode)) {
								if (deviceMode == XdslCommand.MODE_CLOSE || deviceMode == XdslCommand.MODE_RESTART) {
									break;
								}
								if (deviceMode == XdslCommand.MODE_OPEN) {
									for (; i >= 0; i--) {
										cmd = pending.get(i);
										if (null != cmd.deviceMode && cmd.deviceMode == XdslCommand.MODE_RESTART) {
											deviceMode = XdslCommand.MODE_RESTART;
											break;
										}
									}
									break;
								}
							}
						}
						for (i = size - 1; i >= 0; i--) {
							XdslCommand cmd = pending.get(i);
							if (null != (serverMode = cmd.serverMode)) {
								if (serverMode == XdslCommand.MODE_CLOSE || serverMode == XdslCommand.MODE_RESTART) {
									break;
								}
								if (serverMode == XdslCommand.MODE_OPEN) {
									for (; i >= 0; i--) {
										cmd = pending.get(i);
										if (null != cmd.serverMode && cmd.serverMode == XdslCommand.MODE_RESTART) {
											serverMode = XdslCommand.MODE_RESTART;
											break;
										}
									}
									break;
								}
							}
						}
						// The list is cleared even when the merge yields no mode, so stale
						// commands never carry over to the next message.
						pending.clear();
						if (deviceMode != null || serverMode != null) {
							// The merged command has no client name and a null term.
							return new XdslCommand(deviceMode, serverMode, "compressCmds");
						}
					}
					return null;
				}
			}

			/********************************************************************* Interfaces. *********************************************************************** */

			public void submitCommand(XdslCommand newCmd) {
				XdslUtils.XLog.debug(TAG, "DoCmd: 接收到上层传来的命令,即将进行命令整合");
				// The recorder cuts a client's command down to the transitions the shared hardware
				// still needs, or null when nothing changes; a command without a client name
				// passes through unchanged.
				newCmd = recorder.recordCommand(newCmd);
				XdslUtils.XLog.debug(TAG, ("DoCmd: 当前命令总体整合后的新的命令为：" + (newCmd instanceof XdslCommand ? newCmd.toString() : "此命令为空") + "：将压入执行队列"));
				enqueue(newCmd);
				XdslUtils.XLog.debug(TAG, ("DoCmd: 当前命令整合后的新的命令为：" + (newCmd instanceof XdslCommand ? newCmd.toString() : "此命令为空") + "：已压入执行队列"));
				// Idle tracking follows the net result: a full open starts the idle clock and a
				// full close stops it; mixed results leave it as it is.
				if (null != newCmd) {
					if (newCmd.serverMode == XdslCommand.MODE_OPEN && newCmd.deviceMode == XdslCommand.MODE_OPEN) {
						IdleTimeoutManager.peekInstance().onActivity();
					} else {
						if (newCmd.serverMode == XdslCommand.MODE_CLOSE && newCmd.deviceMode == XdslCommand.MODE_CLOSE) {
							IdleTimeoutManager.peekInstance().stop();
						}
					}
				}
			}

			/**
			 * Goes straight to the queue without recordCommand; onError itself closes whatever is
			 * active and wipes all client records.
			 */
			public void enqueueError() {
				enqueue(recorder.onError());
			}

			/**
			 * Opens both sides with no client name and without touching any client record.
			 */
			public void enqueueHotStart() {
				enqueue(new XdslCommand(XdslCommand.MODE_OPEN, XdslCommand.MODE_OPEN, "doHotStart"));
			}

			/**
			 * Runs merged commands; a -1 result from the network setup restarts the device while clients still use it.
			 */
			@Override
			public void handleMessage(Message msg) {
				// A null name excludes no client from the count. Message codes 0 and -1 are result
				// codes posted by DeviceTalker's network-config callback.
				int deviceCount = recorder.countDevices((String) null);
				switch (msg.what) {
					case 0:

						break;
					case -1:
						if (deviceCount <= 0) {
							// Returns here without saving state or calling super.
							return;
						}
						deviceTalker.attach(new XdslCommand(null, XdslCommand.MODE_RESTART, null, null));
						XdslUtils.XLog.warn(TAG, ( "handleMessage：Consts.RESULT_OK：网卡初始化失败：再来一次"));
						break;
					case MSG_PROCESS_CMD:
						XdslUtils.XLog.debug(TAG, ("Const_HandleWhat_ProcessCmd"));
						XdslCommand cmd = dequeueMerged();
						if (null == cmd) {
							return;
						}
						XdslUtils.XLog.warn(TAG, ("Const_HandleWhat_ProcessCmd" + cmd.toString()));
						// The server is dispatched first and the device 2 s later; the sleep
						// blocks this queue's thread, so queued messages wait.
						phyServer.dispatch(cmd);
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						deviceTalker.attach(cmd);
						XdslUtils.XLog.debug(TAG, ("Const_HandleWhat_ProcessCmd:over"));
						break;
				}
				// Persists the client map after every handled message except the early returns
				// above.
				recorder.saveState(service);
				super.handleMessage(msg);
			}
		}// handler

		/*************************************************************************
		 * Device Shell.
		 *************************************************************************/
		public static class DeviceTalker extends XdslEventAdapter {
			public static final String TAG = "PhyDevies";
			/**
			 * Persisted settings that hold whether xDSL mode is in, whether eth0 was powered
			 * before, and the saved network config.
			 */
			XdslUtils.XdslSettings deviceState = new XdslUtils.XdslSettings();
			CmdQueue cmdQueue = null;

			public DeviceTalker(CmdQueue handler) {
				cmdQueue = handler;
			}

			/**
			 * Prepares the device and pauses 2 s, then follows the same path as a plain power-on.
			 */
			private void powerOnWithDelay() {
				DeviceInfo.getInstance().prepare();
				SystemClock.sleep(2000);
				powerOn();
			}

			/**
			 * Powers the xDSL side, applies the default network config and marks the mode as in.
			 * The config callback forwards its result code to the queue as a message, where -1
			 * asks for a device restart.
			 */
			private void powerOn() {
				XdslUtils.XLog.error(TAG, "devicesStart");
				DeviceInfo.getInstance().powerOnXdsl();
				// Skipped when already in xDSL mode, so a repeated power-on does not overwrite the
				// saved pre-xDSL state with the xDSL one.
				if (!deviceState.isModeIn()) {
					if (DeviceInfo.getInstance().isEthPowered()) {// ：现在网卡手动加电了。
						XdslUtils.XLog.error(TAG, ("devicesStart: 当前网卡已加电，故在此保存当前信息"));
						deviceState.setEth0Power(true);
						StNetCfgInfo stNetCfgInfo = NetworkUtils.getNetConfigInfo();
						deviceState.saveNetConfig(stNetCfgInfo);
					} else {
						deviceState.setEth0Power(false);
					}
				}
				StNetCfgInfo cli = deviceState.defaultNetConfig();
				StNetCfgInfo netCfgInfo = new StNetCfgInfo(cli.getIp(), cli.getNetmask(), cli.getGateway(), cli.getDns1(), cli.getDns2());
				NetworkUtils.setNetConfig(netCfgInfo, new ResultCallback() {

					@Override
					public void onEvent(int arg0, int arg1, int arg2, Object obj) {
						cmdQueue.sendEmptyMessage(arg1);
					}
				});
				XdslUtils.XLog.error(TAG, ("devicesStart: 网卡加电完成"));
				deviceState.setModeIn();
			}

			/**
			 * Turns off the current powered card unless getPoweredType returns 1. If eth0 was
			 * unpowered before xDSL, it is powered off; otherwise the config saved by powerOn is
			 * restored. In both cases the mode is marked as out.
			 */
			private void powerOff() {
				DeviceInfo.getInstance().prepare();
				if (DeviceInfo.getInstance().getPoweredType() != 1) {
					DeviceInfo.getInstance().powerOffCurrent();// 先关闭以前的加电网卡：用vendor
					SystemClock.sleep(500);
				}
				if (!deviceState.isEth0PowerOn()) {
					XdslUtils.XLog.error(TAG, "devicesStop: 原网卡未加电，故在此进行掉电操作");
					DeviceInfo.getInstance().powerOffEth();
				} else {
					StNetCfgInfo stNetCfgInfo = deviceState.loadNetConfig();
					XdslUtils.XLog.error(TAG, ("devicesStop: 原网卡已加电，故在此进行恢复网卡信息：" + (null != stNetCfgInfo.getIp() ? stNetCfgInfo.getIp() : "null")));
					NetworkUtils.setNetConfig(stNetCfgInfo, null);
				}
				deviceState.setModeOut();
			}

			@Override
			public void attach(XdslCommand cmd) {
				// A null device mode leaves the hardware untouched; a value outside OPEN, CLOSE
				// and RESTART matches no branch and does nothing.
				if (cmd == null || cmd.deviceMode == null) {
					return;
				}// 不干涉设备
				XdslUtils.XLog.warn(TAG, "TalkerDevice::doCmd" + cmd.toString());
				if (cmd.deviceMode == XdslCommand.MODE_OPEN) {
					powerOn();
				} else {
					if (cmd.deviceMode == XdslCommand.MODE_CLOSE) {
						powerOff();
					} else {
						if (cmd.deviceMode == XdslCommand.MODE_RESTART) {
							powerOnWithDelay();
						}
					}
				}
			}

		}

		/**
		 * Handler on its own thread that controls the physical-layer server through a PhyHelper
		 * and receives the helper's event messages; while the server is running, it passes data
		 * batches to the owning processor's onDataBatch.
		 */
		public static class PhyServerHandler extends Handler {
			public static final String TAG = "PhyServerHelper";
			Context context = null;
			CmdQueue cmdQueue = null;
			PhyHelper phyHelper;
			/**
			 * Gate for handleMessage: events that arrive while this is false are dropped.
			 */
			boolean running = false;
			CommandProcessor talker = null;

			class PhyEvents {
				public static final int EVENT_REPORT = 16908548;
				public static final int EVENT_ERROR = 16908549;
			}

			private PhyServerHandler(Looper looper, Context context, CmdQueue queue, CommandProcessor talker) {
				super(looper);
				this.context = context;
				this.cmdQueue = queue;
				this.talker = talker;
				phyHelper = PhyFactory.create(this);
				phyHelper.registerHandler(this);
			}

			private void dispatch(XdslCommand cmd) {
				// A null server mode leaves the server untouched; OPEN and RESTART both end up in
				// restart.
				if (cmd == null || cmd.serverMode == null) {
					return;
				}// 不干涉系统
				XdslUtils.XLog.warn(TAG, "TalkerServer::doCmd" + cmd.toString());
				if (cmd.serverMode == XdslCommand.MODE_OPEN) {
					start();
				} else {
					if (cmd.serverMode == XdslCommand.MODE_CLOSE) {
						stop();
					} else {
						if (cmd.serverMode == XdslCommand.MODE_RESTART) {
							restart();
						}
					}
				}
			}

			/**
			 * The latest instance; create stops its server before replacing it, so the previous
			 * handler's events are then ignored.
			 */
			private static PhyServerHandler current = null;

			public static PhyServerHandler create(Context context, CmdQueue handler, CommandProcessor talker) {
				if (null != current)
					current.stop();
				HandlerThread ht = new HandlerThread("XdslServiceHandlerThread");
				ht.start();
				Looper looper = ht.getLooper();
				current = new PhyServerHandler(looper, context, handler, talker);
				return current;
			}

			/**
			 * Always stops first, so a start is a full restart. running is set before startServer
			 * so that events from the new server pass the gate, and it stays true even if
			 * startServer throws. Notification id 8 is shown here and cancelled in stop and in
			 * onTaskRemoved.
			 */
			private void restart() {
				XdslUtils.XLog.error(TAG, ("PhyServerHelper:: restart"));
				stop();
				this.running = true;
				NotificationHelper.showNotification(this.context,8);
				try {
					phyHelper.startServer();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			private void start() {
				restart();
			}

			private void stop() {
				running = false;
				try {
					if (phyHelper != null) {
						phyHelper.stopServer();
						NotificationHelper.cancelNotification(this.context,8);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			public List<Bundle> getReport(ModemCommands.DataKind kind) {
				try {
					return phyHelper.getReport(kind);
				} catch (Exception e) {
					e.printStackTrace();
					List<Bundle> datas = new ArrayList<Bundle>();
					datas.add(new Bundle());
					return datas;
				}
			}

			public boolean handleBundle(Bundle md) {
				try {
					return phyHelper.setParams(md);
				} catch (Exception e1) {
					e1.printStackTrace();
					return false;
				}
			}

			/** handles event messages from phyHelper */
			@Override
			public void handleMessage(Message msg) {
				if (!running)
					return;

				switch (msg.what) {
					case android.R.attr.cacheColorHint: {
						List<Bundle> bundles = null;

						try {
							bundles = (List<Bundle>) msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
						}

						// arg1 and arg2 become the two type codes that StubCommandProcessor
						// compares with Report and RunningError.
						talker.onDataBatch(new long[] { msg.arg1, msg.arg2 }, bundles);
					}
					break;
				}

				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Per-client bookkeeping of which clients hold the device and the server. clientStates is
	 * static, so every instance, including the ones created in IdleTimeoutManager and
	 * CommandProcessor, reads and writes the same map. The count methods skip a given client so
	 * that callers can ask whether others still need the hardware, and saveState and loadState
	 * keep the map in multi-process shared preferences.
	 */
	public static class CmdRecorder {
		public static final String PREFS_NAME = "XdslsPerference";
		public static final String TAG_RECORDER = "EnvManager::Recorder";
		static Map<String, ClientRecord> clientStates = new HashMap<String, XdslService.CmdRecorder.ClientRecord>();
		public int activeCount = 0;
		public int standbyCount = 0;

		static class ClientRecord {
			boolean serverActive = false;
			boolean deviceActive = false;
			/**
			 * Remaining screen-on cycles: each onAwake subtracts one and drops the record once the
			 * value is below zero, so a term of 0 is removed at the first awake and a term of 2 at
			 * the third.
			 */
			Integer termCount;
			public static final Integer NO_LIMIT = Integer.MAX_VALUE;

			public ClientRecord(boolean deviceActive, boolean serverActive, Integer timeTermCount) {
				this.deviceActive = deviceActive;
				this.serverActive = serverActive;
				this.termCount = timeTermCount;
			}
		}

		/**
		 * Updates this client's record and returns only the transitions the request needs compared
		 * with that record. For a known client, device RESTART passes through and turns server
		 * OPEN into RESTART if the server was already up. Device CLOSE removes the record and also
		 * closes the server if it was up. Any other device mode becomes null, and server commands
		 * pass only when they change state, so OPEN on a running server becomes null. An unknown
		 * client is recorded only when it asks to open the device; otherwise the result is null.
		 */
		private XdslCommand mergeCommand(XdslCommand cmd) {
			if (cmd == null) {
				return null;
			}
			CommandBuilder builder = new CommandBuilder(cmd.clientName);
			builder.term = cmd.term;
			// Starts inactive and replaces the old record, so each branch sets the flags it needs.
			ClientRecord thisRecord = new ClientRecord(false, false, cmd.term);
			String id = cmd.clientName;
			synchronized (clientStates) {
				if (clientStates.containsKey(id)) {// 同名替代
					ClientRecord record = clientStates.get(id);
					// ======================================设备状态机起动
					if (cmd.deviceMode == XdslCommand.MODE_RESTART) {
						builder.deviceMode = XdslCommand.MODE_RESTART;
						thisRecord.deviceActive = true;// ---------------------设备recorde
						// ======================================软件状态机起动
						if (record.serverActive) {
							if (cmd.serverMode == XdslCommand.MODE_RESTART) {// 设备及软件已起动：重启
								builder.serverMode = XdslCommand.MODE_RESTART;
								thisRecord.serverActive = true;// ---------------------软件recorde
							} else {
								if (cmd.serverMode == XdslCommand.MODE_OPEN) {
									builder.serverMode = XdslCommand.MODE_RESTART;
									thisRecord.serverActive = true;// ---------------------软件recorde
								} else {
									if (cmd.serverMode == XdslCommand.MODE_CLOSE) {
										builder.serverMode = XdslCommand.MODE_CLOSE;
										thisRecord.serverActive = false;// ---------软件recorde
									}
								}
							}
						} else {// 软件未起动：开启时才打开软件
							if (cmd.serverMode == XdslCommand.MODE_OPEN) {
								builder.serverMode = XdslCommand.MODE_OPEN;
								thisRecord.serverActive = true;// ---------------------软件recorde
							}
						}
						clientStates.put(id, thisRecord);// 设备起动的，一起放进去
						return builder.build();

					} else {
						// ======================================设备状态机已基本明确
						if (cmd.deviceMode == XdslCommand.MODE_CLOSE) {
							builder.deviceMode = XdslCommand.MODE_CLOSE;
							if (record.serverActive) {// 设备关闭了，软件必须关闭了。
								builder.serverMode = XdslCommand.MODE_CLOSE;
							}
							clientStates.remove(id);// 设备已关闭：移除它
							return builder.build();
						} else {
							if (cmd.deviceMode == XdslCommand.MODE_OPEN) {
								builder.deviceMode = null;
							} else {
								builder.deviceMode = null;
							}
							thisRecord.deviceActive = true;// ---------------------设备recorde

							if (record.serverActive) {// 设备已起动,软件已开启:设备起来了，进行软件的操作
								if (cmd.serverMode == XdslCommand.MODE_RESTART) {
									builder.serverMode = XdslCommand.MODE_RESTART;
									thisRecord.serverActive = true;// ---------------------软件recorde
								} else {
									if (cmd.serverMode == XdslCommand.MODE_CLOSE) {// 关闭
										builder.serverMode = XdslCommand.MODE_CLOSE;
										thisRecord.serverActive = false;// ---------软件recorde
									} else {
										// 开启
										if (cmd.serverMode == XdslCommand.MODE_OPEN) {
											builder.serverMode = null;
										} else {
											builder.serverMode = null;
										}
										thisRecord.serverActive = true;// ---------------------软件recorde
									}
								}

							} else {// 设备已起动,软件未起动
								if (cmd.serverMode == XdslCommand.MODE_OPEN) {
									builder.serverMode = XdslCommand.MODE_OPEN;
									thisRecord.serverActive = true;// ---------------------软件recorde
								} else {
									builder.serverMode = null;
									thisRecord.serverActive = false;// ---------软件recorde
								}
							}
						}
					}
					clientStates.put(id, thisRecord);
					return builder.build();

				} else {// 设备不存在：类型为开启时，才会有此录
					if (cmd.deviceMode == XdslCommand.MODE_OPEN) {
						thisRecord.deviceActive = true;
						builder.deviceMode = XdslCommand.MODE_OPEN;
						if (cmd.serverMode == XdslCommand.MODE_OPEN) {
							builder.serverMode = XdslCommand.MODE_OPEN;
							thisRecord.serverActive = true;
						}
						clientStates.put(id, thisRecord);
					}
				}
			}
			return builder.build();
		}

		/**
		 * Restarts whichever side any client holds; returns null when no client holds either side.
		 */
		public XdslCommand getRestartCommand() {
			CommandBuilder builder = new CommandBuilder(null, "getRestartCmd");
			if (countDevices((String) null) > 0) {
				builder.deviceMode = CommandBuilder.MODE_RESTART;
			}
			if (countServers((String) null) > 0) {
				builder.serverMode = CommandBuilder.MODE_RESTART;
			}
			return builder.build();
		}

		/**
		 * 每当单个Client忽然产生命令时，委它以重任
		 */
		public XdslCommand recordCommand(XdslCommand cmd) {
			if (cmd == null) {
				return null;
			}
			// Commands without a client name, such as the awake and screen-off commands, are
			// returned as they are and leave the records unchanged.
			if (cmd.clientName == null) {
				return cmd;
			}
			XdslCommand tempCmd = mergeCommand(cmd);
			if (tempCmd == null) {
				XdslUtils.XLog.warn(TAG_RECORDER, "RecordeANewCmd: " + "当前客户端整合后：指令为无");
				return null;
			} else {
				XdslUtils.XLog.warn(TAG_RECORDER, "RecordeANewCmd: " + "当前客户端整合后：" + tempCmd.toString());
			}
			CommandBuilder builder = new CommandBuilder(cmd.clientName);
			// Then drops transitions that other clients make redundant: if any other client still
			// holds the device (run) or the server (standoff), an OPEN or CLOSE for that side
			// becomes null and only RESTART passes. For example, when A stops while B holds both
			// sides, A's close becomes nothing. If no record remains at all, both sides are
			// closed.
			int run = 0, standoff = 0;

			synchronized (clientStates) {
				if (clientStates.size() == 0) {
					builder.deviceMode = builder.serverMode = CommandBuilder.MODE_CLOSE;
					return builder.build();
				}
				run = countDevices(cmd.clientName);
				standoff = countServers(cmd.clientName);
			}
			builder.deviceMode = tempCmd.deviceMode;
			builder.serverMode = tempCmd.serverMode;
			builder.term = tempCmd.term;
			if (run != 0 && builder.deviceMode != CommandBuilder.MODE_RESTART) {
				builder.deviceMode = null;
			}
			if (standoff != 0 && builder.serverMode != CommandBuilder.MODE_RESTART) {
				builder.serverMode = null;
			}
			return builder.build();
		}

		/**
		 * Counts before clearing, so it closes exactly the sides some client held, then forgets
		 * every client.
		 */
		public XdslCommand closeStandOffMode() {
			CommandBuilder builder = new CommandBuilder(null, "onCloseOnlyStandOffMode");
			builder.term = XdslCommand.TERM_FOREVER;
			int run = countDevices(null);
			int standoff = countServers(null);
			if (run > 0) {
				builder.deviceMode = CommandBuilder.MODE_CLOSE;
			}
			if (standoff > 0) {
				builder.serverMode = CommandBuilder.MODE_CLOSE;
			}
			clientStates.clear();
			return builder.build();
		}

		/**
		 * Ages every record by one term and drops the expired ones. It then restarts the server if
		 * any remaining record holds it and closes it otherwise, and opens the device if any
		 * record still holds it. run is counted before aging so that when the last device holder
		 * expires, both sides are closed. With no records before or after, the result still closes
		 * the server.
		 */
		public XdslCommand onAwake() {
			if (clientStates == null) {
				return null;
			}
			int run = countDevices(null);
			Iterator<Map.Entry<String, ClientRecord>> iter;
			synchronized (clientStates) {
				iter = clientStates.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ClientRecord> entry = iter.next();
					ClientRecord record = entry.getValue();
					record.termCount--;
					if (record.termCount < 0) {
						iter.remove();
					}
				}
			}

			CommandBuilder builder = new CommandBuilder(null, "Awaked");
			builder.serverMode = countServers(null) > 0 ? CommandBuilder.MODE_RESTART : CommandBuilder.MODE_CLOSE;
			if (countDevices(null) > 0) {
				builder.deviceMode = CommandBuilder.MODE_OPEN;
			} else {
				if (run > 0) {
					builder.deviceMode = builder.serverMode = CommandBuilder.MODE_CLOSE;
				}
			}
			return builder.build();
		}

		public XdslCommand onScreenOff() {
			// Closes only the server, and only when some client holds it; the records are left
			// unchanged so onAwake can reopen it.
			if (countServers(null) > 0) {
				CommandBuilder builder = new CommandBuilder(null, "onScreenOff");
				builder.serverMode = CommandBuilder.MODE_CLOSE;
				return builder.build();
			}
			return null;
		}

		/**
		 * Closes whichever sides are held, then wipes every record; returns null when nothing was
		 * held.
		 */
		public XdslCommand onError() {
			if (clientStates == null) {
				return null;
			}
			CommandBuilder builder = new CommandBuilder(null, "onError");
			builder.term = XdslCommand.TERM_FOREVER;
			synchronized (clientStates) {
				int run = 0, standoff = 0;
				if ((standoff = countServers(null)) > 0) {
					builder.serverMode = CommandBuilder.MODE_CLOSE;
				}
				if ((run = countDevices(null)) > 0) {
					builder.deviceMode = CommandBuilder.MODE_CLOSE;
				}
				clientStates.clear();
			}
			return builder.build();
		}

		/**
		 * Counts records with the device active, skipping the record whose key equals clientName;
		 * a null name skips no record.
		 */
		public Integer countDevices(String clientName) {
			if (clientStates == null) {
				return 0;
			}
			int counter = 0;
			synchronized (clientStates) {
				for (Map.Entry<String, ClientRecord> iter : clientStates.entrySet()) {
					if (iter.getKey().equals(clientName)) {
						continue;
					}
					if (iter.getValue().deviceActive) {
						counter++;
					}
				}
			}
			return counter;
		}

		public Integer countServers(String clientName) {
			if (clientStates == null) {
				return 0;
			}
			int counter = 0;
			synchronized (clientStates) {
				for (Map.Entry<String, ClientRecord> iter : clientStates.entrySet()) {
					if (iter.getKey().equals(clientName)) {
						continue;
					}
					if (iter.getValue().serverActive) {
						counter++;
					}
				}
			}
			return counter;
		}

		/**
		 * True when no record's term equals TERM_FOREVER, including when the map is empty.
		 */
		public boolean canStop() {
			synchronized (clientStates) {
				for (Map.Entry<String, ClientRecord> iter : clientStates.entrySet()) {
					if (XdslCommand.TERM_FOREVER.equals(iter.getValue().termCount)) {
						return false;
					}
				}
			}
			return true;
		}

		public void clearState(Context context) {
			context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).edit().clear().commit();
		}

		/**
		 * Writes the count, then for each index the name, device flag, server flag and term under
		 * indexed keys that loadState reads back. Keys left from an earlier, larger save stay in
		 * place, but the count limits what is read back.
		 */
		public void saveState(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("StateClientsCount", clientStates.size());
			synchronized (clientStates) {
				int counter = 0;
				Iterator<Map.Entry<String, ClientRecord>> iterator = clientStates.entrySet().iterator();
				String client;
				while (iterator.hasNext()) {
					Map.Entry<String, ClientRecord> entry = iterator.next();
					client = entry.getKey();
					editor.putString("StateClient" + counter, client);
					ClientRecord r = entry.getValue();
					editor.putBoolean("StateClientDev" + counter, r.deviceActive);
					editor.putBoolean("StateClientSvr" + counter, r.serverActive);
					editor.putInt("StateClientTerm" + counter, r.termCount);
					counter++;
				}
			}
			editor.commit();
		}

		/**
		 * Replaces the whole map; missing keys give inactive flags, a term of 0 and an empty name.
		 */
		public void loadState(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
			prefs.edit();
			String client;
			boolean dev, stand;
			int term;
			long counts = prefs.getLong("StateClientsCount", 0);
			synchronized (clientStates) {
				clientStates.clear();
				for (int i = 0; i < counts; i++) {
					dev = prefs.getBoolean("StateClientDev" + i, false);
					stand = prefs.getBoolean("StateClientSvr" + i, false);
					term = prefs.getInt("StateClientTerm" + i, 0);
					client = prefs.getString("StateClient" + i, "");
					ClientRecord r = new ClientRecord(dev, stand, term);
					clientStates.put(client, r);
				}
			}
		}

		static class RecorderState implements Cloneable {
			public static final int VERSION = 2;
			public static final int MAX_LEVEL = 5;
			public Boolean running = false;
			public Boolean connected = false;
			public int mode = 0;
			public Boolean rebooting = false;
			public Boolean locked = false;
			public int version = 0;

			/**
			 * Builds the copy field by field instead of calling super.clone.
			 */
			@Override
			protected Object clone() {
				RecorderState state = new RecorderState();
				state.running = this.running;
				state.connected = this.connected;
				state.mode = this.mode;
				state.rebooting = this.rebooting;
				state.locked = this.locked;
				state.version = this.version;
				return state;
			}

			RecorderState() {
			}
		}
	}

	/**
	 * Immutable pair of a device mode and a server mode, where each is OPEN, CLOSE, RESTART or
	 * null for "leave unchanged", with an optional client name, term and note.
	 */
	public static class XdslCommand {
		public static final String TAG_CMD = "EnvManager::CMD";
		/**
		 * Values 2, 4 and 8 match CommandBuilder's constants and the cases in toString.
		 */
		public static final Integer MODE_OPEN = 0x2, MODE_CLOSE = 0x4, MODE_RESTART = 0x8;
		public static final Integer TERM_FOREVER = Integer.MAX_VALUE, TERM_ZERO = 0;
		public final Integer deviceMode, serverMode, term;
		public final String clientName, note;

		/**
		 * No client name and a null term.
		 */
		public XdslCommand(Integer deviceMode, Integer serverMode, String description) {
			clientName = null;
			this.deviceMode = deviceMode;
			this.serverMode = serverMode;
			this.term = null;
			note = description;
		}

		public XdslCommand(String clientName, Integer deviceMode, Integer serverMode, Integer term) {
			this.clientName = clientName;
			this.deviceMode = deviceMode;
			this.serverMode = serverMode;
			// A null or negative term becomes TERM_ZERO, so a record built from it expires at the
			// next onAwake.
			if (term == null || term < 0) {
				XdslUtils.XLog.info(TAG_CMD, "构造： 输入的有效期有误,当前为：" + term);
				term = TERM_ZERO;
			}
			this.term = term;
			note = null;
		}

		@Override
		public String toString() {
			String deviceModeString = "null", serverModeString = "null";
			if (deviceMode != null) {
				switch (deviceMode) {
					case 2:
						deviceModeString = "打开";
						break;
					case 4:
						deviceModeString = "关闭";
						break;
					case 8:
						deviceModeString = "重启";
						break;
					default:
						deviceModeString = String.valueOf(deviceMode);
						break;
				}
			}
			if (serverMode != null) {
				switch (serverMode) {
					case 2:
						serverModeString = "打开";
						break;
					case 4:
						serverModeString = "关闭";
						break;
					case 8:
						serverModeString = "重启";
						break;
					default:
						serverModeString = String.valueOf(serverMode);
						break;
				}
			}
			return "" + (clientName != null ? clientName : "") + " " + (note != null ? note : "") + "当前命令：设备:" + deviceModeString + " 服务:" + serverModeString;
		}

		public static class CommandBuilder {
			public Integer deviceMode = null, serverMode = null;
			public String clientName = null;
			public Integer term = null;
			public String note = null;
			public static final Integer MODE_OPEN = 2, MODE_CLOSE = 4, MODE_RESTART = 8;

			public CommandBuilder(String clientName) {
				this.clientName = clientName;
			}

			public CommandBuilder(String clientName, String desc) {
				this.clientName = clientName;
				this.note = desc;
			}

			/**
			 * Returns null when neither mode is set; callers across the pipeline treat that as
			 * nothing to do.
			 */
			public XdslCommand build() {
				if (deviceMode == null && serverMode == null) {
					return null;
				}
				return new XdslCommand(clientName, deviceMode, serverMode, term);
			}
		}
	}

}
