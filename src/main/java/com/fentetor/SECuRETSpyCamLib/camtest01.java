package com.fentetor.SECuRETSpyCamLib;

import android.app.Activity;

/**
 * The capture (or, in web cam mode, receive) screen that Start launches. The camera work itself
 * runs on a device and is not part of this build; Start only starts this activity and reads its
 * result code.
 */
public class camtest01 extends Activity
{
}
