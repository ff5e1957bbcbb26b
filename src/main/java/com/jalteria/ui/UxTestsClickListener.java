/*
 * Handles a click on the UX tests button: after the scroll-perf package check passes, it rewrites
 * the enabled flag of every shared use case and starts WorkloadController with TEST_TYPE USX.
 */
package com.jalteria.ui;

import android.content.Intent;
import android.view.View;

import com.jalteria.JalteRia;
import com.jalteria.core.WorkloadController;

/* The UX tests button listener */
class UxTestsClickListener implements View.OnClickListener {

    final BenchmarkTabFragment benchmarkTabFragment;

    UxTestsClickListener(BenchmarkTabFragment parent) {
        this.benchmarkTabFragment = parent;
    }

    @Override
    public void onClick(View arg0) {
        // A missing package makes this return true after opening its store page, so the flags keep
        // their earlier values and no run starts.
        if (!benchmarkTabFragment.isScrollPerfMissing()) {

            int index;
            for (index = 0; index < JalteRia.jalteriaUseCaseList.length; index++) {
                // Selects only "ux" use cases in the shared JalteRia.jalteriaUseCaseList array and
                // deselects the rest.
                if(JalteRia.jalteriaUseCaseList[index].type.equals("ux"))	{
                    JalteRia.jalteriaUseCaseList[index].useCaseEnabled = true;
                } else {
                    JalteRia.jalteriaUseCaseList[index].useCaseEnabled = false;
                }
            }
            Intent intent = new Intent();
            intent.setClass(benchmarkTabFragment.getActivity(), WorkloadController.class);
            intent.putExtra("TEST_TYPE", "USX");
            benchmarkTabFragment.startActivity(intent);

        }
    }
}
