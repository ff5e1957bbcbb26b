/*
 * Handles a click on the all-tests button: once the scroll-perf package check passes, it enables
 * every entry of the shared use case list and starts WorkloadController with TEST_TYPE set to ALL.
 */
package com.jalteria.ui;

import android.content.Intent;
import android.view.View;

import com.jalteria.JalteRia;
import com.jalteria.core.WorkloadController;

/* The all tests button listener */
class AllTestsClickListener implements View.OnClickListener {

    final BenchmarkTabFragment benchmarkTabFragment;

    AllTestsClickListener(BenchmarkTabFragment parent) {
        this.benchmarkTabFragment = parent;
    }

    @Override
    public void onClick(View arg0) {

        // Selects every use case, regardless of category, before starting.
        if(!benchmarkTabFragment.isScrollPerfMissing()) {

            int index;
            for (index = 0; index < JalteRia.jalteriaUseCaseList.length; index++) {
                JalteRia.jalteriaUseCaseList[index].useCaseEnabled = true;
            }
            Intent intent = new Intent();
            intent.setClass(benchmarkTabFragment.getActivity(), WorkloadController.class);
            intent.putExtra("TEST_TYPE", "ALL");
            // This runs only when the package check passed; otherwise isScrollPerfMissing has
            // already opened the store page and the use case flags stay as they were.
            benchmarkTabFragment.startActivity(intent);

        }

    }
}
