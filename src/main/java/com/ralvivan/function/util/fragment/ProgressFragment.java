/*
 * Gives fragments shortcuts to the host activity's progress dialog. onCreate stores the host cast
 * to AbstractActivity, and each progress method forwards to it. They work only after onCreate and
 * only with an AbstractActivity host; any other host makes the cast throw ClassCastException.
 */
package com.ralvivan.function.util.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralvivan.function.util.ui.activity.AbstractActivity;

/**
 * 用于在Fragment中快速显示提示框
 */
public abstract class ProgressFragment extends BaseFragment {

    /**
     * Only set in onCreate(); before that, the progress methods below throw NullPointerException.
     */
    protected View                                    rootView      = null;                                   ;
    protected AbstractActivity                      activity      = null;                                    ;

    /**
     * 显示 进度条
     */
    public void showProgressMessage(String message) {
        activity.showProcessDlg(message);
    }

    /**
     * 显示 进度条
     */
    public void showProgressResource(int resId) {
        // getString resolves through the attached context, so this throws IllegalStateException
        // once the fragment is detached.
        activity.showProcessDlg(getString(resId));
    }

    /**
     * 隐藏 进度条
     */
    public void hideProgress() {
        activity.hideProgressDlg();
    }

    // 先取得宿主Activity，再交给父类处理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = (AbstractActivity) getActivity();
        super.onCreate(savedInstanceState);

    }

}
