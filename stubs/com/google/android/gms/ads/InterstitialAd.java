// Stand-in for the ad network's interstitial: no network and nothing drawn. Loading makes it
// loaded at once; showing it closes it at once through the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private String				mAdUnitId;
	private AdListener			mListener;
	private boolean				mLoaded;

	public InterstitialAd(Context ctx)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		mLoaded = mAdUnitId != null;
	}

	public boolean isLoaded()
	{
		return mLoaded;
	}

	public void show()
	{
		if (!mLoaded)
			return;
		mLoaded = false;
		if (mListener != null)
			mListener.onAdClosed();
	}
}
