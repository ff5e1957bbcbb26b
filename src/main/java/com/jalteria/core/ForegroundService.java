/*
 * Runs a service that, when started with the foreground action, posts a notification that reopens
 * WorkloadController when tapped and moves itself into the foreground. A static flag records
 * whether a start command has been handled; each start sets it and onDestroy clears it.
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

/**
 * Convenience class to put in a foreground service. 
 */
public class ForegroundService extends Service {
    static final String ACTION_FOREGROUND = "com.jalteria.FOREGROUND";
    /**
     * Set true after every start command, even one whose handling threw, so it tracks whether the
     * service runs, not whether it is in the foreground.
     */
    public static boolean serviceStarted = false;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
    }
    
    @Override
    public void onDestroy() { 
        super.onDestroy();
        stopForeground(true);
        serviceStarted = false;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent when restarting this sticky service; the catch keeps
        // that from crashing it.
        try {
            handleCommand(intent);
        } catch (NullPointerException e) {
            Log.e("JalteRia", "Handle command exception");
        }
        
        serviceStarted = true;
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }
   
    @SuppressLint("NewApi")
	void handleCommand(Intent intent) {
        if (ACTION_FOREGROUND.equals(intent.getAction())) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, WorkloadController.class), 0);
            Notification.Builder builder = new Notification.Builder(this)
	            .setContentTitle(getText(R.string.foreground_service_label))
	            .setContentText(getText(R.string.foreground_service_started))
	            .setSmallIcon(R.drawable.ic_launcher)
	            .setContentIntent(contentIntent);
            Notification notification;
            // build() is only available from API 16 on
            if (Build.VERSION.SDK_INT >= 16) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            // The string resource ID doubles as the notification ID, which must be nonzero.
            startForeground(R.string.foreground_service_started, notification);        
        }
    }
    
}
