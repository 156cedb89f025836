/*
 * Static getters and setters over one private SharedPreferences file, with one key per setting.
 * Every call looks the file up again through prefs(). Every write goes through apply(), which
 * updates the in-memory copy at once and writes to disk in the background, so a get right after a
 * set in the same process already sees the new value.
 */
package com.toggleflash.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ToggleFlashPrefs
{
	private static final String	PREFS					= "ToggleFlashPrefs";
	private static final String	CALL_ENABLE				= "call_enable";
	private static final String	MESSAGE_ENABLE			= "message_enable";
	private static final String	CALL_FLASH_DURATION		= "call_flash_duration";
	private static final String	CALL_FLASH_INTERVAL		= "call_flash_interval";
	private static final String	NOTIFICATION_ENABLE		= "notification_enable";

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean getCallEnable(Context context)
	{
		// Reads false until a value has been stored; the message flag below behaves the same.
		return prefs(context).getBoolean(CALL_ENABLE, false);
	}

	public static void setCallEnable(Context context, boolean enable)
	{
		prefs(context).edit().putBoolean(CALL_ENABLE, enable).apply();
	}

	public static boolean getMessageEnable(Context context)
	{
		return prefs(context).getBoolean(MESSAGE_ENABLE, false);
	}

	public static void setMessageEnable(Context context, boolean enable)
	{
		prefs(context).edit().putBoolean(MESSAGE_ENABLE, enable).apply();
	}

	public static int getCallFlashDuration(Context context)
	{
		// An unstored duration or interval reads as 0, so a settings screen opened before any save
		// starts its call sliders at 0.
		return prefs(context).getInt(CALL_FLASH_DURATION, 0);
	}

	public static void setCallFlashDuration(Context context, int duration)
	{
		prefs(context).edit().putInt(CALL_FLASH_DURATION, duration).apply();
	}

	public static int getCallFlashInterval(Context context)
	{
		return prefs(context).getInt(CALL_FLASH_INTERVAL, 0);
	}

	public static void setCallFlashInterval(Context context, int interval)
	{
		prefs(context).edit().putInt(CALL_FLASH_INTERVAL, interval).apply();
	}

	/**
	 * This key has only a setter here; the notification test reads it straight from the file named
	 * ToggleFlashPrefs.
	 */
	public static void setNotificationEnable(Context context, boolean enable)
	{
		prefs(context).edit().putBoolean(NOTIFICATION_ENABLE, enable).apply();
	}
}
