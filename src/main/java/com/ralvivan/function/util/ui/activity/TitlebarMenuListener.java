/*
 * Closes the activity's popMenu on every click. It then calls onInfoMenuPressed or
 * onSettingMenuPressed when the view's id equals one of two fixed ids; any other id only closes
 * the popup.
 */
package com.ralvivan.function.util.ui.activity;

import android.view.View;

/**
 * RootActivity's own more-menu entries, Info and Setting: closes the popup and calls the
 * activity's callback.
 */
class TitlebarMenuListener implements TitlebarMenuClickListener {

	private final RootActivity activity;

	TitlebarMenuListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popMenu.dismiss();
		if (v.getId() == 2147483645) {
			activity.onInfoMenuPressed();
		} else if (v.getId() == 2147483646) {
			activity.onSettingMenuPressed();
		}
	}
}
