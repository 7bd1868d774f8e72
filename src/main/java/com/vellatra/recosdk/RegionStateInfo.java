/*
 * Tracks one region's monitoring state: the current and previous state, whether the last setState
 * changed it, and the time a beacon was last seen. markInside stamps that time; isExpired fires
 * once the stamp is older than the window. Only state goes through a Parcel, so the other fields
 * of a parceled copy keep Java defaults.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import java.util.ArrayList;
import java.util.Collections;

public class RegionStateInfo implements Parcelable {

    private long lastSeenTime;
    private RECOBeaconRegionState previousState;
    private RECOBeaconRegionState state;
    private boolean changed;
    private ArrayList<RECOBeacon> beacons;

    protected RegionStateInfo() {
        // -1 means never seen or already expired; isExpired skips that value.
        this.lastSeenTime = -1;
        this.previousState = null;
        this.state = RECOBeaconRegionState.RECOBeaconRegionUnknown;
        this.changed = false;
        this.beacons = new ArrayList<>();
    }

    protected RegionStateInfo(Parcel in) {
        readFromParcel(in);
    }

    protected boolean markInside(long currentTime) {
        this.lastSeenTime = currentTime;
        setState(RECOBeaconRegionState.RECOBeaconRegionInside);
        return true;
    }

    protected boolean isExpired(long currentTime, long regionExpirationTime) {
        boolean expired = false;
        // Example: lastSeenTime 1000, currentTime 12000 and window 10000 give 11000 > 10000, so
        // this returns true and resets the stamp to -1. Later calls return false until markInside
        // runs again.
        if(lastSeenTime != -1 && currentTime - lastSeenTime > regionExpirationTime) {
            expired = true;
            lastSeenTime = -1;
        }
        return expired;
    }

    protected boolean hasChanged() {
        return changed;
    }

    protected RECOBeaconRegionState getState() {
        return state;
    }

    protected RECOBeaconRegionState getPreviousState() {
        return previousState;
    }

    protected void setState(RECOBeaconRegionState aNewState) {
        this.previousState = state;
        this.state = aNewState;
        // changed reflects only the latest call, so setting Inside twice in a row leaves it false.
        if (this.previousState != this.state)
            this.changed = true;
        else
            this.changed = false;
    }

    protected ArrayList<RECOBeacon> getSortedBeacons() {
        // Sorts in place while holding the list's lock and returns that same list, not a copy.
        synchronized (beacons) {
            Collections.sort(beacons, RECOBeacon.comparator);
        }
        return beacons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(state, flags);
    }

    protected void readFromParcel(Parcel source) {
        state = source.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<RegionStateInfo> CREATOR = new RegionStateInfoCreator();
}
