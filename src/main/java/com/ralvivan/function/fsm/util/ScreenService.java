/*
 * Keeps the device awake and unlocked while the service runs. onCreate fetches the power and
 * keyguard managers. Each start then swaps in a fresh dim-screen wake lock that also turns the
 * screen on, and disables the keyguard. onDestroy releases the lock and re-enables the keyguard.
 */
package com.ralvivan.function.fsm.util;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class ScreenService extends Service {
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    KeyguardManager keyguardManager = null;
    //锁屏
    private KeyguardManager.KeyguardLock keyguardLock = null;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        super.onCreate();
    }

    public void onDestroy() {
        // Needs onStart to have run at least once, since wakeLock and keyguardLock are only
        // created there.
        wakeLock.release();
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }

    public void onStart(Intent intent, int startid) {
        // Releasing the held lock before creating a new one keeps repeated starts from leaving an
        // earlier lock acquired.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP , "My Tag");
        wakeLock.acquire();
        //解锁
        if (keyguardLock == null)
            keyguardLock = keyguardManager.newKeyguardLock("");
        // The same keyguardLock object is reused across starts and is only created on the first
        // one.
        keyguardLock.disableKeyguard();
    }
}
