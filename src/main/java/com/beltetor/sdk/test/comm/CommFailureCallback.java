/*
 * Prints each failure that a comm context reports, one line per call, so the network,
 * authorization and service failures of the comm tests show in the test output; it keeps no state.
 */
package com.beltetor.sdk.test.comm;

import com.beltetor.sdk.comm.CommFailureCallbackInterface;
import com.beltetor.sdk.comm.RequestResult;

/**
 * Prints the failures of a comm context.
 */
public class CommFailureCallback implements CommFailureCallbackInterface {
	@Override
	public void networkFailure() {
		System.out.println("networkFailure()");
	}

	@Override
	public void authorizationFailure(String message) {
		System.out.println(String.format("authorizationFailure(%1$s)", message));
	}

	@Override
	public void serviceFailure(RequestResult requestResult) {
		System.out.println(String.format("serviceFailure(%1$d)", requestResult.getResponseCode()));
	}
}
