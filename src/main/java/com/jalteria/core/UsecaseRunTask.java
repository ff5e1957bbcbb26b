package com.jalteria.core;

import android.os.AsyncTask;

/**
 * Task that records the time span of a usecase in an asynchronous thread and dumps the logcat output
 */
class UsecaseRunTask extends AsyncTask<long[], Integer, Boolean> {
    /**
     * The instance of {@link WorkloadController} which spawned this task.
     */
    final WorkloadController controller;

    /**
     * Constructs an instance of {@link UsecaseRunTask}
     *
     * @param controller - the instance of {@link WorkloadController}
     */
    UsecaseRunTask(WorkloadController controller) {
        this.controller = controller;
    }

    /**
     * Method that writes the time span of the usecase and dumps the logcat between
     * start and end markers in the log.
     *
     * @return Always {@code true}
     */
    protected Boolean runUsecase(long[]... params) {
        // params[0] holds three values in order: start time, end time and the index into
        // data.xprtUseCaseList.
        long startTime = params[0][0];
        long endTime = params[0][1];
        int useCaseIndex = (int) params[0][2];
        long usecase_start_adj = 0;
        long usecase_end_adj = 0;

        // Both adjustments are zero, so either branch writes the same "name,endTime,startTime"
        // line; end time comes before start time.
        if (controller.data.xprtUseCaseList[useCaseIndex].durationSecs > controller.data.POWERGUARDTIME) {
            String start_end = controller.data.xprtUseCaseList[useCaseIndex].useCaseName + ","
                    + (endTime + usecase_start_adj) + "," + (startTime - usecase_end_adj);
            controller.writetoSpecFile(start_end);
        } else {
            String start_end = controller.data.xprtUseCaseList[useCaseIndex].useCaseName + "," +
                    endTime + "," + startTime;
            controller.writetoSpecFile(start_end);
        }

        // The START and END markers bracket the logcat dump so each usecase's output can be found
        // in the log file.
        controller.writeToLogFile("\n\n-----" + controller.data.xprtUseCaseList[useCaseIndex].useCaseName
                + " START---------\n");

        controller.dumpLogcat();

        controller.writeToLogFile("\n-----" + controller.data.xprtUseCaseList[useCaseIndex].useCaseName
                + " END---------\n\n");

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Boolean doInBackground(long[]... params) {
        return runUsecase(params);
    }
}
