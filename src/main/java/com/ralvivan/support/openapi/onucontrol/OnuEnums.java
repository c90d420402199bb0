/*
 * Groups the enums used by the ONU control code: PON mode, ONU model, WAN service type, and the
 * result codes of ONU initialisation.
 */
package com.ralvivan.support.openapi.onucontrol;

/**
 * @类名: OnuEnums
 * @描述: Onu通用状态常量
 */

public final class OnuEnums {
    public enum PonType {
        GPON, EPON, UNKNOWN
    }

    public enum OnuModel {
        TypeA, TypeB, TypeC, TypeCSmart, TypeBBosa, UnKnown;
    }

    public enum WanServiceType {
        INTERNET, IPTV, NONE, UNKNOWN
    }

    /**
     * Returned by OnuHelper.initOnu, which replaces a null from the controller with FAIL.
     */
    public enum InitResult {
        SUCCESS, FAIL_ALREADY_IN_USE, FAIL_RECOGNISE_ERROR, FAIL_CHANNEL_ERROR, FAIL_RESTORE_CONFIG, FAIL_INIT_TIMEOUT, FAIL_POWER_ON_ERROR, FAIL_SET_PON_TYPE, FAIL_BOX_BOOT_ERROR1, FAIL_BOX_BOOT_ERROR2, FAIL_BOX_BOOT_ERROR3, FAIL_INTERRUPT, FAIL,FAIL_BOX_WORK_MODE
    }
}
