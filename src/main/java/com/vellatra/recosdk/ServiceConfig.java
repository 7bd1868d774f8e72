/*
 * Parcelable bundle of the three scan settings the manager sends as code 11; the service applies
 * them and echoes a new ServiceConfig back as code 12.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class ServiceConfig implements Parcelable {

	private boolean backgroundMode, scanFilterEnabled;

	private int powerMode;
	
	protected ServiceConfig(boolean backgroundMode, boolean scanFilterEnabled, int powerMode) {
		this.backgroundMode = backgroundMode;
		this.scanFilterEnabled = scanFilterEnabled;
		this.powerMode = powerMode;
	}
	
	protected final boolean getBackgroundMode() {
		return this.backgroundMode;
	}

	protected final boolean getScanFilterEnabled() {
		return this.scanFilterEnabled;
	}

	protected final int getPowerMode() {
		return this.powerMode;
	}

	/* parcelling part */
	protected ServiceConfig(Parcel source) {
    	// Read in the same order writeToParcel writes them: background mode, scan filter, power
    	// mode.
    	this.backgroundMode = (source.readByte() != 0);
    	this.scanFilterEnabled = (source.readByte() != 0);
    	this.powerMode = source.readInt();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads
		// back as true.
		dest.writeByte((byte) (this.backgroundMode ? 1 : 0));
		dest.writeByte((byte) (this.scanFilterEnabled ? 1 : 0));
		dest.writeInt(this.powerMode);
	}
	
	public final static Parcelable.Creator<ServiceConfig> CREATOR = new ServiceConfigCreator();
}
