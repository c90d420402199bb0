/*
 * Preference that opens a dialog listing every launcher activity on the device, one inflated row
 * per app, so that a home-screen shortcut can be installed for it. When the dialog is prepared,
 * loadLauncherActivities refills appList from the package manager, and buildIconViews inflates a
 * row with a ShortcutItemHolder for each entry into itemViews. The rows are then added to a
 * LinearLayout inside the dialog's view. installShortcut turns an entry's icon into a 64x64 bitmap
 * and broadcasts the launcher's install-shortcut action.
 */
package com.ralvivan.function.testFrame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用快捷图标预览
 */
public class ShortcutIconPreference extends DialogPreference {
	/**
	 * Context kept from construction; used for the package manager, for inflation and for sending
	 * the broadcast.
	 */
	Context context;
	public ShortcutIconPreference(Context context) {
		this(context, null);
	}

	public ShortcutIconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;		
	}	
	/** 快捷图标信息 */
	List<ShortcutInfo> appList = new ArrayList<ShortcutInfo>();
	/** 适配器 */
	ListAdapter adapter = new ShortcutAdapter(this);
	
	/***
	 * 加载安装在本设备上的程序信息
	 * 
	 * @param context
	 */
	private void loadLauncherActivities(Context context) {
		XLog.debug(TAG,"initAllValues");
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		//获取启动页面
		List<ResolveInfo> appInfoses = context.getPackageManager()
				.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
		// Cleared first because both onSetInitialValue and onPrepareDialogBuilder load the list,
		// and a later load must not append duplicates.
		appList.clear();
		for (int i = 0; i < appInfoses.size(); i++) {
			String appname = appInfoses
					.get(i).activityInfo.loadLabel(context.getPackageManager()).toString();
			String appActName = appInfoses
					.get(i).activityInfo.name.toString();
			String appPkgName = appInfoses
					.get(i).activityInfo.applicationInfo.packageName;
			Drawable appIcon = appInfoses
					.get(i).activityInfo.loadIcon(context.getPackageManager());
			
			ShortcutInfo item = new ShortcutInfo(appPkgName, appActName, appname, appIcon); 
			appList.add(item); 
		}
	}
	/*** 图标与列项 */
	View[] itemViews;
	
	/**
	 * 向桌面添加桌面快捷图标
	 * @param info
	 */
	void installShortcut(ShortcutInfo info) {
		// 创建快捷方式的Intent
		if (info != null) {		

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(info.packageName, info.activityName);
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 获取图标的资源
			final Drawable mDrawable = info.icon;
			// Needs an icon with positive intrinsic width and height, since Bitmap.createBitmap
			// rejects zero or negative sizes. ARGB_8888 keeps transparency, while a fully opaque
			// icon uses the smaller RGB_565.
			Bitmap mbitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),
					mDrawable.getIntrinsicHeight(),
					mDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(mbitmap);
			// A Drawable draws only inside its bounds, which start empty, so they are set to the
			// full bitmap size before drawing.
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
					mDrawable.getIntrinsicHeight());
			mDrawable.draw(canvas);
			int width = mbitmap.getWidth();
			int hight = mbitmap.getHeight();
			// 设置生成图标的大小
			int targetWidth = 64;
			int targetHeight = 64;
			Matrix matrix = new Matrix();
			// Each axis is scaled to 64 on its own, so aspect ratio isn't kept: a 48x72 icon gets
			// factors 1.333 and 0.889 and still ends up 64x64.
			float scalewidth = ((float) targetWidth / width);
			float scaleheight = ((float) targetHeight / hight);
			matrix.postScale(scalewidth, scaleheight);
			Bitmap NewBitmap = Bitmap.createBitmap(mbitmap, 0, 0, width, hight,
					matrix, true);
			// 下面设置Shortcut的属性
			shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
			shortcut.putExtra("android.intent.extra.shortcut.NAME", info.label);
			shortcut.putExtra("android.intent.extra.shortcut.ICON", NewBitmap);
			shortcut.putExtra("duplicate", false);
			// 发送安装的广播
			context.sendBroadcast(shortcut);
		}

	}
	
	/** 初始化快捷图标列表项 */
	void buildIconViews(){
		XLog.debug(TAG,"initAllViews");
		// itemViews is replaced only when at least one app was found. A row whose inflation or
		// setup throws is logged and leaves a null slot in the array.
		if (appList.size() > 0) {
			Map<String, Long> ids = new HashMap<String, Long>();
			itemViews = new View[appList.size()];
			for (int i = 0; i < appList.size(); i++) {
				try {
					LayoutInflater inflater = LayoutInflater.from 
							(context); 
					View view = inflater.inflate( 
							R.layout.soft_settings_shortcuticonelement, null);
					ShortcutItemHolder shortcutItemHolder = new ShortcutItemHolder(this, view, i, appList.get(i)).setup();
					view.setTag(shortcutItemHolder);
					itemViews[i] = view;
					if (ids.containsKey(shortcutItemHolder.info.activityName)) {
						shortcutItemHolder.button.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/*** TAG */
	public static final String TAG = "ShortCutPreference";	
		
	/** 绑定视图时执行的操作 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		XLog.debug(TAG,"onBindView");
	}

	/** 创建视图时执行的操作 */
	@Override
	protected View onCreateView(ViewGroup parent) {		
		XLog.debug(TAG,"onCreateView");
		setSummary(R.string.idInstallShutcutOnHomeScreen);
		return super.onCreateView(parent);
	}

	/** 获取默认值 */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		XLog.debug(TAG,"onGetDefaultValue");
		// The default value is read as a string from the preference's XML attribute.
		return a.getString(index);
	}

	/** 构建Dialog执行的操作 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		XLog.debug(TAG,"onPrepareDialogBuilder");
		// 设置对话框参数
		super.onPrepareDialogBuilder(builder);
		builder.setTitle(R.string.idInstallShortcut_IconOnHomeScreen);
		loadLauncherActivities(context);		
		buildIconViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.soft_settings_shortcuticonlistview,null);
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.idsoft_settings_shortcuticonelement__llInScrollView);
		// 添加图标
		for (int i = 0; i < itemViews.length; i++) {
			try {
				ll.addView(itemViews[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 配置视图内容
		builder.setView(view);
		// 去除确定按钮
		builder.setPositiveButton(null, null);
	}	

	/** 设置默认值 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Only reloads appList; no value is restored or persisted here.
		loadLauncherActivities(context);
	}
}
