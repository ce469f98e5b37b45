/*
 * Feeds source frames (command 0x87) on port 2 and checks, for each source, which activity starts
 * and how many music-player pause broadcasts go with it.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.lormevex.init.service.InitDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 9: the MCU's source frame starts the source's activity, pausing the music player where it should. */
@RunWith(HostRunner.class)
public class SourceSwitchTest {

	@Test
	public void eachSourceStartsItsActivity() {
		Host.boot();
		// The back source at the end opens the app that was in front before, so the service must
		// have recorded one first.
		Host.await("the app in front seen", () -> InitDeviceService.beforePackageName != null);
		source(0x05, "com.lormevex.radio.activity/.MainActivity", 1);
		source(0x01, "com.lormevex.dvd/.CarDvdActivity", 1);
		source(0x03, "com.lormevex.usb/.activity.CarUsbActivity", 0);
		source(0x02, "com.lormevex.sd/.activity.CarSdActivity", 0);
		source(0x0B, "com.lormevex.auxx.activity/.CarAuxActivity", 1);
		source(0x10, "com.lormevex.ipod/.activity.CarIpodActivity", 1);
		source(0x0F, "com.lormevex.bt/.activity.BluetoothActivity", 1);
		source(0x48, "com.lormevex.canbus/.CanBus", 0);
		source(0x45, "com.android.settings/.Settings", 0);
		source(0x9A, "com.android.calibrate/.AndroidCalibrate", 0);
		source(0x49, "com.lormevex.music/.MusicplayerActivity", 0);
		// With no navi package installed the navi source opens NoNaviActivity; installing the
		// package named in net.emxx.navi.name makes the same frame open the navi app.
		source(0x12, "com.lormevex.init.service/.NoNaviActivity", 0);
		PackageInfo navi = new PackageInfo();
		navi.packageName = "cld.navi.c2556.mainframe";
		shadowOf(Host.app().getPackageManager()).installPackage(navi);
		source(0x12, "cld.navi.c2556.mainframe/.NaviMainActivity", 0);
		// back: the app that was in front before
		source(0x43, "com.android.Mylauncher2/.Launcher", 0);
	}

	/**
	 * Counting pause broadcasts before and after one frame keeps earlier sources out; the activity
	 * name is the message, so a failure names its source.
	 */
	private static void source(int source, String activity, int pauses) {
		int before = Host.sent("com.musicplayer.pause").size();
		Host.send(2, Host.mcu(0x87, source, 0));
		assertEquals(activity, Host.awaitActivity());
		assertEquals(activity, pauses, Host.sent("com.musicplayer.pause").size() - before);
	}
}
