/*
 * Builds its layout in code, a TabLayout above a frame that fills the remaining height, and swaps
 * fragments in that frame when a tab is selected. Fragments come from the subclass's array and are
 * created lazily into it. Each is added once and afterwards hidden and shown rather than replaced,
 * so it keeps its state. currentTab remembers the index shown last.
 */
package com.ralvivan.function.util.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

/**
 * A row of tabs over one fragment per tab. Subclasses give the tab titles and fragments.
 */
public abstract class AbstractTabFragmentActivity extends AbstractActivity {

	private int containerId;
	/**
	 * Stays -1 until the first tab is shown; until then getCurrentFragment returns null.
	 */
	private int currentTab = -1;

	/** Builds the fragment of tab i when getFragments() holds none there. */
	protected abstract Fragment createFragment(int i);

	protected abstract Fragment[] getFragments();

	protected abstract int[] getTabTitleIds();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TabLayout tabs = new TabLayout(this);
		for (int titleId : getTabTitleIds()) {
			tabs.addTab(tabs.newTab().setText(titleId));
		}
		FrameLayout container = new FrameLayout(this);
		// A generated id lets the transactions target the frame without a layout resource.
		containerId = View.generateViewId();
		container.setId(containerId);
		root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				AbstractTabFragmentActivity.this.onTabSelected(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// The listener is attached only after the tabs are added, so this explicit call is what
		// shows the first tab.
		onTabSelected(0);
	}

	/** Shows the fragment of tab i and hides the others. */
	protected void onTabSelected(int i) {
		Fragment[] fragments = getFragments();
		// getFragments must return the same array every time, since the new fragment is stored
		// into it for later selections.
		if (fragments[i] == null) {
			fragments[i] = createFragment(i);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment != fragments[i] && fragment.isAdded()) {
				transaction.hide(fragment);
			}
		}
		if (fragments[i].isAdded()) {
			transaction.show(fragments[i]);
		} else {
			transaction.add(containerId, fragments[i]);
		}
		// Commits synchronously, so isAdded is already true if the same tab is selected again
		// right away, and the fragment is shown instead of added twice.
		transaction.commitNow();
		currentTab = i;
	}

	public Fragment getCurrentFragment() {
		return currentTab < 0 ? null : getFragments()[currentTab];
	}

	public int getCurrentTabIndex() {
		return currentTab;
	}
}
