/*
 * Used by ButterKnife for AdapterWlanWirelessDevices.ViewHolder: the constructor finds the IP, MAC
 * and expiry text views in a row and assigns them to the holder, and unbind clears them. A missing
 * or wrongly typed view makes findRequiredViewAsType fail.
 */
package com.ralvivan.function.newonu.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvivan.watermelon.R;

public class AdapterWlanWirelessDevices$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private AdapterWlanWirelessDevices.ViewHolder target;

  @UiThread
  public AdapterWlanWirelessDevices$ViewHolder_ViewBinding(AdapterWlanWirelessDevices.ViewHolder target,
      View source) {
    this.target = target;

    target.tvWlanWirelessDeviceIp = Utils.findRequiredViewAsType(source, R.id.tvWlanWirelessDeviceIp, "field 'tvWlanWirelessDeviceIp'", TextView.class);
    target.tvWlanWirelessDeviceMac = Utils.findRequiredViewAsType(source, R.id.tvWlanWirelessDeviceMac, "field 'tvWlanWirelessDeviceMac'", TextView.class);
    target.tvWlanWirelessDeviceExpire = Utils.findRequiredViewAsType(source, R.id.tvWlanWirelessDeviceExpire, "field 'tvWlanWirelessDeviceExpire'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterWlanWirelessDevices.ViewHolder target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWlanWirelessDeviceIp = null;
    target.tvWlanWirelessDeviceMac = null;
    target.tvWlanWirelessDeviceExpire = null;
  }
}
