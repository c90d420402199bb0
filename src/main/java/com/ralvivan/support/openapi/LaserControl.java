/*
 * Static wrappers that drive the laser: each method fetches the current Laser from LaserProvider,
 * stores it in the shared static field and then switches it on or off, pauses, resumes or resets
 * it.
 */
package com.ralvivan.support.openapi;

import internal.core.device.laser.Laser;
import internal.core.device.laser.LaserProvider;

public class LaserControl {
/**
 * Holds whichever Laser the latest call fetched; every method overwrites it before use, and it is
 * null until the first call.
 */
public static  Laser laser;

    public static void  startLaser(){
        laser= LaserProvider.getLaser();
       laser.on();
    }

    public static void stopLaser(){
        laser=LaserProvider.getLaser();
        laser.off();
    }

    public static void pauseLaser(){
        laser=LaserProvider.getLaser();
        laser.pause();
    }

    public static void  resumeLaser(){
        laser=LaserProvider.getLaser();
        laser.resume();
    }

    public static void  resetLaser(){
        laser=LaserProvider.getLaser();
        laser.reset();
    }
}
