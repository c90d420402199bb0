/*
 * Shows and dismisses a single spinner ProgressDialog, and holds the current dialog so that
 * dismissProgress can close it later.
 */
package com.ralvivan.function.fsm.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper
{

	public Context								context			= null;

	public ProgressDialog						progressDialog	= null;

	public ProgressHelper(Context context)
	{
		this.context = context;
	}

	public void dismissProgress()
	{
		// Does nothing if no dialog is showing, so extra dismiss calls do no harm.
		if (null != progressDialog)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showProgress(Context mcon, String title, String message, boolean indeterminate,
			boolean cancelable, boolean canceledOnTouchOutside)
	{
		// This dialog takes the place of any earlier one; an earlier dialog that is still open can
		// no longer be reached through dismissProgress.
		progressDialog = new ProgressDialog(mcon);
		if (null != progressDialog)
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);

			// The dialog is always indeterminate and can't be cancelled, whatever flag arguments
			// are passed.
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
		}
	}

}
