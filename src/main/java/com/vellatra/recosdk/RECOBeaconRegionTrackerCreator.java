/*
 * Rebuilds RECOBeaconRegionTracker objects from a Parcel; the tracker's Parcel constructor
 * restores only its region state.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class RECOBeaconRegionTrackerCreator implements Parcelable.Creator<RECOBeaconRegionTracker> {
	@Override
	public RECOBeaconRegionTracker createFromParcel(Parcel source) {
		return new RECOBeaconRegionTracker(source);
	}

	@Override
	public RECOBeaconRegionTracker[] newArray(int size) {
		return new RECOBeaconRegionTracker[size];
	}
}
