package com.lormevex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lormevex.model.Binary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/** McuSerial's parsing: a split frame, an empty frame, noise, a lone 0x5A, 0x83 and the ordered 0x8D sub-codes. */
@RunWith(HostRunner.class)
public class McuFrameParsingTest {

	@Test
	public void framesFromTheByteStream() throws Exception {
		Host.boot();
		Map<Integer, Boolean> ordered = new HashMap<>();
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Index 5 of a key frame holds its sub-code.
				ordered.put(intent.getIntArrayExtra("McuReadData")[5], isOrderedBroadcast());
			}
		}, new IntentFilter("com.lormevex.device.McuReadKeyToApp"));

		// One frame split over two writes, with a pause so the reader gets the parts apart.
		Host.send(2, new int[] {0x5A, 0xA5, 0x03});
		Thread.sleep(200);
		// 0x79 is the checksum of 5A A5 03 82 02.
		Host.send(2, new int[] {0x82, 0x02, 0x79});
		// a frame of length 0; noise; a 5A that noise follows, then A5 and a frame's rest; 5A 5A A5 then a whole frame
		Host.send(2, new int[] {0x5A, 0xA5, 0x00, 0x11, 0xA5, 0x5A, 0x33, 0xA5, 0x02, 0x17, 0xE7, 0x5A, 0x5A, 0xA5, 0x03, 0x82, 0x03, 0x78});
		Host.send(2, Host.mcu(0x83, 0x01));
		// one at a time: Robolectric keeps a receiver's pending result on the receiver
		Host.send(2, Host.mcu(0x8D, 0, 0x11));
		Host.await("the first key frame", () -> ordered.size() == 1);
		Host.send(2, Host.mcu(0x8D, 0, 0x12));
		Host.await("the second key frame", () -> ordered.size() == 2);

		// Of all the bytes above, only two 0x82 frames come through. The empty frame, the noise
		// and the lone 5A produce nothing.
		assertEquals(List.of("5A A5 03 82 02 79", "5A A5 03 82 03 78", "5A A5 04 8D 00 11 5E", "5A A5 04 8D 00 12 5D"), frames());
		// Sub-code 0x11 is sent as an ordered broadcast and 0x12 as a plain one.
		assertTrue(ordered.get(0x11));
		assertFalse(ordered.get(0x12));
	}

	/** Each frame the app broadcast, as hex. */
	private static List<String> frames() {
		List<Intent> all = shadowOf(Host.app()).getBroadcastIntents();
		List<String> frames = new ArrayList<>();
		synchronized (all) {
			for (Intent intent : all) {
				if (intent.hasExtra("McuReadData")) {
					frames.add(new Binary(intent.getIntArrayExtra("McuReadData")).getString());
				}
			}
		}
		return frames;
	}
}
