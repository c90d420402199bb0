/*
 * Defines the operations callers use to run an ONU through one helper: opening and closing the
 * device channel, initializing, testing, upgrading, resetting or restarting, and tearing down. In
 * OnuHelper, getProtocol throws until initialize has built the ONU controller, so startDevice and
 * reset need initialize to have run first.
 */
package app.onu.helper;

import com.ralvivan.support.newonu.beans.ConnectionInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.DeviceType;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.ErrorCallback;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.OnuMode;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.ResultCallback;


public interface OnuController {

    OnuEnums.InitResult initialize(OnuEnums.PonType ponType, boolean restoreConfiguration);

    void setStatusListener(ResultCallback statusListener2);

    void setChannelListener(ErrorCallback statusListener);

    boolean upgrade(ConnectionInfo info);

    boolean runTest(OnuMode onuMode);

    boolean destroyChannel();

    boolean startDevice();

    boolean isChannelConnected();

    boolean closeLink();

    boolean destroyOnu();

    boolean reset();

    void disconnect();

    boolean createChannel();

    /**
     * Returns the command-level controller from the onu.command2 package, a different type from
     * this interface.
     */
    onu.command2.OnuController getProtocol();
}
