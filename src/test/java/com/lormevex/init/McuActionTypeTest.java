/*
 * Checks McuMessage.SetActionType's mapping from an MCU command to the action its frames are
 * broadcast with, as a plain JUnit test with no Android host.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lormevex.model.McuMessage;

import org.junit.Test;

/** McuMessage.SetActionType: which receivers get each MCU command. */
public class McuActionTypeTest {

	@Test
	public void commandsRouteToTheirActions() {
		// 0x86 maps to no action at all.
		assertNull(McuMessage.SetActionType(0x86));
		route("McuReadUartToSource", 0x87);
		route("McuReadUartToDeviceStatus", 0x82, 0xF0);
		route("McuReadUartToVideo", 0xF1);
		route("McuReadUartToRadio", 0xDD, 0x8F, 0xEF, 0x9F, 0x8C, 0xCC, 0x90);
		route("McuReadUartToAudioChange", 0x8A);
		route("McuReadUartToAudioInit", 0x89);
		route("McuReadKeyToApp", 0x8D);
		route("McuReadUartToCanBus", 0xB0, 0xB1);
		route("McuReadUartToCanBusDZ", 0xB5);
		route("McuReadUartToXingChe", 0xB6);
		route("McuReadUartToCanBusFKS", 0xB8);
		route("McuReadUartToCanBusGLOF", 0xE8);
		route("McuReadUartToSwc", 0xA2, 0xD2, 0xA5, 0xD5);
		route("McuReadUartToIpod", 0xE6);
		route("McuReadUartFromTYKT", 0xE7);
		route("McuReadUartFromSHGM", 0xF6);
		route("McuReadUartTOA9", 0xEA);
		// These commands, including -1 and 0x100, which lie outside a byte, all map to the generic
		// McuReadUart action.
		route("McuReadUart", 0x83, 0x97, 0x15, 0x18, 0x14, 0x1A, 0x1B, -1, 0x100);
		// Three commands route outside the device actions: 0xF2 to settings, and 0x94 and 0x96 to
		// the upgrade action.
		assertEquals("com.lormevex.settings", McuMessage.SetActionType(0xF2));
		assertEquals("com.lormevex.mcu.upgrade", McuMessage.SetActionType(0x94));
		assertEquals("com.lormevex.mcu.upgrade", McuMessage.SetActionType(0x96));
	}

	private static void route(String action, int... commands) {
		for (int command : commands) {
			// The command in hex is the failure message, so a mismatch names the command that
			// routed wrong.
			assertEquals(Integer.toHexString(command), "com.lormevex.device." + action, McuMessage.SetActionType(command));
		}
	}
}
