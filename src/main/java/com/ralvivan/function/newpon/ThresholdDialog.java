package com.ralvivan.function.newpon;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.support.openapi.DeviceFactory;
import com.ralvivan.watermelon.R;

import org.jetbrains.annotations.NotNull;

import kotlin.text.StringsKt;
import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

@Metadata(bv = {1, 0, 3}, d1 = "\0H\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\u00002\u00020\u0001:\u0001\u0018B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\fH\u0002J\u0006\u0010\u000e\u001a\u00020\u000fJ&\u0010\u0010\u001a\u00020\u000f2\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u0014R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\nX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0019", d2 = {"Lcom/ralvivan/function/newpon/ThresholdDialog;", "", "()V", "alertDialog", "Landroidx/appcompat/app/AlertDialog;", "manager", "Lcom/ralvivan/support/module/StModuleInnerManager;", "ponTool", "Lcom/ralvivan/function/newpon/PonTool;", "thresholdParam", "Lcom/ralvivan/function/newpon/NewPonThresholdBean;", "checkAndTranslateNumber", "", "param", "destroyDialog", "", "showThresholdDialog", "context", "Landroid/content/Context;", "whichDialogOpen", "", "callback", "Lcom/ralvivan/function/newpon/ThresholdDialog$DialogCallback;", "whichDiaolgUsed", "DialogCallback", "ST327_release"}, k = 1, mv = {1, 1, 15})
public final class ThresholdDialog {
    private ThresholdBean thresholdParam = new ThresholdBean();
    private final DeviceFactory.Device manager = DeviceFactory.create();
    private final PonTool ponTool = new PonTool();
    private AlertDialog alertDialog;

    private final String checkAndTranslateNumber(String param) {
        if (!this.ponTool.isNumeric(param)) {
            param = "0";
        }
        return param;
    }

    public final void destroyDialog() {
        if (this.alertDialog != null) {
            AlertDialog dialog = this.alertDialog;
            dialog.dismiss();
        }
    }

    public final void showThresholdDialog(@NotNull Context context, int whichDialogOpen, @NotNull DialogCallback callback, int whichDiaolgUsed) {
        Intrinsics.checkParameterIsNotNull((Object)context, (String)"context");
        Intrinsics.checkParameterIsNotNull((Object)callback, (String)"callback");
        View view = LayoutInflater.from((Context)context).inflate(R.layout.common_newpon_threshold_set, null);
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.layout1270_threshold);
        LinearLayout layout1310Threshold = (LinearLayout)view.findViewById(R.id.layout1310_threshold);
        LinearLayout layout1490Threshold = (LinearLayout)view.findViewById(R.id.layout1490_threshold);
        LinearLayout layout1550Threshold = (LinearLayout)view.findViewById(R.id.layout1550_threshold);
        LinearLayout layout1577Threshold = (LinearLayout)view.findViewById(R.id.layout1577_threshold);
        final EditText edit1310Err = (EditText)view.findViewById(R.id.edit_1310_err);
        final EditText edit1310Warning = (EditText)view.findViewById(R.id.edit_1310_warning);
        final EditText edit1310Third = (EditText)view.findViewById(R.id.edit_1310_pass);
        EditText edit1490Err = (EditText)view.findViewById(R.id.edit_1490_err);
        final EditText edit1490Warning = (EditText)view.findViewById(R.id.edit_1490_warning);
        final EditText edit1490Third = (EditText)view.findViewById(R.id.edit_1490_pass);
        EditText edit1550Err = (EditText)view.findViewById(R.id.edit_1550_err);
        final EditText edit1550Warning = (EditText)view.findViewById(R.id.edit_1550_warning);
        final EditText edit1550Third = (EditText)view.findViewById(R.id.edit_1550_pass);
        EditText edit1270Err = (EditText)view.findViewById(R.id.edit_1270_err);
        final EditText edit1270Warning = (EditText)view.findViewById(R.id.edit_1270_warning);
        final EditText edit1270Third = (EditText)view.findViewById(R.id.edit_1270_pass);
        final EditText edit1577Err = (EditText)view.findViewById(R.id.edit_1577_err);
        final EditText edit1577Warning = (EditText)view.findViewById(R.id.edit_1577_warning);
        final EditText edit1577Third = (EditText)view.findViewById(R.id.edit_1577_pass);
        this.thresholdParam = new ThresholdBean();
        Ref.ObjectRef<String> configKey = new Ref.ObjectRef<>();
        configKey.element = "threshold1";
        switch (whichDialogOpen) {
            case 1: {
                configKey.element = "threshold1";
                break;
            }
            case 2: {
                configKey.element = "threshold2";
                break;
            }
            case 3: {
                configKey.element = "threshold3";
                break;
            }
        }
        this.thresholdParam = (ThresholdBean)JsonUtil.fromJson(StorageUtils.getConfigStringDefault(context, configKey.element, JsonUtil.toJson(this.thresholdParam)), ThresholdBean.class);
        if (this.manager.supports(DeviceFactory.Device.DeviceFeature.Pon2)) {
            Intrinsics.checkExpressionValueIsNotNull((Object)linearLayout, (String)"layout1270_threshold");
            linearLayout.setVisibility(0);
            Intrinsics.checkExpressionValueIsNotNull((Object)layout1310Threshold, (String)"layout1310_threshold");
            layout1310Threshold.setVisibility(0);
            Intrinsics.checkExpressionValueIsNotNull((Object)layout1490Threshold, (String)"layout1490_threshold");
            layout1490Threshold.setVisibility(0);
            Intrinsics.checkExpressionValueIsNotNull((Object)layout1550Threshold, (String)"layout1550_threshold");
            layout1550Threshold.setVisibility(8);
            Intrinsics.checkExpressionValueIsNotNull((Object)layout1577Threshold, (String)"layout1577_threshold");
            layout1577Threshold.setVisibility(0);
            edit1270Err.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1270First()));
            edit1270Warning.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1270Third()));
            edit1270Third.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1270Second()));
            edit1577Err.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1577First()));
            edit1577Warning.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1577Third()));
            edit1577Third.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1577Second()));
        } else {
            Intrinsics.checkExpressionValueIsNotNull((Object)linearLayout, (String)"layout1270_threshold");
            linearLayout.setVisibility(8);
            Intrinsics.checkExpressionValueIsNotNull((Object)layout1310Threshold, (String)"layout1310_threshold");
            layout1310Threshold.setVisibility(0);
            Intrinsics.checkExpressionValueIsNotNull((Object)layout1490Threshold, (String)"layout1490_threshold");
            layout1490Threshold.setVisibility(0);
            Intrinsics.checkExpressionValueIsNotNull((Object)layout1550Threshold, (String)"layout1550_threshold");
            layout1550Threshold.setVisibility(0);
            Intrinsics.checkExpressionValueIsNotNull((Object)layout1577Threshold, (String)"layout1577_threshold");
            layout1577Threshold.setVisibility(8);
            edit1550Err.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1550First()));
            edit1550Warning.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1550Third()));
            edit1550Third.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1550Second()));
        }
        edit1310Err.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1310First()));
        edit1310Warning.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1310Third()));
        edit1310Third.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1310Second()));
        edit1490Err.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1490First()));
        edit1490Warning.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1490Third()));
        edit1490Third.setText((CharSequence)String.valueOf(this.thresholdParam.getWave1490Second()));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog.Builder titledBuilder = builder.setTitle(context.getString(R.string.key_newpon_ponthresholdset) + "-" + whichDialogOpen);
        titledBuilder = titledBuilder.setIcon(R.drawable.shezhi);
        builder.setView(view);
        if (whichDialogOpen == whichDiaolgUsed) {
            String stopText = context.getString(R.string.key_newpon_thresholdstop);
            titledBuilder = titledBuilder.setNegativeButton(stopText, new StopClickListener(edit1310Err, callback));
            titledBuilder = titledBuilder.setIcon(R.drawable.right);
        }
        String startText = context.getString(R.string.key_newpon_thresholdstart);
        titledBuilder = titledBuilder.setPositiveButton(startText, new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                KeyboardUtils.hideSoftInput(edit1310Err);
                if (manager.supports(DeviceFactory.Device.DeviceFeature.Pon2)) {
                    ThresholdBean newPonThresholdBean = thresholdParam;
                    String value = checkAndTranslateNumber(StringsKt.trim(edit1270Err.getText()).toString());
                    newPonThresholdBean.setWave1270First(Double.parseDouble(value));
                    newPonThresholdBean = thresholdParam;
                    value = checkAndTranslateNumber(StringsKt.trim(edit1270Warning.getText()).toString());
                    newPonThresholdBean.setWave1270Third(Double.parseDouble(value));
                    newPonThresholdBean = thresholdParam;
                    value = checkAndTranslateNumber(StringsKt.trim(edit1270Third.getText()).toString());
                    newPonThresholdBean.setWave1270Second(Double.parseDouble(value));
                    newPonThresholdBean = thresholdParam;
                    value = checkAndTranslateNumber(StringsKt.trim(edit1577Err.getText()).toString());
                    newPonThresholdBean.setWave1577First(Double.parseDouble(value));
                    newPonThresholdBean = thresholdParam;
                    value = checkAndTranslateNumber(StringsKt.trim(edit1577Warning.getText()).toString());
                    newPonThresholdBean.setWave1577Third(Double.parseDouble(value));
                    newPonThresholdBean = thresholdParam;
                    value = checkAndTranslateNumber(StringsKt.trim(edit1577Third.getText()).toString());
                    newPonThresholdBean.setWave1577Second(Double.parseDouble(value));
                } else {
                    ThresholdBean newPonThresholdBean = thresholdParam;
                    String value = checkAndTranslateNumber(StringsKt.trim(edit1550Err.getText()).toString());
                    newPonThresholdBean.setWave1550First(Double.parseDouble(value));
                    newPonThresholdBean = thresholdParam;
                    value = checkAndTranslateNumber(StringsKt.trim(edit1550Warning.getText()).toString());
                    newPonThresholdBean.setWave1550Third(Double.parseDouble(value));
                    newPonThresholdBean = thresholdParam;
                    value = checkAndTranslateNumber(StringsKt.trim(edit1550Third.getText()).toString());
                    newPonThresholdBean.setWave1550Second(Double.parseDouble(value));
                }
                ThresholdBean newPonThresholdBean = thresholdParam;
                String value = checkAndTranslateNumber(StringsKt.trim(edit1310Err.getText()).toString());
                newPonThresholdBean.setWave1310First(Double.parseDouble(value));
                newPonThresholdBean = thresholdParam;
                value = checkAndTranslateNumber(StringsKt.trim(edit1310Warning.getText()).toString());
                newPonThresholdBean.setWave1310Third(Double.parseDouble(value));
                newPonThresholdBean = thresholdParam;
                value = checkAndTranslateNumber(StringsKt.trim(edit1310Third.getText()).toString());
                newPonThresholdBean.setWave1310Second(Double.parseDouble(value));
                newPonThresholdBean = thresholdParam;
                value = checkAndTranslateNumber(StringsKt.trim(edit1490Err.getText()).toString());
                newPonThresholdBean.setWave1490First(Double.parseDouble(value));
                newPonThresholdBean = thresholdParam;
                value = checkAndTranslateNumber(StringsKt.trim(edit1490Warning.getText()).toString());
                newPonThresholdBean.setWave1490Third(Double.parseDouble(value));
                newPonThresholdBean = thresholdParam;
                value = checkAndTranslateNumber(StringsKt.trim(edit1490Third.getText()).toString());
                newPonThresholdBean.setWave1490Second(Double.parseDouble(value));
                if (!manager.supports(DeviceFactory.Device.DeviceFeature.Pon2) && thresholdParam.getWave1310First() < thresholdParam.getWave1310Second() && thresholdParam.getWave1310Second() < thresholdParam.getWave1310Third() && thresholdParam.getWave1490First() < thresholdParam.getWave1490Second() && thresholdParam.getWave1490Second() < thresholdParam.getWave1490Third() && thresholdParam.getWave1550First() < thresholdParam.getWave1550Second() && thresholdParam.getWave1550Second() < thresholdParam.getWave1550Third() || manager.supports(DeviceFactory.Device.DeviceFeature.Pon2) && thresholdParam.getWave1310First() < thresholdParam.getWave1310Second() && thresholdParam.getWave1310Second() < thresholdParam.getWave1310Third() && thresholdParam.getWave1490First() < thresholdParam.getWave1490Second() && thresholdParam.getWave1490Second() < thresholdParam.getWave1490Third() && thresholdParam.getWave1577First() < thresholdParam.getWave1577Second() && thresholdParam.getWave1577Second() < thresholdParam.getWave1577Third() && thresholdParam.getWave1270First() < thresholdParam.getWave1270Second() && thresholdParam.getWave1270Second() < thresholdParam.getWave1270Third()) {
                    callback.onConfirmed(thresholdParam, whichDialogOpen);
                    Toast.makeText((Context)context, (CharSequence)context.getString(R.string.key_newpon_thresholdstartok), (int)1).show();
                } else {
                    callback.onCancelled();
                    Toast.makeText((Context)context, (CharSequence)context.getString(R.string.key_newpon_thresholdseterr), (int)1).show();
                }
                StorageUtils.setConfigStringLiteral(context, configKey.element, JsonUtil.toJson(thresholdParam));
            }
        });
        this.alertDialog = titledBuilder.create();
        AlertDialog dialog = this.alertDialog;
        if (dialog == null) {
            Intrinsics.throwNpe();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog = this.alertDialog;
        if (dialog == null) {
            Intrinsics.throwNpe();
        }
        dialog.show();
    }

    public static abstract class DialogCallback {
        public abstract void onCancelled();

        public abstract void onConfirmed(@NotNull ThresholdBean thresholdParam, int whichDialog);
    }

}
