/*
 * The two states that OnuManager.getInitState derives from the helper's isPrepared.
 */
package com.ralvivan.support.onu;

/** Whether the ONU was initialised. */
public enum OnuInitState {
	UNINIT, INITED
}
