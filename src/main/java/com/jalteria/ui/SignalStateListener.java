/*
 * Fills SystemInfo's communications text from a signal-strength update. It adds the Wi-Fi state,
 * Wi-Fi RSSI and airplane mode, read from system services at that moment.
 */
package com.jalteria.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalStateListener extends PhoneStateListener {
	
	final SystemInfo info;
	
	SignalStateListener(SystemInfo info) {
		
		super();
		this.info = info;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {

		super.onSignalStrengthsChanged(signalStrength); 
		// Unregisters info.myListener from all phone-state events, so further signal changes do
		// not trigger it again.
		info.tel.listen(info.myListener, PhoneStateListener.LISTEN_NONE);
		
		// Converts the GSM reading from asu to dBm as 2 × asu − 113, so an asu of 20 gives "-73
		// dBm 20 asu".
		String signalInfo = (signalStrength.getGsmSignalStrength() * 2 - 113) + " dBm " + signalStrength.getGsmSignalStrength() + " asu";
		
		ConnectivityManager connManager = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		String commInfo = "Network Signal Strength: " + signalInfo + "\n";
		
		WifiManager wifiManager = (WifiManager) info.getSystemService(Context.WIFI_SERVICE);
		commInfo += "WiFi State: " + ((wifiManager.isWifiEnabled())?"Enabled":"Disabled") + "\n";
		commInfo += "WiFi: " + ((mWifi.isConnected())?"Connected":"Not connected") + "\n";
		commInfo += "WiFi Signal Strength: " +
				wifiManager.getConnectionInfo().getRssi() +
				" dBm" + 
				"\n";

		// Reads the airplane flag with a default of 0, so a missing setting counts as disabled.
		int airplaneMode = Settings.System.getInt(info.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);

		commInfo += "AIRPLANE MODE: " + ((airplaneMode==1)?"Enabled":"Disabled") + "\n";
				
		info.commsInfo.setText(commInfo);
		// Invalidating the content view requests a redraw with the new text.
		info.findViewById(android.R.id.content).invalidate();		
	}	
}
