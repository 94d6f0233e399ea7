package com.beltetor.sdk.test.comm;

import android.content.Context;

import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.RequestResult;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Base of the comm tests: the Android context that the runner hands in, one comm context per test,
 * and a wait for the asynchronous callbacks. A notify that comes before the wait still releases
 * it; a notify that reports a failure fails the waiting test.
 */
public abstract class AsyncTestBase extends TestCase {
	private static final long ASYNC_TIMEOUT_MS = 30 * 1000;
	private static final String TEST_APP_KEY = "00000000-0000-0000-0000-000000000000";

	private final Object _lock = new Object();
	private Context _context;
	private CommContext _commContext;
	private boolean _notified = false;
	private boolean _failed = false;

	/** Called by the runner before the test runs, as Android's test runner does. */
	public void setContext(Context context) {
		_context = context;
	}

	public Context getContext() {
		return _context;
	}

	/** The comm context of this test, created on first use. */
	public CommContext getCommContextForTesting() throws InterruptedException {
		synchronized (_lock) {
			if (_commContext == null) {
				_commContext = CommManager.createContext(TEST_APP_KEY, getContext(), new LoggingResultReceiver(), false);
				_commContext.registerFailureCallback(new CommFailureCallback());
			}
			return _commContext;
		}
	}

	/** Waits for asyncTestNotify, and fails when it reported a failure or did not come in time. */
	public void asyncTestWait() throws InterruptedException {
		synchronized (_lock) {
			long end = System.currentTimeMillis() + ASYNC_TIMEOUT_MS;
			while (!_notified) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					Assert.fail("No asynchronous result within " + ASYNC_TIMEOUT_MS + " ms");
				}
				_lock.wait(left);
			}
			_notified = false;
			if (_failed) {
				_failed = false;
				Assert.fail("The asynchronous request failed");
			}
		}
	}

	public void asyncTestNotify(boolean failed) {
		synchronized (_lock) {
			_notified = true;
			_failed |= failed;
			_lock.notifyAll();
		}
	}

	/** Notifies the test: a success passes, a failure fails it. */
	public class DefaultCallbacks implements CallbackInterface {
		@Override
		public void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext) {
			System.out.println(String.format("Request %1$s succeeded with %2$d", transactionId, requestResult.getResponseCode()));
			asyncTestNotify(false);
		}

		@Override
		public void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext) {
			System.out.println(String.format("Request %1$s failed: %2$s", transactionId, cause));
			asyncTestNotify(true);
		}

		@Override
		public void serviceRequestRetry(Exception cause, String transactionId, CommContext commContext, int retryCount) {
			System.out.println(String.format("Request %1$s retried (%2$d): %3$s", transactionId, retryCount, cause));
		}
	}
}
