package com.jalteria.ui;

/* Clicks the media tests button in automation mode */
class MediaAutoStartRunnable implements Runnable {

    final BenchmarkTabFragment benchmarkTabFragment;

    MediaAutoStartRunnable(BenchmarkTabFragment parent) {
        this.benchmarkTabFragment = parent;
    }

    @Override
    public void run() {
        // performClick runs the listener set on the button, so the same checks as a manual tap
        // apply.
        benchmarkTabFragment.mediaTestsButton.performClick();
    }

}
