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
        // The maximum is 400 MB in bytes: 400 * 1024 * 1024 = 419,430,400.
        task.progressDialog.setMax(400 * 1024 * 1024);
    }
}
