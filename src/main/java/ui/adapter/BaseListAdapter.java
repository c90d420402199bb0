/*
 * Base for list adapters whose rows are maps of named values. It answers count, item and id
 * lookups over the list and leaves row views to subclasses, which set the inflater field on first
 * use.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public abstract class BaseListAdapter extends BaseAdapter {
    protected Context context;
    protected List<Map<String, Object>> data;
    protected LayoutInflater inflater = null;

    public BaseListAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }


    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Missing data or an out-of-range index yields null instead of throwing, for example index
        // 3 on a three-row list.
        if (data == null || data.size() <= 0) {
            return null;
        } else if (i < 0 || i >= data.size()) {
            return null;
        } else {
            return data.get(i);
        }
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public abstract View getView(int i, View view, ViewGroup viewGroup);

}
