/*
 * Lets the user set a password and LOID, keeps them in step with an editable request URL, and on
 * confirm moves the device onto the URL host's subnet before opening that URL in
 * WebBrowserActivity. InitOnuThread first prepares the device and snapshots its network settings,
 * and buttons stay disabled until it reports back. CloseOnuThread undoes that preparation before
 * the activity finishes. Worker threads, buttons and the back key all act through messages to the
 * handler, which owns the dialogs. The two TextWatchers use urlHasFocus to decide which direction
 * the sync runs.
 */
package com.ralvivan.function.onuloid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import io.text.net.config.NetConfigHelper;
import app.device.DeviceInfo;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.PrefStore;
import com.ralvivan.function.util.WebBrowserActivity;
import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.watermelon.R;

import java.util.regex.Pattern;

public class OnuLoidActivity extends BaseActivity
{

	public static OnuLoidActivity instance;
	/**
	 * Public so that code holding activeHandler can start the same close sequence that Cancel and
	 * the back key use.
	 */
	public static final int MSG_CLOSE_REQUEST = 119;
	private static final int MSG_FINISH = 121;

	/**
	 * Static reference to the handler, set in onCreate and cleared in onDestroy.
	 */
	public static Handler activeHandler;

	/**
	 * Codes below 7 other than 0 produce an alert; MSG_BAD_URL, MSG_UNREACHABLE and
	 * MSG_INVALID_INPUT share one alert text.
	 */
	private static final int MSG_OPEN_BROWSER = 0;
	private static final int MSG_BAD_URL = 1;
	private static final int MSG_RESULT = 2;
	private static final int MSG_INVALID_INPUT = 3;
	private static final int MSG_UNREACHABLE = 4;
	private static final int MSG_TIMEOUT = 5;
	private static final int MSG_NOT_FOUND = 6;
	private static final int MSG_INIT_DONE = 7;

	AlertDialog dialog;
	EditText passwordEdit;
	EditText loidEdit;
	EditText urlEdit;
	Button confirmButton, cancelButton;
	String savedPassword, savedLoid;
	/**
	 * True while the URL field is focused: then only urlWatcher syncs, otherwise only fieldWatcher
	 * does.
	 */
	boolean urlHasFocus = false;
	ProgressDialog progressDialog;
	/**
	 * Set on failed validation so that the alert's OK button resets all three fields to the saved
	 * values.
	 */
	boolean restoreOnConfirm = false;
	/**
	 * Set by InitOnuThread when it had to init DeviceInfo; CloseOnuThread then releases it instead
	 * of restoring netConfig.
	 */
	boolean initNeeded = false;
	/**
	 * Keeps onResume from hiding the progress dialog shown for closing.
	 */
	boolean closing = false;
	private RadioGroup snRadioGroup = null;// 单选框组
	private RadioButton firstRadio = null;
	private RadioButton secondRadio = null;

	/**
	 * Replaced by InitOnuThread's snapshot; CloseOnuThread writes it back if it has an IP.
	 */
	StNetCfgInfo netConfig = new StNetCfgInfo();

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.onu_loid);
		instance = this;

		passwordEdit = (EditText) findViewById(R.id.onu_edit_passwd);
		loidEdit = (EditText) findViewById(R.id.onu_edit_loid);
		urlEdit = (EditText) findViewById(R.id.onu_edit_url);
		confirmButton = (Button) findViewById(R.id.onu_button_confirm);
		cancelButton = (Button) findViewById(R.id.onu_button_cancel);
		snRadioGroup = (RadioGroup) findViewById(R.id.usuallySNpassword);
		firstRadio = (RadioButton) findViewById(R.id.usuallySNfirstpassword);
		secondRadio = (RadioButton) findViewById(R.id.usuallySNsecondpassword);
		// Runs before the listener is attached, so this default does not overwrite the password
		// field.
		if (snRadioGroup.getCheckedRadioButtonId() == -1) {
			firstRadio.setChecked(true);
		}
		snRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int currentID) {
				// If the ID matches neither button, password stays null.
				String password = null;
				if (firstRadio.getId() == currentID) {
					password = firstRadio.getText().toString();
				} else if (secondRadio.getId() == currentID) {
					password = secondRadio.getText().toString();
				}
				// This fires fieldWatcher, which rebuilds the URL unless the URL field has focus.
				passwordEdit.setText(password);
			}
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_onu_make_settings));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{

				// Consumes only the back key, so the progress dialog cannot be dismissed with it.
				return KeyEvent.KEYCODE_BACK == keyCode;
			}
		});

		activeHandler = handler;

		// Spinner and init title stay until MSG_INIT_DONE.
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.onu_loid_title_init_eth0);

		PrefStore.init(this, getString(R.string.configfile_name));

		savedPassword = PrefStore.getStringValue(R.string.key_onu_passwd, getString(R.string.default_onu_passwd));
		passwordEdit.setText(savedPassword);
		// Watchers are attached after the initial setText calls so filling the fields does not
		// rebuild the URL.
		passwordEdit.addTextChangedListener(fieldWatcher);

		savedLoid = PrefStore.getStringValue(R.string.key_onu_loid, getString(R.string.default_onu_loid));
		loidEdit.setText(savedLoid);
		loidEdit.addTextChangedListener(fieldWatcher);

		urlEdit.setText(String.format(getString(R.string.default_onu_url_formatter), getString(R.string.default_onu_host), getString(R.string.default_onu_form_foo), getString(R.string.default_onu_username),
				savedPassword, savedLoid));
		urlEdit.addTextChangedListener(urlWatcher);
		urlEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				urlHasFocus = hasFocus;
			}
		});

		confirmButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strUrl = urlEdit.getText().toString().trim();
				int indexOfSlash;
				if (!strUrl.startsWith("http://") || strUrl.length() <= 30 || (indexOfSlash = strUrl.indexOf("/", 8)) < 8 || StorageUtils.isBlank(passwordEdit.getText().toString()) ||
						strUrl.indexOf("itms?username=") <= 0 || strUrl.indexOf("&passwd=") <= 0 || strUrl.indexOf("&sn=") <= 0 || StorageUtils.isBlank(loidEdit.getText().toString()))
				{
					restoreOnConfirm = true;
					handler.sendEmptyMessage(MSG_INVALID_INPUT);
					return;
				}

				String strIp = strUrl.substring(7, indexOfSlash);
				// Only four dot-separated groups of 1–3 digits pass; a port or a hostname is
				// rejected, octet ranges are not checked.
				if (!Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}").matcher(strIp).matches())
				{
					restoreOnConfirm = true;
					handler.sendEmptyMessage(MSG_INVALID_INPUT);
					return;
				}
				int hostIpstr = Integer.parseInt(strIp.substring(strIp.lastIndexOf(".") + 1));
				if (hostIpstr < 200)
				{
					hostIpstr++;
				}
				else
				{
					hostIpstr--;
				}
				progressDialog.show();
				NetConfigHelper.configure(strIp.substring(0, strIp.lastIndexOf(".") + 1) + hostIpstr, "255.255.255.0", strIp, "8.8.8.8", "114.114.114.114", null);
				// The one-second delay gives the new settings time before the browser opens; the
				// URL travels in msg.obj.
				handler.sendMessageDelayed(handler.obtainMessage(MSG_OPEN_BROWSER, 0, 0, strUrl), 1000);
			}

		});
		// Both buttons stay disabled until MSG_INIT_DONE.
		confirmButton.setEnabled(false);

		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.sendEmptyMessage(MSG_CLOSE_REQUEST);
			}
		});
		cancelButton.setEnabled(false);

		new InitOnuThread().start();

	}

	@Override
	protected void onDestroy()
	{
		// Clears the static references before the process is ended.
		activeHandler = null;
		handler = null;
		System.exit(0);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			handler.sendEmptyMessage(MSG_CLOSE_REQUEST);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		// Returning from the browser hides the apply-settings dialog; while closing it is left up
		// and closing is reset, so a later resume would hide it.
		if (null != progressDialog && progressDialog.isShowing() && !closing)
		{
			progressDialog.hide();
		}
		else
		{
			closing = false;
		}

		super.onResume();
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// This switch handles non-alert messages and returns; any other code falls through to
			// the alert built below.
			switch (msg.what)
			{
			default:
				break;
			case MSG_OPEN_BROWSER:
				Intent intent = new Intent(OnuLoidActivity.this, WebBrowserActivity.class);
				intent.putExtra("from", "OnuLoidActivity");
				intent.putExtra("url", (String) (msg.obj));
				startActivity(intent);
				return;
			case MSG_INIT_DONE:
				setProgressBarIndeterminateVisibility(false);
				confirmButton.setEnabled(true);
				cancelButton.setEnabled(true);
				setTitle(R.string.onu_loid_title);
				return;
			case MSG_CLOSE_REQUEST:
				closing = true;
				progressDialog.setMessage(getString(R.string.msg_onu_on_close));
				progressDialog.show();
				new CloseOnuThread().start();
				return;
			case MSG_FINISH:
				progressDialog.dismiss();
				finish();
				return;
			}
			AlertDialog.Builder adb = new AlertDialog.Builder(OnuLoidActivity.this);
			switch (msg.what)
			{
			case MSG_BAD_URL:
			case MSG_UNREACHABLE:
			case MSG_INVALID_INPUT:
				adb.setTitle(R.string.caution);
				adb.setMessage(R.string.msg_onu_bad_url);
				adb.setNegativeButton(R.string.cancel, null);
				break;
			case MSG_TIMEOUT:
				adb.setTitle(R.string.warn);
				adb.setMessage(R.string.msg_onu_conn_timeout);
				break;
			case MSG_NOT_FOUND:
				adb.setTitle(R.string.warn);
				adb.setMessage(R.string.msg_onu_not_found);
				break;
			case MSG_RESULT:
				adb.setTitle(R.string.info);
				adb.setMessage((String) msg.obj);
				// Saves only when the success string occurs after the first character of the
				// message.
				if (((String) msg.obj).indexOf(getString(R.string.sccuess)) > 0)
				{
					savedPassword = passwordEdit.getText().toString().trim();
					savedLoid = loidEdit.getText().toString().trim();
					PrefStore.putStringValue(R.string.key_onu_passwd, savedPassword);
					PrefStore.putStringValue(R.string.key_onu_loid, savedLoid);
				}
				break;
			}
			adb.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Setting these fields fires the watchers, re-syncing URL and fields.
					if (restoreOnConfirm)
					{
						restoreOnConfirm = false;
						passwordEdit.setText(savedPassword);
						loidEdit.setText(savedLoid);
						urlEdit.setText(String.format(getString(R.string.default_onu_url_formatter), getString(R.string.default_onu_host), getString(R.string.default_onu_form_foo),
								getString(R.string.default_onu_username), savedPassword, savedLoid));
					}
				}
			});
			// Hides any progress dialog and re-enables both buttons once an alert is shown.
			progressDialog.hide();

			dialog = adb.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			confirmButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}
	};

	class CloseOnuThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// Reverses whichever preparation InitOnuThread performed.
				if (initNeeded)
				{
					DeviceInfo.getInstance().release();
				}
				else
				{
					if (!TextUtils.isEmpty(netConfig.getIp()))
					{
						NetworkUtils.setNetConfig(netConfig, null);
					}
				}
				// Waits 3 seconds after the release or restore before finishing.
				Thread.sleep(3000);
				handler.sendEmptyMessage(MSG_FINISH);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	class InitOnuThread extends Thread
	{
		@Override
		public void run()
		{
			// Without the feature, DeviceInfo is initialised and given 3 seconds before the
			// settings snapshot.
			boolean featured = NetworkUtils.isFeatureEnabled();

			if (!featured)
			{
				initNeeded = true;
				try
				{
					DeviceInfo.getInstance().init();
					Thread.sleep(3000);
				}
				catch (InterruptedException e)
				{
				}
			}
			// The snapshot is taken after any init, so it reflects the prepared state.
			netConfig = NetworkUtils.readNetConfig();
			handler.sendEmptyMessage(MSG_INIT_DONE);
		}
	}

	private TextWatcher fieldWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Skipped while the URL is focused, so urlWatcher's field updates do not loop back
			// into the URL.
			if (true == urlHasFocus)
				return;
			String urlText = urlEdit.getText().toString();
			String replaceText = "";
			String urlFormatter = getString(R.string.default_onu_url_formatter);

			if (urlText.indexOf("&passwd=") >= 0 && urlText.indexOf("&sn=") >= 0 && // 先格式校验
					urlText.indexOf("http://") >= 0 && urlText.indexOf("/itms?username=") >= 0)
			{
				// Keeps everything up to and including the 8-character "&passwd=".
				replaceText = urlText.substring(0, urlText.indexOf("&passwd=") + 8);
			}
			else
			{
				// Otherwise rebuilds the prefix from the formatter cut 8 characters past its first
				// "&", filled with host, form and username.
				replaceText = String.format(urlFormatter.substring(0, urlFormatter.indexOf("&") + 8), getString(R.string.default_onu_host), getString(R.string.default_onu_form_foo),
						getString(R.string.default_onu_username));
			}
			if (!StorageUtils.isBlank(passwordEdit.getText().toString()))
				replaceText += passwordEdit.getText().toString().trim();

			replaceText += "&sn=";
			if (!StorageUtils.isBlank(loidEdit.getText().toString()))
				replaceText += loidEdit.getText().toString().trim();

			// This fires urlWatcher, which returns because the URL field is not focused.
			urlEdit.setText(replaceText);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	private TextWatcher urlWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Acts only on the user's own URL edits; fieldWatcher's rewrites arrive without focus.
			if (!urlHasFocus)
				return;
			String urlText = urlEdit.getText().toString();
			int passwdStart, passwdEnd, loidStart, loidEnd;

			if (urlText.indexOf("&passwd=") < 0 || urlText.indexOf("&sn=") < 0 || // 先格式校验
					urlText.indexOf("http://") < 0 || urlText.indexOf("/itms?username=") < 0)
				return;

			passwdStart = urlText.indexOf("&passwd=");
			passwdEnd = urlText.indexOf("&sn=");
			// For "...&passwd=abc&sn=xyz", passwdStart+8 points at 'a' and passwdEnd at '&',
			// giving "abc"; an empty password is not copied.
			if (passwdEnd > passwdStart + 8 && passwdStart > 0)
				passwordEdit.setText(urlText.substring(passwdStart + 8, passwdEnd));

			loidEnd = urlText.length();
			// The LOID is everything after the 4-character "&sn=" up to the end, copied only if
			// non-empty.
			loidStart = passwdEnd + 4;
			if (loidEnd > loidStart)
				loidEdit.setText(urlText.substring(loidStart, loidEnd));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};
}
