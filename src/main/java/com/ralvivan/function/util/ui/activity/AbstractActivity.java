/*
 * Activity base that loads the FTP config store in onCreate, starts and cancels MessageTasks, and
 * keeps one reusable progress dialog that onDestroy closes.
 */
package com.ralvivan.function.util.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.function.util.prefs.FtpConfigStore;
import com.ralvivan.function.util.task.MessageTask;
import com.ralvivan.function.util.task.MessageTaskCallback;

/**
 * Base of the screens that run background work through MessageTask behind a progress dialog.
 */
public abstract class AbstractActivity extends AppCompatActivity {

	/** The FTP server list and selection. */
	protected FtpConfigStore mPreferencesHelper;

	/**
	 * Created on the first showProcessDlg and reused after that, so later calls only change the
	 * message.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferencesHelper = FtpConfigStore.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before the window goes away keeps a dialog that is still showing from
		// outliving the activity.
		hideProgressDlg();
		super.onDestroy();
	}

	public MessageTask startAsyncTask(MessageTaskCallback callback, Message setting) {
		MessageTask task = new MessageTask(callback, setting);
		task.execute();
		return task;
	}

	public void stopAsyncTask(MessageTask task) {
		if (task != null) {
			task.cancel(true);
		}
	}

	public void showProcessDlg(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// The user cannot dismiss it with back; only hideProgressDlg or onDestroy closes it.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void hideProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
