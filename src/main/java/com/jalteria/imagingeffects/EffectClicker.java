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
        if (FirstScreen.collageMode) {
            // In collage mode no button is clicked here. CollageStarter launches the run at 9000
            // ms.
            sequence.starter.screen.saveFormat = sequence.starter.screen.nextFormat();
            sequence.starter.screen.effectName = "collage";
        } else {
            sequence.starter.screen.saveFormat = sequence.starter.screen.nextFormatWeighted();
            sequence.starter.screen.effectName= sequence.starter.screen.nextEffect();
            // nextEffect must return one of the four names below (any case). Any other leaves
            // effectButton null, and the click throws.
            Button effectButton = null;
            if (sequence.starter.screen.effectName.equalsIgnoreCase("sepia_ndk"))
                effectButton = sequence.starter.screen.sepiaButton;
            else if (sequence.starter.screen.effectName.equalsIgnoreCase("sepia_with_vignette_with_sharpen_ndk"))
                effectButton = sequence.starter.screen.vintageButton;
            else if (sequence.starter.screen.effectName.equalsIgnoreCase("sharpen_with_vignette_ndk"))
                effectButton = sequence.starter.screen.vignetteButton;
            else if (sequence.starter.screen.effectName.equalsIgnoreCase("grayscale_with_vignette_with_sharpen_ndk"))
                effectButton = sequence.starter.screen.grayscaleButton;
            effectButton.performClick();
        }
    }
}
