package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class is for tracking the state of monitored regions.
 *
 */
public final class RECOBeaconRegionTracker implements Parcelable
{
	/**
	 * The time of the last entry into the region, or -1 if none is tracked
	 */
	private long enterTime;

	/**
	 * An object containing the previous state of region
	 */
	private RECOBeaconRegionState prevState;

	/**
	 * An object containing the current state of region
	 */
	private RECOBeaconRegionState state;

	/**
	 * A flag indicating whether the state of region changes
	 */
	private boolean stateChanged;

	/**
	 * The beacons found in this region, sorted when requested
	 */
	private ArrayList<RECOBeacon> beacons;
	
	public static final Parcelable.Creator<RECOBeaconRegionTracker> CREATOR = new RECOBeaconRegionTrackerCreator();

	/**
	 * Starts with no entry tracked (enterTime -1), no previous state and the unknown state.
	 */
	protected RECOBeaconRegionTracker() {
		enterTime = -1;
		prevState = null;
		state = RECOBeaconRegionState.RECOBeaconRegionUnknown;
		stateChanged = false;
		beacons = new ArrayList<RECOBeacon>();
	}

	/**
	 * Reads back only the state, which is all writeToParcel writes; the other fields are not
	 * restored.
	 */
	protected RECOBeaconRegionTracker(Parcel in) {
		state = in.readParcelable(getClass().getClassLoader());
	}
	
	protected final boolean enterRegion(long timestamp) {
		enterTime = timestamp;
		setState(RECOBeaconRegionState.RECOBeaconRegionInside);
		return true;
	}

	/**
	 * Returns true once per entry, because expiry resets enterTime to -1. Example: entered at 1000
	 * with max 500, expired at 1501 but not at 1500 (strict >).
	 */
	protected final boolean expireIfTimedOut(long timestamp, long maxEntryTrackingTime) {
		boolean expired;
		if (expired = enterTime != -1 && timestamp - enterTime > maxEntryTrackingTime) {
			enterTime = -1;
		}
		return expired;
	}

	protected final boolean isStateChanged() {
		return stateChanged;
	}

	protected final RECOBeaconRegionState getState() {
		return state;
	}

	protected final RECOBeaconRegionState getPrevState() {
		return prevState;
	}
	
	/**
	 * stateChanged describes only the latest call, so setting the same state twice clears it.
	 * prevState is overwritten even when nothing changed.
	 */
	protected final void setState(RECOBeaconRegionState state) {
		prevState = this.state;
		this.state = state;
		if(prevState != this.state){
			stateChanged = true;
		}
		else{
			stateChanged = false;
		}
	}

	/**
	 * Sorts the live list in place under its own lock and returns that list, not a copy.
	 */
	protected final ArrayList<RECOBeacon> getBeacons() {
		synchronized(beacons) {
			Collections.sort(beacons, RECOBeacon.comparator);
		}
		return beacons;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(state, flags);
	}
}
