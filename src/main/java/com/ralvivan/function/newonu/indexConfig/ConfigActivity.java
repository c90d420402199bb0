/*
 * Shows the factory configuration screen: an area-code spinner, an operator spinner and a TR069
 * serial number field, plus a button that starts saving. onCreate builds the views and then
 * creates and starts the presenter, which loads a default configuration and hands it back through
 * showConfig. The activity keeps that object. On save, the presenter calls collectConfig to write
 * the current spinner choices and serial number into it. The spinner listeners only update the
 * areaCode and operator fields, so nothing reaches the device until the button is pressed.
 */
package com.ralvivan.function.newonu.indexConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends OnuBaseActivity implements IndexConfigContract.ConfigView, View.OnClickListener {


  private IndexConfigContract.ConfigPresenter presenter;
  /**
   * These defaults match the first entry of each spinner and the values the presenter puts in the
   * initial configuration, so an untouched screen saves Common and CTCC.
   */
  private AreaCodeInfo.AreaCode areaCode = AreaCodeInfo.AreaCode.Common;
  private AreaCodeInfo.Operator operator = AreaCodeInfo.Operator.CTCC;
  /**
   * Set by showConfig and then changed in place by collectConfig, which reads it without checking
   * it was set.
   */
  private IndexConfigContract.ConfigData configData;
  private EditText snInput;

  /**
   * Returns the trimmed serial number, for example "  ABC  " gives "ABC". If the field is empty or
   * holds only whitespace, it shows a toast and returns null.
   */
  private String getSerialNumber() {
    String trim = snInput.getText().toString().trim();
    if (TextUtils.isEmpty(trim)) {
      // the presenter collects the config on a background thread
      runOnUiThread(() -> Toast.makeText(this, "TR069 SN不能空", Toast.LENGTH_SHORT).show());
      trim = null;
    }
    return trim;
  }

  private void initView() {
    Spinner spAreaCode = findViewById(R.id.spAreaCode);
    snInput = findViewById(R.id.et_tr069_sn);
    Spinner spItemsConfig = findViewById(R.id.spItmsConfigs);
    findViewById(R.id.btn_setting).setOnClickListener(this);

    /**
     * AreaCode
     */
    final List<String> areaCodes = new ArrayList<>();
    areaCodes.add("通用");
    areaCodes.add("云南");
    areaCodes.add("河北");
    areaCodes.add("吉林");
    areaCodes.add("湖南");
    areaCodes.add("四川");

    ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this,
      android.R.layout.simple_spinner_item, areaCodes);

    itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    spAreaCode.setAdapter(itemsAdapter);

    spAreaCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AreaCodeInfo.AreaCode areaCode0 = AreaCodeInfo.AreaCode.Common;

        // The serial number field is disabled for every area except HuNan, whose case turns it
        // back on.
        snInput.setEnabled(false);
        switch (areaCodes.get(position)) {
          case "云南":
            areaCode0 = AreaCodeInfo.AreaCode.YunNan;
            break;
          case "河北":
            areaCode0 = AreaCodeInfo.AreaCode.HeBei;
            break;
          case "吉林":
            areaCode0 = AreaCodeInfo.AreaCode.JiLin;
            break;
          case "湖南":
            areaCode0 = AreaCodeInfo.AreaCode.HuNan;
            snInput.setEnabled(true);
            break;
          case "四川":
            areaCode0 = AreaCodeInfo.AreaCode.SiChuan;
            break;
          case "通用":
            areaCode0 = AreaCodeInfo.AreaCode.Common;
            break;
        }
        // Only the field changes here; the configuration object is updated when collectConfig
        // runs.
        areaCode = areaCode0;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    /**
     * Operator
     */

    final List<String> data_list = new ArrayList<>();
    data_list.add("电信");
    data_list.add("联通");
    data_list.add("移动");

    ArrayAdapter<String> arr_adapter = new ArrayAdapter<>(this,
      android.R.layout.simple_spinner_item, data_list);

    arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    spItemsConfig.setAdapter(arr_adapter);
    spItemsConfig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        AreaCodeInfo.Operator operator0 = AreaCodeInfo.Operator.CTCC;

        if ("电信".equals(data_list.get(arg2))) {
          operator0 = AreaCodeInfo.Operator.CTCC;
        } else if ("联通".equals(data_list.get(arg2))) {
          operator0 = AreaCodeInfo.Operator.CUCC;
        } else if ("移动".equals(data_list.get(arg2))) {
          operator0 = AreaCodeInfo.Operator.CMCC;
        }

        operator = operator0;
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {

      }
    });
  }

  @Override
  public void showConfig(IndexConfigContract.ConfigData configData) {

    // Kept so collectConfig can write the user's choices into the same object the presenter built.
    this.configData = configData;
    //显示
    ItmsAuthInfo opticalConfig = configData.opticalConfig;
    String serialNumber = opticalConfig.serialNumber;
    // Pre-fills the field with the serial number the presenter read through
    // Contract.buildDeviceInfo.
    snInput.setText(serialNumber);
  }

  @Override
  public void setPresenter(IndexConfigContract.ConfigPresenter presenter) {

    this.presenter = presenter;
  }

  @Override
  public IndexConfigContract.ConfigData collectConfig() {
    String serialNumber = getSerialNumber();
    if (serialNumber == null) {
      return null;
    }
    this.configData.onuConfig.setAreaCode(areaCode);
    this.configData.onuConfig.setOperator(operator);
    configData.opticalConfig.serialNumber = serialNumber;

    return this.configData;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_setting) {
      // Saving runs asynchronously; the presenter shows a wait dialog and reports the result in a
      // dialog.
      presenter.save();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_index_config);
    // The views must exist before the presenter starts, because start can lead to showConfig
    // writing into snInput.
    initView();
    // The presenter constructor also registers itself through setPresenter. start then checks the
    // PON mode and loads the configuration only in GPON mode.
    presenter = new ConfigPresenterImpl(this, this);
    presenter.start();
  }
}
