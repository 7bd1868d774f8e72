/*
 * Parcelable carrier for a region event sent from the service to the manager: the region, its
 * state tracker and the beacons involved, which are null for exit events. Fields are written and
 * read in the same order, so changing one side without the other breaks decoding.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public final class RegionEvent implements Parcelable {
	private RECOBeaconRegion region;
	private RECOBeaconRegionTracker regionState;
	private Collection<RECOBeacon> beacons;

	protected RegionEvent(final Parcel source) {
		this.region = source.readParcelable(this.getClass().getClassLoader());
		this.regionState = source.readParcelable(this.getClass().getClassLoader());
		Parcelable[] parceledBeacons = source.readParcelableArray(this.getClass().getClassLoader());
		if (parceledBeacons != null)
			this.beacons = new ArrayList<RECOBeacon>(Arrays.asList(Arrays.copyOf(parceledBeacons, parceledBeacons.length, RECOBeacon[].class)));
	}

	protected RegionEvent(RECOBeaconRegion region, RECOBeaconRegionTracker regionState, Collection<RECOBeacon> beacons) {
		this.region = region;
		this.regionState = regionState;
		this.beacons = beacons;
	}
	
	protected final RECOBeaconRegion getRegion() {
		return this.region;
	}
	
	protected final RECOBeaconRegionTracker getRegionState() {
		return this.regionState;
	}
	
	protected final Collection<RECOBeacon> getBeacons() {
		return this.beacons;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.region, flags);
		dest.writeParcelable(this.regionState, flags);
		// A null collection is written as a null array, which the Parcel constructor reads back as
		// null.
		dest.writeParcelableArray(this.beacons == null ? null : this.beacons.toArray(new RECOBeacon[0]), flags);
	}
	
	public final static Parcelable.Creator<RegionEvent> CREATOR = new RegionEventCreator();
}
