package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 15: the module's reply becomes BtModel's state, a status frame and the connection-state broadcast. */
@RunWith(HostRunner.class)
public class BtRepliesTest {

	@Test
	public void linkedReplyReachesTheMcu() {
		Host.boot();
		Host.send(1, "IB");
		Host.awaitOut(2, "5A A5 03 29 01 D3");
		assertEquals(BluetoothAdapter.STATE_CONNECTED, Host.awaitSent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1));
	}
}
