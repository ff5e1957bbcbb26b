package com.jalteria;

import android.support.v4.view.bg;

/**
 * Selects the action bar tab whose index matches each page index passed to a.
 */
class PageChangeListener extends bg {
    final InitTask owner;

    PageChangeListener(InitTask initTask) {
        owner = initTask;
    }

    @Override
    public void a(int idx) {
        owner.activity.getActionBar().setSelectedNavigationItem(idx);
    }
}
