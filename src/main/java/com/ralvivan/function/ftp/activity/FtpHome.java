/*
 * Shows two tabs, a local upload view and a server browser, on top of AbstractTabFragmentActivity,
 * and sends menu and back key actions to the current tab's fragment. Back first calls that
 * fragment's navigateUp; when it returns true, any entries in FtpSpeedListener.savedRecords are
 * passed to CreateSavePath, and a second press within 2000 ms logs out on a background task and
 * closes. A charset menu item applies a choice from R.array.ftp_characterset to FtpControl and
 * stores it under charsetPrefKey.
 */
package com.ralvivan.function.ftp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ftp.browser.FtpControl;
import app.ftp.browser.FtpSpeedListener;
import app.ftp.browser.ui.FtpBaseFragment;
import app.ftp.browser.ui.FtpFileBrowserFragment;
import app.ftp.browser.ui.FtpUploadFragment;

import com.ralvivan.function.eNet.CreateSavePath;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.ToastUtil;
import com.ralvivan.function.util.task.MessageTaskCallback;
import com.ralvivan.function.util.ui.activity.AbstractTabFragmentActivity;
import com.ralvivan.watermelon.R;

import it.sauronsoftware.ftp4j.FTPException;

public final class FtpHome extends AbstractTabFragmentActivity {

	private final String charsetPrefKey = "key_ftp_charset";
	/**
	 * Index 0 is upload and 1 is the browser, here, in createFragment and in tabTitles, so the
	 * three stay aligned.
	 */
	private Fragment[] fragments = { new FtpUploadFragment(),
			new FtpFileBrowserFragment() };
	private int[] tabTitles = { R.string.idLocalDirectory,
			R.string.idServerDirectory };
	private long lastBackPressTime = 0;

	/**
	 * Returns the field set only through setCharset; the charset dialog writes to FtpControl and
	 * storage, not to this field.
	 */
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	MessageTaskCallback logoutTask = new MessageTaskCallback() {

		@Override
		public void onStart(Message msgStart) {

		}

		@Override
		public Message runTask(Message msgSucc, Message msgFailed, Message msgExtra) {

			// Both exception branches fall through to msgFailed, and onResult closes the screen
			// either way.
			try {
				FtpControl.getInstance().logout();
				return msgSucc;
			} catch (FTPException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.toString();
				e.printStackTrace();				
			}
			return msgFailed;
		}

		@Override
		public void onProgress(Integer... progress) {

		}

		@Override
		public void onResult(Message msgResult) {
			// Only a result whose what is 256 shows the disconnection toast.
			if (msgResult.what == 256) {
				ToastUtil.showToast(FtpHome.this.getBaseContext(),
						R.string.idItIsLoggingInTheFTPServer_Disconnection);
			}
			FtpHome.this.finish();
		}

	};

	/**
	 * Returns 0 when nothing is stored or the stored value is not in the array, so the dialog then
	 * preselects the first entry.
	 */
	private int getCharsetIndex() {
		String ftpCharset = StorageUtils.getConfigString(this, charsetPrefKey);
		String[] availableCharsets = this.getResources().getStringArray(
				R.array.ftp_characterset);
		for (int index = 0; index < availableCharsets.length; ++index) {
			if (availableCharsets[index].equals(ftpCharset)) {
				return index;
			}
		}
		return 0;
	}

	private void showCharsetDialog() {
		int checked = this.getCharsetIndex();
		AlertDialog.Builder charsetDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.idCharacterSet)
				.setSingleChoiceItems(R.array.ftp_characterset, checked,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String[] items = FtpHome.this.getResources()
										.getStringArray(R.array.ftp_characterset);
								// Reads the same array the dialog lists, so which indexes it
								// directly.
								String selectedCharset = items[which];
								FtpControl.getInstance().setCharset(
										selectedCharset);
								StorageUtils.setConfigStringLiteral(FtpHome.this,
										charsetPrefKey, selectedCharset);
								dialog.dismiss();
							}
						});
		charsetDialog.create().show();
	}

	@Override
	protected Fragment createFragment(int i) {
		switch (i) {
		case 0:
			return new FtpUploadFragment();
		case 1:
			return new FtpFileBrowserFragment();
		default:
			return null;
		}
	}

	@Override
	protected void onTabSelected(int i) {
		super.onTabSelected(i);
		this.invalidateOptionsMenu();
	}

	@Override
	protected Fragment[] getFragments() {
		return fragments;
	}

	@Override
	protected int[] getTabTitleIds() {
		return tabTitles;
	}

	private String charset = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Whatever CreateSavePath returns, this screen closes afterwards.
		this.finish();
	}

	@Override
	public void onBackPressed() {
		FtpBaseFragment fragmentOfCurrentTab = (FtpBaseFragment) this.getCurrentFragment();

		// Back goes past the fragment only when navigateUp returns true.
		if (fragmentOfCurrentTab.navigateUp() == true) {
			if (FtpSpeedListener.savedRecords.size() > 0) {

				Intent intent = new Intent();
				String content = "";
				intent.putExtra("postfix", ".ftp");
				// Each record is followed by CRLF; for example, records a and b give "a\r\nb\r\n".
				for (int i = 0; i < FtpSpeedListener.savedRecords.size(); ++i) {
					content = content
							+ String.valueOf(FtpSpeedListener.savedRecords.get(i))
							+ "\r\n";
				}
				intent.putExtra("saveContent", content);
				intent.setClass(this, CreateSavePath.class);
				// Runs on every qualifying back press while records exist, before the exit-hint
				// check below.
				this.startActivityForResult(intent, 0);
			}
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {

				Toast.makeText(this.getApplicationContext(),
						this.getString(R.string.idPressAgainToExit),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// A second press within 2000 ms of the hint logs out; the task's onResult then
				// finishes this screen.
				startAsyncTask(logoutTask, null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		// The tab-specific menu is inflated first, then the shared one. onTabSelected calls
		// invalidateOptionsMenu so this runs again after a tab switch.
		if (this.getCurrentTabIndex() == 0) {
			inflater.inflate(R.menu.ftp_option_menu_upload, menu);
		} else if (this.getCurrentTabIndex() == 1) {
			inflater.inflate(R.menu.ftp_option_menu_donwload, menu);
		}
		inflater.inflate(R.menu.ftpclient_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuFtpCharacterset) {
			this.showCharsetDialog();
		} else {
			// Other items go to the current fragment, and true is returned for every item.
			this.getCurrentFragment().onOptionsItemSelected(item);
		}

		return true;
	}
}
