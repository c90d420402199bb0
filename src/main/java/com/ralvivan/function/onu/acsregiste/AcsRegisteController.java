/*
 * The constructor fills the screen's fields from a background read of the ONU's LOID. The screen
 * then calls initOnu, writeLoid and queryStatus, which block on the ONU and throw on failure, so
 * they belong on a worker thread. queryStatus turns the ONU's register step into four codes under
 * fixed keys. release detaches the listener so that a late LOID read is dropped.
 */
package com.ralvivan.function.onu.acsregiste;

import android.app.Activity;

import com.ralvivan.support.onu.OnuInitState;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterStates.RegisterResult;
import com.ralvivan.support.openapi.onu.bean.RegisterStates.RegisterStep;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * ACS zero-configuration through the ONU layer: writes the LOID, starts the registration and
 * reports its step as the key_param_acs_registe_* values (decimal strings) the screen parses.
 */
class AcsRegisteController {
    private static final String TAG = "AcsRegisteController";
    private AcsRegisteListener listener;
    /**
     * Only logged when the LOID is written; it stays -1 until setOperatorCode is called.
     */
    private int operatorCode = -1;

    /** Reads the LOID the ONU holds for the screen's fields (key_param_epon_loid, key_param_onu_loid_pwd). */
    AcsRegisteController(final Activity activity, AcsRegisteListener listener) {
        this.listener = listener;
        new Thread() {
            @Override
            public void run() {
                final Map<String, Object> params = new HashMap<>();
                try {
                    // The LOID is read only from an initialised ONU; otherwise, or on an error,
                    // the screen gets an empty map.
                    if (OnuManager.getInstance().getInitState() == OnuInitState.INITED) {
                        LoidAuthInfo loid = OnuManager.getInstance().getDevice().getAccountConfig();
                        params.put("key_param_epon_loid", loid.getLoid());
                        params.put("key_param_onu_loid_pwd", loid.getPassword());
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "LOID: " + e);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, so a listener released in the
                        // meantime receives nothing.
                        if (AcsRegisteController.this.listener != null) AcsRegisteController.this.listener.onParams(params);
                    }
                });
            }
        }.start();
    }

    /** 50 CUCC, 46 CTCC, -1 other: the operator the registration is for. */
    void setOperatorCode(int code) {
        operatorCode = code;
    }

    void initOnu() throws Exception {
        // Init runs only when the ONU is not yet initialised, so repeated calls do nothing.
        if (OnuManager.getInstance().getInitState() != OnuInitState.INITED) {
            OnuEnums.InitResult result = OnuManager.getInstance().init();
            if (result != OnuEnums.InitResult.SUCCESS) throw new IOException("ONU init: " + result);
        }
    }

    boolean writeLoid(String loid, String password) throws Exception {
        Logger.info(TAG, "registering " + loid + " for operator " + operatorCode);
        LoidAuthInfo info = new LoidAuthInfo(loid, password);
        // Because of the &&, registration starts only after the ONU has accepted the LOID; false
        // from either step is returned, not thrown.
        return OnuManager.getInstance().getDevice().configureLoid(info)
                && OnuManager.getInstance().getDevice().startOnuRegister(info);
    }

    Map<String, Object> queryStatus() throws Exception {
        RegisterStep step = OnuManager.getInstance().getDevice().queryRegisterStep();
        // Every key is always present, and any code the switches leave unset stays 0.
        int status = 0, result = 0, register = 0, error = 0;
        switch (step.getPhase()) {
            // Phase codes are 31 OLT, 32 management channel, 33 ACS and 34 business download; any
            // other phase leaves 0.
            case REGISTER_OLT: register = 31; break;
            case DOWN_MANAGER_CHANNEL: register = 32; break;
            case REGISTER_ACS: register = 33; break;
            case DOWN_BUSINESS: register = 34; break;
            default: break;
        }
        RegisterResult state = step.state;
        // Authentication outcomes set status, success sets result, and POK sets both to 99.
        // Failures set error, grouped by hundreds: 101–102 OLT, 201 channel, 301–303, and 401–402
        // business download.
        switch (state) {
            case REGISTER_OK: result = 1; break;
            case REGISTER_REGISTED:
            case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE: status = 5; break;
            case REGISTER_POK: status = 99; result = 99; break;
            case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR: status = 1; break;
            case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST: status = 2; break;
            case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT: status = 3; break;
            case REGISTER_OLT_TIMEOUT: error = 101; break;
            case REGISTER_OLT_FAIL: error = 102; break;
            case REGISTER_CHANNEL_FAIL: error = 201; break;
            case REGISTER_NOAUTH_NORESULT: case REGISTER_NOACCOUNT_NOLIMITED: case REGISTER_NOACCOUNT_LIMITED:
            case REGISTER_NOUSER_NOLIMITED: case REGISTER_NOUSER_LIMITED: case REGISTER_NOMATCH_NOLIMITED:
            case REGISTER_NOMATCH_LIMITED: error = 301; break;
            case REGISTER_TIMEOUT: error = 302; break;
            case REGISTER_REMOTEQUEST_NOTRECEIVE: case REGISTER_REMOTEQUEST_INTERRUPTED: error = 303; break;
            case REGISTER_DOWN_BUSINESS_FAIL: error = 401; break;
            case REGISTER_DOWN_BUSINESS_TIMEOUT: case REGISTER_DOWN_TIMEOUT: error = 402; break;
            default: break;
        }
        // Example: phase REGISTER_ACS with state REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST gives
        // status "2", result "0", register "33" and errcode "0".
        Map<String, Object> map = new HashMap<>();
        map.put("key_param_acs_registe_status", String.valueOf(status));
        map.put("key_param_acs_registe_result", String.valueOf(result));
        map.put("key_param_acs_registe_register_status", String.valueOf(register));
        map.put("key_param_acs_registe_errcode", String.valueOf(error));
        return map;
    }

    void release() {
        // Late callbacks from the constructor's thread then find no listener.
        listener = null;
    }
}
