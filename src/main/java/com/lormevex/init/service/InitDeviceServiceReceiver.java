/*
 * Starts InitDeviceService for every broadcast it receives; the intent's action is never checked.
 */
package com.lormevex.init.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InitDeviceServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent bootintent = new Intent(context, InitDeviceService.class);
		bootintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(bootintent);
	}
}
