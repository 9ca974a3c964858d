/*
 * Checks the accessibility route. After onServiceConnected, the service's config listens only to
 * notification-state changes from three fixed packages. Such an event starts
 * MessageReceivedService with the extra from set to notification, and that service then blinks
 * once and frees the camera.
 */
package com.welreren.flashoncall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	@After
	public void tearDown() {
		Flash.stop();
	}

	@Test
	public void notificationBlinksOnce() throws Exception {
		Flash.device(true);
		NotificationService service = Robolectric.setupService(NotificationService.class);
		service.onServiceConnected();
		// The config is read by reflection from the field named mInfo, so renaming that field
		// breaks this test.
		AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
		assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
		assertArrayEquals(new String[] { "com.whatsapp", "com.facebook.katana", "com.google.android.gsf" }, info.packageNames);

		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName("com.whatsapp");
		service.onAccessibilityEvent(event);
		Intent intent = shadowOf(Flash.app()).getNextStartedService();
		assertEquals(MessageReceivedService.class.getName(), intent.getComponent().getClassName());
		assertEquals("notification", intent.getStringExtra("from"));
		Robolectric.buildService(MessageReceivedService.class, intent).create().startCommand(0, 1);
		// One torch/off pair, against two for an SMS in MessageReceiverTest, after which the
		// camera is freed and watch stops.
		assertEquals(Arrays.asList("torch", "off"), Flash.watch(3));
		assertNull(ToggleFlashSettings.camera);
	}
}
