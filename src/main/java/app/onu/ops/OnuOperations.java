/*
 * Core ONU contract covering connection control, state and fault queries, alarm clearing, link and
 * registration checks and reboot. Every method returns its outcome as a boolean and may throw
 * IOException or TimeoutException, so callers must handle both on each call.
 */
package app.onu.ops;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * ONU 核心操作接口
 */
public interface OnuOperations {

    boolean connect() throws IOException, TimeoutException;

    boolean disconnect() throws IOException, TimeoutException;

    boolean isConnected() throws IOException, TimeoutException;

    boolean isReady() throws IOException, TimeoutException;

    boolean isBusy() throws IOException, TimeoutException;

    boolean isEnabled() throws IOException, TimeoutException;

    boolean isFaulted() throws IOException, TimeoutException;

    boolean clearAlarms() throws IOException, TimeoutException;

    boolean checkStatus() throws IOException, TimeoutException;

    boolean isLinkUp() throws IOException, TimeoutException;

    boolean isRegistered() throws IOException, TimeoutException;

    boolean verifyLink() throws IOException, TimeoutException;

    boolean isOnline() throws IOException, TimeoutException;

    boolean reboot() throws IOException, TimeoutException;
}
