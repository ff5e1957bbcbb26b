/*
 * Runs on the UI thread after each detection pass. It clears the window's keep-screen-on flag and
 * reports whether any face was found. It then draws a white square outline around each found face
 * into the shown bitmap and redraws the image view.
 */
package com.jalteria.facedetect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.WindowManager;

class DrawFacesRunnable implements Runnable {
			final FaceDetectTask task;
			
			DrawFacesRunnable(FaceDetectTask task)
			{
				this.task = task;
			}
			@Override
			public void run() {

				task.display.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				if (task.faceCount > 0) {
					task.effectText.setText("Faces detected");
				} else {
					task.effectText.setText("Faces not detected");
				}
				Canvas canvas = new Canvas(task.display.imageBitmap);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);

				for (int j = 0; j < task.faceCount; j++) {
					PointF point = new PointF();
					task.faces[j].getMidPoint(point);
					float eyesDistance = task.faces[j].eyesDistance();

					// Each square is centred on the face midpoint, with half its side equal to the
					// eye distance; midpoint (100, 80) and eye distance 20 give left 80, top 60,
					// right 120, bottom 100.
					float left = point.x - eyesDistance;
					float right = point.x + eyesDistance;
					canvas.drawRect(left, point.y - eyesDistance, right, point.y
							+ eyesDistance, paint);
					Log.e(ImageDisplay.TAG, "Drew Face " + j);
				}

				task.display.viewImage.invalidate();
				
			}
}
