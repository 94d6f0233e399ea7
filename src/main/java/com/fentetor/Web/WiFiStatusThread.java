package com.fentetor.Web;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reports the Wi-Fi state every two seconds until isActive is cleared: enabled, connected, the
 * network's name, this phone's address and the port to reach it on, with "-" for what is missing.
 * Subclasses take the report in setWiFiStatus.
 */
public class WiFiStatusThread implements Runnable
{
	private static final int				INTERVAL_MS = 2000;

	public volatile boolean					isActive;

	private final Context					mCtx;
	private final String					mPort;
	private final boolean					mCheckForAdditionalIPs;

	/**
	 * With checkForAdditionalIPs, a phone that is not connected as a client but serves its own
	 * hotspot reports the hotspot's address.
	 */
	public WiFiStatusThread(Context ctx, String port, boolean checkForAdditionalIPs)
	{
		mCtx = ctx.getApplicationContext();
		mPort = port;
		mCheckForAdditionalIPs = checkForAdditionalIPs;
		isActive = true;
	}

	public void run()
	{
		while (isActive)
		{
			doWiFiStatus();
			try
			{
				Thread.sleep(INTERVAL_MS);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * Reads the state now and reports it.
	 */
	public void doWiFiStatus()
	{
		WifiManager wifiManager = (WifiManager)mCtx.getSystemService(Context.WIFI_SERVICE);
		boolean enabled = wifiManager.isWifiEnabled();
		WifiInfo info = enabled ? wifiManager.getConnectionInfo() : null;
		boolean connected = info != null && info.getSupplicantState() == SupplicantState.COMPLETED;
		String ssid = "-";
		String ip = "-";
		if (connected)
		{
			if (info.getSSID() != null)
				ssid = info.getSSID().replace("\"", "");
			int addr = info.getIpAddress();
			if (addr != 0)
				ip = (addr & 0xff) + "." + ((addr >> 8) & 0xff) + "." + ((addr >> 16) & 0xff) + "." + ((addr >> 24) & 0xff);
		}
		if (ip.equals("-") && mCheckForAdditionalIPs)
			ip = getHotspotAddress();
		setWiFiStatus(enabled, connected, ssid, ip, ip.equals("-") ? "-" : mPort);
	}

	private static String getHotspotAddress()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				String name = ni.getName();
				if (ni.isUp() && (name.startsWith("wlan") || name.startsWith("ap") || name.startsWith("swlan")))
				{
					for (InetAddress a : Collections.list(ni.getInetAddresses()))
					{
						if (a instanceof Inet4Address && !a.isLoopbackAddress())
							return a.getHostAddress();
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return "-";
	}

	/**
	 * Receives each report; ip and port are never null.
	 */
	public void setWiFiStatus(boolean enabled, boolean connected, String ssid, String ip, String port)
	{
	}
}
