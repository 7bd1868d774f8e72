/*
 * Tests RECOUtils.parseBeacon on advertising records built by StandInBeacon.record(). It checks
 * field extraction, rejection of malformed records, and the effect of the second argument. When
 * that argument is true, a record is accepted only if it also carries the RECO service UUID or
 * matching service data.
 */
package com.vellatra.recosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vellatra.recosdk.stubs.StandInBeacon;

import org.junit.Test;

import java.util.Arrays;

public class ParseBeaconTest {

	private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

	/**
	 * Major 0x0102 reads back as 1*256+2 = 258 and minor 0xFFFE as 65534, which checks the
	 * two-byte order and that the values are unsigned.
	 */
	private final byte[] reco = new StandInBeacon(UUID, 0x0102, 0xFFFE, -59, true).record();

	/**
	 * The final false builds a record without the RECO marking.
	 */
	private final byte[] plain = new StandInBeacon(UUID, 1, 2, -59, false).record();

	@Test
	public void readsTheIBeaconFields() {
		RECOBeacon beacon = RECOUtils.parseBeacon(reco, true);
		// The parsed UUID comes back in upper case without dashes.
		assertEquals("E2C56DB5DFFB48D2B060D0F5A71096E0", beacon.getProximityUuid());
		assertEquals(258, beacon.getMajor());
		assertEquals(65534, beacon.getMinor());
		assertEquals(-59, beacon.getTxPower());
	}

	@Test
	public void malformedRecordsGiveNull() {
		byte[] record = plain.clone();
		record[31] = 0x7F;	// after the zero length that ends the record
		assertNotNull(RECOUtils.parseBeacon(record, false));
		record[8] = 0x16;	// not the iBeacon prefix 4C 00 02 15
		assertNull(RECOUtils.parseBeacon(record, false));
		assertNull(RECOUtils.parseBeacon(Arrays.copyOf(plain, 29), false));	// field runs past the record
		record = plain.clone();
		record[3] = 0x19;	// manufacturer field one byte short
		assertNull(RECOUtils.parseBeacon(record, false));
	}

	@Test
	public void recoFilterNeedsTheServiceUuidOrServiceData() {
		// The record without the RECO marking is accepted with the filter off but rejected with it
		// on.
		assertNull(RECOUtils.parseBeacon(plain, true));
		byte[] forward = reco.clone();
		forward[32] = reco[47];	// the service UUID's first byte where its last belongs
		forward[47] = reco[32];
		// With the service UUID's first and last bytes swapped, the record is rejected even with
		// the filter off.
		assertNull(RECOUtils.parseBeacon(forward, false));

		byte[] serviceData = plain.clone();
		byte[] field = { 0x07, 0x16, 'R', 'E', 'C', 'O', 0x01 ^ 'B', 0x02 ^ 'K' };
		// The field is copied in from index 30, so serviceData[34] below is its 'C' byte.
		System.arraycopy(field, 0, serviceData, 30, field.length);
		assertNotNull(RECOUtils.parseBeacon(serviceData, true));
		serviceData[34] = 'X';
		// Changing one byte of the service data makes the filtered parse reject the record.
		assertNull(RECOUtils.parseBeacon(serviceData, true));
	}
}
