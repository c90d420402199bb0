/*
 * Shows a non-cancelable dialog that displays the stored ONU device details and lets the user pick
 * the PON type and the working-time limit. onCreateDialog reads the config from BootOnuConfigStore
 * and the timeout string from shared storage, fills the labels and preselects both spinners. The
 * OK listener writes the chosen PON type to the user config file and the chosen timeout back to
 * storage. The config field links the two steps: it is set while the dialog is built and read when
 * OK is pressed.
 */
package com.ralvivan.function.newonu.boot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.watermelon.R;

public class BootOnuSettingDialog extends DialogFragment {

    /**
     * Each call creates a new fragment instance and shows it under the tag "OnuBootDialog".
     */
    public static void showDialog(Activity activity) {
        BootOnuSettingDialog dialog = new BootOnuSettingDialog();
        dialog.show(activity.getFragmentManager(), "OnuBootDialog");
    }

    private Spinner typeSpinner = null;

    private Spinner timeoutSpinner = null;

    private BootOnuConfig config = null;

    private DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // 更新或创建user.cfg文件
            if (null != config) {
                // Item id 0 maps to EPON and 1 to GPON, mirroring the preselection in
                // onCreateDialog; any other id leaves the loaded type unchanged. The device fields
                // loaded with the config are saved back exactly as they were read.
                long id = typeSpinner.getSelectedItemId();
                if (id == 0) {
                    config.setPonType(OnuEnums.PonType.EPON);
                } else if (id == 1) {
                    config.setPonType(OnuEnums.PonType.GPON);
                }
                BootOnuConfigStore.getInstance().saveUserConfig(config);
            }
            // 更新公共存储
            long id = timeoutSpinner.getSelectedItemId();
            // Positions 0, 1 and 2 store "15", "30" and "-1". HomePresenter parses the digit-only
            // values as minutes for OnuWatchdog and turns "-1", whose minus sign is not a digit,
            // into -1.
            switch ((int) id) {
                case 0:
                    StorageUtils.setConfigStringLiteral(getActivity(), BootOnuConstants.WORKING_TIME_KEY, "15");
                    break;
                case 1:
                    StorageUtils.setConfigStringLiteral(getActivity(), BootOnuConstants.WORKING_TIME_KEY, "30");
                    break;
                case 2:
                    StorageUtils.setConfigStringLiteral(getActivity(), BootOnuConstants.WORKING_TIME_KEY, "-1");
                    break;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_onu_setting, null, false);
        // 找到控件
        typeSpinner = (Spinner) contentView.findViewById(R.id.spin_onu_type_select_type);
        timeoutSpinner = (Spinner) contentView.findViewById(R.id.spin_onu_type_select_timeout);
        TextView version = (TextView) contentView.findViewById(R.id.tv_onu_type_select_version);
        TextView hardware = (TextView) contentView.findViewById(R.id.tv_onu_type_select_hardware);
        TextView oui = (TextView) contentView.findViewById(R.id.tv_onu_type_select_oui);
        TextView serial = (TextView) contentView.findViewById(R.id.tv_onu_type_select_serial);
        TextView model = (TextView) contentView.findViewById(R.id.tv_onu_type_select_model);
        TextView versionExtra = (TextView) contentView.findViewById(R.id.tv_onu_type_select_version_extra);

        // 设置超时时间选择器
        String timeoutStr = StorageUtils.getConfigString(getActivity(), BootOnuConstants.WORKING_TIME_KEY);
        // Any other stored value falls to position 0, the same choice as "15".
        switch (timeoutStr) {
            case "15":
                timeoutSpinner.setSelection(0);
                break;
            case "30":
                timeoutSpinner.setSelection(1);
                break;
            case "-1":
                timeoutSpinner.setSelection(2);
                break;
            default:
                // 第一次进来的人
                timeoutSpinner.setSelection(0);
                break;
        }

        // 读取PonType信息
        config = BootOnuConfigStore.getInstance().getConfig();
        OnuEnums.PonType ponType = config.getPonType();
        String versionExtraText = config.getSoftwareExtra();
        String hardwareText = config.getHardware();
        String versionText = config.getSoftware();
        String ouiText = config.getOui();
        String serialText = config.getSerialNumber();
        String modelText = config.getModelName();
        version.setText(versionText);
        hardware.setText(hardwareText);
        versionExtra.setText(versionExtraText);
        oui.setText(ouiText);
        serial.setText(serialText);
        model.setText(modelText);

        // 默认选中PonType
        if (ponType == OnuEnums.PonType.EPON) {
            // Only EPON and GPON select a position; any other type keeps the spinner's default
            // selection.
            typeSpinner.setSelection(0);
        } else if (ponType == OnuEnums.PonType.GPON) {
            typeSpinner.setSelection(1);
        }

        // 还原Version Extra显示
        if (TextUtils.isEmpty(versionExtraText)) {
            // Replaces the text set above: an empty extra version shows the localized unknown
            // string instead of a blank label.
            versionExtra.setText(R.string.key_onu_version_unknown);
        } else {
            versionExtra.setText(versionExtraText);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Because the dialog is not cancelable, only the two buttons close it; the negative button
        // has no listener, so cancelling writes nothing.
        builder.setTitle(getString(R.string.key_onu_setting_onu_config)).setView(contentView).setCancelable(false)
                .setPositiveButton(getString(R.string.idOk), okClickListener)
                .setNegativeButton(getString(R.string.idCancel), null);
        return builder.create();
    }

}
