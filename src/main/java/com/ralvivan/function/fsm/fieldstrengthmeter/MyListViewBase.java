/*
 * Shows a ListView from the createchanneltable layout, backed by ListItemAdapter, whose row count
 * comes from createItems; the item click listener has an empty body.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListViewBase extends BaseActivity {

    private ListView listView;
    ArrayList<HashMap<String, Object>> items;

    /**
     * Builds 30 maps, one for each row index from 0 to 29, each with an ItemTitle and an ItemText
     * string that embed the index. Each call returns a new list; the items field is not set.
     */
    private ArrayList<HashMap<String, Object>> createItems()
    {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < 30; i++) {

            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("ItemTitle", "\u7B2C" + i + "\u884C");
            map.put("ItemText", "\u8FD9\u662F\u7B2C" + i + "\u884C");

            items.add(map);

        }

        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createchanneltable);

        listView = (ListView)findViewById(R.id.listView_table);

        ListItemAdapter listItemAdapter = new ListItemAdapter(this);

        listView.setAdapter(listItemAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private class ListItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ListItemAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Builds the whole 30-entry list on every call only to take its size, so the count is
            // always 30.
            return createItems().size();
        }

        @Override
        public Object getItem(int position) {

            // Returns null for every position. getItemId likewise returns 0 and getView returns
            // null, so no row view is built here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }
}
