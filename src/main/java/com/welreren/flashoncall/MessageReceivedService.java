/*
 * Blinks the camera flash a set number of times on a java.util.Timer, then stops itself. onCreate
 * reads the period and first delay from the message prefs. onStartCommand may switch to a fast
 * pattern for notification starts and then schedules toggleFlash. Each tick opens the camera if
 * needed and flips torch mode. The camera lives in the static ToggleFlashSettings.camera, shared
 * with other code, and stopService turns the torch off, cancels the timer and releases the camera.
 */
package com.welreren.flashoncall;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

import com.toggleflash.prefs.ToggleFlashPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageReceivedService extends Service {

	private Intent serviceIntent;
	
	private Timer timer;
	private TimerTask timerTask;

	private Parameters params;

	/**
	 * Counts toggles rather than blinks: with flashRepeat 4 the flash goes on, off, on, off. It is
	 * set only at construction, so a later start on the same instance continues from the current
	 * count.
	 */
	private int flashCount = 0;

	int flashPeriod;
	int flashDelay;

	boolean isFlashOn = false;
	boolean isCameraOpen = false;
	boolean isCameraInUse = false;
	
	private String from = "";
	/**
	 * onCreate overwrites this with 4, and notification starts set it to 2.
	 */
	int flashRepeat = 2;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// A camera still held in the shared field is released first, because Camera.open fails
		// while another client holds the camera.
		if (ToggleFlashSettings.camera != null) {
			ToggleFlashSettings.camera.release();
			ToggleFlashSettings.camera = null;
		}

		// The timer period comes from the message interval pref, the first delay from the message
		// duration pref.
		flashPeriod=ToggleFlashPrefs.getMSGFlashInterval(getApplicationContext());
		flashDelay=ToggleFlashPrefs.getMSGFlashDuration(getApplicationContext());
		flashRepeat=4;
		
		
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceIntent=intent;
		
		if(serviceIntent!=null){
		from=serviceIntent.getStringExtra("from");

		// started for a notification: short fast blink
		if(from!=null && from.trim().length()>0){
			flashPeriod=0;
			flashDelay=150;
			flashRepeat=2;
		}
		}
		
		// A start while blinking replaces the running schedule.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();

		timerTask=new TimerTask() {

			@Override
			public void run() {
				toggleFlash();
			}
		};
		
		// A period of 0 is replaced by 150 ms, because Timer.schedule throws
		// IllegalArgumentException for a period that is not positive.
		if(flashPeriod==0){
			timer.schedule(timerTask, flashDelay, 150);
		}else{
			timer.schedule(timerTask, flashDelay, flashPeriod);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean stopService(Intent name) {

		// The torch is turned off only when this instance switched it on; stopPreview and release
		// follow.
		if (isFlashOn) {
			params = ToggleFlashSettings.camera.getParameters();
			List<String> flashModes = params.getSupportedFlashModes();
			if (flashModes.contains(Parameters.FLASH_MODE_TORCH)
					|| flashModes.contains(Parameters.FLASH_MODE_OFF)
					|| flashModes.contains(Parameters.FLASH_MODE_ON)) {

				params.setFlashMode(Parameters.FLASH_MODE_OFF);

				ToggleFlashSettings.camera.setParameters(params);
			}
			ToggleFlashSettings.camera.stopPreview();
			isFlashOn = false;
			isCameraOpen = false;
			ToggleFlashSettings.camera.release();
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		

		if (isCameraOpen) isCameraOpen = false;
		if (isFlashOn) isFlashOn = false;
		if (ToggleFlashSettings.camera != null) {
			ToggleFlashSettings.camera.release();
			ToggleFlashSettings.camera = null;
		}
		return super.stopService(name);
	}

	/**
	 * On the first call, opens the camera into the shared field if none is held. Returns true only
	 * if Camera.open or getParameters throws, and toggleFlash then stops the service.
	 */
	public boolean isCameraInUse() {
		try {
			if (ToggleFlashSettings.camera == null && !isCameraOpen) {
				ToggleFlashSettings.camera = Camera.open();

				params = ToggleFlashSettings.camera.getParameters();
				isCameraOpen = true;
			}
			return false;

		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Runs on the Timer thread. While flashCount is below flashRepeat, each tick flips between
	 * torch mode with preview and off without preview. The tick after the last toggle stops the
	 * service.
	 */
	private void toggleFlash() throws RuntimeException {
		try {
			isCameraInUse = isCameraInUse();
			if (isCameraInUse) {
				stopService(serviceIntent);
			}else if (flashCount < flashRepeat) {

				if (!isCameraOpen) {
					ToggleFlashSettings.camera = Camera.open();
					params = ToggleFlashSettings.camera.getParameters();
					isCameraOpen = true;
				}
				List<String> flashModes = params.getSupportedFlashModes();

				// Torch mode is set only when the device lists a torch, off or on mode. isFlashOn
				// flips either way, so the count advances even without a usable mode.
				if (!isFlashOn) {
					if (flashModes.contains(Parameters.FLASH_MODE_TORCH)
							|| flashModes.contains(Parameters.FLASH_MODE_OFF)
							|| flashModes.contains(Parameters.FLASH_MODE_ON)) {
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						ToggleFlashSettings.camera.setParameters(params);
						ToggleFlashSettings.camera.startPreview();
					}
					isFlashOn = true;
				} else {
					if (flashModes.contains(Parameters.FLASH_MODE_TORCH)
							|| flashModes.contains(Parameters.FLASH_MODE_OFF)
							|| flashModes.contains(Parameters.FLASH_MODE_ON)) {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						ToggleFlashSettings.camera.setParameters(params);
						ToggleFlashSettings.camera.stopPreview();
					}
					isFlashOn = false;
				}
				flashCount++;
			} else {

				stopService(serviceIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The camera failed or was taken: stop without touching it again, freeing it if held.
			isFlashOn = false;
			stopService(serviceIntent);
		}
	}

}
