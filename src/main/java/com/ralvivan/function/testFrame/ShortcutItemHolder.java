/*
 * Binds one row view to a ShortcutInfo: setup fills the icon and label views and wires the install
 * button to the owning preference's installShortcut.
 */
package com.ralvivan.function.testFrame;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

/**
 * One row of ShortcutIconPreference's dialog: the activity's icon and label, and a button that
 * installs its shortcut.
 */
class ShortcutItemHolder {
	final ShortcutInfo info;
	/**
	 * Null until setup runs, which assigns it from the row view.
	 */
	Button button;
	private final ShortcutIconPreference preference;
	private final View view;

	ShortcutItemHolder(ShortcutIconPreference preference, View view, int index, ShortcutInfo info) {
		this.preference = preference;
		this.view = view;
		this.info = info;
	}

	/**
	 * Returns this so construction and setup can be chained in one expression.
	 */
	ShortcutItemHolder setup() {
		((ImageView) view.findViewById(R.id.ivShortcutIcon)).setImageDrawable(info.icon);
		((TextView) view.findViewById(R.id.tvShortcutName)).setText(info.label);
		button = (Button) view.findViewById(R.id.btnShortcutInstall);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preference.installShortcut(info);
			}
		});
		return this;
	}
}
