package com.fentetor.SECuRETSpyCamLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

/**
 * The settings screen, stored in the preferences file that Start reads, and the static facts about
 * the product app that this library runs in: which product it is, whether it is a demo, and its
 * folders.
 */
public class Settings extends PreferenceActivity
{
	private static final String				PREFS_NAME = "SECuRETCamBETASettings";

	/**
	 * The "prefScreen" extra names a nested screen, such as the webcam settings, to open directly.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		String screen = getIntent().getStringExtra("prefScreen");
		if (screen != null)
		{
			Preference p = findPreference(screen);
			if (p instanceof PreferenceScreen)
				setPreferenceScreen((PreferenceScreen)p);
		}
	}

	/**
	 * Writes the default of every setting that has no stored value yet.
	 */
	public static void updateSettings(Context ctx)
	{
		PreferenceManager.setDefaultValues(ctx, PREFS_NAME, Context.MODE_PRIVATE, R.xml.settings, false);
	}

	/**
	 * The product app's name, as the launcher shows it, e.g. "Spy Camera Live Stream DEMO".
	 */
	private static String getAppName(Context ctx)
	{
		return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
	}

	public static boolean isLiveStreamProduct(Context ctx)
	{
		return getAppName(ctx).contains("Live Stream");
	}

	public static boolean isRemoteControlProduct(Context ctx)
	{
		return getAppName(ctx).contains("Remote Control");
	}

	public static boolean isGroovyCamProduct(Context ctx)
	{
		return getAppName(ctx).contains("Groovy Cam");
	}

	public static boolean isBabyCamProduct(Context ctx)
	{
		return getAppName(ctx).contains("Baby Cam") && !isBabyCamReceiverProduct(ctx);
	}

	public static boolean isBabyCamReceiverProduct(Context ctx)
	{
		return getAppName(ctx).contains("Baby Cam Receiver");
	}

	public static boolean isSpyCamWildlifeProduct(Context ctx)
	{
		return getAppName(ctx).contains("Wildlife");
	}

	/**
	 * A demo build carries DEMO in its name; a rewards upgrade turns it into the full version.
	 */
	public static boolean isDemoProduct(Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return getAppName(ctx).contains("DEMO") &&
			   !settings.getBoolean(ctx.getResources().getString(R.string._getJarUpgradedKey), ctx.getResources().getBoolean(R.bool._getJarUpgradedDef));
	}

	/**
	 * Captures go to a folder named after the product, shared by its demo and full builds.
	 */
	public static String getFolderPath(Context ctx)
	{
		String name = getAppName(ctx).replace("DEMO", "").replace(" ", "");
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
	}

	public static String getManifestFolderPath(Context ctx)
	{
		return getFolderPath(ctx) + "/Manifests";
	}

	public static String getNotificationFolderPath(Context ctx)
	{
		return getFolderPath(ctx) + "/Notifications";
	}

	public static String getSlideLockKey(Context ctx)
	{
		return ctx.getResources().getString(R.string._slideLockKey);
	}

	public static int getAppIcon(Context ctx)
	{
		return ctx.getApplicationInfo().icon;
	}
}
