/*
 * Runs the blink loop inherited from MessageReceivedService for an incoming call by changing only
 * its timing fields in onCreate. super.onCreate runs first, so the call values and an unbounded
 * repeat count replace any values set there.
 */
package com.welreren.flashoncall;

import android.content.Intent;

import com.toggleflash.prefs.ToggleFlashPrefs;

/**
 * Blinks the camera flash while the phone rings, with the call timings, until CallReceiver stops
 * it on OFFHOOK or IDLE.
 */
public class ToggleFlashService extends MessageReceivedService {

	@Override
	public void onCreate() {
		super.onCreate();
		// The call prefs take the roles that the message prefs have in MessageReceivedService.
		flashPeriod = ToggleFlashPrefs.getCallFlashInterval(getApplicationContext());
		flashDelay = ToggleFlashPrefs.getCallFlashDuration(getApplicationContext());
		// No fixed count: the blinking ends only when the service is stopped.
		flashRepeat = Integer.MAX_VALUE;
	}

	/**
	 * Reached through Context.stopService. Cancels the timer, turns the torch off and releases the
	 * shared camera.
	 */
	@Override
	public void onDestroy() {
		stopService(new Intent(this, ToggleFlashService.class));
		super.onDestroy();
	}

}
