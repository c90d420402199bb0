package app.onu.helper;

import android.content.Context;
import android.content.SharedPreferences;

import sdk.device.comm.channel.Connection;
import sdk.device.comm.channel.Transport;
import sdk.device.comm.channel.bluetooth.ConnectionFactory;
import sdk.device.comm.channel.bluetooth.MessageCodec;
import app.connection.WifiConnection;
import sdk.device.comm.onu.control.config.AdapterConfigs;
import sdk.device.comm.onu.control.config.box.BoxProtocol;
import sdk.device.comm.onu.control.controller.adapter.OnuControllerAdapter;
import com.ralvivan.support.newonu.beans.ConnectionInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuTypes;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.support.util.ListenerGuard;
import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.WifiUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reaches the ONU in two hops: Bluetooth to the box for device info, then Wi-Fi telnet for the
 * controller.
 */
final class Box116OnuHelper extends OnuHelper {
    private static final String TAG3 = "OnuHelper116";
    private Context context;
    private Transport channel3;
    private Connection telnet;

    private OnuTypes.ResultCallback statusListener2;

    private boolean channelCreated = false;

    private AdapterConfigs.AdapterConfig protocol;
    /**
     * Static, so all instances share one watchdog thread and flag; startWatchdog stops any earlier
     * thread first.
     */
    private static boolean watchdogRunning = true;

    private static Thread watchdogThread = null;
    private Runnable watchdogTask = new Runnable() {

	@Override
	public void run() {
	    Logger.debug(TAG3, "ONU踢狗线程开启");
	    while (watchdogRunning) {
		try {
		    // 4 * 60 * 1000 = 240000 ms between liveness checks; an interrupt from stopWatchdog
		    // ends the thread.
		    Thread.sleep(4 * 60 * 1000);
		} catch (InterruptedException e) {
		    Logger.debug(TAG3, "ONU踢狗线程退出");
		    return;
		}
		// Rechecked after the sleep so a stop during the wait skips the liveness call.
		if (!watchdogRunning) {
		    break;
		}
		// A failed check only ends the loop; no listener is notified.
		if (!protocol.isAlive()) {
		    // 踢狗失败，自杀
		    watchdogRunning = false;
		    Logger.warn(TAG3, "踢狗失败了！");
		}
	    }
	    Logger.debug(TAG3, "ONU踢狗线程退出");
	}
    };

    // ------------- 构造 -------------
    Box116OnuHelper(Context context, String... params) {
	this.context = context;
	// An empty params array throws here; there is no explicit check.
	channel3 = ConnectionFactory.create(params[0]);
	// Bluetooth errors reach btListener, which stops the watchdog through onChannelLost.
	channel3.setListener(btListener);
	protocol = AdapterConfigs.create(OnuTypes.DeviceType.Box113, channel3);
    }

    /**
     * 获取Box的设备信息，60秒内没有收到或出错时返回null
     */
    private BoxProtocol.DeviceInfo readDeviceInfo(Transport connection) {
	Logger.info(TAG3, "获取Box的设备信息");
	BoxProtocol frame;
	byte[] write;
	byte[] read;

	frame = BoxProtocol.deviceInfo;
	write = frame.encode();
	try {
	    connection.write(write);
	    // Waits up to 60 s (60 * 1000 ms); a reply that fails to decode also gives null.
	    read = connection.read(60 * 1000);
	} catch (IOException | InterruptedException e) {
	    Logger.error(TAG3, e);
	    return null;
	}
	BoxProtocol.DeviceInfo boxDeviceInfo = MessageCodec.decode(read,
		BoxProtocol.DeviceInfo.class);
	if (boxDeviceInfo == null) {
	    Logger.error(TAG3, "60s内路由器程序未启动，获取AP账号失败");
	    return null;
	}
	Logger.info(TAG3, "boxDeviceInfo-->" + boxDeviceInfo.toString());
	// Saving and time sync happen only after a valid reply, and each swallows its own errors.
	saveDeviceInfo(boxDeviceInfo);
	// Syncs over channel3, not over the connection argument.
	syncTime(channel3);
	return boxDeviceInfo;
    }

    private void saveDeviceInfo(BoxProtocol.DeviceInfo boxDeviceInfo) {
	try {
	    SharedPreferences.Editor editor = context.getSharedPreferences("ST327Seedtest",
		    Context.MODE_PRIVATE).edit();
	    editor.putString("region", boxDeviceInfo.getRegion());
	    // The version is stored twice, with a "Ver" prefix here and raw below.
	    editor.putString("speetSoftVer", "Ver" + boxDeviceInfo.getVersion());
	    editor.putString("speedmoduleMac", boxDeviceInfo.getMac());
	    editor.putString("moduleApSsid", boxDeviceInfo.getApSsid());
	    editor.putString("firmwareMarker", boxDeviceInfo.getMarker());
	    editor.putString("firmwareSystemVersion",
		    boxDeviceInfo.getVersion());
	    editor.apply();
	    Logger.info(TAG3, "保存Box参数成功");
	} catch (Exception e) {
	    Logger.info(TAG3, "保存Box参数异常", e);
	}
    }

    /**
     * 这是升级用的函数
     */
    private boolean sendUpgrade(Transport connection,
	    ConnectionInfo updateInfo) {
	final BoxProtocol frame = BoxProtocol.update;
	byte[] write = frame.encode(JsonUtil.toJson(updateInfo));
	byte[] read;
	try {
	    connection.write(write);
	    // Waits up to 10 s for the box's acknowledgement.
	    read = connection.read(10 * 1000);
	} catch (IOException | InterruptedException e) {
	    Logger.error(TAG3, e);
	    return false;
	}
	return frame.checkResult(read);
    }

    private boolean switchAp(Transport connection, boolean onOff) {
	byte[] write;
	if (onOff) {
	    final BoxProtocol frame = BoxProtocol.apOn;
	    write = frame.encode();
	} else {
	    final BoxProtocol frame = BoxProtocol.apOff;
	    write = frame.encode();
	}

	byte[] read;
	try {
	    connection.write(write);
	    read = connection.read(10 * 1000);
	} catch (IOException | InterruptedException e) {
	    Logger.error(TAG3, e);
	    return false;
	}
	if (onOff) {
	    final BoxProtocol frame = BoxProtocol.apOn;
	    return frame.checkResult(read);
	} else {
	    final BoxProtocol frame = BoxProtocol.apOff;
	    return frame.checkResult(read);
	}
    }

    /**
     * 同步Box的时间
     */
    private void syncTime(Transport connection) {
	Date date = new Date(System.currentTimeMillis());// 获取当前时间
	// 14 digits, year first, 24-hour clock, in the device's default time zone.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
		Locale.CHINESE);
	String time = formatter.format(date);

	BoxProtocol.TimeInfo timeInfo = new BoxProtocol.TimeInfo();
	timeInfo.setTime(time);
	BoxProtocol frame = BoxProtocol.initDevice;
	byte[] write = frame.encode(JsonUtil.toJson(timeInfo));
	try {
	    connection.write(write);
	    // No reply is read; success only means the write did not throw.
	    Logger.info(TAG3, "Box校时成功");
	} catch (IOException e) {
	    Logger.info(TAG3, "Box校时失败", e);
	}
    }

    private synchronized void startWatchdog() {
	// 关闭上一只（如果开着的话）
	stopWatchdog();
	// Set after stopWatchdog, because stopping clears the shared flag.
	watchdogRunning = true;
	watchdogThread = new Thread(watchdogTask);
	watchdogThread.start();
    }

    private synchronized void stopWatchdog() {
	if (watchdogThread != null) {
	    watchdogRunning = false;
	    // The interrupt wakes the sleeping thread so it exits without waiting out the interval.
	    watchdogThread.interrupt();
	    watchdogThread = null;
	}
    }

    @Override
    public OnuEnums.InitResult initialize(OnuEnums.PonType ponType, boolean restoreConfiguration) {
	Logger.debug(TAG3, "ONU初始化-->" + restoreConfiguration);
	// Passed to WifiConnection below and read by the telnet idle handler.
	channelOpen = ponType != null;
	final BoxProtocol.DeviceInfo boxDeviceInfo = readDeviceInfo(channel3);
	if (boxDeviceInfo == null) {
	    return OnuEnums.InitResult.FAIL_BOX_BOOT_ERROR1;
	}

	final String ssid = boxDeviceInfo.getApSsid();
	final String pwd = boxDeviceInfo.getApPassword();

	// The listener gets the device info, including AP details, before the 15 s wait.
	if (statusListener2 != null) {
	    statusListener2.onResult(boxDeviceInfo);
	}

	try {
	    // Gives the box's 2.4G AP 15 s (15 * 1000 ms) before joining it.
	    final int waitingMillis = 15 * 1000;
	    Thread.sleep(waitingMillis);
	} catch (InterruptedException e) {
	    Logger.info(TAG3, "等待2.4G AP的时候被打断了", e);
	    return OnuEnums.InitResult.FAIL_INTERRUPT;
	}

	// 打开802.11连接，创建Telnet
	WifiUtil.WifiCipher wifiConfig = boxDeviceInfo.getWifiConfig();
	telnet = WifiConnection.create(context, wifiConfig, ssid, pwd,
		channelOpen);
	// Connect failures map to distinct results: IOException to ERROR3, IllegalStateException to
	// ERROR2.
	if (!telnet.isConnected()) {
	    try {
		telnet.connect();
	    } catch (IOException e) {
		Logger.error(TAG3, "创建TelnetClient失败是个什么原因？");
		return OnuEnums.InitResult.FAIL_BOX_BOOT_ERROR3;
	    } catch (IllegalStateException e1) {
		return OnuEnums.InitResult.FAIL_BOX_BOOT_ERROR2;
	    }
	}

	// Attached only after connecting, so connect errors surface only through the return value.
	telnet.setListener(telnetListener);

	// channel is set only here, so destroyOnu before a successful init returns true without doing
	// anything.
	channel = new OnuControllerAdapter(context, protocol, telnet);
	OnuEnums.InitResult r = channel.initialize(ponType, restoreConfiguration, null);
	Logger.debug(TAG3, "ONU初始化结果-->" + (r == null ? "null" : r.name()));
	return r;
    }

    @Override
    public void setStatusListener(OnuTypes.ResultCallback statusListener2) {
	this.statusListener2 = statusListener2;
    }

    @Override
    void onChannelLost() {
	// 蓝牙通道断开，停止踢狗
	stopWatchdog();
    }

    @Override
    void onTelnetLost() {
	// telnet异常，传递过去，确保telnet完全断开
	telnet.close();
    }

    @Override
    public boolean upgrade(com.ralvivan.support.newonu.beans.ConnectionInfo info) {

	return sendUpgrade(channel3, info);
    }

    @Override
    public boolean runTest(OnuTypes.OnuMode onuMode) {
	boolean r;
	switch (onuMode) {
	case simulate:
	    r = protocol.simulate();
	    break;
	case test:
	    r = protocol.test();
	    break;
	default:
	    r = false;
	    break;
	}
	// The watchdog starts only after a successful simulate or test.
	if (r) {
	    startWatchdog();
	}
	return r;
    }

    @Override
    public boolean closeLink() {
	// Stopped first so no liveness check runs against a link being closed.
	stopWatchdog();
	if (channel3.isConnected()) {
	    Logger.info(TAG3, "蓝牙连着呢，发指令关闭");
	    boolean r = protocol.close();
	    // 关闭连接，不再需要消息，故释放监听
	    if (channelCreated) {
		channel3.removeListener(btListener);
	    }
	    return r;
	}

	return true;
    }

    @Override
    public boolean destroyOnu() {
	if (channel == null) {
	    return true;
	}
	Logger.info(TAG3, "销毁ONU");
	return channel.destroyOnu();
    }

    @Override
    public synchronized boolean destroyChannel() {
	Logger.info("mine", "destroyChannel");
	// Runs when this helper opened the Bluetooth link itself; channel3 becomes null afterwards.
	if (!channelCreated) {
	    Logger.info("mine", "关闭与单片机的链接");
	    channel3.disconnect();
	    channel3.removeListener(btListener);
	    channelCreated = false;
	    channel3 = null;

	}
	// Telnet exists only after initialize reached WifiConnection.create.
	if (telnet != null) {
	    telnet.disconnect();
	    telnet.removeListener(telnetListener);
	    telnet = null;
	}
	Logger.info("mine", "关闭AP的链接");
	return true;
    }

    @Override
    public boolean isChannelConnected() {
	channel3 = ListenerGuard.guard(channel3);
	return channel3.isConnected();
    }

    @Override
    public boolean createChannel() {
	Logger.info("mine", "createChannel");
	channel3 = ListenerGuard.guard(channel3);
	// Records whether the link existed before this call; destroyChannel and closeLink depend on
	// it.
	channelCreated = channel3.isConnected();
	try {
	    if (!channelCreated) {
		channel3.connect();
		channel3.setup();
	    }

	    return true;
	} catch (IOException e1) {
	    Logger.info(TAG3, "createChannel: ", e1);
	    return false;
	}
    }

    public boolean heartbeat() {
	return protocol.heartbeat();
    }
}
