/*
 * Restores RECOProximity enum values from a Parcel.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class RECOProximityCreator implements Parcelable.Creator<RECOProximity> {
	@Override
	public RECOProximity createFromParcel(Parcel source) {
		// The int read is used as an index into values(), so 0 yields the first declared constant.
		return RECOProximity.values()[source.readInt()];
	}

	@Override
	public RECOProximity[] newArray(int size) {
		return new RECOProximity[size];
	}
}
