package com.lormevex.init.service;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows the updatewarn layout and holds no other logic.
 */
public class UpdateWarn extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.updatewarn);

	}

}
