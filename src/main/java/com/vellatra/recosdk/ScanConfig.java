/*
 * Holds three scan settings and copies them field by field through a Parcel.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class ScanConfig implements Parcelable {

    private boolean backgroundRanging;
    private boolean filterUnknown;
    private int scanMode;

    protected ScanConfig(boolean background, boolean filter, int mode) {
        backgroundRanging = background;
        filterUnknown = filter;
        scanMode = mode;
    }

    protected ScanConfig(Parcel in) {
        readFromParcel(in);
    }

    protected boolean isBackgroundRanging() {
        return backgroundRanging;
    }

    protected boolean isFilterUnknown() {
        return filterUnknown;
    }

    protected int getScanMode() {
        return scanMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0. readFromParcel treats any nonzero byte as
        // true and must read the two bytes and the int in this order.
        dest.writeByte((byte) (backgroundRanging ? 1 : 0));
        dest.writeByte((byte) (filterUnknown ? 1 : 0));
        dest.writeInt(scanMode);
    }

    public void readFromParcel(Parcel source) {
        backgroundRanging = source.readByte() != 0;
        filterUnknown = source.readByte() != 0;
        // scanMode is copied as written, with no range check.
        scanMode = source.readInt();
    }

    public static final Creator<ScanConfig> CREATOR = new ScanConfigCreator();
}
