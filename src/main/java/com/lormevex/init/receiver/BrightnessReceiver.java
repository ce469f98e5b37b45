/*
 * Forwards the int array from the "progress" extra to the MCU unchanged, passing the array's own
 * length as the count.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormevex.init.service.InitDeviceService;

/**
 * 亮度接受广播
 */
public class BrightnessReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int writedata[] = intent.getIntArrayExtra("progress");
		InitDeviceService.WriteSyncPortToMcu(writedata, writedata.length);
	}

}
