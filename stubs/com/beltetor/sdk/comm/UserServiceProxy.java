// Stand-in for the rewards SDK's user service client.
package com.beltetor.sdk.comm;

import java.util.UUID;

public class UserServiceProxy {
	private static final UserServiceProxy sInstance = new UserServiceProxy();

	public static UserServiceProxy getInstance() {
		return sInstance;
	}

	/** Registers the context's device with the service; returns the id the callback is told. */
	public String ensureUserDevice(CommContext commContext, CallbackInterface callback) {
		String requestId = UUID.randomUUID().toString();
		CommManager.runAsync(commContext, requestId, callback, () -> ensureUserDevice(commContext));
		return requestId;
	}

	RequestResult ensureUserDevice(CommContext commContext) throws ServicesException {
		RequestResult result = CommManager.request(commContext, t -> InProcessService.userDevice(t, commContext.getDeviceId()));
		commContext.setUserDeviceReady();
		return result;
	}
}
