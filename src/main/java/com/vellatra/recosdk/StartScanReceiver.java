/*
 * Handles the start-scan alarm broadcast by opening a new scan window, which schedules the
 * matching stop alarm while only monitoring.
 */
package com.vellatra.recosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StartScanReceiver extends BroadcastReceiver {
	
	private RECOBeaconService service;
	
	StartScanReceiver(RECOBeaconService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.service.startScanning();
	}
}
