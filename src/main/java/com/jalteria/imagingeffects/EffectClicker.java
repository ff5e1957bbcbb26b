package com.jalteria.imagingeffects;

import android.widget.Button;

/*
 * Picks the save format and the effect for the next run. Outside collage mode the effect
 * is started by clicking its button.
 */
class EffectClicker implements Runnable {
	final SequenceRunner sequence;

	EffectClicker(SequenceRunner sequenceRunner) {
		this.sequence=sequenceRunner;
	}

	@Override
    public
    void run() {
        // simulate a selection from the processing effects menu - select the effect that applies
        if (FirstScreen.isCollage) {
            // In collage mode no button is clicked here. CollageStarter launches the run at 9000
            // ms.
            sequence.starter.screen.formatSelected = sequence.starter.screen.getNextSaveFormatForCollage();
            sequence.starter.screen.effect = "collage";
        } else {
            sequence.starter.screen.formatSelected = sequence.starter.screen.getNextSaveFormatForEffects();
            sequence.starter.screen.effect= sequence.starter.screen.getNextEffect();
            // nextEffect must return one of the four names below (any case). Any other leaves
            // effectButton null, and the click throws.
            Button effectButton = null;
            if (sequence.starter.screen.effect.equalsIgnoreCase("sepia_ndk"))
                effectButton = sequence.starter.screen.sepiaBtn;
            else if (sequence.starter.screen.effect.equalsIgnoreCase("sepia_with_vignette_with_sharpen_ndk"))
                effectButton = sequence.starter.screen.vintageBtn;
            else if (sequence.starter.screen.effect.equalsIgnoreCase("sharpen_with_vignette_ndk"))
                effectButton = sequence.starter.screen.sharpenBtn;
            else if (sequence.starter.screen.effect.equalsIgnoreCase("grayscale_with_vignette_with_sharpen_ndk"))
                effectButton = sequence.starter.screen.grayscaleBtn;
            effectButton.performClick();
        }
    }
}
