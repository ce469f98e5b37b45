/*
 * Runs the MCU upgrade on a 300-byte file and checks that a wrong reply (0x96 with 0x01) makes the
 * service resend the same block, while 0x00 moves on.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The MCU upgrade resends a block the MCU got wrong, and gives up after more than ten in a row. */
@RunWith(HostRunner.class)
public class UpgradeResendTest {

	@Test
	public void resendThenFail() throws Exception {
		byte[] data = UpgradeTest.upgradeFile(300);
		try {
			Host.boot();
			Host.app().sendBroadcast(new Intent("com.lormevex.updateFile"));
			Host.awaitOut(2, "5A A5 02 14 EA");
			Host.send(2, Host.mcu(0x94));
			Host.awaitOut(2, UpgradeTest.block(data, 0));
			Host.send(2, Host.mcu(0x96, 0x01));
			Host.await("block 0 again", () -> Host.count(2, UpgradeTest.block(data, 0)) == 2);
			Host.send(2, Host.mcu(0x96, 0x00));
			Host.awaitOut(2, UpgradeTest.block(data, 1));
			for (int wrong = 1; wrong <= 11; wrong++) {
				assertEquals(0, Host.count(2, "5A A5 02 65 99"));
				Host.send(2, Host.mcu(0x96, 0x01));
				// Block 1 was sent once before the loop, so after the nth wrong reply it has gone
				// out n + 1 times; the eleventh still gets its resend before the fail frame.
				int sent = wrong + 1;
				Host.await("resend " + wrong, () -> Host.count(2, UpgradeTest.block(data, 1)) == sent);
			}
			Host.awaitOut(2, "5A A5 02 65 99");
		} finally {
			UpgradeTest.FROM.delete();
		}
	}
}
