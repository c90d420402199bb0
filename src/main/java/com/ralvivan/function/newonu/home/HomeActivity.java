/*
 * Hosts the ONU test home screen: a four-column grid of registered test functions inside a
 * ScrollLayout, plus a settings menu and a two-step back-press exit. onCreate shows a wait dialog,
 * builds the grid, then creates a HomePresenter that registers itself through setPresenter, and
 * starts it so ONU initialization runs. The presenter later hides the wait dialog or closes the
 * view. The exit dialog passes the user's choice on as destroyOnu(true) to keep running in the
 * background, or destroyOnu(false) to power off.
 */
package com.ralvivan.function.newonu.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import ui.dialog.AlertDialogs;

import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.function.newonu.boot.BootOnuConfigStore;
import com.ralvivan.function.newonu.boot.BootOnuSettingDialog;
import com.ralvivan.function.testFrame.FuncInfo;
import com.ralvivan.function.testFrame.FuncInfoAdapter;
import com.ralvivan.function.testFrame.FuncRegistry;
import com.ralvivan.function.util.ScrollLayout;
import com.ralvivan.function.util.ToastUtil;
import com.ralvivan.support.util.ListenerGuard;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

public final class HomeActivity extends OnuBaseActivity implements HomeContract.HomeView {

    private GridView gridView = null;

    private FuncInfoAdapter functionAdapter = null;

    private List<FuncInfo> functionList = new ArrayList<FuncInfo>();

    private HomeContract.Presenter presenter;

    private AlertDialog exitDialog;

    private long lastBackPressTime;

    /**
     * Only entries marked visible start their activity, and the intent gets the new-task flag.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            FuncInfo funcChoosed = (FuncInfo) adapterView.getItemAtPosition(i);

            Class<?> nextActClass = funcChoosed.getActivityClass();

            if (funcChoosed.isVisible()) {
                Intent toNextAct = new Intent(HomeActivity.this, nextActClass);
                toNextAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(toNextAct);
            }
        }
    };

    private ScrollLayout scrollLayout;

    private void showFunctionsByType(int funcId) {
        // Rebuilds the list from the entries of FuncRegistry.funcList whose group id equals the
        // argument and that are enabled, in registry order, then installs a fresh adapter.
        int size = FuncRegistry.funcList.size();
        functionList.clear();
        for (int i = 0; i < size; i++) {
            if (FuncRegistry.funcList.get(i).getGroupId() == funcId) {
                if (FuncRegistry.funcList.get(i).isEnabled()) {
                    functionList.add(FuncRegistry.funcList.get(i));
                }
            }
        }
        functionAdapter = new FuncInfoAdapter(HomeActivity.this, functionList, 0);
        gridView.setAdapter(functionAdapter);
    }

    private void initView() {
        scrollLayout = findViewById(R.id.TestFrame);


        gridView = new GridView(this);

        // The grid shows the group whose id equals the function id of the first registry entry;
        // funcList must not be empty here.
        showFunctionsByType(FuncRegistry.funcList.get(0).getFuncId());
        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(itemClickListener);


        scrollLayout.addView(gridView);


        initDialogs();

    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        // Stores the ListenerGuard-wrapped presenter rather than the raw object; the dialog
        // buttons and onActivityResult call through this wrapped reference.
        this.presenter = ListenerGuard.guard(presenter);
    }

    @Override
    public void closeView() {
        finish();
    }

    protected void initDialogs() {
        AlertDialogs.Builder builder = new AlertDialogs.Builder(this);
        builder.setTitle(getString(R.string.id_Onu_ExitTest))
                .setMessage(getString(R.string.id_Onu_SelectHowToExie))
                .setCancelable(false)
                .setNeutralButton(getString(R.string.id_Onu_KeepInBackgroud),
                        (DialogInterface dialogInterface, int i) -> {
                            Logger.d("mine", "点击了后台运行");
                            presenter.destroyOnu(true);
                        })
                .setPositiveButton(getString(R.string.id_Onu_PowerOff),
                        (DialogInterface dialogInterface, int i) -> {
                            Logger.d("mine", "点击了断电退出");
                            presenter.destroyOnu(false);
                        })
                .setNegativeButton(getString(R.string.idCancel), null);
        exitDialog = builder.create();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Request code 153 marks a return from the speed test; restarting the presenter reruns ONU
        // initialization.
        if (153 == arg0) {
            ToastUtil.show(this, "从测速返回了");
            presenter.start();
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press only records the time and shows a
        // hint. A later press within 2000 ms opens the exit dialog. Example: presses at t and
        // t+1500 ms open it, while presses at t and t+2500 ms show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(
                    this,
                    getString(R.string.idPressAgainToExitONUTest),
                    Toast.LENGTH_SHORT).show();
        } else {
            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testframe);

        showWaitDialog(R.string.idItIsInitializing);

        initView();

        // The presenter constructor calls setPresenter on this view, so presenter is already set
        // when start runs on the next line.
        new HomePresenter(this, this);
        presenter.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.framemenu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onDestroy() {
        // Dismisses the exit dialog so its window is not left attached after the activity is
        // destroyed.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menusoftSetting:
                if (BootOnuConfigStore.getInstance().getConfig() == null) {
                    ToastUtil.showLong(getBaseContext(), "ONU模块没有初始化过，请初始化一次再设置");
                } else {
                    BootOnuSettingDialog.showDialog(this);
                }
                break;
            default:
                // Any menu item other than the settings entry throws
                // UnsupportedOperationException.
                throw new UnsupportedOperationException();
        }

        return super.onOptionsItemSelected(item);
    }
}
