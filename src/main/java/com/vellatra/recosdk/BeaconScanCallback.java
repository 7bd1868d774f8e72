/*
 * Handles each Bluetooth LE advertisement by parsing it into a beacon and keying it by UUID, major
 * and minor in the service's scan map. If that key is already in the map, the stored instance is
 * reused, so repeat sightings within a cycle update one object. When the service has ranged
 * regions, the beacon is then added to the buffer of every ranged region that contains it.
 */
package com.vellatra.recosdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;

class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {
    final RECOBeaconService service;

    BeaconScanCallback(RECOBeaconService beaconService) {
        super();
        service = beaconService;

    }

    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // An RSSI of zero or above is clamped to 0, so updateRssi never receives a positive value.
        if (rssi >= 0) {
            rssi = 0;
        }
        RECOBeacon beacon = RecoUtils.parseBeacon(scanRecord, service.filterUnknownBeacons);

        if (beacon == null)
            return;

        String key = beacon.getProximityUuid() + "-" + beacon.getMajor() + "-" + beacon.getMinor();

        // Reusing the stored beacon means updateRssi acts on the same object each time that beacon
        // is heard again.
        if (service.scannedBeacons.containsKey(key))
            beacon = service.scannedBeacons.get(key);

        beacon.updateRssi(rssi);
        service.scannedBeacons.put(key, beacon);

        if (service.hasRangedRegions()) {
            notifyRegions(beacon);
        }
    }

    private ArrayList<RECOBeaconRegion> filterRegionsForBeacon(RECOBeacon beacon, Collection<RECOBeaconRegion> regions) {
        ArrayList<RECOBeaconRegion> filteredRegions = new ArrayList<>();
        for (RECOBeaconRegion region : regions) {
            if (region.containsBeacon(beacon)) {
                filteredRegions.add(region);
            }
        }
        return filteredRegions;
    }

    private void notifyRegions(RECOBeacon beacon) {
        Collection<RECOBeaconRegion> rangedRegionsCollection = ((AbstractMap<RECOBeaconRegion, BeaconBuffer>) service.rangedRegions).keySet();
        ArrayList<RECOBeaconRegion> filteredRegions = filterRegionsForBeacon(beacon, rangedRegionsCollection);
        if (filteredRegions.isEmpty())
            return;

        for (RECOBeaconRegion filteredRegion : filteredRegions) {
            service.rangedRegions.get(filteredRegion).addBeacon(beacon);
        }
    }
}
