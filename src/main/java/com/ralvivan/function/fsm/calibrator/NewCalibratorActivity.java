/*
 * A screen for editing calibration offsets. A list shows the rows of the shared
 * BaseLogic.calibratorBeans. Tapping a row copies its values into the edit fields and highlights
 * it, and the save button writes the edited values back. Saving goes through CalibratorDao, then
 * reloads the whole list from the database and rebuilds the adapter. The selected bean is the
 * shared list's own object, so its fields change in memory before the database update runs.
 */
package com.ralvivan.function.fsm.calibrator;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.autotest.BaseLogic;
import com.ralvivan.function.fsm.calibrator.calibratorDb.CalibratorBean;
import com.ralvivan.function.fsm.calibrator.calibratorDb.CalibratorDao;
import com.ralvivan.watermelon.R;

import java.util.Locale;

public class NewCalibratorActivity extends BaseActivity {
    @BindView(R.id.item_centerfre)
    TextView itemCenterfre;
    @BindView(R.id.item_comp_power)
    EditText itemCompPower;
    @BindView(R.id.item_comp_mer)
    EditText itemCompMer;
    @BindView(R.id.item_comp_ber)
    EditText itemCompBer;
    @BindView(R.id.item_comp_flt)
    EditText itemCompFlt;
    @BindView(R.id.button_save)
    Button buttonSave;
    @BindView(R.id.listView_Calibrator)
    ListView listViewCalibrator;
    CalibratorBean selectedBean;
    CalibratorlistitemAdapter adapter;

    /**
     * Accepts digits, an optional leading minus, and at most one dot that is neither first nor
     * last; sum counts the dots seen. For example, "-1.5" and "-.5" pass, while "", "-", "1.",
     * ".5", "1-2" and "1.2.3" fail.
     */
    private boolean isNumeric(String str) {
        int i = 0;
        int length = str.length();
        boolean valid = length != 0;
        int sum = 0;
        for (; i < length; i++) {
            if (!(str.charAt(i) >= '0' && str.charAt(i) <= '9')) {
                if (str.charAt(i) == '-' && (i != 0 || length == 1)) {
                    valid = false;
                }
                if (str.charAt(i) == '.') {
                    if (i > 0 && i < length - 1 && sum < 1) {
                        sum += 1;
                    } else {
                        valid = false;
                    }
                } else if (str.charAt(i) != '-') {
                    valid = false;
                }
            }
        }
        return valid;
    }

    private void initViews() {
        ButterKnife.bind(this);
        adapter = new CalibratorlistitemAdapter(this, BaseLogic.calibratorBeans);
        listViewCalibrator.setAdapter(adapter);
        listViewCalibrator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Holds a reference to the shared list entry, not a copy.
                selectedBean = BaseLogic.calibratorBeans.get(position);
                itemCenterfre.setText(String.format(Locale.ENGLISH, "%.1f", selectedBean.getCenterFre()));
                itemCompPower.setText(String.format(Locale.ENGLISH, "%.1f", selectedBean.getCaliPower()));
                itemCompMer.setText(String.format(Locale.ENGLISH, "%.1f", selectedBean.getCaliMer()));
                itemCompBer.setText(String.format(Locale.ENGLISH, "%.1f", selectedBean.getCaliBer()));
                itemCompFlt.setText(String.format(Locale.ENGLISH, "%.1f", selectedBean.getCaliFlt()));
                // The highlight index is set before notifyDataSetChanged so that the redraw paints
                // the new row.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.button_save)
    void onButtonSaveClick() {
        // Saving does nothing until a row has been tapped.
        if (selectedBean == null) {
            return;
        }
        // All four fields are checked before any setter runs, so one bad field leaves the bean
        // untouched.
        if (isNumeric(itemCompPower.getText().toString()) && isNumeric(itemCompMer.getText().toString())
                && isNumeric(itemCompFlt.getText().toString()) && isNumeric(itemCompBer.getText().toString())) {
            CalibratorDao dao = new CalibratorDao(getApplicationContext());
            selectedBean.setCaliPower(Double.parseDouble(itemCompPower.getText().toString()));
            selectedBean.setCaliBer(Double.parseDouble(itemCompBer.getText().toString()));
            selectedBean.setCaliMer(Double.parseDouble(itemCompMer.getText().toString()));
            selectedBean.setCaliFlt(Double.parseDouble(itemCompFlt.getText().toString()));
            dao.update(selectedBean);
            BaseLogic.calibratorBeans = dao.findAll();
            // The adapter copied the old list when it was built, so a new adapter is needed to
            // show the reloaded rows. Its highlight falls back to row 0.
            adapter = new CalibratorlistitemAdapter(this, BaseLogic.calibratorBeans);
            listViewCalibrator.setAdapter(adapter);
        } else {
            // The message tells the user that the input is not valid double data.
            Toast.makeText(this, "检查到输入数据格式有误，请输入正确的double型数据", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because ButterKnife.bind looks the views up in
        // it.
        setContentView(R.layout.fsm_calibrator_activity);
        initViews();
    }
}
