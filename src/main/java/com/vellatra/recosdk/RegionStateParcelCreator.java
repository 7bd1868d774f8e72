/*
 * Turns a parcelled int into a RECOBeaconRegionState by ordinal, so the writer must store the
 * ordinal; an out-of-range value throws.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class RegionStateParcelCreator implements Parcelable.Creator<RECOBeaconRegionState> {

	@Override
	public final RECOBeaconRegionState[] newArray(int size) {
		return new RECOBeaconRegionState[size];
	}

	@Override
	public final RECOBeaconRegionState createFromParcel(Parcel source) {
		return RECOBeaconRegionState.values()[source.readInt()];
	}
}
