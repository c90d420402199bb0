/*
 * Builds and shows the ONU configuration dialog used during simulation. showSelectionDialog
 * inflates the layout, keeps its spinners and text views in fields, and preselects the
 * working-time spinner from a saved config value. When both device info and the upgrade file are
 * present, it fills type, operator and version from DeviceInfoHolder; otherwise it disables the
 * spinners and shows a not-detected message. The OK button goes to an OnuTypeConfirmListener built
 * with this instance at construction, before any view field is set. copyFile is a static
 * byte-for-byte file copy.
 */
package com.ralvivan.function.testFrame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivan.device.onu.DeviceInfo;
import com.ralvivan.device.onu.DeviceInfoHolder;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ONU模拟时的配置界面
 *
 */
public class DlgOnuTypeSele {
	final static String TAG = DlgOnuTypeSele.class.getSimpleName();
	//所属界面
	Activity activity;
	//选择ONU类型的控件
	Spinner typeSpinner = null;
	//选择工作时长的控件
	Spinner timeoutSpinner = null;
	//ONU信息
	private TextView vendorText = null;
	private TextView versionText = null;
	private TextView versionExtendText = null;
	//工作时长的存储键
	public static final String WORKING_TIME_KEY = "key_onu_working_time";
	//ONU信息
	DeviceInfo onuInfo = null;
	public DlgOnuTypeSele(Activity owner) {
		activity = owner;
	}
	/*
	 * 确认按钮响应事件
	 */
	DialogInterface.OnClickListener positiveClickListener = new OnuTypeConfirmListener(this);
	/**
	 * 配置界面列表的选择点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new OnuTypeItemClickListener(this);
	/**
	 * 复制文件
	 * @throws IOException
	 */
	public static void copyFile(File sFile, File toFile) throws IOException {
		BufferedInputStream oInput = null;
		BufferedOutputStream oOut = null;
		try{
			oInput = new BufferedInputStream(new FileInputStream(sFile));    
			// FileOutputStream truncates an existing toFile, so the copy replaces its contents.
			oOut = new BufferedOutputStream(new FileOutputStream(toFile));
			// 5120-byte buffer; each write uses the count that read returned, so a 12,000-byte
			// file can be copied as 5120, 5120 and 1760 bytes before read returns -1.
			byte oData[] = new byte[1024*5]; 
			int iSize ;
			do {
					iSize = oInput.read(oData);
					if (iSize == -1) {
						oOut.flush();
						break;
					}
					oOut.write(oData, 0, iSize);
			}while(true);
		}
		finally{
			if (oInput!=null) {
				oInput.close();
				oInput = null;
			}
			if(oOut!=null){
				oOut.close();
				oOut = null;
			}
		}
	}
	
	/**
	 * 装载ONU升级文件
	 * @throws Exception
	 */
	private boolean installOnuFile(final String toFilePath,final String sourceFilePath) throws Exception {
		
		// A null or empty path and a missing source file each throw before any copy starts; when
		// the method returns, the result is always true.
		if (sourceFilePath == null || sourceFilePath.isEmpty()) {
			throw new Exception("文件名称不正确");
		}
		if (!new File(sourceFilePath).exists()) {
			throw new Exception("系统文件不存在，请与供应商联系!");
		}
		copyFile(new File(sourceFilePath), new File(toFilePath));
		return true;
	}
	/**
	 * 弹出选择对话框
	 */
	public void showSelectionDialog(){
		 View view = activity.getLayoutInflater().inflate(R.layout.frag_onu_type_selected, null);
		 typeSpinner = (Spinner)view.findViewById(R.id.spin_onu_type_select_type);
		 timeoutSpinner = (Spinner)view.findViewById(R.id.spin_onu_type_select_timeout);
		 vendorText = (TextView)view.findViewById(R.id.tv_onu_type_select_verdor);
		 versionText = (TextView)view.findViewById(R.id.tv_onu_type_select_version);
		 versionExtendText = (TextView)view.findViewById(R.id.tv_onu_type_select_version_extend);
		 final String workingTime = StorageUtils.getConfigString(activity, WORKING_TIME_KEY);
		
		// Saved values map to positions: "15" to 0, "30" to 1, "-1" to 2. A missing or any other
		// value falls back to position 1.
		if ("15".equals(workingTime)) {
			timeoutSpinner.setSelection(0);
		}else if ("30".equals(workingTime)) {
			timeoutSpinner.setSelection(1);
		}else if ("-1".equals(workingTime)) {
			timeoutSpinner.setSelection(2);
		}else {
			timeoutSpinner.setSelection(1);
		}
		
		onuInfo = DeviceInfoHolder.getDeviceInfo();
		final String onuFilePath = "/data2/onu_sys/upgrade.bin";
		final File file = new File(onuFilePath);
		
		// If either the device info or the upgrade file is missing, both spinners are disabled and
		// the version texts keep their layout defaults.
		if (onuInfo == null || !file.exists()) {
			typeSpinner.setEnabled(false);
			timeoutSpinner.setEnabled(false);
			vendorText.setText(activity.getString(R.string.key_onu_nodetected_onu_files));			
		}else {
			String vendor = onuInfo.getOperator();
			String type = onuInfo.getPonType();
			String ver = onuInfo.getVersion();			
			String verExt = onuInfo.getVersionExtend();			
			// An operator other than the three known values leaves the vendor text unchanged;
			// likewise a PON type other than epon or gpon keeps the spinner's current selection.
			if (vendor.equals("tele")) {
				vendorText.setText(activity.getString(R.string.key_onu_operator_telecom));
			}else if (vendor.equals("uni")) {
				vendorText.setText(R.string.key_onu_operator_unicom);
			}else if (vendor.equals("mobile")) {
				vendorText.setText(R.string.key_onu_operator_mobile);
			}
			if (type.equals("epon")) {
				typeSpinner.setSelection(0);
			}else if (type.equals("gpon")) {
				typeSpinner.setSelection(1);
			}
			if (ver.isEmpty()) {
				versionText.setText(R.string.key_onu_version_unknown);
			}else {
				versionText.setText(ver);
			}
			if (verExt == null || verExt.isEmpty()) {
				versionExtendText.setText(R.string.key_onu_version_unknown);
			}else {
				versionExtendText.setText(verExt);
			}
			
		}		 
		 
		 // Not cancelable, so only OK or Cancel closes it, and Cancel has no listener and just
		 // dismisses. setLayout is applied to the window returned by show(), sizing the displayed
		 // dialog to wrap its content.
		 new AlertDialog.Builder(activity)
		 .setTitle(activity.getString(R.string.key_onu_setting_onu_config))
		 .setView(view)
		 .setPositiveButton(activity.getString(R.string.idOk), positiveClickListener)
		 .setCancelable(false)
		 .setNegativeButton(activity.getString(R.string.idCancel), null)
		 .show()
		 .getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 
		 
	}
	
}
