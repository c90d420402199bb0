/*
 * Runs shell commands and collects their output lines.
 */
package com.ralvivan.support.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a shell command line with "sh -c".
 */
public final class ShellUtil {

	private ShellUtil() {
	}

	/** The output lines (stdout and stderr), or null when the command could not be run. */
	public static List<String> execCommand(String command) {
		try {
			// Merging stderr into stdout lets one reader drain all the output, so the child never
			// blocks on a full error pipe.
			Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
			List<String> lines = new ArrayList<>();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			}
			// Waits only after the output has ended. The exit status is not checked, so a failing
			// command still returns its lines.
			process.waitFor();
			return lines;
		} catch (IOException e) {
			Logger.e("ShellUtil", command, e);
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public static void run(String command) {
		execCommand(command);
	}
}
