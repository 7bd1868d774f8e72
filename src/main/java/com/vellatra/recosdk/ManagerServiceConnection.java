/*
 * Links the manager to the bound service. On connect it wraps the binder in a messenger for
 * requests and creates a reply messenger over a new callback handler. Only then does it send the
 * configuration. On disconnect it sets both messengers to null.
 */
package com.vellatra.recosdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ManagerServiceConnection implements ServiceConnection {

    final RECOBeaconManager manager;

    ManagerServiceConnection(RECOBeaconManager recoBeaconManager) {
        super();
        manager = recoBeaconManager;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        manager.serviceMessenger = new Messenger(service);
        manager.clientMessenger = new Messenger(new ManagerCallbackHandler(manager));
        manager.sendConfiguration();
    }

    public void onServiceDisconnected(ComponentName name) {
        manager.serviceMessenger = null;
        manager.clientMessenger = null;
    }
}
