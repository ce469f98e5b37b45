/*
 * Reacts to MCU frames whose element 3 is the radio-key command, choosing an action by element 5.
 * Value 1 broadcasts a shutdown action and opens the shutdown dialog activity. Value 0x99 sends a
 * fixed frame back to the MCU. Value 0x94 starts an external voice recognition activity half a
 * second later. Other frames are ignored.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lormevex.init.service.InitDeviceService;
import com.lormevex.init.volume.ShutDownDialogActivity;
import com.lormevex.model.McuMessage;

/**
 * 关机监听广播
 */
public class ShutDownReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle extra = intent.getExtras();
		int[] mcudata = extra.getIntArray("McuReadData");
		if (mcudata[3] == McuMessage.SERIAL_MCU_RADIO_KEY && mcudata[5] == 1) {
			Intent mIntent = new Intent("com.lormevex.shutdown");
			context.sendBroadcast(mIntent);
			Intent it = new Intent(Intent.ACTION_VIEW);
			// A receiver context is not an activity, so the new-task flag is needed to start one
			// from here.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setClass(context, ShutDownDialogActivity.class);
			context.startActivity(it);
		} else if (mcudata[3] == McuMessage.SERIAL_MCU_RADIO_KEY && mcudata[5] == 0x99) {
			int WriteData0[] = new int[6];
			WriteData0[0] = 0x5A;
			WriteData0[1] = 0xA5;
			WriteData0[2] = 0x03;
			WriteData0[3] = 0x0C;
			WriteData0[4] = 0xC1;
			// The last element makes elements 2 to 5 sum to zero: 0-3-12-193 = -208.
			WriteData0[5] = 0 - WriteData0[2] - WriteData0[3] - WriteData0[4];
			InitDeviceService.WriteSyncPortToMcu(WriteData0, WriteData0.length);
		} else if (mcudata[3] == McuMessage.SERIAL_MCU_RADIO_KEY && mcudata[5] == 0x94) {
			// The Handler binds to the looper of the thread running onReceive, and the captured
			// final context starts the activity 500 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent();
					ComponentName comName = new ComponentName(
							"com.google.android.voicesearch",
							"com.google.android.voicesearch.RecognitionActivity");
					i.setComponent(comName);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}, 500);
		}
	}
}
