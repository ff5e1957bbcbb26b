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
 * This broadcast receiver handles the calls back from the alarm set by the
 * WorkloadController. It also launches the next test.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

	static Process mProcess = null;
	static DataOutputStream osStream = null;
	WorkloadController workloadController = null;
	/**
	 * Seconds to wait before the next alarm when a launch fails.
	 */
	private int GUARDTIME = 3;
	private WorkloadControllerState data = null;
	/**
	 * Toggles on each alarm: false means the next alarm only waits out the start delay, true means
	 * it launches the use case.
	 */
	private boolean startUseCaseFlag = false;

	/**
	 * Constructor for the AlarmBroadcastReceiver. Supply the callback function
	 * since we will be calling back to initiate the next test.
	 * 
	 * @param mainActivity
	 *            global WorkloadController used to launch the tests
	 */
	public AlarmBroadcastReceiver(WorkloadController mainActivity) {
		workloadController = mainActivity;
		// Read once here, so every counter change below is seen by the controller through this
		// same shared object.
		data = workloadController.data;
	}

	/**
	 * When the alarm goes off, the service will call this function. If tests
	 * remain, the first alarm waits out the start delay of the next test and
	 * the following alarm starts it (i.e., calls startUseCase).
	 * 
	 * @param context
	 *            standard Android function argument
	 * @param intent
	 *            standard Android function argument
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// A use case that never answered leaves the controller paused, so its skip runs here too.
		workloadController.updateIndexes();
		// At zero remaining, results are shown and the controller finishes; the branch below is
		// then skipped.
		if (data.numRemainingActivities == 0) {
			Log.e("JalteRia", "Inside AlarmBroadcastReceiver");
			/*
			 * If this was the last test, generate the results and show the
			 * results screen.
			 */
			workloadController.logToTimeSpecFileIfUsecaseNeedsTobeSkipped();
			workloadController.endRun();
			displayResults();
			workloadController.finish();
		}
		if (data.numRemainingActivities > 0) {
			Log.e("JalteRia", "Inside data.numRemainingActivities > 0");
			if(startUseCaseFlag){
				workloadController.logToTimeSpecFileIfUsecaseNeedsTobeSkipped();
				startUseCase();
				Log.e("JalteRia", "After usecase started");
				startUseCaseFlag = false;
			}else{
				// Set before scheduling, so the alarm after the start delay takes the launch
				// branch.
				startUseCaseFlag = true;
				data.skipStartUseCase = false;
				startOneShot(data.xprtUseCaseList[data.ucIndex].startDelaySecs);
			}
		}

	}

	/**
	 * Results are generated from the results folder before the results screen starts, so that
	 * screen reads finished output.
	 */
	private void displayResults() {
		Log.e("JalteRia", "Inside displayResults");
		Display display = workloadController.getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Generate the results from the results folder.
		GenerateResultsXML resultsGenerator = new GenerateResultsXML(
				workloadController.resultsDirPath,
				workloadController.getApplicationContext(), size.x, size.y);

		resultsGenerator.generateResults();

		// Results screens here
		Intent resultsIntent = new Intent(
				workloadController.getApplicationContext(), ResultsDetailed.class);
		resultsIntent.putExtra("RESULT_FOLDER_PATH", workloadController.resultsDirPath);
		workloadController.startActivity(resultsIntent);
		workloadController.finish();

	}

	/**
	 * This function is called by onReceive to start the next test. It launches
	 * the activity using the className, activityName, and parameters, if any
	 */
	public void startUseCase() {

		if (data.numRemainingActivities > 0) {

			// launch type 1: activity
			if (data.xprtUseCaseList[data.ucIndex].launchType == UseCaseDetails.ACTIVITY_LAUNCH) {
				if (data.xprtUseCaseList[data.ucIndex].numParameters == 0) {
					// Passing null as the varargs array yields params == null, which
					// launchActivity checks for.
					launchActivity(data.xprtUseCaseList[data.ucIndex].className
							+ "/"
							+ data.xprtUseCaseList[data.ucIndex].activityName,
							null);
				} else {
					launchActivity(data.xprtUseCaseList[data.ucIndex].className
							+ "/"
							+ data.xprtUseCaseList[data.ucIndex].activityName,
							data.xprtUseCaseList[data.ucIndex].useCaseParameters);
				}

				// for an indefinite duration, fall back to a 15 minute timeout
				if (data.xprtUseCaseList[data.ucIndex].durationSecs != data.INDEFINITE_TIME) {
					startOneShot(data.xprtUseCaseList[data.ucIndex].durationSecs
							+ data.xprtUseCaseList[data.ucIndex].endDelaySecs);
				} else {
					// 900 seconds is 15 minutes.
					startOneShot(900);
				}
			// launch type 2: instrumentation
			} else if (data.xprtUseCaseList[data.ucIndex].launchType == UseCaseDetails.INSTRUMENTATION_LAUNCH) {
				if (data.xprtUseCaseList[data.ucIndex].numParameters == 0) {
					launchInstrumentation(
							data.xprtUseCaseList[data.ucIndex].className,
							data.xprtUseCaseList[data.ucIndex].className
									+ data.xprtUseCaseList[data.ucIndex].activityName,
							null);
				} else {
					launchInstrumentation(
							data.xprtUseCaseList[data.ucIndex].className,
							data.xprtUseCaseList[data.ucIndex].className
									+ data.xprtUseCaseList[data.ucIndex].activityName,
							data.xprtUseCaseList[data.ucIndex].useCaseParameters);
				}

				// Instrumentation always uses duration plus end delay.
				startOneShot(data.xprtUseCaseList[data.ucIndex].durationSecs
						+ data.xprtUseCaseList[data.ucIndex].endDelaySecs);
			}

			// Records the entry just launched before ucIndex moves past it.
			data.currentUCIndex = data.ucIndex;

			// Each launch uses one entry; when the count reaches zero, the next alarm shows the
			// results.
			data.numRemainingActivities--;
			data.ucIndex++;
			data.currentUCIndexForScenariosEnabled++;
		}
	}

	/**
	 * This function turns on the alarm for a timed event.
	 * 
	 * @param setTime
	 *            seconds from now when the alarm will go off
	 */
	// Define an alarm using Calendar for offset from the system time
	public void startOneShot(int setTime) {

		Calendar cal = Calendar.getInstance();

		/*
		 * Set the time of the Calendar to system time.
		 */
		cal.setTimeInMillis(System.currentTimeMillis());

		/*
		 * and now we add X seconds.
		 */
		cal.add(Calendar.MILLISECOND, setTime * 1000);

		// RTC_WAKEUP fires even if the device sleeps. Reusing the same PendingIntent replaces any
		// alarm still pending, so only the latest schedule counts. The value is in milliseconds,
		// so setTime 3 fires 3000 ms from now; setTime above 2147483 overflows the int product.
		data.alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				data.pendingIntent);
	} /* end startOneShot */

	/**
	 * This function actually launches an activity. The useCaseRecord knows what
	 * to launch, and there may be input parameters. If there are, they are
	 * added to the intent as extras with the type specified.
	 * 
	 * @param lintent
	 *            lintent to launch
	 * @param params
	 *            parameter list, which can be empty
	 */	
	public void launchActivity(String lintent, UseCaseParameter... params) {

		Intent intent = null;
		String activityType = "";

		// Launch the activity using a Main Intent
		intent = new Intent(Intent.ACTION_MAIN);
		// The text must have the form "package/class" for unflattenFromString to give a component.
		intent.setComponent(ComponentName.unflattenFromString(lintent));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
	    if (params != null) {
	    	if (params.length > 0) {
	    		int iparams = params.length;
	    		UseCaseParameter p = null;
	    		
	    		for (int i=0; i<iparams; i++) {
	    			p=params[i];
	    			// Type names match in any case; unknown types are skipped without an extra.
	    			activityType = p.parameterType.toLowerCase(Locale.getDefault());
	    			if (activityType.equals("string")) {
	    				/*
	    				 * Special case: for the results parameters the value is
	    				 * a file name inside the results folder, so pass the
	    				 * fully qualified path name instead.
	    				 */
	    				
	    				if (p.parameterName.equals("WKLD_RESULTS")||(p.parameterName.equals("RESULTS_FILE"))) {
	    					
	    					// The parameter value is a file name relative to the results folder;
	    					// e.g. "out.xml" becomes resultsDirPath + "/out.xml".
	    					String absolutePath = this.workloadController.resultsDirPath + "/" + p.parameterValue;
	    					intent.putExtra(p.parameterName, absolutePath);
	    				} else {
	    					intent.putExtra(p.parameterName, p.parameterValue);
	    				}
	    			} else if (activityType.equals("int")) {
	    				// A value that does not parse throws NumberFormatException out of this
	    				// method.
	    				intent.putExtra(p.parameterName, Integer.parseInt(p.parameterValue));
	    			} else if (activityType.equals("boolean")) {
	    				intent.putExtra(p.parameterName, Boolean.parseBoolean(p.parameterValue));
	    			} else if (activityType.equals("double")) {
	    				intent.putExtra(p.parameterName, Double.parseDouble(p.parameterValue));
	    			}
	    		}
	    	}
	    }
	    /*
	     * now that the entire intent including arguments has been constructed,
	     * put in a try/catch to actually send the intent
	     */
	    
	    try {
            	// Start time in whole seconds, taken just before the launch.
            	data.UCstartTime = System.currentTimeMillis()/1000;
				workloadController.startActivityForResult(intent, workloadController.GET_ACTIVITY_RESULT);
				
            	
	    } catch (ActivityNotFoundException e) {
		   
		            // alert user that the class was not found
		            Toast.makeText(
		                  workloadController.getApplicationContext(),
		                  "Error in Sending " + lintent,
		                  Toast.LENGTH_LONG).show();
		            /*
					 * start a fixed delay one shot for app moves onto next app
					 */
		            startOneShot(GUARDTIME);
		            e.printStackTrace();
	   }
	    
	} /* end launchActivity */

	/**
	 * This routine launches an instrumentation as specified in the useCaseRecord
	 * class.
	 * 
	 * @param packageName
	 *            package in which this instrumentation resides
	 * @param fullyQualifiedClassName
	 *            class name of the instrumentation
	 * @param params
	 *            bundle of parameters (can be empty)
	 */
	public void launchInstrumentation(String packageName,
			String fullyQualifiedClassName, UseCaseParameter... params) {
		Bundle bundle = null;  // empty unless there are input parameters
		
		
		// The bundle is always non-null, so instrumentation gets an empty bundle when there are no
		// parameters.
		bundle = new Bundle();

	    if (params != null) {
	    	if (params.length > 0) {
	    		String activityType = "";
	    		
	    		int iparams = params.length;
	    		UseCaseParameter p = null;
	    		
	    		for (int i=0; i<iparams; i++) {
	    			p=params[i];
	    			activityType = p.parameterType.toLowerCase(Locale.getDefault());
	    			if (activityType.equals("string")) {
	    				// Same results-folder rule as in launchActivity.
	    				if (p.parameterName.equals("WKLD_RESULTS")||(p.parameterName.equals("RESULTS_FILE"))) {
	    					String absolutePath = this.workloadController.resultsDirPath + "/"+ p.parameterValue;
	    					bundle.putString(p.parameterName, absolutePath);
	    				} else {
	    					bundle.putString(p.parameterName, p.parameterValue);
	    				}
	    			} else if (activityType.equals("int")) {
	    				bundle.putInt(p.parameterName, Integer.parseInt(p.parameterValue));
	    			} else if (activityType.equals("boolean")) {
	    				bundle.putBoolean(p.parameterName, Boolean.parseBoolean(p.parameterValue));
	    			} else if (activityType.equals("double")) {
	    				bundle.putDouble(p.parameterName, Double.parseDouble(p.parameterValue));
	    			}
	    		}
	    	}
	    }
	    
	    data.UCstartTime = System.currentTimeMillis()/1000;
		
		// The instrumentation class name is className followed directly by activityName, with no
		// separator.
		ComponentName name = new ComponentName(packageName,fullyQualifiedClassName);
		// startInstrumentation returns false when the instrumentation cannot be found.
		boolean didStart = workloadController.startInstrumentation(name,null,bundle);
		
		/*
		 * if the instrumentation did not start, start a guard alarm so the
		 * run moves on.
		 */
		
		if (!didStart) {
			Toast.makeText(workloadController.getApplicationContext(), "Error in starting, package not found",
					Toast.LENGTH_LONG).show();
			startOneShot(GUARDTIME);
		}
		
	} /* end launchInstrumentation */

	/**
	 * Builds an intent that brings back the WorkloadController activity.
	 * 
	 * @return intent associate with this class
	 */
	Intent startWorkloadControllerActivity() {

		Intent intent = new Intent(workloadController.getApplicationContext(),
				WorkloadController.class);

		return intent;
	}  

	/**
	 * Write the result file.
	 * 
	 * @param resFile
	 *            path of file to which to write
	 * @param data
	 *            data to write
	 */
	public static void writetoResFile(String resFile, String data) {

		// The write runs on an AsyncTask, so this returns before the file is written.
		WorkloadController.WriteFileTask mWriteTask = new WorkloadController.WriteFileTask(
				resFile, data);
		mWriteTask.execute();
	}

}
