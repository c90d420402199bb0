/*
 * Drives an ONU over a shell connection. initialize reconnects if needed, probes the shell once to
 * pick a command controller for its dialect, sets the PON type, and marks the shared OnuState open
 * and running. The chosen controller is cached and reused by getProtocol, and it gets a
 * CommandDispatcher over the same connection. destroyOnu and disconnect clear the state flags and
 * close the connection but keep the cached controller, so a later reconnect skips the probe.
 */
package app.onu.impl;

import android.content.Context;

import app.core.support.connection.Connection;
import app.onu.remote.RemoteOnuController;
import app.onu.state.OnuState;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.util.Logger;

import java.io.IOException;

import onu.adapter.AdapterConfigs.AdapterConfig;
import onu.adapter.impl.OnuAdapter;
import onu.command.impl.OnuCommandImpl;
import onu.command2.OnuController;
import onu.dispatch.CommandDispatcher;

/**
 * The ONU channel: the command layer on top of the connection, its init and teardown.
 */
public class OnuControllerImpl {
	private static final String TAG = "OnuControllerImpl";
	protected final Connection connection;
	protected final AdapterConfig config;
	private final Context context;
	private OnuController protocol;

	public OnuControllerImpl(Context context, AdapterConfig config, Connection connection) {
		this.context = context;
		this.connection = connection;
		this.config = config;
		// Registers this controller with the config during construction, and destroyOnu later
		// calls config.stop().
		config.attach(this);
	}

	/**
	 * Picks the command dialect the ONU's shell speaks: EcoNet (tcapi), Broadcom (mdm) or the
	 * X460's (sendcmd ... pondbg). Null
	 * while the channel is down or the shell knows neither.
	 */
	private synchronized OnuController recognise() {
		// A cached controller is returned even while disconnected. Without one, a closed channel
		// yields null and no probe.
		if (protocol != null || !connection.isConnected()) return protocol;
		try {
			// The model types follow the dialects: only the EcoNet controller has VoIP (TypeC's tab).
			OnuController found = null;
			OnuEnums.OnuModel model = OnuEnums.OnuModel.UnKnown;
			if (knows("tcapi")) {
				found = new RemoteOnuController(context, config);
				model = OnuEnums.OnuModel.TypeC;
			} else if (knows("mdm")) {
				found = new OnuAdapter(context, config);
				model = OnuEnums.OnuModel.TypeB;
			} else if (knows("sendcmd")) {
				found = new OnuCommandImpl(context, config);
				model = OnuEnums.OnuModel.TypeA;
			}
			// The model is stored even when no dialect matched, so OnuState then holds UnKnown.
			OnuState.getInstance().setState(model);
			if (found != null) {
				found.setCommandDispatcher(new CommandDispatcher(connection));
			}
			protocol = found;
		} catch (IOException | InterruptedException e) {
			Logger.logError(TAG, "recognise", e);
		}
		return protocol;
	}

	private boolean knows(String command) throws IOException, InterruptedException {
		String reply = connection.sendAndReceive(command, 5000, null);
		// A command counts as known unless its reply contains "not found". Each probe passes a
		// 5000 timeout to the connection.
		return !reply.contains("not found");
	}

	/**
	 * Sets the PON type and, when asked, writes the stored profile back to the ONU.
	 */
	public OnuEnums.InitResult initialize(OnuEnums.PonType ponType, boolean restore, Object unused) {
		OnuState state = OnuState.getInstance();
		// After a reset the ONU restarts and its shell has to be reached again.
		if (!connection.isConnected()) {
			try {
				connection.connect();
			} catch (IOException e) {
				return OnuEnums.InitResult.FAIL_CHANNEL_ERROR;
			}
		}
		OnuController protocol = recognise();
		if (protocol == null) return OnuEnums.InitResult.FAIL_RECOGNISE_ERROR;
		try {
			// Switching the partition resets the ONU, so only a different type is set.
			if (ponType != null && ponType != protocol.getOnuType()) {
				if (!protocol.setOnuType(ponType)) return OnuEnums.InitResult.FAIL_SET_PON_TYPE;
			}
			// A null ponType skips both the type switch and the mode update.
			if (ponType != null) {
				state.setMode(ponType);
			}
			// The channel is flagged open before the restore check, so FAIL_RESTORE_CONFIG leaves
			// it open but not running.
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
		// Always reports success, and exceptions from stop or disconnect are not caught here.
		return true;
	}

	public void disconnect() {
		OnuState.getInstance().setChannelOpen(false);
		connection.disconnect();
	}

	public OnuController getProtocol() {
		return recognise();
	}
}
