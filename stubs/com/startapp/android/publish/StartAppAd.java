// Stand-in for the StartApp ad SDK (not the real SDK): it shows no ads, and onBackPressed
// leaves the back press to the activity.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd
{
	public StartAppAd(Context context)
	{
	}

	public static void init(Context context, String devId, String appId)
	{
	}

	public static void showSlider(Activity activity)
	{
	}

	public void showAd()
	{
	}

	public void loadAd()
	{
	}

	public void onBackPressed()
	{
	}
}
