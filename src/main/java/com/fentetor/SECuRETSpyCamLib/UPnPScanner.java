package com.fentetor.SECuRETSpyCamLib;

import android.app.Activity;

/**
 * The UPnP device scanner that Start's scan button opens. Scanning a network needs a device on
 * one and is not part of this build; Start only starts this activity.
 */
public class UPnPScanner extends Activity
{
}
