/*
 * Filters MCU frames delivered by broadcast. For the MCU read action, frames whose element 3
 * matches one of a few command values are written back to the MCU unchanged. A version frame is
 * turned into a string and stored in shared preferences, and other commands are dropped. Any other
 * action forwards the frame using the length given in the extras. setBrightness uses the Context
 * saved by the latest onReceive, so it only works after a broadcast has arrived.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;

import com.lormevex.init.service.InitDeviceService;
import com.lormevex.init.service.R;
import com.lormevex.model.McuMessage;

/**
 * mcu发送过来的指令，指令过滤
 */
public class McuWriteReceiver extends BroadcastReceiver {
	/**
	 * Static so the static setBrightness can reach the context saved by the latest onReceive.
	 */
	private static Context m_context;
	public static int bright_level_00 = 00;
	public static int bright_level_30 = 30;
	public static int bright_level_3 = 135;
	private int bright_level_2 = 100;

	public static int current_level = bright_level_3;
	AudioManager mAudioManager;
	int lowerVolume = 7;

	@Override
	public void onReceive(Context context, Intent intent) {
		m_context = context;
		String intentmsg = intent.getAction();
		Bundle extra = intent.getExtras();
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The frame is read from McuReadData first, falling back to McuWriteData when that extra
		// is absent.
		int[] McuWriteData = extra.getIntArray("McuReadData");
		if (McuWriteData == null) {
			McuWriteData = extra.getIntArray("McuWriteData");
		}
		if (intentmsg.equals("com.lormevex.device.McuReadUart")) {
			if (McuWriteData[3] == 0x18) {
				InitDeviceService
						.WriteSyncPortToMcu(McuWriteData, McuWriteData.length);
			} else if (McuWriteData[3] == 0x14) {
				InitDeviceService
						.WriteSyncPortToMcu(McuWriteData, McuWriteData.length);
			} else if (McuWriteData[3] == 0x1A) {
				InitDeviceService
						.WriteSyncPortToMcu(McuWriteData, McuWriteData.length);
			} else if (McuWriteData[3] == McuMessage.SERIAL_MCU_VERSION) {
				// Elements 4 to 8 are joined as decimal text with no separator, then the version
				// string resource is added between underscores; elements 1,2,0,3,5 give the prefix
				// 12035_.
				String version = String.valueOf(McuWriteData[4])
						+ String.valueOf(McuWriteData[5])
						+ String.valueOf(McuWriteData[6])
						+ String.valueOf(McuWriteData[7])
						+ String.valueOf(McuWriteData[8]) + "_"
						+ context.getResources().getString(R.string.version)
						+ "_";
				// A failure while storing is caught and printed, so the receiver still returns
				// normally.
				try {
					InitDeviceService.shareEditor.putString("version", version);
					InitDeviceService.shareEditor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (McuWriteData[3] == 0x1B) {
				InitDeviceService
						.WriteSyncPortToMcu(McuWriteData, McuWriteData.length);
			}
		} else {
			// The count passed is the McuWriteDataLen extra, not the array length; a missing extra
			// gives 0.
			int McuWriteDataLen = extra.getInt("McuWriteDataLen");
			InitDeviceService.WriteSyncPortToMcu(McuWriteData,
					McuWriteDataLen);
		}
	}

	/**
	 * Writes the system screen brightness setting through m_context, which must already have been
	 * set by onReceive.
	 */
	public static void setBrightness(int brightness) {
		Settings.System.putInt(m_context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
}
