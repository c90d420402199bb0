/*
 * Lists the ONU's WAN entries and lets the user switch the service mode between Internet and IPTV.
 * It opens WanDetailActivity to add or edit an entry, and a dialog to delete one. WanListPresenter
 * supplies data through showResult and showWanList and receives actions through presenter calls.
 * The isLoaded flag stays false until the first list arrives; until then it keeps the mode radios
 * from calling the presenter, and it decides in lazyLoad and onResume whether to load with start
 * or refresh with clearWanList.
 */
package com.ralvivan.function.newonu.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.function.util.listener.DebouncedClickListener;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.watermelon.R;

import ui.dialog.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class WanSettingFragment extends OnuBaseFragment implements OnuAuthContract.WanListPresenter {

    private static final String TAG = WanSettingFragment.class.getName();

    /**
     * The add and edit launches share this request code, so onActivityResult handles both results
     * the same way.
     */
    private static final int REQUEST_WAN_DETAIL = 0x11;

    private OnuAuthContract.WanListView presenter;

    private boolean isLoaded = false;

    private RadioGroup lanModeGroup;
    private RadioButton internetRadio;
    private RadioButton iptvRadio;
    private Button addWanButton;

    private ListView wanListView;

    /**
     * The same list object backs wanAdapter and is passed to WanDetailActivity, so showWanList
     * refills it in place instead of replacing it.
     */
    private ArrayList<Wan> wanList;
    private WanListAdapter wanAdapter;

    /**
     * 界面点击监听
     */
    private void bindListeners() {
        //服务模式设置监听
        lanModeGroup.setOnCheckedChangeListener(new LanModeListener());


        // This runs from showResult, so the listeners are attached only once a service type has
        // been shown, and each call installs new listener instances.
        addWanButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onAddWanClick();
            }
        });

        /**
         * 短点击事件
         */
        wanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parent.setSelection(position);
                openWanDetail(position);
            }
        });

    }

    /**
     * 添加Wan
     */
    private void onAddWanClick() {
        // At four or more entries no detail screen opens; only a dialog is shown, and it does
        // nothing when confirmed.
        if (wanList.size() >= 4) {
            new AlertDialogs.Builder(getActivity())
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.id_OnuWanCountMax4)
                    .setPositiveButton(getString(R.string.comfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭dialog 不进行其他操作
                        }
                    })
                    .create().show();
            return;
        }
        // Adding passes key_alert_wan false and the full list with no position; editing in
        // openWanDetail passes true plus the row position.
        Intent intent = new Intent(getActivity(), WanDetailActivity.class);
        intent.putExtra("key_alert_wan", false);
        intent.putParcelableArrayListExtra("key_wan_instances", wanList);
        startActivityForResult(intent, REQUEST_WAN_DETAIL);
    }

    /**
     * 删除Wan
     */
    private void showDeleteWanDialog(final Wan wan) {
        // Deletion reaches the presenter only when the user confirms; cancel just closes the
        // dialog.
        if (getActivity() != null) {
            new AlertDialogs.Builder(getActivity())
                    .setPositiveButton(getString(R.string.comfirm), (dialog, which) -> {
                        presenter.removeWan(wan);
                    })
                    .setCancelable(false) //不允许用户自动取消
                    .setMessage(R.string.key_on_del_onu_wan_confirm)
                    .setTitle(R.string.prompt)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

                    })
                    .show();
        }

    }

    /**
     * Creates the empty list and its adapter; each row's delete action opens the confirm dialog
     * for that row's Wan.
     */
    private void bindViews(View rootView) {
        wanListView = rootView.findViewById(R.id.lv_onu_wanshow);
        addWanButton = rootView.findViewById(R.id.btn_wan_new);

        internetRadio = rootView.findViewById(R.id.rbOnuLanModeInternet);
        iptvRadio = rootView.findViewById(R.id.rbOnuLanModeIptv);
        lanModeGroup = rootView.findViewById(R.id.rgOnuLanMode);

        wanList = new ArrayList<>();
        wanAdapter = new WanListAdapter(getActivity(), wanList, new WanListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(Wan wan) {
                //删除Wan
                showDeleteWanDialog(wan);
            }
        });
        wanListView.setAdapter(wanAdapter);
    }

    private void openWanDetail(int position) {
        int wanCount = wanList.size();
        // Ignores positions outside the list; for example, position 3 is dropped when only 3
        // entries exist.
        if (position < 0 || position >= wanCount) return;

        Intent intent = new Intent();
        intent.setClass(getActivity(), WanDetailActivity.class);
        intent.putExtra("key_alert_wan", true);
        intent.putParcelableArrayListExtra("key_wan_instances", wanList);
        intent.putExtra("key_wan_instance_pos", position);

        startActivityForResult(intent, REQUEST_WAN_DETAIL);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frag_onusetting_net, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WAN_DETAIL) {
            // Only result code 11 triggers a reload. isLoaded is cleared first, so the radio
            // listener ignores changes until showWanList runs again.
            if (resultCode == 11) {
                isLoaded = false;
                presenter.start();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setPresenter(OnuAuthContract.WanListView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(OnuEnums.WanServiceType serviceType) {
        switch (serviceType) {
            case NONE:
            case INTERNET:
            case UNKNOWN:
                internetRadio.setChecked(true);
                iptvRadio.setChecked(false);
                break;
            case IPTV:
                internetRadio.setChecked(false);
                iptvRadio.setChecked(true);
                break;
        }
        bindListeners();
    }

    @Override
    public void showWanList(List<Wan> wanList) {
        // A null list leaves the current entries in place but still marks the page as loaded.
        if (wanList != null) {
            this.wanList.clear();
            this.wanList.addAll(wanList);
            wanAdapter.notifyDataSetChanged();
        }

        String message = "showWanList: isLoadInfo-->" + isLoaded;
        isLoaded = true;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter instance is not kept here; the field is set only through setPresenter.
        new WanListPresenter(this, getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void lazyLoad(boolean isVisible) {
        String message = "onFragmentVisibleChange: isVisible-->" + isVisible;
        if (presenter == null) return;

        if (isVisible) {
            if (isLoaded) {
                presenter.clearWanList();
            } else {
                presenter.start();
            }
        } else {
            if (isLoaded) {
                presenter.stop();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after a first load; the first load is left to lazyLoad.
        if (isLoaded) {
            presenter.clearWanList();
        }
    }

    private class LanModeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Any check change made while isLoaded is false, whether before the first list arrives
            // or during a reload, does not reach the presenter.
            if (!isLoaded) return;
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.rbOnuLanModeInternet:
                    presenter.changeServiceType(OnuEnums.WanServiceType.INTERNET);
                    break;
                case R.id.rbOnuLanModeIptv:
                    presenter.changeServiceType(OnuEnums.WanServiceType.IPTV);
                    break;
            }
        }
    }

}
