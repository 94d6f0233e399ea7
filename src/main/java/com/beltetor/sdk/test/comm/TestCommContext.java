/*
 * Tests the SDK's CommContext against an Android context supplied by AsyncTestBase. Most tests get
 * a context from getCommContextForTesting, block on one of its wait methods (authorization, user
 * device or user access), then check its state through public getters or through reflection on
 * private fields and methods. The three boolean fields record which failure callbacks fired, and
 * testFailureCallbacks resets them before it runs. validateCommContextState is the shared check:
 * it fails a test if the context has recorded any exception. testReauthorization drives twenty
 * concurrent threads against two contexts and gathers their exceptions in a synchronized list.
 */
package com.beltetor.sdk.test.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommFailureCallbackInterface;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.RequestResult;
import com.beltetor.sdk.comm.UserServiceProxy;
import com.beltetor.sdk.response.BlacklistedResponse;
import com.beltetor.sdk.response.CloseResponse;
import com.beltetor.sdk.response.PurchaseSucceededResponse;
import com.beltetor.sdk.rewards.GetJarWebViewActivity;
import com.beltetor.sdk.utilities.StringUtility;
import com.beltetor.sdk.utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import junit.framework.Assert;

import org.json.JSONException;

public class TestCommContext extends AsyncTestBase {
	/**
	 * Set only by the anonymous CommFailureCallbackInterface in testFailureCallbacks, and read on
	 * the test thread after a short sleep.
	 */
	private boolean _networkFailureCalled = false;
	private boolean _authorizationFailureCalled = false;
	private boolean _serviceFailureCalled = false;

	public void testWaitForAuthorization() throws Exception {
		// Prints a heading with the method name taken from index 2 of the current stack trace;
		// every test opens with the same line.
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		CommContext commContext = this.getCommContextForTesting();

		// There is no assertion: the test passes if waitForAuthorization returns without throwing.
		commContext.waitForAuthorization();
	}

	public void testFailureCallbacks() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		this._networkFailureCalled = false;
		this._authorizationFailureCalled = false;
		this._serviceFailureCalled = false;

		CommContext commContext = this.getCommContextForTesting();

		commContext.registerFailureCallback(new CommFailureCallbackInterface() {
			@Override
			public void networkFailure() {
				System.out.println("networkFailure() called");
				TestCommContext.this._networkFailureCalled = true;
			}

			@Override
			public void authorizationFailure(String message) {
				System.out.println("authorizationFailure() called");

				TestCommContext.this._authorizationFailureCalled = true;
			}

			@Override
			public void serviceFailure(RequestResult requestResult) {
				// The flag is set before the try block, so a failure while reading the substate
				// still counts as the callback having run.
				TestCommContext.this._serviceFailureCalled = true;

				try {
					// Only status codes 500 to 599 take the substate branch; the 500 result built
					// below goes this way.
					if (requestResult.getResponseCode() >= 500 && requestResult.getResponseCode() < 600) {
						String substate = Utility.getResponseSubstateFromErrorResult(requestResult, "");
						System.out.println(String.format("serviceFailure(%1$s) called", substate));
					} else {
						System.out.println("serviceFailure() called");
					}
				} catch (Exception ex) {
					// The exception is caught and printed so that it does not propagate out of the
					// callback into CommContext's dispatch.
					ex.printStackTrace();
				}
			}
		});

		// Null parts with status 500 are enough to reach the 5xx branch of serviceFailure.
		RequestResult rr = new RequestResult(null, null, 500);

		commContext.makeNetworkFailureCallbacks();
		commContext.makeAuthorizationFailureCallbacks("subcode");
		commContext.makeServiceFailureCallbacks(rr);

		// The pause allows for callbacks that are delivered on another thread before the flags are
		// asserted.
		Thread.sleep(100);

		Assert.assertTrue(this._networkFailureCalled);
		Assert.assertTrue(this._authorizationFailureCalled);
		Assert.assertTrue(this._serviceFailureCalled);
	}

	public void testCommContextInitialization() throws UnsupportedEncodingException, JSONException, InterruptedException, TimeoutException {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		// Clear the stored preferences
		SharedPreferences prefs = this.getContext().getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE);
		// commit() clears synchronously, so the context created next starts from empty
		// "GetJarClientPrefs" preferences.
		prefs.edit().clear().commit();

		CommContext commContext = this.getCommContextForTesting();

		// validate that everything worked as expected
		commContext.waitForUserDevice();
		validateCommContextState(commContext);

		// do the same test w/ a newly created context
		commContext = CommManager.createContext("00000000-0000-0000-0000-000000000000",
				this.getContext(),
				new LoggingResultReceiver(),
				true);
		// The second context is built directly through CommManager with true as the last argument,
		// and its failure callback is registered before waiting on it.
		commContext.registerFailureCallback(new CommFailureCallback());
		commContext.waitForUserDevice();
		validateCommContextState(commContext);
	}

	public void testCreateContext() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		CommContext commContext = this.getCommContextForTesting();

		System.out.println("AuthorizationHeader = " + commContext.getAuthToken());

		System.out.println("UserAccessId = " + commContext.getUserAccessId());

		commContext.waitForAuthorization();

		Class<? extends CommContext> cls = commContext.getClass();

		// getDeclaredField only sees fields declared on the runtime class itself, so a renamed
		// field or a subclass instance makes this throw NoSuchFieldException.
		Field authTokenReadyField = cls.getDeclaredField("_isAuthTokenReady");
		authTokenReadyField.setAccessible(true);
		authTokenReadyField.getBoolean(commContext);

		Assert.assertTrue(authTokenReadyField.getBoolean(commContext));
		Assert.assertFalse(StringUtility.isNullOrEmpty(commContext.getAuthToken()));
		System.out.println("AuthorizationHeader = " + commContext.getAuthToken());

		// User access is awaited separately from authorization and checked the same way, through
		// its own private ready flag.
		commContext.waitForUserAccess();

		Field userAccessIdReadyField = cls.getDeclaredField("_isUserAccessIdReady");
		userAccessIdReadyField.setAccessible(true);
		Assert.assertTrue(userAccessIdReadyField.getBoolean(commContext));
		Assert.assertFalse(StringUtility.isNullOrEmpty(commContext.getUserAccessId()));
		System.out.println("UserAccessId = " + commContext.getUserAccessId());
	}

	public void testReauthorization() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		// Make 20 simultaneous reauthorization calls; 10 w/ a default
		// CommContext and 10 w/ an existing CommContext.
		List<Thread> threads = new ArrayList<Thread>(20);
		// Worker threads add to this list concurrently, hence the synchronized wrapper; the joins
		// below make every add visible before the check.
		final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());

		// Threads 0 to 9 each go through getCommContextForTesting, while threads 10 to 19 all
		// share one context looked up by id.
		for (int i = 0; i < 10; i++) {
			Thread t = new Thread(
					new Runnable() {
						@Override
						public void run() {
							try {
								CommContext commContext = TestCommContext.this.getCommContextForTesting();

								commContext.waitForUserDevice();

								CommManager.reauthorizeContext(commContext);
							} catch (Exception ex) {
								ex.printStackTrace();
								failures.add(ex);
							}

						}
					},
					String.format("Reauthorization test Thread #%1$d", i));

			threads.add(t);
		}

		// Unlike the context in testCommContextInitialization, this one is created with false as
		// its last argument.
		CommContext commContext = CommManager.createContext("00000000-0000-0000-0000-000000000000",
				this.getContext(),
				new LoggingResultReceiver(),
				false);

		// The id is captured as a final local so that each Runnable fetches the context through
		// CommManager.retrieveContext rather than holding the object.
		final String commContextId = commContext.getCommContextId();
		commContext.registerFailureCallback(new CommFailureCallback());

		for (int i = 10; i < 20; i++) {
			Thread t = new Thread(
					new Runnable() {
						@Override
						public void run() {
							try {
								CommContext commContext = CommManager.retrieveContext(commContextId);

								commContext.waitForUserDevice();

								CommManager.reauthorizeContext(commContext);
							} catch (Exception ex) {
								ex.printStackTrace();
								failures.add(ex);
							}
						}
					},
					String.format("Reauthorization test Thread #%1$d", i));

			threads.add(t);
		}

		// Every thread is created before any is started, so the twenty reauthorization calls
		// overlap as much as possible.
		for (Thread thread : threads) {
			thread.start();
		}

		for (Thread thread : threads) {
			thread.join();
		}

		// An exception in a worker thread would not fail the test by itself; the collected list
		// turns it into an assertion failure and shows its contents.
		Assert.assertTrue("Reauthorization failed in a worker thread: " + failures, failures.isEmpty());
		validateCommContextState(this.getCommContextForTesting());
		validateCommContextState(CommManager.retrieveContext(commContextId));
	}

	public void testImplicitReauthorization() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		CallbackInterface callback = new DefaultCallbacks();

		CommContext commContext = this.getCommContextForTesting();
		commContext.waitForUserDevice();

		// dig into the private '_authToken' field of CommContext
		Field field = commContext.getClass().getDeclaredField("_authToken");
		// setAccessible is needed because _authToken is private; the following set replaces the
		// token before any request uses it.
		field.setAccessible(true);

		// fake the auth token
		field.set(commContext, "Alex_Is_Testing_Authentication_Failure");

		// ensureUserDevice returns a request id straight away, and the outcome arrives later
		// through DefaultCallbacks.
		String requestId = UserServiceProxy.getInstance().ensureUserDevice(commContext, callback);

		System.out.println(String.format("The unique request ID is %1$s", requestId));

		// Blocks until AsyncTestBase is signalled, so the test ends only after the asynchronous
		// request completes.
		this.asyncTestWait();
	}

	public void testPostResponse() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		CommContext commContext = this.getCommContextForTesting();

		// post some responses
		// post a BlacklistedResponse first; it should be kept
		BlacklistedResponse blacklistResponse = new BlacklistedResponse(BlacklistedResponse.BlacklistType.APP);
		commContext.postResponse(blacklistResponse);
		Assert.assertEquals(BlacklistedResponse.class, commContext.getResponse().getClass());

		// the blacklist response should not be overwritten by the close
		// response
		CloseResponse closeResponse = new CloseResponse();
		commContext.postResponse(closeResponse);
		Assert.assertEquals(BlacklistedResponse.class, commContext.getResponse().getClass());

		PurchaseSucceededResponse purchaseSucceededResponse = new PurchaseSucceededResponse("1", 0, "2", "3");
		// A PurchaseSucceededResponse does replace the blacklist response, so whether postResponse
		// keeps the stored response depends on the type of the new one.
		commContext.postResponse(purchaseSucceededResponse);
		Assert.assertEquals(PurchaseSucceededResponse.class, commContext.getResponse().getClass());
	}

	public void testUrlAuthorization() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		CommContext commContext = this.getCommContextForTesting();
		commContext.waitForUserDevice();

		GetJarWebViewActivity context = new GetJarWebViewActivity();

		// look up the private, static method to call
		Method method = GetJarWebViewActivity.class.getDeclaredMethod("updateUrlWithAuthorization", String.class, CommContext.class);

		// get the private field "mCommContext" for the class
		// GetJarWebViewActivity
		Field commContextfield = GetJarWebViewActivity.class.getDeclaredField("mCommContext");

		// set the private field access to true
		commContextfield.setAccessible(true);

		// populate the mCommContext with the commContext we created above
		commContextfield.set(context, commContext);

		// set the private method call to accessible for unit testing
		method.setAccessible(true);

		// ensure the provided URL is encoded properly
		String testUrl = "http://rewards.vendor.example:80/alexsPage.php?arg1=encode%26%3Dtest&arg2=alex";
		// The target is null because the method is static; the arg1 value is already
		// percent-encoded to check that the method keeps existing escapes intact.
		String updatedUrl = (String) method.invoke(null, testUrl, commContext);
		System.out.println(String.format("URL '%1$s' updated to '%2$s'", testUrl, updatedUrl));

		// Builds the query pair "override.header.Authorization=auth_info_here", which is put into
		// the second URL.
		String headerString = String.format("%1$s=%2$s", "override.header.Authorization", "auth_info_here");

		// test w/ the authorization in the URL and NO additional header
		String authTestUrl = "http://rewards.vendor.example:80/alexsPage.php?" + headerString + "&arg2=alex";
		// Neither invocation is asserted; the original and updated URLs are only printed for
		// inspection.
		updatedUrl = (String) method.invoke(null, authTestUrl, commContext);
		System.out.println(String.format("URL '%1$s' updated to '%2$s'", authTestUrl, updatedUrl));

		Thread.sleep(200);
	}

	private void validateCommContextState(CommContext commContext) {
		// ensure no exceptions were seen during init
		if (commContext.getExceptions().size() > 0) {
			Throwable firstException = null;

			// Each recorded exception has its stack trace printed, but only the first, in the
			// map's iteration order, is kept for the failure message.
			for (Map.Entry<Long, Throwable> entry : commContext.getExceptions().entrySet()) {
				if (firstException == null) {
					firstException = entry.getValue();
				}

				entry.getValue().printStackTrace();
			}

			// call fail with the first recorded exception for cleaner
			// failure parsing
			if (firstException != null) {
				// Failing with one message keeps the reported failure short, while the printed
				// traces above carry the full detail.
				Assert.fail(firstException.getMessage());
			}
		}
	}
}
