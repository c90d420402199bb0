/*
 * Holds mutable, package-private fields that a builder sets directly; every field except the
 * context can change after construction.
 */
package ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What AlertDialogs.Builder collects before create().
 */
class AlertParams {
	final Context context;
	CharSequence title;
	CharSequence message;
	CharSequence positiveText;
	CharSequence negativeText;
	CharSequence neutralText;
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	DialogInterface.OnClickListener neutralListener;
	DialogInterface.OnCancelListener cancelListener;
	DialogInterface.OnDismissListener dismissListener;
	DialogInterface.OnKeyListener keyListener;
	/**
	 * Dialogs can be cancelled unless this is set false; every other optional field starts null.
	 */
	boolean cancelable = true;

	AlertParams(Context context) {
		this.context = context;
	}
}
