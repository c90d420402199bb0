/*
 * Inflates the tab_bits layout into a TabActivity; onTabChanged does nothing, so tab switches get
 * no extra handling here.
 */
package com.ralvivan.function.xDSL;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

import com.ralvivan.watermelon.R;

public class AtivityBitsImage extends TabActivity implements
		TabHost.OnTabChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_bits);
	}

	@Override
	public void onTabChanged(String tabId) {
	}
}
