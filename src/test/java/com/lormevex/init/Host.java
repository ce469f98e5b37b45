package com.lormevex.init;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.lormevex.init.service.InitDeviceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the car does, and reads and writes the serialserver stand-in's files.
 * The service starts once in each JVM: its serial readers never stop.
 */
public class Host {
	/**
	 * SERIALSERVER_DIR must be set; if it is not, new File(null) throws NullPointerException.
	 */
	public static final File DIR = new File(System.getenv("SERIALSERVER_DIR"));

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Boot broadcast, then the service that the receiver asked for, created and started, on a
	 * host that has what a car's Android has: the sound-effects setting on and the launcher in front.
	 */
	public static InitDeviceService boot() {
		DIR.mkdirs();
		// Files from an earlier test are removed, so file() and count() see only this boot's
		// output.
		for (File f : DIR.listFiles()) {
			f.delete();
		}
		// Set before boot so the service finds them as it starts.
		Settings.System.putInt(app().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
		front("com.android.Mylauncher2", "com.android.Mylauncher2.Launcher");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot receiver runs here and asks for the service, which getNextStartedService then
		// returns.
		idle();
		Intent started = shadowOf(app()).getNextStartedService();
		// startId 1; a later onStartCommand should pass a higher one, as GpsTimeTest passes 2.
		return Robolectric.buildService(InitDeviceService.class, started).create().startCommand(0, 1).get();
	}

	/**
	 * The app that ActivityManager reports in front. The list that getRunningTasks returns is
	 * changed in place, never empty, as the service's watch thread reads it all the time.
	 */
	public static void front(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		List<ActivityManager.RunningTaskInfo> tasks =
				((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		// Adding before trimming means a reader never finds the list empty.
		tasks.add(0, task);
		while (tasks.size() > 1) {
			tasks.remove(1);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An MCU frame: 5A A5, the length, the command, the data and the checksum. */
	public static int[] mcu(int cmd, int... data) {
		// 5 is the two header bytes, length, command and checksum.
		int[] frame = new int[data.length + 5];
		frame[0] = 0x5A;
		frame[1] = 0xA5;
		// The length counts the command, the data and the checksum: 3 for one data byte.
		frame[2] = data.length + 2;
		frame[3] = cmd;
		int sum = frame[2] + cmd;
		for (int i = 0; i < data.length; i++) {
			frame[i + 4] = data[i];
			sum += data[i];
		}
		// The checksum makes length + command + data + checksum a multiple of 256. For mcu(0x82,
		// 0x01): 3 + 0x82 + 1 = 0x86, and -0x86 & 0xFF = 0x7A.
		frame[frame.length - 1] = -sum & 0xFF;
		return frame;
	}

	/** What port N reads: bytes written into ttyS<N>.in. */
	public static void send(int port, byte[] data) {
		// Each call overwrites the file rather than appending.
		try (FileOutputStream in = new FileOutputStream(new File(DIR, "ttyS" + port + ".in"))) {
			in.write(data);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void send(int port, int[] frame) {
		byte[] data = new byte[frame.length];
		for (int i = 0; i < frame.length; i++) {
			// Only the low 8 bits of each value are written.
			data[i] = (byte) frame[i];
		}
		send(port, data);
	}

	/** A Bluetooth module's line, CR LF added. */
	public static void send(int port, String line) {
		// Uses the default charset, which matches the bytes only for ASCII lines.
		send(port, (line + "\r\n").getBytes());
	}

	/** Everything the app wrote to ttyS<N>.<ext>, as text. */
	public static String file(int port, String ext) {
		File f = new File(DIR, "ttyS" + port + "." + ext);
		try {
			// ISO-8859-1 turns each byte into one char from 0 to 255, so out() can print the chars
			// back as bytes.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Everything the app wrote to port N, as hex, each byte after a space. */
	public static String out(int port) {
		StringBuilder hex = new StringBuilder();
		for (char c : file(port, "out").toCharArray()) {
			// The space before each byte lets count() match whole bytes only.
			hex.append(String.format(" %02X", (int) c));
		}
		return hex.toString();
	}

	/** How often port N has been written the frame (hex) since the boot. */
	public static int count(int port, String frame) {
		// The limit -1 keeps a trailing empty piece, so a frame at the very end is still counted.
		// Overlapping matches are not counted.
		return out(port).split(" " + frame, -1).length - 1;
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds: ten seconds at most. */
	public static void await(String what, Supplier<Boolean> condition) {
		// A wall-clock deadline, because the app's serial threads run in real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.get()) {
			if (System.currentTimeMillis() > end) {
				fail("still waiting for " + what);
			}
			// The looper's clock moves on by as much as the thread sleeps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs anything the condition's own work has queued.
		idle();
	}

	/** Waits until port N has been written the frame (hex) since the boot. */
	public static void awaitOut(int port, String frame) {
		await(frame + " on port " + port, () -> count(port, frame) > 0);
	}

	/** The broadcasts that the app has sent with this action. */
	public static List<Intent> sent(String action) {
		List<Intent> all = shadowOf(app()).getBroadcastIntents();
		List<Intent> found = new ArrayList<>();
		// App threads add broadcasts while this reads, so iteration holds the list's lock.
		synchronized (all) {
			for (Intent intent : all) {
				if (action.equals(intent.getAction())) {
					found.add(intent);
				}
			}
		}
		return found;
	}

	/** Waits for a broadcast with this action and returns the latest. */
	public static Intent awaitSent(String action) {
		await("a broadcast " + action, () -> !sent(action).isEmpty());
		List<Intent> found = sent(action);
		return found.get(found.size() - 1);
	}

	/** Another app's Bluetooth command, as the btwritedata broadcast. */
	public static void btWrite(int code, String param) {
		Intent intent = new Intent("com.lormevex.model.btwritedata");
		intent.putExtra("btwparam", code);
		intent.putExtra("btlparam", param);
		app().sendBroadcast(intent);
	}

	/** BtModel's notifications (btsenddata) so far, "code param". */
	public static List<String> notified() {
		List<String> all = new ArrayList<>();
		for (Intent intent : sent("com.lormevex.model.btsenddata")) {
			all.add(intent.getIntExtra("btwparam", 0) + " " + intent.getStringExtra("btlparam"));
		}
		return all;
	}

	/** Waits for the next activity that the app starts and returns its component, short form. */
	public static String awaitActivity() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes what it returns, so each activity is reported once.
		await("an activity", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0].getComponent().flattenToShortString();
	}
}
