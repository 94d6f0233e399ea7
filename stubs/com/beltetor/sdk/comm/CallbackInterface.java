// Stand-in for the rewards SDK's callback of an asynchronous request; it is called on a worker
// thread, never on the main looper.
package com.beltetor.sdk.comm;

public interface CallbackInterface {
	void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext);

	void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext);

	void serviceRequestRetry(Exception cause, String transactionId, CommContext commContext, int retryCount);
}
