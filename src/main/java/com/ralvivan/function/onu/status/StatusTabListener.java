/*
 * On selection, the fragment replaces whatever is in fl_onu_tab_content, within the transaction
 * that ActionBar supplies and commits. Unselecting needs no step, because the next selection's
 * replace removes this page; reselecting keeps the page as it is.
 */
package com.ralvivan.function.onu.status;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.ralvivan.watermelon.R;

/** Shows its fragment in the screen's tab container while its tab is selected. */
public class StatusTabListener implements ActionBar.TabListener {
    private final Fragment fragment;

    public StatusTabListener(Activity activity, Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.replace(R.id.fl_onu_tab_content, fragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
