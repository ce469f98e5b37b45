/*
 * Handles broadcasts that carry an int array under "McuReadData", and element 4 picks the mode.
 * When element 4 is 0, it shows a volume toast whenever the reported volume or sound-on flag has
 * changed. Otherwise it restores the music volume saved in InitDeviceService's preferences, or
 * saves the current level and mutes. The last reported state and the views are static, so they
 * persist across receiver instances in the same process. The toast and its views are inflated once
 * and then reused.
 */
package com.lormevex.init.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevex.init.service.InitDeviceService;
import com.lormevex.init.service.R;

//load volume
public class VolumeReceiver extends BroadcastReceiver {

	/**
	 * Reset on every receive, but InitView reads it only while mView is still null, so the toast
	 * is built from the context of the first broadcast that shows it.
	 */
	private static Context m_context = null;
	private static int mVolume = 0;
	private static int mMaxVolume = 0;
	private static boolean mSoundOn = false;
	private static Toast mToast = null;
	private static View mView = null;
	private static TextView proVal = null;
	private static ImageView iv_volume = null;

	private static ProgressBar mLevel = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		m_context = context;
		Bundle bd = intent.getExtras();
		if (bd == null) {
			return;
		}
		int[] num = bd.getIntArray("McuReadData");
		// Both branches read indexes 4 and 5, so at least six elements are required.
		if (num == null || num.length < 6) {
			return;
		}
		if (num[4] == 0) {
			// The display branch also reads indexes 6 and 7.
			if (num.length < 8) {
				return;
			}
			int volume = num[6];
			int max_volume = num[7];
			// Any positive value counts as on, and zero or a negative value counts as off.
			boolean soundOn = num[5] > 0;
			// Because setLargeIcon may reset mVolume to 0, a later report of the same nonzero
			// volume with sound-on 0 still differs and shows the toast again.
			if (mVolume != volume || mSoundOn != soundOn) {
				mVolume = volume;
				mMaxVolume = max_volume;
				mSoundOn = soundOn;
				ShowDialog();
			}
		} else {
			if (num[5] == 1) {
				AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// If no level has been saved yet, 10 is used, and flag 0 requests no system volume
				// UI.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, InitDeviceService.sharePreferences.getInt("sound", 10), 0); // 正常
				InitDeviceService.noSund = false;
			} else {
				AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// The level is read before zeroing so that the saved value is the level before
				// muting, which the restore branch later reads back.
				int old = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				InitDeviceService.shareEditor.putInt("sound", old);
				InitDeviceService.shareEditor.commit();
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // 静音
				InitDeviceService.noSund = true;

			}
		}
	}

	/**
	 * InitView must run first, because UpdateVolume writes into the views it creates.
	 */
	public void ShowDialog() {
		InitView();
		UpdateVolume();
		mToast.show();
	}

	public void InitView() {
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.volume, null);

			proVal = (TextView) mView.findViewById(R.id.pro_val);
			iv_volume = (ImageView) mView.findViewById(R.id.iv_volume);
			mLevel = (ProgressBar) mView.findViewById(R.id.level);
			mToast = new Toast(m_context);
			mToast.setView(mView);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM, 0, 100);
		}
	}

	public void UpdateVolume() {
		// When the sound-on flag is 0, the icon shows "no volume" and mVolume is zeroed, so the text
		// and progress both read 0.
		if (!mSoundOn) {
			setLargeIcon(0);
		} else {
			setLargeIcon(mVolume);
		}
		// For example, sound-on with volume 7 and maximum 15 gives the text "7" and progress 7 of
		// 15, while sound-off with volume 7 gives "0" and progress 0.
		proVal.setText(String.valueOf(mVolume));
		mLevel.setMax(mMaxVolume);
		mLevel.setProgress(mVolume);

	}

	private void setLargeIcon(int volume) {
		// A negative volume also shows volume_no, but it leaves mVolume unchanged.
		if (volume > 0) {
			iv_volume.setImageResource(R.drawable.volume_yes);
		} else {
			iv_volume.setImageResource(R.drawable.volume_no);
		}
		if (volume == 0) {
			mVolume = 0;
		}

	}

}
