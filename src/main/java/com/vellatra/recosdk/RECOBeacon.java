package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * <p>This class represents a RECO Beacon.</p>
 * 
 */
public class RECOBeacon implements Parcelable{
	/**
	 * Shared comparator instance for ordering RECOBeacon objects; all beacons use the same one.
	 */
	protected static Comparator<RECOBeacon> comparator = new BeaconRssiComparator();	
	
	/** String object of proximity UUID */
	private String proximityUuid;
	
	/** integer value of major */
	private int major;
	
	/** integer value of minor */
	private int minor;
	
	/** integer value of last filtered RSSI */
	private int rssi;
	
	/** a proximity calculated by RECO SDK */
	private RECOProximity proximity;
	
	/** RSSI moving average */
	private RSSIMovingAverage filter;
	
	/** calculated accuracy in meters */
	private double accuracy;
	
	/** integer value of TX power */
	private int txPower;
	
	/** buffer value of the beacon */
	private int buffer;
	
	/**
	 * rssi, proximity and accuracy keep their defaults (0, null, 0.0) until the first updateRssi
	 * call. Only this constructor creates the moving-average filter.
	 */
	protected RECOBeacon(String proximityUuid, int major, int minor, int txPower) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		this.filter = new RSSIMovingAverage();
	}

	protected RECOBeacon(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Return object of proximity UUID
	 * @return proximity UUID
	 */
	public String getProximityUuid() {
		return this.proximityUuid;
	}
	
	/**
	 * Return integer value of major
	 * @return major
	 */
	public int getMajor() {
		return this.major;
	}
	
	/**
	 * Return integer value of minor
	 * @return minor
	 */
	public int getMinor() {
		return this.minor;
	}

	/**
	 * Return integer value of last RSSI
	 * @return the RSSI after the moving average filter
	 */
	public int getRssi() {
		return this.rssi;
	}
	
	/**
	 * Return value of a proximity calculated by RECO SDK.
	 * @return proximity calculated by RECO SDK
	 */
	public RECOProximity getProximity() {
		return this.proximity;
	}
	
	/** 
	 * Return value of calculated accuracy in meters
	 * @return calculated accuracy in meters
	 */
	public double getAccuracy() {
		return this.accuracy;
	}
	
	/**
	 * Return integer value of RECO Beacon TX power
	 * @return reference RSSI (RSSI value of a RECO Beacon at 1 meter)
	 */
	public int getTxPower() {
		return this.txPower;
	}
	
	/**
	 * Return buffer value of a RECO beacon
	 * @return buffer value
	 */
	public int getBuffer() {
		return this.buffer;
	}
	
	/**
	 * Set buffer value of a RECO beacon
	 */
	protected final void setBuffer(int buffer) {
		this.buffer = buffer;
	}

	/**
	 * Update RSSI and recalculate accuracy, proximity of a beacon with a new RSSI
	 * @param rssi
	 */
	protected final void updateRssi(int rssi) {
		// The raw sample only feeds the filter. The stored rssi is the filtered value, and
		// accuracy is derived from that value.
		this.rssi = this.filter.addSample(rssi);
		// Example: filtered rssi -65 and txPower -59 give a ratio of about 1.102. The second
		// formula then gives about 2.01 m, which is Far. A filtered rssi of -50 gives a ratio of
		// about 0.847, so 0.847^10 is about 0.19 m, which is Immediate.
		double ratio = (double) this.rssi/txPower;
		// A filtered rssi of 0 counts as no reading. Accuracy -1 then maps to RECOProximityUnknown
		// below.
		if (this.rssi == 0) {
			accuracy = -1.0;
		} else if (ratio < 1.0) {
			accuracy = Math.pow(ratio, 10);
		} else {
			accuracy = 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
		}
		// Thresholds are in meters: under 0.55 is Immediate, under 2.0 is Near, and anything else
		// is Far.
		if (accuracy < 0) {
			proximity = RECOProximity.RECOProximityUnknown;
		} else if (accuracy < 0.55) {
			proximity = RECOProximity.RECOProximityImmediate;
		} else if (accuracy < 2.0){
			proximity = RECOProximity.RECOProximityNear;
		} else {
			proximity = RECOProximity.RECOProximityFar;
		}
	}
	
	/**
	 * Check if RECOBeacon is same with the other RECOBeacon (same proximitUUID, major, minor)
	 * @param other the RECOBeacon to be compared
	 * @return return true if the beacon is the same, return false if otherwise
	 */
	@Override
	public boolean equals(Object other) {
		// Identity is UUID (compared case-insensitively), major and minor. RSSI, proximity,
		// accuracy and txPower are ignored.
		RECOBeacon otherBeacon = (RECOBeacon)other;
		
		if (!(this.proximityUuid.toUpperCase().equals(otherBeacon.proximityUuid.toUpperCase()))) {
			return false;
		}
		
		if (this.major != otherBeacon.major) {
			return false;
		}
		if (this.minor != otherBeacon.minor) {
			return false;
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly. The filter and buffer are not
		// written.
		dest.writeString(this.proximityUuid);
		dest.writeInt(this.major);
		dest.writeInt(this.minor);
		dest.writeInt(this.txPower);
		dest.writeInt(this.rssi);
		dest.writeParcelable(this.getProximity(), flags);
		dest.writeDouble(this.getAccuracy());
	}
	
	/**
	 * Read RECOBeacon object information from the parcel
	 * @param in
	 */
	public void readFromParcel(Parcel in) {
		// Reads in the same order that writeToParcel wrote.
		this.proximityUuid = in.readString();
		this.major = in.readInt();
		this.minor = in.readInt();
		this.txPower = in.readInt();
		this.rssi = in.readInt();
		this.proximity = in.readParcelable(this.getClass().getClassLoader());
		this.accuracy = in.readDouble();
	}
	
	/**
	 * Class to generate RECOBeacon objects from a parcel
	 *
	 */
	public static final Parcelable.Creator<RECOBeacon> CREATOR = new BeaconParcelCreator();
}
