/*
 * Rebuilds RegionRequest objects, which carry a region plus scan and wait periods, from a Parcel
 * for the Parcelable framework.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class TimingParamsParcelCreator implements Parcelable.Creator<RegionRequest> {

	@Override
	public final RegionRequest[] newArray(int size) {
		return new RegionRequest[size];
	}

	@Override
	public final RegionRequest createFromParcel(Parcel source) {
		return new RegionRequest(source);
	}
}
