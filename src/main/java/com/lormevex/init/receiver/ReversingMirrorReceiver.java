/*
 * Stores 1 under "reversing_mirror" when element 5 of the incoming frame is 1, and 0 otherwise. It
 * commits the change, then forwards the same frame unchanged to the MCU.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormevex.init.service.InitDeviceService;

/**
 * 倒车镜广播
 */
public class ReversingMirrorReceiver extends BroadcastReceiver{

	 @Override	
	public void onReceive(Context context, Intent intent) {
		 int[] writedata = intent.getIntArrayExtra("McuWriteData");
		 if(writedata[5] == 1){
			 InitDeviceService.shareEditor.putInt("reversing_mirror", 1); 
		 }else{
			 InitDeviceService.shareEditor.putInt("reversing_mirror", 0); 
		 }
		 InitDeviceService.shareEditor.commit();
		 InitDeviceService.WriteSyncPortToMcu(writedata,writedata.length);
	}
}
