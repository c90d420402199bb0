/*
 * Ties the telnet session to a Wi-Fi network: setup joins the given SSID with WifiUtil and records
 * the outcome, isNetworkReady requires that outcome plus the device still being on that SSID, and
 * release disables a fixed named network.
 */
package app.connection;

import android.content.Context;

import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.WifiUtil;

import java.io.IOException;

public final class WifiConnection extends AbstractConnection {
    private final Context context;
    private final String ssid;
    private final String password;
    private final WifiUtil.WifiCipher cipher;
    private boolean connected = false;

    private WifiConnection(Context context, WifiUtil.WifiCipher cipher, String ssid, String password) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.cipher = cipher;
    }

    /**
     * heart turns the inherited idle watchdog on or off before any connect.
     */
    public static WifiConnection create(Context context, WifiUtil.WifiCipher cipher, String ssid, String password,
            boolean heart) {
        WifiConnection connection = new WifiConnection(context, cipher, ssid, password);
        connection.setCheckIdle(heart);
        return connection;
    }

    private boolean matchesSsid(Context context, String ssid) {
        return ssid.equals(WifiUtil.getSsid(context));
    }

    @Override
    public synchronized void release() {
        super.release();
        Logger.debug("TODO", "关闭Wifi");
        WifiUtil.disableNetwork(context, "ST116");
        onReleased();
    }

    @Override
    public boolean isNetworkReady() {
        // connected alone isn't enough, since the device may have moved to another network after
        // setup.
        return connected && matchesSsid(context, ssid);
    }

    @Override
    public void setup() throws IOException {
        super.setup();
        // super.setup is a no-op, so a null or invalid cipher is rejected before any join attempt;
        // the password is masked in the messages.
        if (cipher == null || cipher == WifiUtil.WifiCipher.WIFICIPHER_INVALID) {
            Logger.debug("mine", "wifi cipher type is error!");
            throw new IllegalStateException("wifi cipher type is error!");
        }
        connected = WifiUtil.connect(context, ssid, password, cipher);
        if (!connected) {
            Logger.debug("mine", "(SSID:" + ssid + ", Password:***)连接失败");
            throw new IllegalStateException("(SSID:" + ssid + ", Password:***)连接失败");
        }
    }
}
