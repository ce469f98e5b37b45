package com.lormevex.init;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lormevex.model.Binary;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): does the host's part, as the car's Android does. It boots the app, starts the
 * service the receiver asks for, reports the launcher in front, and runs the main looper for
 * -Dseconds (60 when none is given), printing each broadcast the app sends, each activity it
 * starts and each toast it shows. Not a test: the plain test command does not run it.
 */
@RunWith(HostRunner.class)
public class HostStart {

	@Test
	public void run() {
		// Read before boot, so the run time includes the boot.
		long end = System.currentTimeMillis() + Integer.getInteger("seconds", 60) * 1000L;
		Host.boot();
		System.out.println("started; stand-in files in " + Host.DIR);
		int broadcasts = 0;
		int toasts = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
			// Prints only broadcasts added since the last pass.
			for (; broadcasts < sent.size(); broadcasts++) {
				System.out.println("broadcast " + describe(sent.get(broadcasts)));
			}
			Intent activity;
			// Each started activity is taken from the queue and printed once.
			while ((activity = shadowOf(Host.app()).getNextStartedActivity()) != null) {
				System.out.println("activity  " + activity.getComponent().flattenToShortString());
			}
			// Only a change in the count is seen, so several toasts in one pass print only the
			// latest.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				String text = ShadowToast.getTextOfLatestToast();
				// A toast with no text, such as one with its own view, prints as the volume panel.
				System.out.println("toast     " + (text != null ? text : "(volume panel)"));
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static String describe(Intent intent) {
		StringBuilder str = new StringBuilder(intent.getAction());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				str.append(' ').append(key).append('=')
						.append(value instanceof int[] ? new Binary((int[]) value).getString() : value);
			}
		}
		return str.toString();
	}
}
