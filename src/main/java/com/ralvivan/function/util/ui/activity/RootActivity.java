/*
 * Base activity that wraps every subclass in a shared root layout with a title bar, back, more and
 * tools buttons and two popup menus. The final onCreate finds the bar views, hides the back, more
 * and tools buttons, wires one click listener to them and builds both popups. It then hands
 * control to onCreateChild. Subclasses fill the content frame with setChildContentView, show bars
 * with the setHas methods and add popup entries with addMoreMenu and addToolsMenu. The Info and
 * Setting entries are appended to the more menu after onCreateChild returns.
 */
package com.ralvivan.function.util.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.watermelon.R;

public abstract class RootActivity extends Activity {

	/**
	 * Frame inside activity_root that receives the child layout; it is null until initView runs in
	 * onCreate.
	 */
	private FrameLayout container;

	private TextView title = null;
	private View titlebar = null;
	private View backbar = null;
	private View morebar = null;
	View toolsbar = null;

	PopupWindow popMenu = null;
	PopupWindow popTools = null;

	private LinearLayout popMenuList = null;

	private LinearLayout popToolsList = null;

	/**
	 * Shared listener handed to the built-in Info and Setting entries of the more menu.
	 */
	private TitlebarMenuClickListener onTitlebarMenuClickListener = new TitlebarMenuListener(this);

	/**
	 * Declared final with an empty body, so text titles are silently dropped. Only setTitle(int)
	 * changes the title bar.
	 */
	@Override
	public final void setTitle(CharSequence title) {
		// 强制屏蔽掉setTitle(CharSequence)
	}

	@Override
	public final void setTitle(int titleId) {
		// The title view is null until onCreate has run initView, so calling this earlier throws
		// NullPointerException.
		title.setText(titleId);
	}

	public final void setChildContentView(int layoutResID) {
		// Attaches the child layout into the content frame. It only works once onCreate has set up
		// the container, i.e. from onCreateChild onward.
		getLayoutInflater().inflate(layoutResID, container, true);
	}

	/**
	 * 被加载到RootActivity中的子页面需要实现此方法,而不是 onCreate()
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void onCreateChild(Bundle savedInstanceState);

	/**
	 * One listener instance serves all three bar buttons.
	 */
	private void addListener() {
		backbar.setOnClickListener(onClickListener);
		morebar.setOnClickListener(onClickListener);
		toolsbar.setOnClickListener(onClickListener);
	}

	/**
	 * The null check means repeated calls build the popup only once; popMenuList must exist before
	 * addMoreMenu is called.
	 */
	private void initPopMenu() {
		if (this.popMenu == null) {
			popMenu = new PopupWindow(this);
			popMenu.setWidth(LayoutParams.WRAP_CONTENT);
			popMenu.setHeight(LayoutParams.WRAP_CONTENT);
			popMenu.setOutsideTouchable(true);
			popMenu.setFocusable(true);
			popMenu.setTouchable(true);
			popMenu.setAnimationStyle(R.style.PopupAnimation);

			// Inflated with no parent because the view becomes the popup's own content.
			View view = getLayoutInflater().inflate(R.layout.titlebar_morebar_menulist, null, false);
			popMenuList = (LinearLayout) view.findViewById(R.id.lvTitlebarMenu);
			popMenu.setContentView(view);
		}
	}

	private void initPopTools() {
		if (this.popTools == null) {
			popTools = new PopupWindow(this);
			popTools.setWidth(LayoutParams.WRAP_CONTENT);
			popTools.setHeight(LayoutParams.WRAP_CONTENT);
			popTools.setOutsideTouchable(true);
			popTools.setFocusable(true);
			popTools.setTouchable(true);
			popTools.setAnimationStyle(R.style.PopupAnimation);

			View view = getLayoutInflater().inflate(R.layout.titlebar_morebar_menulist, null, false);
			popToolsList = (LinearLayout) view.findViewById(R.id.lvTitlebarMenu);
			popTools.setContentView(view);
			// Only the tools popup gets a dismiss listener.
			popTools.setOnDismissListener(new PopToolsDismissListener(this));
		}
	}

	private void initView() {
		this.title = (TextView) findViewById(R.id.title);
		this.titlebar = findViewById(R.id.titlebar);
		this.backbar = findViewById(R.id.backbar);
		this.morebar = findViewById(R.id.morebar);
		this.toolsbar = findViewById(R.id.toolsbar);
		this.container = (FrameLayout) findViewById(R.id.rootActivityContainer);
	}

	/**
	 * Toggles the popup: a second press on the more button closes it instead of opening a second
	 * copy.
	 */
	private void showPopMenu() {
		if (this.popMenu != null) {
			if (this.popMenu.isShowing()) {
				this.popMenu.dismiss();
			} else {
				this.popMenu.showAsDropDown(this.morebar);
			}
		}
	}

	private void showPopTools() {
		if (this.popTools != null) {
			if (this.popTools.isShowing()) {
				this.popTools.dismiss();
			} else {
				this.popTools.showAsDropDown(this.toolsbar);

			}
		}
	}

	/**
	 * Inflates an entry against popMenuList for layout params without attaching, then adds it. The
	 * view id is what distinguishes entries that share one listener.
	 */
	protected final void addMoreMenu(int id, int iconId, int titleId, TitlebarMenuClickListener onTitlebarMenuClickListener) {
		View view = getLayoutInflater().inflate(R.layout.titlebar_morebar_menulist_item, popMenuList, false);
		ImageView icon = (ImageView) view.findViewById(R.id.titlebarMenuIcon);
		TextView title = (TextView) view.findViewById(R.id.titlebarMenuTitle);

		icon.setImageResource(iconId);
		title.setText(titleId);
		view.setOnClickListener(onTitlebarMenuClickListener);
		view.setId(id);

		this.popMenuList.addView(view);

	}

	protected final void addToolsMenu(int id, int iconId, int titleId, TitlebarMenuClickListener onTitlebarMenuClickListener) {
		View view = getLayoutInflater().inflate(R.layout.titlebar_morebar_menulist_item, popMenuList, false);
		ImageView icon = (ImageView) view.findViewById(R.id.titlebarMenuIcon);
		TextView title = (TextView) view.findViewById(R.id.titlebarMenuTitle);

		icon.setImageResource(iconId);
		title.setText(titleId);
		view.setOnClickListener(onTitlebarMenuClickListener);
		view.setId(id);

		this.popToolsList.addView(view);

	}

	/**
	 * GONE, unlike INVISIBLE, removes the bar from layout so the content can take its space.
	 */
	protected final void setHasTitleBar(boolean has) {
		if (has) {
			titlebar.setVisibility(View.VISIBLE);
		} else {
			titlebar.setVisibility(View.GONE);
		}
	}

	protected final void setHasBack(boolean has) {
		if (has) {
			backbar.setVisibility(View.VISIBLE);
		} else {
			backbar.setVisibility(View.GONE);
		}
	}

	protected final void setHasMore(boolean has) {
		if (has) {
			morebar.setVisibility(View.VISIBLE);
		} else {
			morebar.setVisibility(View.GONE);
		}
	}

	protected final void setHasTools(boolean has) {
		if (has) {
			toolsbar.setVisibility(View.VISIBLE);
		} else {
			toolsbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * The order matters. The root layout must be set before initView can find the bars, and the
	 * popups must exist before onCreateChild adds entries or changes visibility. The more button's
	 * Info and Setting entries are appended after onCreateChild, so they end up below any entries
	 * the subclass added.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_root);
		initView();
		setHasBack(false);
		setHasMore(false);
		setHasTools(false);
		addListener();
		initPopMenu();
		initPopTools();
		onCreateChild(savedInstanceState);
		// Info and setting entries use ids near Integer.MAX_VALUE
		addMoreMenu(2147483645, R.drawable.ic_titlebar_info, R.string.action_info, onTitlebarMenuClickListener);
		addMoreMenu(2147483646, R.drawable.ic_titlebar_setting, R.string.action_setting, onTitlebarMenuClickListener);
		super.onCreate(savedInstanceState);
	}

	/*********************/
	/** Callback Method **/
	/*********************/

	protected void onBackbarPressed() {
		Log.v("test", "onBackbarPressed");
		// Finishing the activity is the default back action; subclasses may override it.
		finish();
	}

	protected void onMorebarPressed() {
		Log.v("test", "onMorebarPressed");
		showPopMenu();
	}

	protected void onToolsbarPressed() {
		Log.v("test", "onToolsbarPressed");
		// Starts the button animation, then toggles the tools popup.
		toolsbar.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.titlebar_tools_down));
		showPopTools();
	}

	protected void onInfoMenuPressed() {
		Toast.makeText(this, "Info", Toast.LENGTH_SHORT).show();
	}

	protected void onSettingMenuPressed() {
		Toast.makeText(this, "Setting", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists before onCreate
	 * calls addListener despite being declared last.
	 */
	private View.OnClickListener onClickListener = new TitlebarBarClickListener(this);

}
