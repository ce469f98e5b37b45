package com.lormevex.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 4: a frame on port 2 becomes a broadcast of its bytes, the action chosen by its command. */
@RunWith(HostRunner.class)
public class McuFramesInTest {

	@Test
	public void frameBecomesBroadcast() {
		Host.boot();
		Host.send(2, Host.mcu(0x82, 0x01));
		Intent intent = Host.awaitSent("com.lormevex.device.McuReadUartToDeviceStatus");
		// The whole frame is broadcast, header and checksum included.
		assertArrayEquals(new int[] {0x5A, 0xA5, 0x03, 0x82, 0x01, 0x7A}, intent.getIntArrayExtra("McuReadData"));
		// The length counts every byte of the frame.
		assertEquals(6, intent.getIntExtra("McuReadDataLen", 0));
	}
}
