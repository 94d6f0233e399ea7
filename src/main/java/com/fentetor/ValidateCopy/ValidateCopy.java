package com.fentetor.ValidateCopy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.fentetor.Common.GeneralUtils;
import com.fentetor.SECuRETSpyCamLib.R;

import licensing.LicenseServer;

/**
 * The licence check of a full build, and the one-time EULA and update-text dialogs. What was shown
 * is remembered in the app's preferences file.
 */
public class ValidateCopy
{
	private static final String TAG = "ValidateCopy";
	private static final String EULA_SHOWN_KEY = "eulaShown";
	private static final String UPDATE_TEXT_VERSION_KEY = "updateTextVersion";

	private final Activity					mCtx;
	private final Handler					mHandler;
	private final IValidateCopyCallback		mCallback;
	private final String					mPrefsName;
	private final int						mChannel;
	private final boolean					mIsDemo;
	private final String					mLicenseKey;
	private final String					mUpdateText;
	private final String					mUpgradeText;
	private final boolean					mLogging;

	public ValidateCopy(Activity ctx, Handler handler, IValidateCopyCallback callback, String prefsName, int channel, boolean isDemo,
						String licenseKey, String updateText, String upgradeText, boolean logging)
	{
		mCtx = ctx;
		mHandler = handler;
		mCallback = callback;
		mPrefsName = prefsName;
		mChannel = channel;
		mIsDemo = isDemo;
		mLicenseKey = licenseKey;
		mUpdateText = updateText;
		mUpgradeText = upgradeText;
		mLogging = logging;
	}

	/**
	 * A demo needs no licence: noNeed() is called and false returned. A full build asks the
	 * licence server and returns true; its answer comes later on the handler.
	 */
	public boolean doLicense()
	{
		if (mIsDemo)
		{
			mCallback.noNeed();
			return false;
		}
		if (mLogging)
			Log.d(TAG, "checking the licence, channel " + mChannel);
		LicenseServer.check(mCtx, mLicenseKey, new LicenseServer.Callback()
		{
			public void allowed()
			{
				mHandler.post(new Runnable() { public void run() { mCallback.allow(); } });
			}

			public void refused(final String reason)
			{
				mHandler.post(new Runnable() { public void run() { mCallback.dontAllow(reason); } });
			}
		});
		return true;
	}

	/**
	 * Shows the EULA the first time only; returns whether it was shown.
	 */
	public boolean doEULA()
	{
		SharedPreferences prefs = mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
		if (prefs.getBoolean(EULA_SHOWN_KEY, false))
			return false;
		prefs.edit().putBoolean(EULA_SHOWN_KEY, true).commit();
		show(mCtx.getResources().getString(R.string.eula));
		return true;
	}

	/**
	 * Shows the update text once for each version; a demo adds the upgrade text.
	 */
	public void doUpdateText()
	{
		SharedPreferences prefs = mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
		String version = getVersion();
		if (version.equals(prefs.getString(UPDATE_TEXT_VERSION_KEY, null)))
			return;
		prefs.edit().putString(UPDATE_TEXT_VERSION_KEY, version).commit();
		show(mIsDemo ? mUpdateText + "\n\n" + mUpgradeText : mUpdateText);
	}

	public String getVersion()
	{
		try
		{
			return mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	private void show(String message)
	{
		GeneralUtils.showAlert(mCtx, 0, null, message, false, null);
	}
}
