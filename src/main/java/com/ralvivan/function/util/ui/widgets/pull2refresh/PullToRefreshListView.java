/*
 * Supplies a plain ListView as the refreshable child of PullToRefreshBase.
 */
package com.ralvivan.function.util.ui.widgets.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ralvivan.function.util.ui.widgets.pull2refresh.base.PullToRefreshBase;

/**
 * A ListView that refreshes when pulled down.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Runs from the base constructor, before this class's fields exist; attrs is not passed on
		// to the ListView.
		return new ListView(context);
	}
}
