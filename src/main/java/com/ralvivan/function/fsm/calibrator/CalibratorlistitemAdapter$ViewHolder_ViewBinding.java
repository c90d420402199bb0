/*
 * Attaches the five TextViews of one calibration list row to a
 * CalibratorlistitemAdapter.ViewHolder, and detaches them again in unbind. ButterKnife.bind in the
 * holder's constructor runs this constructor.
 */
package com.ralvivan.function.fsm.calibrator;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvivan.watermelon.R;

public class CalibratorlistitemAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CalibratorlistitemAdapter.ViewHolder target;

    @UiThread
    public CalibratorlistitemAdapter$ViewHolder_ViewBinding(CalibratorlistitemAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the row layout lacks the id or if the view is not a TextView, so
        // the layout and the holder fields must stay in step.
        target.itemCenterfre = Utils.findRequiredViewAsType(source, R.id.item_centerfre, "field 'itemCenterfre'", TextView.class);
        target.itemCompPower = Utils.findRequiredViewAsType(source, R.id.item_comp_power, "field 'itemCompPower'", TextView.class);
        target.itemCompMer = Utils.findRequiredViewAsType(source, R.id.item_comp_mer, "field 'itemCompMer'", TextView.class);
        target.itemCompBer = Utils.findRequiredViewAsType(source, R.id.item_comp_ber, "field 'itemCompBer'", TextView.class);
        target.itemCompFlt = Utils.findRequiredViewAsType(source, R.id.item_comp_flt, "field 'itemCompFlt'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CalibratorlistitemAdapter.ViewHolder target = this.target;
        // Clearing target right after this check makes a second unbind fail at once rather than
        // null fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemCenterfre = null;
        target.itemCompPower = null;
        target.itemCompMer = null;
        target.itemCompBer = null;
        target.itemCompFlt = null;
    }
}
