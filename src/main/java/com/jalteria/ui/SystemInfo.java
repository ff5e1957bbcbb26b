/*
 * Builds a read-only device report screen. onCreate binds eight TextViews and fills most of them
 * once from Build constants, system services and kernel files under /sys and /proc; several of
 * those files are read by running /system/bin/cat as a child process. Battery and radio details
 * arrive later through callbacks: a battery-changed receiver and a signal-strength listener each
 * write their own view on their first delivery and then stop listening. CPU figures are cached in
 * fields by getSystemInfoData, which must run before captureSystemProperties formats them.
 */
package com.jalteria.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalteria.JalteRia;
import com.jalteria.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

/*
 *   SystemInfo Activity class to retrieve and report various 
 *   system parameters, OS details,memory info, sensor info,
 *   storage details, processor details etc.
 */
public class SystemInfo extends Activity {

	/**
	 * Set by GetCameraInfo's background work to the larger of the first and last supported picture
	 * sizes, e.g. "4160 X 3120"; keeps the placeholder text until then or if the camera cannot be
	 * opened.
	 */
	private String cameraResolution = "Retrieving...";
	/**
	 * Current cpu0 clock in MHz, filled by getSystemInfoData; stays 0 until then.
	 */
	private long cpuFrequency = 0;
	/**
	 * Count of cpuN entries under /sys/devices/system/cpu, recomputed from 0 by getNumProcessors.
	 */
	private int numProcessors = 0;
	private TextView deviceInfo = null;
	private TextView displayInfo = null;
	private TextView cpuInfo = null;
	private TextView softwareInfo = null;
	private TextView memoryInfo = null;
	private TextView storageInfo = null;
	private TextView sensorInfo = null;
	/**
	 * Written only by MyPhoneStateListener once the first signal-strength update arrives.
	 */
	TextView commsInfo = null;
	/**
	 * Kept as fields so the listener can unregister itself with tel.listen(myListener,
	 * LISTEN_NONE).
	 */
	TelephonyManager tel  = null;
	MyPhoneStateListener myListener = null;

	BroadcastReceiver batteryBroadcastReceiver;
	/**
	 * Null until the first battery broadcast is handled; each handled broadcast replaces it with a
	 * new object.
	 */
	BatteryParameters mBatteryParams = null;
	
	/**
	 * Battery snapshot: voltage in volts, temperature in degrees Celsius, level out of scale,
	 * health as the raw BatteryManager code and the capture time in epoch seconds. Any missing
	 * extra stays -1 before scaling.
	 */
	public class BatteryParameters {

		double batteryVoltage;
		double batteryTemperature;
		long timeStampInSeconds;
		int batteryLevel;
		int batteryScale;
		int health;
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
	 * soon after registering without waiting for a change.
	 */
	private void setBatteryBroadcastReceiver(BroadcastReceiver batteryBroadcastReceiver, Context context){

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(batteryBroadcastReceiver, filter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xprt_system_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);
			setTitle(getString(R.string.app_name)+" "+info.versionName+" | "+getString(R.string.menu_device_info));
		} catch (PackageManager.NameNotFoundException e1) {
			setTitle(getString(R.string.app_name));
		}
		deviceInfo = (TextView) findViewById(R.id.device_info);
		displayInfo = (TextView) findViewById(R.id.display_info);
		cpuInfo = (TextView) findViewById(R.id.cpu_info);
		softwareInfo = (TextView) findViewById(R.id.os_software_info);
		memoryInfo = (TextView) findViewById(R.id.memory_info);
		storageInfo = (TextView) findViewById(R.id.storage_info);
		sensorInfo = (TextView) findViewById(R.id.sensor_info);
		commsInfo = (TextView) findViewById(R.id.comms_info);
		batteryBroadcastReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {

				// Only battery-changed intents are handled; the filter registered in
				// setBatteryBroadcastReceiver admits no others.
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))

					logBatteryParameters(intent);
			}
		};
		myListener  = new MyPhoneStateListener();
		tel = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The first signal-strength callback fills commsInfo; until then that view keeps its
		// layout text.
		tel.listen(myListener ,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		setBatteryBroadcastReceiver(batteryBroadcastReceiver, this);
		// Must run before captureSystemProperties, which formats cpuFrequency and numProcessors
		// into cpuInfo.
		getSystemInfoData();
		// Unless a battery broadcast has already been handled, mBatteryParams is still null here,
		// so deviceInfo first shows only manufacturer and model until logBatteryParameters
		// rewrites it.
		captureSystemProperties();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent (this,  JalteRia.class);
			// CLEAR_TOP returns to an existing JalteRia instance in the task and drops this
			// activity above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}



	/*
	 *  retrieve CPU frequencies and Number of CPU's
	 */

	public void getSystemInfoData() {
		// scaling_cur_freq is in kHz, so 1512000 becomes 1512 MHz; the long cast drops any
		// fraction.
		cpuFrequency = (long) getCpuFrequency()/1000;

		getNumProcessors();		
	}


	/*
	 * Record battery parameters delivered by the battery broadcast
	 */
	public void logBatteryParameters(Intent batteryBroadcastIntent) {

		mBatteryParams = new BatteryParameters();
		// The extra is in tenths of a degree Celsius: 325 gives 32.5.
		mBatteryParams.batteryTemperature = ((double) batteryBroadcastIntent
				.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)) / 10;

		// The extra is in millivolts: 4150 gives 4.15 V.
		mBatteryParams.batteryVoltage = ((double) batteryBroadcastIntent.getIntExtra(
				BatteryManager.EXTRA_VOLTAGE, -1)) / 1000;

		mBatteryParams.batteryLevel = batteryBroadcastIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		mBatteryParams.batteryScale = batteryBroadcastIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		mBatteryParams.health = batteryBroadcastIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		mBatteryParams.timeStampInSeconds = System.currentTimeMillis() / 1000;

		String deviceText = "Manufacturer Name: " + Build.MANUFACTURER + "\n" + "Model Number: "+ Build.MODEL + "\n";
		if(mBatteryParams != null) {
			deviceText += "Battery Level: " + mBatteryParams.batteryLevel + "/"+ mBatteryParams.batteryScale + "\n";
			deviceText += "Battery Voltage: " + mBatteryParams.batteryVoltage+ "V " + "\n";
			deviceText += "Battery Temperature: "+mBatteryParams.batteryTemperature+" Deg. C\n";	    	
		}

		// Replaces the text captureSystemProperties wrote, now with level, voltage and
		// temperature.
		deviceInfo.setText(deviceText);
		findViewById(android.R.id.content).invalidate();
		// Unregistering after the first reading makes the battery lines a one-time snapshot; later
		// battery changes do not update the view.
		unregisterReceiver(batteryBroadcastReceiver);
	}

	/*
	 * capture system parameters, device information, cpu info,
	 * sensor info, storage info, memory info
	 */

	private void captureSystemProperties()  {		
		String deviceText = "Manufacturer Name: " + Build.MANUFACTURER + "\n" + "Model Number: "+ Build.MODEL + "\n";
		// No temperature line here, unlike logBatteryParameters.
		if(mBatteryParams != null){
			deviceText += "Battery Level: " + mBatteryParams.batteryLevel + "/"+ mBatteryParams.batteryScale + "\n";
			deviceText += "Battery Voltage: " + mBatteryParams.batteryVoltage+ "V " + "\n";
		}
		else
			Log.e("JalteRia", "mBatteryParams = null");
		deviceInfo.setText(deviceText);
		displayInfo.setText(getDisplayProperties());
		// getGovernorDetails and getAvailableFrequencies return null on an IOException, which
		// string concatenation prints as "null".
		cpuInfo.setText("CPU Frequency = " + cpuFrequency + " MHz" +
				"\n" + "Number of processors: " + numProcessors + "\n"
				+ "Frequency Governor: " + getGovernorDetails() + "\n" + "Available Frequencies (MHz): " + getAvailableFrequencies());
		// Kernel version comes from the JVM os.version property; the two ABI lines are the primary
		// and secondary instruction sets from Build.
		softwareInfo.setText("Build ID: " + Build.ID +
				"\nLinux Kernel Version:\t" + System.getProperty("os.version") +
				"\nAndroid Version: " + Build.VERSION.RELEASE +
				"\nABI: " + Build.CPU_ABI + "\nABI2 :" +
				Build.CPU_ABI2);
		memoryInfo.setText(getRAMDetails());
		storageInfo.setText(getStorageDetails());
		sensorInfo.setText(getSensorDetails());
	}

	/*
	 * Get Sensor details such as sensor name
	 * sensor power 
	 */
	private String getSensorDetails() {
		String sensorDetails="";

		SensorManager mySManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ALL lists every sensor the SensorManager reports, one line each.
		List<Sensor> mySensList = mySManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor mySens : mySensList) {
			// getPower is the sensor's current draw in mA, e.g. "Accelerometer: 0.25 mA".
			sensorDetails += mySens.getName()+": "+mySens.getPower()+" mA"+"\n";
		}
		return sensorDetails;

	}

	/*
	 * Capture storage parameters such as available storage and total storage
	 */
	private String getStorageDetails() {

		// Only the external storage volume is measured, not internal data storage.
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		double gigaBytes = 1024.0*1024.0*1024.0;
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();

		// Block count times block size gives bytes; the casts to double come first, so the product
		// cannot overflow a long. Example: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes,
		// 3.8147 GB, printed as "3.81" by %.3g.
		double availableMemInGB = ((double)availableBlocks*blockSize)/gigaBytes;
		double totalMemory =  ((double)totalBlocks*blockSize)/gigaBytes;

		String availableMemStr = String.format("%.3g", availableMemInGB);
		String totalMemoryStr = String.format("%.3g", totalMemory);

		return "Available Storage: " +availableMemStr+" GB"+"\n"+"Total Storage: " +totalMemoryStr+" GB";
	}


	/*
	 * Get Number of processors in the device
	 */

	private void getNumProcessors() {
		File cpuDir = new File("/sys/devices/system/cpu");
		numProcessors=0;
		// The regex matches only cpu followed by one digit, so cpufreq and cpuidle are skipped. An
		// eight-core device listing cpu0 to cpu7 gives 8.
		File[] fileList = cpuDir.listFiles();
		for(int index = fileList.length; index>0;index--)
			if(fileList[index-1].getName().matches("cpu[0-9]"))
				numProcessors++;
	}

	/*
	 * Get current core governor
	 * Possible return strings  are -  performance, powersave, userspace etc
	 */
	private String getGovernorDetails() {

		String readLine=null;
		try {
			String[] args = {  "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			// One read of up to 100 bytes; the governor name is a short word such as
			// "performance".
			byte[] re = new byte[100];
			if (in.read(re) != -1) {
				readLine = new String(re);
			}
			else
			{
				readLine="0";
			}
			process.destroy();
			in.close();
			// CR, LF and the unread NUL bytes of the buffer are removed. An empty read yields "0",
			// and an IOException yields null, which the caller prints as "null".
			readLine=readLine.replaceAll("\\r|\\n|\\x00","");
		} catch (IOException ex) {
			ex.printStackTrace();
			readLine=null;
		}
		return readLine;
	}

	/*
	 * Get current CPU frequency
	 */
	private double getCpuFrequency() {
		double readLine = 0;
		try {
			String[] args = {  "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			String newReadLine;
			InputStream in = process.getInputStream();
			// The byte array keeps its trailing NUL padding, but parseDouble trims characters up
			// to the space code, newline and NUL included. So "1512000\n" plus padding parses to
			// 1512000.0.
			byte[] re = new byte[1024];
			if (in.read(re) != -1) {
				newReadLine = new String(re);
			}
			else
			{
				newReadLine="0";
			}
			process.destroy();
			in.close();
			readLine = Double.parseDouble(newReadLine);

		} catch (IOException ex) {
			ex.printStackTrace();
			readLine=0;
		}
		return readLine;
	}

	/*
	 * Get list of CPU supported frequencies
	 */
	private String getAvailableFrequencies() {
		String readLine=null;
		try {
			String[] args = {  "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies" };
			String[] args1 = {  "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			String[] args2 = {  "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };


			File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies");

			// Some kernels lack the frequency table; the else branch then reports only the min and
			// max limits.
			if(file.exists()==true){

				ProcessBuilder cmd = new ProcessBuilder(args);
				Process process = cmd.start();
				String newReadLine;
				InputStream in = process.getInputStream();
				byte[] re = new byte[1024];
				if (in.read(re) != -1) {
					newReadLine = new String(re);
				}
				else
				{
					newReadLine="0";
				}
				process.destroy();
				in.close();

				// The file is space-separated kHz values with a trailing space before the newline.
				// So the last split piece holds only the newline and padding, and the loop stops
				// before it.
				String[] splits = newReadLine.split(" ");
				int frequency;

				readLine = "";
				for(int index=0;index<splits.length-1;index++)
				{
					// Example: "300000 600000 1200000 \n" yields "300 600 1200 ", with each value
					// in MHz followed by a space.
					frequency=(int)(Double.valueOf(splits[index].trim())/1000);
					readLine += String.format("%d", frequency) + " ";
				}
			}
			else
			{
				ProcessBuilder cmd = new ProcessBuilder(args1);
				Process process = cmd.start();
				String newReadLine1;
				String newReadLine2;
				InputStream in = process.getInputStream();
				byte[] re = new byte[1024];
				if (in.read(re) != -1) {
					newReadLine1 = new String(re);
				}
				else
				{
					newReadLine1="0";
				}

				process.destroy();
				in.close();

				// The second cat reuses the same byte array for cpuinfo_max_freq.
				ProcessBuilder cmd1 = new ProcessBuilder(args2);
				process = cmd1.start();
				in = process.getInputStream();

				if (in.read(re) != -1) {
					newReadLine2 = new String(re);
				}
				else
				{
					newReadLine2="0";
				}
				process.destroy();
				in.close();

				int maxFreq;
				int minFreq;

				// Both limits are in kHz; 1958400 becomes 1958 MHz through the int cast.
				maxFreq=(int)(Double.valueOf(newReadLine2)/1000);

				minFreq=(int)(Double.valueOf(newReadLine1)/1000);

				readLine = "Max Freq: " + String.format("%d", maxFreq) + " MHz ," + "Min Freq:"+ String.format("%d", minFreq) + " MHz";
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			readLine=null;
		}
		return readLine;
	}


	/*
	 * display resolution , pixel density , refresh rate
	 */
	private String getDisplayProperties(){

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		String retString = "";
		// getSize fills the Point with the default display's width and height in pixels.
		display.getSize(size);
		retString += "Resolution: x = "+ size.x+" y = "+size.y+"\n";
		retString += "Refresh rate = "+display.getRefreshRate()+" Hz"+"\n";
		DisplayMetrics myMetrics = new DisplayMetrics();
		display.getMetrics(myMetrics);
		// xdpi and ydpi are the physical pixel densities along each axis from DisplayMetrics.
		retString += "xdpi = "+myMetrics.xdpi+", ydpi = "+myMetrics.ydpi;
		return retString;
	}

	/*
	 * RAM details - total and free memory
	 */
	private String getRAMDetails() {
		String outString = "";
		try {
			String[] args = { "/system/bin/cat", "/proc/meminfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			// /proc/meminfo is read line by line until readLine returns null at end of output.
			BufferedReader rIn = new BufferedReader(
					new InputStreamReader(in));
			String resultStr;
			while (true) {
				resultStr = rIn.readLine();

				if (resultStr == null)
					break;	
				// Matching is case-insensitive on the whole line, and the line is kept as is with
				// its units, e.g. "MemTotal:        1877236 kB".
				if (resultStr.toUpperCase(Locale.US).contains("MEMTOTAL")) {
					outString += resultStr +"\n";									
				}
				if (resultStr.toUpperCase(Locale.US).contains("MEMFREE")) {
					outString += resultStr +"\n";									

				}
			}
			process.destroy();
			in.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return outString;
	}


	/**
	 * Camera.open opens the first back-facing camera and throws a RuntimeException if it is
	 * unavailable or in use; the catch then leaves cameraResolution unchanged.
	 */
	class GetCameraInfo extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Camera camera = Camera.open();
				android.hardware.Camera.Parameters parameters = camera.getParameters();				
				// The supported-size list is ordered differently on different devices, so the
				// widths of its first and last entries are compared and the wider end is taken as
				// the maximum resolution.
				if (parameters.getSupportedPictureSizes().get(0).width > parameters.getSupportedPictureSizes().get(parameters.getSupportedPictureSizes().size() - 1).width)
					cameraResolution = parameters.getSupportedPictureSizes().get(0).width + " X " +
					parameters.getSupportedPictureSizes().get(0).height;
				else
					cameraResolution = parameters.getSupportedPictureSizes().get(parameters.getSupportedPictureSizes().size() - 1).width + " X " +
							parameters.getSupportedPictureSizes().get(parameters.getSupportedPictureSizes().size() - 1).height;
				camera.release();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the content view can be invalidated here
			// after the background work.
			View myView = SystemInfo.this.findViewById(android.R.id.content);
			if(myView != null)
				myView.invalidate();
		}

	}
	
	class MyPhoneStateListener extends PhoneStateListener {

		/* Get the Signal strength from the provider, each time there is an update 
		 * - non Javadoc
		 * @see android.telephony.PhoneStateListener#onSignalStrengthsChanged(android.telephony.SignalStrength)
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)  {
			super.onSignalStrengthsChanged(signalStrength);
			String myString;
			// Stops further updates at once, so comms details are captured only from this first
			// callback.
			tel.listen(myListener , PhoneStateListener.LISTEN_NONE);
			// GSM asu maps to dBm as -113 + 2*asu, e.g. asu 15 gives -83 dBm. 99 means unknown,
			// e.g. on a CDMA or LTE-only network.
			myString = signalStrength.getGsmSignalStrength() == 99 ? "Unknown"
					: Integer.toString( -113 + 2*signalStrength.getGsmSignalStrength())+" dBm "+signalStrength.getGsmSignalStrength()+" asu";
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// Wi-Fi connection state comes from ConnectivityManager, while the enabled flag and
			// RSSI come from WifiManager.
			NetworkInfo nWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			String myStr="";

			myStr += "Network Signal Strength: " + myString+"\n";
			WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
			myStr += "WiFi State: " + (wifi.isWifiEnabled() ? "Enabled" : "Disabled")+ "\n";
			myStr += "WiFi: "+(nWifi.isConnected() ? "Connected" : "Not connected") + "\n";
			// getRssi gives the current Wi-Fi signal level in dBm, e.g. -55.
			myStr += "WiFi Signal Strength: "+wifi.getConnectionInfo().getRssi()+" dBm"+"\n";
			// The setting reads 1 when airplane mode is on; the default 0 is used when it is
			// absent.
			myStr += "AIRPLANE MODE: "+(Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)==1 ? "Enabled" : "Disabled")+"\n";
			commsInfo.setText(myStr);

			findViewById(android.R.id.content).invalidate();
		}

	}	

}
