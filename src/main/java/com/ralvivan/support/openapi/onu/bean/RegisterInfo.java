/*
 * Adds a serial number and a second state to OnuRegistrationStatus. setState(RegisterState) writes
 * state2, which getState2 reads back. getAuthStatus and setAuthStatus go to the inherited
 * OnuRegistrationState instead, so the two states change independently.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 注册信息
 */
public final class RegisterInfo extends  OnuRegistrationStatus{

    public enum RegisterState {
    REG_INIT, REG_STANDBY, REG_SN, REG_RANGING, REG_OPERATION, REG_POPUP, REG_EMERGENCY_STOP, REG_INVALID_STATE
}
    private RegisterState state2 = RegisterState.REG_INIT;
    private String serialNumber;

    public void setState(RegisterState state) {
        this.state2 = state;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public OnuRegistrationState getAuthStatus() {
        return getState();
    }

    public void setAuthStatus(OnuRegistrationState state) {
        setState(state);
    }

    public RegisterState getState2() {
        return state2;
    }
}
