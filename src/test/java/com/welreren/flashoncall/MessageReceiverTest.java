package com.welreren.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.toggleflash.prefs.ToggleFlashPrefs;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(Arrays.asList("torch", "off", "torch", "off"), Flash.watch(5));
		assertNull(ToggleFlashSettings.camera);
		assertNotNull(shadowOf(Flash.app()).getNextStoppedService());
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
