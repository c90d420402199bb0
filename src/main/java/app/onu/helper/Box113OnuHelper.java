/*
 * Drives a Box113 ONU over a single link created from an address by ConnectionFactory. The
 * constructor builds the link, the protocol adapter and the ONU controller all at once, so
 * initialize only delegates to that controller. Test, close and heartbeat calls go straight to the
 * protocol adapter, and createChannel/destroyChannel open and close the link.
 */
package app.onu.helper;

import android.content.Context;

import app.core.support.connection.Connection;
import sdk.device.comm.channel.Transport;
import sdk.device.comm.channel.bluetooth.ConnectionFactory;
import onu.adapter.AdapterConfigs;
import app.onu.impl.OnuControllerAdapter;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.DeviceType;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.ErrorCallback;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.OnuMode;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.ResultCallback;
import com.ralvivan.support.util.ListenerGuard;
import com.ralvivan.support.util.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;

final class Box113OnuHelper extends OnuHelper {
    private static final String TAG2 = "OnuHelper113";
    private Context context;
    private Transport channel2;

    /**
     * True when the link was already connected at the last createChannel, in which case
     * destroyChannel leaves it open.
     */
    private boolean channelCreated = false;

    private AdapterConfigs.AdapterConfig protocol;

    // ------------- 构造 -------------

    Box113OnuHelper(Context context, String... params) {
	// Both checks run before params[0] is read, so an empty array fails here instead of with an
	// index error.
	ListenerGuard.requireNonEmpty(params);
	if (params.length < 1) {
	    throw new InvalidParameterException("必须要输入一个mac地址");
	}
	Logger.debug(TAG2, "构造113，mac-->" + params[0]);
	this.context = context;
	this.channel2 = ConnectionFactory.create(params[0]);
	protocol = AdapterConfigs.create(DeviceType.Box113, channel2);
	// The transport is cast to Connection for the adapter, so it must implement both types or a
	// ClassCastException is thrown here.
	channel = new OnuControllerAdapter(context, protocol, (Connection) channel2);
    }

    @Override
    public OnuEnums.InitResult initialize(OnuEnums.PonType ponType, boolean restoreConfiguration) {
	Logger.info(TAG2, "OnuHelperPda init: restoreConfiguration-->"
		+ restoreConfiguration);
	// A null ponType leaves channelOpen false, which turns off the inherited telnet idle
	// heartbeat.
	channelOpen = ponType != null;
	return channel.initialize(ponType, restoreConfiguration, null);
    }

    @Override
    public boolean runTest(OnuMode onuMode) {
	// Modes other than simulate and test return false without sending anything.
	switch (onuMode) {
	case simulate:
	    return protocol.simulate();
	case test:
	    return protocol.test();
	default:
	    return false;
	}
    }

    @Override
    public boolean closeLink() {
	return protocol.close();
    }

    @Override
    public boolean destroyChannel() {
	Logger.info("mine", "destroyChannel");
	// Only a link that this helper connected itself is closed; one found already connected is left
	// as it was.
	if (!channelCreated) {
	    channel2.disconnect();
	}
	return true;
    }

    @Override
    public boolean isChannelConnected() {
	return channel2.isConnected();
    }

    @Override
    public boolean createChannel() {
	Logger.info("mine", "createChannel");
	// Connect and setup run only when the link is down; an IOException from either is logged and
	// gives false.
	channelCreated = channel2.isConnected();
	if (channelCreated) {
	    return true;
	} else {
	    try {
		channel2.connect();
		channel2.setup();
		return true;
	    } catch (IOException e1) {
		Logger.info(TAG2, "createChannel: ", e1);
	    }
	}
	return false;
    }

    public boolean heartbeat() {
	return protocol.heartbeat();
    }
}
