package app.connection;

import internal.core.device.network.LanController;
import internal.core.device.network.LanException;
import app.device.DeviceInfo;

import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.Logger;

import java.io.IOException;

/**
 * Wired LAN connection. The network counts as ready only when the interface config equals exactly
 * the values that setup writes.
 */
public final class LanConnection extends AbstractConnection {

    public LanConnection() {

    }

    @Override
    public synchronized void release() {
        super.release();
        // The controller is released here only when the device is ready. The failure paths in
        // setup release it unconditionally.
        if (DeviceInfo.getInstance().isReady()) {
            LanController.release();
        }
        onReleased();
    }

    @Override
    public boolean isNetworkReady() {
        boolean lTap0 = false;
        boolean lApkit = DeviceInfo.getInstance().isReady();

        if (lApkit) {
            StNetCfgInfo lCfg = NetworkUtils.readNetConfig();
            boolean bIp = "192.168.2.2".equals(lCfg.getIp());
            boolean bMask = "255.255.255.0".equals(lCfg.getNetmask());
            boolean bGateway = "192.168.2.1".equals(lCfg.getGateway());
            boolean bDns1 = "192.168.2.1".equals(lCfg.getDns1());
            boolean bDns2 = "114.114.114.114".equals(lCfg.getDns2());
            Logger.warn("mine", "bIp->" + bIp + "\nbMask->" + bMask + "\nbGateway->" + bGateway
                    + "\nbDns1->" + bDns1 + "\nbDns2->" + bDns2);
            // All five fields must match. Any mismatch, or a device that is not ready, gives
            // false, and send then throws "no connection".
            lTap0 = bIp && bMask && bGateway && bDns1 && bDns2;
        }

        return lTap0;
    }

    @Override
    public void setup() throws IOException {
        LanController.LanResult result;
        try {
            // These literals must stay identical to the ones compared in isNetworkReady, or a
            // configured link never reports ready.
            result = LanController.configure("192.168.2.2", "255.255.255.0", "192.168.2.1", "192.168.2.1",
                    "114.114.114.114");
        } catch (LanException e) {
            LanController.release();
            throw new IOException("Lan set up error!");
        }
        // A non-Success result throws an unchecked IllegalStateException, while a LanException
        // becomes an IOException.
        if (result != LanController.LanResult.Success) {
            LanController.release();
            throw new IllegalStateException("网卡开启失败");
        }
        super.setup();
    }

}
