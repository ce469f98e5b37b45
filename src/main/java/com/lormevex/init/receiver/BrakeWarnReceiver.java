/*
 * Handles a broadcast carrying an MCU frame. It stores under "brake" whether element 5 equals 1,
 * commits the change, then forwards the same frame unchanged to the MCU.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormevex.init.service.InitDeviceService;

/**
 * 刹车线接上广播
 */
public class BrakeWarnReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		int[] writedata = intent.getIntArrayExtra("McuWriteData");
		if(writedata[5] == 1){
			InitDeviceService.shareEditor.putBoolean("brake", true); 
		}else{
			InitDeviceService.shareEditor.putBoolean("brake", false); 
		}
		InitDeviceService.shareEditor.commit();

		InitDeviceService.WriteSyncPortToMcu(writedata,writedata.length);
	}
}
