/*
 * Shows a list of channels with their quality, received through the intent extra "list". onCreate
 * reads that list, and buildItems turns each entry into a map of number, name, type label and
 * quality. ChannelAdapter then draws its rows from those maps through getItems. Closing the screen
 * with back needs a second press within two seconds.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.model.NamedCode;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 信道质量
 */
public class ChannelQueListActivity extends BaseActivity {
	private ListView listView;
	private ChannelAdapter adapter;
	private ArrayList<NamedCode> channels;
	/**
	 * One map per channel, keyed ItemNo, ItemName, ItemType and ItemQue; getView reads these exact
	 * keys, so buildItems must put all four.
	 */
	private ArrayList<HashMap<String, Object>> items;
	private int count;
	private long lastBackTime = 0;

	/**
	 * 列表数据
	 * 
	 * @return ArrayList<HashMap<String, Object>>
	 */
	private ArrayList<HashMap<String, Object>> getItems() {
		return items;
	}

	/**
	 * Numbers the rows from 0 in list order and replaces the stored types moni, shuzi and shumo
	 * with their display strings; any other type is shown as stored.
	 */
	private void buildItems() {
		items = new ArrayList<HashMap<String, Object>>();
		if (count > 0) {
			HashMap<String, Object> map;
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, Object>();
				map.put("ItemNo", "" + i);
				map.put("ItemName", channels.get(i).getName());
				String y = channels.get(i).getType();
				if (y.equals("moni")) {
					y = this.getString(R.string.fsm_Channeltype_moni);
				} else if (y.equals("shuzi")) {
					y = this.getString(R.string.fsm_Channeltype_shuzi);
				} else if (y.equals("shumo")) {
					y = this.getString(R.string.fsm_Channeltype_hunhe);
				}

				map.put("ItemType", y);
				// The quality column shows the entry's label.
				map.put("ItemQue", channels.get(i).getLabel());
				items.add(map);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getString(R.string.channelquaList));

		setContentView(R.layout.meter_channelquelist);
		channels = new ArrayList<NamedCode>();
		// count is taken from this list, so buildItems has to run after the list is read and
		// before the adapter is created.
		channels = (ArrayList<NamedCode>) getIntent().getSerializableExtra("list");
		listView = (ListView) findViewById(R.id.Channel_list1);
		count = channels.size();
		buildItems();

		adapter = new ChannelAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});

	}

	private class ChannelAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ChannelAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return getItems().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in its tag, so the four TextView lookups happen only
			// when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.channel_list_que_view, null);
				holder = new ViewHolder();
				holder.textNo = (TextView) convertView.findViewById(R.id.item_no);
				holder.textName = (TextView) convertView.findViewById(R.id.item_name);
				holder.textType = (TextView) convertView.findViewById(R.id.item_type);
				holder.textQue = (TextView) convertView.findViewById(R.id.item_que);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textNo.setText(getItems().get(position).get("ItemNo").toString());
			holder.textQue.setText(getItems().get(position).get("ItemQue").toString());
			holder.textName.setText(getItems().get(position).get("ItemName").toString());
			holder.textType.setText(getItems().get(position).get("ItemType").toString());

			// The number column picks one color and one text size, and s carries that color to the
			// quality and type columns so the three match.
			int s;
			if (holder.textNo.getText().toString().equals("+")) {
				holder.textNo.setTextColor(0xFF00FF00);
				s = 0xFF00FF00;
				holder.textNo.setTextSize(20f);
			} else {
				holder.textNo.setTextColor(0xFFCCCCCC);
				s = 0xFFCCCCCC;
				holder.textNo.setTextSize(15f);
			}
			holder.textQue.setTextColor(s);
			holder.textType.setTextColor(s);
			return convertView;
		}

		public final class ViewHolder {
			public TextView textNo;
			public TextView textName;
			public TextView textType;
			public TextView textQue;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Same double-press exit as the edit screen: a second back press within 2000 ms finishes,
		// and every key returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit),
						Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
		}
		return true;
	}

}
