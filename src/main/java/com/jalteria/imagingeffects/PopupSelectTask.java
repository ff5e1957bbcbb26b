package com.jalteria.imagingeffects;

import android.widget.Button;

class PopupSelectTask implements Runnable {
	final SequenceRunner sequence;

	PopupSelectTask(SequenceRunner sequenceRunner) {
		this.sequence=sequenceRunner;
	}

	@Override
    public
    void run() {
        System.out.println("select effect from popup");
        // formatSelected must be JPEG or WEBP (any case). Any other leaves format null, and the click
        // throws.
        Button format = null;
        if (sequence.starter.screen.formatSelected.equalsIgnoreCase("JPEG")) {
           format=sequence.starter.screen.sharpenBtn;
        }
        if (sequence.starter.screen.formatSelected.equalsIgnoreCase("WEBP")) {
           format=sequence.starter.screen.vintageBtn;
        }
        format.performClick();
    }
}
