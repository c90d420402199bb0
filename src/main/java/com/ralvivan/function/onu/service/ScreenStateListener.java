/*
 * Implementers get one callback for each screen transition, on or off.
 */
package com.ralvivan.function.onu.service;

/**
 * Told by ScreenActionReceiver when the screen turns on or off.
 */
public interface ScreenStateListener {
    void onScreenOn();

    void onScreenOff();
}
