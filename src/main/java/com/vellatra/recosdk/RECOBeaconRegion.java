package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * <p>This class represents a RECO Beacon region.</p>
 *
 */
public class RECOBeaconRegion implements Parcelable{
	/** String object of proximity UUID */
	private String proximityUuid;
	private String uniqueIdentifier;
	private Integer major;
	private Integer minor;
	/**
	 * Default is 60000 ms. This field is not parcelled, so a copy read from a parcel has 60000
	 * again.
	 */
	private long regionExpirationTimeMillis = TimeUnit.SECONDS.toMillis(60);
	private boolean notifyOnEntry;
	private boolean notifyOnExit;
	
	/**
	 * Create a RECOBeaconRegion object.
	 * Region matching is performed according to set proximityUuid, major, and minor; null major and minor are ignored.
	 * uniqueIdentifier string is used for determining same region.
	 * @param proximityUuid proximity UUID of RECOBeaconRegion. This also can be null.
	 * @param uniqueIdentifier a unique identifier string for RECOBeaconRegion.
	 * @throws RuntimeException if proximityUuid is not a valid 32 character String.
	 * @throws NullPointerException if uniqueIdentifier is null.
	 */
	public RECOBeaconRegion(String proximityUuid, String uniqueIdentifier) {
		this(proximityUuid, null, null, uniqueIdentifier);
	}
	
	/**
	 * Create a RECOBeaconRegion object.
	 * Region matching is performed according to set proximityUuid, major, and minor; null major and minor are ignored.
	 * uniqueIdentifier string is used for determining same region.
	 * @param proximityUuid proximity UUID of RECOBeaconRegion.
	 * @param major integer object of major value to make RECOBeaconRegion specific.
	 * @param uniqueIdentifier a unique identifier string for RECOBeaconRegion.
	 * @throws RuntimeException if proximityUuid is not a valid 32 character String.
	 * @throws NullPointerException if uniqueIdentifier is null.
	 */
	public RECOBeaconRegion(String proximityUuid, Integer major, String uniqueIdentifier) {
		this(proximityUuid, major, null, uniqueIdentifier);
	}
	
	/**
	 * Create a RECOBeaconRegion object.
	 * Region matching is performed according to set proximityUuid, major, and minor; null major and minor are ignored.
	 * uniqueIdentifier string is used for determining same region.
	 * 
	 * @param proximityUuid proximity UUID of RECOBeaconRegion.
	 * @param major integer object of major value to make RECOBeaconRegion specific.
	 * @param minor integer object of minor value to make RECOBeaconRegion specific.
	 * @param uniqueIdentifier a unique identifier string for RECOBeaconRegion.
	 * @throws RuntimeException if proximityUuid is not a valid 32 character String.
	 * @throws NullPointerException if uniqueIdentifier is null.
	 */
	public RECOBeaconRegion(String proximityUuid, Integer major, Integer minor, String uniqueIdentifier) {
		// A null or empty UUID is replaced by this fixed default, so proximityUuid is never null
		// after construction.
		if (proximityUuid == null || proximityUuid.length() == 0) proximityUuid = "24DDF4118CF1440C87CDE368DAF9C93E";

		// Dashes are stripped before the length check, so the 36-character dashed form becomes 32
		// characters. Only the length is checked; letter case is kept as given.
		proximityUuid = proximityUuid.replaceAll("-", "");
		
		if (proximityUuid.length() != 32) {
			throw new RuntimeException("Invalid proximityUUID. Check proximityUUID first.");
		}
		
		// The UUID is validated first, so a bad UUID together with a null identifier throws
		// RuntimeException.
		if (uniqueIdentifier == null) {
			throw new NullPointerException("RECOBeaconRegion cannot have null uniqueIdentifier. Call with uniqueIdentifier.");
		}
		
		this.proximityUuid = proximityUuid;
		this.uniqueIdentifier = uniqueIdentifier;
		this.major = major;
		this.minor = minor;
		this.notifyOnEntry = true;
		this.notifyOnExit = true;
	}
	
	protected RECOBeaconRegion(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Return proximity UUID of RECOBeaconRegion.
	 * @return proximity UUID
	 */
	public String getProximityUuid() {
		return this.proximityUuid;
	}

	/**
	 * Return unique identifier of RECOBeaconRegion.
	 * @return unique identifier String
	 */
	public String getUniqueIdentifier() {
		return this.uniqueIdentifier;
	}
	
	/**
	 * Return major value of RECOBeaconRegion.
	 * @return major value
	 */
	public Integer getMajor() {
		return this.major;
	}
	
	/**
	 * Return minor value of RECOBeaconRegion.
	 * @return minor value
	 */
	public Integer getMinor() {
		return this.minor;
	}
	
	/**
	 * Return notifyOnEntry value.
	 * @return notifyOnEntry value
	 */
	public boolean getNotifyOnEntry() {
		return notifyOnEntry;
	}
	
	/**
	 * Set the notifyOnEntry value.
	 * @param notifyOnEntry the boolean to set
	 */
	public void setNotifyOnEntry(boolean notifyOnEntry) {
		this.notifyOnEntry = notifyOnEntry;
	}
	
	/**
	 * Return notifyOnExit value.
	 * @return notifyOnExit value
	 */
	public boolean getNotifyOnExit() {
		return notifyOnExit;
	}
	
	/**
	 * Set the notifyOnExit value.
	 * @param notifyOnExit the boolean to set
	 */
	public void setNotifyOnExit(boolean notifyOnExit) {
		this.notifyOnExit = notifyOnExit;
	}
	
	/**
	 * Check if RECOBeaconRegion is same with other RECOBeaconRegion (same unique identifier)
	 * @param other the RECOBeaconRegion to be compared
	 * @return return true if the region is same, return false if otherwise
	 */
	@Override
	public boolean equals(Object other) {
		// Equality uses only uniqueIdentifier, ignoring case. UUID, major and minor play no part,
		// so two different filters with the same identifier count as the same region.
		if (!(other instanceof RECOBeaconRegion))
			return false;
		RECOBeaconRegion otherRegion = (RECOBeaconRegion) other;
		if (this.uniqueIdentifier != null && !(this.uniqueIdentifier.toUpperCase().equals(otherRegion.getUniqueIdentifier().toUpperCase())))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return this.uniqueIdentifier.toUpperCase().hashCode();
	}
	
	/**
	 * Check whether the beacon matches to the region or not. 
	 * @param beacon the RECOBeacon to be compared
	 * @return return true when beacon matches to the region, return false if otherwise
	 */
	final boolean matches(RECOBeacon beacon) {
		// A null minor or major matches any value. The beacon UUID is compared as given apart from
		// case, so it matches only if it also has no dashes.
		if (this.minor != null && this.minor.intValue() != beacon.getMinor()) {
			return false;
		}

		if (this.major != null && this.major.intValue() != beacon.getMajor()) {
			return false;
		}

		if (this.proximityUuid != null && !(this.proximityUuid.toUpperCase().equals(beacon.getProximityUuid().toUpperCase()))) {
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
		// The write order must match readFromParcel. The expiration time is not written.
		dest.writeString(this.proximityUuid);
		dest.writeString(this.uniqueIdentifier);
		dest.writeInt((this.major == null) ? -1 : this.major.intValue());
		dest.writeInt((this.minor == null) ? -1 : this.minor.intValue());
		dest.writeByte((byte) (this.notifyOnEntry ? 1:0));
		dest.writeByte((byte) (this.notifyOnExit ? 1:0));
	}
	
	/**
	 * Read RECOBeaconRegion object information from the parcel
	 * @param in
	 */
	public void readFromParcel(Parcel in) {
		this.proximityUuid = in.readString();
		this.uniqueIdentifier = in.readString();
		// -1 is written for a null major or minor
		int major = in.readInt();
		int minor = in.readInt();
		// A real major or minor of -1 therefore reads back as null, which matches any value.
		this.major = (major == -1) ? null : Integer.valueOf(major);
		this.minor = (minor == -1) ? null : Integer.valueOf(minor);
		this.notifyOnEntry = (in.readByte() != 0);
		this.notifyOnExit = (in.readByte() != 0);
	}
	
	/**
	 * Return region expiration time
	 * @return region expiration time
	 */
	public long getRegionExpirationTimeMillis() {
		return regionExpirationTimeMillis;
	}
	
	/**
	 * <p>Set region expiration timeout in milliseconds.</p>
	 * The default timeout value is 60,000 milliseconds.
	 * @param regionExpirationTimeMillis set the region expiration timeout
	 */
	public void setRegionExpirationTimeMillis(long regionExpirationTimeMillis) {
		this.regionExpirationTimeMillis = regionExpirationTimeMillis;
	}

	/**
	 * Class to generate RECOBeaconRegion objects from the parcel
	 *
	 */
	public static final Parcelable.Creator<RECOBeaconRegion> CREATOR = new RegionParcelCreator();
}
