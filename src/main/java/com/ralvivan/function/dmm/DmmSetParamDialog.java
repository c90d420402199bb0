/*
 * Builds and immediately shows a settings dialog for calibration parameters, stores them through
 * StorageUtils and hands them to a listener. The constructor inflates the layout, wires the
 * listeners and calls show2, which first loads the stored values into the views. The LC value
 * comes either from one of four preset radio buttons or from a typed number, and the two
 * checkboxes for this choice act as a mutually exclusive pair. The OK button runs saveParams,
 * which checks and stores each value in turn and fills a fresh CalParams; only when it succeeds is
 * the listener called and the dialog dismissed.
 */
package com.ralvivan.function.dmm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.watermelon.R;

public class DmmSetParamDialog {

    private String TAG = "DmmSetParamDialog";

    Context context;
    OnParamConfirmListener callback;
    /**
     * Static, so all instances share it; each show2 replaces it, and dismissDialog or a Return/OK
     * click on any instance acts on the most recently shown dialog.
     */
    private static AlertDialog dialog;
    public LayoutInflater inflater;
    public View                view;
    public CheckBox            ownCheckBox;
    public EditText            ownValueEdit;
    public CheckBox         defCheckBox;
    public EditText         nfEdit;
    public EditText         nfTEdit;
    public CheckBox         cpCheckBox;
    public CheckBox          lcCheckBox;
    public Button              returnButton;
    public Button              okButton;
    public RadioGroup       radioGroup;
    public RadioButton radio5;
    public RadioButton radio32;
    public RadioButton radio4;
    public RadioButton radio6;

    /**
     * lcValue, nfValue and nfTValue hold the last parsed values; a branch that sets nothing keeps
     * the earlier value.
     */
    public float lcValue ;
    public float nfValue ;
    public float nfTValue;
    /**
     * Replaced by a new CalParams on every saveParams call; fields not reached keep their defaults
     * of 0.
     */
    CalParams result;
    public static final String LC_RADIO_CHECK_KEY = "LCRadioCheckId";
    public static final String LC_BOX_KEY = "USER_PARAM_LC_BOX";
    public static final String LC_KEY = "USER_PARAM_LC";
    public static final String NF_T_KEY = "USER_PARAM_NF_T";
    public static final String NF_KEY = "USER_PARAM_NF";

    public  static abstract class OnParamConfirmListener {
        public abstract void onParamConfirmed(CalParams result);
    }
    /**
     * Makes the two checkboxes exclusive; the clicked box is forced back to checked, so clicking
     * an already-checked box cannot leave both unchecked.
     */
    public View.OnClickListener checkBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.checkBox_def:
                    updateEnabledState(R.id.checkBox_def);
                    defCheckBox.setChecked(true);
                    ownCheckBox.setChecked(false);
                    break;
                case R.id.checkBox_own:
                    updateEnabledState(R.id.checkBox_own);
                    ownCheckBox.setChecked(true);
                    defCheckBox.setChecked(false);
                    break;
            }
        }
    };

    /**
     * Preset mode enables the radio buttons and disables the typed value; custom mode does the
     * reverse. Each RadioButton is set on its own because ViewGroup.setEnabled does not pass down
     * to child views.
     */
    private void updateEnabledState(int id) {
        switch (id) {
            case R.id.checkBox_def:
                ownValueEdit.setEnabled(false);
                radioGroup.setEnabled(true);
                radio32.setEnabled(true);
                radio4.setEnabled(true);
                radio5.setEnabled(true);
                radio6.setEnabled(true);
                break;
            case R.id.checkBox_own:
                ownValueEdit.setEnabled(true);
                radioGroup.setEnabled(false);
                radio32.setEnabled(false);
                radio4.setEnabled(false);
                radio5.setEnabled(false);
                radio6.setEnabled(false);
                break;
        }
    }


    /**
     * The views must be found before the listeners and updateEnabledState use them. The dialog
     * starts in preset mode, and show2 at the end loads the stored values and displays it, so
     * building an instance shows the dialog.
     */
    public DmmSetParamDialog(Context context, OnParamConfirmListener callback) {
        this.context = context;
        this.callback = callback;
        inflater  = LayoutInflater.from(this.context);
        view      = inflater.inflate(R.layout.activity_dmm_parame_set,null);
        defCheckBox  = view.findViewById(R.id. checkBox_def);
        radioGroup = view.findViewById(R.id.radioGroup);
        radio32 = view.findViewById(R.id.radioButton_32);
        radio4  = view.findViewById(R.id.radioButton_4);
        radio5  = view.findViewById(R.id.radioButton_5);
        radio6  = view.findViewById(R.id.radioButton_6);

        ownCheckBox = view.findViewById(R.id. checkBox_own);
        ownValueEdit = view.findViewById(R.id.editText_ownValue);

        defCheckBox.setOnClickListener(checkBoxListener);
        ownCheckBox.setOnClickListener(checkBoxListener);

        nfEdit = view.findViewById(R.id.editText_nfParam);
        nfTEdit = view.findViewById(R.id.editText_nfParam_AT);
        cpCheckBox = view.findViewById(R.id.isOnCaculateCpCheckBox);
        lcCheckBox= view.findViewById(R.id.isOnCaculateLcCheckBox);
        returnButton = view.findViewById(R.id.button_return);
        okButton = view.findViewById(R.id.button_ok);

        // Closes without saving or notifying the listener.
        returnButton.setOnClickListener(v -> dialog.dismiss());

        // When saveParams returns false it has already shown a toast, so the dialog stays open for
        // correction.
        okButton.setOnClickListener(v -> {
            if(saveParams()){
                callback.onParamConfirmed(result);
                dialog.dismiss();
            }
        });

        updateEnabledState(R.id.checkBox_def);

        show2();
    }

    public void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Unlike the OK button, this notifies the listener whatever saveParams returns, passing the
     * CalParams filled up to the point where saving stopped, and it leaves the dialog open.
     */
    public void confirm() {
        saveParams();
        callback.onParamConfirmed(result);
    }

    /**
     * Loads the stored values into the views before building the dialog; the Back key can cancel
     * it, but a touch outside cannot.
     */
    public void show2() {
        loadSavedParams();
        AlertDialog.Builder builder = new  AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle(R.string.settings);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 加载本地保存的参数数据(LC，NF，NF的AT—BT)
     */
    public void loadSavedParams() {
        // Only the stored marker "user" selects custom mode; any other stored value, including
        // "def", restores preset mode.
        String mString = StorageUtils.getConfigString(context, LC_BOX_KEY);
        if(mString.equals("user"))
        {
            ownCheckBox.setChecked(true);
            defCheckBox.setChecked(false);
            String LCString = StorageUtils.getConfigString(context, LC_KEY);
            ownValueEdit.setText(LCString);
        } else{
            defCheckBox.setChecked(true);
            ownCheckBox.setChecked(false);
            // With no stored choice, radioButton_32 is selected.
            int checkId = StorageUtils.getConfigInt(context, LC_RADIO_CHECK_KEY, R.id.radioButton_32);
            radioGroup.check(checkId);
        }
        // The NF texts are restored exactly as stored; an input of empty or 0 never overwrites
        // them in saveParams.
        mString = StorageUtils.getConfigString(context, NF_T_KEY);
        String nfString = StorageUtils.getConfigString(context, NF_KEY);
        nfTEdit.setText(mString);
        nfEdit.setText(nfString);

        // Each flag is stored as an int, and only 1 means checked; a missing key reads as 0.
        int id = StorageUtils.getConfigInt(context, "isOnCaculateCp", 0);
        if(id == 1) cpCheckBox.setChecked(true);
        else cpCheckBox.setChecked(false);

        id = StorageUtils.getConfigInt(context, "isOnCaculateLc", 0);
        if(id == 1) lcCheckBox.setChecked(true);
        else lcCheckBox.setChecked(false);

    }

    /**
     * 存参数，以及其是否校准
     */
    public boolean saveParams() {
        // Processes LC, then NF, then NF AT, then the two flags, and returns false at the first
        // invalid input. Any values stored before that point stay stored.
        result = new  CalParams();
        if(defCheckBox.isChecked()) {
            StorageUtils.setConfigStringLiteral(context, LC_BOX_KEY, "def");
            StorageUtils.setIntSetting(context, LC_RADIO_CHECK_KEY, radioGroup.getCheckedRadioButtonId());
            // Maps the selected preset to a fixed value; for example, radioButton_4 gives 279. If
            // no button matches, lcValue keeps its previous value.
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.radioButton_32:
                    lcValue = 435;
                    break;
                case R.id.radioButton_4:
                    lcValue = 279;
                    break;
                case R.id.radioButton_5:
                    lcValue = 178;
                    break;
                case R.id.radioButton_6:
                    lcValue = 132;
                    break;
            }
        } else if (ownCheckBox.isChecked()){
            StorageUtils.setConfigStringLiteral(context, LC_BOX_KEY, "user");
            String data = ownValueEdit.getText().toString().trim();
            // "", "0" and "null" count as 0. Any other non-number shows a prompt and returns
            // false.
            if (data.equals("") || data.equals("0") || data.equals("null")) {
                lcValue = 0;
            } else {
                try {
                    lcValue = Float.parseFloat(data);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, R.string.promt_pleaseinputparam, Toast.LENGTH_SHORT).show();
                    return false;
                }
                StorageUtils.setConfigStringLiteral(context, LC_KEY, data);
            }
        }
        // Runs in both modes and overwrites the text stored at 749 with the float form, so typing
        // 12 stores "12.0" and the preset radioButton_32 stores "435.0".
        StorageUtils.setConfigStringLiteral(context, LC_KEY, lcValue+"");
        result.lcParam = lcValue;
        String data = nfEdit.getText().toString().trim();
        // Empty or "0" sets nfValue to 0 without touching NF_KEY or result.cpParam, so the old
        // stored text remains and cpParam stays 0.
        if(data.equals("") || data.equals("0")) {
            nfValue = 0;
        } else {
            try {
                nfValue = Float.parseFloat(data);
            } catch (NumberFormatException e) {
                Toast.makeText(context, R.string.promt_pleaseinputparam, Toast.LENGTH_SHORT).show();
                return false;
            }
            StorageUtils.setConfigStringLiteral(context, NF_KEY, data);
            result.cpParam = nfValue;
        }
        data = nfTEdit.getText().toString().trim();
        if(data.equals("") || data.equals("0")) {
            nfTValue = 0;
        } else {
            try {
                nfTValue = Float.parseFloat(data);
            } catch (NumberFormatException e) {
                Toast.makeText(context, R.string.promt_pleaseinputparam, Toast.LENGTH_SHORT).show();
                return false;
            }
            StorageUtils.setConfigStringLiteral(context, NF_T_KEY, data);
            result.cpParamATBT = nfTValue;
        }

        if(!lcCheckBox.isChecked()) {
            StorageUtils.setIntSetting(context, "isOnCaculateLc", 0);
            result.isAutoCaculateByLc = 0;
        } else {
            // The flag is stored as 1 before the check, so it remains stored even when the zero LC
            // value then rejects the save.
            StorageUtils.setIntSetting(context, "isOnCaculateLc", 1);
            if (lcValue == 0) {
                Toast.makeText(context, R.string.promt_pleaseinputparam, Toast.LENGTH_SHORT).show();
                return false;
            }
            result.isAutoCaculateByLc = 1;
        }

        if(!cpCheckBox.isChecked()) {
            StorageUtils.setIntSetting(context, "isOnCaculateCp", 0);
            result.isAutoCaculateByCp = 0;
        } else {
            // Auto-calculation by CP requires both NF values to be non-zero; the flag has already
            // been stored as 1 when this check fails.
            StorageUtils.setIntSetting(context, "isOnCaculateCp", 1);
            if (nfValue == 0 || nfTValue == 0) {
                Toast.makeText(context, R.string.promt_pleaseinputparam, Toast.LENGTH_SHORT).show();
                return false;
            }
            result.isAutoCaculateByCp = 1;
        }

        return true;
    }

}
