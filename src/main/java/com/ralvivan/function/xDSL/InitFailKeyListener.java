/*
 * Key listener for the init-failure dialog: back or enter on key-down dismisses it and waits for
 * modem shutdown through InitFailDialog.dismissAndExit.
 */
package com.ralvivan.function.xDSL;

import android.content.DialogInterface;
import android.view.KeyEvent;

class InitFailKeyListener implements DialogInterface.OnKeyListener {
	
	final InitFullHooks.InitFailDialog owner;

	InitFailKeyListener(InitFullHooks.InitFailDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Every key-down is consumed, so other keys do nothing while the dialog is up; key-up
		// events pass through.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ENTER:
				owner.dismissAndExit();
				break;
			default:
				break;
			}
			return true;
		}
	}

}
