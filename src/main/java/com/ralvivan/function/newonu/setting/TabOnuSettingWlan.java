/*
 * Presents and edits an ONU's WLAN settings in a fragment. applyMode copies a WlanState into the
 * widgets and keeps its WlanInfo. getChannel later reads the widgets back, validates them, writes
 * them into that same WlanInfo and returns a result code. save then promotes the pending SSID.
 * Toggle and click handlers forward changes to the WlanView received through setPresenter. The
 * ready flag, set at the end of applyMode, keeps handlers silent before the first population and
 * lets lazyLoad start the WlanView only until data has arrived.
 */
package com.ralvivan.function.newonu.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.Unbinder;

import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.function.newonu.Startable;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
import com.ralvivan.watermelon.R;

public final class TabOnuSettingWlan extends OnuBaseFragment implements OnuAuthContract.WlanPresenter {
    /**
     * Result codes of getChannel; only RESULT_OK means the entered values passed validation, and
     * each other code names the check that failed first.
     */
    static final int RESULT_OK = 325;
    static final int ERROR_NO_INFO = 158;
    static final int ERROR_SSID_EMPTY = 500 + 20;
    static final int ERROR_PASSWORD_EMPTY = 100 + 75;
    static final int ERROR_WEP_PASSWORD_LENGTH = 62;
    static final int ERROR_PASSWORD_TOO_SHORT = 1776 - 1000;

    /**
     * Receives user actions; it must be set through setPresenter before ready becomes true,
     * because the handlers call it without a null check once ready.
     */
    private OnuAuthContract.WlanView wlanView;

    @BindView(R.id.fragOnuSettingWlanSwitch)
    Switch fragOnuSettingWlanSwitch;

    @BindView(R.id.svWlanConfig)
    ScrollView svWlanConfig;
    @BindView(R.id.spWlanWirelessMode)
    Spinner spWlanWirelessMode;
    @BindView(R.id.spWlanWirelessChannel)
    Spinner spWlanWirelessChannel;
    @BindView(R.id.etWlanSsid)
    EditText etWlanSsid;
    @BindView(R.id.spWlanAuthMode)
    Spinner spWlanAuthMode;
    @BindView(R.id.etWlanPassword)
    EditText etWlanPassword;
    @BindView(R.id.togglePwd)
    ToggleButton togglePwd;
    @BindView(R.id.trPassword)
    TableRow trPassword;
    @BindView(R.id.btnSaveWlanInfo)
    Button btnSaveWlanInfo;
    @BindView(R.id.ckWpsEnable)
    CheckBox ckWpsEnable;
    @BindView(R.id.switchWlanWps)
    Switch switchWlanWps;
    @BindView(R.id.trWlanWpsMode)
    TableRow trWlanWpsMode;
    @BindView(R.id.fragOnuSettingWlanConfigContainer)
    TableLayout fragOnuSettingWlanConfigContainer;
    Unbinder unbinder;

    /**
     * WLAN record from the last applyMode; getChannel and save change it in place, and getWlanInfo
     * returns this same object.
     */
    private WlanInfo wlanInfo;
    /**
     * False until applyMode has run once; volatile so a write from one thread is seen by handlers
     * and lazyLoad on another.
     */
    private volatile boolean ready;


    /**
     * Maps the mode spinner position to a mode. Positions 0 and 1, and any other value, all give
     * 802.11b, and wirelessModeToPosition turns 802.11b back into 1, so position 0 comes back as 1
     * when applied again.
     */
    private WlanInfo.WirelessMode getWirelessMode() {
        switch (spWlanWirelessMode.getSelectedItemPosition()) {
            default:
            case 0:
            case 1:
                return WlanInfo.WirelessMode.M80211b;
            case 2:
                return WlanInfo.WirelessMode.M80211g;
            case 3:
                return WlanInfo.WirelessMode.M80211n;
            case 4:
                return WlanInfo.WirelessMode.M80211gn;
            case 5:
                return WlanInfo.WirelessMode.M80211bgn;
        }

    }

    /**
     * Inverse of authModeToPosition: positions 1 to 4 pick WPA2, WPA, WEP 64-bit and open, while 0
     * and anything else give mixed WPA/WPA2; onItemSelected relies on open being position 4.
     */
    private WlanInfo.AuthMode getAuthMode() {

        switch (spWlanAuthMode.getSelectedItemPosition()) {
            case 1:
                return WlanInfo.AuthMode.WPA2PSK;
            case 2:
                return WlanInfo.AuthMode.WPAPSK;
            case 3:
                return WlanInfo.AuthMode.WEP64Bits;
            case 4:
                return WlanInfo.AuthMode.OPEN;
            case 0:
            default:
                return WlanInfo.AuthMode.WPAPSKWPA2PSK;
        }
    }

    /**
     * Spinner position for an auth mode, e.g. OPEN gives 4, the position that hides the password
     * row.
     */
    private int authModeToPosition(WlanInfo.AuthMode authMode) {
        switch (authMode) {
            case OPEN:
                return 4;
            case WPA2PSK:
                return 1;
            case WPAPSK:
                return 2;
            case WEP64Bits:
                return 3;
            case WPAPSKWPA2PSK:
            default:
                return 0;
        }
    }

    /**
     * Spinner position for a wireless mode: b, g, n, gn and bgn take 1 to 5, and any other value
     * falls back to 0.
     */
    private int wirelessModeToPosition(WlanInfo.WirelessMode wirelessMode) {
        switch (wirelessMode) {

            case M80211b:
                return 1;
            case M80211g:
                return 2;
            case M80211n:
                return 3;
            case M80211gn:
                return 4;
            case M80211bgn:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the config area's space in the layout while the WLAN is
     * off.
     */
    private void setConfigVisible(boolean visible) {
        svWlanConfig.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * GONE collapses the WPS mode row so the table closes up when WPS is off.
     */
    private void setWpsVisible(boolean visible) {
        trWlanWpsMode.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates with attachToRoot false because the fragment returns the view rather than
        // adding it; the Unbinder is kept for onDestroyView.
        View root = inflater.inflate(R.layout.frag_onusetting_wlan, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    /**
     * Pushes a state into the widgets, and the state's info must be non-null. The channel number
     * is used directly as the spinner position, e.g. channel 6 selects the seventh item. On the
     * first call ready is still false, so the setChecked calls here never reach the WlanView.
     * ready turns true only after every widget and visibility matches the state.
     */
    @Override
    public void applyMode(WlanPresenter.WlanState wlanState) {
        boolean enabled = wlanState.enabled;
        wlanInfo = wlanState.info;
        boolean wpsEnabled = wlanState.wpsEnabled;
        boolean modeEnabled = wlanState.modeEnabled;
        fragOnuSettingWlanSwitch.setChecked(enabled);
        WlanInfo.WirelessMode wirelessMode = wlanInfo.wirelessMode;
        int channel = wlanInfo.channel;
        String ssid = wlanInfo.ssid;
        WlanInfo.AuthMode authMode = wlanInfo.authMode;
        String password = wlanInfo.password;
        spWlanWirelessMode.setSelection(wirelessModeToPosition(wirelessMode));
        spWlanWirelessChannel.setSelection(channel);
        etWlanSsid.setText(ssid);
        spWlanAuthMode.setSelection(authModeToPosition(authMode));
        etWlanPassword.setText(password);
        ckWpsEnable.setChecked(wpsEnabled);
        switchWlanWps.setChecked(modeEnabled);
        setConfigVisible(enabled);
        setWpsVisible(wpsEnabled);
        ready = true;
    }

    /**
     * Stores the WlanView that receives this fragment's events.
     */
    @Override
    public void setPresenter(OnuAuthContract.WlanView wlanView) {
        this.wlanView = wlanView;
    }

    /**
     * Creates a WlanPresenter for this fragment and its activity; the instance is not kept in a
     * field here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        new WlanPresenter(this, getActivity());
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Validates the entered settings, stores them into the current WLAN info
     * and returns a result code.
     */
    @Override
    public int getChannel() {
        // Without a prior applyMode there is nothing to update, so this returns before any widget
        // is read.
        if (null == wlanInfo)
            return ERROR_NO_INFO;
        WlanInfo.WirelessMode newWirelessMode = getWirelessMode();
        int newChannel = spWlanWirelessChannel.getSelectedItemPosition();
        WlanInfo.AuthMode newAuthMode = getAuthMode();
        String newSsid = etWlanSsid.getText().toString();
        String newPassword = etWlanPassword.getText().toString();

        if (TextUtils.isEmpty(newSsid))
            return ERROR_SSID_EMPTY;

        // Mode, channel, SSID and auth are written before any password check, so a password error
        // still leaves these changed in wlanInfo; the SSID goes into newSsid and becomes ssid only
        // in save.
        wlanInfo.authMode = newAuthMode;
        wlanInfo.newSsid = newSsid;
        wlanInfo.wirelessMode = newWirelessMode;
        wlanInfo.channel = newChannel;

        // Open networks need no password, so the stored password is left as it was.
        if (newAuthMode == WlanInfo.AuthMode.OPEN)
            return RESULT_OK;

        if (TextUtils.isEmpty(newPassword))
            return ERROR_PASSWORD_EMPTY;

        // WEP 64-bit accepts only 5 or 10 characters, e.g. a 7-character entry returns
        // ERROR_WEP_PASSWORD_LENGTH.
        if (newAuthMode == WlanInfo.AuthMode.WEP64Bits)
            if (!(newPassword.length() == 10) && !(newPassword.length() == 5))
                return ERROR_WEP_PASSWORD_LENGTH;

        // Other secured modes need at least 8 characters, e.g. "abc12" under WPA2 returns
        // ERROR_PASSWORD_TOO_SHORT.
        if (newAuthMode != WlanInfo.AuthMode.WEP64Bits && newPassword.length() < 8)
            return ERROR_PASSWORD_TOO_SHORT;

        // The password is stored only after every check has passed.
        wlanInfo.password = newPassword;

        return RESULT_OK;
    }

    /**
     * Requires wlanInfo from applyMode; it copies whatever getChannel last put in newSsid.
     */
    @Override
    public void save() {
        // the pending SSID becomes the current one
        wlanInfo.ssid = wlanInfo.newSsid;
    }

    /**
     * Unbinds after super so the widget fields are cleared once the view is torn down; a second
     * unbind throws.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public WlanInfo getWlanInfo() {
        return wlanInfo;
    }

    /**
     * Starts the WlanView only while no data has been applied, a WlanView is set and the tab is
     * visible; after applyMode, later visibility changes do nothing.
     */
    @Override
    protected void lazyLoad(boolean visiableToUser) {
        Startable startable = null;
        if (!ready && null != (startable = wlanView) && visiableToUser) {
            startable.start();
        }
    }

    /**
     * One handler serves four compound buttons, ignored until ready. The three settings toggles
     * forward to the WlanView and update visibility, and the password toggle only changes how the
     * text is shown.
     */
    @OnCheckedChanged({R.id.fragOnuSettingWlanSwitch, R.id.ckWpsEnable, R.id.switchWlanWps, R.id.togglePwd})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!ready)
            return;
        switch (buttonView.getId()) {
            case R.id.fragOnuSettingWlanSwitch:
                wlanView.switchWlan(isChecked);
                setConfigVisible(isChecked);
                break;
            case R.id.ckWpsEnable:
                wlanView.switchWps(isChecked);
                setWpsVisible(isChecked);
                break;
            case R.id.switchWlanWps:
                wlanView.switchWlanMode(isChecked);
                break;
            case R.id.togglePwd:
                // Checked shows the password as plain text; setting the selection to the text
                // length puts the cursor back at the end after the switch.
                etWlanPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                etWlanPassword.setSelection(etWlanPassword.getText().length());
                break;
        }
    }

    /**
     * Save is forwarded only after the first applyMode.
     */
    @OnClick({R.id.btnSaveWlanInfo})
    public void onClick(View view) {
        if (!ready)
            return;
        switch (view.getId()) {
            case R.id.btnSaveWlanInfo:
                wlanView.saveWlanConfig();
        }
    }

    /**
     * Hides the password row at position 4 (OPEN). It is not gated on ready, so it also runs when
     * applyMode sets the auth spinner.
     */
    @OnItemSelected({R.id.spWlanAuthMode})
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        trPassword.setVisibility(position == 4 ? View.GONE : View.VISIBLE);
    }
}
