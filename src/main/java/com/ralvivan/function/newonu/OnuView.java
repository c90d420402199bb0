package com.ralvivan.function.newonu;

import androidx.annotation.NonNull;

import b.e.a.c_2;

public interface OnuView<T extends Startable, P extends Enum> {

    <O> c_2<O> observe();

    <O> c_2<O> observe(@NonNull P type);

    void showWaitDialog(int strResId);

    void setTarget(T target);

    void showErrorDialog(String message, boolean isFinishOnDismiss, boolean isCloseAllOnDismiss);

    void hideWaitDialog();
}
