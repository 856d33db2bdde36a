/*
 * Sets up the home screen: a pager with three tabs, each fragment built on demand by position and
 * labelled from the titles array, plus the side drawer's list with its adapter and click handler.
 */
package com.taltalia.app.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

/**
 * The community home: the Featured, Popular and Following grids as swipeable tabs, and the side
 * drawer.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // This array fixes both the tab count and the tab labels, so a new tab needs a title here
        // and a case in getItem.
        final int[] titles = {R.string.featured, R.string.popular, R.string.following};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new HomeFeaturedFragment();
                    case 1:
                        return new HomePopularFragment();
                    // Every position past 1 lands here, which with three titles is only position
                    // 2.
                    default:
                        return new HomeFollowingFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The pager asks only for positions below getCount, so the index stays inside
                // titles.
                return getString(titles[position]);
            }
        });

        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new MainDrawerAdapter(this));
        drawerList.setOnItemClickListener(new MainDrawerItemClickListener(this));
    }
}
