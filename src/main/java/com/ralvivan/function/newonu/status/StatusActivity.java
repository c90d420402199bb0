/*
 * Builds the ONU status screen as swipeable tabs. The link detail and link count tabs are always
 * present. A remote info tab is added when FuncRegistry.onuEnabled is set, and wireless and
 * terminal device tabs are added only while OnuState reports the ONU running. Both conditions are
 * read once in onCreate, so the tab set stays fixed for the life of the activity.
 */
package com.ralvivan.function.newonu.status;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvivan.function.newonu.OnuBaseActivity;
import com.ralvivan.function.newonu.OnuBaseFragment;
import com.ralvivan.function.newonu.OnuPagerAdapter;
import com.ralvivan.function.testFrame.FuncRegistry;
import com.ralvivan.watermelon.R;

import app.onu.state.OnuState;

import java.util.ArrayList;

/**
 * @see LinkDetailFragment
 * @see LinkStatusFragment
 * @see TabWlanWirelessDevices
 * @see TabWlanTnDevices
 * @see LinkCountFragment
 */
public final class StatusActivity extends OnuBaseActivity {
    private void initView() {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<OnuBaseFragment> fragments = new ArrayList<>();
        titles.add(getString(R.string.id_TableTitle_OnuLinkInfo));
        fragments.add(new LinkDetailFragment());
        titles.add(getString(R.string.id_TableTitle_OnuNetInfo));
        fragments.add(new LinkCountFragment());

        // The remote info tab depends only on this flag, not on whether the ONU is running.
        if (FuncRegistry.onuEnabled) {
            titles.add(getString(R.string.id_TableTitle_OnuRemoteInfo));
            fragments.add(new LinkStatusFragment());
        }
        // If the ONU starts or stops later, the device tabs do not appear or disappear until the
        // activity is created again.
        if (OnuState.getInstance().isRunning()) {
            titles.add(getString(R.string.table_title_onu_state_wireless_devices));
            fragments.add(new TabWlanWirelessDevices());
            titles.add(getString(R.string.table_title_onu_state_tn_devices));
            fragments.add(new TabWlanTnDevices());
        }

        OnuPagerAdapter adapter = new OnuPagerAdapter(getSupportFragmentManager(), titles, fragments);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tab_page_indicator);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain view_pager and tab_page_indicator, because initView looks both
        // up by id.
        setContentView(R.layout.act_onu_tab);
        initView();
    }
}
