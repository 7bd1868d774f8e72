/*
 * Stops ranging in every region when the background ranging timeout alarm fires.
 */
package com.vellatra.recosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

final class BackgroundTimeoutReceiver extends BroadcastReceiver {
	
	private RECOBeaconService service;
	
	BackgroundTimeoutReceiver(RECOBeaconService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		/* background ranging timed out: stop ranging every region */
		
		this.service.backgroundTimeoutActive = true;
		
		Set<RECOBeaconRegion> rangedRegions = this.service.rangingStates.keySet();
		
		for (RECOBeaconRegion region: rangedRegions) {
			service.stopRanging(region);
		}
	}
}
