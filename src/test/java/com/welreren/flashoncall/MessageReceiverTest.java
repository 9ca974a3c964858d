/*
 * Checks the SMS path. MessageReceiver starts MessageReceivedService on an SMS broadcast when the
 * message alert is on and the device has a flash. The service, built by hand from that intent,
 * blinks with the message timings a fixed number of times, then frees the shared camera and stops
 * itself. Further tests cover a second start while blinking and the main screen taking the camera
 * away.
 */
package com.welreren.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.toggleflash.prefs.ToggleFlashPrefs;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	private static Intent smsStarts() {
		Flash.app().sendBroadcast(new Intent(MessageReceiver.SMS_RECEIVED_STRING));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(Flash.app()).getNextStartedService();
	}

	@After
	public void tearDown() {
		Flash.stop();
	}

	@Test
	public void smsBlinksTwiceWithMessageTimingsThenStops() throws Exception {
		Flash.device(true);
		ToggleFlashPrefs.setMSGFlashInterval(Flash.app(), 100);
		ToggleFlashPrefs.setCallFlashInterval(Flash.app(), 1000);
		Intent intent = smsStarts();
		assertEquals(MessageReceivedService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(MessageReceivedService.class, intent).create().startCommand(0, 1);
		// watch(5) asks for one more change than should come. After two torch/off pairs the camera
		// goes null and watch breaks early, which shows the blinking stops at two. The 100 against
		// 1000 ms split tells message timing from call timing.
		assertEquals(Arrays.asList("torch", "off", "torch", "off"), Flash.watch(5));
		assertNull(ToggleFlashSettings.camera);
		assertNotNull(shadowOf(Flash.app()).getNextStoppedService());
	}

	@Test
	public void secondSmsWhileBlinkingLeavesNoTimerBehind() throws Exception {
		Flash.device(true);
		ToggleFlashPrefs.setMSGFlashInterval(Flash.app(), 100);
		Intent intent = smsStarts();
		Robolectric.buildService(MessageReceivedService.class, intent).create().startCommand(0, 1).startCommand(0, 2);
		Flash.watch(5);
		Thread.sleep(500);
		// After the extra wait exactly one stop is recorded, so the second start command left no
		// second timer running and no second stop.
		assertNotNull(shadowOf(Flash.app()).getNextStoppedService());
		assertNull(shadowOf(Flash.app()).getNextStoppedService());
		assertNull(ToggleFlashSettings.camera);
	}

	@Test
	public void smsBlinkStopsWhenTheMainScreenReleasesTheCamera() throws Exception {
		Flash.device(true);
		ToggleFlashPrefs.setMSGFlashInterval(Flash.app(), 300);
		ActivityController<ToggleFlashSettings> screen = Robolectric.buildActivity(ToggleFlashSettings.class).setup();
		Robolectric.buildService(MessageReceivedService.class, smsStarts()).create().startCommand(0, 1);
		Flash.waitFor(Camera.Parameters.FLASH_MODE_TORCH);
		// Pausing the main screen frees the shared camera it opened during setup, which the
		// service is blinking; within 500 ms the service stops and the static camera stays null.
		screen.pause();
		Thread.sleep(500);
		assertNotNull(shadowOf(Flash.app()).getNextStoppedService());
		assertNull(ToggleFlashSettings.camera);
	}

	@Test
	public void smsStartsNothingWhenMessageAlertOffOrNoFlash() {
		Flash.device(true);
		ToggleFlashPrefs.setMessageEnable(Flash.app(), false);
		assertNull(smsStarts());
		ToggleFlashPrefs.setMessageEnable(Flash.app(), true);
		Flash.device(false);
		assertNull(smsStarts());
	}
}
