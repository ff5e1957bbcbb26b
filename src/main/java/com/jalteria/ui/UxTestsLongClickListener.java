/*
 * Opens the ConfigureUXTests screen on a long click of the UX button, but only when the
 * scroll-perf package is installed.
 */
package com.jalteria.ui;

import android.content.Intent;
import android.view.View;

/* Long click - to configure UX tests */
class UxTestsLongClickListener implements View.OnLongClickListener {

    final BenchmarkTabFragment benchmarkTabFragment;

    UxTestsLongClickListener(BenchmarkTabFragment parent) {
        this.benchmarkTabFragment = parent;
    }

    @Override
    public boolean onLongClick(View arg0) {
        if (!benchmarkTabFragment.isScrollPerfMissing()) {
            Intent intent =  new Intent();
            intent.setClass(benchmarkTabFragment.getActivity(), ConfigureUXTests.class);
            benchmarkTabFragment.startActivity(intent);
        }
        // True is returned either way, so the long click is consumed even when only the store page
        // opened.
        return true;
    }
}
