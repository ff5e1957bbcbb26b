package com.jalteria.ui;

/* Clicks the UX tests button in automation mode */
class UxAutoStartRunnable implements Runnable {

    final BenchmarkTabFragment benchmarkTabFragment;
    UxAutoStartRunnable(BenchmarkTabFragment parent) {
        this.benchmarkTabFragment = parent;
    }

    @Override
    public void run() {
        // performClick runs the listener set on the button, so the same checks as a manual tap
        // apply.
        benchmarkTabFragment.uxTestsButton.performClick();
    }
}
