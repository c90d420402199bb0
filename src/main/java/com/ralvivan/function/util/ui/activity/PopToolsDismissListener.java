/*
 * Popup dismiss listener that clears any animation running on RootActivity's toolsbar field, which
 * it reads directly from the activity.
 */
package com.ralvivan.function.util.ui.activity;

import android.widget.PopupWindow;

/**
 * When RootActivity's tools popup closes, the tools bar drops the animation its press started.
 */
class PopToolsDismissListener implements PopupWindow.OnDismissListener {

	private final RootActivity activity;

	PopToolsDismissListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.toolsbar.clearAnimation();
	}
}
