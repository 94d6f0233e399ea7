/*
 * Runs instrumentation tests that drive TransactionManager earn and purchase transactions and
 * check them through the count of records in the DBTransactions store. Each test first reads a
 * baseline count and starts one transaction. It then asserts that exactly one record was added,
 * and polls until the count falls back to the baseline, failing after 30 seconds. The resilience
 * tests pass callbacks that throw on every path, to check that the record outlives a failed
 * callback. They then trigger reprocessing, either by calling the private runTransactions
 * reflectively or by creating a new context through CommManager. Tracking metadata for every
 * transaction comes from getTestTrackingData, which first waits for user access on the comm
 * context.
 */
package com.beltetor.sdk.test.comm;

import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.RequestResult;
import com.beltetor.sdk.comm.ServicesException;
import com.beltetor.sdk.comm.TransactionManager;
import com.beltetor.sdk.comm.TransactionServiceProxy;
import com.beltetor.sdk.comm.persistence.DBTransactions;
import com.beltetor.sdk.response.PurchaseSucceededResponse;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class TestTransactionService extends AsyncTestBase {
	/**
	 * One completion flag per resilience test. They are volatile so that a write made on whatever
	 * thread runs the callback is seen by the test thread's polling loop.
	 */
	private volatile boolean _requestFinishedPurchase = false;
	private volatile boolean _requestFinishedEarn = false;
	private volatile boolean _requestFinishedEarnViaCreateContext = false;
	private volatile boolean _requestFinishedPurchaseViaCreateContext = false;

	/**
	 * Earn round trip: the record count must rise by exactly one when the transaction starts, then
	 * return to the baseline once the manager has finished with it.
	 */
	public void testEarn() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		CallbackInterface callback = new DefaultCallbacks();

		String clientTransactionId = UUID.randomUUID().toString();
		// The id is made unique per millisecond by zero-padding the clock to 16 digits. For
		// example, millis 1700000000000 becomes "0001700000000000", giving a 24-character id that
		// the package name then embeds.
		String testItemId = String.format("27100001%016d", System.currentTimeMillis());
		String testPackageName = String.format("com.beltetor.test%1$s", testItemId);

		HashMap<String, String> itemMetadata = new HashMap<String, String>();
		itemMetadata.put("device_platform", "android");
		itemMetadata.put("android.package.name", testPackageName);
		itemMetadata.put("android.package.version_code", "1");
		itemMetadata.put("legacy.app.soft_id", "1");
		itemMetadata.put("legacy.app.ver_id", "1");

		// Blocks until the comm context has user access, because the tracking map carries its user
		// access id.
		HashMap<String, String> trackingMetadata = getTestTrackingData(clientTransactionId, getCommContextForTesting());

		long cachedCount;

		// Each count opens a fresh DBTransactions and closes it in finally, so the next read sees
		// current state. An exception from close is swallowed, so only a failed count can end the
		// test here.
		DBTransactions db = new DBTransactions(getContext());
		try {
			cachedCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		long currentCount;

		TransactionManager transactionManager = new TransactionManager(getContext());
		// The assertion below relies on this call having stored its record by the time it returns,
		// before any network work completes.
		transactionManager.startEarnTransaction(clientTransactionId, getCommContextForTesting(), callback, testItemId, testPackageName, itemMetadata, trackingMetadata);

		System.out.println(String.format("Started an Earn transaction [clientTransactionId: %1$s]", clientTransactionId));

		db = new DBTransactions(getContext());
		try {
			currentCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		// Exact equality assumes nothing else adds or removes records between the two reads. For
		// example, a baseline of 3 must read 4 here.
		Assert.assertEquals(1 + cachedCount, currentCount);

		// Waits on the base class's async signal, which the callbacks are expected to raise when
		// the request ends.
		asyncTestWait();

		long now = System.currentTimeMillis();
		// The loop ends as soon as the count is at or below the baseline, so a drop below it also
		// passes. With 1-second sleeps, the 30-second check runs before each re-read, so the last
		// poll can run about 31 seconds after the start.
		while (currentCount > cachedCount) {
			Thread.sleep(1000); // 1 second

			if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																		// second
																		// timeout
				throw new TimeoutException("TransactionManager work never finished. Something is wrong or the services are running very slowly.");
			}

			db = new DBTransactions(getContext());
			try {
				currentCount = db.getRecordCount();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					// Ignored for test
				}
			}
		}
	}

	/**
	 * Same round trip as testEarn but for a purchase, using PurchaseCallbacks. Those callbacks
	 * post a success response, or treat an insufficient-funds failure as an accepted outcome.
	 */
	public void testPurchaseUnmanagedOffer() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		String clientTransactionId = UUID.randomUUID().toString();

		String tempProductId = "tempProductId";
		Integer amount = 10;
		String tempProductName = "tempProductName";
		String tempProductDescription = "tempProductDescription";

		HashMap<String, String> trackingMetadata = getTestTrackingData(clientTransactionId, getCommContextForTesting());

		long cachedCount;
		DBTransactions db = new DBTransactions(getContext());
		try {
			cachedCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		long currentCount;
		TransactionManager transactionManager = new TransactionManager(getContext());

		transactionManager.startPurchaseTransaction(clientTransactionId, getCommContextForTesting(), new PurchaseCallbacks(), tempProductId, tempProductName, tempProductDescription, amount, trackingMetadata);
		System.out.println(String.format("Started a Purchase transaction [clientTransactionId: %1$s]", clientTransactionId));

		db = new DBTransactions(getContext());
		try {
			currentCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		Assert.assertEquals(1 + cachedCount, currentCount);

		// Released by PurchaseCallbacks. serviceRequestFailed calls asyncTestNotify in finally on
		// every path, and the success path delegates to DefaultCallbacks.
		asyncTestWait();

		long now = System.currentTimeMillis();
		while (currentCount > cachedCount) {
			Thread.sleep(1000); // 1 second

			if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																		// second
																		// timeout
				throw new TimeoutException("TransactionManager work never finished. Something is wrong or the services are running very slowly.");
			}

			db = new DBTransactions(getContext());
			try {
				currentCount = db.getRecordCount();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					// Ignored for test
				}
			}
		}
	}

	/**
	 * Checks that a purchase record stays stored when the callback throws, and is then cleared by
	 * a reflective runTransactions pass that uses DefaultCallbacks.
	 */
	public void testPurchaseResilienceRetry() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		String clientTransactionId = UUID.randomUUID().toString();

		String tempProductId = "tempProductId";
		Integer amount = 10;
		String tempProductName = "tempProductName";
		String tempProductDescription = "tempProductDescription";

		HashMap<String, String> trackingMetadata = getTestTrackingData(clientTransactionId, getCommContextForTesting());

		// Cleared before the transaction starts, so a true value left over from an earlier run
		// cannot end the wait below straight away.
		_requestFinishedPurchase = false;
		// Every callback path sets the flag before throwing. The wait loop therefore sees the
		// callback even though the RuntimeException then propagates into the caller inside the
		// transaction machinery.
		CallbackInterface callback = new CallbackInterface() {
			@Override
			public void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext) {
				_requestFinishedPurchase = true;
				throw new RuntimeException("TEST EXCEPTION");
			}

			@Override
			public void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext) {
				_requestFinishedPurchase = true;
				throw new RuntimeException("TEST EXCEPTION");
			}

			@Override
			public void serviceRequestRetry(Exception cause, String transactionId, CommContext commContext, int retryCount) {
				_requestFinishedPurchase = true;
				throw new RuntimeException("TEST EXCEPTION");
			}
		};

		long cachedCount;
		DBTransactions db = new DBTransactions(getContext());
		try {
			cachedCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		long currentCount;
		TransactionManager transactionManager = new TransactionManager(getContext());

		transactionManager.startPurchaseTransaction(clientTransactionId, getCommContextForTesting(), callback, tempProductId, tempProductName, tempProductDescription, amount, trackingMetadata); // Start
																																																// a
																																																// transaction
		System.out.println(String.format("Started a Purchase transaction [clientTransactionId: %1$s]", clientTransactionId));

		// wait for an exception (callback)
		{
			long now = System.currentTimeMillis();
			// Polls every 200 ms for up to 30 seconds. This waits only for the callback to be
			// reached, not for the record to be removed.
			while (!_requestFinishedPurchase) {
				Thread.sleep(200); // 200 milliseconds

				if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																			// second
																			// timeout
					throw new TimeoutException("Never got our test callback from purchase request. Something is wrong or the services are running very slowly.");
				}
			}
		}

		db = new DBTransactions(getContext());
		try {
			currentCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		// After the throwing callback, the record must still be present: baseline plus one.
		Assert.assertEquals(1 + cachedCount, currentCount);

		// The lookup is by name and parameter types, so changing runTransactions' signature fails
		// here at run time with NoSuchMethodException rather than at compile time. setAccessible
		// is needed because the method is not public.
		Method method = TransactionManager.class.getDeclaredMethod("runTransactions", CommContext.class, CallbackInterface.class);
		method.setAccessible(true);
		// Any exception raised inside runTransactions arrives wrapped in InvocationTargetException
		// and fails the test. The record count is then polled until it returns to the baseline.
		method.invoke(transactionManager, getCommContextForTesting(), new DefaultCallbacks());

		long now = System.currentTimeMillis();
		while (currentCount > cachedCount) {
			Thread.sleep(1000); // 1 second

			if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																		// second
																		// timeout
				throw new TimeoutException("Resilience retry request never finished. Something is wrong or the services are running very slowly.");
			}
			db = new DBTransactions(getContext());
			try {
				currentCount = db.getRecordCount();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					// Ignored for test
				}
			}
		}
	}

	/**
	 * Earn counterpart of testPurchaseResilienceRetry. It uses its own flag, _requestFinishedEarn,
	 * and the same reflective runTransactions trigger.
	 */
	public void testEarnResilienceRetry() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		String clientTransactionId = UUID.randomUUID().toString();
		String testItemId = String.format("27100001%016d", System.currentTimeMillis());
		String testPackageName = String.format("com.beltetor.test%1$s", testItemId);

		HashMap<String, String> itemMetadata = new HashMap<String, String>();
		itemMetadata.put("device_platform", "android");
		itemMetadata.put("android.package.name", testPackageName);
		itemMetadata.put("android.package.version_code", "1");
		itemMetadata.put("legacy.app.soft_id", "1");
		itemMetadata.put("legacy.app.ver_id", "1");

		HashMap<String, String> trackingMetadata = getTestTrackingData(clientTransactionId, getCommContextForTesting());

		_requestFinishedEarn = false;
		CallbackInterface callback = new CallbackInterface() {
			@Override
			public void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext) {
				_requestFinishedEarn = true;
				throw new RuntimeException("TEST EXCEPTION");
			}

			@Override
			public void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext) {
				_requestFinishedEarn = true;
				throw new RuntimeException("TEST EXCEPTION");
			}

			@Override
			public void serviceRequestRetry(Exception cause, String transactionId, CommContext commContext, int retryCount) {
				_requestFinishedEarn = true;
				throw new RuntimeException("TEST EXCEPTION");
			}
		};

		long cachedCount;
		DBTransactions db = new DBTransactions(getContext());
		try {
			cachedCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		long currentCount;
		TransactionManager transactionManager = new TransactionManager(getContext());

		// Item and tracking metadata are built as in testEarn, with a fresh time-based item id, so
		// each run uses a distinct package name.
		transactionManager.startEarnTransaction(clientTransactionId, getCommContextForTesting(), callback, testItemId, testPackageName, itemMetadata, trackingMetadata); // Start
																																														// a
																																														// transaction
		System.out.println(String.format("Started an Earn transaction [clientTransactionId: %1$s]", clientTransactionId));

		// wait for an exception (callback)
		{
			long now = System.currentTimeMillis();
			while (!_requestFinishedEarn) {
				Thread.sleep(200); // 200 milliseconds

				if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																			// second
																			// timeout
					throw new TimeoutException("Never got our test callback from earn request. Something is wrong or the services are running very slowly.");
				}
			}
		}

		db = new DBTransactions(getContext());
		try {
			currentCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		Assert.assertEquals(1 + cachedCount, currentCount);

		Method method = TransactionManager.class.getDeclaredMethod("runTransactions", CommContext.class, CallbackInterface.class);
		method.setAccessible(true);
		method.invoke(transactionManager, getCommContextForTesting(), new DefaultCallbacks());

		long now = System.currentTimeMillis();
		while (currentCount > cachedCount) {
			Thread.sleep(1000); // 1 second

			if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																		// second
																		// timeout
				throw new TimeoutException("Resilience retry request never finished. Something is wrong or the services are running very slowly.");
			}
			db = new DBTransactions(getContext());
			try {
				currentCount = db.getRecordCount();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					// Ignored for test
				}
			}
		}
	}

	/**
	 * Same as testEarnResilienceRetry, except that reprocessing is triggered by
	 * CommManager.createContext instead of a reflective runTransactions call.
	 */
	public void testEarnResilienceRetryViaCreateContext() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		String clientTransactionId = UUID.randomUUID().toString();
		String testItemId = String.format("27100001%016d", System.currentTimeMillis());
		String testPackageName = String.format("com.beltetor.test%1$s", testItemId);

		HashMap<String, String> itemMetadata = new HashMap<String, String>();
		itemMetadata.put("device_platform", "android");
		itemMetadata.put("android.package.name", testPackageName);
		itemMetadata.put("android.package.version_code", "1");
		itemMetadata.put("legacy.app.soft_id", "1");
		itemMetadata.put("legacy.app.ver_id", "1");

		HashMap<String, String> trackingMetadata = getTestTrackingData(clientTransactionId, getCommContextForTesting());

		_requestFinishedEarnViaCreateContext = false;
		CallbackInterface callback = new CallbackInterface() {
			@Override
			public void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext) {
				_requestFinishedEarnViaCreateContext = true;
				throw new RuntimeException("TEST EXCEPTION");
			}

			@Override
			public void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext) {
				_requestFinishedEarnViaCreateContext = true;
				throw new RuntimeException("TEST EXCEPTION");
			}

			@Override
			public void serviceRequestRetry(Exception cause, String transactionId, CommContext commContext, int retryCount) {
				_requestFinishedEarnViaCreateContext = true;
				throw new RuntimeException("TEST EXCEPTION");
			}
		};

		long cachedCount;
		DBTransactions db = new DBTransactions(getContext());
		try {
			cachedCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		long currentCount;
		TransactionManager transactionManager = new TransactionManager(getContext());

		transactionManager.startEarnTransaction(clientTransactionId, getCommContextForTesting(), callback, testItemId, testPackageName, itemMetadata, trackingMetadata); // Start
																																														// a
																																														// transaction
		System.out.println(String.format("Started an Earn transaction [clientTransactionId: %1$s]", clientTransactionId));

		// wait for an exception (callback)
		{
			long now = System.currentTimeMillis();
			while (!_requestFinishedEarnViaCreateContext) {
				Thread.sleep(200); // 200 milliseconds

				if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																			// second
																			// timeout
					throw new TimeoutException("Never got our test callback from earn request. Something is wrong or the services are running very slowly.");
				}
			}
		}

		db = new DBTransactions(getContext());
		try {
			currentCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		Assert.assertEquals(1 + cachedCount, currentCount);

		// No reference to the new context is kept. The polling loop below passes only if creating
		// the context causes the stored earn record to be processed.
		CommManager.createContext("00000000-0000-0000-0000-000000000000", getContext(), new LoggingResultReceiver(), true);

		long now = System.currentTimeMillis();
		while (currentCount > cachedCount) {
			Thread.sleep(1000); // 1 second

			if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																		// second
																		// timeout
				throw new TimeoutException("Resilience retry request never finished. Something is wrong or the services are running very slowly.");
			}
			db = new DBTransactions(getContext());
			try {
				currentCount = db.getRecordCount();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					// Ignored for test
				}
			}
		}
	}

	/**
	 * Purchase counterpart of testEarnResilienceRetryViaCreateContext, with its own flag,
	 * _requestFinishedPurchaseViaCreateContext.
	 */
	public void testPurchaseResilienceRetryViaCreateContext() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		String clientTransactionId = UUID.randomUUID().toString();

		String tempProductId = "tempProductId";
		Integer amount = 10;
		String tempProductName = "tempProductName";
		String tempProductDescription = "tempProductDescription";

		HashMap<String, String> trackingMetadata = getTestTrackingData(clientTransactionId, getCommContextForTesting());

		_requestFinishedPurchaseViaCreateContext = false;
		CallbackInterface callback = new CallbackInterface() {
			@Override
			public void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext) {
				_requestFinishedPurchaseViaCreateContext = true;
				throw new RuntimeException("TEST EXCEPTION");
			}

			@Override
			public void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext) {
				_requestFinishedPurchaseViaCreateContext = true;
				throw new RuntimeException("TEST EXCEPTION");
			}

			@Override
			public void serviceRequestRetry(Exception cause, String transactionId, CommContext commContext, int retryCount) {
				_requestFinishedPurchaseViaCreateContext = true;
				throw new RuntimeException("TEST EXCEPTION");
			}
		};

		long cachedCount;
		DBTransactions db = new DBTransactions(getContext());
		try {
			cachedCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		long currentCount;
		TransactionManager transactionManager = new TransactionManager(getContext());

		transactionManager.startPurchaseTransaction(clientTransactionId, getCommContextForTesting(), callback, tempProductId, tempProductName, tempProductDescription, amount, trackingMetadata); // Start
																																																// a
																																																// transaction
		System.out.println(String.format("Started a Purchase transaction [clientTransactionId: %1$s]", clientTransactionId));

		// wait for an exception (callback)
		{
			long now = System.currentTimeMillis();
			while (!_requestFinishedPurchaseViaCreateContext) {
				Thread.sleep(200); // 200 milliseconds

				if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																			// second
																			// timeout
					throw new TimeoutException("Never got our test callback from purchase request. Something is wrong or the services are running very slowly.");
				}
			}
		}

		db = new DBTransactions(getContext());
		try {
			currentCount = db.getRecordCount();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				// Ignored for test
			}
		}

		Assert.assertEquals(1 + cachedCount, currentCount);

		// As in the earn variant, the following count poll is the only check that context creation
		// replayed the stored purchase record.
		CommManager.createContext("00000000-0000-0000-0000-000000000000", getContext(), new LoggingResultReceiver(), true);

		long now = System.currentTimeMillis();
		while (currentCount > cachedCount) {
			Thread.sleep(1000); // 1 second

			if ((System.currentTimeMillis() - now) >= (30 * 1000)) { // 30
																		// second
																		// timeout
				throw new TimeoutException("Resilience retry request never finished. Something is wrong or the services are running very slowly.");
			}
			db = new DBTransactions(getContext());
			try {
				currentCount = db.getRecordCount();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					// Ignored for test
				}
			}
		}
	}

	/**
	 * Commonly ignored tests
	 * 
	 * @throws Exception
	 */

	public void ignoreTestCommitAndCancel() throws Exception {
		// Under JUnit 3 discovery by the test prefix, this method is not run unless it is called
		// explicitly. Both proxy calls receive freshly generated ids that no started transaction
		// uses.
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		CommContext commContext = getCommContextForTesting();

		{
			// Nothing here waits on the DefaultCallbacks results, so the fixed two-second pauses
			// are the only spacing between the steps and before the method returns.
			Thread.sleep(2 * 1000);
		}

		// COMMIT
		{
			// confirmUnmanagedPurchase and cancelUnmanagedPurchase are reached by reflection,
			// because they are not callable from here directly. Both are invoked on the shared
			// TransactionServiceProxy.getInstance() object.
			Method method = TransactionServiceProxy.class.getDeclaredMethod("confirmUnmanagedPurchase", CommContext.class, String.class, CallbackInterface.class);
			method.setAccessible(true);
			method.invoke(TransactionServiceProxy.getInstance(), commContext, UUID.randomUUID().toString(), new DefaultCallbacks());
		}

		{
			Thread.sleep(2 * 1000);
		}

		// CANCEL
		{
			Method method = TransactionServiceProxy.class.getDeclaredMethod("cancelUnmanagedPurchase", CommContext.class, String.class, CallbackInterface.class);
			method.setAccessible(true);
			method.invoke(TransactionServiceProxy.getInstance(), commContext, UUID.randomUUID().toString(), new DefaultCallbacks());
		}

		{
			Thread.sleep(2 * 1000);
		}
	}

	/**
	 * Helper class and methods
	 * 
	 * @throws InterruptedException
	 * @throws TimeoutException
	 */

	private HashMap<String, String> getTestTrackingData(String clientTransactionId, CommContext commContext) throws InterruptedException, TimeoutException {
		// trigger a user access token to happen first
		commContext.waitForUserAccess();

		// Builds a new map on each call. Every value is a fixed literal except the four taken from
		// the arguments or from the comm context.
		HashMap<String, String> trackingMetadata = new HashMap<String, String>();
		// The client token equals the caller's clientTransactionId, which ties the tracking data
		// to that one transaction.
		trackingMetadata.put("client_app.token", clientTransactionId);
		trackingMetadata.put("legacy.tracking.inventory_id", "MYINVENTORYID");
		trackingMetadata.put("legacy.tracking.session_id", "MYSESSIONID");
		// Read only after waitForUserAccess returns, which is why that wait must come first.
		trackingMetadata.put("user.user_access_id", commContext.getUserAccessId());
		trackingMetadata.put("legacy.location.ip", "192.168.3.190");
		trackingMetadata.put("legacy.device.user_agent", commContext.getWebKitUserAgent());
		trackingMetadata.put("legacy.tracking.source", commContext.getSdkUserAgent());
		trackingMetadata.put("legacy.ad.app_type", "anything-but-free");
		trackingMetadata.put("ers.syncmatch.test", "match");
		trackingMetadata.put("ers.syncmatch.test.gold_amount", "103");

		return trackingMetadata;
	}

	/**
	 * Purchase callbacks used by testPurchaseUnmanagedOffer. On success they post a fixed
	 * PurchaseSucceededResponse, then defer to DefaultCallbacks. On failure they decide whether
	 * the failure is acceptable, then notify the waiting test.
	 */
	private class PurchaseCallbacks extends DefaultCallbacks {
		@Override
		public void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext) {
			try {
				// The response values are fixed literals, not taken from requestResult.
				commContext.postResponse(new PurchaseSucceededResponse("ProductId", 0L, "ProductName", "TransactionId"));
			} catch (Exception e) {
				e.printStackTrace();
				// A failed post is printed and recorded on the context instead of being thrown, so
				// the finally below still hands control to DefaultCallbacks.
				commContext.addException(e);
			} finally {
				super.serviceRequestSucceeded(requestResult, transactionId, commContext);
			}
		}

		@Override
		public void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext) {
			// Starts as failed, and only one recognised error clears it. A null cause, any other
			// exception type, or any other message all leave it true.
			boolean testFailed = true;
			try {
				// A null commContext prints an empty id instead of throwing.
				System.out.println(String.format("Request %1$s on CommContext %2$s resulted in a call to serviceRequestFailed()", transactionId, ((null == commContext) ? "" : commContext.getCommContextId())));
				String errCode = "";
				if (null != cause) {
					if (cause instanceof ServicesException) {
						RequestResult result = ((ServicesException) cause).getRequestResult();
						JSONObject response = result.getResponseJson();

						// Each level is checked with has before it is read, so a missing error,
						// exception or message key leaves errCode empty. An empty errCode never
						// matches the prefix below.
						if (response.has("error")) {
							if (((JSONObject) response.get("error")).has("exception")) {
								if (((JSONObject) ((JSONObject) response.get("error")).get("exception")).has("message")) {
									errCode = ((JSONObject) ((JSONObject) response.get("error")).get("exception")).getString("message");
								}
							}
						}

						// Example: a response of {"error":{"exception":{"message":"User hasn't
						// sufficient funds ..."}}} sets errCode to that message, the prefix
						// matches, and testFailed becomes false.
						if (errCode.startsWith("User hasn't sufficient funds")) { // User
																					// hasn't
																					// sufficient
																					// funds.
							// Case is accounted for, by this action
							System.out.println("There are insufficient funds for the purchase");
							testFailed = false;
						}
					}

					if (testFailed) {
						cause.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit, including a JSONException, so the test blocked in
				// asyncTestWait is always released along with the pass or fail verdict.
				asyncTestNotify(testFailed);
			}
		}
	}
}
