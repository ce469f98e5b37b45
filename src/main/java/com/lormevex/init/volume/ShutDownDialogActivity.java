/*
 * Shows the shutdowndialog layout as its screen and does nothing more.
 */
package com.lormevex.init.volume;

import android.app.Activity;
import android.os.Bundle;

import com.lormevex.init.service.R;

public class ShutDownDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shutdowndialog);

	}

}
