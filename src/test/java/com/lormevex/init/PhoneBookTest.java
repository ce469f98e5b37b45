/*
 * Drives the phone-book and call-list flows through port 1 and checks the order of the list
 * notifications they raise, showing that each "PC" end line closes both lists.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 17: the phone book and a call list are asked for, listed entry by entry and ended. */
@RunWith(HostRunner.class)
public class PhoneBookTest {

	@Test
	public void bookAndCallsListed() {
		Host.boot();
		Host.btWrite(501, null);
		Host.await("AT#PA", () -> Host.file(1, "out").contains("AT#PA\r\n"));
		Host.send(1, "PB0111Alice13800138000");
		Host.send(1, "PC");
		Host.await("the book's end", () -> Host.notified().contains("5102 "));

		Host.send(1, "IB");
		Host.await("linked", () -> Host.notified().contains("1101 BT_LINKED"));
		Host.btWrite(401, "CALLS_IN");
		Host.await("AT#PI", () -> Host.file(1, "out").contains("AT#PI\r\n"));
		Host.send(1, "PD13900139000");
		Host.send(1, "PC");
		// An earlier "4102 " from the book's end already exists, so a plain contains would pass at
		// once; this waits for a "4102 " placed after the first "4101 ".
		Host.await("the calls' end", () -> Host.notified().lastIndexOf("4102 ") > Host.notified().indexOf("4101 "));

		List<String> lists = new ArrayList<>();
		for (String n : Host.notified()) {
			if (n.matches("(5101|5103|5102|4101|4103|4102) .*")) {
				lists.add(n);
			}
		}
		assertEquals(List.of("5101 ", "5103 0111Alice13800138000", "4102 ", "5102 ",
				"4101 ", "4103 13900139000", "4102 ", "5102 "), lists);
	}
}
