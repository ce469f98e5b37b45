/*
 * Routes three broadcast actions to InitDeviceService. Bluetooth read data goes to its
 * ReadDataToBt, and Bluetooth write requests go to WriteSyncPortToBt. Bluetooth status messages
 * become a numeric code that is sent to the MCU in a six-element frame. Converting a status also
 * rebroadcasts the platform connection-state change, which needs the Context stored by onReceive,
 * so GetBtStatus and broadcastState only work after onReceive has run on this instance.
 */
package com.lormevex.init.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lormevex.init.service.InitDeviceService;
import com.lormevex.model.BtMessage;

/**
 * BT发送过来的指令，指令过滤
 */
public class BtReadReceiver extends BroadcastReceiver {
	/**
	 * Set on each onReceive so that broadcastState, called from the helper methods, has a context
	 * to send with.
	 */
	private Context context;

	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String actionStr = intent.getAction();
		if (actionStr.equals("com.lormevex.device.BtReadUart")) {
			ReadDataToBt(intent);
		} else if (actionStr.equals("com.lormevex.model.btsenddata")) {
			ReadDataToMcu(intent);
		} else if (actionStr.equals("com.lormevex.model.btwritedata")) {
			InitDeviceService.WriteSyncPortToBt(intent.getIntExtra("btwparam", 0), intent.getStringExtra("btlparam"));
		}
	}

	/**
	 * BTread指令
	 */
	public void ReadDataToBt(Intent intent) {
		Bundle extra = intent.getExtras();
		String readdata = extra.getString("BtReadData");
		int readcount = extra.getInt("BtReadData_NAMENUM");
		InitDeviceService.ReadDataToBt(readdata, readcount);
	}

	/**
	 * BTsend指令
	 */
	public void ReadDataToMcu(Intent intent) {
		Bundle extra = intent.getExtras();
		int BtStatus = extra.getInt("btwparam");
		String readdata = extra.getString("btlparam");
		// Only the status message type is handled here; any other btwparam value sends nothing.
		if (BtStatus == BtMessage.BTU_BT_STATUS) {
			int flag = GetBtStatus(readdata);
			// For code 4 the MCU receives two frames in order: first one with code 2, then the
			// same array rewritten with code 4.
			if (flag == 4) {
				int WriteData0[] = new int[6];
				WriteData0[0] = 0x5A;
				WriteData0[1] = 0xA5;
				WriteData0[2] = 0x03;
				WriteData0[3] = 0x29;
				WriteData0[4] = 2;
				// The last element is zero minus elements 2 to 4, so elements 2 to 5 sum to zero;
				// for code 2 it is 0-3-41-2 = -46.
				WriteData0[5] = 0 - WriteData0[2] - WriteData0[3]
						- WriteData0[4];
				InitDeviceService.WriteSyncPortToMcu(WriteData0,
						WriteData0.length);
				// The array is reused, so element 5 must be recomputed after element 4 changes,
				// giving 0-3-41-4 = -48.
				WriteData0[4] = flag;
				WriteData0[5] = 0 - WriteData0[2] - WriteData0[3]
						- WriteData0[4];
				InitDeviceService.WriteSyncPortToMcu(WriteData0,
						WriteData0.length);
			} else {
				int WriteData0[] = new int[6];
				WriteData0[0] = 0x5A;
				WriteData0[1] = 0xA5;
				WriteData0[2] = 0x03;
				WriteData0[3] = 0x29;
				WriteData0[4] = flag;
				WriteData0[5] = 0 - WriteData0[2] - WriteData0[3]
						- WriteData0[4];
				InitDeviceService.WriteSyncPortToMcu(WriteData0,
						WriteData0.length);
			}
		}
	}

	/**
	 * 蓝牙状态字符串转换为状态码，并广播连接状态
	 */
	public int GetBtStatus(String readdata) {
		// An unrecognized string keeps status 0 and broadcasts nothing, while BT_UNLINK also
		// yields 0 but broadcasts disconnected; every other recognized string reports connected.
		int status = 0;
		if (readdata.equals("BT_UNLINK")) {
			status = 0;
			broadcastState(BluetoothAdapter.STATE_DISCONNECTED);
		} else if (readdata.equals("BT_LINKED")) {
			status = 1;
			broadcastState(BluetoothAdapter.STATE_CONNECTED);
		} else if (readdata.equals("BT_TALKING")) {
			status = 4;
			broadcastState(BluetoothAdapter.STATE_CONNECTED);
		} else if (readdata.equals("BT_DAILING")) {
			broadcastState(BluetoothAdapter.STATE_CONNECTED);
			status = 3;
		} else if (readdata.equals("BT_INCOMING")) {
			status = 2;
			broadcastState(BluetoothAdapter.STATE_CONNECTED);
		} else if (readdata.equals("BT_TALKEXIT")) {
			status = 5;
			broadcastState(BluetoothAdapter.STATE_CONNECTED);
		}
		return status;
	}

	/**
	 * Sends the platform connection-state-changed action with the given state, delivered only to
	 * receivers holding the Bluetooth permission.
	 */
	private void broadcastState(int newState) {
		Intent stateChangeIntent = new Intent(
				BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		stateChangeIntent.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
				newState);
		context.sendBroadcast(stateChangeIntent, android.Manifest.permission.BLUETOOTH);
	}
}
