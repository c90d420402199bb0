/*
 * Event kinds passed as the first argument of handleOnuEvent.
 */
package com.ralvivan.support.onu;

/** ONU events an OnuListener is told of. */
public enum OnuEvent {
	ONU_HEART_STOP, ONU_RUN_TIME_CAUTION, ONU_WAN_CONNECT, ONU_WAN_DISCONNECT, ONU_PPPOE_STATE
}
