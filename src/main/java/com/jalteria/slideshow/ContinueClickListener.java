/*
 * Flashes the pressed view light blue, then 200 ms later, on this thread's looper, runs a
 * ContinueRunnable that moves on to the next screen.
 */
package com.jalteria.slideshow;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

class ContinueClickListener implements View.OnClickListener {
	final FirstScreen screen;

	@Override
	public void onClick(View v) {

		v.setBackgroundColor(Color.rgb(135, 206, 250));
		new Handler().postDelayed(new ContinueRunnable(this, v), 200);

	}

	ContinueClickListener(FirstScreen firstscreen) {
		screen = firstscreen;
	}
}
