// Stand-in for the ad network's interstitial: no network and nothing drawn. Loading, once the app
// key is registered, reports the ad loaded; showing it dismisses it at once.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
	private DefaultAdListener	mListener = new DefaultAdListener();
	private boolean				mLoaded;

	public InterstitialAd(Context ctx)
	{
	}

	public void setListener(DefaultAdListener listener)
	{
		mListener = listener;
	}

	public boolean loadAd()
	{
		mLoaded = AdRegistration.getAppKey() != null;
		if (mLoaded)
			mListener.onAdLoaded(this, new AdProperties());
		return mLoaded;
	}

	public boolean showAd()
	{
		if (!mLoaded)
			return false;
		mLoaded = false;
		mListener.onAdDismissed(this);
		return true;
	}
}
