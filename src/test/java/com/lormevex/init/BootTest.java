/*
 * Checks that both ways in start the service: the boot-completed broadcast, and creating the
 * launcher activity, which also finishes itself straight away.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lormevex.init.service.CarInitDeviceActivity;
import com.lormevex.init.service.InitDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the boot broadcast and the launcher both start the service. */
@RunWith(HostRunner.class)
public class BootTest {

	@Test
	public void bootAndLauncherStartTheService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast reaches the receiver only when the main looper runs, so the started
		// service is read after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InitDeviceService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// create() alone is enough, because the service start and the finish both happen by the
		// end of onCreate.
		ActivityController<CarInitDeviceActivity> launcher = Robolectric.buildActivity(CarInitDeviceActivity.class).create();
		assertEquals(InitDeviceService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(launcher.get().isFinishing());
	}
}
