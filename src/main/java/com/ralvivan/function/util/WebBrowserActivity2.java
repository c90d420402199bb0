/*
 * Wraps a WebView taken from the host activity's layout and relays its events to a Handler that
 * the caller supplies. Page, error, auth and download callbacks, and the Downloader thread, all
 * report through the static postStatus, so the constructor must run before any of them fire.
 * initWebView has to be called before the methods that use webView. Most setters write shared
 * NetSpeedStats.SpeedDisplay fields that the next Downloader reads. A download started by the
 * WebView fills those fields and launches a new Downloader, and HTTP auth requests either reuse
 * saved credentials or show a login dialog.
 */
package com.ralvivan.function.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvivan.watermelon.R;

public class WebBrowserActivity2 {
	WebView webView = null;
	boolean useGbk = true;

	Context context;
	FileDownloadListener downloadListener = new FileDownloadListener();
	BrowserWebViewClient webViewClient = new BrowserWebViewClient();
	BrowserChromeClient chromeClient = new BrowserChromeClient();
	/**
	 * Static so that Downloader and the inner listeners can post without a reference to this
	 * object; each new instance replaces it.
	 */
	static Handler messageHandler = null;

	/**
	 * Every message has what 555, carries the status in arg1 and the detail code in arg2, and
	 * passes msgObj as obj; the constructor must already have set messageHandler.
	 */
	static void postStatus(int msgWhat, int msgArg1, Object msgObj) {
		if (Globals.debugMode)
			System.out.println("got " + msgWhat + ", " + msgArg1 + ", " + msgObj);

		Message message = messageHandler.obtainMessage(555, msgWhat, msgArg1, msgObj);
		messageHandler.sendMessage(message);
	}

	public WebBrowserActivity2(Context context, Handler messageHandler) {
		this.context = context;
		WebBrowserActivity2.messageHandler = messageHandler;
	}

	public void setTimeout(int ms) {
		NetSpeedStats.SpeedDisplay.timeoutMs = ms;
	}

	/**
	 * Clears the cache, including disk files, before every load.
	 */
	public void loadPage(String urlString) {
		webView.clearCache(true);
		webView.loadUrl(urlString);
	}

	/**
	 * Detaches the view from its parent before destroying it; webView cannot be used afterwards.
	 */
	public void destroyWebView(boolean bClearCache) {
		webView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.clearHistory();
		webView.clearCache(bClearCache);

		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * Returns true only when the WebView had history to step back to.
	 */
	public boolean goBackIfPossible() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires context to be the Activity whose layout contains WebBrowserView, and must run
	 * before any method that touches webView.
	 */
	public void initWebView() {
		webView = (WebView) ((Activity) context).findViewById(R.id.WebBrowserView);
		webView.setWebViewClient(webViewClient);
		webView.setDownloadListener(downloadListener);
		webView.setWebChromeClient(chromeClient);

		webView.setFocusable(true);// 内置浏览器获取焦点
		webView.requestFocus();// 内置浏览器请求焦点

		// 设置加载进来的页面自适应手机屏幕
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true); // 激活web的DomStorage缓存

		// Applies the stored encoding choice, which is GBK by default.
		setUseGbkEncoding(useGbk);
		webView.getSettings().setUseWideViewPort(true);// 打开页面时， 自适应屏幕
	}

	/**
	 * Stored in the field each new Downloader reads for its thread count; FileDownloadListener
	 * overrides it with 1 in save mode.
	 */
	public void setThreadCount(int threadCount) {
		NetSpeedStats.SpeedDisplay.refreshInterval = threadCount;
	}

	/**
	 * The client's override only delegates to WebViewClient, which returns false by default, so
	 * the URL is loaded here.
	 */
	public void handleUrl(String urlString) {
		if (!webViewClient.shouldOverrideUrlLoading(webView, urlString)) {
			webView.loadUrl(urlString);
		}
	}

	/**
	 * Switches the next download to saving into the Downloads folder, which also forces
	 * single-thread mode.
	 */
	public void setSaveToDownloads(boolean downloadFile) {
		NetSpeedStats.SpeedDisplay.txPaused = downloadFile;
	}

	public void setWebVisibility(int visibility) {
		webView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			webView.setFocusable(true);
			webView.requestFocus();
		}
	}

	// 页面编码: true---GBK; false---utf-8
	public void setUseGbkEncoding(boolean aUseGbk) {
		useGbk = aUseGbk;
		if (useGbk) {
			webView.getSettings().setDefaultTextEncodingName("GBK");
		} else {
			webView.getSettings().setDefaultTextEncodingName("utf-8");
		}
	}

	public boolean isWebViewReady() {
		if (null != webView) {
			return true;
		} else {
			return false;
		}
	}

	public void enableDebug() {
		NetSpeedStats.SpeedDisplay.txEnabled = true;
	}

	public void setOption(boolean aCancelHistory) {
		NetSpeedStats.SpeedDisplay.rxPaused = aCancelHistory;
	}

	/**
	 * Raises the stop flag that the timer and the worker loop poll, then sleeps 555 ms, longer
	 * than one 500 ms timer period, before returning.
	 */
	public void stopDownload() {
		NetSpeedStats.SpeedDisplay.rxEnabled = true;
		try {
			Thread.sleep(555);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Login dialog for one HTTP auth request; buildDialog must run before showDialog.
	 */
	class HttpAuthDialog {
		HttpAuthHandler handler = null;
		AlertDialog.Builder dialogBuilder = null;
		EditText userNameEdit = null;
		EditText passwordEdit = null;
		CheckBox showPasswordCheck = null;
		/**
		 * Lets the back key cancel the request only once, since a single press can reach onKey
		 * more than once.
		 */
		int retryCount = 1;
		String host;
		String realm;

		public HttpAuthDialog(String aHost, String aRealm, HttpAuthHandler aHandler) {
			handler = aHandler;
			host = aHost;
			realm = aRealm;
		}

		public HttpAuthDialog buildDialog() {
			LayoutInflater factory = LayoutInflater.from(context);
			final View textEntryView = factory.inflate(R.layout.weblogin, null);
			userNameEdit = (EditText) textEntryView.findViewById(R.id.httpAuthUserNameEdit);
			passwordEdit = (EditText) textEntryView.findViewById(R.id.httpAuthPasswordEdit);
			showPasswordCheck = (CheckBox) textEntryView.findViewById(R.id.httpAuthIsShowPassword);
			showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				}
			});
			dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle(host + ", " + realm);
			dialogBuilder.setView(textEntryView);
			dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// An empty user name or password cancels the request and shows a toast;
					// otherwise the pair is stored for this host and realm, so later requests can
					// skip the dialog.
					String userName = userNameEdit.getText().toString().trim();
					String password = passwordEdit.getText().toString().trim();
					if (StorageUtils.isEmptyTrimmed(userName) || StorageUtils.isEmptyTrimmed(password)) {
						postStatus(3, 0, null);

						WebBrowserActivity.lastToast = Toast.makeText(context, R.string.StrEmpty, Toast.LENGTH_LONG);
						WebBrowserActivity.lastToast.show();
						handler.cancel();
					} else {
						webView.setHttpAuthUsernamePassword(host, realm, userName, password);
						handler.proceed(userName, password);
					}

				}
			});
			dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!Globals.silent)
						postStatus(0, 0, null);

					handler.cancel();
				}
			});

			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == keyCode) {
						// Returning false below leaves the dialog's usual back handling in place.
						if ((null != handler) && (retryCount > 0)) {
							--retryCount;
							if (!Globals.silent)
								postStatus(0, 0, null);

							handler.cancel();
						}
					}
					return false;
				}
			};

			dialogBuilder.setOnKeyListener(keyListener);
			dialogBuilder.create();

			return this;
		}

		public void showDialog() {
			dialogBuilder.show();
		}
	}

	class FileDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Fills the shared state the new Downloader reads in its constructor, and clears the
			// stop flag left by any earlier stopDownload.
			NetSpeedStats.SpeedDisplay.totalBytes = contentLength;
			NetSpeedStats.SpeedDisplay.fileUrl = url;
			NetSpeedStats.SpeedDisplay.rxEnabled = false;
			// Save mode uses one thread and a 5555 ms timeout.
			if (NetSpeedStats.SpeedDisplay.txPaused) {
				NetSpeedStats.SpeedDisplay.refreshInterval = 1;
				NetSpeedStats.SpeedDisplay.timeoutMs = 5555;
			}
			new Downloader().start();
		}
	}

	class BrowserWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Counts resources since the current page started; it is reset in onPageStarted.
		 */
		int loadResourceCount = 0;

		@Override
		public void onLoadResource(WebView view, String url) {
			loadResourceCount++;
			// From the 22nd resource on, each further load posts status 2 with its URL.
			if (loadResourceCount >= 22) {
				postStatus(2, 0, url);
			}
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			postStatus(3, 0, url);
			super.onPageFinished(view, url);

			webView.setFocusable(true);// 内置浏览器获取焦点
			webView.requestFocus();// 内置浏览器请求焦点
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadResourceCount = 0;
			postStatus(1, 0, url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			postStatus(4, errorCode, description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Saved credentials are reused only when the handler allows it and both name and
			// password are present; otherwise status 3 is posted and the dialog asks the user.
			if (handler.useHttpAuthUsernamePassword()) {
				String[] credentials = webView.getHttpAuthUsernamePassword(host, realm);
				if (null != credentials && null != credentials[0] && null != credentials[1]) {
					handler.proceed(credentials[0], credentials[1]);
					return;
				}
			}

			postStatus(3, 0, null);
			HttpAuthDialog dialog = new HttpAuthDialog(host, realm, handler).buildDialog();
			dialog.showDialog();
		}
	}

	class BrowserChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Sets a flag on WebBrowserActivity, then lets the default alert handling run.
			WebBrowserActivity.returnToOnuLoid = true;
			return super.onJsAlert(view, url, message, result);
		}
	}
}
