/*
 * Feeds raw bytes to port 1 and checks the lines broadcast as BtReadUart and the baud the port
 * keeps.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** BtSerial's lines: CR or LF ends one, empty ones drop, the 0xFF position travels; BR-115200 keeps 115200. */
@RunWith(HostRunner.class)
public class BtLineTest {

	@Test
	public void linesSplitAndBaudAnswered() throws Exception {
		Host.boot();
		Host.send(1, "BR-115200");
		Host.send(1, new byte[] {'O', 'K', '\r', '\n', '\r', '\n', 'A', 'B', (byte) 0xFF, 'C', '\n', 'M', 'A'});
		// The pause lets MA be read on its own, so the result shows that an unfinished line waits
		// for the next read.
		Thread.sleep(200);
		Host.send(1, new byte[] {'X', '\r'});
		Host.await("four lines", () -> Host.sent("com.lormevex.device.BtReadUart").size() == 4);
		List<String> lines = new ArrayList<>();
		for (Intent line : Host.sent("com.lormevex.device.BtReadUart")) {
			lines.add(line.getStringExtra("BtReadData") + "/" + line.getIntExtra("BtReadData_NAMENUM", -1));
		}
		// The line with 0xFF arrives with U+FFFD in its place and NAMENUM 3, while lines without
		// it carry 0.
		assertEquals(List.of("BR-115200/0", "OK/0", "AB\uFFFDC/3", "MAX/0"), lines);

		Host.await("three AT#BR", () -> Host.file(1, "out").equals("AT#BR\r\nAT#BR\r\nAT#BR\r\n"));
		// No second setup line after half a second shows that the BR-115200 answer keeps the port
		// at 115200.
		Thread.sleep(500);
		assertEquals("115200 8 N 1\n", Host.file(1, "setup"));
	}
}
