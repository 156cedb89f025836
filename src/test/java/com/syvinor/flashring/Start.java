/*
 * A single Robolectric test that finds the launcher activity through the package manager instead
 * of naming a class. It builds that activity through its full setup, gives the static camera its
 * flash modes and idles the main looper so posted work runs. It then walks the content view tree
 * depth first and prints one line per view. Each line holds the view's id name, class, any text,
 * checked state, progress and image, its background resource name and whether it is enabled.
 */
package com.syvinor.flashring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric, which plays the phone: a phone with a camera flash whose camera
 * lists the flash modes off and torch. It launches the manifest's launcher activity and prints the
 * screen. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Set before the activity is built, so every flash check the activity makes while starting
		// already sees a flash.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// The camera is a static field on ToggleFlashSettings that is filled during setup, so its
		// flash modes can only be set after the activity exists.
		shadowOf(ToggleFlashSettings.camera.getParameters()).setSupportedFlashModes("off", "torch");
		// Runs work posted to the main thread during startup, such as the ad load callback, before
		// the screen is printed.
		shadowOf(activity.getMainLooper()).idle();
		System.out.println("Screen of " + main.getName() + ":");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void print(View v, String indent)
	{
		StringBuilder line = new StringBuilder(indent);
		// Views created without an id print as a dash instead of failing the resource lookup.
		line.append(v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId()));
		line.append(' ').append(v.getClass().getSimpleName());
		if (v instanceof TextView)
			line.append(" text=\"").append(((TextView) v).getText()).append('"');
		if (v instanceof Checkable)
			line.append(" checked=").append(((Checkable) v).isChecked());
		if (v instanceof ProgressBar)
			line.append(" progress=").append(((ProgressBar) v).getProgress());
		if (v instanceof ImageView)
			line.append(" image=").append(name(v, ((ImageView) v).getDrawable()));
		line.append(" background=").append(name(v, v.getBackground()));
		line.append(v.isEnabled() ? " enabled" : " disabled");
		System.out.println(line);
		// Each child is printed two spaces deeper than its parent, so the indentation shows the
		// nesting.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	private static String name(View v, Drawable d)
	{
		// A missing drawable, or one not inflated from a resource, has no usable id; both cases
		// print as a dash.
		int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		return id <= 0 ? "-" : v.getResources().getResourceEntryName(id);
	}
}
