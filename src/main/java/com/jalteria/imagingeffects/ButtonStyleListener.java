/*
 * Click listener holding a FirstScreen reference; on each click it swaps the clicked view's own
 * background for the button_style drawable.
 */
package com.jalteria.imagingeffects;

import android.view.View;

import com.jalteria.R;

class ButtonStyleListener implements View.OnClickListener {
	final FirstScreen screen;

	ButtonStyleListener(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}
// gives the clicked button the style background
	@Override
	public void onClick(View v) {
		v.setBackgroundResource(R.drawable.button_style);
	}
}
