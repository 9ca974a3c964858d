/*
 * Drives CallReceiver with phone-state broadcasts and checks which service intents it starts or
 * stops. RINGING starts ToggleFlashService once, OFFHOOK or IDLE stop it, and a disabled call
 * alert or a missing flash keeps it from starting. The broadcast only records the start, so the
 * blinking test builds the service by hand from the captured intent and watches the shared camera
 * through Flash.
 */
package com.welreren.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.toggleflash.prefs.ToggleFlashPrefs;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

	private static void phone(String state) {
		Flash.app().sendBroadcast(new Intent(CallReceiver.PHONE_STATE_STRING).putExtra(TelephonyManager.EXTRA_STATE, state));
		// Broadcasts are delivered on the main looper, so idling it here makes the receiver run
		// before the caller inspects started or stopped services.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started() {
		return shadowOf(Flash.app()).getNextStartedService();
	}

	@After
	public void tearDown() {
		Flash.stop();
	}

	@Test
	public void ringingBlinksWithCallTimingsUntilIdle() throws Exception {
		Flash.device(true);
		ToggleFlashPrefs.setCallFlashInterval(Flash.app(), 100);
		ToggleFlashPrefs.setMSGFlashInterval(Flash.app(), 1000);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		Intent intent = started();
		assertEquals(ToggleFlashService.class.getName(), intent.getComponent().getClassName());
		// A repeated RINGING while the phone is already ringing must start nothing.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertNull(started());

		ServiceController<ToggleFlashService> service = Robolectric.buildService(ToggleFlashService.class, intent);
		service.create().startCommand(0, 1);
		// At the call interval of 100 ms, six changes take about 0.6 s. At the 1000 ms message
		// interval they would not fit in watch's five seconds, so this check tells the two timings
		// apart.
		assertEquals(Arrays.asList("torch", "off", "torch", "off", "torch", "off"), Flash.watch(6));
		Camera camera = ToggleFlashSettings.camera;

		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(ToggleFlashService.class.getName(), shadowOf(Flash.app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertNull(ToggleFlashSettings.camera);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void offHookStopsAndAllowsNextRing() {
		Flash.device(true);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(ToggleFlashService.class.getName(), shadowOf(Flash.app()).getNextStoppedService().getComponent().getClassName());
		// Drains the start from the first ring, so the check below sees only the start caused by
		// the next ring.
		started();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(ToggleFlashService.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void ringingStartsNothingWhenCallAlertOffOrNoFlash() {
		Flash.device(true);
		ToggleFlashPrefs.setCallEnable(Flash.app(), false);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertNull(started());
		ToggleFlashPrefs.setCallEnable(Flash.app(), true);
		Flash.device(false);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertNull(started());
	}
}
