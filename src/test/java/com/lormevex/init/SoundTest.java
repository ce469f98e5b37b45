/*
 * Checks that media start and stop broadcasts each write a frame to port 2, and that the soundset
 * and cld.died broadcasts bring the music volume back to a default.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 13: media start and stop tell the MCU; soundset and cld.died reset the music volume. */
@RunWith(HostRunner.class)
public class SoundTest {

	@Test
	public void mediaFramesAndVolumeReset() {
		Host.boot();
		Host.app().sendBroadcast(new Intent("com.lormevex.action.media.start"));
		Host.awaitOut(2, "5A A5 69 00 97");
		Host.app().sendBroadcast(new Intent("com.lormevex.action.media.stop"));
		Host.awaitOut(2, "5A A5 69 01 96");

		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// Music is first set to 1 so the reset makes a visible change; both broadcasts run before
		// the single check, so this shows their joint effect.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		Host.app().sendBroadcast(new Intent("com.android.settings.soundset"));
		Host.app().sendBroadcast(new Intent("com.lormevex.action.cld.died"));
		Host.idle();
		assertEquals(AudioSystem.DEFAULT_STREAM_VOLUME[9], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
