/*
 * Static helpers for the app. Most of them read or write two SharedPreferences files: the fixed
 * "ST306_config" and the one named by R.string.configfile_name. The others validate IPv4 and MAC
 * text, compare subnets, measure free space with StatFs, build dialogs, list browsers, check
 * connectivity and normalise URLs. No state is shared; each call reopens what it needs. Calls on
 * "ST306_config" mix MODE_PRIVATE and MODE_MULTI_PROCESS, while the resource-named file is always
 * opened private.
 */
package com.ralvivan.function.util;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import app.config.StorageConfig;

import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.watermelon.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageUtils {	
	/**
	 * 如果配置文件有该项，则获取，否则返回默认值
	 * 
	 * @param key
	 *            配置项名字
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static int getConfigInt(Context context, String key, int defaultValue) {
		// Reads the fixed "ST306_config" file, not the resource-named file used by
		// getConfigIntRes. It matches setIntSetting.
		SharedPreferences sp = context.getSharedPreferences(
				"ST306_config",Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}	
	
	/**
	 * 将字符数组转换成整型数
	 */
	private static int ipToInt(String[] str) {
	    return (((Integer.parseInt(str[0]) << 24) | (Integer.parseInt(str[1]) << 16)
	            | (Integer.parseInt(str[2]) << 8) | (Integer.parseInt(str[3]))));
	}
	
	/**
	 * 获取当前应用程序的名称
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context){
		ApplicationInfo applicationInfo = null;
		PackageManager pm = null;
		try {
			// Looks up the package of the given context through the application context's package
			// manager.
			pm = context.getApplicationContext().getPackageManager();
			applicationInfo = pm.getApplicationInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return (String) pm.getApplicationLabel(applicationInfo);
	}
	
	/**
	 * 获取配置项的值，
	 * 
	 * @param keyName
	 *            配置项名字
	 * @return 字符串
	 */
	public static String getConfigString(Context context, String keyName) {
		// MODE_MULTI_PROCESS makes the platform reload the file if another process changed it. A
		// missing key gives "".
		SharedPreferences sp = context.getSharedPreferences(
				"ST306_config", Context.MODE_MULTI_PROCESS);
		return sp.getString(keyName, "");
	}
	public static String getConfigStringDefault(Context context, String keyName,String nf) {
		SharedPreferences sp = context.getSharedPreferences(
				"ST306_config", Context.MODE_MULTI_PROCESS);
		// Same lookup as getConfigString, but the caller chooses the value for a missing key.
		return sp.getString(keyName, nf);
	}
	
	/**
	 * 显示带确定/取消按钮的消息框，按钮仅在对应监听器非空时显示
	 * 
	 * @param message
	 * @param icon
	 */
	public static void showOptionsDialog(Context context, String Title,String message,
			Drawable icon, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(Title);
		builder.setMessage(message).setIcon(icon);
		// Each button is added only for a non-null listener, so with both null the dialog shows no
		// buttons.
		if (null != yesListener) {
			builder.setPositiveButton(R.string.idOk, yesListener);
		}
		if (null != noListener) {
			builder.setNegativeButton(R.string.idCancel, noListener);
		}
		builder.show();
	}
	
	/**
	 * 创建工作目录
	 */
	public static boolean ensureDataDir() {
		try {
			File vd = new File(StorageConfig.RECORDS_PATH_BACKUP);
			// Gives true if the path already exists or mkdir creates it. mkdir makes only the last
			// directory, so a missing parent gives false. Exceptions are logged and also give
			// false.
			if ( !vd.exists() ) {
				if ( vd.mkdir() ) {
					return true;
				}
				
			}else{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			XdslUtils.XLog.info("CommUtil",e.toString());
			return false;
		}
		return false;
	}

	/**
	 * 保存配置文件
	 * 
	 * @param keyName
	 *            配置项名字
	 * @param v
	 * @return
	 */
	public static boolean setConfigFloat(Context context, String keyName, float v)
	{
		// Writes to the resource-named file.
		SharedPreferences.Editor spEditor = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE)
				.edit();		
		spEditor.putFloat(keyName, v);
		return spEditor.commit();		
	}
	/**
	 * 保存配置文件
	 * @param keyName
	 * @param v
	 * @return
	 */
	public static boolean setConfigBoolean(Context context, String keyName,Boolean v)
	{
		SharedPreferences.Editor spEditor = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE)
				.edit();		
		spEditor.putBoolean(keyName, v);
		return spEditor.commit();
	}
	
     /** 首先过滤非法IP地址**/
    public static boolean isIpAddress(String ip)
	{
		if(!TextUtils.isEmpty(ip))
		{
			String regex = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."    
		            + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."  
		            + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."  
		            + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(ip);
			return m.matches();
		}else{
			return false;
		}
		
	}
    /**
     * 判断两个IP地址是否在一个网段内
     * @param ip1
     * @param mask
     * @param ip2
     * @return 
     */
    public static boolean isSameSubnet(String ip1, String mask, String ip2) {       
		boolean flag = false;
		if(isIpAddress(ip1))
		{
			if (isIpAddress(mask)) 
			{
				if (isIpAddress(ip2)) 
				{        
					String str[] = ip1.split("\\.");
					String netmaskstr[] = mask.split("\\.");
					String strTemp[] = ip2.split("\\.");
					int netmask = ipToInt(netmaskstr);
					int ip_Temp = ipToInt(strTemp);
					int ip_1 = ipToInt(str);
					if((netmask & ip_1) == (netmask & ip_Temp))
					{
						flag = true;
					}
				}
			}
		}
		return flag;
    }

	/**
	 * 如果配置文件有该项，则获取，否则返回默认值
	 * 
	 * @param keyName
	 *            配置项名字
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static int getConfigIntRes(Context context, String keyName, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE);
		return sp.getInt(keyName, defaultValue);
	}
	
	/**
	 * 查看剩余工作空间大小
	 * 
	 * @return
	 */
	public static long getAvailableExternalBytes() {
		long freespace = 0;
		// Measures only if the data directory is present or was created, otherwise it gives 0. The
		// figure is for the whole external storage root, in bytes.
		if (ensureDataDir()) {
			final StatFs stat = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			final long blockSize = stat.getBlockSize();
			final long availableBlocks = stat.getAvailableBlocks();
			// Both values are long, so large volumes do not overflow.
			freespace = availableBlocks * blockSize;
		}
		return freespace;
	}
	
	public static ProgressDialog createProgressDialog(Context context,String Title, String message, Drawable icon, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener){
		// The dialog is returned unshown, so the caller must call show().
		ProgressDialog prdg = new ProgressDialog(context);
		prdg.setTitle(Title);
		prdg.setMessage(message);
		prdg.setIcon(icon);		
		if (null != yesListener) {
			// This overload fills the positive button slot.
			prdg.setButton(context.getString(R.string.idOk), yesListener);
		}
		if (null != noListener) {
			prdg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.idCancel), noListener);
		}
		
		return prdg;
	}
	
	/**
	 * 获取系统中所有的浏览器
	 * 过滤出来的结果是DisplayName-PackageName
	 * @return
	 */
	public static Map<String, String> getBrowserPackages(
				Context applicationContext) {

			Map<String, String> Browsers = new HashMap<String, String>();
			PackageManager pm = applicationContext.getPackageManager();

			// A VIEW intent with the BROWSABLE category and an http URI resolves to activities
			// that open web links.
			Intent tmpIntent = new Intent("android.intent.action.VIEW", null);
			tmpIntent.addCategory("android.intent.category.BROWSABLE");
			Uri uri = Uri.parse("http://browser.example");
			tmpIntent.setData(uri);
			List<ResolveInfo> activitiesForIntent = pm.queryIntentActivities(
					tmpIntent, PackageManager.GET_ACTIVITIES);
			int nz = activitiesForIntent.size();
			for (int j = 0; j < nz; j++) {
				// Keyed by label, so when two apps share a label only the later package is kept.
				Browsers.put(
						activitiesForIntent.get(j).loadLabel(pm).toString(),
						activitiesForIntent.get(j).activityInfo.packageName);

			}
			return Browsers;
		}
		
	/**
	 * 设置软件运行中更新的配置值
	 * @param context
	 * @param keyName
	 * @param v
	 */
	public static void setConfigStringLiteral(Context context, String keyName, String v) {
		// Uses the same multi-process file that getConfigString reads. The commit result is
		// ignored.
		SharedPreferences sp = context.getSharedPreferences("ST306_config",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(keyName, v);
		edit.commit();
	}
	
	/**
	 * 读取以字符串保存的布尔配置值，只有"false"视为假
	 * @param context
	 * @return
	 */
	public static boolean getConfigBoolean(Context context, String keyName) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE);
		// Stored as text. A missing key or exactly "false" gives false; any other text, such as
		// "true", "0" or "False", gives true.
		String v =  sp.getString(keyName, "false");
		
		if("false".equals(v))
		{
			return false;
		}else{
			return true;
		}
	} 
	
	    /** 
    *  * 首先过滤非法MAC地址 * 
    * @param mac 
    * @return 
    */  
    public static boolean isMacAddress(String mac) {  
	// Needs exactly six colon-separated hex pairs, such as "00:1A:2b:3C:4d:5E". Dashes or missing
	// pairs fail.
	String regex = "([0-9A-Fa-f]{2})(:[0-9A-Fa-f]{2}){5}"; 
	Pattern p = Pattern.compile(regex);
	Matcher m = p.matcher(mac);
	return m.matches();
    }    
    /**
	 * 读取浮点型配置值，默认为0
	 * 
	 * @return
	 */
	public static float getConfigFloat(Context context, String keyRes) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE);
		// Gives 0 when the key is missing.
		return sp.getFloat(keyRes, 0);
	}
	
	 /**
		 * 取扩展存储卡可用空间
		 * @return KB数
		 */
		public static int getFreeExternalKb()
		{	
			// For example, 4096-byte blocks with 1000 available give 4000. The int cast holds
			// results up to about 2 TB.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Assigning to long makes the later multiplication use 64-bit arithmetic.
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			String logInfo = "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + totalBlocks*blockSize/1024 + "KB";
			
			logInfo += "\n";
			long longDataSize = (blockSize *  availableBlocks)/1024;
			logInfo += "可用的block数目：:" + availableBlocks + ",剩余空间:" + longDataSize + "KB";
			// No available blocks or a zero block size gives 0 rather than dividing out a
			// meaningless figure.
			return (availableBlocks > 0 && blockSize != 0) ? (int) (blockSize *  availableBlocks/1024) : 0;
		}
		
	/**
	 * 获取配置项的值，否则返回默认值
	 * 
	 * @param keyRes
	 *            配置项名字
	 * @param defaultResId
	 *            默认值资源
	 * @return 字符串
	 */
	public static String getConfigStringRes(Context context, String keyRes,
			int defaultResId) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE);
		// The default text is resolved from resources even when the key exists.
		return sp.getString(keyRes, context.getString(defaultResId));
	}
	
		
		/**
		 * 检测网络是否连接
		 * 
		 * @return
		 */
		public static boolean isNetworkConnected(Context context) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo[] info = cm.getAllNetworkInfo();
					for(int i=0;i<info.length;i++){
						NetworkInfo inet = info[i];
						inet.toString();
					}
					// Counts as connected only when an active network exists, reports isConnected
					// and is in state CONNECTED. Any exception gives false.
					NetworkInfo net = cm.getActiveNetworkInfo();
					if (net != null && net.isConnected()) {
						if (net.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}

					}
				}
			} catch (Exception e) {
				e.toString();
			}
			return false;
		}
		
		
	/**
	 * 写字符串到配置文件
	 * @param keyName 键值
	 * @param v 字符值
	 * @return
	 */
	public static boolean putConfigString(Context context, String keyName, String v) {
		SharedPreferences.Editor spEditor = context
				.getSharedPreferences(context.getString(R.string.configfile_name),
						Context.MODE_PRIVATE).edit();
		// Shares a file with getConfigStringPref and getConfigStringRes, which read it back as
		// strings.
		spEditor.putString(keyName, v);
		return spEditor.commit();
	}
	
	/**
	 * 判断当前的字符串是否是空 或者 是空格
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str){
		// Null, "" and whitespace-only text count as blank, the same as isEmptyTrimmed.
		if(str==null) return true;
		String temp = str.trim();
		if(temp.length()==0) return true;
		if(temp.equals("")) return true;
		
		return false;
	}
	
		/**
		 * 取根目录可用空间
		 * 
		 * @return KB数
		 */
		public static int getFreeRootKb()
		{	
			// Same calculation as getFreeExternalKb, but for the system root directory.
			StatFs stat = new StatFs(Environment.getRootDirectory().getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			String logInfo = "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + totalBlocks*blockSize/1024 + "KB";

			logInfo += "\n";
			long longDataSize = (blockSize *  availableBlocks)/1024;
			logInfo += "可用的block数目：:" + availableBlocks + ",可用大小:" + longDataSize + "KB";
			return (availableBlocks > 0 && blockSize != 0) ? (int) (blockSize *  availableBlocks/1024) : 0;
		}
		
		
	/**
	 * 获取整型配置项的值，默认为0
	 * 
	 * @param keyName
	 *            配置项名字
	 * @return 整数
	 */
	public static int getConfigIntRes2(Context context, String keyName) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE);
		// Gives 0 when the key is missing.
		return sp.getInt(keyName, 0);
	}
	
	/**
	 * 取消Notification通知
	 */
	public static void cancelNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		// Cancels this app's notification with id 0 and no tag.
		mNotificationManager.cancel(0);

	}
	/**
	 * 设置整型配置值
	 * 
	 * @param name
	 * @param value
	 */
	public static void setIntSetting(Context context, String name, int value) {
		// Writes to "ST306_config", so getConfigInt reads back what this stores.
		SharedPreferences settings = context
				.getSharedPreferences(
						"ST306_config",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(name, value);
		editor.commit();
	}
	
	/**
	 * 显示消息框
	 * 
	 * @param message
	 */
	public static void showMessageDialog(Context context, String title, String message) {
		if (context != null) {
			// The OK listener does nothing, because an AlertDialog button closes the dialog by
			// itself.
			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message)
					.setPositiveButton(context.getString(R.string.idOk),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).create().show();
		}					
	}
	
	   /** 
     * 判断字符串是否是数字 
     */  
    public static boolean isDigits(String str) {  
        // The star also matches empty text, so "" counts as digits, while "12a" and "-1" do not.
        Pattern p = Pattern.compile("[0-9]*");  
        Matcher m = p.matcher(str);  
        
        return m.matches();  
    }  

	/**
	 * 获取配置项的值，
	 * 
	 * @param keyName
	 *            配置项名字
	 * @return 字符串
	 */
	public static String getConfigStringPref(Context context, String keyName) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE);
		return sp.getString(keyName, "");
	}
	
	/**
	 * 读取屏幕常亮设置
	 * @param context
	 * @return
	 */
	public static boolean isKeepScreenOn(Context context) {
		// The key is a fixed name, not a resource, and defaults to false.
		return context.getSharedPreferences(
				context.getString(R.string.configfile_name),
				android.content.Context.MODE_PRIVATE).getBoolean("Key_SoftSettings_KeepScreenOn", false);
	} 
	
	/**
	 * 保存配置文件
	 * @param keyName
	 * @param v
	 * @return
	 */
	public static boolean setConfigIntPref(Context context, String keyName, int v) {
		SharedPreferences.Editor spEditor = context.getSharedPreferences(
				context.getString(R.string.configfile_name), Context.MODE_PRIVATE)
				.edit();
		spEditor.putInt(keyName, v);
		return spEditor.commit();
	}
	
	/**
	 * 判断当前的字符串是否是空
	 * @param str
	 * @return
	 */
	public static boolean isEmptyTrimmed(String str){
		if(null == str)  return true;
		if(str.trim().equals("")) return true;
		return false;
	}
	
	/**
	 * 格式化URL
	 * @param context
	 * @param url
	 */
	public static String normalizeUrl(Context context,String url){
		if(isEmptyTrimmed(url)) return "";
		url = url.replace("\\", "/");
		if(url.startsWith("http://")){
			return url;
		}else if(url.startsWith("https://")){
			Toast.makeText(context, context.getString(R.string.SSLBadAccess),
					Toast.LENGTH_LONG).show();
		}else if(url.startsWith("ftp://")||url.startsWith("ftps://")){
			Toast.makeText(context, context.getString(R.string.FTPBadAccess),
					Toast.LENGTH_LONG).show();
		}else if(url.startsWith("file:///")){
			return url;
		}else{
			url = "http://"+url;
		}
		return url;
	}

	public static void showAlert(Context context,String msg){
		if (context != null) {
			// Not cancelable, so only the OK button closes it.
			new AlertDialog.Builder(context)
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.idOk),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									dialog.dismiss();
								}
							}).create().show();
		}					
	}

	/** Whether external storage (the SD card) is mounted. */
	public static boolean isSdCardAvailable() {
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
