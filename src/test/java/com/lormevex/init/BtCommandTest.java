/*
 * Checks that a btwritedata broadcast with code 301 makes the app write AT#MA, ended by CR LF, to
 * port 1's output.
 */
package com.lormevex.init;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 16: another app's Bluetooth command reaches the module. */
@RunWith(HostRunner.class)
public class BtCommandTest {

	@Test
	public void btwritedataWritesItsCommand() {
		Host.boot();
		Intent play = new Intent("com.lormevex.model.btwritedata");
		play.putExtra("btwparam", 301);
		Host.app().sendBroadcast(play);
		Host.await("AT#MA on port 1", () -> Host.file(1, "out").contains("AT#MA\r\n"));
	}
}
