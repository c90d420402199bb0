/*
 * Calls addWanInstance on a new thread so that the create request does not block the main thread.
 */
package com.ralvivan.function.onu.setting;

/** Creates the form's WAN off the main thread. */
class WanCreateThread extends Thread {
	private final ActOnuWanDetail activity;

	WanCreateThread(ActOnuWanDetail activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.addWanInstance();
	}
}
