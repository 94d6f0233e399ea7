// Stand-in for the rewards SDK's transaction manager. Each earn or purchase is stored in
// DBTransactions before it is sent, and removed once its callback has returned normally; one whose
// callback threw stays, to be sent again by runTransactions (as createContext(..., true) does).
// Sending and callbacks run on the SDK's worker thread, one transaction after another.
package com.beltetor.sdk.comm;

import android.content.Context;
import android.util.Log;

import com.beltetor.sdk.comm.persistence.DBTransactions;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionManager {
	private static final String TAG = "TransactionManager";

	private final Context mContext;

	public TransactionManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public void startEarnTransaction(String clientTransactionId, CommContext commContext, CallbackInterface callback, String itemId, String packageName,
			Map<String, String> itemMetadata, Map<String, String> trackingMetadata) throws JSONException {
		JSONObject data = new JSONObject()
				.put("type", "earn")
				.put("itemId", itemId)
				.put("packageName", packageName)
				.put("itemMetadata", new JSONObject(itemMetadata))
				.put("trackingMetadata", new JSONObject(trackingMetadata));
		start(clientTransactionId, data, commContext, callback);
	}

	public void startPurchaseTransaction(String clientTransactionId, CommContext commContext, CallbackInterface callback, String productId, String productName,
			String productDescription, int amount, Map<String, String> trackingMetadata) throws JSONException {
		JSONObject data = new JSONObject()
				.put("type", "purchase")
				.put("productId", productId)
				.put("productName", productName)
				.put("productDescription", productDescription)
				.put("amount", amount)
				.put("trackingMetadata", new JSONObject(trackingMetadata));
		start(clientTransactionId, data, commContext, callback);
	}

	private void start(String transactionId, JSONObject data, CommContext commContext, CallbackInterface callback) {
		DBTransactions db = new DBTransactions(mContext);
		try {
			db.insert(transactionId, data.toString());
		} finally {
			db.close();
		}
		CommManager.runAsync(() -> process(transactionId, commContext, callback));
	}

	/** Sends every stored transaction again, telling callback of each. */
	private void runTransactions(CommContext commContext, CallbackInterface callback) {
		CommManager.runAsync(() -> {
			List<String> ids;
			DBTransactions db = new DBTransactions(mContext);
			try {
				ids = db.getIds();
			} finally {
				db.close();
			}
			for (String id : ids) {
				process(id, commContext, callback);
			}
		});
	}

	/** Sends the stored transactions again for a context that the app creates at start. */
	void resumeTransactions(CommContext commContext) {
		runTransactions(commContext, new CallbackInterface() {
			public void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext) {
				Log.i(TAG, "transaction " + transactionId + " done");
			}

			public void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext) {
				Log.i(TAG, "transaction " + transactionId + " failed: " + cause.getMessage());
			}

			public void serviceRequestRetry(Exception cause, String transactionId, CommContext commContext, int retryCount) {
			}
		});
	}

	private void process(String transactionId, CommContext commContext, CallbackInterface callback) {
		String data;
		DBTransactions db = new DBTransactions(mContext);
		try {
			data = db.getData(transactionId);
		} finally {
			db.close();
		}
		if (data == null) {
			return; // finished meanwhile
		}
		RequestResult result = null;
		Exception failure = null;
		try {
			result = TransactionServiceProxy.getInstance().send(commContext, transactionId, new JSONObject(data));
		} catch (Exception e) {
			failure = e;
		}
		try {
			if (failure == null) {
				callback.serviceRequestSucceeded(result, transactionId, commContext);
			} else {
				callback.serviceRequestFailed(failure, transactionId, commContext);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "callback of transaction " + transactionId + " threw; it is kept to be sent again", e);
			return;
		}
		db = new DBTransactions(mContext);
		try {
			db.delete(transactionId);
		} finally {
			db.close();
		}
	}
}
