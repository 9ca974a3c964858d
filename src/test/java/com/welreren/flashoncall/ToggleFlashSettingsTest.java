/*
 * Robolectric tests of the main screen, ToggleFlashSettings. They cover the three alert check
 * boxes and their prefs, the accessibility dialog and the return from settings, the torch button
 * and the camera lifecycle, the two test-blink buttons and their timer, and the share, rate,
 * policy, settings and exit links. launch() resets the flash state and builds the activity through
 * setup. click() idles the main looper so posted work finishes before the asserts.
 */
package com.welreren.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.toggleflash.prefs.ToggleFlashPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToggleFlashSettingsTest {

	/**
	 * Kept so a test can pause and resume the same activity it launched.
	 */
	private ActivityController<ToggleFlashSettings> controller;

	private ToggleFlashSettings launch(boolean hasFlash) {
		Flash.device(hasFlash);
		controller = Robolectric.buildActivity(ToggleFlashSettings.class).setup();
		return controller.get();
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started() {
		return shadowOf(Flash.app()).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		Flash.stop();
	}

	@Test
	public void mainScreenRestoresBoxesAndOpensCamera() {
		// These are set before launch so that onCreate restores them, and the notification box
		// shows checked from the pref even though no accessibility service is enabled.
		ToggleFlashPrefs.setCallEnable(Flash.app(), false);
		ToggleFlashPrefs.setNotificationEnable(Flash.app(), true);
		ToggleFlashSettings activity = launch(true);
		assertFalse(((CheckBox) activity.findViewById(R.id.cbCall)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.cbMsg)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.cbNotification)).isChecked());
		assertNull(ShadowDialog.getLatestDialog());
		TextView title = activity.findViewById(R.id.tvAppTitle);
		// Robolectric's shadow typeface records the asset path of a typeface made from an asset as
		// its family name, which is how this ties the title to Utility.ERASMD_FONT_PATH.
		assertEquals(Utility.ERASMD_FONT_PATH, shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		assertTrue(activity.findViewById(R.id.adViewN) instanceof NativeExpressAdView);
		assertNotNull(ToggleFlashSettings.camera);
	}

	@Test
	public void callBoxSetsCallAlert() {
		ToggleFlashSettings activity = launch(true);
		// The box starts checked from the default true, so the first click turns the alert off and
		// the second turns it back on.
		click(activity.findViewById(R.id.cbCall));
		assertFalse(ToggleFlashPrefs.getCallEnable(activity));
		click(activity.findViewById(R.id.cbCall));
		assertTrue(ToggleFlashPrefs.getCallEnable(activity));
	}

	@Test
	public void messageBoxSetsMessageAlert() {
		ToggleFlashSettings activity = launch(true);
		click(activity.findViewById(R.id.cbMsg));
		assertFalse(ToggleFlashPrefs.getMessageEnable(activity));
		click(activity.findViewById(R.id.cbMsg));
		assertTrue(ToggleFlashPrefs.getMessageEnable(activity));
	}

	@Test
	public void notificationBoxFollowsAccessibilityService() {
		ToggleFlashSettings activity = launch(true);
		CheckBox box = activity.findViewById(R.id.cbNotification);
		// Clicking the unchecked box does not set the pref; it opens the explanation dialog first.
		click(activity.findViewById(R.id.cbNotification));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.noti_title),
				((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
		assertEquals(activity.getString(R.string.noti_text),
				((TextView) dialog.findViewById(R.id.tvDialogText)).getText().toString());
		click(dialog.findViewById(R.id.btnYes));
		// Yes opens the system accessibility settings for a result, so the screen can check the
		// service again on return.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());

		// Enables the service in secure settings the way the system would, in the package/.Class
		// form the screen matches against.
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"com.welreren.flashoncall/.NotificationService");
		// Delivering the result makes the screen check the service and tick the box. The dialog
		// has closed by then, and no second dialog was shown.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(box.isChecked());
		assertTrue(ToggleFlashPrefs.getNotificationEnable(activity));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(dialog.isShowing());

		// Unchecking needs no dialog: one click turns both the box and the pref off.
		click(activity.findViewById(R.id.cbNotification));
		assertFalse(box.isChecked());
		assertFalse(ToggleFlashPrefs.getNotificationEnable(activity));
	}

	@Test
	public void notificationDialogNoLeavesBoxUnchecked() {
		ToggleFlashSettings activity = launch(true);
		click(activity.findViewById(R.id.cbNotification));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnNo));
		assertFalse(((CheckBox) activity.findViewById(R.id.cbNotification)).isChecked());
		assertFalse(ToggleFlashPrefs.getNotificationEnable(activity));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void accessibilityServiceOffWhenAbsentOrAnotherApp() {
		ToggleFlashSettings activity = launch(true);
		assertFalse(activity.isNotificationEnabled());
		// Accessibility being on is not enough: the enabled list must name this app's
		// NotificationService, so an entry for another app still gives false.
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"com.other.app/.SomeService");
		assertFalse(activity.isNotificationEnabled());
	}

	@Test
	public void torchTurnsOnAndOffAndCameraFollowsPauseAndResume() {
		ToggleFlashSettings activity = launch(true);
		ImageView power = activity.findViewById(R.id.btnFlashOnOff);
		click(activity.findViewById(R.id.btnFlashOnOff));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Flash.mode());
		// getCreatedFromResId tells which drawable resource the button shows in each state.
		assertEquals(R.drawable.power_on_selector, shadowOf(power.getDrawable()).getCreatedFromResId());
		click(activity.findViewById(R.id.btnFlashOnOff));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Flash.mode());
		assertEquals(R.drawable.power_off_selector, shadowOf(power.getDrawable()).getCreatedFromResId());

		Camera camera = ToggleFlashSettings.camera;
		// Pause releases the shared camera and clears the static field, and resume opens a new
		// camera.
		controller.pause();
		assertNull(ToggleFlashSettings.camera);
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		assertNotNull(ToggleFlashSettings.camera);
	}

	@Test
	public void torchWithoutFlashShowsUnsupportedAndCloses() {
		ToggleFlashSettings activity = launch(false);
		click(activity.findViewById(R.id.btnFlashOnOff));
		// Without a flash, the power button shows a dialog whose Yes finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void testCallBlinkTogglesEvery300msUntilTappedAgain() throws Exception {
		ToggleFlashSettings activity = launch(true);
		click(activity.findViewById(R.id.btnTestCallBlink));
		long first = Flash.waitFor(Camera.Parameters.FLASH_MODE_TORCH);
		Flash.waitFor(Camera.Parameters.FLASH_MODE_OFF);
		long second = Flash.waitFor(Camera.Parameters.FLASH_MODE_TORCH);
		// From one torch to the next spans two 300 ms steps, about 600 ms. The 550 to 900 ms
		// window allows for the timer start and the 2 ms polling.
		assertTrue(second - first >= 550 && second - first < 900);
		click(activity.findViewById(R.id.btnTestCallBlink));
		assertNull(ToggleFlashSettings.timer);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Flash.mode());
		assertFalse(activity.findViewById(R.id.btnTestCallBlink).isSelected());
	}

	@Test
	public void testMessageBlinkTogglesEvery500msAndDeselectsCallBlink() throws Exception {
		ToggleFlashSettings activity = launch(true);
		click(activity.findViewById(R.id.btnTestCallBlink));
		Flash.waitFor(Camera.Parameters.FLASH_MODE_TORCH);
		// Two taps are needed here. After the first, the call button is deselected; only after the
		// second is the message button selected.
		click(activity.findViewById(R.id.btnTestMsgBlink));
		assertFalse(activity.findViewById(R.id.btnTestCallBlink).isSelected());
		click(activity.findViewById(R.id.btnTestMsgBlink));
		assertTrue(activity.findViewById(R.id.btnTestMsgBlink).isSelected());
		long first = Flash.waitFor(Camera.Parameters.FLASH_MODE_TORCH);
		Flash.waitFor(Camera.Parameters.FLASH_MODE_OFF);
		long second = Flash.waitFor(Camera.Parameters.FLASH_MODE_TORCH);
		// 500 ms steps give about 1000 ms from torch to torch. Only a lower bound is checked, and
		// the 300 ms call timing would fail it at about 600 ms.
		assertTrue(second - first >= 950);
	}

	@Test
	public void shareSendsStoreAddress() {
		ToggleFlashSettings activity = launch(true);
		click(activity.findViewById(R.id.ivShare));
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.welreren.flashoncall"));
	}

	@Test
	public void rateOpensMarketPage() {
		ToggleFlashSettings activity = launch(true);
		click(activity.findViewById(R.id.ivRate));
		Intent rate = started();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.welreren.flashoncall", rate.getDataString());
	}

	@Test
	public void policyOpensPolicyAddress() {
		ToggleFlashSettings activity = launch(true);
		click(activity.findViewById(R.id.tvPolicy));
		Intent policy = started();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("https://docs.example/privacy-policy", policy.getDataString());
	}

	@Test
	public void flashSettingsOpenAfterAdAndWithoutOne() {
		ToggleFlashSettings activity = launch(true);
		// The InterstitialAd on this classpath marks itself unloaded and calls onAdClosed at once
		// in show(), so both a tap through the ad and one without it must reach Advanced_Settings.
		click(activity.findViewById(R.id.ivFlsSettings));
		assertEquals(Advanced_Settings.class.getName(), started().getComponent().getClassName());
		click(activity.findViewById(R.id.ivFlsSettings));
		assertEquals(Advanced_Settings.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void backShowsExitDialog() {
		ToggleFlashSettings activity = launch(true);
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GetMoreDialog);
		click(dialog.findViewById(R.id.imgCancel));
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnApp1).performClick();
		// Without checkActivities, Robolectric records any started intent, so the market link is
		// taken.
		assertEquals("market://details?id=com.welreren.aircallreceive", started().getDataString());
		String web = "http://play.google.com/store/apps/details?id=com.welreren.aircallreceive";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		shadowOf(Flash.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
		// resolves the intent. Only the web address has a resolver, so the market link fails and
		// the dialog falls back to the web page.
		shadowOf(Flash.app()).checkActivities(true);
		dialog.findViewById(R.id.btnApp1).performClick();
		assertEquals(web, started().getDataString());
		click(dialog.findViewById(R.id.imgExit));
		assertTrue(activity.isFinishing());
	}
}
