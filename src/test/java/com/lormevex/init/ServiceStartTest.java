/*
 * Boots the service and checks what it sets up: the opening frames on port 2 in order, each port's
 * line settings, the serial and navi system properties, and the start broadcast.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 2: the service opens both ports and greets the MCU. */
@RunWith(HostRunner.class)
public class ServiceStartTest {

	@Test
	public void openingFramesAndProperties() {
		Host.boot();
		// The start frame comes last, so once it shows up the earlier frames are already in the
		// output.
		Host.awaitOut(2, "5A A5 04 00 01 02 F9");
		String out = Host.out(2);
		// steer (sound effects on by default), mirror off, version request, then the start frame
		int steer = out.indexOf("5A A5 04 18 03 02 DF");
		int mirror = out.indexOf("5A A5 04 18 0C 00 D8");
		int version = out.indexOf("5A A5 02 17 E7");
		int start = out.indexOf("5A A5 04 00 01 02 F9");
		// indexOf gives -1 for a missing frame, so any missing frame breaks the chain; 0 < steer
		// also needs something written before the steer frame.
		assertTrue(out, 0 < steer && steer < mirror && mirror < version && version < start);

		assertTrue(Host.file(2, "setup").startsWith("38400 8 N 1\n"));
		assertTrue(Host.file(1, "setup").startsWith("115200 8 N 1\n"));
		assertTrue(Integer.parseInt(SystemProperties.get("net.emxx.serial.fd")) > 0);
		assertEquals("cld.navi.c2556.mainframe", SystemProperties.get("net.emxx.navi.name"));
		boolean started = false;
		for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
			started |= "com.lormevex.init.start".equals(sent.getAction());
		}
		assertTrue(started);
	}
}
