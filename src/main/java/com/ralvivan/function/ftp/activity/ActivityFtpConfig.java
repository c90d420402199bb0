package com.ralvivan.function.ftp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ftp.browser.FtpControl;

import com.ralvivan.function.ftp.vo.FtpConfigListVo;
import com.ralvivan.function.ftp.vo.FtpConfigVo;
import com.ralvivan.function.util.task.MessageTaskCallback;
import com.ralvivan.function.util.ui.activity.AbstractActivity;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityFtpConfig extends AbstractActivity {

    private Button connectButton = null;
    private EditText serverEdit = null;
    private EditText userEdit = null;
    private EditText passwordEdit = null;
    private EditText portEdit = null;
    private ProgressDialog progressDialog = null;
    private CheckBox anonymousCheck = null;
    private CheckBox showPasswordCheck = null;
    private Spinner savedLinkSpinner = null;
    /**
     * Time in ms of the last back press that showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long lastBackPressTime = 0;
    /**
     * Spinner position last shown by showConfig, used to restore user and password when anonymous
     * login is unchecked. It can point past the saved list when a placeholder row was picked.
     */
    private int selectedConfigIndex = 0;
    private ArrayAdapter<String> spinnerAdapter;
    private FtpConfigListVo configListVo;
    /**
     * Linear scan that returns the first saved entry whose charset, password, port, server and
     * user all match, or -1. equals is called on the argument's strings, so those must not be
     * null.
     */
    private int findConfigIndex(FtpConfigVo configVo) {
        int pos = -1;
        for (int i = 0; i < configListVo.getConfigList().size(); i++) {
            FtpConfigVo currConfig = (FtpConfigVo) configListVo.getConfigList().get(i);
            if (configVo.getCharsert().equals(currConfig.getCharsert())
                    && configVo.getPasswd().equals(currConfig.getPasswd())
                    && configVo.getPort() == currConfig.getPort()
                    && configVo.getServer().equals(currConfig.getServer())
                    && configVo.getUser().equals(currConfig.getUser())) {
                pos = i;
                break;
            }
        }
        return pos;
    }
    // 最多能记录的已存登录信息个数
    private final int maxSavedConfigs = 4;

    /**
     * The adapter is built over this same list, so saveConfig edits it in place and calls
     * notifyDataSetChanged rather than making a new adapter.
     */
    private List<String> configTitles = new ArrayList<String>();

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // Returning true consumes a hardware Enter key on the server and user fields. Editor
            // actions with no KeyEvent return false and keep the default handling.
            if (event != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Opens the FTP home screen and closes this one.
     */
    DialogInterface.OnClickListener homeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            ActivityFtpConfig.this.startActivity(new Intent(
                    ActivityFtpConfig.this, FtpHome.class));
            ActivityFtpConfig.this.finish();
        }
    };

    private View.OnClickListener connectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnFtpConn:
                    // If any check fails, the toast shown by validateInput is the only feedback
                    // and no task starts.
                    if (validateInput()) {
                        startAsyncTask(connectTask, null);
                    }
                    break;
            }
        }
    };

    private MessageTaskCallback connectTask = new MessageTaskCallback() {

        @Override
        public void onStart(Message msgStart) {
            // Blocks a second tap from starting a parallel connect; onResult enables the button
            // again.
            connectButton.setEnabled(false);

            // onResult dismisses this dialog, so it relies on onStart having run first.
            progressDialog = new ProgressDialog(ActivityFtpConfig.this);
            if (progressDialog != null) {
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
                progressDialog.setTitle(getString(R.string.idPrompt));// 提示框标题
                progressDialog
                        .setMessage(getString(R.string.idItIsLoggingInTheFTPServer_PleaseWait));
                progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
                progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
                progressDialog.show();

            }
        }

        @Override
        public Message runTask(Message msgSucc, Message msgFailed, Message msgExtra) {

            try {
                // Any exception becomes msgFailed, including parseInt on a non-numeric port.
                // validateInput only checks that the port is not empty, so a port like "abc" is
                // reported as a failed login.
                FtpControl
                        .getInstance()
                        .connect(
                                serverEdit.getText().toString(),
                                Integer.parseInt(portEdit.getText().toString()),
                                userEdit.getText().toString(),
                                passwordEdit.getText().toString());

            } catch (Exception e) {
                e.printStackTrace();
                return msgFailed;
            }
            return msgSucc;
        }

        @Override
        public void onProgress(Integer... progress) {

        }

        @Override
        public void onResult(Message msgResult) {
            progressDialog.dismiss();
            connectButton.setEnabled(true);
            // A result whose what is 257 is reported as a failed login. Any other value is treated
            // as success: the form is saved and FtpHome opens.
            if (msgResult.what == 257) {
                Toast.makeText(ActivityFtpConfig.this,
                        getString(R.string.idLoginFailed), Toast.LENGTH_SHORT).show();
            } else {
                // saveConfig reads the fields again, so it stores what is on screen when the
                // result arrives.
                saveConfig();
                startActivity(new Intent(ActivityFtpConfig.this,
                        FtpHome.class));
                ActivityFtpConfig.this.finish();
            }
        }

    };

    private void addListener() {
        connectButton.setOnClickListener(connectClickListener);
        serverEdit.setOnEditorActionListener(editorActionListener);
        userEdit.setOnEditorActionListener(editorActionListener);
        savedLinkSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        showConfig(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Position 0 is skipped because the spinner already starts there, and out-of-range stored
        // values are ignored. The listener is attached first, so this selection reaches
        // showConfig.
        int cnfPos = mPreferencesHelper.getSelectNo();
        if (cnfPos > 0 && cnfPos < configTitles.size()) {
            savedLinkSpinner.setSelection(cnfPos);
        }

        anonymousCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checking fills both fields with "anonymous" and locks the user field. Unchecking
                // restores the selected saved entry's user and password, or blanks them for a
                // placeholder row.
                if (anonymousCheck.isChecked()) {
                    userEdit.setEnabled(false);
                    userEdit.setText("anonymous");
                    passwordEdit.setText("anonymous");
                } else {
                    userEdit.setEnabled(true);
                    fillUserAndPassword(selectedConfigIndex);
                }
            }
        });

        showPasswordCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button,
                                                 boolean isChecked) {
                        // HideReturnsTransformationMethod shows the password as plain text;
                        // PasswordTransformationMethod masks it again.
                        if (showPasswordCheck.isChecked()) {
                            passwordEdit
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        } else {
                            passwordEdit
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                    }
                });

    }

    /**
     * 显示已保存的登录信息。
     */
    private void showConfig(int configPos) {
        selectedConfigIndex = configPos;
        // A placeholder row (index past the last saved entry) clears the form instead of reading
        // the list. The port field keeps its text because resetForm does not touch it.
        if (configListVo.getConfigList().size() - 1 < configPos) {
            resetForm();
            return;
        }
        FtpConfigVo config = (FtpConfigVo) configListVo.getConfigList().get(
                configPos);
        serverEdit.setText(config.getServer());
        userEdit.setText(config.getUser());
        passwordEdit.setText(config.getPasswd());
        int port = config.getPort();
        portEdit.setText(port + "");
        // The anonymous box is derived from the stored user name, so an anonymous entry reopens
        // checked with the user field locked.
        if ("anonymous".equals(config.getUser())) {
            anonymousCheck.setChecked(true);
            userEdit.setEnabled(false);
        } else {
            anonymousCheck.setChecked(false);
            userEdit.setEnabled(true);
        }

    }

    private void fillUserAndPassword(int configPos) {
        // Uses the same bounds rule as showConfig: a placeholder index blanks both fields.
        if (configPos < configListVo.getConfigList().size()) {
            FtpConfigVo config = (FtpConfigVo) configListVo.getConfigList()
                    .get(configPos);
            userEdit.setText(config.getUser());
            passwordEdit.setText(config.getPasswd());
        } else {
            userEdit.setText("");
            passwordEdit.setText("");
        }
    }

    private void loadConfigs() {
        configListVo = mPreferencesHelper.getConfigList();
        // A null list means nothing is stored yet. An empty FtpConfigListVo is used instead so the
        // size calls below and in saveConfig work.
        if (configListVo != null) {
            configTitles.addAll(configListVo.getConfigTitle(this));
        } else {
            configListVo = new FtpConfigListVo();
        }

        for (int i = 0; i < (maxSavedConfigs - configListVo.getConfigList()
                .size()); i++) {
            configTitles.add("ftp://");
        }

        spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, configTitles);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.select_dialog_item);
        savedLinkSpinner.setAdapter(spinnerAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftp_config);
        initView();
        loadConfigs();
        addListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Presses at 0 ms and 1500 ms close the screen. Presses at 0 ms and 2500 ms only show
            // the hint again and restart the window.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this.getApplicationContext(),
                        this.getString(R.string.idPressAgainToExitTest),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean validateInput() {
        String server = serverEdit.getText().toString();
        String user = userEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String port = portEdit.getText().toString();
        int rsc = 0;
        // Dots become '1' so that a dotted numeric address can be tested with
        // StorageUtils.isDigits; when that test passes, the original text must also pass
        // isIpAddress.
        String server1 = server.replace('.', '1');
        // Checks run in this order and only the first failure is reported.
        if (server == null || server.length() < 1) {
            rsc = R.string.idPleaseInputServerAddress;
        } else if (StorageUtils.isDigits(server1) && !StorageUtils.isIpAddress(server)) {
            rsc = R.string.idServerAddressInvalid;
        } else if (user == null || user.length() == 0) {
            rsc = R.string.idPleaseInputUserName;
        } else if (password == null || password.length() == 0) {
            rsc = R.string.idPleaseInputPassword;
        } else if (port == null || port.length() == 0) {
            rsc = R.string.idPleaseInputPortNumber;
        }

        // Android resource ids are never 0, so 0 means every check passed.
        if (rsc != 0) {
            Toast.makeText(ActivityFtpConfig.this, getString(rsc),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Re-enables every input and clears server, user, password and both checkboxes; the port field
     * is left unchanged.
     */
    private void resetForm() {
        serverEdit.setEnabled(true);
        userEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        portEdit.setEnabled(true);
        anonymousCheck.setEnabled(true);
        showPasswordCheck.setEnabled(true);
        serverEdit.setText("");
        userEdit.setText("");
        passwordEdit.setText("");
        anonymousCheck.setChecked(false);
        showPasswordCheck.setChecked(false);

    }

    private void initView() {
        connectButton = (Button) findViewById(R.id.btnFtpConn);
        serverEdit = (EditText) findViewById(R.id.etFtpServer);
        userEdit = (EditText) findViewById(R.id.etFtpUser);
        passwordEdit = (EditText) findViewById(R.id.etFtpPassword);
        portEdit = (EditText) findViewById(R.id.etFtpPort);
        anonymousCheck = (CheckBox) findViewById(R.id.AnonyLogon);
        savedLinkSpinner = (Spinner) findViewById(R.id.Saved_Link_spin);
        showPasswordCheck = (CheckBox) findViewById(R.id.showpasswd);

    }

    /**
     * Save Configuration after connection
     */
    private void saveConfig() {
        String server = serverEdit.getText().toString();
        String user = userEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String port = portEdit.getText().toString();
        FtpConfigVo config = new FtpConfigVo();
        // Saved entries always get "GBK" here, whatever was picked in FtpHome's charset dialog.
        // findConfigIndex compares this value too.
        config.setCharsert("GBK");
        config.setUser(user);
        config.setPasswd(password);
        config.setServer(server);
        // A non-numeric port is logged, and this method then leaves the port unset.
        try {
            config.setPort(Integer.parseInt(port));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // getAddNo holds the slot written most recently; when the list is full, the slot after it
        // is replaced next.
        int prevSelectPos = mPreferencesHelper.getAddNo();
        int curPos = prevSelectPos;
        int configNo = configListVo.getConfigList().size();
        if (configNo == 0) {
            configListVo.getConfigList().add(0, config);
            mPreferencesHelper.setSelectNo(0);
            curPos = 0;
        } else {
            int pos = findConfigIndex(config);
            // Only a new combination is stored. A matching entry just becomes the selected one,
            // and curPos keeps the previous add slot so the rotation point does not move.
            if (pos < 0) {
                if (configNo < maxSavedConfigs) {
                    configListVo.getConfigList().add(config);
                    curPos = configListVo.getConfigList().size() - 1;
                } else {
                    // With 4 entries and the last add at slot 3, curPos becomes (3 + 1) % 4 = 0,
                    // so slot 0 is replaced and slot 1 comes next time.
                    curPos = (curPos + 1) % maxSavedConfigs;
                    configListVo.getConfigList().remove(curPos);
                    configListVo.getConfigList().add(curPos, config);
                }
                mPreferencesHelper.setSelectNo(curPos);
            } else {
                mPreferencesHelper.setSelectNo(pos);
            }
        }
        mPreferencesHelper.saveConfigList(configListVo);
        mPreferencesHelper.setAddNo(curPos);
        configTitles.clear();
        configTitles.addAll(configListVo.getConfigTitle(this));
        spinnerAdapter.notifyDataSetChanged();
    }
}
