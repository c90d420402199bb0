/*
 * Edits an ONU's VoIP settings through one of three protocol forms (IMSSIP, SIP, H.248). Each form
 * is inflated once, and the protocol spinner swaps it into a container. A single VoipConfig is
 * shared by all paths. The spinner listeners write the protocol and the H.248 uniform flag into
 * it, applyPon replaces it with the loaded config and copies its values into every form, and
 * buildVoipConfig writes the visible form's text back into it when Save is pressed. lazyLoad
 * starts the presenter when the page becomes visible and stops it when hidden, and the presenter
 * receives the built config through showPonInfo.
 */
package com.ralvivan.function.newonu.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.function.newonu.Startable;
import com.ralvivan.function.util.ToastUtil;
import com.ralvivan.support.openapi.onu.bean.VoipCommonConfig;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;
import com.ralvivan.support.util.ListenerGuard;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

/**
 * Fragment side of the PON contract: it is handed a PonView through setPresenter and receives a
 * loaded config through applyPon.
 */
public final class VoipSettingFragment extends OnuBaseFragment implements OnuAuthContract.PonPresenter
        , View.OnClickListener {

    private static String TAG = VoipSettingFragment.class.getName();

    /**
     * Set only through setPresenter, which stores the ListenerGuard-wrapped object; lazyLoad and
     * onClick call it through this field.
     */
    private OnuAuthContract.PonView presenter;

    /**
     * Working config shared by the spinner listeners, applyPon and buildVoipConfig. It is created
     * empty in onCreateView and replaced as a whole by applyPon, so an old reference held
     * elsewhere no longer receives the form's values.
     */
    private VoipConfig voipConfig;

    // views
    private Spinner protocolSpinner;

    /**
     * Host for the protocol view currently shown; the protocol spinner listener fills it.
     */
    private FrameLayout container;

    // protocol-specific views
    private View imssipView;
    /**
     * The protocol views are inflated once in onCreateView and kept for the fragment's life, so
     * text typed into one form is still there after switching to another protocol and back.
     */
    private View sipView;
    private View h248View;

    private Button saveButton;

    // imssip view's component
    private EditText imssipRegistrarServer;
    private EditText imssipRegistrarServerPort;
    private EditText imssipProxyServer;
    private EditText imssipProxyPort;
    private EditText imssipOutboundProxyServer;
    private EditText imssipOutboundProxyPort;
    private EditText imssipDisplayNumber;
    private EditText imssipDisplayName;
    private EditText imssipAccount;
    private EditText imssipPassword;
    private EditText imssipPrePrxServer;
    private EditText imssipDomainName;
    private CheckBox imssipEnablePort;
    // sip view's component
    private EditText sipRegistrarServer;
    private EditText sipRegistrarServerPort;
    private EditText sipProxyServer;
    private EditText sipProxyPort;
    private EditText sipOutboundProxyServer;
    private EditText sipOutboundProxyPort;
    private EditText sipDisplayName;
    private EditText sipAccount;
    private EditText sipPassword;
    private EditText sipPrePrxServer;
    private CheckBox sipEnablePort;
    // h248 view's component
    private EditText h248DeviceId;
    private EditText h248MgPort;
    private EditText h248MgIpServer;
    private EditText h248ControlerPort;
    private EditText h248SbMgIpServer;
    private EditText h248SbControlerPort;
    private Spinner ephemeralTermIdUniformSpinner;
    private EditText h248EphemeralTermIdNum;
    private EditText h248PhysicalTermId;

    /**
     * Attaches the two spinner listeners and the Save click. It must run after bindViews, because
     * every field it touches is assigned there.
     */
    private void bindListeners() {
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is matched by the array's string, not by its index. Any string
                // other than IMSSIP or H.248 falls through to SIP.
                String[] voipProtocol = getResources().getStringArray(R.array.strArrayOnuVoipProtocol);
                // The protocol views were inflated without a parent, so they carry no container
                // layout params; these make the chosen view fill the container.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                View selectView = null;
                VoipCommonConfig.VoipProtocol protocol = null;
                switch (voipProtocol[i]) {
                    case "IMSSIP":
                        selectView = imssipView;
                        protocol = VoipCommonConfig.VoipProtocol.IMSSIP;
                        break;
                    case "H.248":
                        selectView = h248View;
                        protocol = VoipCommonConfig.VoipProtocol.H248;
                        break;
                    case "SIP":
                    default:
                        selectView = sipView;
                        protocol = VoipCommonConfig.VoipProtocol.SIP;
                        break;
                }
                // The protocol stored here decides which form buildVoipConfig reads. For example,
                // picking H.248 makes Save validate and copy only the H.248 fields.
                voipConfig.setProtocol(protocol);
                // Removes the previously shown protocol view before adding the new one; addView
                // rejects a view that is still attached to a parent.
                for (int j = 0; j < container.getChildCount(); j++) {
                    container.removeViewAt(j);
                }
                container.addView(selectView, layoutParams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ephemeralTermIdUniformSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean isEphemeralTermIdUniform = true;
                // Position 0 means not uniform and 1 means uniform, the same mapping applyPon uses
                // when it selects a position. The spinner is expected to offer exactly these two
                // entries, since any other position throws.
                switch (position) {
                    case 0:
                        isEphemeralTermIdUniform = false;
                        break;
                    case 1:
                        isEphemeralTermIdUniform = true;
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                voipConfig.setH248EphemeralTermIdUniform(isEphemeralTermIdUniform);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // onClick is the only click handler registered, and it accepts just the Save button's id.
        saveButton.setOnClickListener(this);
    }

    /**
     * Validates the form for the config's current protocol and copies it into the shared
     * voipConfig, returning that same object rather than a copy. It returns null after a toast
     * when any field of that form is empty, and null when no config exists. Fields of the other
     * two protocols are left as they were; for example, H.248 values set by applyPon stay
     * untouched when SIP is saved.
     */
    private VoipConfig buildVoipConfig() {
        VoipConfig config = null;
        // A null config skips the switch entirely, so the method returns that null.
        if ((config = this.voipConfig) != null)
            switch (config.getProtocol()) {
                case SIP:
                    Editable registrarServerText = sipRegistrarServer.getText();
                    Editable registrarServerPortText = sipRegistrarServerPort.getText();
                    Editable proxyServerText = sipProxyServer.getText();
                    Editable proxyPortText = sipProxyPort.getText();
                    Editable outboundProxyServerText = sipOutboundProxyServer.getText();
                    Editable outboundProxyPortText = sipOutboundProxyPort.getText();
                    Editable displayNameText = sipDisplayName.getText();
                    Editable accountText = sipAccount.getText();
                    Editable passwordText = sipPassword.getText();
                    Editable prePrxServerText = sipPrePrxServer.getText();

                    // Only emptiness is checked. Port text that is not a decimal int makes
                    // Integer.parseInt below throw NumberFormatException, and nothing here catches
                    // it.
                    if (TextUtils.isEmpty(registrarServerText) ||
                            TextUtils.isEmpty(registrarServerPortText) ||
                            TextUtils.isEmpty(proxyServerText) ||
                            TextUtils.isEmpty(proxyPortText) ||
                            TextUtils.isEmpty(outboundProxyServerText) ||
                            TextUtils.isEmpty(outboundProxyPortText) ||
                            TextUtils.isEmpty(displayNameText) ||
                            TextUtils.isEmpty(accountText) ||
                            TextUtils.isEmpty(passwordText) ||
                            TextUtils.isEmpty(prePrxServerText)
                    ) {
                        // The toast says parameters may not be empty. Returning null stops onClick
                        // from sending anything to the presenter.
                        ToastUtil.show(getActivity(), "参数不能有空值");
                        return null;
                    }

                    voipConfig.setRegistrarServer(registrarServerText.toString());
                    voipConfig.setRegistrarServerPort(Integer.parseInt(registrarServerPortText.toString()));
                    voipConfig.setSipProxyAddr(proxyServerText.toString());
                    voipConfig.setSipProxyPort(Integer.parseInt(proxyPortText.toString()));
                    voipConfig.setSipOutboundProxyAddr(outboundProxyServerText.toString());
                    voipConfig.setSipOutboundProxyPort(Integer.parseInt(outboundProxyPortText.toString()));
                    voipConfig.setSipDisplayName(displayNameText.toString());
                    voipConfig.setSipAuthenticationName(accountText.toString());
                    voipConfig.setSipPassword(passwordText.toString());
                    voipConfig.setSipPrePrxServer(prePrxServerText.toString());
                    // The enable-port flag is read only from this protocol's checkbox, while
                    // applyPon writes the one stored flag into both the SIP and IMSSIP checkboxes.
                    voipConfig.setPortEnabled(sipEnablePort.isChecked());
                    break;
                case IMSSIP:
                    Editable ims_RegistrarServerText = imssipRegistrarServer.getText();
                    Editable ims_RegistrarServerPortText = imssipRegistrarServerPort.getText();
                    Editable ims_ProxyServerText = imssipProxyServer.getText();
                    Editable ims_ProxyPortText = imssipProxyPort.getText();
                    Editable ims_OutboundProxyServerText = imssipOutboundProxyServer.getText();
                    Editable ims_OutboundProxyPortText = imssipOutboundProxyPort.getText();
                    Editable ims_DisplayNumberText = imssipDisplayNumber.getText();
                    Editable ims_DisplayNameText = imssipDisplayName.getText();
                    Editable ims_AccountText = imssipAccount.getText();
                    Editable ims_PasswordText = imssipPassword.getText();
                    Editable ims_PrePrxServerText = imssipPrePrxServer.getText();
                    Editable ims_DomainNameText = imssipDomainName.getText();

                    // IMSSIP requires two fields more than SIP: the display number and the domain
                    // name.
                    if (TextUtils.isEmpty(ims_RegistrarServerText) ||
                            TextUtils.isEmpty(ims_RegistrarServerPortText) ||
                            TextUtils.isEmpty(ims_ProxyServerText) ||
                            TextUtils.isEmpty(ims_ProxyPortText) ||
                            TextUtils.isEmpty(ims_OutboundProxyServerText) ||
                            TextUtils.isEmpty(ims_OutboundProxyPortText) ||
                            TextUtils.isEmpty(ims_DisplayNumberText) ||
                            TextUtils.isEmpty(ims_DisplayNameText) ||
                            TextUtils.isEmpty(ims_AccountText) ||
                            TextUtils.isEmpty(ims_PasswordText) ||
                            TextUtils.isEmpty(ims_PrePrxServerText) ||
                            TextUtils.isEmpty(ims_DomainNameText)
                    ) {
                        ToastUtil.show(getActivity(), "参数不能有空值");
                        return null;
                    }

                    voipConfig.setRegistrarServer(ims_RegistrarServerText.toString());
                    voipConfig.setRegistrarServerPort(Integer.parseInt(ims_RegistrarServerPortText.toString()));
                    voipConfig.setSipProxyAddr(ims_ProxyServerText.toString());
                    voipConfig.setSipProxyPort(Integer.parseInt(ims_ProxyPortText.toString()));
                    voipConfig.setSipOutboundProxyAddr(ims_OutboundProxyServerText.toString());
                    voipConfig.setSipOutboundProxyPort(Integer.parseInt(ims_OutboundProxyPortText.toString()));
                    voipConfig.setBasicSipDisplayNumber(ims_DisplayNumberText.toString());
                    voipConfig.setSipDisplayName(ims_DisplayNameText.toString());
                    voipConfig.setSipAuthenticationName(ims_AccountText.toString());
                    voipConfig.setSipPassword(ims_PasswordText.toString());
                    voipConfig.setSipPrePrxServer(ims_PrePrxServerText.toString());
                    voipConfig.setAdvancedSipDomain(ims_DomainNameText.toString());
                    voipConfig.setPortEnabled(imssipEnablePort.isChecked());
                    break;
                // H.248 has no checkbox. Its uniform flag is not read here because the spinner
                // listener already writes it into voipConfig on each selection.
                case H248:
                    Editable h248DeviceIdText = h248DeviceId.getText();
                    Editable h248MgPortText = h248MgPort.getText();
                    Editable h248MgIpServerText = h248MgIpServer.getText();
                    Editable h248ControlerPortText = h248ControlerPort.getText();
                    Editable h248SbMgIpServerText = h248SbMgIpServer.getText();
                    Editable h248SbControlerPortText = h248SbControlerPort.getText();
                    Editable h248EphemeralTermIdNumText = h248EphemeralTermIdNum.getText();
                    Editable h248PhysicalTermIdText = h248PhysicalTermId.getText();

                    if (TextUtils.isEmpty(h248DeviceIdText) ||
                            TextUtils.isEmpty(h248MgPortText) ||
                            TextUtils.isEmpty(h248MgIpServerText) ||
                            TextUtils.isEmpty(h248ControlerPortText) ||
                            TextUtils.isEmpty(h248SbMgIpServerText) ||
                            TextUtils.isEmpty(h248SbControlerPortText) ||
                            TextUtils.isEmpty(h248EphemeralTermIdNumText) ||
                            TextUtils.isEmpty(h248PhysicalTermIdText)
                    ) {
                        ToastUtil.show(getActivity(), "参数不能有空值");
                        return null;
                    }

                    voipConfig.setH248DeviceId(h248DeviceIdText.toString());
                    voipConfig.setH248MgPort(Integer.parseInt(h248MgPortText.toString()));
                    voipConfig.setH248MgControler(h248MgIpServerText.toString());
                    voipConfig.setH248MgControlerPort(Integer.parseInt(h248ControlerPortText.toString()));
                    voipConfig.setH248SbMgControler(h248SbMgIpServerText.toString());
                    voipConfig.setH248SbMgControlerPort(Integer.parseInt(h248SbControlerPortText.toString()));
                    voipConfig.setH248EphemeralTermIdNum(Integer.parseInt(h248EphemeralTermIdNumText.toString()));
                    voipConfig.setH248PhysicalTermId(h248PhysicalTermIdText.toString());
                    break;
                // Reached only when the config holds a protocol that none of the three forms
                // covers.
                default:
                    throw new UnsupportedOperationException();
            }
        return this.voipConfig;
    }

    /**
     * Looks up controls in the fragment root and in each protocol view, so the three protocol
     * views must already be inflated, as onCreateView ensures.
     */
    private void bindViews(View rootView) {
        protocolSpinner = rootView.findViewById(R.id.spVoipProtocol);
        container = rootView.findViewById(R.id.container);
        saveButton = rootView.findViewById(R.id.btnVoipSet);

        // imssip view's component
        imssipRegistrarServer = imssipView.findViewById(R.id.etImssipRegistrarServer);
        imssipRegistrarServerPort = imssipView.findViewById(R.id.etImssipRegistrarServerPort);
        imssipProxyServer = imssipView.findViewById(R.id.etImssipProxyServer);
        imssipProxyPort = imssipView.findViewById(R.id.etImssipProxyPort);
        imssipOutboundProxyServer = imssipView.findViewById(R.id.etImssipOutboundProxyServer);
        imssipOutboundProxyPort = imssipView.findViewById(R.id.etImssipOutboundProxyPort);
        imssipDisplayNumber = imssipView.findViewById(R.id.etImssipDisplayNumber);
        imssipDisplayName = imssipView.findViewById(R.id.etImssipDisplayName);
        imssipAccount = imssipView.findViewById(R.id.etImssipAccount);
        imssipPassword = imssipView.findViewById(R.id.etPassword);
        // etprePrxServer is looked up here in the IMSSIP view and below in the SIP view, giving
        // two distinct fields from the same id.
        imssipPrePrxServer = imssipView.findViewById(R.id.etprePrxServer);
        imssipDomainName = imssipView.findViewById(R.id.etDom0ainname);
        imssipEnablePort = imssipView.findViewById(R.id.imssipenableport);
        // sip view's component
        sipRegistrarServer = sipView.findViewById(R.id.etSipRegistrarServer);
        sipRegistrarServerPort = sipView.findViewById(R.id.etSipRegistrarServerPort);
        sipProxyServer = sipView.findViewById(R.id.etSIPProxyServer);
        sipProxyPort = sipView.findViewById(R.id.etSipProxyPort);
        sipOutboundProxyServer = sipView.findViewById(R.id.etSipOutboundProxyServer);
        sipOutboundProxyPort = sipView.findViewById(R.id.etSipOutboundProxyPort);
        sipDisplayName = sipView.findViewById(R.id.etSipDisplayName);
        sipAccount = sipView.findViewById(R.id.etSipAccount);
        sipPassword = sipView.findViewById(R.id.etSipPassword);
        sipPrePrxServer = sipView.findViewById(R.id.etprePrxServer);
        sipEnablePort = sipView.findViewById(R.id.sipenableport);
        // h248 view's component
        h248DeviceId = h248View.findViewById(R.id.etH248DeviceID);
        h248MgPort = h248View.findViewById(R.id.etH248MGPort);
        h248MgIpServer = h248View.findViewById(R.id.etH248MGIPServer);
        h248ControlerPort = h248View.findViewById(R.id.etH248ControlerPort);
        h248SbMgIpServer = h248View.findViewById(R.id.etH248SBMGIPServer);
        h248SbControlerPort = h248View.findViewById(R.id.etH248SBControlerPort);
        ephemeralTermIdUniformSpinner = h248View.findViewById(R.id.spEphemeralTermIDUniform);
        h248EphemeralTermIdNum = h248View.findViewById(R.id.etH248EphemeralTermIDNum);
        h248PhysicalTermId = h248View.findViewById(R.id.etH248PhysicalTermID);
    }

    /**
     * The order matters: the config and the protocol views must exist before bindViews, and
     * bindListeners needs the views it binds.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_onusetting_voip, container, false);
        // A fresh empty config lets Save work before any config has been loaded; applyPon replaces
        // it later.
        this.voipConfig = new VoipConfig();

        // Inflate different layout
        this.imssipView = inflater.inflate(R.layout.view_onu_voip_imssip, this.container, false);
        // this.container is still null here because bindViews has not run yet, so all three views
        // are inflated with no root. The spinner listener supplies their layout params when it
        // adds them.
        this.sipView = inflater.inflate(R.layout.view_onu_voip_sip, this.container, false);
        this.h248View = inflater.inflate(R.layout.view_onu_voip_h248, this.container, false);

        bindViews(rootView);
        bindListeners();

        // Index 1 is the position applyPon uses for SIP, so the SIP form is shown until a loaded
        // config selects another protocol.
        protocolSpinner.setSelection(1);

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void setPresenter(OnuAuthContract.PonView presenter) {
        this.presenter = ListenerGuard.wrap(presenter);
    }

    @Override
    public void applyPon(VoipConfig voipConfig) {
        this.voipConfig = voipConfig;
        // Set to which position.
        switch (voipConfig.getProtocol()) {
            case IMSSIP:
                protocolSpinner.setSelection(0);
                break;
            case SIP:
                protocolSpinner.setSelection(1);
                break;
            case H248:
                protocolSpinner.setSelection(2);
                break;
            default:
                // An unknown protocol is only logged, and the spinner stays at its current
                // position.
                Logger.error(TAG, "SIPProtocol unknow");
        }
        imssipRegistrarServer.setText(voipConfig.getRegistrarServer());
        imssipRegistrarServerPort.setText(String.valueOf(voipConfig.getRegistrarServerPort()));
        imssipProxyServer.setText(voipConfig.getSipProxyAddr());
        imssipProxyPort.setText(String.valueOf(voipConfig.getSipProxyPort()));
        imssipOutboundProxyServer.setText(voipConfig.getSipOutboundProxyAddr());
        imssipOutboundProxyPort.setText(String.valueOf(voipConfig.getSipOutboundProxyPort()));
        imssipDisplayNumber.setText(voipConfig.getBasicSipDisplayNumber());
        imssipDisplayName.setText(voipConfig.getSipDisplayName());
        imssipAccount.setText(voipConfig.getSipAuthenticationName());
        imssipPassword.setText(voipConfig.getSipPassword());
        // The same pre-proxy server and enable-port values go into both the SIP and IMSSIP forms,
        // because both protocols use these same config fields.
        sipPrePrxServer.setText(voipConfig.getSipPrePrxServer());
        sipEnablePort.setChecked(voipConfig.isPortEnabled());
        imssipPrePrxServer.setText(voipConfig.getSipPrePrxServer());
        imssipDomainName.setText(voipConfig.getAdvancedSipDomain());
        imssipEnablePort.setChecked(voipConfig.isPortEnabled());
        h248DeviceId.setText(voipConfig.getH248DeviceId());
        h248MgPort.setText(String.valueOf(voipConfig.getH248MgPort()));
        h248MgIpServer.setText(voipConfig.getH248MgControler());
        h248ControlerPort.setText(String.valueOf(voipConfig.getH248MgControlerPort()));
        h248SbMgIpServer.setText(voipConfig.getH248SbMgControler());
        h248SbControlerPort.setText(String.valueOf(voipConfig.getH248SbMgControlerPort()));
        boolean isEphemeralTermIdUniform = voipConfig.isH248EphemeralTermIdUniform();
        if (isEphemeralTermIdUniform)
            Logger.debug(TAG, "true");
        // Uniform maps to index 1 and non-uniform to 0, matching the spinner listener's mapping.
        int spinnerIndexWhichToSelected = (isEphemeralTermIdUniform ? 1 : 0);
        ephemeralTermIdUniformSpinner.setSelection(spinnerIndexWhichToSelected);
        // Numeric fields are shown as decimal text, which buildVoipConfig parses back with
        // Integer.parseInt.
        h248EphemeralTermIdNum.setText(String.valueOf(voipConfig.getH248EphemeralTermIdNum()));
        h248PhysicalTermId.setText(voipConfig.getH248PhysicalTermId());
        sipRegistrarServer.setText(voipConfig.getRegistrarServer());
        sipRegistrarServerPort.setText(String.valueOf(voipConfig.getRegistrarServerPort()));
        sipProxyServer.setText(voipConfig.getSipProxyAddr());
        sipProxyPort.setText(String.valueOf(voipConfig.getSipProxyPort()));
        sipOutboundProxyServer.setText(voipConfig.getSipOutboundProxyAddr());
        sipOutboundProxyPort.setText(String.valueOf(voipConfig.getSipOutboundProxyPort()));
        sipDisplayName.setText(voipConfig.getSipDisplayName());
        sipAccount.setText(voipConfig.getSipAuthenticationName());
        sipPassword.setText(voipConfig.getSipPassword());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Associate views with the presenter
        new VoipPresenter(getActivity(), this);
    }

    @Override
    protected void lazyLoad(boolean isVisible) {
        // Start loading Info when onViewVisible
        Startable startable1;
        if (isVisible) {
            if ((startable1 = presenter) == null) return;
            startable1.start();
        } else {
            presenter.stop();
        }
    }

    @Override
    public void onClick(View view) {
        VoipConfig config = null;
        switch (view.getId()) {
            case R.id.btnVoipSet:
                config = buildVoipConfig();
                if (config != null)
                    presenter.showPonInfo(config);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
