/*
 * Robolectric tests for ToggleFlashSettings, its dialogs, the Advanced_Settings screen and the
 * stored preferences. Every test builds a fresh activity through launch() and drives it with
 * clicks and simulated slider releases. It then checks views, started intents, dialogs and the
 * static camera, timer and timerTask fields of ToggleFlashSettings. Because those fields are
 * static, stopTimer runs after each test to cancel any timer and clear all three, so a torch or
 * blink left by one test cannot carry into the next. HeldCamera lets a test make opening the
 * camera fail.
 */
package com.syvinor.flashring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.toggleflash.prefs.ToggleFlashPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ToggleFlashSettingsTest
{
	/**
	 * Preferences written through this context before launch() are the ones the new activity reads
	 * when it is created.
	 */
	private final Context							app	= RuntimeEnvironment.getApplication();
	/**
	 * Kept so that a test can drive later lifecycle steps such as pause, resume, stop and destroy.
	 */
	private ActivityController<ToggleFlashSettings>	controller;
	private ToggleFlashSettings						activity;

	/**
	 * Starts the app as Start does, on a phone with or without a camera flash. The interstitial's
	 * load stays pending until the main looper idles.
	 */
	private void launch(boolean flash)
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		controller = Robolectric.buildActivity(ToggleFlashSettings.class).create().start().resume();
		activity = controller.get();
		// Set only after the activity is built, because the static camera is opened during
		// startup; a camera that lists no flash modes gets released and reopened when the power
		// button is tapped.
		shadowOf(ToggleFlashSettings.camera.getParameters()).setSupportedFlashModes("off", "torch");
	}

	@After
	public void stopTimer()
	{
		// A running timer would keep running its task after the test ends; cancelling it and
		// clearing all three statics lets the next launch start from nothing.
		if (ToggleFlashSettings.timer != null)
			ToggleFlashSettings.timer.cancel();
		ToggleFlashSettings.timer = null;
		ToggleFlashSettings.timerTask = null;
		ToggleFlashSettings.camera = null;
	}

	private void tap(int id)
	{
		activity.findViewById(id).performClick();
	}

	private void tap(Dialog dialog, int id)
	{
		dialog.findViewById(id).performClick();
	}

	private static void release(SeekBar bar, int progress)
	{
		// setProgress alone fires only onProgressChanged; calling onStopTrackingTouch by hand
		// plays the finger lifting, which is where the settings screens take the value.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static int image(View v)
	{
		// ImageViews are judged by their image and other views, such as the toggle buttons, by
		// their background; the result is the resource id the drawable was inflated from.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private SeekBar speed()
	{
		return activity.findViewById(R.id.sbFlashSpeed);
	}

	private String started()
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric hands out each started intent once, so a second call sees only later starts;
		// null means nothing was started since the last call.
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	/**
	 * The phone's camera, which another app holds once a test sets held.
	 */
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera
	{
		/**
		 * Static so the test can set it without holding the shadow instance; a test that sets it
		 * must reset it to false itself.
		 */
		static boolean	held;

		@Implementation
		protected static Camera open()
		{
			// With held set, opening the camera throws, which lets a test check how the activity
			// copes when the camera cannot be opened.
			if (held)
				throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}
	}

	/**
	 * The intent that the rating and exit dialogs start when the market link resolves, written as
	 * action and data joined by one space, the same form that started() returns.
	 */
	private static final String	MARKET	= Intent.ACTION_VIEW + " market://details?id=com.syvinor.flashring";

	@Test
	public void startShowsStoredTogglesFontAndAds()
	{
		ToggleFlashPrefs.setCallEnable(app, true);
		// Newer platforms refuse the device id to ordinary apps.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		launch(true);
		ToggleButton call = activity.findViewById(R.id.tglInCall);
		ToggleButton msg = activity.findViewById(R.id.tglMsg);
		assertTrue(call.isChecked());
		// The toggles show their state through the feature_on and feature_off backgrounds, which
		// here follow the call flag stored before launch.
		assertEquals(R.drawable.feature_on, image(call));
		assertFalse(msg.isChecked());
		assertEquals(R.drawable.feature_off, image(msg));
		assertEquals(R.drawable.power_off_selector, image(activity.findViewById(R.id.btnFlashOnOff)));
		// The speed slider stays disabled while the torch is off.
		assertFalse(speed().isEnabled());
		assertEquals(Typeface.createFromAsset(app.getAssets(), Utility.NYALA_FONT_PATH), ((TextView) activity.findViewById(R.id.tvTitle)).getTypeface());
		shadowOf(activity.getMainLooper()).idle();
		// The interstitial's show() writes one log line under this tag, so exactly one line means
		// the load callback ran once the looper idled and the ad was shown once.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void powerButtonTurnsTorchOnAndOff()
	{
		launch(true);
		tap(R.id.btnFlashOnOff);
		assertEquals("torch", ToggleFlashSettings.camera.getParameters().getFlashMode());
		assertTrue(shadowOf(ToggleFlashSettings.camera).isPreviewing());
		assertEquals(R.drawable.power_on_selector, image(activity.findViewById(R.id.btnFlashOnOff)));
		assertTrue(speed().isEnabled());
		speed().setProgress(7);
		tap(R.id.btnFlashOnOff);
		assertEquals("off", ToggleFlashSettings.camera.getParameters().getFlashMode());
		assertFalse(shadowOf(ToggleFlashSettings.camera).isPreviewing());
		assertEquals(R.drawable.power_off_selector, image(activity.findViewById(R.id.btnFlashOnOff)));
		// The 7 set while the torch was on is not kept: turning the torch off puts the slider back
		// to 1.
		assertEquals(1, speed().getProgress());
		assertFalse(speed().isEnabled());
	}

	@Test
	@Config(shadows = HeldCamera.class)
	public void cameraWithoutFlashModesIsReleasedAndOpenedAnew()
	{
		launch(true);
		Camera old = ToggleFlashSettings.camera;
		// With this key gone the parameters list no flash modes, so the next tap releases this
		// camera and opens another.
		old.getParameters().remove("flash-mode-values");
		tap(R.id.btnFlashOnOff);
		assertTrue(shadowOf(old).isReleased());
		assertNotNull(ToggleFlashSettings.camera);
		assertNotSame(old, ToggleFlashSettings.camera);
		// Turns the torch off on the new camera, so the next tap tries to turn it on again and
		// hits the missing modes.
		tap(R.id.btnFlashOnOff);
		// While another app holds the camera, the failed reopen leaves none and does not crash.
		HeldCamera.held = true;
		ToggleFlashSettings.camera.getParameters().remove("flash-mode-values");
		tap(R.id.btnFlashOnOff);
		// Reset before the assertion, so a failing assertion cannot leave the camera held for
		// later tests.
		HeldCamera.held = false;
		assertNull(ToggleFlashSettings.camera);
	}

	@Test
	public void noFlashDialogClosesTheActivity()
	{
		// Without the flash feature the power button opens a dialog instead of lighting the torch;
		// that dialog's Yes finishes the activity.
		launch(false);
		tap(R.id.btnFlashOnOff);
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog, R.id.btnYes);
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		assertFalse(shadowOf(ToggleFlashSettings.camera).isPreviewing());
	}

	@Test
	public void sliderReleaseSetsTheBlinkPeriodOnlyWithTheTorchOn()
	{
		launch(true);
		release(speed(), 5);
		assertNull(ToggleFlashSettings.timer);
		// With the torch off the release starts no timer but still sets the field: progress 5
		// gives a duration of 1000.
		assertEquals(1000f, (float) ReflectionHelpers.getField(activity, "duration"), 0);
		tap(R.id.btnFlashOnOff);
		release(speed(), 3);
		assertNotNull(ToggleFlashSettings.timer);
		// With the torch on the release starts the timer, and progress 3 gives 300.
		assertEquals(300f, (float) ReflectionHelpers.getField(activity, "duration"), 0);
		release(speed(), 0);
		// Progress 0 gives 100, so even the lowest slider position yields a nonzero period.
		assertEquals(100f, (float) ReflectionHelpers.getField(activity, "duration"), 0);
	}

	@Test
	public void shareSendsTheStoreAddress()
	{
		launch(true);
		tap(R.id.ivShare);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		// Only the store path is checked, not the wording of the shared message.
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.syvinor.flashring"));
	}

	@Test
	public void rateDialogOpensTheStoreOnYesOnly()
	{
		launch(true);
		tap(R.id.ivRate);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FeedbackDialog);
		tap(dialog, R.id.btnNo);
		assertFalse(dialog.isShowing());
		// No dismissed the dialog without starting anything, so started() finds no intent.
		assertNull(started());
		tap(R.id.ivRate);
		dialog = ShadowDialog.getLatestDialog();
		tap(dialog, R.id.btnYes);
		assertFalse(dialog.isShowing());
		assertEquals(MARKET, started());
	}

	@Test
	public void storePageFallsBackToTheWebAddress()
	{
		launch(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.syvinor.flashring"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With activity checking on, a startActivity call for an intent that nothing resolves
		// throws ActivityNotFoundException, so the market link fails and only the web address,
		// which the fake browser resolves, goes through.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap(R.id.ivRate);
		tap(ShadowDialog.getLatestDialog(), R.id.btnYes);
		assertEquals(web.getAction() + " " + web.getDataString(), started());
		// The exit dialog's No takes the same store path, so it falls back to the web address as
		// well.
		activity.exitAppDialog("exit");
		tap(ShadowDialog.getLatestDialog(), R.id.btnNo);
		assertEquals(web.getAction() + " " + web.getDataString(), started());
	}

	@Test
	public void advancedSettingsSavesOnOkOnly()
	{
		ToggleFlashPrefs.setCallFlashInterval(app, 4);
		ToggleFlashPrefs.setCallFlashDuration(app, 7);
		launch(true);
		tap(R.id.ivFlsSettings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Advanced_Settings.class.getName(), intent.getComponent().getClassName());
		// Cancel runs first and must store nothing; OK then stores the result of the same release
		// sequence.
		for (int button : new int[] { R.id.btnCancel, R.id.btnOk })
		{
			Activity settings = Robolectric.buildActivity(Advanced_Settings.class, intent).setup().get();
			assertEquals("4", ((TextView) settings.findViewById(R.id.tvCallInterval)).getText().toString());
			assertEquals(7, ((SeekBar) settings.findViewById(R.id.sbCallDuration)).getProgress());
			// Released in order: the call interval at index 0, even, sets interval 2; the message
			// interval at index 2, even, sets interval 9; the message duration at index 3, odd,
			// sets duration 3. The screen therefore ends with interval 9 and duration 3.
			release((SeekBar) settings.findViewById(R.id.sbCallInterval), 2);
			release((SeekBar) settings.findViewById(R.id.sbMsgInterval), 9);
			release((SeekBar) settings.findViewById(R.id.sbMsgDuration), 3);
			assertEquals("3", ((TextView) settings.findViewById(R.id.tvMsgDuration)).getText().toString());
			settings.findViewById(button).performClick();
			assertTrue(settings.isFinishing());
		}
		// Cancel left 4 and 7 in place, so 9 and 3 can only have come from OK.
		assertEquals(9, ToggleFlashPrefs.getCallFlashInterval(app));
		assertEquals(3, ToggleFlashPrefs.getCallFlashDuration(app));
	}

	@Test
	public void togglesAreStoredAndShownOnTheNextStart()
	{
		launch(true);
		tap(R.id.tglInCall);
		tap(R.id.tglMsg);
		assertTrue(ToggleFlashPrefs.getCallEnable(app));
		assertEquals(R.drawable.feature_on, image(activity.findViewById(R.id.tglMsg)));
		tap(R.id.tglMsg);
		assertFalse(ToggleFlashPrefs.getMessageEnable(app));
		assertEquals(R.drawable.feature_off, image(activity.findViewById(R.id.tglMsg)));
		launch(true);
		assertTrue(((ToggleButton) activity.findViewById(R.id.tglInCall)).isChecked());
		assertFalse(((ToggleButton) activity.findViewById(R.id.tglMsg)).isChecked());
	}

	@Test
	public void flashSettingsDialogStoresTheSliderReleasedLastOnOk()
	{
		ToggleFlashPrefs.setCallFlashInterval(app, 2);
		ToggleFlashPrefs.setCallFlashDuration(app, 5);
		launch(true);
		for (int button : new int[] { R.id.btnCancel, R.id.btnOk })
		{
			activity.setFlashSettings();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("2", text(dialog, R.id.tvCallInterval));
			assertEquals(5, ((SeekBar) dialog.findViewById(R.id.sbCallDuration)).getProgress());
			// Released in order: call duration 8, call interval 6, then message interval 1. The
			// message slider, released last, sets interval 1, and duration 8 holds because no
			// duration slider moves after it.
			release((SeekBar) dialog.findViewById(R.id.sbCallDuration), 8);
			assertEquals("8", text(dialog, R.id.tvCallDuration));
			release((SeekBar) dialog.findViewById(R.id.sbCallInterval), 6);
			release((SeekBar) dialog.findViewById(R.id.sbMsgInterval), 1);
			assertEquals("1", text(dialog, R.id.tvMsgInterval));
			tap(dialog, button);
			assertFalse(dialog.isShowing());
		}
		// Cancel in the first round kept 2 and 5; OK in the second stored interval 1 and duration
		// 8.
		assertEquals(1, ToggleFlashPrefs.getCallFlashInterval(app));
		assertEquals(8, ToggleFlashPrefs.getCallFlashDuration(app));
		// A slider left alone keeps its stored value.
		launch(true);
		activity.setFlashSettings();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The new dialog starts from the stored 1 and 8, and releasing only the call interval
		// changes the interval alone.
		release((SeekBar) dialog.findViewById(R.id.sbCallInterval), 3);
		tap(dialog, R.id.btnOk);
		assertEquals(8, ToggleFlashPrefs.getCallFlashDuration(app));
	}

	@Test
	public void exitDialogYesStopsTheFlashAndCloses()
	{
		launch(true);
		tap(R.id.btnFlashOnOff);
		Camera camera = ToggleFlashSettings.camera;
		activity.exitAppDialog("EXIT");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.exit_title), text(dialog, R.id.tvDialogTitle));
		tap(dialog, R.id.btnNo);
		// No on the exit dialog opens the store page and leaves the activity running.
		assertEquals(MARKET, started());
		assertFalse(activity.isFinishing());
		activity.exitAppDialog("Exit");
		tap(ShadowDialog.getLatestDialog(), R.id.btnYes);
		// Yes turns the flash mode off, releases the camera and clears the static field before
		// finishing.
		assertEquals("off", camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ToggleFlashSettings.camera);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notificationPromptStoresWhetherTheServiceIsOn()
	{
		launch(true);
		activity.exitAppDialog("notify");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.noti_title), text(dialog, R.id.tvDialogTitle));
		assertEquals(app.getString(R.string.noti_text), text(dialog, R.id.tvDialogText));
		assertEquals(app.getString(R.string.no), text(dialog, R.id.btnNo));
		tap(dialog, R.id.btnYes);
		// Started for a result, so the activity can check the accessibility state when the user
		// comes back.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, intent.getAction());
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.syvinor.flashring/.FlashService");
		// The user returns with RESULT_CANCELED, as backing out of settings gives; the activity
		// still stores true because accessibility is on and this package's service is listed.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Read straight from the file and key, because ToggleFlashPrefs has no getter for this
		// flag.
		assertTrue(app.getSharedPreferences("ToggleFlashPrefs", 0).getBoolean("notification_enable", false));
	}

	@Test
	public void notificationIsEnabledOnlyWithAccessibilityOnAndThisPackagesService()
	{
		launch(true);
		// The list is separated by colons and this package's service comes second, so the check is
		// not limited to the first entry.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service:com.syvinor.flashring/.FlashService");
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		assertFalse(activity.isNotificationEnabled());
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		assertTrue(activity.isNotificationEnabled());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service");
		// Accessibility is on here, yet a list without this package's service still reads as
		// disabled.
		assertFalse(activity.isNotificationEnabled());
	}

	@Test
	public void pauseStopsBlinkingAndReleasesTheCamera() throws InterruptedException
	{
		launch(true);
		tap(R.id.btnFlashOnOff);
		release(speed(), 10);
		// The timer's first flip runs at once; the next one is a second away.
		Thread.sleep(200);
		Timer timer = ToggleFlashSettings.timer;
		Camera camera = ToggleFlashSettings.camera;
		controller.pause();
		shadowOf(activity.getMainLooper()).idle();
		// Pausing before the ad load callback runs means that no show log appears, even after the
		// looper idles.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ToggleFlashSettings.camera);
		// Pausing resets and disables the slider just as turning the torch off does, taking it
		// from 10 back to 1.
		assertEquals(1, speed().getProgress());
		assertFalse(speed().isEnabled());
		TimerTask task = new TimerTask()
		{
			public void run()
			{
			}
		};
		// A cancelled Timer refuses new tasks.
		assertThrows(IllegalStateException.class, () -> timer.schedule(task, 0));
		controller.resume();
		// Resume opens a camera again, so the activity holds one only between resume and pause.
		assertNotNull(ToggleFlashSettings.camera);
		camera = ToggleFlashSettings.camera;
		controller.pause().stop().destroy();
		// A full pause, stop and destroy also releases the camera opened on resume.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void backAndHandlerMessagesCloseTheActivity()
	{
		launch(true);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// A fresh launch, because the first activity is already finishing.
		launch(true);
		// A message with what 0 sent to the activity's handler finishes the activity once the
		// looper delivers it.
		activity.mHandler.sendEmptyMessage(0);
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
