/*
 * Starts a ContentDownloadTask only if at least 500 MB is free and the activity is not paused.
 */
package com.jalteria;

class StorageCheckRunnable implements Runnable {
    final InitTask owner;

    StorageCheckRunnable(InitTask initTask) {
        owner = initTask;
    }

    @Override
    public void run() {
        if (owner.hasEnoughStorage() && !owner.activity.paused) {
            new ContentDownloadTask(owner.activity).execute(new Void[0]);
        }
    }
}
