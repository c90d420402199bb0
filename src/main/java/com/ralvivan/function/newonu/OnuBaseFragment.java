/*
 * Base fragment for ONU pages that loads lazily. lazyLoad(true) runs once when both the view
 * exists and the pager marks the page visible, whichever comes first. lazyLoad(false) runs when
 * the page is hidden again. Dialog calls are passed on to the host OnuBaseActivity.
 */
package com.ralvivan.function.newonu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ralvivan.function.base.BaseRxFragment;

public abstract class OnuBaseFragment extends BaseRxFragment {
  private volatile boolean userVisible = false;
  private volatile boolean viewCreated = false;
  private volatile boolean lazyLoaded = false;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The lazy-load flag is set here, so subclasses that override this must call it to enable
    // loading.
    viewCreated = true;
    return null;
  }

  /**
   * Set in onActivityCreated; the dialog methods below rely on it and can only be used after that
   * call.
   */
  protected OnuBaseActivity onuActivity = null;

  public void showWaitDialog(int strResId) {
    onuActivity.showWaitDialog(getString(strResId));
  }

  public void showErrorDialog(String message, boolean isFinishOnDismiss, boolean isCloseAllOnDismiss) {
    onuActivity.hideWaitDialog();
    onuActivity.showErrorDialog(message,isFinishOnDismiss, isCloseAllOnDismiss);
  }

  public void hideWaitDialog(){
    onuActivity.hideWaitDialog();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    onuActivity = (OnuBaseActivity) getActivity();
    super.onActivityCreated(savedInstanceState);
    // The first load waits for the host and the presenter that subclasses make before this call.
    if (userVisible && !lazyLoaded) {
      lazyLoad(true);
      lazyLoaded = true;
    }
  }


  public void showWaitDialog(String message) {
    onuActivity.showWaitDialog(message);
  }


  @Override
  public void onDestroyView() {
    viewCreated = false;
    super.onDestroyView();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    userVisible = isVisibleToUser;
    // Example: visible with a view, loads once; later hidden, resets and calls lazyLoad(false), so
    // the next show loads again. A visible hint before the view exists only records userVisible,
    // and onActivityCreated does the load.
    if (viewCreated && userVisible) {
      if (lazyLoaded) return;
      lazyLoad(true);
      lazyLoaded = true;
    } else if (lazyLoaded) {
      lazyLoaded = false;
      lazyLoad(false);
    }
  }


  /**
   * Hook for subclasses: called with true once the view exists and is visible, with false when it is hidden again.
   */
  protected void lazyLoad(boolean visible) {

  }
}
