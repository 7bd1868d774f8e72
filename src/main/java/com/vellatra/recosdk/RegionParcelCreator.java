/*
 * Rebuilds RECOBeaconRegion objects from a Parcel through RECOBeaconRegion's Parcel constructor
 * and makes typed arrays for the Parcelable framework.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class RegionParcelCreator implements Parcelable.Creator<RECOBeaconRegion> {

	@Override
	public final RECOBeaconRegion[] newArray(int size) {
		return new RECOBeaconRegion[size];
	}

	@Override
	public final RECOBeaconRegion createFromParcel(Parcel source) {
		return new RECOBeaconRegion(source);
	}
}
