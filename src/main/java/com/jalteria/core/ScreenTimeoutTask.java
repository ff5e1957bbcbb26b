package com.jalteria.core;

import android.os.AsyncTask;
import android.provider.Settings;

/**
 * Task to increase the screen timeout to 1 hour.
 * {@link WorkloadController}
 */
class ScreenTimeoutTask extends AsyncTask<Void, Void, Void>{
    /**
     * The instance of {@link WorkloadController} which spawned this task.
     */
    final WorkloadController controller;

    /**
     * Constructs an instance of {@link ScreenTimeoutTask}
     *
     * @param controller - the instance of {@link WorkloadController}
     */
    ScreenTimeoutTask(WorkloadController controller) {
        this.controller = controller;
    }

    /**
     * Method that saves the current screen timeout once and sets it to 1 hour.
     *
     * @return null
     */
    protected Void resetScreenTimeout(Void ... voids) {
        // -1 means nothing saved yet. Saving only once keeps the original timeout instead of
        // overwriting it with the 1-hour value on later runs.
        if(controller.defaultScreenOffTimeout == -1){
            try {
                // If the setting is absent, defaultScreenOffTimeout stays -1, so the next run tries to
                // save it again.
                controller.defaultScreenOffTimeout = Settings.System.getInt(controller.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The value is in milliseconds, so 3600 * 1000 is one hour.
        Settings.System.putInt(controller.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 3600 * 1000);
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Void doInBackground(Void ... voids) {
        return resetScreenTimeout(voids);
    }
}
