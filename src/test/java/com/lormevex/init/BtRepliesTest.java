package com.lormevex.init;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 15: the module's reply becomes BtModel's state, a status frame and the connection-state
 * broadcast, which a receiver holding the Bluetooth permission gets, as it gets the reset's.
 */
@RunWith(HostRunner.class)
public class BtRepliesTest {

	@Test
	public void linkedReplyReachesTheMcu() {
		Host.boot();
		// Without the permission, the connection-state broadcast does not reach this receiver.
		shadowOf(Host.app()).grantPermissions(Manifest.permission.BLUETOOTH);
		List<Integer> states = new ArrayList<>();
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1));
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));

		Host.send(1, "IB");
		// The linked reply gives a status frame with data 01.
		Host.awaitOut(2, "5A A5 03 29 01 D3");
		Host.await("connected", () -> states.contains(BluetoothAdapter.STATE_CONNECTED));
		Host.btWrite(503, ""); // reset the module
		Host.await("disconnected", () -> states.contains(BluetoothAdapter.STATE_DISCONNECTED));
	}
}
