package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 3: a bc5 module that never answers BR-115200 gets port 1 reopened at 9600. */
@RunWith(HostRunner.class)
public class BtBaudTest {

	@Test
	public void unansweredModuleIsReopenedAt9600() {
		Host.boot();
		// The setup file gets one line each time the port is opened, so a second line means port 1
		// was reopened.
		Host.await("port 1 at 9600", () -> Host.file(1, "setup").contains("\n9600 8 N 1"));
		assertEquals("115200 8 N 1\n9600 8 N 1\n", Host.file(1, "setup"));
		// Three AT#BR tries go unanswered before the switch to 9600.
		assertEquals("AT#BR\r\nAT#BR\r\nAT#BR\r\n", Host.file(1, "out"));
	}
}
