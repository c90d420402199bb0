package com.ralvivan.function.newonu;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.LifecycleTransformer;

/**
 * Contract between ONU presenters and their views. T is the presenter type, which must be
 * Startable. P is the enum of lifecycle events for bindUntilEvent. The dialog methods match those
 * in OnuBaseFragment.
 */
public interface OnuView<T extends Startable, P extends Enum> {

    <O> LifecycleTransformer<O> bindToLifecycle();

    <O> LifecycleTransformer<O> bindUntilEvent(@NonNull P event);

    void showWaitDialog(int strResId);

    void setPresenter(T presenter);

    void showErrorDialog(String message, boolean isFinishOnDismiss, boolean isCloseAllOnDismiss);

    void hideWaitDialog();
}
