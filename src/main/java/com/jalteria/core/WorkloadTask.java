/*
 * Runs the controller's logcat dump on an AsyncTask background thread; execute() invokes
 * doInBackground, which delegates to runWorkload and returns no result.
 */
package com.jalteria.core;

import android.os.AsyncTask;

class WorkloadTask extends AsyncTask<Void, Void, Void> {
    final WorkloadController controller;

    WorkloadTask(WorkloadController controller) {
        this.controller = controller;
    }

    protected Void runWorkload(Void ... voids) {
        controller.dumpLogcat();
        return null;
    }

    @Override
    protected Void doInBackground(Void ... voids) {
        return runWorkload(voids);
    }
}
