/*
 * Starts InitDeviceService, stores this activity in the static cxt field, then finishes at once
 * without showing anything.
 */
package com.lormevex.init.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CarInitDeviceActivity extends Activity {

	public static Context cxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cxt = this;
		Intent intent = new Intent(this, InitDeviceService.class);
		startService(intent);
		finish();
	}
}
