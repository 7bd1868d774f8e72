/*
 * Rebuilds RECOBeaconRegionResult objects from a Parcel, handing all field reading to the result's
 * Parcel constructor.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class RECOBeaconRegionResultCreator implements Parcelable.Creator<RECOBeaconRegionResult> {
	@Override
	public RECOBeaconRegionResult createFromParcel(Parcel source) {
		return new RECOBeaconRegionResult(source);
	}

	@Override
	public RECOBeaconRegionResult[] newArray(int size) {
		return new RECOBeaconRegionResult[size];
	}
}
