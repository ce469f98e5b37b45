/*
 * Opens NoNaviActivity twice and clicks its dialog's buttons: OK starts the settings NaviSelect
 * activity, and No starts the launcher that boot put in front.
 */
package com.lormevex.init;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormevex.init.service.InitDeviceService;
import com.lormevex.init.service.NoNaviActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10: OK opens the navi chooser, No goes back to the app that was in front. */
@RunWith(HostRunner.class)
public class NoNaviTest {

	@Test
	public void okChoosesNaviNoGoesBack() {
		Host.boot();
		// Waits until the service has recorded the app in front, as No goes back to that package.
		Host.await("the app in front seen", () -> InitDeviceService.beforePackageName != null);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.android.settings/.NaviSelect", Host.awaitActivity());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("com.android.Mylauncher2/.Launcher", Host.awaitActivity());
	}

	private static void click(int button) {
		// setup() takes the activity through resume, so its dialog is shown and is the latest one
		// ShadowAlertDialog returns.
		Robolectric.buildActivity(NoNaviActivity.class).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		Host.idle();
	}
}
