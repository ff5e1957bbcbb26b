/*
 * Turns the effect buttons into a format chooser: sepia and grayscale are blanked, while sharpen
 * becomes the JPEG choice and vintage the WEBP choice. SequenceRunner posts it before
 * PopupSelectTask, which clicks sharpenBtn for JPEG or vintageBtn for WEBP, so the labels match
 * the button that gets clicked.
 */
package com.jalteria.imagingeffects;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.jalteria.R;

class FormatPopupTask implements Runnable {
	final SequenceRunner sequence;

	FormatPopupTask(SequenceRunner sequenceRunner) {
		this.sequence=sequenceRunner;
	}

	@Override
    public
    void run() {
        System.out.println("showFormatPopup");
        Button[] effectBtns={sequence.starter.screen.sepiaBtn,sequence.starter.screen.grayscaleBtn};
        for (Button btn:effectBtns) {
            // Clearing drawables, background and text empties these two buttons without removing
            // them from the layout.
            btn.setCompoundDrawables(null, null, null, null);
            btn.setBackgroundResource(0);
            btn.setText("");
        }
        Drawable icon = sequence.starter.screen.getResources().getDrawable(R.drawable.jpeg_icon);
        // setCompoundDrawables draws a drawable at its own bounds, so each icon is given 100x100
        // pixel bounds first.
        icon.setBounds(0, 0, 100, 100);
        sequence.starter.screen.sharpenBtn.setBackgroundColor(Color.TRANSPARENT);
        sequence.starter.screen.sharpenBtn.setCompoundDrawables(null, icon, null, null);
        sequence.starter.screen.sharpenBtn.setText("JPEG");
        icon = sequence.starter.screen.getResources().getDrawable(R.drawable.webp_icon);
        icon.setBounds(0, 0, 100, 100);
        sequence.starter.screen.vintageBtn.setBackgroundColor(Color.TRANSPARENT);
        sequence.starter.screen.vintageBtn.setCompoundDrawables(null, icon, null, null);
        sequence.starter.screen.vintageBtn.setText("WEBP");
    }
}
