/*
 * Keeps the app in the foreground with an ongoing notification and marks that state in the static
 * flag foregroundRunning. onStartCommand posts the notification only when the start intent's
 * action is "com.jalteria.FOREGROUND", and tapping it opens WorkloadController. onDestroy removes
 * the notification and clears the flag.
 */
package com.jalteria.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.jalteria.R;

public class TestForegroundService extends Service {

	/**
	 * Static, so it is shared across instances. It is set on every start command, even when no
	 * notification was posted.
	 */
	public static boolean foregroundRunning = false;

	public TestForegroundService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	void startForegroundNotification(Intent intent) {
		final String FOREGROUND_SERVICE_START = "com.jalteria.FOREGROUND";

		if (FOREGROUND_SERVICE_START.equals(intent.getAction())) {
			Intent notificationIntent = new Intent(this,
					WorkloadController.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			Notification.Builder builder = new Notification.Builder(this)
					.setContentTitle(getText(R.string.foreground_service_label))
					.setContentText(
							getText(R.string.foreground_service_started))
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent);

			// Notification.Builder.build() exists from API 16 (Jelly Bean); older releases use
			// getNotification().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				startForeground(R.string.foreground_service_started,
						builder.build());
			else
				startForeground(R.string.foreground_service_started,
						builder.getNotification());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			startForegroundNotification(intent);
		} catch (NullPointerException e) {
			Log.e("JalteRia", "Handle command exception");
		}

		foregroundRunning = true;
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		foregroundRunning = false;
	}
}
