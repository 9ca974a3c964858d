/*
 * Reacts to phone-state broadcasts on devices with a camera flash. It starts ToggleFlashService
 * when a call rings and stops it when the call is answered or ends. The shared flag
 * ToggleFlashSettings.isRinging keeps repeated RINGING broadcasts from starting the service twice.
 */
package com.welreren.flashoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.toggleflash.prefs.ToggleFlashPrefs;

public class CallReceiver extends BroadcastReceiver {

	public static final String PHONE_STATE_STRING = "android.intent.action.PHONE_STATE";

	private boolean hasFlash;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ToggleFlash", "BR RECEIVE");

		// The branches below compare this against the three TelephonyManager call states: RINGING,
		// OFFHOOK and IDLE.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		Log.i("ToggleFlash",
				"getCallEnabled  " + ToggleFlashPrefs.getCallEnable(context));

		hasFlash = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);

		// Any timer held in ToggleFlashSettings is cancelled on every broadcast, before the state
		// is checked.
		if (ToggleFlashSettings.timer != null) {
			ToggleFlashSettings.timer.cancel();
		}

		if (hasFlash) {
			// When call flashing is disabled, a RINGING state falls through to the OFFHOOK and
			// IDLE checks. Neither matches, so nothing happens.
			if (ToggleFlashPrefs.getCallEnable(context)
					&& state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

				// isRinging blocks a second start when RINGING is broadcast again. It is cleared
				// on OFFHOOK or IDLE.
				if (ToggleFlashSettings.isRinging == false) {
					Log.i("ToggleFlash", "CallReceiver Phone is ringing");
					ToggleFlashSettings.isRinging = true;
					context.startService(new Intent(context,
							ToggleFlashService.class));
				}
			} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				try {
					context.stopService(new Intent(context,
							ToggleFlashService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToggleFlashSettings.isRinging = false;
				Log.i("ToggleFlash", "CallReceiver CallReceived ");
			} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				try {
					context.stopService(new Intent(context,
							ToggleFlashService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToggleFlashSettings.isRinging = false;

				Log.i("ToggleFlash",
						"CallReceiver Call Dropped or rejected ");

			}
		}
	}

	public void startFlash() {
		Log.i("ToggleFlash", "CALL RECEIVE");
	}

}
