/*
 * The constructor sets the service without registering it. attachService registers the given
 * service with the shared onuEngine, and detachService unregisters it, after which getService
 * returns null.
 */
package com.ralvivan.function.onu.service;

import android.os.Binder;

/** The ONU service's binder; while attached the service hears the ONU engine's events. */
public class OnuBinder extends Binder {
    private OnuService service;

    OnuBinder(OnuService service) {
        this.service = service;
    }

    public OnuService getService() {
        return service;
    }

    void attachService(OnuService s) {
        service = s;
        OnuService.onuEngine.addListener(s);
    }

    void detachService(OnuService s) {
        OnuService.onuEngine.removeListener(s);
        service = null;
    }
}
