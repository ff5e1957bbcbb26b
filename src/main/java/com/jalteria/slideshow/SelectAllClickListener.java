/*
 * Briefly tints the tapped button light blue, then 200 ms later posts a SelectAllRunnable that
 * marks every thumbnail selected.
 */
package com.jalteria.slideshow;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
	final FirstScreen screen;

	@Override
	public void onClick(View v) {

		v.setBackgroundColor(Color.rgb(135, 206, 250));
		new Handler().postDelayed(new SelectAllRunnable(this, v), 200);

	}

	SelectAllClickListener(FirstScreen firstscreen) {
		screen = firstscreen;
	}
}
