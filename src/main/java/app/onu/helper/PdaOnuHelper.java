/*
 * Binds the ONU helper to the PDA platform: the constructor refuses to run unless SdkInfo reports
 * support, then builds a LanConnection, fetches the PDA adapter config and gives both to an
 * OnuControllerImpl stored in the inherited channel field. Calls are split three ways: initialize
 * and destroyOnu go to the controller, test, close and heartbeat go to the adapter config, and
 * channel creation, release and telnet loss act on the LAN connection. runTest removes the
 * inherited telnetListener from the connection before a test, and closeLink sets it again before
 * closing.
 */
package app.onu.helper;

import android.content.Context;

import app.core.support.connection.Connection;
import app.connection.LanConnection;
import onu.adapter.AdapterConfigs;
import onu.adapter.AdapterConfigs.AdapterConfig;
import app.onu.impl.OnuControllerImpl;
import com.ralvivan.support.openapi.SdkInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.DeviceType;
import com.ralvivan.support.openapi.onucontrol.OnuHelper.OnuMode;
import com.ralvivan.support.util.Logger;

import java.io.IOException;

/**
 * PDA 平台上的 ONU 操作实现 <br>
 */
final class PdaOnuHelper extends OnuHelper {
    private final static String TAG4 = "OnuHelperPda";

    private Context context;

    private AdapterConfig driver;
    private Connection channel4;


    PdaOnuHelper(Context context) {
        this.context = context;
        // The platform check comes before any connection or controller is built, so an unsupported
        // device fails here with a RuntimeException.
        if (!SdkInfo.isSupported()) {
            throw new RuntimeException("检查到非华岳PDA平台运行");
        }
        channel4 = new LanConnection();

        driver = AdapterConfigs.getInstance(DeviceType.Pda, null);

        channel = new OnuControllerImpl(context, driver, channel4);

    }


    @Override
    public OnuEnums.InitResult initialize(OnuEnums.PonType ponType, boolean hasDefaultConfig) {
        Logger.log(TAG4, "OnuHelperPda init: restoreConfiguration-->" + hasDefaultConfig);
        // A null ponType turns the inherited channelOpen flag and idle checking off, and any other
        // type turns both on; the controller still receives ponType either way.
        channelOpen = ponType != null;
        channel4.setCheckIdle(channelOpen);
        return channel.initialize(ponType, hasDefaultConfig, null);
    }

    @Override
    public boolean runTest(OnuMode mode) {
        // Only test and simulate start a test; any other mode returns false and leaves the
        // listener in place, and a null mode throws NullPointerException from the switch.
        switch (mode) {
            case test:
            case simulate:
                channel4.removeListener(telnetListener);
                return driver.startTest();
            default:
                return false;
        }
    }

    @Override
    public boolean closeLink() {
        channel4.setListener(telnetListener);
        return driver.close();
    }

    @Override
    public boolean destroyOnu() {
        Logger.log(TAG4, "销毁ONU");
        return channel.destroyOnu();
    }

    @Override
    public boolean destroyChannel() {
        Logger.log("mine", "destroyChannel");
        channel4.release();
        return true;
    }

    @Override
    public boolean isChannelConnected() {
        return true;
    }

    @Override
    public boolean createChannel() {
        // An already connected channel returns true at once, so repeated calls don't reconnect; an
        // IOException from connect is logged and returned as false.
        if (channel4.isConnected()) return true;
        Logger.log("mine", "createChannel");
        try {
            channel4.connect();
            return true;
        } catch (IOException e1) {
            Logger.log(TAG4, "createChannel: ", e1);
            return false;
        }

    }

    @Override
    void onTelnetLost() {
        // Calls disconnect on the connection, while destroyChannel calls release.
        channel4.disconnect();
    }

    public boolean sendHeartbeat() {
        return driver.heartbeat();
    }


}
