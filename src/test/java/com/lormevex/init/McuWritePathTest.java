package com.lormevex.init;

import android.content.Intent;

import com.lormevex.init.service.InitDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 6: other apps' frames reach the MCU; the MCU's own 0x18 frame goes back; 0x97 is the version. */
@RunWith(HostRunner.class)
public class McuWritePathTest {

	@Test
	public void framesWrittenEchoedAndVersionSaved() {
		Host.boot();
		Intent write = new Intent("com.lormevex.device.McuWriteUart");
		// The int values are written to the port as they are.
		write.putExtra("McuWriteData", new int[] {0x5A, 0xA5, 0x03, 0x0C, 0xC1, 0x30});
		write.putExtra("McuWriteDataLen", 6);
		Host.app().sendBroadcast(write);
		Host.awaitOut(2, "5A A5 03 0C C1 30");

		// The MCU's own 0x18 frame is written back unchanged.
		Host.send(2, Host.mcu(0x18, 0x05));
		Host.awaitOut(2, "5A A5 03 18 05 E0");

		Host.send(2, Host.mcu(0x97, 1, 2, 3, 4, 5));
		// The data values, as digits, followed by "_MCU_".
		Host.await("the version", () -> "12345_MCU_".equals(InitDeviceService.sharePreferences.getString("version", "")));
	}
}
