/*
 * Runs a list of use cases one after another, driven by an alarm that this receiver handles. It
 * shares the controller's WorkloadControllerState object and reads the use case at ucIndex from
 * it, along with the remaining count. It writes the start time and the indices back to that
 * object. Each use case is launched either as an activity or as an instrumentation, with its
 * parameters turned into typed extras. An alarm then follows after its duration plus end delay.
 * When no use cases remain, an alarm finalizes the results and opens the ResultsDetailed screen.
 */
package com.jalteria.core;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.jalteria.ui.ResultsDetailed;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * WorkloadAlarmReceiver is a BroadcastReceiver class that receives the action on alarm.
 *
 * Starts the next use case execution.
 */
public class WorkloadAlarmReceiver extends BroadcastReceiver {

	WorkloadController controller = null;
	static Process process = null;
	static DataOutputStream os = null;
	/**
	 * In seconds; a launch that fails sets the alarm this far ahead.
	 */
	private int retryDelay = 3;
	/**
	 * The same object as controller.data, so changes made here are seen by the controller.
	 */
	private WorkloadControllerState data = null;
	/**
	 * When false, the next alarm only waits out the start delay. When true, the next alarm
	 * launches the use case.
	 */
	private boolean pendingStart = false;


	public WorkloadAlarmReceiver(WorkloadController controller) {
		this.controller = controller;
		this.data = controller.data;
	}

	private void showResults() {
		Log.e("JalteRia", "Inside displayResults");
		// The screen width and height are passed to ResultsFinalizer before the results screen is
		// opened.
		Display dp = controller.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		dp.getSize(size);
		final ResultsFinalizer finalizer = new ResultsFinalizer(
				this.controller.resultsDirPath, controller.getApplicationContext(), size.x, size.y);
		finalizer.finalizeResults();
		Intent intent = new Intent(controller.getApplicationContext(),
				ResultsDetailed.class);
		intent.putExtra("RESULT_FOLDER_PATH", controller.resultsDirPath);
		controller.startActivity(intent);
		controller.finish();

	}

	/**
	 * Does nothing once numRemainingActivities reaches 0. Otherwise it launches the use case at
	 * ucIndex by its launchType and sets the alarm that ends it.
	 */
	public void runNextTest() {
		if (data.numRemainingActivities > 0) {
			if (data.xprtUseCaseList[data.ucIndex].launchType == UseCaseDetails.ACTIVITY_LAUNCH) {
				if (data.xprtUseCaseList[data.ucIndex].numParameters != 0) {
					launchActivity(
						data.xprtUseCaseList[data.ucIndex].className+"/"+data.xprtUseCaseList[data.ucIndex].activityName,
						data.xprtUseCaseList[data.ucIndex].useCaseParameters);
				} else {
					// With no parameters, null is passed so that no extras are added.
					launchActivity(data.xprtUseCaseList[data.ucIndex].className+"/"+data.xprtUseCaseList[data.ucIndex].activityName, null);
				}
				if(data.xprtUseCaseList[data.ucIndex].durationSecs != data.INDEFINITE_TIME)
				{
					// For example, duration 60 and end delay 10 give an alarm in 70 s. An indefinite
					// duration uses a fixed 900 s (15 min) instead.
					scheduleAlarm(data.xprtUseCaseList[data.ucIndex].durationSecs	+data.xprtUseCaseList[data.ucIndex].endDelaySecs);
				}else
				{
					scheduleAlarm(900);
				}
			} else if (data.xprtUseCaseList[data.ucIndex].launchType == UseCaseDetails.INSTRUMENTATION_LAUNCH) {
				
				if (data.xprtUseCaseList[data.ucIndex].numParameters != 0) {
					// The instrumentation class name is className and activityName joined with no
					// separator. An activity launch instead joins them with "/" as a flattened ComponentName.
					startInstrumentation(data.xprtUseCaseList[data.ucIndex].className,
						data.xprtUseCaseList[data.ucIndex].className+data.xprtUseCaseList[data.ucIndex].activityName,
						data.xprtUseCaseList[data.ucIndex].useCaseParameters);
				} else {
					startInstrumentation(data.xprtUseCaseList[data.ucIndex].className,
						data.xprtUseCaseList[data.ucIndex].className+data.xprtUseCaseList[data.ucIndex].activityName, null);
				}
				scheduleAlarm(data.xprtUseCaseList[data.ucIndex].durationSecs 
						+ data.xprtUseCaseList[data.ucIndex].endDelaySecs);
			}

			// The counters advance even for other launch types, which launch nothing.
			// currentUCIndex keeps the launched test for its TimeSpec line.
			data.currentUCIndex = data.ucIndex;
			data.numRemainingActivities--;
			data.ucIndex++;
			data.currentUCIndexForScenariosEnabled++;
		}

	}

	/**
	 * Sets a wall-clock alarm that wakes the device; for example, 70 seconds gives now plus 70000
	 * ms. Because the same data.pendingIntent is reused, AlarmManager replaces any alarm set
	 * earlier.
	 */
	public void scheduleAlarm(int seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.MILLISECOND, seconds * 1000);

		data.alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				data.pendingIntent);
	}

	/**
	 * Parameter types are matched case-insensitively against string, int, boolean and double, and
	 * any other type is dropped. A bad int or double value throws NumberFormatException.
	 */
	public void startInstrumentation(String component, String targetComponent, UseCaseParameter... params) {
		Bundle bundle = new Bundle();
		if (params != null && params.length > 0) {
			String pType = null;
			for (UseCaseParameter p : params) {
				pType = p.parameterType.toLowerCase(Locale.getDefault());
				if (pType.equals("string")) {
					if ((p.parameterName.equals("WKLD_RESULTS") || p.parameterName.equals("RESULTS_FILE"))) {
						// For example, the value "out.txt" becomes resultsDirPath + "/out.txt".
						String vfilePath = this.controller.resultsDirPath + "/" + p.parameterValue;
						bundle.putString(p.parameterName, vfilePath);
					}
					else
						bundle.putString(p.parameterName, p.parameterValue);
				} else if (pType.equals("int"))
					bundle.putInt(p.parameterName, Integer.parseInt(p.parameterValue));
				else if (pType.equals("boolean"))
					bundle.putBoolean(p.parameterName, Boolean.parseBoolean(p.parameterValue));
				else if (pType.equals("double"))
					bundle.putDouble(p.parameterName, Double.parseDouble(p.parameterValue));
			}
		}
		// The start time is stored in whole seconds and recorded just before the launch.
		data.UCstartTime = System.currentTimeMillis() / 1000;
		// Instrumentation.startInstrumentation returns false when the instrumentation cannot be
		// started.
		if(!controller.startInstrumentation(new ComponentName(component, targetComponent), null, bundle)) {
			Toast.makeText(controller.getApplicationContext(), "Error in starting, package not found", Toast.LENGTH_LONG).show();
			scheduleAlarm(retryDelay);
		}
	}
	
	/**
	 * The component is in the flattened "package/class" form and is parsed by
	 * ComponentName.unflattenFromString. Parameters become intent extras by the same rules as in
	 * startInstrumentation.
	 */
	public void launchActivity(String component,
			UseCaseParameter... params) {
		Intent main = new Intent(Intent.ACTION_MAIN);

		main.setComponent(ComponentName.unflattenFromString(component));
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		if (params != null && params.length > 0) {
			String pType = null;
			for (UseCaseParameter p : params) {
				pType = p.parameterType.toLowerCase(Locale.getDefault());
				if (pType.equals("string")) {
					if ((p.parameterName.equals("WKLD_RESULTS") || p.parameterName.equals("RESULTS_FILE"))) {
						String vfilePath = this.controller.resultsDirPath + "/" + p.parameterValue;
						main.putExtra(p.parameterName, vfilePath);
					}
					else
						main.putExtra(p.parameterName, p.parameterValue);
				} else if (pType.equals("int"))
					main.putExtra(p.parameterName, Integer.parseInt(p.parameterValue));
				else if (pType.equals("boolean"))
					main.putExtra(p.parameterName, Boolean.parseBoolean(p.parameterValue));
				else if (pType.equals("double"))
					main.putExtra(p.parameterName, Double.parseDouble(p.parameterValue));
			}
		}
		try { 
			data.UCstartTime = System.currentTimeMillis() / 1000;
			// The result comes back to the controller's onActivityResult with the request code
			// GET_ACTIVITY_RESULT.
			controller.startActivityForResult(main, controller.GET_ACTIVITY_RESULT);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(controller.getApplicationContext(),
					"Error in Sending " + component,
					Toast.LENGTH_LONG).show();
			scheduleAlarm(retryDelay);
			ex.printStackTrace();
		}

	}



	@Override
	public void onReceive(Context context, Intent intent) {

		// With nothing left, a skipped-use-case line is logged and the results are shown.
		// showResults already finishes the controller.
		if (data.numRemainingActivities == 0) {
			Log.e("JalteRia", "Inside AlarmBroadcastReceiver");
			controller.logToTimeSpecFileIfUsecaseNeedsTobeSkipped();
			showResults();
			controller.finish();
		}

		if (data.numRemainingActivities > 0) {
			Log.e("JalteRia", "Inside data.numRemainingActivities > 0");
			if(pendingStart)
			{

				controller.logToTimeSpecFileIfUsecaseNeedsTobeSkipped();
				runNextTest();
				Log.e("JalteRia", "After usecase started");
				pendingStart = false;
			}
			else {
				// Each test takes two alarms. The first waits startDelaySecs seconds. The second
				// records the previous test's elapsed time and launches the next test.
				pendingStart = true;
				data.skipStartUseCase= false;
				// runNextTest has already incremented ucIndex, so this is the start delay of the
				// use case about to be launched.
				scheduleAlarm(data.xprtUseCaseList[data.ucIndex].startDelaySecs);
			}
		}
	}

}
