/*
 * Keeps the switches' state on the caller's thread and sends each command on a single worker
 * thread, so commands go out in call order and only that thread touches the socket, host and port.
 * A command that carries a host and port resolves them first and opens the socket once. Commands
 * sent before any START find no socket and are dropped. release queues the socket close behind the
 * pending sends.
 */
package com.ralvivan.function.onu.capture;

import android.app.Activity;

import com.ralvivan.support.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Switches the ONU's packet capture at its capture endpoint with text commands over UDP
 * ("START", "STOP", "TR069 ON", "OAM OFF", ...), sent in order off the main thread, and shows
 * the switches' state in the status list.
 */
class CaptureController {
    private static final String TAG = "CaptureController";
    private final CaptureAdapter adapter;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Insertion order fixes the row order: startCapture, then startOamCapture, then
     * startTr069Capture lists Endpoint, OAM, TR069, and later toggles keep each row in its place.
     */
    private final Map<String, String> state = new LinkedHashMap<>();
    private DatagramSocket socket;
    private InetAddress host;
    private int port;

    CaptureController(Activity activity, CaptureAdapter adapter) {
        this.adapter = adapter;
    }

    void startCapture(final String host, final String port) {
        state.put("Endpoint", host + ":" + port);
        send(null, "START", host, port);
    }

    void stopCapture(String host, String port) {
        send(null, "STOP", host, port);
    }

    void startTr069Capture() { send("TR069", "TR069 ON", null, null); }
    void stopTr069Capture() { send("TR069", "TR069 OFF", null, null); }
    void startOamCapture() { send("OAM", "OAM ON", null, null); }
    void stopOamCapture() { send("OAM", "OAM OFF", null, null); }
    void startOmciCapture() { send("OMCI", "OMCI ON", null, null); }
    void stopOmciCapture() { send("OMCI", "OMCI OFF", null, null); }

    private void send(String type, final String command, final String toHost, final String toPort) {
        // Only typed commands change state: "OAM ON" ends with ON and shows On, while "OAM OFF"
        // shows Off. START and STOP add no row of their own.
        if (type != null) state.put(type, command.endsWith("ON") ? "On" : "Off");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, String> e : state.entrySet()) {
            Map<String, Object> row = new HashMap<>();
            row.put("item", e.getKey());
            row.put("value", e.getValue());
            rows.add(row);
        }
        adapter.showStatus(rows);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed lookup or a non-numeric port throws here; the command is then
                    // logged and not sent.
                    if (toHost != null) {
                        host = InetAddress.getByName(toHost);
                        port = Integer.parseInt(toPort);
                        if (socket == null) socket = new DatagramSocket();
                    }
                    if (socket == null) return;
                    byte[] data = command.getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(data, data.length, host, port));
                } catch (Exception e) {
                    Logger.error(TAG, command + ": " + e);
                }
            }
        });
    }

    /**
     * The close runs after any commands already queued. After shutdown, any further send makes
     * execute throw RejectedExecutionException.
     */
    void release() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (socket != null) socket.close();
            }
        });
        sender.shutdown();
    }
}
