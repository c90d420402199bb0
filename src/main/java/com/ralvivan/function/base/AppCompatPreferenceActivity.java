/*
 * Gives a framework PreferenceActivity the AppCompat action bar and view handling. Content, menu,
 * title, configuration and lifecycle calls are routed through one lazily created
 * AppCompatDelegate. Subclasses use getSupportActionBar and setSupportActionBar just as they would
 * in an AppCompatActivity.
 */
package com.ralvivan.function.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * Created on first use and kept for the life of the activity; the null argument means no
     * AppCompat callback is registered.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams lp) {
        getDelegate().addContentView(v, lp);
    }
    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }
    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        getDelegate().onConfigurationChanged(config);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed, and the delegate created, before super.onCreate.
        // Otherwise views inflated afterwards would miss the AppCompat substitutions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        // For teardown calls the framework runs first and the delegate follows.
        super.onDestroy();
        getDelegate().onDestroy();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the support action bar title in step with the activity title.
        getDelegate().setTitle(title);
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Content goes through the delegate so it is placed inside the delegate's decor, below the
        // support action bar, rather than straight into the window.
        getDelegate().setContentView(layoutResID);
    }
    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        getDelegate().setContentView(view, lp);
    }
}
