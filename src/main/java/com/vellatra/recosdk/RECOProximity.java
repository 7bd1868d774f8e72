package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Proximity of a beacon, from its accuracy. It travels as its ordinal, which RECOProximityCreator
 * reads.
 */
public enum RECOProximity implements Parcelable {

	RECOProximityUnknown,
	RECOProximityImmediate,
	RECOProximityNear,
	RECOProximityFar;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<RECOProximity> CREATOR = new RECOProximityCreator();
}
