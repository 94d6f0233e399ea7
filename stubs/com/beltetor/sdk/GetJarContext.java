// Stand-in for the rewards SDK's app-facing context: the comm context of the app's session.
package com.beltetor.sdk;

import android.content.Context;

import com.beltetor.sdk.comm.CommContext;

public class GetJarContext {
	final CommContext mCommContext;
	final Context mContext;

	GetJarContext(CommContext commContext, Context context) {
		mCommContext = commContext;
		mContext = context.getApplicationContext();
	}
}
