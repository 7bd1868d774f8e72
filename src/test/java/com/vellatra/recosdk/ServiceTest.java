/*
 * Starts monitoring through a bound manager, then calls the service's onDestroy directly. It
 * checks that the call cancels the alarms, unregisters all receivers and removes the LE scan
 * callbacks.
 */
package com.vellatra.recosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;

public class ServiceTest extends BeaconHost {

	@Test
	public void destroyCancelsAlarmsAndUnregistersReceivers() throws Exception {
		bind();
		manager.startMonitoringForRegion(new RECOBeaconRegion(UUID, "office"));
		idle(0);
		// Receivers are registered by the time monitoring runs; three of them in this setup.
		assertEquals(3, shadowOf(app).getRegisteredReceivers().size());

		// Called directly, not through unbind, so onDestroy alone must do the cleanup.
		service.onDestroy();
		assertNull(shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
