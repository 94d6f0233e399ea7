package com.fentetor.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.response.PurchaseSucceededResponse;
import com.fentetor.SECuRETSpyCamLib.R;

/**
 * Hears the rewards SDK's responses. A succeeded purchase of the full version is stored in the
 * app's settings, which ends the demo at the next start.
 */
public class RewardsReceiver extends ResultReceiver
{
	private final Context		mCtx;
	private final String		mPrefsName;

	public RewardsReceiver(Handler handler, Context ctx, String prefsName)
	{
		super(handler);
		mCtx = ctx;
		mPrefsName = prefsName;
	}

	@SuppressWarnings("deprecation")
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		if (resultData != null && resultData.getSerializable(CommContext.RESPONSE_KEY) instanceof PurchaseSucceededResponse)
		{
			SharedPreferences.Editor editor = mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE).edit();
			editor.putBoolean(mCtx.getResources().getString(R.string._getJarUpgradedKey), true);
			editor.commit();
		}
	}
}
