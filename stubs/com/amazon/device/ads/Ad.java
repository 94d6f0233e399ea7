// Stand-in for the ad network's ad, as its listener is told of it.
package com.amazon.device.ads;

public interface Ad
{
}
