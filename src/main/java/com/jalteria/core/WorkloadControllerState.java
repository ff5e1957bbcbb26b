package com.jalteria.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.widget.CheckBox;

/**
 * Mutable run state shared between the controller and its alarm receiver.
 */
public class WorkloadControllerState 
{

		/**
		 * This counts down from the use case list length, and 0 means the run is complete.
		 */
		public int numRemainingActivities;
		public int ucIndex;
		/**
		 * This is the index of the use case whose times and logcat are being logged.
		 */
		public int currentUCIndex;
		public int backButtonCounter;
		/**
		 * This holds epoch seconds cast to int, compared against the next back press.
		 */
		public int prevClickTime;
		public int INDEFINITE_TIME;
		/**
		 * The controller sets this to 2 and passes it to the receiver before the first use case.
		 */
		public int GUARDTIME;

		//Time in seconds to guard against power anomalies during tests
		public int POWERGUARDTIME;
		public String timeSpecFilename;				//Timespec file filename
		public String logFileName;					//Logfile filename

		public long UCstartTime; 						//start time for current UseCase
		public long UCendTime; 						//end time for current UseCase

		public boolean skipStartUseCase = false;		//set to true if a test needs to be skipped
		public int currentUCIndexForScenariosEnabled = 1; //Set to 1, to match the case numbers on UI. Used for populating progress view

		public AlarmManager alarmManager; 				//AlarmManager object
		public PendingIntent pendingIntent; 			//Pending Intent
		public UseCaseDetails[] xprtUseCaseList;		//list of use cases for workload

		public CheckBox chkAuto;						//checkBox for starting WorkloadController automatically

		public WorkloadControllerState(int numRemainingActivities, int ucIndex, int currentUCIndex, int backButtonCounter,
										int prevClickTime, int INDEFINITE_TIME, int GUARDTIME, int POWERGUARDTIME,
										String timeSpecFilename , String logFileName)
		{
			this.numRemainingActivities = numRemainingActivities;
			this.ucIndex = ucIndex;
			this.currentUCIndex = currentUCIndex;
			this.backButtonCounter = backButtonCounter;
			this.prevClickTime = prevClickTime;
			this.INDEFINITE_TIME = INDEFINITE_TIME;
			this.GUARDTIME = GUARDTIME;
			this.POWERGUARDTIME = POWERGUARDTIME;
			this.timeSpecFilename = timeSpecFilename;
			this.logFileName = logFileName;
		}
}
