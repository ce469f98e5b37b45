/*
 * Translates audio-related broadcasts. Media start and stop each send a five-element MCU frame
 * that differs only in element 3. The sound-settings action saves a default stream volume into
 * InitDeviceService.volume. The cld.died action restores the music stream to that saved volume.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.Process;

import com.lormevex.init.service.InitDeviceService;

/**
 * 声音监听广播
 */
public class SoundReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.lormevex.action.media.start")) {
			int a[] = new int[5];
			a[0] = 0x5A;
			a[1] = 0xA5;
			a[2] = 0x69;
			a[3] = 0x00;
			// The last element makes elements 2 to 4 sum to zero: 0-105-0 = -105 here and 0-105-1
			// = -106 for stop.
			a[4] = 0 - a[2] - a[3];
			InitDeviceService.WriteSyncPortToMcu(a, 5);

		} else if (action.equals("com.lormevex.action.media.stop")) {
			int a[] = new int[5];
			a[0] = 0x5A;
			a[1] = 0xA5;
			a[2] = 0x69;
			a[3] = 0x01;
			a[4] = 0 - a[2] - a[3];
			InitDeviceService.WriteSyncPortToMcu(a, 5);

		} else if (action.equals("com.android.settings.soundset")) {
			// Reads entry 9 of the platform default stream volume table; this saved value is
			// applied later when cld.died arrives.
			InitDeviceService.volume = AudioSystem.DEFAULT_STREAM_VOLUME[9];
		} else if (action.equals("com.lormevex.action.cld.died")) {
			AudioManager mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Flags 0 apply the volume without showing volume UI or playing feedback.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					InitDeviceService.volume, 0);
		} else if (action.equals("com.lormevex.action.cld.died")) {
			Process.killProcess(Process.myPid());
		}
	}
}
