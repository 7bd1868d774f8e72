package com.vellatra.recosdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * <p>This class is the main class of RECO SDK.</p> <p>RECOBeaconManager provides monitoring, ranging, and background scan functions.</p>
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RECOBeaconManager {
	/**
	 * Single shared manager for the process, handed out by getInstance.
	 */
	private static volatile RECOBeaconManager instance = null;
	private ServiceConnection serviceConnection;
	private Context context;
	protected RECOMonitoringListener monitoringListener;
	protected RECORangingListener rangingListener;
	protected RECOServiceConnectListener serviceConnectListener;
	Messenger serviceMessenger;
	Messenger clientMessenger;
	private CopyOnWriteArrayList<RECOBeaconRegion> monitoredRegions;	// CopyOnWriteArrayList for multi-thread environment
	private CopyOnWriteArrayList<RECOBeaconRegion> rangedRegions;
	
	/**
	 * Defaults are 1000 ms of scanning followed by 10000 ms of sleep.
	 */
	private static long defaultScanPeriod = TimeUnit.SECONDS.toMillis(1);
	private static long defaultSleepPeriod = TimeUnit.SECONDS.toMillis(10);
	private long scanPeriod;	//milliseconds
	private long sleepPeriod;	//milliseconds
	private boolean discontinuousScan = false;
	private boolean monitoringEnabled = true;
	private boolean rangingEnabled = true;
	/**
	 * Counts bind calls not yet matched by unbind. The service is unbound only when this count
	 * drops back to 0.
	 */
	private int bindCount;
	
	/**
	 * Private so that instances are created only through getInstance.
	 */
	private RECOBeaconManager (Context context) {
		this.serviceMessenger = null;
		this.clientMessenger = null;
		this.serviceConnection = new BeaconServiceConnection(this);
		this.context = context;
		this.scanPeriod = defaultScanPeriod;
		this.sleepPeriod = defaultSleepPeriod;
		this.monitoredRegions = new CopyOnWriteArrayList<RECOBeaconRegion>();
		this.rangedRegions = new CopyOnWriteArrayList<RECOBeaconRegion>();
		this.bindCount = 0;
	}
	
	public static RECOBeaconManager getInstance(Context context) {
		return getInstance(context, true, true);
	}
	
	@Deprecated
	public static RECOBeaconManager getInstance(Context context, boolean isCommercial) {
		return getInstance(context, true, isCommercial);
	}
	
	/**
	 * Return a single global instance of {@link RECOBeaconManager}.
	 * @param context {@link Context} object for activity.
	 * @return an instance of {@link RECOBeaconManager}.
	 */
	public static RECOBeaconManager getInstance(Context context, boolean rangingEnabled, boolean monitoringEnabled) {
		// The instance is created once; later calls reuse it.
		if (instance == null) {
			synchronized (RECOBeaconManager.class) {
				if (instance == null) {
					instance = new RECOBeaconManager(context);
				}
			}
		}
		// Every call overwrites the context, with the application's, and both flags on the shared
		// instance, even when it already existed. The flags reach the service only through
		// sendScanSettings.
		instance.context = context.getApplicationContext();
		instance.rangingEnabled = rangingEnabled;
		instance.monitoringEnabled = monitoringEnabled;
		
		return instance;
	}
	
	/**
	 * Check whether Bluetooth LE is supported on this device.
	 * @return true if Bluetooth LE is supported, false if otherwise.
	 */
	private boolean isBluetoothLeSupported() {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	/**
	 * Check whether Bluetooth is enabled on this device.
	 * @return true if Bluetooth is enabled, false if otherwise.
	 */
	private boolean isBluetoothEnabled() {
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		return bluetoothAdapter.isEnabled();
	}
	
	/**
	 * <p>Bind {@link RECOBeaconService} to {@link RECOBeaconManager}.</p>
	 * This method should be called before calling any other methods of {@link RECOBeaconManager}.<br>
	 * And {@link RECOServiceConnectListener} should be set to listen the result of this method.<br>
	 * This asynchronously calls {@link Context#bindService(Intent service, ServiceConnection conn, int flags)} with flags = Context.BIND_AUTO_CREATE.<br>
	 * @param serviceConnectListener the {@link RECOServiceConnectListener} interface to listen the binding service.<br>
	 * @see #unbind()
	 */
	public void bind(RECOServiceConnectListener serviceConnectListener) {
		// Counted before the bound check, so every bind, including repeated ones, needs its own
		// unbind.
		this.bindCount++;
		this.serviceConnectListener = serviceConnectListener;
		// Already connected: no new bindService call is made. The settings are resent so the
		// service gets the new bind count and flags.
		if (this.isBound()) {
			sendScanSettings();
			return;
		}
		
		// Only the first bind starts the connection. Further binds made while the connection is
		// pending only raise the count. The outcome arrives asynchronously through
		// serviceConnection.
		if (this.bindCount == 1) {
			Intent intent = new Intent(this.context, RECOBeaconService.class);
			boolean result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			
			if (!result) {
				this.bindCount--;
				this.serviceConnectListener.onServiceFail(RECOErrorCode.RECO_MANAGER_NOT_BIND);
			}
		}
	}
	
	/**
	 * <p>Unbind {@link RECOBeaconService} from {@link RECOBeaconManager}.</p>
	 * Stops all monitoring and ranging regions, then calls {@link Context#unbindService(ServiceConnection conn)}.<br>
	 * @throws RemoteException if service is not bound.
	 */
	public void unbind() throws RemoteException {
		// When not bound, the listener is notified and the call throws, leaving bindCount
		// unchanged.
		if (!isBound()) {
			if (serviceConnectListener != null) {
				serviceConnectListener.onServiceFail(RECOErrorCode.RECO_MANAGER_NOT_BIND);
			}
			throw new RemoteException("RECOBeaconManager is not bound to RECOBeaconService. Call RECOBeaconManager.bind(RECOServiceConnectListener) first.");
		}
		bindCount--;
		
		// Other binders are still active, so regions and listeners stay untouched.
		if (bindCount > 0) return;
		
		// Regions must be stopped before their listeners are cleared, because each stop call
		// requires the matching listener to be set. Removing from a CopyOnWriteArrayList while
		// iterating it is allowed, since the loop walks a snapshot.
		for (RECOBeaconRegion region : monitoredRegions) {
			stopMonitoringForRegion(region);
		}
		monitoringListener = null;
		
		for (RECOBeaconRegion region : rangedRegions) {
			stopRangingBeaconsInRegion(region);
		}
		rangingListener = null;
		
		// The messengers are cleared after unbinding so isBound() returns false. The flags return
		// to their defaults, but scanPeriod and sleepPeriod are kept.
		context.unbindService(serviceConnection);
		serviceMessenger = null;
		clientMessenger = null;
		discontinuousScan = false;
		monitoringEnabled = true;
		rangingEnabled = true;
	}
	
	/**
	 * Check whether the manager is bound to service or not.
	 * @return true if the manager is bound to service, false if otherwise.
	 */
	public boolean isBound() {
		// Bound means a service messenger has been received. The flag is not about bindService
		// being called.
		if (serviceMessenger == null) return false;
		else return true;
	}
	
	/**
	 * Check whether monitoring functions of the manager are available. <br>
	 * Monitoring functions are available when the device supports Bluetooth LE and Bluetooth is enabled.
	 * @return true if monitoring functions are available, false if otherwise.
	 * @see #isBluetoothLeSupported()
	 * @see #isBluetoothEnabled()
	 */
	public boolean isMonitoringAvailable() {
		if (isBluetoothLeSupported() && isBluetoothEnabled()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check whether ranging functions of the manager are available. <br>
	 * Ranging functions are available when the device supports Bluetooth LE and Bluetooth is enabled.
	 * @return true if ranging functions are available, false if otherwise.
	 * @see #isBluetoothLeSupported()
	 * @see #isBluetoothEnabled()
	 */
	public boolean isRangingAvailable() {
		if (isBluetoothLeSupported() && isBluetoothEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>Request start monitoring a region.</p>
	 * {@link RECOBeaconService} is required to be bound before calling this method.<br>
	 * The result should be listened by {@link RECOMonitoringListener}.<br>
	 * @param region the {@link RECOBeaconRegion} to monitor.
	 * @throws RemoteException if service is not bound.
	 * @throws NullPointerException if region is null or RECOMonitoringListener is not set.
	 * @see #stopMonitoringForRegion(RECOBeaconRegion region)
	 */
	public void startMonitoringForRegion(RECOBeaconRegion region) throws RemoteException, NullPointerException {
		// The bound and listener checks run before the null check, so those errors take precedence
		// over a null region.
		checkBoundAndListener(true);
		
		if (region == null) {
			// The listener is told about the null region before the exception is thrown.
			monitoringListener.monitoringDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
			throw new NullPointerException("Cannot monitor null RECOBeaconRegion.");
		}
		
		// Remove then add: starting a region equal to a tracked one (same uniqueIdentifier,
		// ignoring case) replaces the stored object. The request is still sent, carrying the
		// current scan and sleep periods.
		monitoredRegions.remove(region);
		monitoredRegions.add(region);
		// 1: start monitoring
		RECOUtils.sendMessage(serviceMessenger, clientMessenger, 1, new RegionRequest(region, this.scanPeriod, this.sleepPeriod));
	}
	
	/**
	 * <p>Request stop monitoring a region.</p>
	 * {@link RECOBeaconService} is required to be bound before calling this method.<br>
	 * The result should be listened by {@link RECOMonitoringListener}.<br>
	 * @param region the {@link RECOBeaconRegion} to stop monitoring.
	 * @throws RemoteException if service is not bound.
	 * @throws NullPointerException if region is null or RECOMonitoringListener is not set.
	 * @see #startMonitoringForRegion(RECOBeaconRegion region)
	 */
	public void stopMonitoringForRegion(RECOBeaconRegion region) throws RemoteException, NullPointerException {
		checkBoundAndListener(true);
		
		if (region == null) {
			monitoringListener.monitoringDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
			throw new NullPointerException("Cannot stop monitoring null RECOBeaconRegion.");
		}
		
		// An untracked region sends nothing and triggers no callback.
		if (!monitoredRegions.remove(region)) {
			return;
		}
		// 2: stop monitoring
		RECOUtils.sendMessage(serviceMessenger, clientMessenger, 2, new RegionRequest(region, this.scanPeriod, this.sleepPeriod));
	}
	
	/**
	 * <p>Request start ranging the {@link RECOBeacon} objects within the region.</p>
	 * {@link RECOBeaconService} is required to be bound before calling this method.<br>
	 * The result should be listened by {@link RECORangingListener}.<br>
	 * @param region the {@link RECOBeaconRegion} to range {@link RECOBeacon} objects.
	 * @throws RemoteException if service is not bound.
	 * @throws NullPointerException if region is null or RECORangingListener is not set.
	 * @see #stopRangingBeaconsInRegion(RECOBeaconRegion region)
	 */
	public void startRangingBeaconsInRegion(RECOBeaconRegion region) throws RemoteException, NullPointerException {
		checkBoundAndListener(false);
		
		if (region == null) {
			rangingListener.rangingBeaconsDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
			throw new NullPointerException("Cannot range null RECOBeaconRegion.");
		}
		
		// Same replace-then-add rule as for monitored regions.
		rangedRegions.remove(region);
		rangedRegions.add(region);
		// 6: start ranging
		RECOUtils.sendMessage(serviceMessenger, clientMessenger, 6, new RegionRequest(region, this.scanPeriod, this.sleepPeriod));
	}
	
	/**
	 * <p>Request stop ranging the {@link RECOBeacon} objects within the region.</p>
	 * {@link RECOBeaconService} is required to be bound before calling this method.<br>
	 * The result should be listened by {@link RECORangingListener}.<br>
	 * @param region the {@link RECOBeaconRegion} to stop ranging.
	 * @throws RemoteException if service is not bound.
	 * @throws NullPointerException if region is null or RECORangingListener is not set.
	 * @see #startRangingBeaconsInRegion(RECOBeaconRegion region)
	 */
	public void stopRangingBeaconsInRegion(RECOBeaconRegion region) throws RemoteException, NullPointerException {
		checkBoundAndListener(false);
		
		if (region == null) {
			rangingListener.rangingBeaconsDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
			throw new NullPointerException("Cannot stop ranging null RECOBeaconRegion.");
		}
		
		// Stopping a region that is not being ranged is a silent no-op.
		if (!rangedRegions.remove(region)) {
			return;
		}
		// 7: stop ranging
		RECOUtils.sendMessage(serviceMessenger, clientMessenger, 7, new RegionRequest(region, this.scanPeriod, this.sleepPeriod));
	}
	
	/**
	 * <p>Request state information for a region.</p>
	 * The information will be returned to {@link RECOMonitoringListener#didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region)}.<br>
	 * If this region has not been monitored, {@link RECOBeaconRegionState#RECOBeaconRegionUnknown} will be returned.<br>
	 * And monitoring should be started before this method.<br>
	 * {@link RECOBeaconService} object is required to be bound before calling this method.<br>
	 * @param region the RECOBeaconRegion to get information.
	 * @throws RemoteException if service is not bound.
	 * @throws NullPointerException if region is null or RECOMonitoringListener is not set.
	 */
	public void requestStateForRegion(RECOBeaconRegion region) throws RemoteException, NullPointerException {
		checkBoundAndListener(true);
		if (region == null) {
			monitoringListener.monitoringDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
			throw new NullPointerException("Cannot request state for null RECOBeaconRegion.");
		}
		
		// Answered locally with Unknown, without contacting the service.
		if (!monitoredRegions.contains(region)) {
			monitoringListener.didDetermineStateForRegion(RECOBeaconRegionState.RECOBeaconRegionUnknown, region);
			return;
		}
		
		// 9: request state
		RECOUtils.sendMessage(serviceMessenger, clientMessenger, 9, new RegionRequest(region, this.scanPeriod, this.sleepPeriod));
	}
	
	/**
	 * Check connection and listener before request the service
	 * @param isMonitoring if true, check monitoring listener. If false, check ranging listener.
	 * @throws RemoteException
	 * @throws NullPointerException
	 */
	private void checkBoundAndListener(boolean isMonitoring) throws RemoteException, NullPointerException {
		// The bound check runs first, so a missing listener is reported only when bound.
		// onServiceFail is skipped when no connect listener is set.
		if (!isBound()) {
			if (serviceConnectListener != null) {
				serviceConnectListener.onServiceFail(RECOErrorCode.RECO_MANAGER_NOT_BIND);
			}
			throw new RemoteException("RECOBeaconManager is not bound to RECOBeaconService. Call RECOBeaconManager.bind(RECOServiceConnectListener serviceConnectListener) first.");
		}
		
		if (isMonitoring) {
			if (monitoringListener == null) {
				if (serviceConnectListener != null) {
					serviceConnectListener.onServiceFail(RECOErrorCode.RECO_NULL_MONITORING_LISTENER);
				}
				throw new NullPointerException("RECOBeaconManager does not have RECOMonitoringListener. Call RECOBeaconManager.setMonitoringListener(RECOMonitoringListener) first.");
			}
		} else {
			if (rangingListener == null) {
				if (serviceConnectListener != null) {
					serviceConnectListener.onServiceFail(RECOErrorCode.RECO_NULL_RANGING_LISTENER);
				}
				throw new NullPointerException("RECOBeaconManager does not have RECORangingListener. Call RECOBeaconManager.setRangingListener(RECORangingListener) first.");
			}
		}
	}
	
	/**
	 * Return currently monitored regions.
	 * @return copy of {@link ArrayList} object of currently monitored regions.
	 */
	public ArrayList<RECOBeaconRegion> getMonitoredRegions() {
		// A copy is returned, so callers cannot change the tracked list.
		return new ArrayList<RECOBeaconRegion>(monitoredRegions);
	}
	
	/**
	 * Return currently ranged regions.
	 * @return copy of {@link ArrayList} object of currently ranged regions.
	 */
	public ArrayList<RECOBeaconRegion> getRangedRegions() {
		return new ArrayList<RECOBeaconRegion>(rangedRegions);
	}
	
	/**
	 * Set an interface to be notified when the status of monitored regions is changed.
	 * @param monitoringListener the {@link RECOMonitoringListener} interface to be called when status is changed.
	 */
	public void setMonitoringListener(RECOMonitoringListener monitoringListener) {
		this.monitoringListener = monitoringListener;
	}
	
	/**
	 * Set an interface to be notified when ranged beacons are updated.
	 * @param rangingListener the {@link RECORangingListener} interface to be called when significant changes are occurred.
	 */
	public void setRangingListener(RECORangingListener rangingListener) {
		this.rangingListener = rangingListener;
	}
	
	/**
	 * <p>Set the scanning period in milliseconds.</p>
	 * The default scan period is 1 second (1000ms).<br>
	 * The value is sent to the service with each subsequent region request.<br>
	 * @param scanPeriod the scanning period in milliseconds want to set
	 * @see #setSleepPeriod(long sleepPeriod)
	 */
	public void setScanPeriod(long scanPeriod) {
		// No range check: the value is stored as given and applies only to later region requests.
		this.scanPeriod = scanPeriod;
	}

	/**
	 * <p>Set the sleeping period in milliseconds.</p>
	 * The default sleep period is 10 seconds (10000ms).<br>
	 * The value is sent to the service with each subsequent region request.<br>
	 * @param sleepPeriod the sleeping period in milliseconds want to set
	 * @see #setScanPeriod(long scanPeriod)
	 */
	public void setSleepPeriod(long sleepPeriod) {
		this.sleepPeriod = sleepPeriod;
	}
	
	/**
	 * Sends the current bind count along with the monitoring and ranging flags.
	 */
	final void sendScanSettings() {
		// 11: scan settings
		RECOUtils.sendMessage(serviceMessenger, clientMessenger, 11, new ServiceConfig(this.monitoringEnabled, this.rangingEnabled, bindCount));
	}
	
	/**
	 * <p>Set scanning mode.</p>
	 * If scan mode is discontinuous, beacon manager discontinuously scans beacons.<br>
	 * If scan mode is continuous, beacon manager continuously scans beacons.<br>
	 * @param discontinuousScan true means that scan mode is discontinuous, false means that scan mode is continuous. The default is false <br>
	 */
	public void setDiscontinuousScan(boolean discontinuousScan) {
		// An unchanged value sends nothing. The stored value is reset to false on the final
		// unbind.
		if (this.discontinuousScan == discontinuousScan) return;
		
		this.discontinuousScan = discontinuousScan;
		// 10: discontinuous scan
		RECOUtils.sendMessage(serviceMessenger, clientMessenger, 10, this.discontinuousScan);
	}

	/**
	 * Return SDK version string
	 * @return version string
	 */
	public String version() {
		return "0.2.3";
	}
}
