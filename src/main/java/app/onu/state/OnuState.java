/*
 * Holds one shared record of the ONU: its model, PON type and flags for active, channel open,
 * configured and running, all reached through plain getters and setters. getInstance builds the
 * record on first call and resets it, and reset brings back the defaults but leaves running
 * unchanged.
 */
package app.onu.state;

import com.ralvivan.support.openapi.onucontrol.OnuEnums;

public class OnuState {

    private static OnuState instance;

    private OnuEnums.OnuModel state = OnuEnums.OnuModel.UnKnown;
    private OnuEnums.PonType mode = OnuEnums.PonType.GPON;
    private boolean active = false;
    private boolean channelOpen = false;
    private boolean configured = false;
    private boolean running = false;

    public static OnuState getInstance() {
        if (instance == null) {
            instance = new OnuState();
            // reset repeats the field initializers, so the new instance holds the same values:
            // UnKnown model, GPON and every flag false.
            instance.reset();
        }
        return instance;
    }

    public OnuEnums.OnuModel getState() {
        return state;
    }

    public void setState(OnuEnums.OnuModel state) {
        this.state = state;
    }

    public void setMode(OnuEnums.PonType mode) {
        this.mode = mode;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public OnuEnums.PonType getMode() {
        return mode;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * running is not cleared here, so after a reset isRunning keeps its last value; returning this
     * lets a caller chain calls onto the reset.
     */
    public OnuState reset() {
        this.state = OnuEnums.OnuModel.UnKnown;
        this.mode = OnuEnums.PonType.GPON;
        this.active = false;
        this.channelOpen = false;
        this.configured = false;
        return this;
    }

    public void setChannelOpen(boolean channelOpen) {
        this.channelOpen = channelOpen;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isChannelOpen() {
        return channelOpen;
    }

    public boolean isActive() {
        return active;
    }
}
