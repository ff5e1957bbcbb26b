package com.jalteria.ui;

/* Clicks the all tests button in automation mode */
class AllAutoStartRunnable implements Runnable {

    final BenchmarkTabFragment benchmarkTabFragment;

    AllAutoStartRunnable(BenchmarkTabFragment parent) {
        this.benchmarkTabFragment = parent;
    }

    @Override
    public void run() {
        // performClick runs the listener set on the button, so the same checks as a manual tap
        // apply.
        benchmarkTabFragment.allTestsButton.performClick();
    }

}
