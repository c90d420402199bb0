/*
 * Builds a PhyHelper bound to the handler; the server is not started.
 */
package app.modem;

import android.os.Handler;

/**
 * Makes the PHY server of the xDSL service.
 */
public class PhyFactory {
    public static PhyHelper create(Handler handler) {
        return new PhyHelper(handler);
    }
}
