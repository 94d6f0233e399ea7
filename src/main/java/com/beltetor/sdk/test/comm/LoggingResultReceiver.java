package com.beltetor.sdk.test.comm;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Prints what the SDK sends to the app; it has no handler, so it hears on the sending thread.
 */
public class LoggingResultReceiver extends ResultReceiver {
	public LoggingResultReceiver() {
		super(null);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		System.out.println(String.format("onReceiveResult(%1$d, %2$s)", resultCode, resultData));
	}
}
