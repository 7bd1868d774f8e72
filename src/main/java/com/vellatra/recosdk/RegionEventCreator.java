/*
 * Rebuilds RegionEvent objects from a Parcel through its Parcel constructor and makes typed arrays
 * for the Parcelable framework.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class RegionEventCreator implements Parcelable.Creator<RegionEvent> {

	@Override
	public final RegionEvent[] newArray(int size) {
		return new RegionEvent[size];
	}

	@Override
	public final RegionEvent createFromParcel(Parcel source) {
		return new RegionEvent(source);
	}
}
