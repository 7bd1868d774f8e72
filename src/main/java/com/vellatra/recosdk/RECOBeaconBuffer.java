package com.vellatra.recosdk;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps recently seen beacons, each for a limited number of aging rounds.
 *
 */
public final class RECOBeaconBuffer
{
	/**
	 * The buffered beacons with their remaining buffer counts
	 */
	private ArrayList<RECOBeacon> beacons;
	
	protected RECOBeaconBuffer() {
		beacons = new ArrayList<RECOBeacon>();
	}
	
	protected final ArrayList<RECOBeacon> getSortedBeacons() {
		synchronized(beacons) {
			Collections.sort(beacons, RECOBeacon.comparator);
		}
		return beacons;
	}
	
	/**
	 * Re-adding an equal beacon replaces it, moves it to the end and resets its count to 5.
	 */
	protected final void addBeacon(RECOBeacon beacon) {
		synchronized(beacons) {
			if(beacons.contains(beacon)) {
				beacons.remove(beacon);
			}
			beacon.setBuffer(5);
			beacons.add(beacon);
		}
	}
	
	/**
	 * Each call counts down by one, and a beacon already at 0 is dropped. A beacon added once
	 * survives five calls and is removed on the sixth.
	 */
	protected final RECOBeaconBuffer ageBeacons() {
		synchronized(beacons) {
			for(int i = 0; i < beacons.size(); i++){
				int buffer;
				if ((buffer = beacons.get(i).getBuffer()) == 0) {
					// i-- keeps the loop on the element that shifted into slot i.
					beacons.remove(i--);
				} else {
					beacons.get(i).setBuffer(buffer - 1);
				}
			}
		}

		return this;
	}
}
