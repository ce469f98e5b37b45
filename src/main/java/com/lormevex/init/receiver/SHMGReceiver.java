/*
 * Forwards the int array from the McuWriteData extra to the MCU unchanged, passing the array's own
 * length as the count.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormevex.init.service.InitDeviceService;

/**
 * shmg发送数据，写入mcu
 */
public class SHMGReceiver extends BroadcastReceiver{

	 @Override	
	public void onReceive(Context context, Intent intent) {
		 int[] writedata = intent.getIntArrayExtra("McuWriteData");
		 InitDeviceService.WriteSyncPortToMcu(writedata,writedata.length);
	}
}
