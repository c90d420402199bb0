/*
 * Runs an in-app web browser that can also run a download speed test. The page engine (webEngine)
 * is built with messageHandler, and that handler reacts to what-555 messages by arg1 code: page
 * started, loaded, finished or failed, and download started, redrawn, ended or failed. Download
 * progress lives in downloadStatus, with a phase in the tens digit and a code in the units digit.
 * Both showAlert's button listeners and the handler read and rewrite downloadStatus. initViews
 * rebuilds the browser layout and reconfigures the engine, and a download swaps the whole content
 * view for progressView until initViews runs again.
 */
package com.ralvivan.function.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.onuloid.OnuLoidActivity;
import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.watermelon.R;

public class WebBrowserActivity extends Activity {
	TextView addressBar = null;
	Button goButton = null;
	MenuItem menuItem;
	LinearLayout topBar = null;
	String homePage;
	String downloadUrl;
	EditText homeEdit = null;
	EditText downloadEdit = null;
	CheckBox writableCheck = null;
	RadioGroup radioGroup = null;
	RadioButton radioButton = null;
	RadioButton radioButton2 = null;

	EditText bufferEdit = null;
	EditText threadEdit = null;

	/**
	 * Must be created before initViews runs, because initViews calls initWebView and the setters
	 * on it; onCreate builds it with messageHandler just before the first initViews call.
	 */
	public WebBrowserActivity2 webEngine;

	/**
	 * Set as the entire content view when a download starts (handler case 5); initViews replaces
	 * it with the browser layout again.
	 */
	public SpeedMeterView progressView;

	EndTask endTask = null;
	/**
	 * Persisted as webConfigIsWritable and forwarded to webEngine.setSaveToDownloads in initViews
	 * and when the settings dialog is confirmed.
	 */
	boolean writable = false;
	boolean saveType = false;
	public boolean loadHomeOnStart = true;
	/**
	 * Static so onDestroy can cancel whichever toast was shown last.
	 */
	protected static Toast lastToast;

	/**
	 * Static flags outlive a single instance, so onDestroy resets both; case 3 only returns to
	 * OnuLoidActivity when both are true.
	 */
	protected static boolean launchedFromOnuLoid = false;
	protected static boolean returnToOnuLoid = false;

	/**
	 * Shown on handler code 1, hidden on codes 2, 3 and 4, and dismissed in onDestroy.
	 */
	ProgressDialog loadingDialog;
	Dialog dialog = null;
	View fakeView = null;

	/**
	 * Intent extra keys read in onCreate: a URL loaded at start, and the class name of an EndTask
	 * to instantiate.
	 */
	public static final String INTENT_KEY_CMD_START = "CONST_INTENT_KEY_CMD_START";
	public static final String INTENT_KEY_CMD_END_RUNNABLE_PACKAGE = "CONST_INTENT_KEY_CMD_End_Runnable_PackageName";
	public static final String INTENT_KEY_CMD_END_RUNNABLE_CLASS = "CONST_INTENT_KEY_CMD_End_Runnable_ClassName";

	/**
	 * Builds a one-animation set fading alpha from fromAlpha to toAlpha over duration
	 * milliseconds; used with 0 to 1 over 500 ms to reveal topBar.
	 */
	private AnimationSet createFadeAnimation(boolean shareInterpolator,
			float fromAlpha, float toAlpha, long duration) {
		AnimationSet fadeAnimationSet = new AnimationSet(shareInterpolator);
		AlphaAnimation fadeAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		fadeAnimation.setDuration(duration);
		fadeAnimationSet.addAnimation(fadeAnimation);
		// Keeps the final alpha after the animation ends instead of snapping back to the view's
		// own alpha.
		fadeAnimationSet.setFillAfter(true);
		return fadeAnimationSet;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only messages with what 555 are handled; arg1 picks the event, arg2 carries an error or HTTP
	 * code, and obj carries a URL or text.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 555) {
				switch (msg.arg1) {
				case 0:
					finish();
					break;
				case 1:
					if (Globals.debugEnabled)
						System.out.println("onPageStarted --  arg1: " + msg.arg1
								+ ", arg2: " + msg.arg2 + ", obj: "
								+ (String) msg.obj + ", status: "
								+ downloadStatus);
					// Shows the URL now loading in the address bar.
					addressBar.setText((String) msg.obj);
					loadingDialog.show();
					break;
				case 2:
					if (Globals.debugEnabled)
						System.out.println("onPageLoadAgain --  arg1: "
								+ msg.arg1 + ", arg2: " + msg.arg2 + ", obj: "
								+ (String) msg.obj + ", status: "
								+ downloadStatus);
					loadingDialog.hide();
					// Refills the timeout budget to 25; case 8 subtracts one for each timeout and
					// gives up once it drops below zero.
					NetSpeedStats.SpeedDisplay.historyLength = 25;
					break;
				case 3:
					if (Globals.debugEnabled)
						System.out.println("onPageFinished --  arg1: " + msg.arg1
								+ ", arg2: " + msg.arg2 + ", obj: "
								+ (String) msg.obj + ", status: "
								+ downloadStatus);
					loadingDialog.hide();
					// When opened from OnuLoidActivity and asked to return, the browser closes
					// after the page loads and sends message 119 to that activity's handler.
					if ((launchedFromOnuLoid) && (returnToOnuLoid)) {
						finish();
						OnuLoidActivity.activeHandler
								.sendEmptyMessage(119);
					} else {

						if (Globals.debugEnabled) {
							// 8 is View.GONE; the top bar is only auto-hidden after a page loads
							// when debugging is on.
							topBar.setVisibility(8);
						}
					}
					break;
				case 4:
					if (Globals.debugEnabled)
						System.out.println("onReceError --  arg1: " + msg.arg1
								+ ", arg2: " + msg.arg2 + ", obj: "
								+ (String) msg.obj + ", status: "
								+ downloadStatus);
					loadingDialog.hide();
					// A load error always brings the top bar back with a fade-in, so the user can
					// retype the address.
					topBar.setVisibility(View.VISIBLE);
					topBar
							.startAnimation(createFadeAnimation(true, 0.0F, 1.0F,
									500L));
					if (Globals.loadHomeOnError) {
						lastToast = Toast.makeText(WebBrowserActivity.this,
								(String) msg.obj + " error: " + msg.arg2, 1);
						lastToast.show();
					}
					break;
				case 5:
					if (Globals.debugEnabled) {
						System.out.println("DownloadStarted  --  arg1: "
								+ msg.arg1 + ", arg2: " + msg.arg2 + ", obj: "
								+ (String) msg.obj + ", status: "
								+ downloadStatus);
					}
					// The test only starts when Wi-Fi is off, mobile data is not connected and the
					// feature flag is on; otherwise the user is told to switch from wireless to
					// wired.
					if (!(new NetUtil.WifiInfo(WebBrowserActivity.this)).isWifiOn()
							&& ((new NetUtil.MobileNetworkInfo(WebBrowserActivity.this))
									.getMobileState() != NetworkInfo.State.CONNECTED)
							&& NetworkUtils.isFeatureEnabled()) {
						progressView.reset();
						// Remembers the URL so a retry (status 83) or a "download again" from the
						// stats dialog can reload it.
						downloadFile = NetSpeedStats.SpeedDisplay.fileUrl;
						lastToast = Toast.makeText(WebBrowserActivity.this,
								R.string.defaultMax10M, 0);
						lastToast.show();
						// Status 10 marks phase 1, downloading with no pending code.
						downloadStatus = 10;
						NetSpeedStats.SpeedDisplay.historyLength = 25;
						setContentView(progressView);
					} else {
						Toast.makeText(
								WebBrowserActivity.this,
								WebBrowserActivity.this.getString(R.string.idCloswWirelessAndOpenWired),
								0).show();
					}

					break;
				case 6:
					// postInvalidate lets the meter be redrawn even if the message was posted from
					// a worker thread.
					progressView.postInvalidate();
					break;

				case 7:
					if (Globals.debugEnabled) {
						System.out.println("DownloadEnd  --  arg1: " + msg.arg1
								+ ", arg2: " + msg.arg2 + ", obj: "
								+ (String) msg.obj + ", status: "
								+ downloadStatus);
					}
					// download finished: report the statistics, or return to
					// the browser when nothing was saved
					if (downloadStatus / 10 == 1) {
						// Only acts in phase 1 (status 10 to 19); a non-empty obj means the
						// download produced a result to report.
						if (!StorageUtils.isEmptyTrimmed((String) msg.obj)) {
							downloadStatus = 20;
							String ipString = "";
							// Network state 1 takes the IP from getNetConfigInfo, any other state
							// from readNetConfig.
							if (NetworkUtils.getNetworkState() == 1) {
								ipString = NetworkUtils.getNetConfigInfo()
										.getIp();
							} else {
								ipString = NetworkUtils.readNetConfig().getIp();
							}
							// The size line casts totalBytes to int, divides by 1024 twice and
							// adds one; 5,000,000 bytes gives 4882, then 4, then 5 M.
							String message = String.format(
									"%s\n"
											+ "%s %s\n"
											+ "%s %s\n"
											+ "%s %s\n"
											+ "%s %d M%s\n",
									WebBrowserActivity.this
											.getString(R.string.DownloadMSG),
									WebBrowserActivity.this
											.getString(R.string.DownloadLength),
									NetSpeedStats.SpeedDisplay.totalSizeText,
									WebBrowserActivity.this
											.getString(R.string.DownloadAVGEnd),
									NetSpeedStats.SpeedDisplay.rxText,
									WebBrowserActivity.this
											.getString(R.string.DownloadMaxEnd),
									NetSpeedStats.SpeedDisplay.txText,
									WebBrowserActivity.this
											.getString(R.string.DownloadSizeReport),
									(int) NetSpeedStats.SpeedDisplay.totalBytes / 1024 / 1024
											+ 1, NetSpeedStats.SpeedDisplay.unit);
							// The IP line is appended only when an address was found.
							if (!ipString.isEmpty())
								message = message + "IP            : "
										+ ipString;
							// With status 20, confirm returns to the browser and "download again"
							// reloads downloadFile.
							showAlert(R.string.DownloadStat, 0, R.string.end,
									R.string.DownloadAgain, message);

						} else {
							// An empty result drops back to status 0 and rebuilds the browser on
							// the home page.
							downloadStatus = 0;
							initViews();
							webEngine.setThreadCount(threadCount);
							addressBar.setHint(homePage);
							loadHomePage();
						}
					} else {
						if (Globals.debugEnabled)
							System.out.println("DownloadEnd broken");
					}
					break;
				case 8:
					if (Globals.debugEnabled)
						System.out.println("DownloadErr  --  arg1: " + msg.arg1
								+ ", arg2: " + msg.arg2 + ", obj: "
								+ (String) msg.obj + ", status: "
								+ downloadStatus);
					// download error, show a retry/abort dialog
					if ((downloadStatus < 80) && (downloadStatus != 0)) {
						// Errors are handled only while status is 1 to 79; arg1 is 8 in this
						// branch, so status becomes 80 before the code is added.
						downloadStatus = msg.arg1 * 10;
						// arg2 above 206 is treated as an HTTP status; status stays 80, so confirm
						// simply rebuilds the browser.
						if (msg.arg2 > 206) {
							if (Globals.debugEnabled) {
								System.out.println("DownloadErr broken by BadResponse: "
										+ msg.arg2);
							}
							showAlert(R.string.abort, R.string.BadConnection,
									R.string.confirm, R.string.cancel,
									WebBrowserActivity.this
											.getString(R.string.BadConnection)
											+ " HTTP: " + msg.arg2);
						} else {
							downloadStatus += msg.arg2;
							// Code 4 is a timeout: status returns to 10 and the download keeps
							// going. Starting from 25, the 26th timeout makes historyLength -1, so
							// status becomes 84 and the download stops.
							if ((4 == msg.arg2)) {
								downloadStatus = 10;
								NetSpeedStats.SpeedDisplay.historyLength -= 1;
								if (NetSpeedStats.SpeedDisplay.historyLength < 0) {
									downloadStatus = msg.arg1 * 10 + msg.arg2;
									webEngine.stopDownload();
									showAlert(R.string.caution,
											R.string.ConnectionTimeout,
											R.string.confirm, R.string.cancel,
											null);
								}
								if (Globals.debugEnabled)
									System.out.println("DownloadErr broken by TimeoutException, "
											+ NetSpeedStats.SpeedDisplay.historyLength
											+ " left.");
							} else {
								// Every other code stops the download and shows a matching dialog.
								// Status 83 (TryOneThread) lets confirm retry with a single
								// thread, and the codes listed in the positive listener make
								// confirm rebuild the browser.
								webEngine.stopDownload();
								switch (msg.arg2) {
								case 0:
									showAlert(R.string.caution,
											R.string.CantWrite2Flash,
											R.string.confirm, R.string.cancel,
											null);
									break;
								case 1:
									showAlert(R.string.caution, R.string.BadSD,
											R.string.confirm, R.string.cancel,
											null);
									break;
								case 2:
									showAlert(R.string.abort, R.string.InsertSD,
											R.string.confirm, R.string.cancel,
											null);
									break;
								case 3:
									showAlert(R.string.abort,
											R.string.TryOneThread,
											R.string.confirm, R.string.cancel,
											null);
									break;
								case 5:
									showAlert(R.string.abort,
											R.string.ConnectionFatalTimeout,
											R.string.confirm, R.string.cancel,
											null);
									break;
								case 6:
									showAlert(R.string.caution,
											R.string.JoinFilesError,
											R.string.confirm, R.string.cancel,
											null);
									break;
								}
							}
						}
					} else {
						if (Globals.debugEnabled) {
							System.out.println("DownloadErr broken");
						}
					}
					break;
				case 11:
					lastToast = Toast.makeText(WebBrowserActivity.this,
							(String) msg.obj, 0);
					lastToast.show();
				}
			}
		}
	};

	/**
	 * buttonText1 is the title, dialogText1 the message resource (0 means use the dialogText3
	 * string), buttonText2 the positive label and dialogText2 the negative label.
	 */
	private void showAlert(int buttonText1, int dialogText1, int buttonText2,
			int dialogText2, String dialogText3) {
		// pollCount counts dialogs opened here; button clicks and the back key lower it again.
		NetSpeedStats.SpeedDisplay.pollCount += 1;
		if (Globals.debugEnabled) {
			System.out.println("startDialoag by status: " + downloadStatus
					+ ", count: " + NetSpeedStats.SpeedDisplay.pollCount);
		}
		// A quit-titled dialog, or any status whose units digit is 4 (such as 84 after the timeout
		// budget runs out), makes confirm close the activity.
		if ((R.string.quit == buttonText1) || (4 == downloadStatus % 10)) {
			Globals.quitDialog = true;
		} else {
			Globals.quitDialog = false;
		}
		// A second dialog while one is still counted dismisses the earlier one, so only the newest
		// stays on screen.
		if (NetSpeedStats.SpeedDisplay.pollCount > 1) {
			if (dialog != null) {
				dialog.dismiss();
			} else {
				NetSpeedStats.SpeedDisplay.pollCount = 0;
			}
		}
		AlertDialog.Builder download = new AlertDialog.Builder(this);
		// Status 11 (go pressed during a download, via requestAbort(1)) always shows the forbidden
		// text, whatever the arguments say.
		if (11 == downloadStatus) {
			download.setTitle(R.string.forbidden);
			download.setMessage(R.string.DownloadForbidden);
		} else {
			download.setTitle(buttonText1);
			if (dialogText1 == 0)
				download.setMessage(dialogText3);
			else {
				download.setMessage(dialogText1);
			}
		}
		download.setPositiveButton(getText(buttonText2),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Status 0, for example the quit dialog from the back key when idle, stops
						// any download and finishes the activity.
						if ((downloadStatus == 0) || (Globals.quitDialog)) {
							webEngine.stopDownload();
							WebBrowserActivity.this.finish();
						} else {
							NetSpeedStats.SpeedDisplay.pollCount -= 1;
							// Dismissing the forbidden notice restores status 10, so the running
							// download continues.
							if (11 == downloadStatus) {
								downloadStatus = 10;
								return;
							}
							// The tens digit picks the action. Phase 1 stops the download and
							// rebuilds the browser, then units 2 opens settings and units 3 goes
							// home; phase 2 rebuilds the browser; phase 8 either retries or
							// rebuilds.
							switch (downloadStatus / 10) {
							case 1:
								webEngine.stopDownload();
								initViews();
								switch (downloadStatus % 10) {
								case 2:
									showSettings();
									break;
								case 3:
									loadHomePage();
									addressBar.setText(homePage);
								}
								break;
							case 2:
								initViews();
								break;
							case 8:
								switch (downloadStatus % 10) {
								case 3:
									webEngine.setThreadCount(1);
									progressView.reset();
									loadUrl(downloadFile);
									break;
								case 0:
								case 1:
								case 2:
								case 4:
								case 5:
								case 6:
									initViews();
								}
								break;
							}
							// Any handled confirm ends in status 0, so later download messages are
							// ignored until case 5 sets 10 again.
							downloadStatus = 0;
						}
					}

				});
		// Error statuses of 80 and up, and status 11, get only the confirm button.
		if ((downloadStatus < 80) && (downloadStatus != 11))
			download.setNegativeButton(getText(dialogText2),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							NetSpeedStats.SpeedDisplay.pollCount -= 1;
							// At status 20 the negative button is "download again": it reloads the
							// saved URL and clears the meter and statistics.
							if (20 == downloadStatus) {
								loadUrl(downloadFile);
								progressView.setLabel(
										getString(R.string.NewDownloadMission),
										6.0F);
								NetSpeedStats.SpeedDisplay.reset();
								progressView.postInvalidate();
							}
							// Integer division clears the units digit, for example 21 becomes 20
							// and 11 becomes 10, cancelling the pending action while keeping the
							// phase.
							downloadStatus /= 10;
							downloadStatus *= 10;
						}

					});
		// Consuming the back key keeps the dialog open, so the user has to press one of its
		// buttons.
		download.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					NetSpeedStats.SpeedDisplay.pollCount -= 1;
					return true;
				}
				return false;
			}

		});
		// Kept so the next showAlert can dismiss it.
		dialog = download.show();
	}

	/**
	 * Adds index to a status of 10 or more and shows an abort dialog; a true result tells the
	 * caller to skip its own action. For example, go pressed at status 10 gives 11, which shows
	 * the forbidden notice.
	 */
	private boolean requestAbort(int index) {
		// The back keycode is only accepted while status is exactly 10; any other index passes
		// this check.
		if ((KeyEvent.KEYCODE_BACK != index) || (10 == downloadStatus)) {
			if (downloadStatus >= 10) {
				downloadStatus += index;
				NetSpeedStats.SpeedDisplay.updateSpeedText();
				showAlert(R.string.abort, 0, R.string.confirm, R.string.cancel,
						getString(R.string.DownloadAbort) + "\n"
								+ getString(R.string.DownloadAVG) + "  "
								+ NetSpeedStats.SpeedDisplay.rxText + "\n"
								+ getString(R.string.DownloadMax) + "  "
								+ NetSpeedStats.SpeedDisplay.txText);
				return true;
			}
		}
		return false;
	}

	/**
	 * A blank home page loads the default resource URL directly; otherwise it goes through
	 * loadUrl's checks.
	 */
	private void loadHomePage() {
		if (StorageUtils.isEmptyTrimmed(homePage)) {
			webEngine.loadPage(getText(R.string.baidu).toString());
		} else {
			loadUrl(homePage);
		}
	}

	/**
	 * Rebuilds the browser layout, which also replaces progressView, then pushes the current
	 * settings to the engine and, if loadHomeOnStart, loads and shows the home page.
	 */
	private void initViews() {
		setContentView(R.layout.myweb);
		fakeView = findViewById(R.id.fakeLayout);
		topBar = (LinearLayout) findViewById(R.id.WebBrowserTop);
		addressBar = (TextView) findViewById(R.id.WebBrowserAddress);
		addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// actionId 0 is EditorInfo.IME_NULL, the value sent for a plain Enter key; false
				// lets the default editor handling run too.
				if ((EditorInfo.IME_ACTION_NEXT == actionId)
						|| (actionId == 0)) {
					loadUrl(addressBar.getText().toString());
					InputMethodManager imm = (InputMethodManager) WebBrowserActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}

		});
		goButton = (Button) findViewById(R.id.WebBrowserButton);
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While a download runs, requestAbort(1) takes over and no page is loaded.
				if (!requestAbort(1))
					loadUrl(StorageUtils.normalizeUrl(WebBrowserActivity.this,
							addressBar.getText().toString()));
			}
		});
		webEngine.initWebView();
		// The value stored as bufferSize is what gets passed to setTimeout, both here and in the
		// settings dialog.
		webEngine.setTimeout(bufferSize);
		webEngine.setThreadCount(threadCount);
		webEngine.setSaveToDownloads(writable);
		webEngine.setOption(false);
		if (loadHomeOnStart) {
			// Enables falling back to the home page when loadUrl rejects an address.
			Globals.loadHomeOnError = true;
			loadUrl(homePage);
			addressBar.setHint(this.homePage);
			addressBar.setText(this.homePage);
			addressBar.setVisibility(View.VISIBLE);
		}
	}

	int pendingValue = 0;
	String downloadFile;
	// tens digit: download phase, units digit: error or action code
	int downloadStatus = 0;
	/**
	 * Defaults that match the fallbacks used in onCreate and in the settings dialog.
	 */
	int bufferSize = 5555;
	int threadCount = 25;

	/**
	 * Edits the home page, download URL and storage option, plus the buffer and thread values in
	 * debug mode, and saves them to preferences on confirm.
	 */
	void showSettings() {
		LayoutInflater factory = getLayoutInflater();
		final View view = factory.inflate(R.layout.webconfig,
				(ViewGroup) findViewById(R.id.webConfig));
		AlertDialog.Builder setting = new AlertDialog.Builder(this);
		setting.setTitle(getString(R.string.settings));
		setting.setView(view);
		homeEdit = (EditText) view.findViewById(R.id.webConfigHomeStr);
		homeEdit.setText(homePage);
		downloadEdit = (EditText) view.findViewById(R.id.webConfigDownloadStr);
		downloadEdit.setText(downloadUrl);
		bufferEdit = (EditText) view
				.findViewById(R.id.webConfigDownloadBufferStr);
		threadEdit = (EditText) view
				.findViewById(R.id.webConfigDownloadThreadStr);
		// Buffer and thread fields, and their labels, are hidden unless debugging is on.
		if (!Globals.debugEnabled) {
			bufferEdit.setVisibility(View.GONE);
			threadEdit.setVisibility(View.GONE);
			view.findViewById(R.id.webConfigDownloadBuffer).setVisibility(
					View.GONE);
			view.findViewById(R.id.webConfigDownloadThread).setVisibility(
					View.GONE);
		} else {
			bufferEdit.setVisibility(View.VISIBLE);
			threadEdit.setVisibility(View.VISIBLE);
		}
		writableCheck = (CheckBox) view.findViewById(R.id.webConfigIsWritable);
		writableCheck.setChecked(writable);
		writableCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refuses the option when no external storage space is reported. Status 1 is set
				// so confirming this warning does not count as status 0, which would finish the
				// activity; either button then returns status to 0.
				if ((writableCheck.isChecked())
						&& (StorageUtils.getAvailableExternalBytes() == 0L)) {
					writable = false;
					writableCheck.setChecked(false);
					downloadStatus = 1;
					showAlert(R.string.caution, R.string.BadSD,
							R.string.confirm, R.string.cancel, null);
				}
			}

		});

		setting.setPositiveButton(getText(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						homePage = homeEdit.getText().toString();
						downloadUrl = downloadEdit.getText().toString();
						writable = writableCheck.isChecked();

						// Each address is normalized, and if it is still not http or https, the
						// default resource URL is used, so the saved values are always network
						// URLs.
						homePage = StorageUtils.normalizeUrl(
								WebBrowserActivity.this, homePage);
						if (!URLUtil.isNetworkUrl(homePage))
							homePage = WebBrowserActivity.this
									.getString(R.string.baidu);
						downloadUrl = StorageUtils.normalizeUrl(
								WebBrowserActivity.this, downloadUrl);
						if (!URLUtil.isNetworkUrl(downloadUrl))
							downloadUrl = WebBrowserActivity.this
									.getString(R.string.defaultDownload);

						addressBar.setHint(homePage);
						StorageUtils.putConfigString(WebBrowserActivity.this,
								"webConfigHomepage", homePage);
						StorageUtils.putConfigString(WebBrowserActivity.this,
								"webConfigDownloadURL", downloadUrl);
						StorageUtils.putConfigString(WebBrowserActivity.this,
								"webConfigIsWritable", String.valueOf(writable));
						webEngine.setSaveToDownloads(writable);
						// Unparsable input falls back to 5555 and 25 before being saved and
						// applied.
						if (Globals.debugEnabled) {
							try {
								bufferSize = Integer.parseInt(bufferEdit
										.getText().toString());
							} catch (Exception e) {
								bufferSize = 5555;
							}
							try {
								threadCount = Integer.parseInt(threadEdit
										.getText().toString());
							} catch (Exception e) {
								threadCount = 25;
							}
							System.out.println("change Thread: " + threadCount
									+ " buf: " + bufferSize);

							StorageUtils.setConfigIntPref(
									WebBrowserActivity.this,
									"webConfigDownloadBufSize", bufferSize);
							StorageUtils.setConfigIntPref(
									WebBrowserActivity.this,
									"webConfigDownloadThread", threadCount);
							webEngine.setThreadCount(threadCount);
							webEngine.setTimeout(bufferSize);
						}
					}

				});
		setting.setNegativeButton(getText(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});
		setting.show();
	}

	public void loadUrl(String urlAddress) {
		urlAddress = StorageUtils.normalizeUrl(WebBrowserActivity.this,
				urlAddress);
		boolean loadNetworkUrl = (urlAddress.startsWith("file:///"))
				|| (URLUtil.isNetworkUrl(urlAddress));
		if (loadNetworkUrl)
			webEngine.loadPage(urlAddress);
		else {
			if (urlAddress.length() > 5) {
				lastToast = Toast.makeText(WebBrowserActivity.this,
						getText(R.string.BadURL), 1);
				lastToast.show();
			}
			if (Globals.loadHomeOnError)
				loadHomePage();
		}
	}

	/**
	 * Loads saved settings, builds the meter and engine, shows the browser, then applies intent
	 * extras: a url with a from flag, an EndTask class, and a start URL.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, which initViews does
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Stores the screen height and width in NetSpeedStats.
		NetSpeedStats.sampleIndex = getWindowManager().getDefaultDisplay()
				.getHeight();
		NetSpeedStats.sampleCount = getWindowManager().getDefaultDisplay().getWidth();
		if (Globals.debugEnabled)
			System.out.println("resultion: " + NetSpeedStats.sampleCount + "x"
					+ NetSpeedStats.sampleIndex);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.LoadingPage));
		homePage = StorageUtils.getConfigStringRes(this, "webConfigHomepage",
				R.string.baidu);
		downloadUrl = StorageUtils.getConfigStringRes(this,
				"webConfigDownloadURL", R.string.defaultDownload);
		writable = StorageUtils.getConfigBoolean(this, "webConfigIsWritable");
		saveType = StorageUtils.getConfigBoolean(this, "webConfigSaveType");
		bufferSize = StorageUtils.getConfigIntRes(this,
				"webConfigDownloadBufSize", 5555);
		threadCount = StorageUtils.getConfigIntRes(this,
				"webConfigDownloadThread", 25);

		// The meter is told whether the display language name contains "English".
		boolean isEnglish = getResources().getConfiguration().locale
				.getDisplayLanguage().contains("English");
		progressView = new SpeedMeterView(this, isEnglish);
		webEngine = new WebBrowserActivity2(this, messageHandler);

		NetSpeedStats.isEnabled = true;
		this.initViews();
		Intent engine = getIntent();
		if (null != engine) {
			// Any non-null from extra loads the url extra and marks the activity as launched from
			// OnuLoidActivity.
			if (null != engine.getStringExtra("from")) {
				String param = engine.getStringExtra("url");
				this.loadUrl(param);
				launchedFromOnuLoid = true;
			}
			String endTaskClass = engine
					.getStringExtra(INTENT_KEY_CMD_END_RUNNABLE_CLASS);
			// The class is loaded by name without initializing it, must implement EndTask, and
			// needs an accessible no-arg constructor; failures only print a stack trace.
			if (null != endTaskClass) {
				Class<?> endCls = null;
				try {
					endCls = Class.forName(endTaskClass, false, getClassLoader());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if ((null != endCls) && EndTask.class.isAssignableFrom(endCls)) {
					try {
						endTask = endCls.asSubclass(EndTask.class).newInstance();
						endTask.attach(this);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				}
			}
			String startCmd = engine.getStringExtra(INTENT_KEY_CMD_START);
			if (null != startCmd) {
				// The start URL goes straight to the engine, without loadUrl's normalization or
				// checks.
				webEngine.loadPage(startCmd);
			}
		}
	}

	/**
	 * Clears the static flags and dialog count so a later instance starts fresh, then releases the
	 * web view.
	 */
	@Override
	protected void onDestroy() {
		if (null != lastToast)
			lastToast.cancel();
		loadingDialog.dismiss();
		launchedFromOnuLoid = false;
		returnToOnuLoid = false;
		NetSpeedStats.SpeedDisplay.pollCount = 0;
		webEngine.destroyWebView(true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back during a download asks for confirmation. Confirm stops it and rebuilds the
			// browser (status 10 to 0); cancel keeps status 10.
			if (10 == downloadStatus) {
				NetSpeedStats.SpeedDisplay.updateSpeedText();
				showAlert(R.string.caution, 0, R.string.confirm, R.string.cancel,
						getString(R.string.QuitDownloadMSG) + "\n"
								+ getString(R.string.DownloadAVG) + "  "
								+ NetSpeedStats.SpeedDisplay.rxText + "\n"
								+ getString(R.string.DownloadMax) + "  "
								+ NetSpeedStats.SpeedDisplay.txText);
			} else if ((this.webEngine != null)
					&& (this.webEngine.goBackIfPossible())) {
				return true;
			} else {
				// With no page history left, this dialog's quit title makes confirm finish the
				// activity.
				showAlert(R.string.quit, R.string.QuitMSG, R.string.yes,
						R.string.no, null);
			}
			return true;
		}
		// 8 is View.GONE; the menu key brings a hidden top bar back with a fade-in.
		if ((KeyEvent.KEYCODE_MENU == keyCode)
				&& (topBar.getVisibility() == 8)) {
			topBar.setVisibility(View.VISIBLE);
			topBar
					.startAnimation(createFadeAnimation(true, 0.0F, 1.0F,
							500L));
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onCreate creates an implementation by class name from the intent and passes this activity to
	 * attach.
	 */
	public static abstract interface EndTask extends Runnable {
		public abstract void attach(Context context);
	}
}
