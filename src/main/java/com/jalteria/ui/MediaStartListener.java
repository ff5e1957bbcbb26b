package com.jalteria.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalteria.JalteRia;
import com.jalteria.core.WorkloadController;

/**
 * Starts the media run only when at least one use case of ConfigureMediaTests.perfLabel is
 * selected.
 */
class MediaStartListener implements View.OnClickListener {
    final ConfigureMediaTests activity;

    MediaStartListener(ConfigureMediaTests parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        int index, validateCategory = 0;

        for (index = 0; index < JalteRia.jalteriaUseCaseList.length; index++)
        {
            // One selected use case of the category is enough. Use cases of other categories are
            // ignored.
            if(    JalteRia.jalteriaUseCaseList [index].type.equals(ConfigureMediaTests.perfLabel)
                    && JalteRia.jalteriaUseCaseList [index].useCaseEnabled )
                validateCategory = 1;
        }

        if (validateCategory == 1) {

            Intent intent = new Intent();
            intent.setClass(activity, WorkloadController.class);
            intent.putExtra("TEST_TYPE", "MED");
            activity.startActivity(intent);
        }
        else
                Toast.makeText(activity, "Select a workload to run", Toast.LENGTH_SHORT).show();

    }

}
