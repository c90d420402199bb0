/*
 * Acts as a registry plus a pass-through. Formatters store their configs with dispatch or
 * register, and callers fetch them by code. execute hands a config and its arguments to the single
 * CommandExecutor built from the transport.
 */
package onu.dispatch;

import android.util.SparseArray;

import app.device.core.onu.link.channel.CommandTransport;
import onu.command.CommandExecutor;
import onu.command2.OnuConfig;

import java.io.IOException;

/**
 * Keeps the command configs the formatters register, keyed by their result code (the command
 * enum's ordinal), and runs them through one CommandExecutor.
 */
public class CommandDispatcher {
	/**
	 * Holds one config per code; storing a second config with the same resultCode replaces the
	 * first.
	 */
	private final SparseArray<OnuConfig> configs = new SparseArray<>();
	private final CommandExecutor executor;

	public CommandDispatcher(CommandTransport transport) {
		executor = new CommandExecutor(transport);
	}

	/**
	 * Only stores the config; nothing reaches the transport until execute is called.
	 */
	public void dispatch(OnuConfig config) {
		configs.put(config.resultCode, config);
	}

	public void register(OnuConfig config) {
		dispatch(config);
	}

	/** The config registered under the code; an unregistered code is an error. */
	public <T> OnuConfig<T> getCommand(int code) {
		OnuConfig<T> config = configs.get(code);
		if (config == null) {
			throw new IllegalStateException("命令未注册:" + code);
		}
		return config;
	}

	public <T> OnuConfig<T> createConfig(int code) {
		return getCommand(code);
	}

	public <T> OnuConfig<T> createCommand(int code) {
		return getCommand(code);
	}

	/**
	 * The config is not looked up here, so one that was never registered still runs.
	 */
	public <V> V execute(OnuConfig config, Object... params) throws IOException, InterruptedException {
		return executor.execute(config, params);
	}

	public <V> V invoke(OnuConfig config, Object... params) throws IOException, InterruptedException {
		return execute(config, params);
	}
}
