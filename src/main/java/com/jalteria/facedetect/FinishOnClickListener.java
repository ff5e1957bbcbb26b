/*
 * Dialog button handler that closes the display activity whichever button was pressed;
 * FaceDetectTask uses it for its summary dialog's OK button.
 */
package com.jalteria.facedetect;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
			final FaceDetectTask task;
			
			FinishOnClickListener (FaceDetectTask task)
			{
				this.task = task;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				task.display.finish();				
			}

		}
