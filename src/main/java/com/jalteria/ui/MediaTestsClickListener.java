package com.jalteria.ui;

import android.content.Intent;
import android.view.View;

import com.jalteria.JalteRia;
import com.jalteria.core.WorkloadController;

/* Listens for when media tests button is clicked */
class MediaTestsClickListener implements View.OnClickListener {
    final BenchmarkTabFragment benchmarkTabFragment;

    MediaTestsClickListener(BenchmarkTabFragment parent) {
        this.benchmarkTabFragment = parent;
    }

    @Override
    public void onClick(View arg0) {

        for(int index = 0; index < JalteRia.jalteriaUseCaseList.length; index++) {
            // Selects only "performance" use cases and deselects the rest. No scroll-perf check is
            // made here.
            if(JalteRia.jalteriaUseCaseList[index].type.equals("performance"))	{
                JalteRia.jalteriaUseCaseList[index].useCaseEnabled = true;
            } else {
                JalteRia.jalteriaUseCaseList[index].useCaseEnabled = false;
            }
        }
        Intent intent =  new Intent();
        intent.setClass(benchmarkTabFragment.getActivity(), WorkloadController.class);
        intent.putExtra("TEST_TYPE", "MED");
        benchmarkTabFragment.startActivity(intent);
    }
}
