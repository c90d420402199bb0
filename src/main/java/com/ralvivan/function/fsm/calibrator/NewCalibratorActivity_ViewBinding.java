/*
 * Connects NewCalibratorActivity's annotated fields to views in its layout and sends clicks on the
 * save button to onButtonSaveClick. unbind reverses this by nulling each bound field and removing
 * the click listener. unbind may be called only once.
 */
package com.ralvivan.function.fsm.calibrator;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvivan.watermelon.R;

public class NewCalibratorActivity_ViewBinding implements Unbinder {
    private NewCalibratorActivity target;

    private View buttonSaveView;

    /**
     * Binding from an activity searches its whole window through the decor view.
     */
    @UiThread
    public NewCalibratorActivity_ViewBinding(NewCalibratorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewCalibratorActivity_ViewBinding(final NewCalibratorActivity target, View source) {
        this.target = target;

        target.itemCenterfre = Utils.findRequiredViewAsType(source, R.id.item_centerfre, "field 'itemCenterfre'", TextView.class);
        target.itemCompPower = Utils.findRequiredViewAsType(source, R.id.item_comp_power, "field 'itemCompPower'", EditText.class);
        target.itemCompMer = Utils.findRequiredViewAsType(source, R.id.item_comp_mer, "field 'itemCompMer'", EditText.class);
        target.itemCompBer = Utils.findRequiredViewAsType(source, R.id.item_comp_ber, "field 'itemCompBer'", EditText.class);
        target.itemCompFlt = Utils.findRequiredViewAsType(source, R.id.item_comp_flt, "field 'itemCompFlt'", EditText.class);
        View view;
        // The button is looked up once as a plain View. The same object then receives the listener
        // and is kept in buttonSaveView for unbind.
        view = Utils.findRequiredView(source, R.id.button_save, "field 'buttonSave' and method 'onButtonSaveClick'");
        target.buttonSave = Utils.castView(view, R.id.button_save, "field 'buttonSave'", Button.class);
        buttonSaveView = view;
        // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so a
        // fast double tap triggers a single save.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButtonSaveClick();
            }
        });
        // Throws if the layout has no ListView with this id.
        target.listViewCalibrator = Utils.findRequiredViewAsType(source, R.id.listView_Calibrator, "field 'listViewCalibrator'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewCalibratorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemCenterfre = null;
        target.itemCompPower = null;
        target.itemCompMer = null;
        target.itemCompBer = null;
        target.itemCompFlt = null;
        target.buttonSave = null;
        target.listViewCalibrator = null;

        // Removing the listener drops the reference it holds to the activity.
        buttonSaveView.setOnClickListener(null);
        buttonSaveView = null;
    }
}
