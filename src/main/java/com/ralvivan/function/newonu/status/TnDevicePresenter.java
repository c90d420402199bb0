package com.ralvivan.function.newonu.status;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.watermelon.R;

import d.a.b0;
import d.a.d0;
import d.a.e0;

import java.io.IOException;
import java.util.List;

/**
 * Loads the TN device list once per start() call. It does not poll.
 */
final class TnDevicePresenter extends OnuTestBase implements StatusContract.StatusPresenter {
    private final StatusContract.TnDeviceListView view;

    TnDevicePresenter(Context context, StatusContract.TnDeviceListView view) {
        super(context, view);
        this.view = view;
        view.setTarget(this);
    }

    /**
     * The chain's result is discarded, which is why this lint check is suppressed and why stop()
     * holds nothing it could cancel.
     */
    @SuppressLint("CheckResult")
    @Override
    public void start() {
        b0.a(new e0<List<TnDevice>>() {
            @Override
            public void a(d0<List<TnDevice>> emitter) throws IOException, InterruptedException {
                // May throw IOException or InterruptedException. The list is handed on as
                // returned, without a null check here.
                List<TnDevice> tnDevices = device.getTnDevices();
                emitter.a(tnDevices);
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
                .a(view.<List<TnDevice>>bindUntilEvent(b.e.a.f.c_2.DESTROY_VIEW))
                .e(new d.a.x0.a_2() {
                    @Override
                    public void run() {
                        view.hideWaitDialog();
                    }

                })
                .i(new d.a.x0.g_2<List<TnDevice>>() {
                    @Override
                    public void c(List<TnDevice> tnDevices) {
                        view.showTnDevices(tnDevices);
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
