package com.ralvivan.function.newpon;

import android.content.Context;

import com.ralvivan.support.openapi.WavelengthDevice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(bv = {1, 0, 3}, d1 = "\0C\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0005\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0007\n\u0002\b\b*\u0001\u000e\u0018\u00002\u00020\u0001B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0018\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u001aH\u0016J\b\u0010\u001b\u001a\u00020\u0016H\u0016J\b\u0010\u001c\u001a\u00020\u0011H\u0016J\b\u0010\u001d\u001a\u00020\u0011H\u0016J\u0010\u0010\u001e\u001a\u00020\u00162\u0006\u0010\u001f\u001a\u00020\u0011H\u0016J\b\u0010 \u001a\u00020\u0011H\u0016J\b\u0010!\u001a\u00020\u0011H\u0016R\u0014\u0010\u0007\u001a\u00020\bX\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\nR\u0014\u0010\u000b\u001a\u00020\bX\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\f\u0010\nR\u0010\u0010\r\u001a\u00020\u000eX\u0082\u000e\u00a2\u0006\u0004\n\u0002\u0010\u000fR\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001a\u0010\u0010\u001a\u00020\u0011X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0010\u0010\u0012\"\u0004\b\u0013\u0010\u0014R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\"", d2 = {"Lcom/ralvivan/function/newpon/PonPresenter;", "Lcom/ralvivan/function/newpon/Contract$Presenter;", "context", "Landroid/content/Context;", "view", "Lcom/ralvivan/function/newpon/Contract$View;", "(Landroid/content/Context;Lcom/ralvivan/function/newpon/Contract$View;)V", "LIMIT12701310", "", "getLIMIT12701310", "()I", "LIMIT149015501577", "getLIMIT149015501577", "callBack", "com/ralvivan/function/newpon/PonPresenter$callBack$1", "Lcom/ralvivan/function/newpon/PonPresenter$callBack$1;", "isPoweron", "", "()Z", "setPoweron", "(Z)V", "adjustPonValue", "", "wavelength", "Lcom/ralvivan/support/openapi/NewPonOpenApi$PonWavelength;", "setValue", "", "darkPonValue", "deleteCalibraParam", "getCalibraDisplay", "setCalibrationDisplay", "flag", "startTest", "stopTest", "ST327_release"}, k = 1, mv = {1, 1, 15})
public final class PonPresenter
        implements Contract.Presenter {
    private final int LIMIT12701310;
    private final int LIMIT149015501577;
    private boolean isPoweron;
    private WavelengthDevice.WavelengthListener callBack;
    private final Context context;
    private final Contract.View view;

    public PonPresenter(@NotNull Context context, @NotNull Contract.View view) {
        Intrinsics.checkParameterIsNotNull((Object) context, "context");
        Intrinsics.checkParameterIsNotNull((Object) view, "view");
        this.context = context;
        this.view = view;
        this.LIMIT12701310 = -40;
        this.LIMIT149015501577 = -46;
        this.callBack = new WavelengthDevice.WavelengthListener(){

            @Override
            public void onStatus(@Nullable String result, @Nullable String detail, boolean flag) {
                if (result == null) return;
                PonPresenter.access$getView$p((PonPresenter) PonPresenter.this).showResult(result, flag);
            }

            @Override
            public void onReading(@Nullable WavelengthDevice.WavelengthReading wavelengthReading) {
                PonPresenter.access$getView$p((PonPresenter) PonPresenter.this).onDeviceSelected(wavelengthReading);
            }
        };
    }

    public static final Contract.View access$getView$p(PonPresenter $this) {
        return $this.view;
    }

    @Override
    public void adjustPonValue(@NotNull WavelengthDevice.Wavelength wavelength, float setValue) {
        Intrinsics.checkParameterIsNotNull((Object) wavelength, "wavelength");
        WavelengthDevice.configureWavelength(wavelength, setValue);
    }

    @Override
    public void darkPonValue() {
        WavelengthDevice.stopDevice();
    }

    @Override
    public boolean deleteCalibraParam() {
        return WavelengthDevice.isLinked();
    }

    @Override
    public boolean getCalibraDisplay() {
        return WavelengthDevice.isMeasuring();
    }

    public final int getLIMIT12701310() {
        return this.LIMIT12701310;
    }

    public final int getLIMIT149015501577() {
        return this.LIMIT149015501577;
    }

    public final boolean isPoweron() {
        return this.isPoweron;
    }

    public final void setPoweron(boolean isPoweron) {
        this.isPoweron = isPoweron;
    }

    @Override
    public void setCalibrationDisplay(boolean flag) {
        WavelengthDevice.setEnabled(flag);
    }

    @Override
    public boolean startTest() {
        return WavelengthDevice.start(this.callBack);
    }

    @Override
    public boolean stopTest() {
        return WavelengthDevice.isRunning();
    }
}
