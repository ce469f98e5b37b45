package com.lormevex.init;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.lormevex.init.service.InitDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystem;

/** Job 21: the GPS fix's time, plus the fix's age, sets the clock. */
@RunWith(HostRunner.class)
public class GpsTimeTest {

	@Test
	public void fixSetsTheClock() {
		long fixTime = 4102444800000L; // 2100: the test clock, set from the host's at the start, only goes forward
		InitDeviceService service = Host.boot();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(fixTime);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - 3600 * 1000000000L); // an hour old
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		service.onStartCommand(null, 0, 2); // started again, as by a second startService
		Host.idle();
		// the clock that the app reads as System.currentTimeMillis()
		long now = ShadowSystem.currentTimeMillis();
		// The fix's time plus its hour of age, allowing ten seconds for the test to run.
		assertTrue(now >= fixTime + 3600 * 1000 && now < fixTime + 3610 * 1000);
	}
}
