/*
 * Tests RECOBeaconRegion's defaults, validation, case-insensitive equality, matching of beacons
 * and parcel round trip, and RECOBeaconRegionTracker's expiry and state-change rules.
 */
package com.vellatra.recosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionTest {

	private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

	@Test
	public void uuidIsDefaultedAndStrippedOfDashes() {
		// A null UUID is replaced by a fixed default UUID.
		assertEquals("24DDF4118CF1440C87CDE368DAF9C93E", new RECOBeaconRegion(null, "r").getProximityUuid());
		assertEquals("E2C56DB5DFFB48D2B060D0F5A71096E0", new RECOBeaconRegion(UUID, "r").getProximityUuid());
		try {
			// A UUID that is too short is refused with a RuntimeException.
			new RECOBeaconRegion("E2C56DB5", "r");
			fail("short uuid");
		} catch (RuntimeException expected) {
		}
		try {
			new RECOBeaconRegion(UUID, null);
			fail("null identifier");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void regionsAreEqualByIdentifierIgnoringCase() {
		RECOBeaconRegion region = new RECOBeaconRegion(UUID, 1, "Office");
		// The UUID and major differ, yet the regions are equal, and their hash codes agree,
		// because both go by the identifier alone.
		RECOBeaconRegion same = new RECOBeaconRegion(null, 2, "OFFICE");
		assertTrue(region.equals(same));
		assertEquals(region.hashCode(), same.hashCode());
		assertFalse(region.equals(new RECOBeaconRegion(UUID, 1, "hall")));
	}

	@Test
	public void nullMajorOrMinorMatchesAny() {
		// The beacon's UUID is in lower case and the region's in upper case, yet they match, so
		// UUID matching ignores case.
		RECOBeacon beacon = new RECOBeacon("e2c56db5dffb48d2b060d0f5a71096e0", 1, 2, -59);
		assertTrue(new RECOBeaconRegion(UUID, "r").matches(beacon));
		assertTrue(new RECOBeaconRegion(UUID, 1, 2, "r").matches(beacon));
		assertFalse(new RECOBeaconRegion(UUID, 2, "r").matches(beacon));
		assertFalse(new RECOBeaconRegion(UUID, 1, 3, "r").matches(beacon));
		// A null UUID takes the default, which differs from the beacon's UUID, so there is no
		// match.
		assertFalse(new RECOBeaconRegion(null, 1, 2, "r").matches(beacon));
	}

	@Test
	public void regionReadsBackFromAParcel() {
		// The four-argument form takes a null major, meaning any major, and minor 5.
		RECOBeaconRegion region = new RECOBeaconRegion(UUID, null, 5, "office");
		region.setNotifyOnExit(false);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(region, 0);
		parcel.setDataPosition(0);
		RECOBeaconRegion read = parcel.readParcelable(RECOBeaconRegion.class.getClassLoader());
		assertEquals("office", read.getUniqueIdentifier());
		assertEquals(region.getProximityUuid(), read.getProximityUuid());
		assertNull(read.getMajor());
		assertEquals(Integer.valueOf(5), read.getMinor());
		// Entry notification keeps its default of true across the parcel.
		assertTrue(read.getNotifyOnEntry());
		assertFalse(read.getNotifyOnExit());
	}

	@Test
	public void trackerExpiresAfterStrictlyMoreThanTheLimitOncePerEntry() {
		RECOBeaconRegionTracker tracker = new RECOBeaconRegionTracker();
		tracker.enterRegion(1000);
		assertTrue(tracker.isStateChanged());
		// Entered at 1000 with a limit of 500: at 1500 exactly 500 ms have passed, which is not
		// more than the limit.
		assertFalse(tracker.expireIfTimedOut(1500, 500));
		assertTrue(tracker.expireIfTimedOut(1501, 500));
		// Already expired once for this entry, so a later time does not expire it again.
		assertFalse(tracker.expireIfTimedOut(2000, 500));
		tracker.setState(RECOBeaconRegionState.RECOBeaconRegionInside);
		// Setting the state it already has, Inside, is not a change.
		assertFalse(tracker.isStateChanged());
		tracker.setState(RECOBeaconRegionState.RECOBeaconRegionOutside);
		assertTrue(tracker.isStateChanged());
		assertEquals(RECOBeaconRegionState.RECOBeaconRegionInside, tracker.getPrevState());
	}
}
