// Stand-in for the rewards/billing web service that the SDK talks to. It runs in this process with
// its state in memory, no network: it issues and checks tokens, keeps a user for each device, the
// packages each user has earned and each user's gold, and holds a purchase's gold until it is
// confirmed or cancelled. A transaction sent again gets the answer it got the first time. Users
// start with no gold, so a purchase answers "insufficient funds" unless a test's own call to
// addFunds has given some. Each answer takes LATENCY_MS, as a round trip over the network would.
package com.beltetor.sdk.comm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

public final class InProcessService {
	private static final long LATENCY_MS = 200;
	private static final Set<String> sTokens = new HashSet<String>();
	private static final Map<String, String> sUsers = new HashMap<String, String>(); // device id -> user access id
	private static final Map<String, Integer> sGold = new HashMap<String, Integer>(); // user access id -> gold
	private static final Set<String> sEarned = new HashSet<String>(); // user access id + package
	private static final Map<String, Integer> sHeld = new HashMap<String, Integer>(); // transaction id -> gold held
	private static final Map<String, String> sHeldFrom = new HashMap<String, String>(); // transaction id -> user access id
	private static final Map<String, RequestResult> sAnswers = new HashMap<String, RequestResult>(); // request + transaction id -> answer

	private InProcessService() {
	}

	/** Gives every user known now this much gold. */
	public static synchronized void addFunds(int amount) {
		for (String user : sUsers.values()) {
			sGold.put(user, gold(user) + amount);
		}
	}

	static RequestResult authorize(String appKey) {
		latency();
		String token = UUID.randomUUID().toString();
		synchronized (InProcessService.class) {
			sTokens.add(token);
		}
		return ok("token", token);
	}

	static RequestResult userDevice(String token, String deviceId) {
		return answer(token, null, () -> ok("user_device_id", deviceId));
	}

	static RequestResult userAccess(String token, String deviceId) {
		return answer(token, null, () -> {
			if (!sUsers.containsKey(deviceId)) {
				sUsers.put(deviceId, UUID.randomUUID().toString());
			}
			return ok("user_access_id", sUsers.get(deviceId));
		});
	}

	static RequestResult earn(String token, String transactionId, String user, String itemId, String packageName) {
		return answer(token, "earn:" + transactionId, () -> sEarned.add(user + "/" + packageName)
				? ok("earned", itemId)
				: error(409, "Item was already earned."));
	}

	static RequestResult purchase(String token, String transactionId, String user, String productId, int amount) {
		return answer(token, "purchase:" + transactionId, () -> {
			if (gold(user) < amount) {
				return error(402, "User hasn't sufficient funds for " + productId + ".");
			}
			sGold.put(user, gold(user) - amount);
			sHeld.put(transactionId, amount);
			sHeldFrom.put(transactionId, user);
			return ok("reserved", productId);
		});
	}

	static RequestResult confirm(String token, String transactionId) {
		return answer(token, "confirm:" + transactionId, () -> sHeld.remove(transactionId) != null
				? ok("confirmed", transactionId)
				: error(404, "Transaction not found."));
	}

	static RequestResult cancel(String token, String transactionId) {
		return answer(token, "cancel:" + transactionId, () -> {
			Integer held = sHeld.remove(transactionId);
			if (held == null) {
				return error(404, "Transaction not found.");
			}
			String user = sHeldFrom.get(transactionId);
			sGold.put(user, gold(user) + held);
			return ok("cancelled", transactionId);
		});
	}

	/**
	 * Answers a request after the latency: 401 for a token that was not issued, else the request's
	 * answer; a request with a key gets the answer that the key got the first time.
	 */
	private static RequestResult answer(String token, String key, Supplier<RequestResult> request) {
		latency();
		synchronized (InProcessService.class) {
			if (!sTokens.contains(token)) {
				return unauthorized();
			}
			if (key == null) {
				return request.get();
			}
			if (!sAnswers.containsKey(key)) {
				sAnswers.put(key, request.get());
			}
			return sAnswers.get(key);
		}
	}

	private static void latency() {
		try {
			Thread.sleep(LATENCY_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static int gold(String user) {
		Integer gold = sGold.get(user);
		return gold == null ? 0 : gold;
	}

	private static RequestResult ok(String name, String value) {
		try {
			return new RequestResult(new JSONObject().put(name, value).toString(), null, 200);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static RequestResult unauthorized() {
		return error(401, "Authorization token is not valid.");
	}

	private static RequestResult error(int code, String message) {
		try {
			JSONObject exception = new JSONObject().put("message", message);
			JSONObject error = new JSONObject().put("code", code).put("exception", exception);
			return new RequestResult(new JSONObject().put("error", error).toString(), null, code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
