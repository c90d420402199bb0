/*
 * Runs the command through "sh -c" on a fresh thread for each call, so the caller returns at once.
 * Output lines then reach the handler's thread as separate messages, in the order they were read.
 */
package com.ralvivan.function.netlayerTest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a shell command on its own thread and sends each output line to the handler as what 1,
 * with the line under "Result". A null handler runs the command without reading it back.
 */
public class CommandExecutor {

	public static void execute(final String cmd, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Error output is merged into the same stream, so error lines also arrive as
					// results.
					Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					for (String line; (line = reader.readLine()) != null; ) {
						if (handler != null) {
							Message msg = handler.obtainMessage(1);
							Bundle data = new Bundle();
							data.putString("Result", line);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}
					// This is reached only after the output has closed; the exit status is not
					// used.
					process.waitFor();
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
