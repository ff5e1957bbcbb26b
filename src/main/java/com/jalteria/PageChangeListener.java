package com.jalteria;

import android.support.v4.view.ViewPager;

/**
 * Selects the action bar tab whose index matches each page index passed to onPageSelected.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final InitTask owner;

    PageChangeListener(InitTask initTask) {
        owner = initTask;
    }

    @Override
    public void onPageSelected(int idx) {
        owner.activity.getActionBar().setSelectedNavigationItem(idx);
    }
}
