/*
 * Starts MessageReceivedService when an SMS_RECEIVED broadcast arrives, message flashing is
 * enabled in prefs and the device has a camera flash.
 */
package com.welreren.flashoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.toggleflash.prefs.ToggleFlashPrefs;

public class MessageReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED_STRING = "android.provider.Telephony.SMS_RECEIVED";

	private boolean hasFlash;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			hasFlash = context
					.getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			if (hasFlash) {
				// The action check makes the receiver ignore other broadcasts. Any exception, such
				// as one from a null action, is caught and logged.
				if (ToggleFlashPrefs.getMessageEnable(context)
						&& intent.getAction().equals(SMS_RECEIVED_STRING)) {

					context.startService(new Intent(context,
							MessageReceivedService.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
