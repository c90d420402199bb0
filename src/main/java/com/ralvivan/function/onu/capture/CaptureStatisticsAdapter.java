/*
 * Shows each CaptureStatistic's toString in a built-in one-line row, working on the passed list
 * itself.
 */
package com.ralvivan.function.onu.capture;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The capture statistics list, one line a capture file. */
class CaptureStatisticsAdapter extends ArrayAdapter<CaptureStatistic> {
    CaptureStatisticsAdapter(Context context, List<CaptureStatistic> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
