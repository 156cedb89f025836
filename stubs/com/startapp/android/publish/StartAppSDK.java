// Stand-in for the StartApp ad SDK (not the real SDK): it starts nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK
{
	public static void init(Context context, String devId, String appId)
	{
	}
}
