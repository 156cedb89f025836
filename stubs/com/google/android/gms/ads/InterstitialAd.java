// Stand-in for the Google Mobile Ads SDK (not the real SDK): loadAd reports a load to the
// listener on the main thread after the call returns; show() displays nothing and only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd
{
	private AdListener	listener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void show()
	{
		Log.i("InterstitialAd", "show");
	}
}
