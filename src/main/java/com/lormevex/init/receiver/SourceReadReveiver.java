/*
 * Turns MCU source reports and two navigation actions into activity launches. onReceive opens the
 * warning screen for "com.lormevex.nonavi" and starts navigation for "com.lormevex.navi.run". For
 * any other broadcast it reads the McuReadData int array and passes its source and mode values to
 * SelectShowActivity. SelectShowActivity maps each source constant to a fixed package and activity
 * and opens it through ShowActivity. The only shared state is the context saved by onReceive,
 * which startNavi uses, and the data flag, which ShowActivity reads.
 */
package com.lormevex.init.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lormevex.init.service.InitDeviceService;
import com.lormevex.init.service.NoNaviActivity;
import com.lormevex.model.BtModel;
import com.lormevex.model.McuMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SourceReadReveiver extends BroadcastReceiver {
	private static final String CANBUSFKS_PACKNAME = "com.lormevex.canbusfks";
	private static final String CANBUSFKS_ACTIVITY = "com.lormevex.canbusfks.FKSActivity";

	private static final String BT_PACKNAME = "com.lormevex.bt";
	private static final String BT_ACTIVITY = "com.lormevex.bt.activity.BluetoothActivity";

	private static final String NAVI_PACKNAME = "cld.navi.c2556.mainframe";
	private static final String NAVI_ACTIVITY = "cld.navi.c2556.mainframe.NaviMainActivity";

	private static final String MEDIAPLAYER_PACKNAME = "com.lormevex.music";
	private static final String MEDIAPLAYER_ACTIVITY = "com.lormevex.music.MusicplayerActivity";

	private static final String DVD_PACKNAME = "com.lormevex.dvd";
	private static final String DVD_ACTIVITY = "com.lormevex.dvd.CarDvdActivity";

	private static final String RADIO_PACKNAME = "com.lormevex.radio.activity";
	private static final String RADIO_ACTIVITY = "com.lormevex.radio.activity.MainActivity";

	private static final String IPOD_PACKNAME = "com.lormevex.ipod";
	private static final String IPOD_ACTIVITY = "com.lormevex.ipod.activity.CarIpodActivity";

	private static final String USB_PACKNAME = "com.lormevex.usb";
	private static final String USB_ACTIVITY = "com.lormevex.usb.activity.CarUsbActivity";

	private static final String SD_PACKNAME = "com.lormevex.sd";
	private static final String SD_ACTIVITY = "com.lormevex.sd.activity.CarSdActivity";

	private static final String AUX_PACKNAME = "com.lormevex.auxx.activity";
	private static final String AUX_ACTIVITY = "com.lormevex.auxx.activity.CarAuxActivity";

	private static final String CANBUS_PACKNAME = "com.lormevex.canbus";
	private static final String CANBUS_ACTIVITY = "com.lormevex.canbus.CanBus";

	private static final String CALIBRATE_PACKNAME = "com.android.calibrate";
	private static final String CALIBRATE_ACTIVITY = "com.android.calibrate.AndroidCalibrate";

	private static final String SETTINGS_PACKNAME = "com.android.settings";
	private static final String SETTINGS_ACTIVITY = "com.android.settings.Settings";

	/**
	 * Assigned at the top of every onReceive. startNavi uses it, so the navi source case only
	 * works after onReceive has run on this instance.
	 */
	private Context mContext;
	/**
	 * Starts at 1 and becomes 0 when a media-player source arrives with mode 0. No code shown sets
	 * it back to 1.
	 */
	private int data = 1;

	@Override
	public void onReceive(Context context, final Intent intent) {
		this.mContext = context;
		if (intent.getAction().equals("com.lormevex.nonavi")) {
			Intent noNaviIntent = new Intent(context, NoNaviActivity.class);
			noNaviIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(noNaviIntent);
		} else if (intent.getAction().equals("com.lormevex.navi.run")) {
			startNavi();
		} else {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			// This local array hides the data field. With fewer than six entries, index 4 (source)
			// and index 5 (mode) do not exist, so the broadcast is ignored.
			int[] data = extras.getIntArray("McuReadData");
			if (data == null || data.length < 6) {
				return;
			}
			int source = data[4];
			int dvdmode = data[5];
			SelectShowActivity(context, source, dvdmode);

		}

	}

	/**
	 * The data parameter hides the field and holds the mode value. A source that matches no case
	 * starts nothing. Each case catches its own exceptions, so a target app that is not installed
	 * is only logged.
	 */
	public void SelectShowActivity(Context context, int source, int data) {
		Intent mIntent = new Intent();
		// This pause request goes to the music player before radio, iPod, AUX and disc, and before
		// Bluetooth under one condition. The media player, CAN bus, USB, SD, navi, other,
		// calibrate and settings cases do not send it.
		mIntent.setAction("com.musicplayer.pause");
		Log.d("MyReceiver", source + " source");
		switch (source) {
		case McuMessage.SERIAL_MCU_SOURCE_RADIO:
			try {
				context.sendBroadcast(mIntent);
				ShowActivity(context, RADIO_PACKNAME, RADIO_ACTIVITY);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_MEDAIPLAYER:
			try {
				// Only a zero mode is stored. A mode of 1 followed by 0 leaves the field at 0, and
				// 0 followed by 1 also leaves it at 0.
				if (data == 0) {
					this.data = data;
				}
				ShowActivity(context, MEDIAPLAYER_PACKNAME,
						MEDIAPLAYER_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_CANBUS:
			try {
				ShowActivity(context, CANBUS_PACKNAME, CANBUS_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_CANBUSFKS:
			try {
				ShowActivity(context, CANBUSFKS_PACKNAME, CANBUSFKS_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_IPOD:
			try {
				context.sendBroadcast(mIntent);
				ShowActivity(context, IPOD_PACKNAME, IPOD_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_USB:
			try {
				ShowActivity(context, USB_PACKNAME, USB_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_AUX:
			try {
				context.sendBroadcast(mIntent);
				ShowActivity(context, AUX_PACKNAME, AUX_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_SD:
			try {
				ShowActivity(context, SD_PACKNAME, SD_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_DISC:
			try {
				context.sendBroadcast(mIntent);
				ShowActivity(context, DVD_PACKNAME, DVD_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_BT:
			try {
				Log.d("MyReceiver", BtModel.currBtstatu + "===");
				// The pause broadcast is skipped only while BtModel.currBtstatu is 10.
				if (BtModel.currBtstatu != 10) {
					context.sendBroadcast(mIntent);
				}
				ShowActivity(context, BT_PACKNAME, BT_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_NAVI:
			try {
				startNavi();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_OTHER:
			try {
				// If InitDeviceService.packageName is the Bluetooth package, that package is
				// force-stopped and nothing is launched. If the previous package is this init app,
				// navigation starts instead.
				if (InitDeviceService.packageName.equals("com.lormevex.bt")) {
					killProcessByPkg("com.lormevex.bt");
				} else if ("com.lormevex.init"
						.equals(InitDeviceService.beforePackageName)) {
					startNavi();
				} else {
					PackageManager pm = context.getPackageManager();
					Intent i;
					i = pm.getLaunchIntentForPackage(InitDeviceService.beforePackageName);
					// If the previous package is com.lormevex.navi, nothing is launched. Otherwise
					// the package's own launch intent is used first. The explicit component from
					// beforePackageName and beforePackageClass is used only when
					// getLaunchIntentForPackage returns null.
					if (!"com.lormevex.navi"
							.equals(InitDeviceService.beforePackageName)) {
						if (i != null) {
							context.startActivity(i);
						} else {
							ComponentName cn = new ComponentName(
									InitDeviceService.beforePackageName,
									InitDeviceService.beforePackageClass);
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setComponent(cn);
							context.startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_CALIBRATE:
			try {
				ShowActivity(context, CALIBRATE_PACKNAME, CALIBRATE_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case McuMessage.SERIAL_MCU_SOURCE_SETTINGS:
			try {
				ShowActivity(context, SETTINGS_PACKNAME, SETTINGS_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Reads the "navi" preference as a package and a class joined by '&'; for example,
	 * "p.q&p.q.Main" gives package "p.q" and class "p.q.Main". An empty value falls back to
	 * NAVI_PACKNAME and NAVI_ACTIVITY. In both branches, a NameNotFoundException from
	 * getPackageInfo leaves packageInfo null, and NoNaviActivity opens instead.
	 */
	private void startNavi() {
		String naviString = InitDeviceService.sharePreferences.getString(
				"navi", "");
		Intent noNaviIntent = new Intent(mContext, NoNaviActivity.class);
		// NEW_TASK is needed because mContext comes from a receiver, not an activity.
		noNaviIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!naviString.equals("")) {
			String navipkg = naviString.split("&")[0];
			String naviClass = naviString.split("&")[1];
			PackageInfo packageInfo = null;
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(
						navipkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}
			if (packageInfo == null) {
				mContext.startActivity(noNaviIntent);
			} else {
				ShowActivity(mContext, navipkg, naviClass);
			}

		} else {
			PackageInfo packageInfo = null;
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(
						NAVI_PACKNAME, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}
			if (packageInfo == null) {
				mContext.startActivity(noNaviIntent);
			} else {
				ShowActivity(mContext, NAVI_PACKNAME, NAVI_ACTIVITY);
			}
		}
	}

	/**
	 * Starts the exact component as a launcher entry and always adds isInit=true. The media player
	 * also gets tag="begin" while the data field is 0. NEW_TASK lets this work from a receiver
	 * context.
	 */
	public void ShowActivity(Context context, String tPack, String tCls) {
		Log.d("BtModel", tPack + "_" + tCls);
		ComponentName c = new ComponentName(tPack, tCls);
		Intent it = new Intent(Intent.ACTION_MAIN);
		if (tPack.equals(MEDIAPLAYER_PACKNAME) && data == 0) {
			it.putExtra("tag", "begin");
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("isInit", true);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setComponent(c);
		it.putExtras(bundle);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/**
	 * Fills an eight-value frame and sends it to InitDeviceService.WriteSyncPortToMcu. The last
	 * value is zero minus entries 2 to 6, here 0-5-3-0-0-1 = -9, so entries 2 to 7 add up to zero.
	 */
	public void goHome() {
		int byData[] = new int[8];
		byData[0] = 0x5A;
		byData[1] = 0xA5;
		byData[2] = 0x05;
		byData[3] = 0x03;
		byData[6] = 0x01;
		byData[7] = 0 - byData[2] - byData[3] - byData[4] - byData[5] - byData[6];
		InitDeviceService.WriteSyncPortToMcu(byData, 8);
	}

	/**
	 * Reflection calls ActivityManagerNative.getDefault to get a manager object, then calls that
	 * object's forceStopPackage with the name. The caught reflection failures are only printed, so
	 * the true result does not show whether the stop happened.
	 */
	private boolean killProcessByPkg(String pkgName) {
		try {
			Class<?> c = Class.forName("android.app.ActivityManagerNative");
			Method getDefaultMethod = c.getMethod("getDefault");
			getDefaultMethod.setAccessible(true);
			Object nativeManager = getDefaultMethod.invoke(null);
			c = nativeManager.getClass();
			Method forceStopPackageMethod = c.getMethod("forceStopPackage",
					String.class);
			forceStopPackageMethod.setAccessible(true);
			forceStopPackageMethod.invoke(nativeManager, pkgName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return true;
	}
}
