/*
 * Handles the stop-scan alarm broadcast by closing the scan window, which reports region changes
 * and schedules the next start while only monitoring.
 */
package com.vellatra.recosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StopScanReceiver extends BroadcastReceiver{
	
	private RECOBeaconService service;
	
	StopScanReceiver(RECOBeaconService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.service.stopScanning();
	}
}
