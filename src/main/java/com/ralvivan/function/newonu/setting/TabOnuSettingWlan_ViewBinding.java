/*
 * Connects the fragment's annotated fields and handlers to the inflated view. The constructor
 * looks up each required view by id and casts it into the fragment's field. For the interactive
 * views it also installs a listener that calls the fragment's matching handler and keeps that view
 * in a field of its own. unbind reverses this: it clears the fragment's fields, then removes each
 * stored listener, and it can run only once per binding.
 */
package com.ralvivan.function.newonu.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvivan.watermelon.R;

public final class TabOnuSettingWlan_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which uses the null to detect a second call.
     */
    private TabOnuSettingWlan target;

    /**
     * Views that received listeners, kept so unbind can remove those listeners after the
     * fragment's fields are cleared.
     */
    private View wlanSwitchView;
    private View authModeView;
    private View togglePwdView;
    private View saveButtonView;
    private View wpsEnableView;
    private View wpsSwitchView;

    /**
     * Must run on the UI thread. Every lookup is required, so a layout missing any of these ids
     * fails here instead of leaving a null field.
     */
    @UiThread
    public TabOnuSettingWlan_ViewBinding(final TabOnuSettingWlan target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the handler, so a lookup or cast failure
        // message points to both.
        view = Utils.findRequiredView(source, R.id.fragOnuSettingWlanSwitch, "field 'fragOnuSettingWlanSwitch' and method 'onCheckedChanged'");
        target.fragOnuSettingWlanSwitch = Utils.castView(view, R.id.fragOnuSettingWlanSwitch, "field 'fragOnuSettingWlanSwitch'", Switch.class);
        wlanSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                // The same fragment method serves four widgets and tells them apart by
                // buttonView's id.
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.svWlanConfig = Utils.findRequiredViewAsType(source, R.id.svWlanConfig, "field 'svWlanConfig'", ScrollView.class);
        target.spWlanWirelessMode = Utils.findRequiredViewAsType(source, R.id.spWlanWirelessMode, "field 'spWlanWirelessMode'", Spinner.class);
        target.spWlanWirelessChannel = Utils.findRequiredViewAsType(source, R.id.spWlanWirelessChannel, "field 'spWlanWirelessChannel'", Spinner.class);
        target.etWlanSsid = Utils.findRequiredViewAsType(source, R.id.etWlanSsid, "field 'etWlanSsid'", EditText.class);
        view = Utils.findRequiredView(source, R.id.spWlanAuthMode, "field 'spWlanAuthMode' and method 'onItemSelected'");
        target.spWlanAuthMode = Utils.castView(view, R.id.spWlanAuthMode, "field 'spWlanAuthMode'", Spinner.class);
        authModeView = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View itemView,
                    int position,
                    long id) {
                // Forwards the new auth position so the fragment can show or hide the password
                // row.
                target.onItemSelected(parent, itemView, position, id);
            }

            // With nothing selected, the password row stays as it is.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        target.etWlanPassword = Utils.findRequiredViewAsType(source, R.id.etWlanPassword, "field 'etWlanPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.togglePwd, "field 'togglePwd' and method 'onCheckedChanged'");
        target.togglePwd = Utils.castView(view, R.id.togglePwd, "field 'togglePwd'", ToggleButton.class);
        togglePwdView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.trPassword = Utils.findRequiredViewAsType(source, R.id.trPassword, "field 'trPassword'", TableRow.class);
        view = Utils.findRequiredView(source, R.id.btnSaveWlanInfo, "field 'btnSaveWlanInfo' and method 'onClick'");
        target.btnSaveWlanInfo = Utils.castView(view, R.id.btnSaveWlanInfo, "field 'btnSaveWlanInfo'", Button.class);
        saveButtonView = view;
        // The debouncing listener drops clicks that arrive in quick succession, so one tap of save
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ckWpsEnable, "field 'ckWpsEnable' and method 'onCheckedChanged'");
        target.ckWpsEnable = Utils.castView(view, R.id.ckWpsEnable, "field 'ckWpsEnable'", CheckBox.class);
        wpsEnableView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.switchWlanWps, "field 'switchWlanWps' and method 'onCheckedChanged'");
        target.switchWlanWps = Utils.castView(view, R.id.switchWlanWps, "field 'switchWlanWps'", Switch.class);
        wpsSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        // Fields without handlers need no stored view, since unbind only has to null them.
        target.trWlanWpsMode = Utils.findRequiredViewAsType(source, R.id.trWlanWpsMode, "field 'trWlanWpsMode'", TableRow.class);
        target.fragOnuSettingWlanConfigContainer = Utils.findRequiredViewAsType(source, R.id.fragOnuSettingWlanConfigContainer, "field 'fragOnuSettingWlanConfigContainer'", TableLayout.class);
    }

    @Override
    public void unbind() {
        TabOnuSettingWlan target = this.target;
        // A second unbind fails fast here, because the stored views were already nulled and the
        // listener calls below would fail on them.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the fragment drop its references to the destroyed view
        // hierarchy.
        target.fragOnuSettingWlanSwitch = null;
        target.svWlanConfig = null;
        target.spWlanWirelessMode = null;
        target.spWlanWirelessChannel = null;
        target.etWlanSsid = null;
        target.spWlanAuthMode = null;
        target.etWlanPassword = null;
        target.togglePwd = null;
        target.trPassword = null;
        target.btnSaveWlanInfo = null;
        target.ckWpsEnable = null;
        target.switchWlanWps = null;
        target.trWlanWpsMode = null;
        target.fragOnuSettingWlanConfigContainer = null;

        ((CompoundButton) wlanSwitchView).setOnCheckedChangeListener(null);
        wlanSwitchView = null;
        ((AdapterView<?>) authModeView).setOnItemSelectedListener(null);
        authModeView = null;
        ((CompoundButton) togglePwdView).setOnCheckedChangeListener(null);
        togglePwdView = null;
        // Each stored view loses its listener so later events from it no longer call into the
        // fragment, and then the view field is cleared.
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
        ((CompoundButton) wpsEnableView).setOnCheckedChangeListener(null);
        wpsEnableView = null;
        ((CompoundButton) wpsSwitchView).setOnCheckedChangeListener(null);
        wpsSwitchView = null;
    }
}
