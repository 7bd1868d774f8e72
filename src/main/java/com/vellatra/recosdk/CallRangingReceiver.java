/*
 * Marks a scan cycle boundary on each broadcast. It stops scanning while the service is active,
 * delivers ranging results, and reports monitored beacons and region states when regions are
 * monitored. It then clears the scan map and restarts scanning.
 */
package com.vellatra.recosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CallRangingReceiver extends BroadcastReceiver {
    final RECOBeaconService service;

    CallRangingReceiver(RECOBeaconService beaconService) {
        super();
        service = beaconService;
    }

    public void onReceive(Context context, Intent intent) {
        if (service.active) {
            service.bluetoothAdapter.stopLeScan(service.leScanCallback);
            service.scanning = false;
        }

        service.sendRangingResults();
        if (service.hasMonitoredRegions()) {
            service.reportMonitoredBeacons();
            service.updateRegionStates();
        }
        // Clearing after the reports means the next cycle's results hold only beacons heard after
        // this broadcast.
        service.scannedBeacons.clear();

        if (service.active) {
            // If permission is granted but Bluetooth is off, nothing is sent and scanning stays
            // false until a later broadcast.
            if (RecoUtils.checkLocationPermission(service.getApplicationContext()) && service.bluetoothAdapter.isEnabled()) {
                service.bluetoothAdapter.startLeScan(service.leScanCallback);
                service.scanning = true;
            } else if (!RecoUtils.checkLocationPermission(service.getApplicationContext()))
                RecoUtils.sendMessage(service.clientMessenger, null, 13, null);
        }
    }
}
