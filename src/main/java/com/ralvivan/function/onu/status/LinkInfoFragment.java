/*
 * refresh reads rows on a new thread into a private list, then swaps them into the adapter's list
 * on the UI thread, so the adapter only ever sees complete lists. Subclasses override readRows,
 * and add builds the item/value rows that OnuStatusAdapter expects.
 */
package com.ralvivan.function.onu.status;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;

import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ONU's link page: PON type, operator, registration, serial number and version, read through
 * the ONU layer off the main thread. Subclasses read other pages' rows.
 */
public class LinkInfoFragment extends ListFragment {
    private static final String TAG = "OnuInfoFragment";
    private final List<Map<String, Object>> rows = new ArrayList<>();
    /**
     * Null until onActivityCreated; refresh does nothing before then, or once the fragment has no
     * activity.
     */
    private OnuStatusAdapter adapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new OnuStatusAdapter(getActivity(), rows);
        setListAdapter(adapter);
        refresh();
    }

    public void refresh() {
        final Activity activity = getActivity();
        if (activity == null || adapter == null) return;
        new Thread() {
            @Override
            public void run() {
                final List<Map<String, Object>> read = new ArrayList<>();
                // If readRows throws, the rows added before the failure are still shown.
                try {
                    readRows(activity, read);
                } catch (Exception e) {
                    Logger.error(TAG, "read: " + e);
                }
                // The activity is captured at the start, so the result is applied even if the
                // fragment was detached in the meantime. Overlapping refreshes apply in the order
                // they finish.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rows.clear();
                        rows.addAll(read);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    protected void readRows(Context c, List<Map<String, Object>> rows) throws Exception {
        OnuManager onu = OnuManager.getInstance();
        add(rows, c.getString(R.string.onu_lbl_pon_type), onu.getLinkType().name());
        add(rows, c.getString(R.string.onu_lbl_operator), onu.getOperator().name());
        boolean registered = onu.isRegisted(), authed = onu.isAuthed();
        // An unregistered ONU shows UnregistUnauth whatever isAuthed says; a registered one shows
        // Authed or Unauth according to isAuthed.
        add(rows, c.getString(R.string.key_param_pon_state), c.getString(!registered ? R.string.id_EponAuthState_UnregistUnauth
                : authed ? R.string.id_EponAuthState_RegistedAuthed : R.string.id_EponAuthState_RegistedUnauth));
        add(rows, c.getString(R.string.onu_lbl_gpon_sn), onu.getOnuId());
        add(rows, c.getString(R.string.onu_lbl_software_version), onu.getOnuVersion());
    }

    protected static void add(List<Map<String, Object>> rows, String item, Object value) {
        Map<String, Object> row = new HashMap<>();
        row.put("item", item);
        // A null value becomes an empty string; anything else becomes its String.valueOf, so 3
        // shows as "3".
        row.put("value", value == null ? "" : String.valueOf(value));
        rows.add(row);
    }
}
