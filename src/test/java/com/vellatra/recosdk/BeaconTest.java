/*
 * Tests RECOBeacon's RSSI averaging and its accuracy and proximity, RECOBeaconBuffer's ageing of
 * beacons, and a beacon's parcel round trip, without any service.
 */
package com.vellatra.recosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

	/**
	 * Builds a beacon with tx power -59 and feeds it the samples in order.
	 */
	private static RECOBeacon heard(int... rssi) {
		RECOBeacon beacon = new RECOBeacon("E2C56DB5DFFB48D2B060D0F5A71096E0", 1, 2, -59);
		for (int sample : rssi) {
			beacon.updateRssi(sample);
		}
		return beacon;
	}

	@Test
	public void rssiIsTheMilliwattAverageOfTheLastFiveSamples() {
		// -60 dBm is 1e-6 mW and -70 dBm is 1e-7 mW; their mean of 5.5e-7 mW is about -62.6 dBm,
		// which gives -63.
		assertEquals(-63, heard(-60, -70).getRssi());
		// Six samples: the first (-40) falls out of the last five, leaving five samples of -80.
		assertEquals(-80, heard(-40, -80, -80, -80, -80, -80).getRssi());
	}

	@Test
	public void proximityBoundsAreAtHalfAMetreAndTwoMetres() {
		assertEquals(RECOProximity.RECOProximityImmediate, heard(-55).getProximity());
		assertEquals(RECOProximity.RECOProximityNear, heard(-56).getProximity());
		assertEquals(RECOProximity.RECOProximityNear, heard(-64).getProximity());
		assertEquals(RECOProximity.RECOProximityFar, heard(-65).getProximity());
		// An RSSI of 0 yields accuracy -1 and the unknown proximity.
		assertEquals(RECOProximity.RECOProximityUnknown, heard(0).getProximity());
		assertEquals(-1.0, heard(0).getAccuracy(), 0.0);
	}

	@Test
	public void bufferedBeaconLastsFiveRoundsAndGoesOnTheSixth() {
		RECOBeaconBuffer buffer = new RECOBeaconBuffer();
		buffer.addBeacon(heard(-60));
		for (int round = 0; round < 5; round++) {
			buffer.ageBeacons();
		}
		// The new reading replaces the old one rather than averaging with it, since later rounds
		// report -70.
		buffer.addBeacon(heard(-70));	// heard again: five rounds more
		for (int round = 0; round < 5; round++) {
			assertEquals(-70, buffer.ageBeacons().getSortedBeacons().get(0).getRssi());
		}
		// The sixth round after the last add removes the beacon.
		assertTrue(buffer.ageBeacons().getSortedBeacons().isEmpty());
	}

	@Test
	public void beaconReadsBackFromAParcel() {
		RECOBeacon beacon = heard(-65);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(beacon, 0);
		// Rewinds the parcel so reading starts at the written beacon.
		parcel.setDataPosition(0);
		RECOBeacon read = parcel.readParcelable(RECOBeacon.class.getClassLoader());
		assertEquals(beacon, read);
		assertEquals(-59, read.getTxPower());
		assertEquals(-65, read.getRssi());
		assertEquals(RECOProximity.RECOProximityFar, read.getProximity());
		assertEquals(beacon.getAccuracy(), read.getAccuracy(), 0.0);
	}
}
