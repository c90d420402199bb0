/*
 * Rows are read directly from the shared list, so the caller must call notifyDataSetChanged after
 * changing it.
 */
package com.ralvivan.function.newonu.status;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a caller-owned list: rows follow the list as the caller changes it.
 */
abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> list;

    BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids move whenever items are inserted or removed.
        return i;
    }
}
