/*
 * Lets the user choose how to reach a device on the local network, either by DHCP or by one of
 * four stored static addresses, and can then open the device's web page. The radio group and
 * checkbox listeners save each choice to preferences and set the shared fields deviceAddress,
 * dhcpSelected and loginWebEnabled. OK runs connectDevice, which checks the address, shows a
 * spinner and asks NetConfigHelper to run DHCP or set a static IP. It passes MediumHandler, so the
 * result comes back on the main looper. The handler closes the spinner and either opens the page,
 * finishes, or reports failure.
 */
package com.ralvivan.function.sn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import io.text.net.config.NetConfigHelper;
import app.device.DeviceInfo;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.watermelon.R;

public class ActivitySNMedium extends BaseActivity {

    private RadioGroup deviceGroup;
    private RadioButton dhcpButton;
    private RadioButton dev1Button;
    private RadioButton dev2Button;
    private RadioButton dev3Button;
    private RadioButton dev4Button;
    private CheckBox loginWebCheck;

    private Button okButton;
    private Button cancelButton;
    /**
     * Resource ids of the five radio buttons, cached in onCreate so groupListener can compare the
     * checked id against them; they stay 0 until then.
     */
    private int dhcpId, dev1Id, dev2Id, dev3Id, dev4Id;
    /**
     * True while the DHCP option is checked; deviceAddress is then null until the handler reads
     * the gateway.
     */
    private boolean dhcpSelected = false;
    private boolean loginWebEnabled = false;
    /**
     * Address parsed from the checked button's label, or the gateway learned after DHCP; null when
     * nothing could be parsed.
     */
    private String deviceAddress = null;

    /**
     * Preference keys: the first stores one of the tags below, the second stores "yes" or "no".
     */
    private String devIndexKey = "key_dev_index";
    private String loginWebKey = "key_login_mainweb";
    /**
     * Tags written under devIndexKey by groupListener and matched again in onCreate to restore the
     * last selection.
     */
    private final String dhcpTag = "dev_dhcp", dev1Tag = "dev_1", dev2Tag = "dev_2", dev3Tag = "dev_3", dev4Tag = "dev_4";
    /**
     * Created by connectDevice and dismissed by MediumHandler whenever any message arrives.
     */
    private ProgressDialog progressDialog = null;
    private MediumHandler handler = null;
    /**
     * Time of the last back press that showed the exit hint; 0 means the first press always shows
     * the hint.
     */
    private long lastBackPressTime = 0L;

    /**
     * Receives the result of the NetConfigHelper request; it is built on the main looper, so it
     * can show toasts and start activities.
     */
    private class MediumHandler extends Handler {
        public MediumHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The spinner is closed for every message, including ones whose what value is neither
            // 0 nor -1.
            if (progressDialog != null)
                progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    if (dhcpSelected) {
                        StNetCfgInfo config = NetworkUtils.readNetConfig();
                        deviceAddress = config.getGateway();
                    }
                    // With web login off, the activity simply closes once the network is
                    // configured.
                    if (loginWebEnabled) {
                        Toast.makeText(ActivitySNMedium.this, "正在登录设备主页...", Toast.LENGTH_SHORT).show();
                        openHomepage(deviceAddress);
                    } else {
                        finish();
                    }
                    break;
                // Failure leaves the activity open so the user can pick again.
                case -1:
                    Toast.makeText(ActivitySNMedium.this, getString(R.string.idObtainingEquipmentHomepageAddressFailed), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Keeps loginWebEnabled and the stored "yes"/"no" value in step; it also fires when onCreate
     * sets the box's initial state and the state changes.
     */
    CompoundButton.OnCheckedChangeListener loginWebListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton cb, boolean b) {
            if (b) {
                loginWebEnabled = true;
                StorageUtils.setConfigStringLiteral(ActivitySNMedium.this, loginWebKey, "yes");
            } else {
                loginWebEnabled = false;
                StorageUtils.setConfigStringLiteral(ActivitySNMedium.this, loginWebKey, "no");
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int index) {
            if (index == dhcpId) {
                StorageUtils.setConfigStringLiteral(ActivitySNMedium.this, devIndexKey, dhcpTag);
                dhcpSelected = true;
                // DHCP clears any static address so the handler's gateway lookup is the only
                // source.
                deviceAddress = null;
            } else if (index == dev1Id) {
                StorageUtils.setConfigStringLiteral(ActivitySNMedium.this, devIndexKey, dev1Tag);
                deviceAddress = parseAddress(dev1Button.getText().toString());
                dhcpSelected = false;
            } else if (index == dev2Id) {
                StorageUtils.setConfigStringLiteral(ActivitySNMedium.this, devIndexKey, dev2Tag);
                deviceAddress = parseAddress(dev2Button.getText().toString());
                dhcpSelected = false;
            } else if (index == dev3Id) {
                StorageUtils.setConfigStringLiteral(ActivitySNMedium.this, devIndexKey, dev3Tag);
                deviceAddress = parseAddress(dev3Button.getText().toString());
                dhcpSelected = false;
            } else if (index == dev4Id) {
                StorageUtils.setConfigStringLiteral(ActivitySNMedium.this, devIndexKey, dev4Tag);
                deviceAddress = parseAddress(dev4Button.getText().toString());
                dhcpSelected = false;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSNOK:
                    connectDevice();
                    break;
                case R.id.btnSNCancel:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requires a non-null value that StorageUtils accepts as an IP, then builds an http URL. It
     * starts from the launch intent of com.android.browser if that package has one, otherwise from
     * an empty intent. It sends a VIEW intent and closes this activity. It returns false on both
     * paths.
     */
    private boolean openHomepage(String address) {
        if (address != null && StorageUtils.isIpAddress(address)) {
            String URL = "http://" + address;
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.browser");
            if (intent == null)
                intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(URL));
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(ActivitySNMedium.this, getString(R.string.idInvalidEquipmentAddress), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Splits on ':' and needs exactly two parts. An empty address breaks this:
     * "<label>:".split(":") drops the trailing empty string, gives one part and returns null. A
     * second colon in the text also gives null.
     */
    private String parseAddress(String addrString) {
        if (addrString != null && addrString.length() >= 1) {
            String[] segmentResult = addrString.split(":");
            if (segmentResult.length == 2)
                return segmentResult[1];
            else
                return null;
        } else {
            return null;
        }
    }

    /**
     * Reads the four stored addresses. The first three get fixed defaults when empty and are
     * written back, so later runs read them. The fourth gets no default and may stay empty.
     */
    private void initDeviceButtons() {
        String address1 = StorageUtils.getConfigString(this, "key_sn1");
        String address2 = StorageUtils.getConfigString(this, "key_sn2");
        String address3 = StorageUtils.getConfigString(this, "key_sn3");
        String address4 = StorageUtils.getConfigString(this, "key_sn4");

        if (address1.equals("")) {
            address1 = "192.168.1.1";
            StorageUtils.setConfigStringLiteral(this, "key_sn1", address1);
        }
        if (address2.equals("")) {
            address2 = "192.168.10.1";
            StorageUtils.setConfigStringLiteral(this, "key_sn2", address2);
        }
        if (address3.equals("")) {
            address3 = "192.168.100.1";
            StorageUtils.setConfigStringLiteral(this, "key_sn3", address3);
        }

        // Each label is a resource prefix followed by the address; parseAddress depends on this
        // layout having a single colon.
        dev1Button.setText(getString(R.string.idEquipment1_Colon) + address1);
        dev2Button.setText(getString(R.string.idEquipment2_Colon) + address2);
        dev3Button.setText(getString(R.string.idEquipment3_Colon) + address3);
        dev4Button.setText(getString(R.string.idEquipment4_Colon) + address4);

    }

    /**
     * Returns true only when the network card was off and the card-start spinner was shown; the
     * click listener ignores the value.
     */
    private boolean connectDevice() {
        boolean doWork = false;
        progressDialog = null;
        // Static mode needs a valid IP now; DHCP skips the check because the address is only
        // learned later.
        if ((deviceAddress == null || !StorageUtils.isIpAddress(deviceAddress)) &&
                !dhcpSelected) {
            Toast.makeText(ActivitySNMedium.this, getString(R.string.idInvalidEquipmentAddress), Toast.LENGTH_SHORT).show();
            return false;
        }
        // If the card is off, a spinner about starting it is shown; the DHCP branch below then
        // reuses that dialog instead of opening a second one.
        if (!DeviceInfo.getInstance().isNetCardOn()) {
            doWork = true;
            progressDialog = new ProgressDialog(this);
            if (progressDialog != null) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(getString(R.string.idPrompt));
                progressDialog.setMessage(getString(R.string.idItIsStartingNetworkCard_PleaseWait));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }
        if (dhcpSelected) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                if (progressDialog != null) {
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle(getString(R.string.idPrompt));
                    progressDialog.setMessage(loginWebEnabled ?
                            getString(R.string.idItIsGainingEquipmentAddress_PleaseWait) :
                            getString(R.string.idItIsGainingIPFromDhcp_PleaseWait));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
            // The DHCP outcome is delivered to handler as message 0 or -1.
            NetConfigHelper.startDhcp(handler);
        } else {
            // Give the local interface the .254 address on the device's subnet
            int lastDotIndex = deviceAddress.lastIndexOf(".");
            String segment = deviceAddress.substring(0, lastDotIndex);
            String gateway = segment + ".1";
            String testIP = segment + ".254";
            // If the built address does not pass the check, no request is sent.
            if (StorageUtils.isIpAddress(testIP)) {
                NetConfigHelper.setStaticIp(testIP, "255.255.255.0", gateway, "114.114.114.114", "8.8.8.8", handler);
            }
        }

        return doWork;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sn_sele_device);

        deviceGroup = (RadioGroup) findViewById(R.id.rgSNDev);
        dhcpButton = (RadioButton) findViewById(R.id.rbDHCP);
        dev1Button = (RadioButton) findViewById(R.id.rbDev1);
        dev2Button = (RadioButton) findViewById(R.id.rbDev2);
        dev3Button = (RadioButton) findViewById(R.id.rbDev3);
        dev4Button = (RadioButton) findViewById(R.id.rbDev4);
        loginWebCheck = (CheckBox) findViewById(R.id.cbLoginWeb);

        initDeviceButtons();
        loginWebCheck.setOnCheckedChangeListener(loginWebListener);

        // A missing preference counts as enabled, so the box starts checked on first use.
        String bLoginWeb = StorageUtils.getConfigString(this, loginWebKey);
        if (bLoginWeb.equals("") || bLoginWeb.equals("yes")) {
            loginWebEnabled = true;
            loginWebCheck.setChecked(true);
        } else {
            loginWebEnabled = false;
            loginWebCheck.setChecked(false);
        }

        // Created before the buttons get listeners, so connectDevice always has a handler to pass.
        handler = new MediumHandler(getMainLooper());

        okButton = (Button) findViewById(R.id.btnSNOK);
        cancelButton = (Button) findViewById(R.id.btnSNCancel);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        deviceGroup.setOnCheckedChangeListener(groupListener);
        // The ids must be set before the saved selection is checked below, because checking fires
        // groupListener, which compares against them.
        dhcpId = dhcpButton.getId();
        dev1Id = dev1Button.getId();
        dev2Id = dev2Button.getId();
        dev3Id = dev3Button.getId();
        dev4Id = dev4Button.getId();

        RadioButton selectedDev = null;
        String devIndex = StorageUtils.getConfigString(this, devIndexKey);

        // An empty value defaults to DHCP. An unknown tag returns early with nothing checked,
        // leaving deviceAddress null until the user picks.
        if (devIndex.equals("") || devIndex.equals(dhcpTag)) {
            selectedDev = dhcpButton;
        } else if (devIndex.equals(dev1Tag)) {
            selectedDev = dev1Button;
        } else if (devIndex.equals(dev2Tag)) {
            selectedDev = dev2Button;
        } else if (devIndex.equals(dev3Tag)) {
            selectedDev = dev3Button;
        } else if (devIndex.equals(dev4Tag)) {
            selectedDev = dev4Button;
        } else {
            return;
        }
        // Checking the button fires groupListener, which sets deviceAddress and rewrites the same
        // tag.
        selectedDev.setChecked(true);
    }

    /**
     * Back must be pressed twice within two seconds to leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed in both branches, so the default back handling never runs for a back
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExitTest), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ActivitySNMedium.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
