package com.vellatra.recosdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Service-side requests: 1/2 start/stop monitoring, 6/7 start/stop ranging, 9 state query, 10
 * discontinuous scan, 11 settings. Replies use message 4, 5 and 12.
 */
final class ServiceHandler extends Handler {

	private RECOBeaconService service;

	private WeakReference<RECOBeaconService> serviceRef;

	/**
	 * RECOBeaconService passes itself for both: replyMessenger is written through the strong
	 * field, and requests run on the weakly held one.
	 */
	protected ServiceHandler(RECOBeaconService service, RECOBeaconService referredService) {
		super();
		this.service = service;
		this.serviceRef = new WeakReference<>(referredService);
	}

	@Override
	public final void handleMessage(Message msg) {

		RECOBeaconService service = serviceRef.get();
		this.service.replyMessenger = msg.replyTo;
		RegionRequest timingParams;

		switch (msg.what) {
		case 1:
			/* A request to start monitoring a region */
			timingParams = (RegionRequest) msg.obj;

			// The latest start request sets the single scan and wait period used for all regions.
			service.scanPeriod = timingParams.getScanPeriod();
			service.waitPeriod = timingParams.getWaitPeriod();

			RECOBeaconRegion recoRegion = timingParams.getRegion();

			// Remove then put gives a re-added region a fresh tracker.
			service.monitoringStates.remove(recoRegion);
			service.monitoringStates.put(recoRegion, new RECOBeaconRegionTracker());
			RECOUtils.sendMessage(service.replyMessenger, null, 4, recoRegion);

			// If a scan is already running, the region joins it rather than starting another.
			if (!service.scanning) {
				service.startScanning();
			}
			break;

		case 2:
			/* A request to stop monitoring a region */
			timingParams = (RegionRequest) msg.obj;
			RECOBeaconRegion removeRegion = timingParams.getRegion();
			service.monitoringStates.remove(removeRegion);

			// Only the duty-cycle alarms are cancelled; a scan kept on by ranging continues.
			if (!service.hasMonitoredRegions()) {
				service.cancelPendingIntent(service.startScanPendingIntent);
				service.cancelPendingIntent(service.stopScanPendingIntent);
			}
			if (!service.hasMonitoredRegions() && !service.hasRangingRegions()) {
				service.resetScan();
			}
			break;

		case 6:
			/* A request to start ranging a region */
			timingParams = (RegionRequest) msg.obj;

			service.scanPeriod = timingParams.getScanPeriod();
			service.waitPeriod = timingParams.getWaitPeriod();

			RECOBeaconRegion rangingRegion = timingParams.getRegion();

			service.rangingStates.remove(rangingRegion);
			service.rangingStates.put(rangingRegion, new RECOBeaconBuffer());


			// True as well when a lone ranged region is re-added, which restarts the cycle.
			final boolean isFirstRangedRegion = service.rangingStates.size() == 1;

			if (isFirstRangedRegion) {
				// First ranged region: start the one-second ranging cycle.
				service.schedulePendingIntent(service.rangingPendingIntent, 1000); // 1 sec

				// Ranging keeps the scan running, so drop the pending stop.
				if (service.hasMonitoredRegions()) {
					service.cancelPendingIntent(service.stopScanPendingIntent);

					// In background mode with power mode 1, stop ranging after a timeout.
					if (service.backgroundMode && service.powerMode == 1) {
						service.backgroundTimeoutReceiver = new BackgroundTimeoutReceiver(service);
						registerAppReceiver(service, service.backgroundTimeoutReceiver, new IntentFilter("com.vellatra.recosdk.BACKGROUND_RANGING_TIMEOUT"));
						// Request code 0 with its own action keeps this PendingIntent distinct
						// from the scan ones.
						service.backgroundTimeoutPendingIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 0, service.backgroundTimeoutIntent, PendingIntent.FLAG_IMMUTABLE);

						service.schedulePendingIntent(service.backgroundTimeoutPendingIntent, 10000); // 10 sec
						service.backgroundTimeoutActive = true;
					}
				}
			}

			if (!service.scanning) {
				service.startScanning();
			}
			break;

		case 7:
			/* A request to stop ranging a region */
			timingParams = (RegionRequest) msg.obj;
			RECOBeaconRegion stopRegion = timingParams.getRegion();

			service.stopRanging(stopRegion);
			break;

		case 9:
			/* A request for the monitoring state of a region */
			RECOBeaconRegion requestedRegion = ((RegionRequest) msg.obj).getRegion();

			/* reply a event for didDetermineStateForRegion */
			if (service.monitoringStates.containsKey(requestedRegion)) {
				RECOBeaconRegionTracker regionState = service.monitoringStates.get(requestedRegion);
				RegionEvent res = new RegionEvent(requestedRegion, regionState, regionState.getBeacons());
				RECOUtils.sendMessage(service.replyMessenger, null, 5, res);
			}
			break;

		case 10:
			/* discontinuous scan */
			service.discontinuousScan = (Boolean) msg.obj;
			break;

		case 11:
			/* scan settings; confirmed back to the manager */
			ServiceConfig config = (ServiceConfig) msg.obj;

			service.backgroundMode = config.getBackgroundMode();

			service.scanFilterEnabled = config.getScanFilterEnabled();

			service.powerMode = config.getPowerMode();

			// Echoes the applied values as message 12, which the manager treats as connection
			// complete.
			RECOUtils.sendMessage(service.replyMessenger, null, 12, new ServiceConfig(service.backgroundMode, service.scanFilterEnabled, service.powerMode));
			break;

		default:
			break;
		}
	}

	private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}
}
