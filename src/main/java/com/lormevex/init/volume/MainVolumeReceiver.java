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

/**
 * Receives "McuReadData" int arrays; element 4 picks the mode. When it is 0, elements 5-7 carry
 * sound-on flag, volume and maximum for an on-screen toast. Otherwise element 5 restores (1) or
 * saves and zeroes (anything else) the music volume.
 */
public class MainVolumeReceiver extends BroadcastReceiver {

	/**
	 * All state is static because the system makes a new receiver instance for each broadcast; the
	 * last-seen values and the inflated toast view must outlive one call.
	 */
	private static Context m_context = null;
	private static int mVolume = 0;
	private static int mMaxVolume = 0;
	private static boolean mSoundOn = false;
	private static Toast mToast = null;
	private static View mView = null;
	private static TextView proVal = null;
	private static ImageView mSmallIcon = null;
	private static ImageView mLargeIcon = null;
	private static ProgressBar mLevel = null;
	private static TextView mAdditionalMessage = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		m_context = context;
		Bundle bd = intent.getExtras();
		if (bd == null) {
			return;
		}
		int[] num = bd.getIntArray("McuReadData");
		// Six elements are the least either branch reads (index 5); the display branch needs eight
		// and checks that separately.
		if (num == null || num.length < 6) {
			return;
		}
		if (num[4] == 0) {
			if (num.length < 8) {
				return;
			}
			int volume = num[6];
			int max_volume = num[7];
			boolean soundOn = num[5] > 0;
			// Only a change in volume or sound-on flag shows the toast, so repeated identical reports
			// stay silent. A change in maximum alone does not redraw.
			if (mVolume != volume || mSoundOn != soundOn) {
				mVolume = volume;
				mMaxVolume = max_volume;
				mSoundOn = soundOn;
				ShowDialog();
			}
		} else {
			if (num[5] == 1) {
				// restore the saved volume
				AudioManager mAudioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// Restores the saved value, or 10 if none was ever saved.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						InitDeviceService.sharePreferences.getInt("sound", 10),
						0);
				InitDeviceService.noSund = false;
			} else {
				// save the current volume and mute
				AudioManager mAudioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				int old = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				InitDeviceService.shareEditor.putInt("sound", old);
				// commit writes synchronously, so the saved level is in place before the stream is
				// zeroed.
				InitDeviceService.shareEditor.commit();
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				InitDeviceService.noSund = true;

			}
		}
	}

	public void ShowDialog() {
		InitView();
		UpdateVolume();
		mToast.show();
	}

	public void InitView() {
		// Inflates once and reuses the same view and Toast for later broadcasts; m_context is from
		// the first inflation onward only used for the first one.
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.volume_adjust, null);
			proVal = (TextView) mView.findViewById(R.id.pro_val);
			mSmallIcon = (ImageView) mView
					.findViewById(R.id.other_stream_icon);
			mLargeIcon = (ImageView) mView
					.findViewById(R.id.ringer_stream_icon);
			mLevel = (ProgressBar) mView.findViewById(R.id.level);
			mAdditionalMessage = (TextView) mView
					.findViewById(R.id.additional_message);
			mToast = new Toast(m_context);
			mToast.setView(mView);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.TOP, 0, 80);
		}
	}

	public void UpdateVolume() {
		// When the sound-on flag is 0, the "off" icon is drawn and mVolume is zeroed, so the toast
		// reads "0 / max".
		if (!mSoundOn) {
			setLargeIcon(0);
		} else {
			setLargeIcon(mVolume);
		}
		mAdditionalMessage.setText(R.string.volume_unknown);
		proVal.setText(mVolume + " / " + mMaxVolume);
		mLevel.setMax(mMaxVolume);
		mLevel.setProgress(mVolume);

	}

	private void setLargeIcon(int volume) {
		mSmallIcon.setVisibility(View.GONE);
		mLargeIcon.setVisibility(View.VISIBLE);
		mLargeIcon
				.setImageResource(volume == 0 ? R.drawable.ic_volume_off_small
						: R.drawable.ic_volume_small);
		if (volume == 0) {
			mVolume = 0;
		}

	}

}
