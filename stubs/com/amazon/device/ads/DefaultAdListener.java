// Stand-in for the ad network's listener: the events that the app overrides.
package com.amazon.device.ads;

public class DefaultAdListener
{
	public void onAdLoaded(Ad ad, AdProperties adProperties)
	{
	}

	public void onAdDismissed(Ad ad)
	{
	}
}
