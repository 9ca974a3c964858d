/*
 * Robolectric tests of the Advanced_Settings screen. moveSliders opens the screen and sets all
 * four SeekBars; each test then checks the tab buttons, the labels, and whether OK, Cancel or Back
 * write the four timings through ToggleFlashPrefs. The slider values 700, 40, 900 and 60 differ
 * from every default, so assertStored can tell a saved value from an untouched one.
 */
package com.welreren.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.toggleflash.prefs.ToggleFlashPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Advanced_SettingsTest {

	private Advanced_Settings moveSliders() {
		Advanced_Settings activity = Robolectric.setupActivity(Advanced_Settings.class);
		((SeekBar) activity.findViewById(R.id.sbCallInterval)).setProgress(700);
		((SeekBar) activity.findViewById(R.id.sbCallDuration)).setProgress(40);
		((SeekBar) activity.findViewById(R.id.sbMsgInterval)).setProgress(900);
		((SeekBar) activity.findViewById(R.id.sbMsgDuration)).setProgress(60);
		return activity;
	}

	/**
	 * Reads through the application Context, the same preference file the screen writes, so a
	 * mismatch means the screen saved another value or none.
	 */
	private static void assertStored(int callInterval, int callDuration, int msgInterval, int msgDuration) {
		assertEquals(callInterval, ToggleFlashPrefs.getCallFlashInterval(Flash.app()));
		assertEquals(callDuration, ToggleFlashPrefs.getCallFlashDuration(Flash.app()));
		assertEquals(msgInterval, ToggleFlashPrefs.getMSGFlashInterval(Flash.app()));
		assertEquals(msgDuration, ToggleFlashPrefs.getMSGFlashDuration(Flash.app()));
	}

	@Test
	public void tabsSwapPanelsAndOkStoresAllFour() {
		Advanced_Settings activity = moveSliders();
		Button call = activity.findViewById(R.id.btnCallBlink);
		Button msg = activity.findViewById(R.id.btnMsgBlink);
		assertTrue(call.isSelected());
		assertEquals(View.GONE, activity.findViewById(R.id.llSMSBlinkSetting).getVisibility());
		msg.performClick();
		assertTrue(msg.isSelected() && !call.isSelected());
		assertEquals(activity.getColor(R.color.white), msg.getCurrentTextColor());
		assertEquals(activity.getColor(R.color.orange), call.getCurrentTextColor());
		assertEquals(View.GONE, activity.findViewById(R.id.llCallBlinkSetting).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llSMSBlinkSetting).getVisibility());
		// Labels follow their sliders even on the hidden call panel. Progress 700 reads as
		// "Interval: 700 Min" and is later stored as 700 unscaled.
		assertEquals("Interval: 700 Min", ((TextView) activity.findViewById(R.id.tvCallInterval)).getText().toString());
		assertEquals("Duration: 60", ((TextView) activity.findViewById(R.id.tvMsgDuration)).getText().toString());

		activity.findViewById(R.id.btnOk).performClick();
		assertStored(700, 40, 900, 60);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelAndBackStoreNothing() {
		Advanced_Settings activity = moveSliders();
		activity.findViewById(R.id.btnCancel).performClick();
		assertTrue(activity.isFinishing());
		activity = moveSliders();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Robolectric gives each test fresh preferences, and neither activity in this test saved,
		// so the four values are still the defaults 300, 0, 500 and 0.
		assertStored(300, 0, 500, 0);
	}
}
