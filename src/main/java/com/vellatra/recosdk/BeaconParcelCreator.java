/*
 * Rebuilds RECOBeacon objects from a Parcel through RECOBeacon's Parcel constructor and makes
 * typed arrays for the Parcelable framework.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class BeaconParcelCreator implements Parcelable.Creator<RECOBeacon> {

	@Override
	public final RECOBeacon[] newArray(int size) {
		return new RECOBeacon[size];
	}

	@Override
	public final RECOBeacon createFromParcel(Parcel source) {
		return new RECOBeacon(source);
	}
}
