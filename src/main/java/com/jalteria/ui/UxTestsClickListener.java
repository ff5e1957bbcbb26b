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
        // UX tests run only when the scroll-perf package is installed.
        if (!benchmarkTabFragment.isScrollPerfMissing()) {

            int index;
            for (index = 0; index < JalteRia.testEngines.length; index++) {
                // Selects only "ux" engines in the shared JalteRia.testEngines array and
                // deselects the rest.
                if(JalteRia.testEngines[index].category.equals("ux"))	{
                    JalteRia.testEngines[index].selected = true;
                } else {
                    JalteRia.testEngines[index].selected = false;
                }
                Intent intent = new Intent();
                intent.setClass(benchmarkTabFragment.getActivity(), WorkloadController.class);
                intent.putExtra("TEST_TYPE", "USX");
                benchmarkTabFragment.startActivity(intent);
            }

        }
    }
}
