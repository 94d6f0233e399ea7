// Stand-in for the rewards SDK's entry point: a session with the service (in this process) whose
// responses go to the app's ResultReceiver; transactions left over from earlier runs are resumed.
package com.beltetor.sdk;

import android.content.Context;
import android.os.ResultReceiver;

import com.beltetor.sdk.comm.CommManager;

public class GetJarManager {
	public static GetJarContext createContext(String appKey, Context context, ResultReceiver resultReceiver) throws InterruptedException {
		return new GetJarContext(CommManager.createContext(appKey, context, resultReceiver, true), context);
	}
}
