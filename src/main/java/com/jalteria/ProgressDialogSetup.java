/*
 * Switches the download task's progress dialog to the extraction phase: it sets the message,
 * resets progress to zero and uses contentBytes as the maximum.
 */
package com.jalteria;

class ProgressDialogSetup implements Runnable {
    final ContentDownloadTask task;

    ProgressDialogSetup(ContentDownloadTask cdt) {
        task = cdt;
    }

    @Override
    public void run() {
        task.progressDialog.setMessage("Extracting content ...");
        task.progressDialog.setProgress(0);
        task.progressDialog.setMax(task.contentBytes);
    }
}
