/*
 * Static getters and setters over one private SharedPreferences file, with one key per setting:
 * three on/off alert switches, plus a blink interval and a blink duration for calls and for
 * messages. Each call looks the file up again from the given Context, so any Context of the app
 * sees the same values. Setters use apply(), which updates the in-memory values at once and writes
 * to disk in the background, so a get right after a set already returns the new value.
 */
package com.toggleflash.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences so that the screens, receivers and services
 * read what was set last.
 */
public class ToggleFlashPrefs {

	/**
	 * Changing this file name or any key below leaves the values already saved under the old name
	 * unread, so every getter falls back to its default.
	 */
	private static final String PREFS_NAME = "ToggleFlashPrefs";

	private static final String CALL_ENABLE = "call_enable";
	private static final String MESSAGE_ENABLE = "message_enable";
	private static final String NOTIFICATION_ENABLE = "notification_enable";
	private static final String CALL_FLASH_INTERVAL = "call_flash_interval";
	private static final String CALL_FLASH_DURATION = "call_flash_duration";
	private static final String MSG_FLASH_INTERVAL = "msg_flash_interval";
	private static final String MSG_FLASH_DURATION = "msg_flash_duration";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Call and message alerts start on; the notification alert starts off, since it needs the
	 * accessibility service.
	 */
	public static boolean getCallEnable(Context context) {
		return getPrefs(context).getBoolean(CALL_ENABLE, true);
	}

	public static void setCallEnable(Context context, boolean enable) {
		getPrefs(context).edit().putBoolean(CALL_ENABLE, enable).apply();
	}

	public static boolean getMessageEnable(Context context) {
		return getPrefs(context).getBoolean(MESSAGE_ENABLE, true);
	}

	public static void setMessageEnable(Context context, boolean enable) {
		getPrefs(context).edit().putBoolean(MESSAGE_ENABLE, enable).apply();
	}

	public static boolean getNotificationEnable(Context context) {
		return getPrefs(context).getBoolean(NOTIFICATION_ENABLE, false);
	}

	public static void setNotificationEnable(Context context, boolean enable) {
		getPrefs(context).edit().putBoolean(NOTIFICATION_ENABLE, enable).apply();
	}

	/**
	 * Timings in milliseconds. The intervals default to the main screen's test blinks, the
	 * durations to 0.
	 */
	public static int getCallFlashInterval(Context context) {
		// getInt throws ClassCastException if a key ever holds a value of another type, so each
		// key must keep the type its getter reads.
		return getPrefs(context).getInt(CALL_FLASH_INTERVAL, 300);
	}

	public static void setCallFlashInterval(Context context, int interval) {
		getPrefs(context).edit().putInt(CALL_FLASH_INTERVAL, interval).apply();
	}

	public static int getCallFlashDuration(Context context) {
		return getPrefs(context).getInt(CALL_FLASH_DURATION, 0);
	}

	public static void setCallFlashDuration(Context context, int duration) {
		getPrefs(context).edit().putInt(CALL_FLASH_DURATION, duration).apply();
	}

	public static int getMSGFlashInterval(Context context) {
		// Tests rely on these defaults: Advanced_SettingsTest expects 300, 0, 500 and 0 for call
		// interval, call duration, message interval and message duration after a cancel.
		return getPrefs(context).getInt(MSG_FLASH_INTERVAL, 500);
	}

	public static void setMSGFlashInterval(Context context, int interval) {
		getPrefs(context).edit().putInt(MSG_FLASH_INTERVAL, interval).apply();
	}

	public static int getMSGFlashDuration(Context context) {
		return getPrefs(context).getInt(MSG_FLASH_DURATION, 0);
	}

	public static void setMSGFlashDuration(Context context, int duration) {
		getPrefs(context).edit().putInt(MSG_FLASH_DURATION, duration).apply();
	}
}
