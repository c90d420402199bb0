package app.onu.helper;

import com.ralvivan.support.newonu.beans.ConnectionInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuTypes;

import sdk.device.comm.onu.protocol.command.OnuProtocol;

/**
 * Common control surface for the PDA and box variants; OnuHelper.create picks the implementation
 * from the device type.
 */
public interface OnuController {

    OnuEnums.InitResult initialize(OnuEnums.PonType ponType, boolean restoreConfiguration);

    void setStatusListener(OnuTypes.ResultCallback statusListener2);

    void setChannelListener(OnuTypes.ErrorCallback statusListener);

    boolean upgrade(ConnectionInfo info);

    boolean runTest(OnuTypes.OnuMode onuMode);

    boolean destroyChannel();

    boolean startDevice();

    boolean isChannelConnected();

    boolean closeLink();

    boolean destroyOnu();

    boolean reset();

    void disconnect();

    boolean createChannel();

    OnuProtocol getProtocol();
}
