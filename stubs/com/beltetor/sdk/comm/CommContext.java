// Stand-in for the rewards SDK's context: one app's session with the service, holding its token,
// device and user, the failure listeners, the exceptions seen and the response that the app's
// ResultReceiver is to hear.
package com.beltetor.sdk.comm;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.beltetor.sdk.response.CloseResponse;
import com.beltetor.sdk.response.Response;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

public class CommContext {
	/** The key of the response in the Bundle that the ResultReceiver gets. */
	public static final String RESPONSE_KEY = "response";
	private static final long WAIT_MS = 30 * 1000;

	private final String _commContextId = UUID.randomUUID().toString();
	private final String _appKey;
	private final Context _context;
	private final ResultReceiver _resultReceiver;
	private String _deviceId;
	private String _authToken;
	private boolean _isAuthTokenReady = false;
	private boolean _isUserDeviceReady = false;
	private String _userAccessId;
	private boolean _isUserAccessIdReady = false;
	private Response _response;
	private final List<CommFailureCallbackInterface> _failureCallbacks = new CopyOnWriteArrayList<CommFailureCallbackInterface>();
	private final Map<Long, Throwable> _exceptions = new ConcurrentSkipListMap<Long, Throwable>();

	CommContext(String appKey, Context context, ResultReceiver resultReceiver) {
		_appKey = appKey;
		_context = context;
		_resultReceiver = resultReceiver;
	}

	public String getCommContextId() {
		return _commContextId;
	}

	String getAppKey() {
		return _appKey;
	}

	Context getContext() {
		return _context;
	}

	synchronized String getDeviceId() {
		return _deviceId;
	}

	synchronized void setDeviceId(String deviceId) {
		_deviceId = deviceId;
	}

	public synchronized String getAuthToken() {
		return _authToken;
	}

	/** A null token means that a new one is being fetched. */
	synchronized void setAuthToken(String authToken) {
		_authToken = authToken;
		_isAuthTokenReady = authToken != null;
		notifyAll();
	}

	synchronized void setUserDeviceReady() {
		_isUserDeviceReady = true;
		notifyAll();
	}

	public synchronized String getUserAccessId() {
		return _userAccessId;
	}

	synchronized void setUserAccessId(String userAccessId) {
		_userAccessId = userAccessId;
		_isUserAccessIdReady = true;
		notifyAll();
	}

	public void waitForAuthorization() throws InterruptedException, TimeoutException {
		waitFor(() -> _isAuthTokenReady, "authorization");
	}

	public void waitForUserDevice() throws InterruptedException, TimeoutException {
		waitFor(() -> _isUserDeviceReady && _isAuthTokenReady, "user device");
	}

	public void waitForUserAccess() throws InterruptedException, TimeoutException {
		waitFor(() -> _isUserAccessIdReady && _isAuthTokenReady, "user access");
	}

	private synchronized void waitFor(BooleanSupplier ready, String what) throws InterruptedException, TimeoutException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!ready.getAsBoolean()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new TimeoutException("No " + what + " within " + WAIT_MS + " ms");
			}
			wait(left);
		}
	}

	public String getWebKitUserAgent() {
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public String getSdkUserAgent() {
		return "RewardsSDK/1.0 (Android " + Build.VERSION.RELEASE + ")";
	}

	public void registerFailureCallback(CommFailureCallbackInterface callback) {
		_failureCallbacks.add(callback);
	}

	public void makeNetworkFailureCallbacks() {
		for (CommFailureCallbackInterface callback : _failureCallbacks) {
			callback.networkFailure();
		}
	}

	public void makeAuthorizationFailureCallbacks(String message) {
		for (CommFailureCallbackInterface callback : _failureCallbacks) {
			callback.authorizationFailure(message);
		}
	}

	public void makeServiceFailureCallbacks(RequestResult requestResult) {
		for (CommFailureCallbackInterface callback : _failureCallbacks) {
			callback.serviceFailure(requestResult);
		}
	}

	public synchronized void addException(Throwable exception) {
		long key = System.nanoTime();
		while (_exceptions.containsKey(key)) {
			key++;
		}
		_exceptions.put(key, exception);
	}

	public Map<Long, Throwable> getExceptions() {
		return _exceptions;
	}

	/**
	 * Holds a response for the app. A close response only fills an empty place, so closing the
	 * page keeps what happened on it (a purchase, a blacklisting); any other response replaces the
	 * one held.
	 */
	public synchronized void postResponse(Response response) {
		if (response instanceof CloseResponse && _response != null) {
			return;
		}
		_response = response;
	}

	public synchronized Response getResponse() {
		return _response;
	}

	/** Hands the held response to the app's ResultReceiver and clears it. */
	public void deliverResponse() {
		Response response;
		synchronized (this) {
			response = _response;
			_response = null;
		}
		if (response != null && _resultReceiver != null) {
			Bundle data = new Bundle();
			data.putSerializable(RESPONSE_KEY, response);
			_resultReceiver.send(0, data);
		}
	}
}
