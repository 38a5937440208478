package com.lordavia.camerarange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.camerarange.fragment.HistoryPhotoFragment;
import com.lordavia.camerarange.fragment.IntegralFragment;
import com.lordavia.camerarange.fragment.MainFragment;
import com.lordavia.camerarange.fragment.SettingFragment;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.commonui.view.BottomExitDialogFragment;

/**
 * Main screen with four tabs: 0 tools, 1 photo history, 2 points, 3 settings. Each tab's fragment
 * is added once and the tabs are switched by hide/show, so IntegralFragment refreshes in
 * onHiddenChanged. The "go_page" extra picks the tab, on create and on a new intent.
 */
public class MainActivity extends BaseActivity {
    /**
     * Raised by the splash when its ad is dismissed on a warm start.
     */
    public static boolean splashAdDismissed;
    public Fragment[] tabs;
    public View[] tabButtons;
    public int currentTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew below on every create, so saved fragments are not restored
        // (they would stand twice in the container).
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        tabs = new Fragment[]{new MainFragment(this), new HistoryPhotoFragment(this), new IntegralFragment(this), new SettingFragment(this)};
        tabButtons = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_photo), findViewById(R.id.tab_integral), findViewById(R.id.tab_setting)};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            transaction.add(R.id.main_container, tabs[i]).hide(tabs[i]);
            final int index = i;
            tabButtons[i].setOnClickListener(v -> switchTab(index));
        }
        transaction.commitNow();
        switchTab(getIntent().getIntExtra("go_page", 0));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("go_page")) {
            switchTab(intent.getIntExtra("go_page", 0));
        }
    }

    public void switchTab(int index) {
        if (index == currentTab) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
            tabButtons[currentTab].setSelected(false);
        }
        transaction.show(tabs[index]).commitAllowingStateLoss();
        tabButtons[index].setSelected(true);
        currentTab = index;
    }

    /**
     * Back asks through the exit sheet, which finishes this screen.
     */
    @Override
    public void onBackPressed() {
        new BottomExitDialogFragment().show(getSupportFragmentManager(), "exit");
    }
}
