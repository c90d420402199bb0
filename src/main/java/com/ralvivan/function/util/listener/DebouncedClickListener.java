/*
 * Base class for click handlers that passes a click on to onDebouncedClick only when more than the
 * interval has passed since the last click it passed on. The time is kept per instance, so one
 * listener shared by several views debounces them together.
 */
package com.ralvivan.function.util.listener;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    private final long intervalMillis;

    protected DebouncedClickListener() {
        this(500); // 默认 500 毫秒
    }

    public DebouncedClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Time is measured from the last accepted click. With 500 ms, clicks at 1000, 1400 and
        // 1600 ms pass, drop and pass. The first click always passes because lastClickTime starts
        // at 0.
        if (currentTime - lastClickTime > intervalMillis) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }
}
