package com.vellatra.recosdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Links a RECOBeaconManager to the service: sets both messengers on connect, clears them on
 * disconnect.
 */
final class BeaconServiceConnection implements ServiceConnection {

	private RECOBeaconManager manager;

	BeaconServiceConnection(RECOBeaconManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// This is called when the connection with the service has been
		// established, giving us the object we can use to
		// interact with the service. We are communicating with the
		// service using a Messenger, so here we get a client-side
		// representation of that from the raw IBinder object.
		this.manager.serviceMessenger = new Messenger(service);
		// Created before sendScanSettings so a messenger for replies exists when the settings go
		// out.
		this.manager.clientMessenger = new Messenger(new ManagerHandler(this.manager));

		// Send the scan settings to the service.
		this.manager.sendScanSettings();
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		this.manager.serviceMessenger = null;
		this.manager.clientMessenger = null;
	}
}
