/*
 * Adds to the core ONU operations a ringing listener hook, signal and power reads, a self-test,
 * and sync and inventory queries, each reporting its result as a boolean.
 */
package app.onu.ops;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * ONU 扩展操作接口（继承 OnuOperations 接口）
 */
public interface OnuExtendedOperations extends OnuOperations {

    void setListener(RingingListener listener);

    boolean readSignal() throws IOException;

    boolean isAvailable();

    boolean selfTest();

    boolean isSynced() throws IOException, TimeoutException;

    boolean measurePower() throws IOException, TimeoutException;

    boolean fetchInventory() throws IOException, TimeoutException;
}
