/*
 * Registers a call-state listener with the telephony service on every broadcast except a new
 * outgoing call. The listener reports each call state change to the MCU as a six-element frame
 * whose element 3 is 0x37. Idle sends value 0, while off-hook and ringing both send value 1.
 * Element 5 is set so that elements 2 to 5 sum to zero.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lormevex.init.service.InitDeviceService;

/**
 * 电话接听过来的广播
 */
public class CallReceiver extends BroadcastReceiver {
	PhoneStateListener listener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				int WriteData0[] = new int[6];
				WriteData0[0] = 0x5A;
				WriteData0[1] = 0xA5;
				WriteData0[2] = 0x03;
				WriteData0[3] = 0x37;
				WriteData0[4] = 0;
				// For idle the last element is 0-3-55-0 = -58; the off-hook and ringing branches
				// below give 0-3-55-1 = -59.
				WriteData0[5] = 0 - WriteData0[2] - WriteData0[3] - WriteData0[4];
				InitDeviceService.WriteSyncPortToMcu(WriteData0,
						WriteData0.length);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				int WriteData[] = new int[6];
				WriteData[0] = 0x5A;
				WriteData[1] = 0xA5;
				WriteData[2] = 0x03;
				WriteData[3] = 0x37;
				WriteData[4] = 1;
				WriteData[5] = 0 - WriteData[2] - WriteData[3] - WriteData[4];
				InitDeviceService
						.WriteSyncPortToMcu(WriteData, WriteData.length);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				int WriteData1[] = new int[6];
				WriteData1[0] = 0x5A;
				WriteData1[1] = 0xA5;
				WriteData1[2] = 0x03;
				WriteData1[3] = 0x37;
				WriteData1[4] = 1;
				WriteData1[5] = 0 - WriteData1[2] - WriteData1[3] - WriteData1[4];
				InitDeviceService.WriteSyncPortToMcu(WriteData1,
						WriteData1.length);
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Outgoing-call broadcasts are skipped; any other action starts this listener receiving
		// call-state changes.
		if (!action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
}
