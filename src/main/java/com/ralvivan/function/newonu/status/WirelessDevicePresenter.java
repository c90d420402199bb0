package com.ralvivan.function.newonu.status;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.watermelon.R;

import d.a.b0;
import d.a.d0;
import d.a.e0;

import java.io.IOException;
import java.util.List;

/**
 * Loads the wireless device list once per start() call. It does not poll.
 */
final class WirelessDevicePresenter extends OnuTestBase implements StatusContract.StatusPresenter {
    private final StatusContract.WirelessDeviceListView view;

    WirelessDevicePresenter(Context context, StatusContract.WirelessDeviceListView view) {
        super(context, view);
        this.view = view;
        this.view.setTarget(this);
    }

    /**
     * The chain's result is discarded, which is why this lint check is suppressed and why stop()
     * holds nothing it could cancel.
     */
    @SuppressLint("CheckResult")
    @Override
    public void start() {
        b0.a(new e0<List<WirelessDevice>>() {
            @Override
            public void a(d0<List<WirelessDevice>> emitter) throws IOException, InterruptedException {
                // May throw IOException or InterruptedException. The list is handed on as
                // returned, without a null check here.
                List<WirelessDevice> wirelessDevices = device.getWirelessDevices();
                emitter.a(wirelessDevices);
                emitter.a();
            }
        }).g(new d.a.x0.g_2<d.a.u0.c_2>() {
            @Override
            public void c(d.a.u0.c_2 subscription) {
                // The loading dialog is hidden again in the run() callback below.
                view.showWaitDialog(R.string.optical_loading);
            }

        }).c(d.a.e1.b_2.b())
                .a(d.a.s0.d.a_2.a())
                .a(view.<List<WirelessDevice>>bindUntilEvent(b.e.a.f.c_2.DESTROY_VIEW))
                .e(new d.a.x0.a_2() {
                    @Override
                    public void run() {
                        view.hideWaitDialog();
                    }

                })
                .i(new d.a.x0.g_2<List<WirelessDevice>>() {
                    @Override
                    public void c(List<WirelessDevice> wirelessDevices) {
                        view.showWirelessDevices(wirelessDevices);
                    }

                });
    }

    /**
     * There is no kept handle, so there is nothing to stop.
     */
    @Override
    public void stop() {

    }
}
