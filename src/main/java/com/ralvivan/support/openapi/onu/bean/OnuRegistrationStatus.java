/*
 * Abstract holder for one of three ONU registration/authentication states; its package-private
 * constructor limits subclasses to this package.
 */
package com.ralvivan.support.openapi.onu.bean;

public abstract class OnuRegistrationStatus {
    private OnuRegistrationState state;

    OnuRegistrationStatus() {
    }

    public OnuRegistrationState getState() {
        return state;
    }

    public void setState(OnuRegistrationState state) {
        this.state = state;
    }

    public enum OnuRegistrationState {
        ONU_REGISTERED_AUTHENTICATED, ONU_REGISTERED_UNAUTHENTICATED, ONU_UNREGISTERED_UNAUTHENTICATED
    }
}
