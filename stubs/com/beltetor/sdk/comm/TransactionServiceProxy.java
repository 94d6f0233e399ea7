// Stand-in for the rewards SDK's transaction service client: earning, and purchases that hold the
// user's gold until they are confirmed or cancelled.
package com.beltetor.sdk.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionServiceProxy {
	private static final TransactionServiceProxy sInstance = new TransactionServiceProxy();

	public static TransactionServiceProxy getInstance() {
		return sInstance;
	}

	/** Sends a stored transaction: an earn, or a purchase that is confirmed at once. */
	RequestResult send(CommContext commContext, String transactionId, JSONObject data) throws ServicesException, JSONException {
		String user = commContext.getUserAccessId();
		if ("earn".equals(data.getString("type"))) {
			String itemId = data.getString("itemId");
			String packageName = data.getString("packageName");
			return CommManager.request(commContext, t -> InProcessService.earn(t, transactionId, user, itemId, packageName));
		}
		String productId = data.getString("productId");
		int amount = data.getInt("amount");
		CommManager.request(commContext, t -> InProcessService.purchase(t, transactionId, user, productId, amount));
		return CommManager.request(commContext, t -> InProcessService.confirm(t, transactionId));
	}

	void confirmUnmanagedPurchase(CommContext commContext, String transactionId, CallbackInterface callback) {
		CommManager.runAsync(commContext, transactionId, callback,
				() -> CommManager.request(commContext, t -> InProcessService.confirm(t, transactionId)));
	}

	void cancelUnmanagedPurchase(CommContext commContext, String transactionId, CallbackInterface callback) {
		CommManager.runAsync(commContext, transactionId, callback,
				() -> CommManager.request(commContext, t -> InProcessService.cancel(t, transactionId)));
	}
}
