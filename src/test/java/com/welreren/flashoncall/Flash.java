/*
 * Helpers shared by the Robolectric tests. They put the static state of ToggleFlashSettings
 * (timer, camera, isRinging) into a known condition and observe the shared camera from the test
 * thread. device() clears that state, sets the flash mode AUTO through a camera of its own, which
 * watch skips, and sets whether the device reports a flash. waitFor and watch then poll the
 * camera's flash mode every 2 ms.
 */
package com.welreren.flashoncall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the device's flash, the app's shared camera state, and the flash modes that the
 * shared camera goes through.
 */
final class Flash {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears what earlier tests left in the static fields, and gives the device a flash or none. */
	static void device(boolean hasFlash) {
		// The static fields outlive a single test, so a timer or camera left by an earlier test is
		// freed first.
		stop();
		ToggleFlashSettings.isRinging = false;
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		camera.setParameters(params);
		camera.release();
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
	}

	/** Stops the main screen's blink timer and frees the shared camera. */
	static void stop() {
		if (ToggleFlashSettings.timer != null) {
			ToggleFlashSettings.timer.cancel();
			ToggleFlashSettings.timer = null;
		}
		if (ToggleFlashSettings.camera != null) {
			ToggleFlashSettings.camera.release();
			ToggleFlashSettings.camera = null;
		}
	}

	static String mode() {
		try {
			return ToggleFlashSettings.camera.getParameters().getFlashMode();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Waits up to three seconds for the shared camera's flash mode, running what the main screen's
	 * timer hands to the UI thread, and gives the time it came.
	 */
	static long waitFor(String mode) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		while (!mode.equals(mode())) {
			assertTrue("no flash mode " + mode, System.currentTimeMillis() < end);
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return System.currentTimeMillis();
	}

	/**
	 * The torch and off modes in the order they come, until there are count of them, the shared
	 * camera is freed, or five seconds pass.
	 */
	static List<String> watch(int count) throws InterruptedException {
		List<String> seen = new ArrayList<>();
		String last = null;
		boolean opened = false;
		long end = System.currentTimeMillis() + 5000;
		while (seen.size() < count && System.currentTimeMillis() < end) {
			// Once a camera has been seen, a later null means the blinking ended and freed it.
			// Before that, null only means the service has not opened it yet.
			opened |= ToggleFlashSettings.camera != null;
			if (opened && ToggleFlashSettings.camera == null) {
				break;
			}
			String now = mode();
			// Only changes count: a mode seen on consecutive polls is one entry, so polls of
			// torch, torch, off give torch, off.
			if (now != null && !now.equals(last) && !now.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
				seen.add(now);
				last = now;
			}
			Thread.sleep(2);
		}
		return seen;
	}
}
