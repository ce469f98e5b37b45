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
import java.util.Collections;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the car does, and reads and writes the serialserver stand-in's files.
 * The service starts once in each JVM: its serial readers never stop.
 */
public class Host {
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
		for (File f : DIR.listFiles()) {
			f.delete();
		}
		Settings.System.putInt(app().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
		front("com.android.Mylauncher2", "com.android.Mylauncher2.Launcher");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app()).getNextStartedService();
		return Robolectric.buildService(InitDeviceService.class, started).create().startCommand(0, 1).get();
	}

	/** The app that ActivityManager reports in front. */
	public static void front(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hex such as "5A A5 02 17 E7" as bytes. */
	public static byte[] bytes(String hex) {
		String[] parts = hex.trim().split("\\s+");
		byte[] b = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			b[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return b;
	}

	/** An MCU frame: 5A A5, the length, the command, the data and the checksum. */
	public static byte[] mcu(int cmd, int... data) {
		byte[] frame = new byte[data.length + 5];
		frame[0] = 0x5A;
		frame[1] = (byte) 0xA5;
		frame[2] = (byte) (data.length + 2);
		frame[3] = (byte) cmd;
		int sum = frame[2] + cmd;
		for (int i = 0; i < data.length; i++) {
			frame[i + 4] = (byte) data[i];
			sum += data[i];
		}
		frame[frame.length - 1] = (byte) -sum;
		return frame;
	}

	/** What port N reads: bytes written into ttyS<N>.in. */
	public static void send(int port, byte[] data) {
		try (FileOutputStream in = new FileOutputStream(new File(DIR, "ttyS" + port + ".in"))) {
			in.write(data);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void send(int port, String hex) {
		send(port, bytes(hex));
	}

	/** Everything the app wrote to ttyS<N>.<ext>, as text. */
	public static String file(int port, String ext) {
		File f = new File(DIR, "ttyS" + port + "." + ext);
		try {
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Everything the app wrote to port N, as hex. */
	public static String out(int port) {
		StringBuilder hex = new StringBuilder();
		for (char c : file(port, "out").toCharArray()) {
			hex.append(String.format(" %02X", (int) c));
		}
		return hex.toString();
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds: five seconds at most. */
	public static void await(String what, Supplier<Boolean> condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.get()) {
			if (System.currentTimeMillis() > end) {
				fail("still waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** Waits until port N has been written the frame (hex) since the boot. */
	public static void awaitOut(int port, String frame) {
		await(frame + " on port " + port + ", out:" + out(port), () -> out(port).contains(" " + frame.trim()));
	}
}
