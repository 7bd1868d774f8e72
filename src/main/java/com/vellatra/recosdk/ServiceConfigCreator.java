/*
 * Rebuilds ServiceConfig objects from a Parcel through its Parcel constructor and makes typed
 * arrays for the Parcelable framework.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class ServiceConfigCreator implements Parcelable.Creator<ServiceConfig> {

	@Override
	public final ServiceConfig[] newArray(int size) {
		return new ServiceConfig[size];
	}

	@Override
	public final ServiceConfig createFromParcel(Parcel source) {
		return new ServiceConfig(source);
	}
}
