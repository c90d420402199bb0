package com.ralvivan.function.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.i0;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * Routes content, menu and lifecycle calls through an AppCompatDelegate so this framework
 * PreferenceActivity can use a support action bar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * The delegate is created on first use, so any override that runs before onCreate still finds
     * one.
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

    public void setSupportActionBar(@i0 Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams lp) {
        getDelegate().a(v, lp);
    }
    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }
    @Override
    public void invalidateOptionsMenu() {
        getDelegate().g();
    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        getDelegate().onConfigurationChanged(config);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls come before super.onCreate, so the saved state reaches the delegate
        // before the framework's own onCreate runs. Keep this order.
        getDelegate().f();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        // Teardown calls super first and the delegate after, the reverse of the order in onCreate.
        super.onDestroy();
        getDelegate().i();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().j();
    }
    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().l();
    }
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().d(layoutResID);
    }
    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        getDelegate().b(view, lp);
    }
}
