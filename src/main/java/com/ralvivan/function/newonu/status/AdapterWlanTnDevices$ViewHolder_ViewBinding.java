/*
 * Used by ButterKnife for AdapterWlanTnDevices.ViewHolder: the constructor finds the six device
 * text views in an inflated row and assigns them to the holder, and unbind clears them again.
 * findRequiredViewAsType fails when a view id is absent from the row or is not a TextView.
 */
package com.ralvivan.function.newonu.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvivan.watermelon.R;

public class AdapterWlanTnDevices$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private AdapterWlanTnDevices.ViewHolder target;

  @UiThread
  public AdapterWlanTnDevices$ViewHolder_ViewBinding(AdapterWlanTnDevices.ViewHolder target,
      View source) {
    this.target = target;

    target.tvWlanTnDeviceIp = Utils.findRequiredViewAsType(source, R.id.tvWlanTnDeviceIp, "field 'tvWlanTnDeviceIp'", TextView.class);
    target.tvWlanTnDeviceMac = Utils.findRequiredViewAsType(source, R.id.tvWlanTnDeviceMac, "field 'tvWlanTnDeviceMac'", TextView.class);
    target.tvWlanTnDeviceVendor = Utils.findRequiredViewAsType(source, R.id.tvWlanTnDeviceVendor, "field 'tvWlanTnDeviceVendor'", TextView.class);
    target.tvWlanTnDeviceModel = Utils.findRequiredViewAsType(source, R.id.tvWlanTnDeviceModel, "field 'tvWlanTnDeviceModel'", TextView.class);
    target.tvWlanTnDeviceUrl = Utils.findRequiredViewAsType(source, R.id.tvWlanTnDeviceUrl, "field 'tvWlanTnDeviceUrl'", TextView.class);
    target.tvWlanTnDeviceWireless = Utils.findRequiredViewAsType(source, R.id.tvWlanTnDeviceWireless, "field 'tvWlanTnDeviceWireless'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterWlanTnDevices.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later unbind fails the null
    // check.
    this.target = null;

    target.tvWlanTnDeviceIp = null;
    target.tvWlanTnDeviceMac = null;
    target.tvWlanTnDeviceVendor = null;
    target.tvWlanTnDeviceModel = null;
    target.tvWlanTnDeviceUrl = null;
    target.tvWlanTnDeviceWireless = null;
  }
}
