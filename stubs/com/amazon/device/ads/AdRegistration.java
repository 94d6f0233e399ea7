// Stand-in for the ad network's app registration: keeps the key, reaches no server.
package com.amazon.device.ads;

public class AdRegistration
{
	private static String		sAppKey;

	public static void setAppKey(String appKey)
	{
		sAppKey = appKey;
	}

	static String getAppKey()
	{
		return sAppKey;
	}
}
