package com.ralvivan.function.util.ui.activity;

import android.view.View;

/**
 * Click listener of an entry in RootActivity's more or tools popup.
 */
public interface TitlebarMenuClickListener extends View.OnClickListener {
}
