/*
 * Opens the ConfigureMediaTests screen on a long click of the media button, without the
 * scroll-perf check the UX listeners make, and returns true to consume the event.
 */
package com.jalteria.ui;

import android.content.Intent;
import android.view.View;

/* Long click - to configure media tests */
class MediaTestsLongClickListener implements View.OnLongClickListener {
    final BenchmarkTabFragment benchmarkTabFragment;

    MediaTestsLongClickListener(BenchmarkTabFragment parent) {
        this.benchmarkTabFragment = parent;
    }

    @Override
    public boolean onLongClick(View arg0) {
        Intent intent =  new Intent();
        intent.setClass(benchmarkTabFragment.getActivity(), ConfigureMediaTests.class);
        benchmarkTabFragment.startActivity(intent);
        return true;
    }
}
