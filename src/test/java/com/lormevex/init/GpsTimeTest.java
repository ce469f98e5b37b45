package com.lormevex.init;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystem;

/** Job 21: the GPS fix's time sets the clock. */
@RunWith(HostRunner.class)
public class GpsTimeTest {

	@Test
	public void fixSetsTheClock() {
		long fixTime = ShadowSystem.currentTimeMillis() + 365L * 24 * 3600 * 1000;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(fixTime);
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Host.boot();
		Host.idle();
		// the clock that the app reads as System.currentTimeMillis()
		assertTrue(ShadowSystem.currentTimeMillis() >= fixTime);
	}
}
