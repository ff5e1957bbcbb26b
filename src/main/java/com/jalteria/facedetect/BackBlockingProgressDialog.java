/*
 * A progress dialog that ignores the Back key, so pressing Back while it is shown does nothing.
 */
package com.jalteria.facedetect;

import android.app.ProgressDialog;
import android.content.Context;

class BackBlockingProgressDialog extends ProgressDialog {
		final ImageDisplay display;
		public BackBlockingProgressDialog(ImageDisplay display, Context context) {
			super(context);
			this.display = display;
		}

		@Override public void onBackPressed() {
		    // block Back
		}
	}
