/*
 * Builds the ONU auth settings page. It shows either EPON MAC inputs or GPON SN inputs according
 * to OnuState's mode, always shows the LOID fields, and shows a password row only when the boot
 * config's software extra string contains a fixed marker. Focusing an input shows only that
 * group's apply button. A debounced click on that button runs the group's getter, and a non-null
 * result is handed to the AuthInfoView stored by setPresenter. onActivityCreated constructs a
 * ConfigPresenter with this fragment and its activity. lazyLoad starts the stored view once, the
 * first time the page is visible after a view has been set.
 */
package com.ralvivan.function.newonu.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.onu.state.OnuState;

import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.function.newonu.boot.BootOnuConfigStore;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.listener.DebouncedClickListener;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Auth settings page. It implements AuthInfoPresenter and passes validated input to the
 * AuthInfoView that setPresenter stores in presenter.
 */
public class OnuAuthFragment extends OnuBaseFragment implements View.OnFocusChangeListener, OnuAuthContract.AuthInfoPresenter {
    private static final String TAG = OnuAuthFragment.class.getName();
    private View rootView = null;
    private TextView onuTypeText = null;
    private CheckBox elinkCheckBox;
    private EditText loidEdit = null;
    private EditText loidPwdEdit = null;
    private EditText macEdit = null;
    private EditText passwordEdit = null;
    private EditText snEdit = null;
    private EditText snPwdEdit = null;
    private Button loidButton = null;
    private Button macButton = null;
    private Button passwordButton = null;
    private Button snButton = null;
    private Button resetButton = null;
    private LinearLayout macLayout = null;
    private LinearLayout passwordLayout = null;
    private LinearLayout snLayout = null;
    /**
     * Null until setPresenter runs. lazyLoad starts nothing while this field is null.
     */
    private OnuAuthContract.AuthInfoView presenter;
    /**
     * Set after the first start call, so later visibility changes never start the view a second
     * time.
     */
    private boolean started = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_onusetting_auth, container, false);
        loidEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_loid);
        loidPwdEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_loidpwd);
        macEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_mac);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_password);
        snEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_sn_sn);
        snPwdEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_sn_pwd);
        loidButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_loid);
        macButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_mac);
        passwordButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_password);
        resetButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_reset);
        snButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_sn);
        macLayout = (LinearLayout) rootView.findViewById(R.id.ll_frag_onusetting_mac);
        passwordLayout = (LinearLayout) rootView.findViewById(R.id.ll_frag_onusetting_password);
        snLayout = (LinearLayout) rootView.findViewById(R.id.ll_frag_onusetting_sn);
        onuTypeText = (TextView) rootView.findViewById(R.id.tv_frag_onusetting_onu_type);
        // Mode 0 means private preferences for this activity. The checkbox listener below writes
        // through this same instance.
        final SharedPreferences prefs = getActivity().getPreferences(0);
        elinkCheckBox = rootView.findViewById(R.id.checkboxELink);
        // The listener is attached before setChecked restores the saved value. When the saved
        // value is true, the restore changes the state and fires the listener once, which writes
        // true back.
        elinkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes to storage synchronously on the calling thread, and its boolean
                // result is ignored.
                prefs.edit().putBoolean("isELink", isChecked).commit();
            }
        });
        elinkCheckBox.setChecked(prefs.getBoolean("isELink", false));

        // Any mode other than EPON or GPON throws, so the page can only be built in one of those
        // two modes. Each branch hides the other mode's group and relies on the layout for the
        // default visibility of the group it keeps.
        switch (OnuState.getInstance().getMode()) {
            case EPON:
                onuTypeText.setText("EPON");
                snLayout.setVisibility(View.GONE);
                break;
            case GPON:
                onuTypeText.setText("GPON");
                macLayout.setVisibility(View.GONE);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        // The password row needs a non-empty extra string that contains the marker; a null or
        // empty extra hides the row.
        String softwareExtra = BootOnuConfigStore.getInstance().getConfig().getSoftwareExtra();
        if (!TextUtils.isEmpty(softwareExtra) && softwareExtra.contains("CMCC")) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }
        // All six edits share this fragment as their focus listener, and onFocusChange dispatches
        // on the view id.
        macEdit.setOnFocusChangeListener(this);
        loidEdit.setOnFocusChangeListener(this);
        loidPwdEdit.setOnFocusChangeListener(this);
        snEdit.setOnFocusChangeListener(this);
        snPwdEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);

        snButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        loidButton.setOnClickListener(clickListener);
        macButton.setOnClickListener(clickListener);
        passwordButton.setOnClickListener(clickListener);
        // The return value of the base onCreateView is ignored, and the locally inflated rootView
        // is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void setPresenter(OnuAuthContract.AuthInfoView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setMacInfo(EponAuthInfo info) {
        if (info != null) {
            String mac = info.getMac();
            macEdit.setText(mac);
        }
    }

    @Override
    public void setSnInfo(GponAuthInfo info) {
        if (info != null) {
            String sn = info.getSn();
            String passwrod = info.getPassword();
            snEdit.setText(sn);
            snPwdEdit.setText(passwrod);
        }
    }

    @Override
    public void setLoidInfo(LoidAuthInfo info) {
        String loid = info.getLoid();
        String password = info.getPassword();
        loidEdit.setText(loid);
        loidPwdEdit.setText(password);

    }

    @Override
    public void setPonMode(PonType ponMode) {

        // Unlike onCreateView, this sets both groups explicitly, so it can switch modes after the
        // page exists. A null ponMode throws NullPointerException at the switch.
        switch (ponMode) {
            case EPON:
                macLayout.setVisibility(View.VISIBLE);
                snLayout.setVisibility(View.GONE);
                break;
            case GPON:
                macLayout.setVisibility(View.GONE);
                snLayout.setVisibility(View.VISIBLE);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void setPassword(String password) {
        passwordEdit.setText(password);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The constructed ConfigPresenter is not kept in a field here. It is created before
        // super.onActivityCreated runs.
        new ConfigPresenter(this, getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The null checks let this run even before onCreateView has bound the buttons.
     */
    private void hideButtons() {
        if (loidButton != null)
            loidButton.setVisibility(View.GONE);
        if (macButton != null)
            macButton.setVisibility(View.GONE);
        if (snButton != null)
            snButton.setVisibility(View.GONE);
        if (passwordButton != null)
            passwordButton.setVisibility(View.GONE);
    }

    /**
     * Returns null after showing a dialog when the text is empty or fails StorageUtils.isMacAddress.
     * Callers treat null as already reported.
     */
    @Override
    public EponAuthInfo getMacInfo() {
        Editable macText = macEdit.getText();
        if (TextUtils.isEmpty(macText) || !StorageUtils.isMacAddress(macText.toString())) {
            StorageUtils.showMessageDialog(getActivity(),
                    getString(R.string.idPrompt),
                    getString(R.string.id_InputCorrectMAC));
            return null;
        }
        return new EponAuthInfo(macText.toString());
    }

    @Override
    public GponAuthInfo getSnInfo() {

        Editable snText = snEdit.getText();
        Editable pwdText = snPwdEdit.getText();
        // Text shorter than 12 characters is rejected first, which also keeps substring(4) below
        // within range.
        if (TextUtils.isEmpty(snText) || snText.length() < 12) {
            StorageUtils.showMessageDialog(getActivity(),
                    getString(R.string.idPrompt),
                    getString(R.string.id_InputCorrectSN));
            return null;
        }
        // after the first 4 characters, exactly 8 uppercase hex digits are expected
        String sub = snText.toString().substring(4);
        // This counts single-character matches anywhere in the tail, not one contiguous run. For
        // "ABCD1234ABCD" the tail "1234ABCD" gives 8 and passes, and "ABCD1234abcd" gives 4 and
        // fails. The first four characters are not checked.
        int count = 0;
        Matcher matcher = hexCharPattern.matcher(sub);
        while (matcher.find()) {
            count++;
        }
        if (count != 8) {
            StorageUtils.showMessageDialog(getActivity(),
                    getString(R.string.idPrompt),
                    getString(R.string.id_InputCorrectSN));
            return null;
        }
        // An empty SN password is accepted and passed as null. A password of 1 to 10 characters is
        // kept as typed. A password of 11 or more characters shows a dialog and returns null.
        if (TextUtils.isEmpty(pwdText)) {
            return new GponAuthInfo(snText.toString(), null);
        } else if (pwdText.length() <= 10) {
            return new GponAuthInfo(snText.toString(), pwdText.toString());
        } else {
            StorageUtils.showMessageDialog(getActivity(),
                    getString(R.string.idPrompt),
                    getString(R.string.id_InputCorrectSNPwd));
            return null;
        }


    }

    /**
     * Each find matches one uppercase hex character, so lowercase a-f is never counted.
     */
    private static Pattern hexCharPattern = Pattern.compile("[0-9A-F]");

    @Override
    public String getPassword() {

        Editable passwordText = passwordEdit.getText();
        // Only emptiness is checked, so any non-empty text is returned exactly as typed.
        if (TextUtils.isEmpty(passwordText)) {
            StorageUtils.showMessageDialog(getActivity(), getString(R.string.idPrompt), getString(R.string.id_PasswordNotAllowNull));
            return null;
        }

        return passwordText.toString();
    }

    @Override
    public LoidAuthInfo getLoidInfo() {

        Editable loidText = loidEdit.getText();
        Editable pwdText = loidPwdEdit.getText();
        // Only the LOID itself is required. An empty LOID shows a dialog and returns null.
        if (TextUtils.isEmpty(loidText)) {
            StorageUtils.showMessageDialog(getActivity(), getString(R.string.idPrompt), getString(R.string.id_LOIDNotAllowNull));
            return null;
        }
        // The LOID password is optional, and empty text becomes null rather than an empty string.
        if (TextUtils.isEmpty(pwdText)) {
            return new LoidAuthInfo(loidText.toString(), null);
        }
        return new LoidAuthInfo(loidText.toString(), pwdText.toString());

    }


    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        // All three conditions must hold. If the page becomes visible before setPresenter runs,
        // nothing starts, and a later visible call can still start the view.
        if (isVisibleToUser && !started && presenter != null) {
            presenter.start();
            started = true;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing, so the last group's button stays visible until another
        // registered field gains focus.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.et_frag_onusetting_mac:
                    Logger.log(TAG, "click mac");
                    hideButtons();
                    macButton.setVisibility(View.VISIBLE);
                    break;
                // Both fields of a pair show the same button, so moving between a value and its
                // password keeps a single button shown.
                case R.id.et_frag_onusetting_loidpwd:
                case R.id.et_frag_onusetting_loid:
                    Logger.log(TAG, "click loid");
                    hideButtons();
                    loidButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.et_frag_onusetting_sn_pwd:
                case R.id.et_frag_onusetting_sn_sn:
                    Logger.log(TAG, "click sn");
                    hideButtons();
                    snButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.et_frag_onusetting_password:
                    hideButtons();
                    passwordButton.setVisibility(View.VISIBLE);
                    break;
                // Only the six edits registered in onCreateView should reach this switch. Any
                // other view given this listener throws.
                default:
                    throw new UnsupportedOperationException();
            }

        }

    }

    /**
     * Each apply button first runs its group's getter. A null result means the getter has already
     * shown a dialog, so the click ends without calling the view.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.btn_frag_onusetting_reset:
                    // reset goes straight to the view with no validation of the form.
                    presenter.reset();
                    break;
                case R.id.btn_frag_onusetting_loid:
                    LoidAuthInfo loidAuthInfo = getLoidInfo();
                    if (loidAuthInfo == null)
                        return;
                    presenter.showLoidInfo(loidAuthInfo);
                    break;
                case R.id.btn_frag_onusetting_mac:
                    EponAuthInfo eponAuthInfo = getMacInfo();
                    if (eponAuthInfo == null)
                        return;
                    presenter.showMacInfo(eponAuthInfo);
                    break;
                case R.id.btn_frag_onusetting_sn:
                    GponAuthInfo gponAuthInfo = getSnInfo();
                    if (gponAuthInfo == null)
                        return;
                    presenter.showSnInfo(gponAuthInfo);
                    break;
                case R.id.btn_frag_onusetting_password:
                    String passwordInfo = getPassword();
                    if (passwordInfo == null)
                        return;
                    presenter.showPassword(passwordInfo);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    };


}
