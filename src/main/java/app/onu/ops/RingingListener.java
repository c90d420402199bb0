package app.onu.ops;

/**
 * Receives 1 when a ringing-start frame arrives, 0 on ringing-end.
 */
public interface RingingListener {
    /**
     * 一直监听响铃
     * @param switchState : 1 开始响铃，0 响铃结束
     */
    void onStateChange(int switchState);
}
