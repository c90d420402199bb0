/*
 * OK button of the init-failure dialog; it takes the same path as back or enter, dismissing the
 * dialog and waiting for modem shutdown.
 */
package com.ralvivan.function.xDSL;

import android.content.DialogInterface;

class InitFailOkListener implements DialogInterface.OnClickListener {
	
	final InitFullHooks.InitFailDialog owner;
	
	InitFailOkListener(InitFullHooks.InitFailDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dismissAndExit();
	}

}
