// Stand-in for the rewards SDK's listener of failures that concern a whole context.
package com.beltetor.sdk.comm;

public interface CommFailureCallbackInterface {
	void networkFailure();

	void authorizationFailure(String message);

	void serviceFailure(RequestResult requestResult);
}
