/*
 * Adapts ShortcutIconPreference's prebuilt row views to a list: the count follows itemViews, and
 * getView hands back those same views, so rows are never recycled.
 */
package com.ralvivan.function.testFrame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lists the rows that ShortcutIconPreference built.
 */
class ShortcutAdapter extends BaseAdapter {
	private final ShortcutIconPreference preference;

	ShortcutAdapter(ShortcutIconPreference preference) {
		this.preference = preference;
	}

	@Override
	public int getCount() {
		// Zero rows while itemViews has not been built yet.
		return preference.itemViews == null ? 0 : preference.itemViews.length;
	}

	@Override
	public Object getItem(int position) {
		return preference.appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return preference.itemViews[position];
	}
}
