/*
 * Item-click version of the same debounce. onItemClick forwards all four arguments to
 * onDebouncedItemClick only when more than intervalMillis has passed since the last forwarded
 * click. The time is kept per listener instance, not per position.
 */
package com.ralvivan.function.util.listener;

import android.view.View;
import android.widget.AdapterView;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime = 0;

    private final long intervalMillis;

    protected DebouncedItemClickListener() {
        this(500); // 默认 500 毫秒
    }

    public DebouncedItemClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // The comparison is strict, so with 500 ms a tap exactly 500 ms after the last accepted
        // one is dropped. The first tap always passes because lastClickTime starts at 0.
        if (currentTime - lastClickTime > intervalMillis) {
            lastClickTime = currentTime;
            onDebouncedItemClick(adapterView, view, position, id);
        }
    }
}
