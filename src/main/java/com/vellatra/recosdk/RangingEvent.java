/*
 * Carries one ranged region and its beacons through a Parcel. The region is written first and the
 * beacons second, as a parcelable array. readFromParcel reads them back in that order into a new
 * ArrayList, so the two methods must stay in step.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class RangingEvent implements Parcelable{

    private RECOBeaconRegion region;
    private Collection<RECOBeacon> beacons;

    protected RangingEvent(RECOBeaconRegion aRegion, Collection<RECOBeacon> someBeacons) {
        this.region = aRegion;
        this.beacons = someBeacons;
    }

    protected RangingEvent(Parcel in) {
        readFromParcel(in);
    }

    protected RECOBeaconRegion getRegion() {
        return region;
    }

    protected Collection<RECOBeacon> getBeacons() {
        return beacons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(region, flags);
        // beacons must be non-null here; an empty collection writes a zero-length array.
        dest.writeParcelableArray(beacons.toArray(new RECOBeacon[0]), flags);
    }

    public void readFromParcel(Parcel source) {
        region = source.readParcelable(getClass().getClassLoader());
        Parcelable[] parcelables = source.readParcelableArray(getClass().getClassLoader());
        // copyOf with RECOBeacon[].class turns the untyped Parcelable[] into a typed array; an
        // element that is not a RECOBeacon throws ArrayStoreException.
        RECOBeacon[] beaconArray = Arrays.copyOf(parcelables, parcelables.length, RECOBeacon[].class);
        beacons = new ArrayList<>(Arrays.asList(beaconArray));
    }

    public static final Creator<RangingEvent> CREATOR = new RangingEventCreator();
}
