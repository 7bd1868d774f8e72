package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a monitored region. It travels as its ordinal, which RegionStateParcelCreator reads.
 */
public enum RECOBeaconRegionState implements Parcelable {

	RECOBeaconRegionUnknown,
	RECOBeaconRegionInside,
	RECOBeaconRegionOutside;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<RECOBeaconRegionState> CREATOR = new RegionStateParcelCreator();
}
