package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Holds a beacon region together with the beacons found in it.
 * 
 */
public final class RECOBeaconRegionResult implements Parcelable
{
	/**
	 * This object defines the region
	 */
	private RECOBeaconRegion region;
	
	/**
	 * The beacons found in the region
	 */
	private Collection<RECOBeacon> beacons;
	
	public static final Parcelable.Creator<RECOBeaconRegionResult> CREATOR = new RECOBeaconRegionResultCreator();

	/**
	 * @param region is defined as RECOBeaconRegion.
	 * @param beacons is defined as RECOBeacon collection.
	 */
	protected RECOBeaconRegionResult(RECOBeaconRegion region, Collection<RECOBeacon> beacons) {
		this.region = region;
		// Keeps the caller's collection itself, so later changes to it show through here.
		this.beacons = beacons;
	}
	
	/**
	 * Must read region first and beacons second, in the order writeToParcel writes them.
	 */
	protected RECOBeaconRegionResult(Parcel in) {
		region = in.readParcelable(getClass().getClassLoader());
		Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
		// readParcelableArray yields Parcelable[]; copying into RECOBeacon[] gives a typed array
		// and throws ArrayStoreException for any other element type.
		RECOBeacon[] beaconArr = Arrays.copyOf(parcelables, parcelables.length, RECOBeacon[].class);
		// Wrapped in an ArrayList because Arrays.asList is fixed-size.
		beacons = new ArrayList<RECOBeacon>(Arrays.asList(beaconArr));
	}

	/**
	 * @return the RECOBeaconRegion object.
	 */
	protected final RECOBeaconRegion getRegion() {
		return region;
	}
    
    /**
     * @return the collection of RECOBeacon objects belonging to the RECOBeaconRegion instance.
     */
	protected final Collection<RECOBeacon> getBeacons() {
		return beacons;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(region, flags);
		// The beacons always come back as an ArrayList, whatever collection type was written.
		out.writeParcelableArray(beacons.toArray(new RECOBeacon[0]), flags);
	}
}
