package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 11: the MCU's key frames shut down, answer the MCU and open voice search. */
@RunWith(HostRunner.class)
public class KeysTest {

	@Test
	public void shutdownAnswerAndVoiceSearch() {
		Host.boot();
		// Sub-code 0x01 shuts down.
		Host.send(2, Host.mcu(0x8D, 0, 0x01));
		Host.awaitSent("com.lormevex.shutdown");
		assertEquals("com.lormevex.init.service/com.lormevex.init.volume.ShutDownDialogActivity", Host.awaitActivity());

		Host.send(2, Host.mcu(0x8D, 0, 0x99));
		// Sub-code 0x99 is answered with this frame.
		Host.awaitOut(2, "5A A5 03 0C C1 30");

		// Sub-code 0x94 opens voice search.
		Host.send(2, Host.mcu(0x8D, 0, 0x94));
		assertEquals("com.google.android.voicesearch/.RecognitionActivity", Host.awaitActivity());
	}
}
