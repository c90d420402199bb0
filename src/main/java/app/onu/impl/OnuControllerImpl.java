package app.onu.impl;

import android.content.Context;

import app.core.support.connection.Connection;
import app.onu.remote.RemoteOnuController;
import app.onu.state.OnuState;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.util.Logger;

import java.io.IOException;

import onu.adapter.AdapterConfigs.AdapterConfig;
import onu.command2.OnuController;
import onu.dispatch.CommandDispatcher;

/**
 * The ONU channel: the command layer on top of the connection, its init and teardown.
 */
public class OnuControllerImpl {
	private static final String TAG = "OnuControllerImpl";
	protected final Connection connection;
	protected final AdapterConfig config;
	private final RemoteOnuController protocol;

	public OnuControllerImpl(Context context, AdapterConfig config, Connection connection) {
		this.connection = connection;
		this.config = config;
		protocol = new RemoteOnuController(context, config);
		protocol.setCommandDispatcher(new CommandDispatcher(connection));
		config.attach(protocol);
	}

	/**
	 * Sets the PON type and, when asked, writes the stored profile back to the ONU.
	 */
	public OnuEnums.InitResult initialize(OnuEnums.PonType ponType, boolean restore, Object unused) {
		OnuState state = OnuState.getInstance();
		if (!connection.isConnected()) return OnuEnums.InitResult.FAIL_CHANNEL_ERROR;
		try {
			// Switching the partition resets the ONU, so only a different type is set.
			if (ponType != null && ponType != protocol.getOnuType()) {
				if (!protocol.setOnuType(ponType)) return OnuEnums.InitResult.FAIL_SET_PON_TYPE;
			}
			if (ponType != null) {
				state.setMode(ponType);
			}
			state.setChannelOpen(true);
			if (restore && !protocol.isWanExisting(null)) return OnuEnums.InitResult.FAIL_RESTORE_CONFIG;
			state.setRunning(true);
			return OnuEnums.InitResult.SUCCESS;
		} catch (IOException e) {
			Logger.logError(TAG, "initialize", e);
			return OnuEnums.InitResult.FAIL_CHANNEL_ERROR;
		} catch (InterruptedException e) {
			return OnuEnums.InitResult.FAIL_INTERRUPT;
		}
	}

	public boolean destroyOnu() {
		OnuState.getInstance().setRunning(false);
		config.stop();
		disconnect();
		return true;
	}

	public void disconnect() {
		OnuState.getInstance().setChannelOpen(false);
		connection.disconnect();
	}

	public OnuController getProtocol() {
		return protocol;
	}
}
