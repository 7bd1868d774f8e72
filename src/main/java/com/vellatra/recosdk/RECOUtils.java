package com.vellatra.recosdk;

import android.annotation.SuppressLint;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * RECOUtils class has methods for parsing iBeacon advertisement packets, converting milliwatts to dBm and vice versa,
 * and sending messages.
 *
 */
public final class RECOUtils
{
	/**
	 * The UUID expected in the service UUID field of the advertisement
	 */
	static private UUID uuid = UUID.fromString("28F67260-1000-48B3-ADE7-6CDA36C999D5");

	/**
	 * The decoded payload of the last service data field
	 */
	static private byte[] payload;

	/**
	 * Parses an advertisement packet made of fields (length byte, type byte, data).
	 *
	 * @param packet is the iBeacon advertisement packet.
	 * @param scanFilterEnabled if true, packets without a RECO service UUID or service data field are rejected.
	 * @return parsed iBeacon, or null if a field fails its check or the packet is rejected.
	 */
	static protected RECOBeacon parseBeacon(byte[] packet, boolean scanFilterEnabled) {
		// MIN_VALUE and the empty UUID remain when no manufacturer field is present.
		boolean isRECOBeacon = false;
		int major = Integer.MIN_VALUE;
		int minor = Integer.MIN_VALUE;
		int powerInDbm = Integer.MIN_VALUE;
		String proximityUuid = "";

		// Each field's length byte counts type and data but not itself, so ++index plus
		// fieldLength lands on the next length byte.
		for (int index = 0; index < packet.length; ) 
		{
			byte fieldLength = packet[index];
			// A zero length marks the end of the fields.
			if (fieldLength == 0) {
				break;
			}
			// 필드 전체(type + data)가 패킷 안에 있어야 함.
			if (fieldLength < 0 || index + fieldLength >= packet.length) {
				return null;
			}
			byte fieldType = packet[++index];

			// 0xFF is the manufacturer-specific field. It needs at least 26 bytes, type plus 25
			// data bytes, up to index+25.
			if ((fieldType & 0xFF) == 255) 
			{
				if (fieldLength < 26) {
					return null;
				}
				// The first four data bytes must match the fixed iBeacon prefix.
				if ((packet[index + 1] & 0xFF) != 0x4c || (packet[index + 2] & 0xFF) != 0x00 
				|| (packet[index + 3] & 0xFF) != 0x02 || (packet[index + 4] & 0xFF) != 0x15) 
				{
					return null;
				}

				// Sixteen bytes become 32 uppercase hex characters with no dashes.
				for (int i = index + 5; i <= index + 20; i++) {
					proximityUuid += String.format("%02X", packet[i]);
				}
				// Major and minor are big-endian: bytes 0x01 0x02 give 258.
				major = (packet[index + 21] & 0xFF) << 8;
				major += (packet[index + 22] & 0xFF);
				minor = (packet[index + 23] & 0xFF) << 8;
				minor += (packet[index + 24] & 0xFF);
				// Signed byte, so 0xC5 gives -59.
				powerInDbm = packet[index + 25];
			} 
			else if((fieldType & 0xFF) == 0x06 || (fieldType & 0xFF) == 0x07) 
			{
				// fieldLength-2 makes checkUuid read exactly the fieldLength-1 data bytes.
				if (!checkUuid(packet, index + 1, fieldLength - 2)) {
					return null;
				}
				isRECOBeacon = true;
			} 
			else if ((fieldType & 0xFF) == 0x16) //22
			{
				// type(1) + "RE" prefix(2) + "CO" prefix(2) 이상이어야 함.
				if (fieldLength < 1 + 2 + 2) {
					return null;
				}
				//check prefix
				if (!checkPrefix(packet, index + 1, 2)) {
					return null;
				}
				// length는 1바이트다. 
				//그래서 -1은 Field Type, -2는 RE Prefix 길이만큼 제외시키는 것.
				payload = new byte[fieldLength - 1 - 2]; //Initialize payload
				//decode payload
				if (!decodePayload(packet, index + 1 + 2, fieldLength - 1 - 2)) {
					return null;
				}
				// payload is a static field, so each service data field overwrites the one before
				// it.
				isRECOBeacon = true;
			}
			// 다음 핸들링 될 field type 위치를 찾기 위해 fieldLength로 건너뜀.
			index += fieldLength;
		}

		// With the scan filter on, a packet is accepted only if it had a matching service UUID or a
		// valid service data field.
		if (scanFilterEnabled && !isRECOBeacon) {
			return null;
		}

		return new RECOBeacon(proximityUuid, major, minor, powerInDbm);
	}

	@SuppressLint("DefaultLocale")
	private static boolean checkUuid(byte[] packet, int uuidOffset, int uuidLength) {
		StringBuilder uuidStr = new StringBuilder();
		// Both ends are inclusive, so uuidLength+1 bytes are read. They are read last to first
		// because the UUID bytes are sent in reverse order.
		for (int i = uuidOffset + uuidLength; i >= uuidOffset; i--) { //정방향이 아니더라!
			uuidStr.append(String.format("%02X", packet[i]));
		}
		
		// Compared without dashes and in upper case, matching the hex built above.
		String companyUuidStr = uuid.toString().replaceAll("-", "").toUpperCase();
		if (uuidStr.toString().toUpperCase().equals(companyUuidStr)) {
			return true;
		} else {
			return false;
		}
	}

	//Check "RE" Prefix
	private static boolean checkPrefix(byte[] packet, int prefixOffset, int prefixSize) {
		for (int index = 0; index < prefixSize; index++) 
		{
			if((packet[prefixOffset+index] & 0xFF) != "RE".charAt(index)) 
			{
				return false;
			}
		}
		return true;
	}

	// Copies the first two bytes as they are and XORs the rest with the key, then checks the "CO" prefix.
	private static boolean decodePayload(byte[] packet, int payloadOffset, int payloadSize) {
		// Bytes from index 2 on are XORed with the key bytes in turn: byte 2 uses key[0], byte 3
		// uses key[1].
		final String hash_key = "BK";
		byte[] keybyte = hash_key.getBytes(Charset.forName("UTF-8"));

		for (int index = 0; index < payloadSize; index++) {
			if (index < 2) {
				payload[index] = packet[payloadOffset + index];
			} else {
				payload[index] = (byte) (packet[payloadOffset+index] ^ keybyte[index % keybyte.length]);
			}
		}

		//Check "CO" Prefix
		final String payload_prefix = "CO";
		for (int index = 0; index < payload_prefix.length(); index++) {
			// The first two bytes are copied unchanged. The length check of 5 ensures at least two
			// exist.
			if ((payload[index] & 0xFF) != payload_prefix.charAt(index)) {
				return false;
			}
		}
		return true;
	}

	static protected double dbmToMw(int rssi) {
		// Example: -60 dBm gives 1e-6 mW.
		return Math.pow(10.0, rssi/10.0);
	}

	static protected int mwToDbm(double rssi) {
		// Inverse of dbmToMw, rounded to the nearest whole dBm.
		return (int)Math.round(10.0 * Math.log10(rssi));
	}

	/**
	 * A null target makes this a no-op. A RemoteException is printed, not rethrown, and replyTo is
	 * set only when a sender is given.
	 */
	static protected void sendMessage(Messenger messengerTo, Messenger messengerFrom, int type, Object obj) {
		if(messengerTo == null) {
			return;
		}
		Message msg = Message.obtain(null, type);
		msg.obj = obj;
		if(messengerFrom != null)
			msg.replyTo = messengerFrom;
		try {
			messengerTo.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
