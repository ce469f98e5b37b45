/*
 * Sends four settings broadcasts, each carrying a frame built by Host.mcu, and checks that port 2
 * receives each frame and that the brake and mirror values land in the shared preferences.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lormevex.init.service.InitDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 8: brake, mirror, brightness and SHMG broadcasts write their frame; brake and mirror are kept. */
@RunWith(HostRunner.class)
public class SettingsBroadcastsTest {

	@Test
	public void framesWrittenAndKept() {
		Host.boot();
		send("com.lormevex.settings.brake", "McuWriteData", 0x19, 0, 1);
		send("com.lormevex.settings.mirror", "McuWriteData", 0x18, 0x0C, 1);
		// The brightness action carries its frame in the "progress" extra, not "McuWriteData".
		send("com.lormevex.settings.brightness", "progress", 0x1A, 0x50);
		send("com.lormevex.device.McuWriteUartFromSHGM", "McuWriteData", 0x1B, 1);
		Host.awaitOut(2, "5A A5 04 19 00 01 E2");
		Host.awaitOut(2, "5A A5 04 18 0C 01 D7");
		Host.awaitOut(2, "5A A5 03 1A 50 93");
		Host.awaitOut(2, "5A A5 03 1B 01 E1");
		// Brake is kept as a boolean and the mirror as an int under "reversing_mirror", matching
		// the 1 in each frame.
		assertTrue(InitDeviceService.sharePreferences.getBoolean("brake", false));
		assertEquals(1, InitDeviceService.sharePreferences.getInt("reversing_mirror", 0));
	}

	private static void send(String action, String extra, int cmd, int... data) {
		Intent intent = new Intent(action);
		intent.putExtra(extra, Host.mcu(cmd, data));
		Host.app().sendBroadcast(intent);
	}
}
