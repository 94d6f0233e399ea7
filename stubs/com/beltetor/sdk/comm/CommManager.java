// Stand-in for the rewards SDK's context manager: creates a context (token, device and user from
// the service, kept in the preferences "GetJarClientPrefs"), finds it again by id, fetches a new
// token, and runs each request on the SDK's worker thread.
package com.beltetor.sdk.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ResultReceiver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class CommManager {
	private static final String PREFS_NAME = "GetJarClientPrefs";
	private static final String DEVICE_ID_KEY = "device_id";
	private static final String AUTH_TOKEN_KEY = "auth_token";
	private static final Map<String, CommContext> sContexts = new ConcurrentHashMap<String, CommContext>();
	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "rewards worker");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Creates a context that is authorized, with its device and user known to the service. With
	 * resumeTransactions, the transactions left over from earlier runs are sent again.
	 */
	public static CommContext createContext(String appKey, Context context, ResultReceiver resultReceiver, boolean resumeTransactions) throws InterruptedException {
		CommContext commContext = new CommContext(appKey, context.getApplicationContext(), resultReceiver);
		sContexts.put(commContext.getCommContextId(), commContext);
		SharedPreferences prefs = prefs(commContext);
		if (!prefs.contains(DEVICE_ID_KEY)) {
			prefs.edit().putString(DEVICE_ID_KEY, UUID.randomUUID().toString()).commit();
		}
		commContext.setDeviceId(prefs.getString(DEVICE_ID_KEY, null));
		try {
			String token = prefs.getString(AUTH_TOKEN_KEY, null);
			if (token == null) {
				reauthorizeContext(commContext);
			} else {
				commContext.setAuthToken(token);
			}
			UserServiceProxy.getInstance().ensureUserDevice(commContext);
			RequestResult user = request(commContext, t -> InProcessService.userAccess(t, commContext.getDeviceId()));
			commContext.setUserAccessId(user.getResponseJson().optString("user_access_id"));
		} catch (Exception e) {
			commContext.addException(e);
		}
		if (resumeTransactions) {
			new TransactionManager(context).resumeTransactions(commContext);
		}
		return commContext;
	}

	public static CommContext retrieveContext(String commContextId) {
		return sContexts.get(commContextId);
	}

	/** Replaces the context's token by a new one from the service. */
	public static void reauthorizeContext(CommContext commContext) {
		synchronized (commContext) {
			commContext.setAuthToken(null);
			String token = InProcessService.authorize(commContext.getAppKey()).getResponseJson().optString("token");
			prefs(commContext).edit().putString(AUTH_TOKEN_KEY, token).commit();
			commContext.setAuthToken(token);
		}
	}

	/**
	 * Sends a request with the context's token. A token that the service refuses is replaced once
	 * and the request sent again; a failure answer is thrown.
	 */
	static RequestResult request(CommContext commContext, Function<String, RequestResult> request) throws ServicesException {
		RequestResult result = request.apply(commContext.getAuthToken());
		if (result.getResponseCode() == 401) {
			reauthorizeContext(commContext);
			result = request.apply(commContext.getAuthToken());
		}
		if (result.getResponseCode() >= 400) {
			throw new ServicesException(result);
		}
		return result;
	}

	/** Runs work on the worker thread and tells the callback how it ended. */
	static void runAsync(CommContext commContext, String requestId, CallbackInterface callback, Callable<RequestResult> work) {
		sWorker.execute(() -> {
			RequestResult result;
			try {
				result = work.call();
			} catch (Exception e) {
				callback.serviceRequestFailed(e, requestId, commContext);
				return;
			}
			callback.serviceRequestSucceeded(result, requestId, commContext);
		});
	}

	static void runAsync(Runnable work) {
		sWorker.execute(work);
	}

	private static SharedPreferences prefs(CommContext commContext) {
		return commContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
