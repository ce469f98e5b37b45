package com.lormevex.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the MCU upgrade file is checked, sent in 128-byte blocks as the MCU asks, and ended. */
@RunWith(HostRunner.class)
public class UpgradeTest {
	static final File FROM = new File("/mnt/navi_sd/lormevex.smy");

	/** A file of the given size on the path that the service reads, bytes 0, 7, 14, … */
	static byte[] upgradeFile(int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Bytes wrap mod 256 (byte 128 = 896 mod 256 = 0x80), so the two blocks differ and a
			// misplaced byte shows.
			data[i] = (byte) (i * 7);
		}
		FROM.getParentFile().mkdirs();
		// The service copies the file here, so the folder has to exist.
		new File("/mnt/sdcard").mkdirs();
		Files.write(FROM.toPath(), data);
		return data;
	}

	/** The block frame's start: command 0x15, the block number and the block's bytes as hex. */
	static String block(byte[] data, int number) {
		// Only the frame's start is built, without the checksum, so a short last block still
		// matches its prefix.
		StringBuilder hex = new StringBuilder(String.format("5A A5 85 15 %02X 00", number));
		for (int i = number * 128; i < Math.min(data.length, number * 128 + 128); i++) {
			hex.append(String.format(" %02X", data[i]));
		}
		return hex.toString();
	}

	@Test
	public void fileSentBlockByBlock() throws Exception {
		// 200 bytes is a full block 0 plus 72 bytes in block 1, so two good replies end the
		// upgrade.
		byte[] data = upgradeFile(200);
		try {
			Host.boot();
			Host.app().sendBroadcast(new Intent("com.lormevex.updateFile"));
			Host.awaitOut(2, "5A A5 02 14 EA");
			assertEquals("com.lormevex.init.service/.UpdateWarn", Host.awaitActivity());
			assertTrue(new File("/mnt/sdcard/lormevex.smy").exists());

			// 0x94 from the MCU asks for the first block; each 0x96 00 asks for the next.
			Host.send(2, Host.mcu(0x94));
			Host.awaitOut(2, block(data, 0));
			Host.send(2, Host.mcu(0x96, 0x00));
			Host.awaitOut(2, block(data, 1));
			Host.send(2, Host.mcu(0x96, 0x00));
			Host.awaitOut(2, "5A A5 02 66 98");
			assertEquals(0, Host.count(2, "5A A5 85 15 00 00 00 00 00 00 00")); // no block after the end
			// The copy on /mnt/sdcard is removed once the upgrade ends.
			assertFalse(new File("/mnt/sdcard/lormevex.smy").exists());
		} finally {
			FROM.delete();
		}
		// The file is gone now, so the same request must give the not-found toast.
		Host.app().sendBroadcast(new Intent("com.lormevex.updateFile"));
		Host.idle();
		assertTrue(ShadowToast.showedToast("No MCU upgrade file found"));
	}
}
