/*
 * Hosts the ONU simulation screen and hands all ONU work to its presenter. onCreate sets the tab
 * layout, builds a SimulationPresenter that registers itself through setPresenter, and calls
 * start(). The presenter calls initView only after a successful init, and initView builds the
 * authentication and WAN tabs plus the exit dialog. Leaving takes two back presses within two
 * seconds to open that dialog. Its buttons call closeOnu with true or false, and the presenter
 * then calls closeView to finish the activity.
 */
package com.ralvivan.function.newonu.simulation;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import ui.dialog.AlertDialogs;

import com.google.android.material.tabs.TabLayout;
import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.function.newonu.OnuPagerAdapter;
import com.ralvivan.function.newonu.boot.BootOnuConfigStore;
import com.ralvivan.function.newonu.boot.BootOnuSettingDialog;
import com.ralvivan.function.newonu.setting.OnuAuthFragment;
import com.ralvivan.function.newonu.setting.WanSettingFragment;
import com.ralvivan.function.util.ToastUtil;
import com.ralvivan.support.util.ListenerGuard;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;

public final class SimulationActivity extends OnuBaseActivity implements SimulationContract.View2 {
    private AlertDialog exitDialog;
    private SimulationContract.Presenter presenter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Time in milliseconds of the last back press that showed the toast; it starts at 0, so the
     * first press always shows the toast.
     */
    private long lastBackPressTime;

    @Override
    public void setPresenter(SimulationContract.Presenter presenter) {
        // Called from SimulationPresenter's constructor, so this field is set before onCreate
        // reaches presenter.start().
        this.presenter = ListenerGuard.checkNotNull(presenter);
    }

    @Override
    public void closeView() {
        finish();
    }

    /**
     * Built once, from initView. Because it is not cancelable, a back press or an outside tap
     * cannot dismiss it; only the three buttons close it, and Cancel does nothing more.
     */
    protected void initDialogs() {
        AlertDialogs.Builder builder = new AlertDialogs.Builder(this);
        builder.setTitle(getString(R.string.id_Onu_ExitTest))
                .setMessage(getString(R.string.id_Onu_SelectHowToExie))
                .setCancelable(false)
                .setNeutralButton(getString(R.string.id_Onu_KeepInBackgroud), (dialog, which) -> {
                    Logger.info("mine", "点击了后台运行");
                    // true keeps the ONU running: the presenter only destroys the ONU and leaves
                    // OnuService running.
                    presenter.closeOnu(true);
                })
                .setPositiveButton(getString(R.string.id_Onu_PowerOff), (dialog, which) -> {
                    Logger.info("mine", "点击了断电退出");
                    // false also releases the ONU, destroys the channel and stops OnuService
                    // before the activity finishes.
                    presenter.closeOnu(false);
                })
                .setNegativeButton(getString(R.string.idCancel), null);

        exitDialog = builder.create();
    }

    @Override
    public void initView() {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<OnuBaseFragment> fragments = new ArrayList<>();
        //绑定设置信息
        titles.add(getString(R.string.id_TabTitle_OnuSetting_Auth));
        fragments.add(new OnuAuthFragment());

        //wan口信息管理
        titles.add(getString(R.string.id_TabTitle_OnuSetting_Net));
        fragments.add(new WanSettingFragment());

        OnuPagerAdapter adapter = new OnuPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tab_page_indicator);
        tabLayout.setupWithViewPager(viewPager);

        initDialogs();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10,000 ms shows the toast; a press at 11,500 ms (gap 1,500, not
        // above 2000) opens the dialog; a press at 12,500 ms instead would show the toast again
        // and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.idPressAgainToExitONUTest), Toast.LENGTH_SHORT).show();
        } else if (exitDialog != null) {
            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_onu_tab);
        // The constructor assigns the presenter field through setPresenter, so the call on the
        // next line does not see null. start() only launches init on a background thread and
        // returns.
        new SimulationPresenter(this, this);
        presenter.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.framemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menusoftSetting) {
            // A null config means no boot settings were ever stored, so a toast is shown instead
            // of the settings dialog.
            if (BootOnuConfigStore.getInstance().getConfig() == null) {
                ToastUtil.show(getBaseContext(), "ONU模块没有初始化过，请初始化一次再设置");
            } else {
                BootOnuSettingDialog.showDialog(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
