/*
 * Serves as the common base for the ONU helpers and the factory that picks one by device type. It
 * holds the ONU controller that subclasses build, a flag that turns the idle heartbeat on, and one
 * channel listener that receives both kinds of error. Two connection listeners report link loss:
 * telnet errors call onTelnetLost and then closeLink, and are reported with code 0. Bluetooth
 * errors call onChannelLost and disconnect the controller, and are reported with code 1.
 * Subclasses override those hooks to add their own cleanup.
 */
package app.onu.helper;

import android.content.Context;
import android.os.SystemClock;

import sdk.device.comm.channel.ConnectionListener;
import app.onu.impl.OnuControllerImpl;
import com.ralvivan.support.openapi.SdkInfo;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.DeviceType;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.ErrorCallback;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.OnuMode;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.ResultCallback;
import com.ralvivan.support.util.Logger;

import java.io.IOException;

public abstract class OnuHelper implements OnuController {
    private static final String TAG = "ONU";
    /**
     * Built by subclasses; while it is null, getProtocol and everything that uses it throw
     * IllegalStateException.
     */
    OnuControllerImpl channel;
    boolean channelOpen = false;

    /**
     * Volatile because the connection listeners read it from their own callbacks while callers may
     * replace it.
     */
    private volatile ErrorCallback statusListener;

    /**
     * 这个不是用来接收数据的，只是用来检测telnet异常的，telnet要时常发一下数据才能检测到断开
     */
    ConnectionListener telnetListener = new ConnectionListener() {
	@Override
	public void onIdle() {
	    if (!channelOpen) {
		return;
	    }
	    Logger.info(TAG, "telnet通道空闲了");
	    // Makes exactly one heartbeat attempt: on success the loop breaks with cnt 1; on failure
	    // cnt drops to 0, the loop ends and the error path runs.
	    int cnt = 1;
	    while (cnt > 0) {
		if (sendHeartbeat()) {
		    break;
		}
		cnt--;
	    }
	    if (cnt <= 0) {
		telnetListener.onError(new IOException("心跳失败"));
		// Clearing the flag stops later idle events from retrying until the next initialize sets
		// it again.
		channelOpen = false;
	    }
	}

	@Override
	public void onCreated() {
	    Logger.info(TAG, "sessionCreated: ");
	}

	@Override
	public void onOpened() {
	    Logger.info(TAG, "sessionOpened: ");
	}

	@Override
	public void onClosed() {
	    Logger.info(TAG, "sessionClosed: ");
	}

	@Override
	public void onMessage(Object message) {
	    Logger.info(TAG, "messageReceived: " + message);
	}

	@Override
	public void onSent(Object message) {

	}

	@Override
	public void onError(Exception cause) {
	    Logger.error(TAG, "检测到telnet异常");
	    onTelnetLost();
	    if (statusListener != null) {
		Logger.debug(TAG, "telnet异常，通知监听");
		// Any exception from closeLink is ignored so the listener is still notified.
		try {
		    closeLink();
		} catch (Exception e) {

		}
		// Code 0 marks a telnet loss; btListener uses 1 for Bluetooth.
		statusListener.onError(cause, 0);
	    } else {
		Logger.warn(TAG, "telnet异常，没有监听");
	    }
	}
    };

    /**
     * 同上
     */
    ConnectionListener btListener = new ConnectionListener() {

	@Override
	public void onIdle() {

	}

	@Override
	public void onCreated() {
	}

	@Override
	public void onOpened() {

	}

	@Override
	public void onClosed() {

	}

	@Override
	public void onMessage(Object message) {

	}

	@Override
	public void onSent(Object message) {
	}

	@Override
	public void onError(Exception cause) {
	    Logger.error(TAG, "BT通道异常断开！");
	    onChannelLost();
	    // The field is copied to a local first so the null check and the call see the same object.
	    OnuControllerImpl c = channel;
	    if (c != null) {
		c.disconnect();
	    }
	    if (statusListener == null) {
		Logger.warn(TAG, "BT异常，没有监听");
	    } else {
		Logger.debug(TAG, "BT异常，通知监听");
		statusListener.onError(cause, 1);
	    }
	}
    };

    public static OnuController create(Context context, DeviceType deviceType,
                                       String... params) {
	// Box116 and Box113 take the address in params[0]; Pda ignores params and requires
	// SdkInfo.isSupported, otherwise a RuntimeException is thrown. Any other type throws
	// IllegalStateException.
	switch (deviceType) {
	case Pda:
	    if (!SdkInfo.isSupported()) {
		throw new RuntimeException("检查到非信通PDA平台运行");
	    }
	    return new PdaOnuHelper(context);
	case Box116:
	    return new Box116OnuHelper(context, params);
	case Box113:
		return new Box113OnuHelper(context, params);
	default:
	    break;
	}
	throw new IllegalStateException("不支持的平台");
    }

    /**
     * 向用于维持对端通道的telnet发送心跳消息，避免telnet异常断开却没有检测到的情况
     */
    private boolean sendHeartbeat() {
	try {
	    // getProtocol throws before initialization; that exception is caught here and reported as
	    // a failed heartbeat.
	    return getProtocol().heartbeat();
	} catch (Exception e) {
	    Logger.error(TAG, "发送心跳异常");
	}
	return false;
    }

    /**
     * Does nothing by default; Box116OnuHelper overrides it to stop its watchdog.
     */
    void onChannelLost() {
    }

    @Override
    public void setStatusListener(ResultCallback statusListener2) {

    }

    @Override
    public void setChannelListener(ErrorCallback statusListener) {
	this.statusListener = statusListener;
    }

    @Override
    public boolean startDevice() {
	// getProtocol throws IllegalStateException before initialization, and that exception is not
	// caught here. destroyOnu runs even when reboot returned false, and both must succeed for
	// true.
	onu.command2.OnuController p = getProtocol();
	if (p != null) {
	    try {
		boolean result = p.reboot();
		boolean destroySuc = destroyOnu();
		return destroySuc && result;
	    } catch (IOException | InterruptedException e) {
		e.printStackTrace();
	    }
	}
	return false;
    }

    @Override
    public boolean upgrade(com.ralvivan.support.newonu.beans.ConnectionInfo info) {

	return true;
    }

    @Override
    public boolean destroyOnu() {
	Logger.info(TAG, "销毁ONU");
	return channel.destroyOnu();
    }

    @Override
    public void disconnect() {
	OnuControllerImpl ch = channel;
	if (ch != null) {
	    ch.disconnect();
	}
    }

    @Override
    public onu.command2.OnuController getProtocol() {
	OnuControllerImpl c = channel;
	if (c == null) {
	    throw new IllegalStateException("状态不合法，请先初始化ONU");
	}
	return c.getProtocol();
    }

    /**
     * Does nothing by default; Box116OnuHelper overrides it to close its telnet link.
     */
    void onTelnetLost() {
    }

    @Override
    public boolean reset() {
	onu.command2.OnuController p = getProtocol();
	if (p != null) {
	    try {
		// As in startDevice, destroyOnu runs whatever reset returned. A fixed 10 s pause follows
		// before returning, and an I/O error or interrupt gives false.
		boolean result = p.reset();
		boolean destroySuc = destroyOnu();
		SystemClock.sleep(10 * 1000);
		return destroySuc && result;
	    } catch (IOException | InterruptedException e) {
		e.printStackTrace();
	    }
	}
	return false;
    }
}
