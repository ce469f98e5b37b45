/*
 * Writes 1, then 0, to lcd_sleep and counts the 0x32 01 frame on port 2.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 5: the LCD waking from sleep tells the MCU once. */
@RunWith(HostRunner.class)
public class LcdWakeTest {

	@Test
	public void wakeWritesOneFrame() throws Exception {
		Host.boot();
		File lcd = new File(Host.DIR, "lcd_sleep");
		Files.write(lcd.toPath(), "1\n".getBytes());
		// The 1.2-second waits give the app time to read the file, so a frame while asleep or a
		// repeated one after waking would show.
		Thread.sleep(1200);
		assertEquals(0, Host.count(2, "5A A5 03 32 01 CA"));
		Files.write(lcd.toPath(), "0\n".getBytes());
		Host.awaitOut(2, "5A A5 03 32 01 CA");
		Thread.sleep(1200);
		assertEquals(1, Host.count(2, "5A A5 03 32 01 CA"));
	}
}
