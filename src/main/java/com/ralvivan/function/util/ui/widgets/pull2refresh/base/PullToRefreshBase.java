/*
 * Vertical LinearLayout whose constructor asks the subclass for its child view and adds it to fill
 * the layout. startRefreshing posts a delayed check. The refreshing flag lets only one refresh run
 * until onRefreshComplete clears it.
 */
package com.ralvivan.function.util.ui.widgets.pull2refresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout around one refreshable view. A refresh (pulled, or started from code) calls the
 * listener's onRefresh; onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);

		void onLoadMore(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean scrollLoadEnabled;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Called from this constructor, so a subclass's implementation cannot rely on its own
		// fields being set yet.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	/**
	 * Starts a refresh after delayMillis, as if the list had been pulled down.
	 */
	public void startRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, not when startRefreshing is called, so a listener
				// set or refresh disabled during the delay is taken into account. Two calls before
				// onRefreshComplete start only one refresh. With no listener nothing starts and
				// the flag stays clear.
				if (pullRefreshEnabled && !refreshing && refreshListener != null) {
					refreshing = true;
					refreshListener.onRefresh(PullToRefreshBase.this);
				}
			}
		}, delayMillis);
	}

	public void onRefreshComplete() {
		refreshing = false;
	}
}
