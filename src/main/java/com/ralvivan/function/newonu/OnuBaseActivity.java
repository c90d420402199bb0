/*
 * Base for the ONU screens. It keeps a static list of live instances so that finishAll can close
 * them all, and it owns a wait dialog and an alert dialog per instance. On resume it registers an
 * error listener with the OnuHelper singleton. An error goes to a main-looper handler, which stops
 * OnuService and tears down the ONU on an io thread, showing the wait dialog first and then an
 * alert. The static listenerOwner records which instance registered last, so that only that
 * instance clears the listener.
 */
package com.ralvivan.function.newonu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import ui.dialog.AlertDialogs;

import com.ralvivan.function.base.BaseRxActivity;
import com.ralvivan.function.newonu.dialog.LoadingDialog;
import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.support.openapi.onucontrol.OnuHelper;
import com.ralvivan.watermelon.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class OnuBaseActivity extends BaseRxActivity {
  private OnuHelper onuManager;
  private ProgressDialog waitDialog;
  private AlertDialog alertDialog;

  /**
   * These are static, so the most recent showErrorDialog call in any instance decides what the OK
   * button does in every instance.
   */
  private static boolean finishOnDismiss;
  private static boolean closeAllOnDismiss;
  /**
   * Errors can arrive on any thread; posting to the main looper serialises the shutdown. The errno
   * put in arg1 is not read here.
   */
  protected Handler exitHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      stopService(new Intent(getApplicationContext(), OnuService.class));
      disconnectOnu();
    }
  };

  /**
   * Filled in onCreate and emptied in onDestroy. finishAll also clears it, so the later onDestroy
   * removals find nothing.
   */
  private static List<Activity> activityStack = new ArrayList<>();
  private static OnuBaseActivity listenerOwner;

  public static synchronized void finishAll() {
    for (Activity activity : activityStack) {
      activity.finish();
    }
    activityStack.clear();
  }

  private void initDialogs() {
    waitDialog = LoadingDialog.create(this);
    // The dialog is not cancelable, so only OK dismisses it, and OK applies the static flags.
    alertDialog = new AlertDialogs.Builder(this)
        .setCancelable(false)
        .setPositiveButton(getText(R.string.idOk), (dialog, which) -> {
          if (finishOnDismiss) {
            finish();
          }
          if (closeAllOnDismiss) {
            finishAll();
          }
        })
        .create();
  }

  @SuppressLint("CheckResult")
  private void disconnectOnu() {
    // The three teardown calls run on the io scheduler. Success and error both show the same retry
    // message with both flags true, so OK closes this screen and every tracked activity.
    Observable.create((ObservableOnSubscribe<Object>) emitter -> {
      onuManager.destroyOnu();
      onuManager.destroyChannel();
      onuManager.releaseOnu();
      emitter.onNext(true);
    })
        .subscribeOn(Schedulers.io())
        .doOnSubscribe((Consumer<Disposable>) d -> {
          // This can run off the UI thread; showWaitDialog posts its work to the UI thread itself.
          showWaitDialog(R.string.strOnClosingONU);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<Object>) result -> {
          showErrorDialog(getString(R.string.id_OnuConnectException_retry),true,true);
        }, (Consumer<Throwable>) throwable -> {
          showErrorDialog(getString(R.string.id_OnuConnectException_retry),true,true);
        });
  }

  /**
   * Registered with OnuHelper in onResume; it hands the error code to exitHandler.
   */
  private OnuHelper.ErrorCallback onuListener = (t, errno) -> {
    Message message = exitHandler.obtainMessage();
    message.arg1 = errno;
    exitHandler.sendMessage(message);
  };

  public final void showWaitDialog(int strResId) {
    showWaitDialog(getString(strResId));
  }

  /**
   * The flags are set before the UI post, so an OK press after the dialog appears sees them. The
   * dialog is skipped when the activity is finishing or destroyed.
   */
  public final synchronized void showErrorDialog(String message,boolean isFinishOnDismiss,boolean isCloseAllOnDismiss) {
    hideWaitDialog();
    finishOnDismiss = isFinishOnDismiss;
    closeAllOnDismiss = isCloseAllOnDismiss;
    runOnUiThread(() -> {
      if (!isFinishing() && !isDestroyed()) {
        hideWaitDialog();
        alertDialog.setMessage(message);
        alertDialog.show();
      }
    });
  }

  public final synchronized void hideWaitDialog() {
    if (waitDialog != null && waitDialog.isShowing()) {
      waitDialog.hide();
    }
  }

  public final void hideAlertDialog() {
    if (alertDialog != null) {
      alertDialog.hide();
    }
  }

  /**
   * The alert is hidden first, so at most one of the two dialogs shows at a time.
   */
  public final synchronized void showWaitDialog(String message) {
    runOnUiThread(() -> {
      if (!isFinishing() && !isDestroyed()) {
        hideAlertDialog();
        waitDialog.setMessage(message);
        waitDialog.show();
      }
    });
  }

  public final void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard can only be hidden through a focused view's window token, so nothing happens
    // without focus.
    if (imm.isActive() && getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    activityStack.add(this);
    initDialogs();
    // Has to be set before onResume registers the listener, and before any error triggers
    // disconnectOnu.
    onuManager = OnuHelper.getInstance(getApplicationContext());
  }

  @Override
  protected void onDestroy() {
    // Only the instance that registered last clears the listener, so destroying a background
    // screen does not remove the listener of the one in front.
    if (listenerOwner == this) {
      onuManager.setErrorListener(null);
      listenerOwner = null;
    }
    if (waitDialog != null) waitDialog.dismiss();
    if (alertDialog != null) alertDialog.dismiss();
    activityStack.remove(this);
    super.onDestroy();
  }


  @Override
  protected void onPause() {
    hideKeyboard();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every resume registers this instance's listener again, so errors reach the screen in front.
    onuManager.setErrorListener(onuListener);
    listenerOwner = this;
  }
}
