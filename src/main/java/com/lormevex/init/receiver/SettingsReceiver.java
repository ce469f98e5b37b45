/*
 * Handles three settings actions. The main action takes a frame and either forwards it to the MCU
 * for a few command patterns or applies it locally as screen brightness, brake state and a
 * gpsSound system value. The navi action stores a navigation choice and publishes its first field
 * as a system property. The sleep action forwards its frame to the MCU. setBrightness relies on
 * the Context saved by onReceive.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.Toast;

import com.lormevex.init.service.InitDeviceService;
import com.lormevex.init.service.R;

/**
 *设置发送数据，写入mcu
 */
public class SettingsReceiver extends BroadcastReceiver {

	/**
	 * Static so that the static setBrightness can use the context from the latest broadcast.
	 */
	private static Context mContext;
	/**
	 * Offset added to the frame's brightness value, so a value of 0 yields brightness 30.
	 */
	private static final int MINIMUM_BACKLIGHT = 30;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (intent.getAction().equals("com.lormevex.settings")) {
			int writedata[] = intent.getIntArrayExtra("McuWriteData");
			// Accepts the frame under either extra name, preferring McuWriteData; with neither
			// present the action does nothing.
			if (writedata == null) {
				writedata = intent.getIntArrayExtra("McuReadData");
			}
			if (writedata != null) {
				if (writedata[3] == 0x38) {
					InitDeviceService.WriteSyncPortToMcu(writedata,
							writedata.length);
				} else if (writedata[3] == 0x0C && writedata[4] == 0xA4
						&& writedata[5] == 1) {
					InitDeviceService.WriteSyncPortToMcu(writedata,
							writedata.length);
				} else if (writedata[3] == 0x18 && writedata[4] == 0x12) {
					InitDeviceService.WriteSyncPortToMcu(writedata,
							writedata.length);
				} else {
					// Any other frame is read as a settings record of at least nine elements:
					// element 4 is brightness above the minimum, element 6 the brake flag and
					// element 8 the gpsSound value; element 4 = 100 sets brightness 130.
					setBrightness(MINIMUM_BACKLIGHT + writedata[4]);
					setBrake(writedata[6]);
					Settings.System.putInt(mContext.getContentResolver(),
							"gpsSound", writedata[8]);
				}
			}
		} else if (intent.getAction().equals("com.lormevex.settings.navi")) {
			String navidata = intent.getStringExtra("navi");
			// An empty string is ignored; a non-empty value is stored whole, and only its part
			// before the first "&" becomes the property, so "a.b&x" sets "a.b".
			if (!navidata.equals("")) {
				InitDeviceService.shareEditor.putString("navi", navidata);
				InitDeviceService.shareEditor.commit();
				String package_value = navidata.split("&")[0];
				SystemProperties.set("net.emxx.navi.name", package_value);
				Toast.makeText(context,
						context.getResources().getString(R.string.setsuccess),
						Toast.LENGTH_SHORT).show();
			}
		} else if (intent.getAction().equals("com.lormevex.settings.sleep")) {
			int writedata[] = intent.getIntArrayExtra("McuWriteData");
			InitDeviceService.WriteSyncPortToMcu(writedata, writedata.length);
		}
	}

	public static void setBrightness(int brightness) {
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	/**
	 * Stores true under "brake" only when the value is 1, false for anything else, and commits
	 * immediately.
	 */
	private void setBrake(int brake) {
		if (brake == 1) {
			InitDeviceService.shareEditor.putBoolean("brake", true);
		} else {
			InitDeviceService.shareEditor.putBoolean("brake", false);
		}
		InitDeviceService.shareEditor.commit();
	}
}
