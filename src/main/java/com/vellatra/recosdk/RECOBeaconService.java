/*
 * Runs Bluetooth LE scans for bound clients and tracks two sets of regions: monitored regions,
 * each with a state tracker, and ranged regions, each with a beacon buffer. Requests arrive
 * through ServiceHandler on the Messenger returned by onBind, and replies go out through
 * replyMessenger. While only monitoring, alarms drive a duty cycle: startScanning schedules a stop
 * after scanPeriod, and stopScanning reports entries and exits and schedules the next start after
 * waitPeriod. While any region is ranged, the scan runs without stops and RangingReceiver fires
 * every second instead. Scan results collect in beaconCache, which each report clears.
 */
package com.vellatra.recosdk;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JELLY_BEAN_MR2 is API level 18, the level that introduced the BluetoothAdapter.startLeScan call
 * used below.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RECOBeaconService extends Service {

	/**
	 * Replaced with the replyTo of each incoming request, so replies go to whichever client sent
	 * the latest message.
	 */
	Messenger replyMessenger;

	/**
	 * True between startLeScan and stopLeScan; requests start a scan only when this is false.
	 */
	boolean scanning;

	/**
	 * True while the background timeout receiver is registered; checked before unregistering it,
	 * since unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	boolean backgroundTimeoutActive = false;

	boolean backgroundMode = false;

	/**
	 * Passed to RECOUtils.parseBeacon for every scan record.
	 */
	boolean scanFilterEnabled = true;

	private Messenger serviceMessenger = new Messenger(new ServiceHandler(this, this));

	/* scan related fields */
	long scanPeriod;

	/**
	 * Gap between monitoring scan windows; with scanPeriod 1000 and waitPeriod 9000, a scan runs
	 * for one second out of every ten while only monitoring.
	 */
	long waitPeriod; // wait period

	/**
	 * Value 1 together with backgroundMode makes the first ranged region start a ten-second
	 * ranging timeout.
	 */
	int powerMode = 0;

	/**
	 * When true, RangingReceiver stops the LE scan during each one-second report and restarts it
	 * afterwards.
	 */
	boolean discontinuousScan = false;

	ConcurrentHashMap<RECOBeaconRegion, RECOBeaconRegionTracker> monitoringStates = new ConcurrentHashMap<>();

	ConcurrentHashMap<RECOBeaconRegion, RECOBeaconBuffer> rangingStates = new ConcurrentHashMap<>();

	/**
	 * Beacons heard since the last clear, keyed by proximity UUID, major and minor joined with
	 * hyphens.
	 */
	ConcurrentHashMap<String, RECOBeacon> beaconCache = new ConcurrentHashMap<>();

	/* bluetooth related fields */
	BluetoothAdapter bluetoothAdapter;

	/**
	 * One instance for the service's lifetime, since stopLeScan needs the same callback that was
	 * passed to startLeScan.
	 */
	LeScanCallback leScanCallback = new ServiceLeScanCallback(this);

	/* alarm manager related fields */
	private AlarmManager alarmManager;

	/**
	 * Each action matches the IntentFilter registered for its receiver in onCreate.
	 */
	private final Intent startScanIntent = new Intent("com.vellatra.recosdk.START_SCANNING");

	private final Intent stopScanIntent = new Intent("com.vellatra.recosdk.STOP_SCANNING");

	private final Intent callRangingIntent = new Intent("com.vellatra.recosdk.CALL_RANGING_LISTENER");

	/**
	 * Package-visible because ServiceHandler builds the timeout PendingIntent from it.
	 */
	final Intent backgroundTimeoutIntent = new Intent("com.vellatra.recosdk.BACKGROUND_RANGING_TIMEOUT");

	PendingIntent startScanPendingIntent;

	PendingIntent stopScanPendingIntent;

	PendingIntent rangingPendingIntent;

	PendingIntent backgroundTimeoutPendingIntent;

	/* broadcast receivers */
	private BroadcastReceiver startScanReceiver;

	private BroadcastReceiver stopScanReceiver;

	private BroadcastReceiver rangingReceiver;

	/**
	 * Created and registered by ServiceHandler only when background ranging with power mode 1
	 * starts.
	 */
	BroadcastReceiver backgroundTimeoutReceiver;

	public RECOBeaconService(){
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (this.bluetoothAdapter == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
			this.bluetoothAdapter = bluetoothManager.getAdapter();
		}

		this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

		/* receivers declaration and intents binding with receivers */
		startScanReceiver = new StartScanReceiver(this);
		this.registerAppReceiver(startScanReceiver, new IntentFilter("com.vellatra.recosdk.START_SCANNING"));
		// All three PendingIntents use request code 0 and stay distinct because their intents have
		// different actions.
		startScanPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, startScanIntent, PendingIntent.FLAG_IMMUTABLE);

		stopScanReceiver = new StopScanReceiver(this);
		this.registerAppReceiver(stopScanReceiver, new IntentFilter("com.vellatra.recosdk.STOP_SCANNING"));
		stopScanPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, stopScanIntent, PendingIntent.FLAG_IMMUTABLE);

		rangingReceiver = new RangingReceiver(this);
		this.registerAppReceiver(rangingReceiver, new IntentFilter("com.vellatra.recosdk.CALL_RANGING_LISTENER"));
		rangingPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, callRangingIntent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * From API 33 the receiver is registered as not exported, so other apps cannot deliver these
	 * actions to it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33)
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Cleared before resetScan so the stopScanning call inside it neither reports region
		// changes nor schedules another start alarm.
		this.monitoringStates.clear();
		this.rangingStates.clear();
		this.resetScan();

		this.cancelPendingIntent(startScanPendingIntent);
		this.unregisterReceiver(startScanReceiver);
		this.cancelPendingIntent(stopScanPendingIntent);
		this.unregisterReceiver(stopScanReceiver);
		this.cancelPendingIntent(rangingPendingIntent);
		this.unregisterReceiver(rangingReceiver);
		if (this.backgroundTimeoutActive) {
			this.cancelPendingIntent(backgroundTimeoutPendingIntent);
			this.unregisterReceiver(backgroundTimeoutReceiver);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Removing the last ranged region ends the per-second ranging cycle and the background
	 * timeout, then stops the scan.
	 */
	void stopRanging(RECOBeaconRegion region) {
		this.rangingStates.remove(region);
		if (!this.hasRangingRegions()) {
			this.cancelPendingIntent(this.rangingPendingIntent);
			if (this.backgroundTimeoutActive) {
				this.cancelPendingIntent(this.backgroundTimeoutPendingIntent);
				this.unregisterReceiver(this.backgroundTimeoutReceiver);
				this.backgroundTimeoutActive = false;
			}
			// If monitored regions remain, stopScanning reports them and schedules the next start
			// after waitPeriod, so the monitoring duty cycle resumes.
			this.stopScanning();
		}
		if (!hasMonitoredRegions() && !hasRangingRegions()) {
			resetScan();
		}
	}

	/**
	 * @return True if we have regions we are actively monitoring for.
	 */
	final boolean hasMonitoredRegions() {
		return !this.monitoringStates.isEmpty();
	}

	/**
	 * @return True if we have regions that we are actively ranging.
	 */
	final boolean hasRangingRegions() {
		return !this.rangingStates.isEmpty();
	}

	/**
	 * Leaves an empty beaconCache whether or not a scan was running.
	 */
	final void resetScan() {
		if (this.scanning) {
			stopScanning();
		}
		this.beaconCache.clear();
	}


	/* Scanning */
	
	/**
	 * Starts a scan; when only monitoring, schedules its stop after the scan period.
	 */
	final void startScanning() {
		this.scanning = true;
		// Each scan window starts from an empty cache, so reports cover only beacons heard in this
		// window.
		this.beaconCache.clear();
		this.bluetoothAdapter.startLeScan(this.leScanCallback);

		// Only stop scanning after a delay if we're not actively ranging.
		if (!hasRangingRegions() && hasMonitoredRegions()) {
			// Also skipped when nothing is monitored, so an idle service schedules no stop alarm.
			this.schedulePendingIntent(this.stopScanPendingIntent, this.scanPeriod);
		}
	}

	/**
	 * Stops the scan and, when monitoring, reports region changes.
	 */
	final void stopScanning() {
		this.scanning = false;

		this.bluetoothAdapter.stopLeScan(this.leScanCallback);

		// Update the monitoring listener only if regions are monitored.
		if (hasMonitoredRegions()) {
			// Entries are reported before exits, and both read the cache filled during this
			// window.
			this.notifyEnteredRegions();
			this.notifyExitedRegions();
			this.beaconCache.clear();
		}

		// Only schedule the next start scan intent if we're not actively ranging.
		if (!hasRangingRegions() && hasMonitoredRegions()) {
			this.schedulePendingIntent(this.startScanPendingIntent, this.waitPeriod);
		}
	}


	/* monitoring */

	final void notifyEnteredRegions() {
		
		synchronized (monitoringStates) {
			for (Map.Entry<RECOBeaconRegion, RECOBeaconRegionTracker> entry: monitoringStates.entrySet()) {
				RECOBeaconRegion region = entry.getKey();
				
				Collection<RECOBeacon> beacons = beaconCache.values();
				List<RECOBeacon> matchedBeacons = new ArrayList<RECOBeacon>();
				for (RECOBeacon beacon: beacons) {
					if (region.matches(beacon)) {
						matchedBeacons.add(beacon);
					}
				}
				
				// A region with no matching beacon is left alone here; notifyExitedRegions decides
				// whether it has timed out.
				if (!matchedBeacons.isEmpty()) {
					long timestamp = new Date().getTime();
					RECOBeaconRegionTracker regionState = entry.getValue();
					regionState.enterRegion(timestamp);
					

					if (regionState.isStateChanged()) {
						RegionEvent res = new RegionEvent(region, regionState, matchedBeacons);
						// State code 5 goes out on every change, while entry code 3 also needs
						// notifyOnEntry and a previous state other than Unknown, so the first
						// determination sends only code 5.
						RECOUtils.sendMessage(replyMessenger, null, 5, res);

						/* insideEvent - didEnterReigon */
						if (res.getRegion().getNotifyOnEntry()) {
							if (res.getRegionState().getPrevState() != RECOBeaconRegionState.RECOBeaconRegionUnknown) {
								RECOUtils.sendMessage(replyMessenger, null, 3, res);
							}
						}
					}
				}
			}
		}
	}

	final void notifyExitedRegions() {
		/*
		 * Check for each registered region if it has timed out or its state
		 * is still unknown. If so, change its state to OUTSIDE.
		 */
		long timestamp = new Date().getTime();
		for (Map.Entry<RECOBeaconRegion, RECOBeaconRegionTracker> entry: monitoringStates.entrySet()) {
			RECOBeaconRegion region = entry.getKey();
			RECOBeaconRegionTracker regionState = entry.getValue();
			RECOBeaconRegionState currentState = regionState.getState();
			// Checked against the current time and the region's own expiration window.
			boolean didTimeout = regionState.expireIfTimedOut(timestamp, region.getRegionExpirationTimeMillis());
			
			// Regions still Unknown are set to Outside as well, so each monitored region has a
			// definite state after its first report.
			if (didTimeout || currentState == RECOBeaconRegionState.RECOBeaconRegionUnknown) {
				regionState.setState(RECOBeaconRegionState.RECOBeaconRegionOutside);
				entry.setValue(regionState);

				if (regionState.isStateChanged()) {
					// Exit events carry no beacons.
					RegionEvent res = new RegionEvent(region, regionState, null);
					RECOUtils.sendMessage(replyMessenger, null, 5, res);

					/* outsideEvent - didExitReigon */
					if (res.getRegion().getNotifyOnExit()) {
						if (res.getRegionState().getPrevState() != RECOBeaconRegionState.RECOBeaconRegionUnknown) {
							RECOUtils.sendMessage(replyMessenger, null, 3, res);
						}
					}
				}
			}
		}
	}
	

	/* Alarm manager API level support check and scheduling */

	/**
	 * Cross API version implementation to schedule a pending
	 * intent at some time in the near future.
	 */
	final void schedulePendingIntent(PendingIntent intent, long scanTimeRemainingMillis) {
		// Handle scheduling with new alarm timers based on Android API level.
		if (Build.VERSION.SDK_INT < 19)
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + scanTimeRemainingMillis, intent);
		else
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + scanTimeRemainingMillis, intent);
	}

	void cancelPendingIntent(PendingIntent intent) {
		this.alarmManager.cancel(intent);
	}

	/**
	 * Bind the BeaconManager class to the BeaconService
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Every binding client gets the binder of the same Messenger, so all requests reach one
		// ServiceHandler.
		return this.serviceMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
