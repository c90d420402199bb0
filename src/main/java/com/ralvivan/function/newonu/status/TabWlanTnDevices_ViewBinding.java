/*
 * Binds the terminal device tab's list view and empty-state text view from the inflated layout,
 * requiring both views to exist, and clears them again on unbind.
 */
package com.ralvivan.function.newonu.status;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvivan.watermelon.R;

public final class TabWlanTnDevices_ViewBinding implements Unbinder {
  private TabWlanTnDevices target;

  @UiThread
  public TabWlanTnDevices_ViewBinding(TabWlanTnDevices target, View source) {
    this.target = target;

    target.lvValues = Utils.findRequiredViewAsType(source, R.id.lv_onustatus_link, "field 'lvValues'", ListView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    TabWlanTnDevices target = this.target;
    // A second unbind throws, since the target reference is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvValues = null;
    target.tvEmpty = null;
  }
}
