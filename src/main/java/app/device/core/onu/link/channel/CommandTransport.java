/*
 * The single call the ONU link code needs: write one command line and collect its reply.
 */
package app.device.core.onu.link.channel;

import java.io.IOException;

/**
 * Sends one command line and returns the reply read until one of the end markers or the timeout.
 */
public interface CommandTransport {
	String sendAndReceive(String request, int timeoutMs, String[] ends) throws IOException, InterruptedException;
}
