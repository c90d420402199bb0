/*
 * Routes a click to RootActivity by the clicked view's id, so one instance can serve all three
 * bars; views with any other id are ignored.
 */
package com.ralvivan.function.util.ui.activity;

import android.view.View;

import com.ralvivan.watermelon.R;

/**
 * Clicks on RootActivity's back, more and tools bars.
 */
class TitlebarBarClickListener implements View.OnClickListener {

	private final RootActivity activity;

	TitlebarBarClickListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backbar) {
			activity.onBackbarPressed();
		} else if (id == R.id.morebar) {
			activity.onMorebarPressed();
		} else if (id == R.id.toolsbar) {
			activity.onToolsbarPressed();
		}
	}
}
