// Stand-in for the ad network's listener: the events that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdLeftApplication()
	{
	}
}
