/*
 * Checks three settings paths: raw frames broadcast on the settings and sleep actions go out on
 * port 2 unchanged, an 0xF2 frame from the MCU is applied to system settings and preferences, and
 * a navi broadcast saves the chosen app and its package.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import com.lormevex.init.service.InitDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Job 7: settings frames are forwarded or applied; the chosen navi app is kept. */
@RunWith(HostRunner.class)
public class SettingsTest {

	@Test
	public void settingsForwardedAppliedAndSaved() throws Exception {
		Host.boot();
		Intent forward = new Intent("com.lormevex.settings");
		forward.putExtra("McuWriteData", new int[] {0x5A, 0xA5, 0x03, 0x38, 0x01, 0xC4});
		Host.app().sendBroadcast(forward);
		Host.awaitOut(2, "5A A5 03 38 01 C4");
		Intent sleep = new Intent("com.lormevex.settings.sleep");
		sleep.putExtra("McuWriteData", new int[] {0x5A, 0xA5, 0x03, 0x0E, 0x01, 0xEE});
		Host.app().sendBroadcast(sleep);
		Host.awaitOut(2, "5A A5 03 0E 01 EE");

		// brightness 30 + d[4], brake d[6], gpsSound d[8]
		Host.send(2, Host.mcu(0xF2, 50, 0, 1, 0, 1));
		Host.await("the brake saved", () -> InitDeviceService.sharePreferences.getBoolean("brake", false));
		// Worked number: the frame's brightness byte 50 plus 30 gives 80.
		assertEquals(80, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(1, Settings.System.getInt(Host.app().getContentResolver(), "gpsSound"));
		// The 0xF2 frame is applied here and not echoed back to the MCU on port 2.
		assertEquals(0, Host.count(2, "5A A5 07 F2"));

		Intent navi = new Intent("com.lormevex.settings.navi");
		// The value is a package and a class joined by "&"; the navi name property gets the part
		// before it.
		navi.putExtra("navi", "com.example.navi&com.example.navi.Main");
		Host.app().sendBroadcast(navi);
		Host.await("the navi saved", () -> !InitDeviceService.sharePreferences.getString("navi", "").isEmpty());
		assertEquals("com.example.navi&com.example.navi.Main", InitDeviceService.sharePreferences.getString("navi", ""));
		assertEquals("com.example.navi", SystemProperties.get("net.emxx.navi.name"));
		assertTrue(ShadowToast.showedToast("Saved"));
	}
}
