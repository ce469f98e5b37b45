/*
 * Receives multimedia broadcasts but takes no action, because onReceive has an empty body.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 多媒体接受广播
 */
public class MediaReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
	}

}
