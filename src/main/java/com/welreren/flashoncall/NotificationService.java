package com.welreren.flashoncall;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that blinks the flash for notifications from the listed packages.
 */
public class NotificationService extends AccessibilityService {

	private boolean hasFlash;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent accEvent) {
		if (accEvent.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			try {
				hasFlash = getApplicationContext().getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
				if (hasFlash) {
					Intent notificationIntent = new Intent(getApplicationContext(),
							MessageReceivedService.class);
					// A non-empty "from" extra makes MessageReceivedService use its short 150 ms
					// blink.
					notificationIntent.putExtra("from", "notification");
					getApplicationContext().startService(notificationIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onInterrupt() {

	}

	@Override
	protected void onServiceConnected() {
		// setServiceInfo replaces the service's configuration at runtime, so only these packages
		// and this event type are delivered.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();

		// Set package list.
		info.packageNames = new String[] { "com.whatsapp",
				"com.facebook.katana", "com.google.android.gsf" };
		// Set the type of events that this service wants to listen to.
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		// Set the maximum delay in ms after which an accessibility event is
		// sent
		// to the service.
		info.notificationTimeout = 200;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;

		// Set the info that this service can handle.
		this.setServiceInfo(info);
	}

}
