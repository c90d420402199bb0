/*
 * Builds the launcher's pages from FuncRegistry.funcList: the visible entries of the top group,
 * split into pages, each a 4-column grid with a page_name label below. A function-changed
 * broadcast reinitialises the registry and rebuilds every page; the receiver is registered from
 * onCreate until onDestroy. Disabled entries are dimmed and not clickable, and a click checks
 * isEnabled again before starting the entry's activity.
 */
package com.ralvivan.function.testFrame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.service.SenterServices;
import com.ralvivan.function.util.ScrollLayout;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the top-level FuncRegistry entries in pages of FuncInfoAdapter.PAGE_SIZE. Entries
 * that the function configuration leaves disabled show greyed out and open nothing.
 */
public class ActivityFrame extends BaseActivity {
	public static final String ACTION_FUNCTION_CHANGED = "action_function_changed";
	/**
	 * The top-level group code; only entries with exactly this group id are shown.
	 */
	private static final int TOP_GROUP = FuncRegistry.GROUP_BASE_A + FuncRegistry.CODE_256;

	private ScrollLayout scrollLayout;
	private long lastBackPressTime;

	private final BroadcastReceiver functionChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FuncRegistry.init();
			showFunctions();
		}
	};

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			FuncInfo info = (FuncInfo) adapterView.getItemAtPosition(i);
			// The grid does not deliver clicks on disabled cells, and this check also keeps a
			// disabled entry from opening.
			if (info.isEnabled()) {
				startActivity(new Intent(ActivityFrame.this, info.getActivityClass()));
			}
		}
	};

	private void showFunctions() {
		List<FuncInfo> list = new ArrayList<FuncInfo>();
		for (FuncInfo info : FuncRegistry.funcList) {
			if (info.getGroupId() == TOP_GROUP && info.isVisible()) {
				list.add(info);
			}
		}
		scrollLayout.removeAllViews();
		// The page count rounds up: with a PAGE_SIZE of 8, 10 entries make pages 0 and 1, since 0
		// and 8 are below 10 and 16 is not. No entries make no page.
		for (int page = 0; page * FuncInfoAdapter.PAGE_SIZE < list.size(); page++) {
			LinearLayout pageView = new LinearLayout(this);
			pageView.setOrientation(LinearLayout.VERTICAL);
			GridView gridView = new GridView(this);
			gridView.setNumColumns(4);
			// Each page's adapter receives the whole list together with its page index.
			gridView.setAdapter(new FuncInfoAdapter(this, list, page) {
				@Override
				public boolean isEnabled(int position) {
					// Returning false here keeps the grid from selecting or clicking the cell.
					return ((FuncInfo) getItem(position)).isEnabled();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					boolean enabled = isEnabled(position);
					// Disabled cells show at 40% opacity with their children disabled; the cast
					// assumes the cell view is a ViewGroup.
					view.setAlpha(enabled ? 1f : 0.4f);
					for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
						((ViewGroup) view).getChildAt(c).setEnabled(enabled);
					}
					return view;
				}
			});
			gridView.setOnItemClickListener(itemClickListener);
			// A height of 0 with weight 1 lets the grid take all the height the page name leaves.
			pageView.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			TextView pageName = new TextView(this);
			pageName.setId(R.id.page_name);
			pageName.setGravity(Gravity.CENTER);
			pageView.addView(pageName);
			scrollLayout.addView(pageView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testframe);
		scrollLayout = (ScrollLayout) findViewById(R.id.TestFrame);
		showFunctions();
		registerReceiver(functionChangedReceiver, new IntentFilter(ACTION_FUNCTION_CHANGED));
		// Starts SenterServices each time the launcher is created.
		startService(new Intent(this, SenterServices.class));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(functionChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// lastBackPressTime starts at 0, so the first press only warns. A second press within 2000
		// ms exits: presses 1500 ms apart exit, while presses 2500 ms apart warn again and restart
		// the window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			lastBackPressTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.idPressAgainToExit, Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}
}
