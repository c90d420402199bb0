/*
 * Binds each row's "item" to tv_item and its "value" to tv_value in item_onustatus; rows made by
 * LinkInfoFragment.add and by CaptureController use these keys.
 */
package com.ralvivan.function.onu.status;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

/** An ONU status list: rows of "item" and "value". */
public class OnuStatusAdapter extends SimpleAdapter {
    public OnuStatusAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data, R.layout.item_onustatus, new String[]{"item", "value"}, new int[]{R.id.tv_item, R.id.tv_value});
    }
}
