// Stand-in for the rewards SDK's error for a request that the service answered with a failure.
package com.beltetor.sdk.comm;

public class ServicesException extends Exception {
	private final RequestResult _requestResult;

	public ServicesException(RequestResult requestResult) {
		super("The service answered " + requestResult.getResponseCode());
		_requestResult = requestResult;
	}

	public RequestResult getRequestResult() {
		return _requestResult;
	}
}
