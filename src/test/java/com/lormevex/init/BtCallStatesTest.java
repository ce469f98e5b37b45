package com.lormevex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormevex.model.BtModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** BtModel's call states on a bc5 module: a call rung, answered and hung up, then one rung and rejected, one ended by IH. */
@RunWith(HostRunner.class)
public class BtCallStatesTest {

	@Test
	public void answeredThenRejectedCall() {
		Host.boot();
		Host.btWrite(101, ""); // not linked: a bc5 module is not told to disconnect
		Host.send(1, "IB");
		ring("ID0113800138000", 1);
		// The state while ringing, once the number has followed IT.
		assertEquals(10, BtModel.currBtstatu);
		assertTrue(Host.notified().contains("1102 13800138000"));
		// Answers the call; this is the AT#CE in the expected output.
		Host.btWrite(103, "");
		Host.send(1, "IG");
		Host.await("talking", () -> Host.notified().contains("1101 BT_TALKING"));
		// Code 105 writes AT#CG during a talk but AT#CF while still ringing, as the out file below
		// shows.
		Host.btWrite(105, "");
		Host.send(1, "IF");
		Host.await("answered call ended", () -> Host.notified().contains("4103 IGIF"));
		assertEquals(0, BtModel.currBtstatu);

		ring("ID0113900139000", 2);
		Host.btWrite(105, "");
		Host.send(1, "IF");
		Host.await("rejected call ended", () -> Host.notified().contains("4103 IF"));

		// The baud probe writes AT#BR whatever the call state, so those lines are dropped before
		// comparing.
		assertEquals("AT#CE\r\nAT#CG\r\nAT#CF\r\n", Host.file(1, "out").replace("AT#BR\r\n", ""));
		List<String> ends = new ArrayList<>();
		for (String n : Host.notified()) {
			if (n.startsWith("4103 ")) {
				ends.add(n);
			}
		}
		// Each 4103 notice in the order it was sent. The second call was never answered, so it
		// ends with IF only.
		assertEquals(List.of("4103 BT_TALKING", "4103 IGIF", "4103 IF"), ends);
		// status frames: linked 1, incoming 2, talking 2 then 4, talk over 5
		assertTrue(Host.out(2).contains(" 5A A5 03 29 01 D3 5A A5 03 29 02 D2 5A A5 03 29 02 D2 5A A5 03 29 04 D0 5A A5 03 29 05 CF"));

		ring("ID0113700137000", 3);
		Host.send(1, "IH"); // the talk ends without IF
		// notified() holds everything since boot, so the third call's exit is the third
		// BT_TALKEXIT.
		Host.await("talk exit", () -> Host.notified().stream().filter("1101 BT_TALKEXIT"::equals).count() == 3);
		assertEquals(0, BtModel.currBtstatu);
	}

	/**
	 * Waits for the times-th BT_INCOMING, because earlier calls' notices are still in the list.
	 */
	private static void ring(String number, int times) {
		Host.send(1, "IT");
		Host.send(1, number);
		Host.await("ringing", () -> Host.notified().stream().filter("1101 BT_INCOMING"::equals).count() == times);
	}
}
