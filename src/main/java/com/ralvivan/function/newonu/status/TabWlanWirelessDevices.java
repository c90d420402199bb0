/*
 * Fragment tab that lists wireless devices, showing an empty-state text instead of the list when
 * none are reported. It builds a WirelessDevicePresenter once the activity exists, gets it back
 * through setPresenter, and starts it each time lazyLoad reports the tab visible. The presenter
 * then refills the device list by calling showWirelessDevices.
 */
package com.ralvivan.function.newonu.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端设备
 */
public final class TabWlanWirelessDevices extends OnuBaseFragment implements StatusContract.WirelessDeviceListView {

    @BindView(R.id.lv_onustatus_link)
    ListView lvValues;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    Unbinder binding;

    private final static String TAG = TabWlanWirelessDevices.class.getName();
    private StatusContract.StatusPresenter presenter;

    /**
     * Passed to the adapter in createAdapter; showWirelessDevices clears and refills this same
     * list rather than assigning a new one.
     */
    protected List<WirelessDevice> devices = new ArrayList<>();
    private BaseListAdapter adapter;

    BaseListAdapter<WirelessDevice> createAdapter() {
        return new AdapterWlanWirelessDevices(getActivity(), devices);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_onustatus_link, container, false);
        // Must run before setAdapter, because lvValues is assigned only by this bind call.
        binding = ButterKnife.bind(this, view);

        adapter = createAdapter();
        lvValues.setAdapter(adapter);

        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void setPresenter(StatusContract.StatusPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWirelessDevices(List<WirelessDevice> items) {

        // Cleared before the empty check, so a null or empty update removes the old rows but only
        // toggles visibility, with no adapter notification.
        devices.clear();

        if (items == null || items.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            lvValues.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            lvValues.setVisibility(View.VISIBLE);
            devices.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The new presenter is not stored here; the presenter field is set only when setPresenter
        // is called.
        new WirelessDevicePresenter(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding.unbind();
    }

    private boolean started = false;

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Relies on the presenter from setPresenter, so it must be set before the tab is first
            // shown.
            presenter.start();
            started = true;
        }
    }
}
