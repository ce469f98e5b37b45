/*
 * Sets net.bt.start_goc to 1 before booting and checks that port 50 is set up at 921600 and gets
 * commands 101, 501 and 108 as AT#CD, AT#PX and AT#CY, while port 1 gets nothing.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;

/** net.bt.start_goc=1: the bc6 module on port 50 at 921600, with BtModel's bc6 commands. */
@RunWith(HostRunner.class)
public class BtPc6Test {

	@Test
	public void bc6PortAndCommands() {
		SystemProperties.set("net.bt.start_goc", "1");
		Host.boot();
		Host.await("port 50 set up", () -> Host.file(50, "setup").equals("921600 8 N 1\n"));
		Host.btWrite(101, "");
		Host.btWrite(501, "");
		Host.btWrite(108, "");
		Host.await("bc6 commands", () -> Host.file(50, "out").equals("AT#CD\r\nAT#PX\r\nAT#CY\r\n"));
		assertEquals("", Host.file(1, "out"));
	}
}
