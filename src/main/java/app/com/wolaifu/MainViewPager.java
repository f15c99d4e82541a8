/*
 * Main screen with three pages (home, business, mine) kept in step with a radio-button tab bar.
 * showPage recolors the tabs, checks the chosen one and jumps the pager; page swipes check the
 * matching tab, and tab checks call showPage. A TO_BUSINESS_PAGE_ACTION broadcast switches to the
 * business page while the activity lives.
 */
package app.com.wolaifu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.ApplicationClass;

/**
 * 主界面：首页、商家、我的三页
 */
public class MainViewPager extends FragmentActivity {
    private ViewPager mViewPager;
    private RadioGroup mainTabRg;
    private RadioButton[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view_pager);
        ApplicationClass.getInstance().addActivity(this);
        findViewById();
        setListener();
        // Registered from onCreate until onDestroy, not only while the screen is visible.
        registerReceiver(receiver, new IntentFilter(Constants.TO_BUSINESS_PAGE_ACTION));
    }

    public void findViewById() {
        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        mainTabRg = (RadioGroup) findViewById(R.id.main_tab_rg);
        tabs = new RadioButton[]{(RadioButton) findViewById(R.id.home_rb),
                (RadioButton) findViewById(R.id.business_rb), (RadioButton) findViewById(R.id.mine_rb)};
        // FragmentPagerAdapter asks getItem only for positions that have no fragment in the
        // fragment manager yet, so each page is created once and then reused.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 1) {
                    return new BusinessActivity();
                } else if (position == 2) {
                    return new MineActivity();
                }
                return new MainActivity();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Opened with tag "order" it starts on the mine page (2), otherwise on home (0). Listeners
        // are not set yet, so this call fires no onCheckedChanged.
        showPage("order".equals(getIntent().getStringExtra("tag")) ? 2 : 0);
    }

    public void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the tab fires onCheckedChanged, which runs showPage to recolor the tabs
                // for a swiped-to page.
                tabs[position].setChecked(true);
            }
        });
        mainTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < tabs.length; i++) {
                    if (tabs[i].getId() == checkedId) {
                        // Re-entry stops here because showPage's setChecked on an already checked
                        // button fires no further change.
                        showPage(i);
                    }
                }
            }
        });
    }

    final void showPage(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.task_selected : R.color.task_unselected));
        }
        tabs[position].setChecked(true);
        mViewPager.setCurrentItem(position, false);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPage(1);
        }
    };

    @Override
    protected void onDestroy() {
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        ApplicationClass.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
