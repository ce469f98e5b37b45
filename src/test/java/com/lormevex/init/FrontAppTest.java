package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 20: the app in front is watched: a foreign app, navi, then the next launcher. */
@RunWith(HostRunner.class)
public class FrontAppTest {

	@Test
	public void frontAppFrames() {
		Host.boot();
		Host.front("com.example.game", "com.example.game.Main");
		// Any app that is neither navi nor the launcher gets this frame.
		Host.awaitOut(2, "5A A5 03 06 98 5F");
		Host.front("cld.navi.c2556.mainframe", "cld.navi.c2556.mainframe.NaviMainActivity");
		Host.awaitOut(2, "5A A5 03 06 12 E5");
		Host.front("com.gtp.nextlauncher.os", "com.gtp.nextlauncher.os.Launcher");
		// The launcher in front gives a frame with another command.
		Host.awaitOut(2, "5A A5 05 03 00 00 01 F7");
		// The foreign app's frame is written once, not on every look at the front app.
		assertEquals(1, Host.count(2, "5A A5 03 06 98 5F"));
	}
}
