/*
 * Drives one run of the use case activities in JalteRia.jalteriaUseCaseList. On a fresh start,
 * onCreate counts the enabled use cases and registers an alarm receiver. initialSetup then creates
 * a timestamped results directory, overrides the screen-off timeout, starts ForegroundService and
 * arms the first alarm. When a use case activity returns with a handled result code,
 * onActivityResult sets a wake-up alarm 5 seconds out that fires the same broadcast. Progress
 * lives in the shared WorkloadControllerState: updateIndexes skips disabled entries, and
 * updateLayout shows progress and ends the run once none remain. Use case times go to the TimeSpec
 * file as name,start,end lines and logcat dumps go to the log file, appended on AsyncTask threads.
 */
package com.jalteria.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteria.JalteRia;
import com.jalteria.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Runs the workload by controlling the use case activities.
 * Stores its state in a WorkloadControllerState object. */
public class WorkloadController extends Activity
{
	/**
	 * Used both by the PendingIntent built in initializeAlarmForActivities and by the IntentFilter
	 * registered there, so each alarm that fires is delivered back to this activity's
	 * broadcastReceiver.
	 */
	private final String ALARM_REFRESH_ACTION = "com.jalteria.core.ALARM_REFRESH_ACTION";
	public final int GET_ACTIVITY_RESULT = 111; //Request code checked in onActivityResult.
	public WorkloadControllerState data;
	/**
	 * Count of use cases with useCaseEnabled set; it is the progress bar maximum and the total in
	 * "n/total Tests", recounted in onCreate and in updateLayout before a run.
	 */
	public int numEnabledScenarios;

	public AlarmBroadcastReceiver broadcastReceiver;

	public String resultsDir;				//directory for all results

	public String resultsDirPath; 			//path to "resultsDir/testType" followed by the start time
	/**
	 * Chooses between the pre-run, running and finished views in updateLayout, turns on the
	 * screen-timeout override and makes back presses need confirmation; it is cleared once
	 * completion is shown or the activity is destroyed.
	 */
	private boolean workloadInProgress;
	/**
	 * Keeps checkAndCreateResultDirectory from appending a second timestamp to resultsDirPath
	 * during one run.
	 */
	private boolean resultsFolderCreated;

	private String testType;				//Type of Test to be run

	private File logFile;
	private Writer fileWriter;
	ProgressBar workloadStatus;

	/**
	 * -1 means the device's own screen-off timeout has not been read yet; the first reader stores
	 * it here so endRun can restore it.
	 */
	int defaultScreenOffTimeout;
	ProgressDialog generatingResultsDialog;


	public WorkloadController()
	{
		super();

		numEnabledScenarios = 0;
		workloadInProgress = false;
		resultsFolderCreated = false;

		resultsDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.jalteria/JalteRia/results/";

		resultsDirPath = null;
		testType = null;
		logFile = null;
		fileWriter = null;

		workloadStatus = null;

		defaultScreenOffTimeout = -1;

		//Creating workloadControllerState object
		data = new WorkloadControllerState(-1, 0, 0, 0, 0, -1, 2, 60, "TimeSpec.txt", "Log.txt");
	}


	public boolean isWorkloadInProgress()
	{
		return workloadInProgress;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xprt_workload_runner);

		workloadStatus =  (ProgressBar)findViewById(R.id.workload_runner_progressbar);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// sets title to app name + " version"
		PackageManager manager = getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			setTitle(getString(R.string.app_name) + " " + info.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			setTitle(getString(R.string.app_name));
		}

		data.xprtUseCaseList = JalteRia.jalteriaUseCaseList;
		// Setup runs only when ForegroundService reports it is not running; otherwise onCreate
		// keeps the constructor's values and registers no alarm receiver.
		if(!hasServiceStarted())
		{
			
			// resultsDir ends with a slash, so checkAndCreateResultDirectory can append the test
			// type and timestamp directly.
			resultsDirPath = resultsDir;

			data.numRemainingActivities = data.xprtUseCaseList.length;

			initializeAlarmForActivities();

			testType = getIntent().getStringExtra("TEST_TYPE");

			data.backButtonCounter = 0;
			workloadInProgress = true;

			data.currentUCIndex = 0;
			data.ucIndex = 0;

			data.numRemainingActivities = data.xprtUseCaseList.length;
			numEnabledScenarios = 0;

			for(int i = 0; i< data.xprtUseCaseList.length; i ++)
			{
				if(data.xprtUseCaseList[i].useCaseEnabled) numEnabledScenarios ++;
			}

			workloadStatus.setMax(numEnabledScenarios);

			// Emptying the log buffer first means the first dumpLogcat holds only lines logged
			// during this run.
			clearLogcat();

			initialSetup();
		}
	}

	private void startForegroundService()
	{
		Intent in = new Intent("com.jalteria.FOREGROUND");
		in.setClass(this, ForegroundService.class);
		startService(in);
	}

	private void stopForegroundService()
	{
		Intent in = new Intent("com.jalteria.FOREGROUND");
		in.setClass(getApplicationContext(), ForegroundService.class);
		stopService(in);
	}

	/** Every way a run ends stops the service and gives the device its own screen-off timeout back. */
	void endRun()
	{
		stopForegroundService();
		android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, defaultScreenOffTimeout);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Re-evaluated on every resume, which is how the screen reflects progress made while a use
		// case activity was in front.
		updateLayout();
	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
		// updateLayout shows it again on resume
		if(generatingResultsDialog != null) generatingResultsDialog.dismiss();
	}

	//Updates screen timeout and progress views for the current state of the workload
	private void updateLayout()
	{
		TextView TnextScenario = (TextView) findViewById(R.id.tv_next_scenario);
		TextView Tremaining = (TextView) findViewById(R.id.tv_remaining_activites);

		if(workloadInProgress)
		{
			// One hour in milliseconds (60*60*1000 = 3,600,000), written as the screen-off timeout
			// for the length of the run.
			int SCREEN_ALWAYS_ON_TIMEOUT = 60*60*1000;

			synchronized(this) // UpdateScreenTimeout does the same on its own thread
			{
			try
			{
				// The -1 check lets only the first reader capture the device value; a later read
				// would see the one-hour override instead.
				if(defaultScreenOffTimeout == -1)
				{
					defaultScreenOffTimeout = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
				}
			}
			catch (Settings.SettingNotFoundException e)
			{
				e.printStackTrace();
			}

			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_ALWAYS_ON_TIMEOUT);
			}
		}

		// Moves ucIndex past disabled entries first, so the branches below either name an enabled
		// use case or see that none remain.
		updateIndexes();

		if(data.ucIndex == 0 && !workloadInProgress) // prior to start
		{
			TnextScenario.setText(getString(R.string.app_name) + " Tests");

			numEnabledScenarios = 0;
			for(int i = 0; i< data.xprtUseCaseList.length; i ++)
			{
				if(data.xprtUseCaseList[i].useCaseEnabled) numEnabledScenarios ++;
			}

			Tremaining.setText("Total " + numEnabledScenarios + " Tests");

		}
		else if(data.ucIndex == 0 && workloadInProgress) // initial start Screen
		{
			TnextScenario.setText("Starting "+ data.xprtUseCaseList[data.ucIndex].useCaseName);
			Tremaining.setText(data.currentUCIndexForScenariosEnabled + "/" + numEnabledScenarios + " Tests");

			workloadStatus.setProgress(data.currentUCIndexForScenariosEnabled);
		}
		else if(data.numRemainingActivities == 0)
		{
			TnextScenario.setText("Tests Completed");
			Tremaining.setText(numEnabledScenarios + "/" + numEnabledScenarios + " Tests");
			workloadStatus.setProgress(numEnabledScenarios);

			endRun();

			workloadInProgress = false;

			generatingResultsDialog = new ProgressDialog(WorkloadController.this);

			generatingResultsDialog.setMessage("Generating Results...");
			generatingResultsDialog.setCancelable(false);
			generatingResultsDialog.show();
		}
		else
		{
			TnextScenario.setText("Starting "+ data.xprtUseCaseList[data.ucIndex].useCaseName);
			Tremaining.setText(data.currentUCIndexForScenariosEnabled + "/" + numEnabledScenarios + " Tests");

			workloadStatus.setProgress(data.currentUCIndexForScenariosEnabled);
		}
	}

	void updateIndexes()
	{
		// Counts numRemainingActivities down once for each disabled entry it skips. Example: three
		// entries with only the third enabled, ucIndex 0 and 3 remaining: two skips leave ucIndex
		// 2 and 1 remaining. If every remaining entry is disabled, the count reaches 0 and ucIndex
		// ends one past the last entry checked.
		if(data.numRemainingActivities != 0 && workloadInProgress)
		{
			try
			{
				do
				{
					if(data.xprtUseCaseList[data.ucIndex].useCaseEnabled)
					{
						break;
					}

					data.ucIndex ++;
					data.numRemainingActivities -- ;
				}
				while(data.numRemainingActivities != 0);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e("JalteRia","Error updating Layout");
			}
		}
	}

	//On return from a use case, an alarm is set to continue the workload with delay
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);

		final int xprtMW_RES_CANCEL = 111;
		final int xprtMW_RES_OK = 222;

		// Only launches made with GET_ACTIVITY_RESULT are handled; results for other request codes
		// are ignored.
		switch (requestCode)
		{
			case GET_ACTIVITY_RESULT:
			{
				if (resultCode == xprtMW_RES_CANCEL)
				{
					// The next step is scheduled first. The three tasks below then queue a START
					// marker, a logcat dump and an END marker, which the default serial AsyncTask
					// executor runs in that order.
					startOneShot();

					new WriteFileTask(resultsDirPath+"/"+data.logFileName ,"\n\n-----"+ data.xprtUseCaseList[data.currentUCIndex].useCaseName+ " START Jalteria_RES_CANCEL---------\n").execute();
					new WriteLogcatTask().execute((Void[]) null);
					new WriteFileTask(resultsDirPath+"/"+ data.logFileName,"\n-----"+ data.xprtUseCaseList[data.currentUCIndex].useCaseName+ " END Jalteria_RES_CANCEL---------\n\n").execute();
				}
				else if (resultCode == xprtMW_RES_OK)
				{
					Log.e("JalteRia", "Test returned control to Controller");
					startOneShot();
				}
				else if(resultCode == Activity.RESULT_CANCELED)
				{
					// Reads the entry before ucIndex; if its name contains AppLaunchTime, no alarm
					// is set here. A result code not matched by any branch schedules nothing
					// either.
					if(!data.xprtUseCaseList[data.ucIndex - 1].useCaseName.contains("AppLaunchTime"))
					{
						Log.e("JalteRia", "Test returned control to Controller");
						startOneShot();
					}
				}
				break;
			}
		}
	}

	private void startOneShot()
	{
		// Sets a wake-up alarm 5000 ms from now that fires data.pendingIntent. Because the same
		// PendingIntent is reused, AlarmManager replaces any alarm still pending.
		// initializeAlarmForActivities must have run first so that pendingIntent is set.
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.setTimeInMillis(System.currentTimeMillis());
		alarmTime.add(Calendar.MILLISECOND, 5000);

		data.alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		data.alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() , data.pendingIntent);
	}

	//writeToFile method for writing to the timeSpec
	public void writetoSpecFile(String message)
	{
		// Appends message plus a newline on a background thread without the caller waiting; it
		// needs the directory made by checkAndCreateResultDirectory.
		WriteFileTask writeToFileTaskObj = new WriteFileTask(resultsDirPath+"/"+data.timeSpecFilename ,message);
		writeToFileTaskObj.execute();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		workloadInProgress = false;
		resultsFolderCreated = false;
		logFile = null;

		// Null when onCreate skipped setup because the service was already running, in which case
		// nothing was registered.
		if(broadcastReceiver != null) unregisterReceiver(broadcastReceiver);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		finish();
	}

	@Override
	public void onBackPressed()
	{
		if(!workloadInProgress)
		{
			super.onBackPressed();
		}
		else
		{
			// Seconds since the epoch; quitting needs two presses within 5 seconds. A first press
			// at 100 sets the counter to 1, shows the toast and leaves it at 2. A press at 103
			// (gap 3) keeps 2 and quits. A press at 107 instead (gap 7) resets to 1 and shows the
			// toast again.
			int curClickTime = (int) (System.currentTimeMillis()/1000);
			if (curClickTime - data.prevClickTime > 5)
			{
				data.backButtonCounter = 1;
			}

			if(data.backButtonCounter == 1)
			{
				Toast.makeText(getApplicationContext(), "Run in Progress. \nPress back button again to quit", Toast.LENGTH_LONG).show();
			}
			else
			{
				endRun();
				super.onBackPressed();
				// Quitting mid-run removes everything written under this run's results directory.
				deleteResultsDirectory(new File(resultsDirPath));
				finish();
			}
			data.backButtonCounter++;
			data.prevClickTime = curClickTime;
		}
	}

	/**
	 * Initializing Alarm and Intent
	 * */
	public void initializeAlarmForActivities()
	{
		data.alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

		Intent intentToFire = new Intent(ALARM_REFRESH_ACTION);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this broadcast, so only this one
		// stays live.
		data.pendingIntent = PendingIntent.getBroadcast(this, 0, intentToFire, PendingIntent.FLAG_CANCEL_CURRENT);

		// Created here, before initialSetup calls broadcastReceiver.startOneShot, which needs it
		// non-null.
		broadcastReceiver = new AlarmBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter(ALARM_REFRESH_ACTION);
		filter.addAction(ALARM_REFRESH_ACTION);
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Checking if foreground service has started.
	 */
	private boolean hasServiceStarted()
	{
		if(ForegroundService.serviceStarted)
		{
			return true;
		}else
		{
			return false;
		}
	}
	/**
	 *  Clears logcat
	 */
	private void clearLogcat()
	{
		try
		{
			// Runs the command as a child process without waiting for it to end.
			Runtime.getRuntime().exec("logcat -c");
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	}

	private void initialSetup()
	{
		// Sets the screen timeout off the main thread; it shares the activity lock with
		// updateLayout, which runs just after.
		new UpdateScreenTimeout().execute();

		// Must come before writetoSpecFile and any log writes, since it turns resultsDirPath into
		// this run's own directory.
		checkAndCreateResultDirectory();

		workloadInProgress = true;
		updateLayout();

		if(!hasServiceStarted())
		{
			startForegroundService();
		}

		// Passes GUARDTIME, which the constructor sets to 2.
		broadcastReceiver.startOneShot(data.GUARDTIME);

		// The first TimeSpec line is the run start in whole seconds since the epoch.
		writetoSpecFile(""+System.currentTimeMillis()/1000);
	}

	private void checkAndCreateResultDirectory()
	{
		if(!resultsFolderCreated)
		{
			Calendar timeSpecCalendar = Calendar.getInstance();
	    	String TimeSpecformat = "ddMMMyyyyHHmmss";
	    	SimpleDateFormat formattedTimespec = new SimpleDateFormat(TimeSpecformat,Locale.US);
	    	
	    	// Appends the test type and a ddMMMyyyyHHmmss timestamp in the US locale to the base
	    	// path. A missing TEST_TYPE extra leaves testType null and inserts the text "null".
	    	resultsDirPath = resultsDirPath+testType+ formattedTimespec.format(timeSpecCalendar.getTime());

			File resDirectory = new File(resultsDirPath);
	    	// mkdirs also creates missing parents, such as the results directory itself.
	    	resDirectory.mkdirs();
	    	
	    	File timespecfile = new File(resultsDirPath +"/"+ data.timeSpecFilename);
			try
	    	{
	    		timespecfile.createNewFile();
	    	}
			catch (IOException e)
	    	{
	    		Log.e("JalteRia", "Failed to create TimeSpec File");
				e.printStackTrace();
	    	}

			resultsFolderCreated = true;
		}
	}
	/**
	 *  Method for getting logcat
	 */
	public void dumpLogcat() {
		BufferedWriter writer;

		logFile = new File(resultsDirPath+"/"+ data.logFileName);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e("JalteRia", "logFile file not created");
			}
		}

		try {
			writer = new BufferedWriter(new FileWriter(logFile, true));
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		// -d dumps the current buffer and exits, so the read loop ends; -v time prefixes each line
		// with its time.
		String command = "logcat -v time -d";

		try {
			Process process = Runtime.getRuntime().exec(command);
			final BufferedReader stdInput = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String s;
			while (true) {
				s = stdInput.readLine();
				if (s == null) {
					break;
				}
				writer.append(s + "\n");
			}
			// Clearing after each dump keeps the next dump to lines logged since this one.
			command = "logcat -c";
			Runtime.getRuntime().exec(command);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 *  Writing to log file
	 */
	public void writeToLogFile(String message) {
		logFile = new File(resultsDirPath + "/" + data.logFileName);

		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e("JalteRia", "Log File file not created");
			}
		}

		try {
			fileWriter = new BufferedWriter(new FileWriter(logFile, true));
			fileWriter.write(message + "\n");
			fileWriter.close();
		} catch (IOException e) {
			Log.e("JalteRia", "Failed to write to Log File");
		}
	}

	public void logToTimeSpecFileIfUsecaseNeedsTobeSkipped()
	{
		// Logs only a use case that was not skipped, is enabled and is past index 0.
		if((!data.skipStartUseCase)&&(data.ucIndex != 0)&&(data.xprtUseCaseList[data.currentUCIndex].useCaseEnabled))
		{
			// Seconds minus the use case's endDelaySecs: ending at second 1000 with endDelaySecs
			// 10 records 990.
			data.UCendTime = ((System.currentTimeMillis()/1000) - (data.xprtUseCaseList[data.currentUCIndex].endDelaySecs));

			// Copies the values now, so the background task is unaffected if data changes when the
			// next use case starts.
			long ucStartTime = data.UCstartTime;
			long ucEndTime = data.UCendTime;
			long currentUseCaseIndex = data.currentUCIndex;
			long ucIndex = data.ucIndex;

			new LogResultsToFile().execute(new long[][]{{ucEndTime,ucStartTime,currentUseCaseIndex,ucIndex}});
		}
	}

	private class LogResultsToFile extends AsyncTask<long[], Void, Boolean>
	{
		
		@Override
		protected Boolean doInBackground(long[]... inp)
		{
			long UCendTime = inp[0][0];
			long UCstartTime = inp[0][1];
			long currentUseCaseIndex = inp[0][2];

			// Both branches write the same line while pwrGuardForLongRuns is 0: use case X with
			// start 900 and end 990 gives "X,900,990".
			if(data.xprtUseCaseList[(int)currentUseCaseIndex].durationSecs > data.POWERGUARDTIME)
			{
				// the power guard is currently not applied to the logged times
				int pwrGuardForLongRuns = 0;
				
				String writeString = data.xprtUseCaseList[(int)currentUseCaseIndex].useCaseName+","+(UCstartTime+pwrGuardForLongRuns)+","+(UCendTime-pwrGuardForLongRuns);
				writetoSpecFile(writeString);
			}
			else
			{
				String writeString = data.xprtUseCaseList[(int)currentUseCaseIndex].useCaseName+","+UCstartTime+","+UCendTime;
				writetoSpecFile(writeString);

			}

			// Marker, dump and marker run one after another on this task's thread, so the dump
			// sits between its markers.
			writeToLogFile("\n\n-----"+ data.xprtUseCaseList[(int)currentUseCaseIndex].useCaseName+ " START---------\n");
			dumpLogcat();
			writeToLogFile("\n-----"+ data.xprtUseCaseList[(int)currentUseCaseIndex].useCaseName+ " END---------\n\n");

			return true;
		}
	}
	/**
	 *  Class for updating ScreenTimeout
	 */
	private class UpdateScreenTimeout extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0)
		{
			int SCREEN_ALWAYS_ON_TIMEOUT = 60*60*1000;

			// Holding the activity lock makes the read-once-then-override step atomic with the
			// same step in updateLayout.
			synchronized(WorkloadController.this)
			{
			if(defaultScreenOffTimeout == -1)
			{
				try
				{
					defaultScreenOffTimeout = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
				}
				catch (Settings.SettingNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_ALWAYS_ON_TIMEOUT);
			}

			return null;
		}
	}
	/**
	 *  Writing to File Asynctask Call
	 */
	public static class WriteFileTask extends AsyncTask<Void, Void, Void>
	{
		String writeFileName;
		String message;
		
		public WriteFileTask(String inpFileName,String msg)
		{
			writeFileName = inpFileName;
			message = msg;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			File writeFile = new File(writeFileName);
			// createNewFile throws IOException when the parent directory does not exist; that is
			// only logged, and the append below then fails as well.
			if (!writeFile.exists()) 
			{
				try 
				{
					writeFile.createNewFile();
				} catch (IOException e) 
				{
					Log.e("JalteRia", writeFileName + ":file not created");
				}
			}

			try 
			{
				// Opens in append mode and closes after each message, so each task adds exactly
				// one line.
				Writer fileWriter = new BufferedWriter(new FileWriter(writeFile, true));
				fileWriter.write(message + "\n");
				fileWriter.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}

			return null;
		}
		
	}
	private class WriteLogcatTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			dumpLogcat();

			return null;
		}
	}

	private void deleteResultsDirectory(File file) {
		// Children go first because File.delete does not remove a non-empty directory.
		if (file.isDirectory())
			for (File child : file.listFiles())
				deleteResultsDirectory(child);
		file.delete();
	}
	

}
