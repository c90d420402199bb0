/*
 * Every subclass screen inherits this onCreate, so each must call super.onCreate for the
 * keep-screen-on setting to apply.
 */
package com.ralvivan.function.base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.function.util.StorageUtils;

/**
 * Base of the function screens. It keeps the screen on when the software settings ask for it.
 */
public abstract class BaseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The setting is checked once per onCreate, so a change affects screens created
		// afterwards, not screens already open.
		if (StorageUtils.isKeepScreenOn(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
