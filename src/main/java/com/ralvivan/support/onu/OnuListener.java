/*
 * Callbacks for ONU events and status maps; OnuEngine.fire ignores the booleans they return.
 */
package com.ralvivan.support.onu;

import java.util.Map;

/** Receives the ONU events and status updates of the OnuEngine. */
public interface OnuListener {
	boolean handleOnuEvent(OnuEvent evt, Object data);

	boolean handleStatusUpdate(Map<String, Object> newStatus);

	void resetState();
}
