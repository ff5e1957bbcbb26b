/*
 * Checks the shared use case list for any enabled entry of type ux, then starts WorkloadController
 * with TEST_TYPE USX from the configure screen.
 */
package com.jalteria.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalteria.JalteRia;
import com.jalteria.core.WorkloadController;

/**
 * Starts the UX run only when at least one "ux" use case is selected. Otherwise it shows a toast.
 */
class UxStartListener implements View.OnClickListener {
    final ConfigureUXTests activity;

    UxStartListener(ConfigureUXTests parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        int index, validateCategory = 0;

        // The loop scans every entry with no early exit; validateCategory is only ever 0 or 1, and
        // an empty list leaves it 0 so the toast is shown.
        for (index = 0; index < JalteRia.jalteriaUseCaseList.length; index++) {
            if(JalteRia.jalteriaUseCaseList[index].type.equals("ux")
                && JalteRia.jalteriaUseCaseList[index].useCaseEnabled) {
                    validateCategory = 1;
            }
        }

        if (validateCategory == 1) {
            Intent intent =  new Intent();
            intent.setClass(activity, WorkloadController.class);
            intent.putExtra("TEST_TYPE", "USX");
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "Select a workload to run", Toast.LENGTH_SHORT)
                    .show();
        }

    }

}
