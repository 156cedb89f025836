// Stand-in for the Google Mobile Ads SDK (not the real SDK): the callbacks an app overrides.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}
}
