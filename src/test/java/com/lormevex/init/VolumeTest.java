/*
 * Checks that both MCU volume commands mute the music and restore it to its earlier level, and
 * that a volume frame of another shape shows the volume toast.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the MCU's volume frames mute and restore the music, or show the volume toast. */
@RunWith(HostRunner.class)
public class VolumeTest {

	@Test
	public void muteThenRestoreBringsBackTheMusicVolume() {
		Host.boot();
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		for (int cmd : new int[] {0x8A, 0x89}) { // MainVolumeReceiver, VolumeReceiver
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
			audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
			Host.send(2, Host.mcu(cmd, 1, 0));
			Host.await("music muted", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
			Host.send(2, Host.mcu(cmd, 1, 1));
			Host.await("music restored", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 0);
			// Restoring returns the 9 set before muting, not some default.
			assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}

		Host.send(2, Host.mcu(0x89, 0, 1, 7, 30));
		// The count covers every toast so far, so the mute and restore frames above showed none.
		Host.await("volume toast", () -> ShadowToast.shownToastCount() == 1);
	}
}
