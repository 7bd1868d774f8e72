package com.vellatra.recosdk;

/**
 * Called by RECOBeaconManager and ManagerHandler: onServiceConnect on message 12, onServiceFail
 * when binding or a request fails.
 */
public interface RECOServiceConnectListener {
	
	public void onServiceConnect();
	public void onServiceFail(RECOErrorCode errCode);
	
}
