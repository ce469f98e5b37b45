/*
 * Shows a non-cancelable warning that no navigation app is available. The dialog is built once in
 * onCreate, shown from onResume and dismissed in onStop, which also finishes the activity. The
 * positive button opens the settings NaviSelect screen, and the negative button returns to the app
 * recorded in InitDeviceService.beforePackageName.
 */
package com.lormevex.init.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NoNaviActivity extends Activity {
	AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setCancelable(false) stops back presses and outside touches from closing the dialog, so
		// one of the two buttons must be used.
		alertDialog = new AlertDialog.Builder(NoNaviActivity.this)
				.setTitle(R.string.warn).setMessage(R.string.nonavi)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						ComponentName cn = new ComponentName(
								"com.android.settings",
								"com.android.settings.NaviSelect");
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cn);
						// finish runs right after the settings screen is started, so this warning
						// does not stay behind it.
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							alertDialog.dismiss();
							PackageManager pm = getPackageManager();
							Intent i;
							i = pm.getLaunchIntentForPackage(InitDeviceService.beforePackageName);
							// If the previous app is com.lormevex.navi, the activity just closes
							// without launching anything. Otherwise the launch intent is tried
							// first, then the explicit package and class.
							if ("com.lormevex.navi".equals(InitDeviceService.beforePackageName)) {
								finish();
								return;
							}
							if (i != null) {
								startActivity(i);
							} else {
								ComponentName cn = new ComponentName(
										InitDeviceService.beforePackageName,
										InitDeviceService.beforePackageClass);
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setComponent(cn);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				}).setCancelable(false).create();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The isShowing check stops a second show call when the activity resumes while the
			// dialog is already up.
			if (alertDialog != null && !alertDialog.isShowing()) {
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		try {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
		// Because the activity finishes on every stop, leaving it by any route closes it, and a
		// later request builds a new dialog.
		this.finish();
	}
}
