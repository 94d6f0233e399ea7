// Stand-in for what the ad network reports of a loaded ad; there is nothing to report here.
package com.amazon.device.ads;

public class AdProperties
{
}
