/*
 * Checks that a phone-state broadcast sends the MCU the 0x37 frame with 00 while the call state is
 * idle, and that a ringing call state sends it with 01.
 */
package com.lormevex.init;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 14: the phone's call state reaches the MCU. */
@RunWith(HostRunner.class)
public class CallTest {

	@Test
	public void callStateFrames() {
		Host.boot();
		Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Host.awaitOut(2, "5A A5 03 37 00 C6");
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.awaitOut(2, "5A A5 03 37 01 C5");
	}
}
