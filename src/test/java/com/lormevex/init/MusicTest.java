/*
 * Sends media-start and navi-voice broadcasts and checks what follows on the MCU port, the
 * Bluetooth port, the broadcasts and the music stream volume.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lormevex.init.service.InitDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 19: a new player pauses the previous one; navi's voice ducks the music and tells the MCU. */
@RunWith(HostRunner.class)
public class MusicTest {

	@Test
	public void playersAndNaviVoice() {
		Host.boot();
		media("com.lormevex.music");
		Host.awaitOut(2, "5A A5 03 06 43 B4");
		// The first start also writes AT#VA to port 1.
		Host.await("BT muted", () -> Host.file(1, "out").contains("AT#VA\r\n"));
		media("com.example.player");
		Host.awaitSent("com.musicplayer.pause");
		// Two frames after two starts show that the second player's start sends the 0x06 43 frame
		// again.
		assertEquals(2, Host.count(2, "5A A5 03 06 43 B4"));

		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		voice("play");
		Host.awaitOut(2, "5A A5 03 33 01 C9");
		// While navi speaks, the music stream sits at InitDeviceService.volume minus 4, and stop
		// returns it to that value.
		assertEquals(InitDeviceService.volume - 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		voice("stop");
		Host.awaitOut(2, "5A A5 03 33 00 CA");
		assertEquals(InitDeviceService.volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private static void media(String name) {
		// MEDIANAME names the player that started.
		Intent intent = new Intent("com.lormevex.action.music.mediastartplay");
		intent.putExtra("MEDIANAME", name);
		Host.app().sendBroadcast(intent);
	}

	private static void voice(String state) {
		Intent intent = new Intent("android.NaviOne.voiceprotocolarco");
		intent.putExtra("VOICEPROTOCOL", state);
		Host.app().sendBroadcast(intent);
	}
}
