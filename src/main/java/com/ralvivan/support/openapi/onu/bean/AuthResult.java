/*
 * Holds one authentication outcome as an AuthStatus, which reads FAIL until setStatus replaces it;
 * the FAIL_AUTH_* constants narrow the failure reason.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 验证状态
 */
public final class AuthResult {
    public static enum AuthStatus{
        SUCCESS, FAIL, FAIL_AUTH_INIT,
        FAIL_AUTH_LOID_NOT_EXIST,
        FAIL_AUTH_PASSWORD_ERROR,
        FAIL_AUTH_LOID_CONFLICT,
        FAIL_AUTH_REGISTER_COMPLETE;
    }

    private AuthStatus status = AuthStatus.FAIL;

    public AuthStatus getStatus(){
        return status;
    }

    public void setStatus(AuthStatus status){
        this.status = status;
    }
}
