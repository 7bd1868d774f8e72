package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payload of service messages 1, 2, 6, 7 and 9: the region with the scan and wait periods.
 */
public final class RegionRequest implements Parcelable {

	private RECOBeaconRegion region;

	private long scanPeriod, waitPeriod;
	
	protected RegionRequest(RECOBeaconRegion region, long scanPeriod, long waitPeriod) {
		this.region = region;
		this.scanPeriod = scanPeriod;
		this.waitPeriod = waitPeriod;
	}
	
	protected final RECOBeaconRegion getRegion() {
		return this.region;
	}

	protected final long getScanPeriod() {
		return this.scanPeriod;
	}

	protected final long getWaitPeriod() {
		return this.waitPeriod;
	}

	/* parcelling part */
	protected RegionRequest(Parcel source) {
		// The order must match writeToParcel: the region, then both periods.
		this.region = source.readParcelable(this.getClass().getClassLoader());
		this.scanPeriod = source.readLong();
		this.waitPeriod = source.readLong();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.region, flags);
		dest.writeLong(this.scanPeriod);
		dest.writeLong(this.waitPeriod);
	}
	
	public final static Parcelable.Creator<RegionRequest> CREATOR = new TimingParamsParcelCreator();
}
