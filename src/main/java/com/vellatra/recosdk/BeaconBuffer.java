/*
 * Holds recently seen beacons, each with a countdown that addBeacon resets to 5 and ageBeacons
 * lowers by one per call, dropping beacons at zero; getBeacons sorts the shared list under its
 * lock and returns that same list.
 */
package com.vellatra.recosdk;

import java.util.ArrayList;
import java.util.Collections;

public class BeaconBuffer {

    private ArrayList<RECOBeacon> beacons = new ArrayList<>();

    protected BeaconBuffer() {

    }

    protected ArrayList<RECOBeacon> getBeacons() {
        synchronized (beacons) {
            Collections.sort(beacons, RECOBeacon.comparator);
        }
        return beacons;
    }

    protected void addBeacon(RECOBeacon beacon) {
        synchronized (beacons) {
            if (beacons.contains(beacon)) {
                beacons.remove(beacon);
            }
            beacon.setBuffer(5);
            beacons.add(beacon);
        }
    }

    protected BeaconBuffer ageBeacons() {
        for(int i = 0; i < beacons.size(); i++) {
            int buffer = beacons.get(i).getBuffer();

            if( buffer == 0 ) {
                // Stepping i back keeps the element that shifts into slot i from being skipped; a
                // beacon added once survives five ageBeacons calls and is removed on the sixth.
                beacons.remove(i--);
            } else {
                beacons.get(i).setBuffer(buffer - 1);
            }
        }
        return this;
    }
}
