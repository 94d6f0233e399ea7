// Stand-in for the rewards SDK's page on which the user buys a product with gold. No page is shown:
// the purchase is sent to the service at once, and when it ends the page "closes" and the app's
// ResultReceiver hears a PurchaseSucceededResponse, or only a CloseResponse when the user's gold
// did not suffice, which it never does unless a test's own call has given some.
package com.beltetor.sdk;

import android.util.Log;

import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.RequestResult;
import com.beltetor.sdk.comm.TransactionManager;
import com.beltetor.sdk.response.CloseResponse;
import com.beltetor.sdk.response.PurchaseSucceededResponse;

import java.util.HashMap;
import java.util.UUID;

public class GetJarPage {
	private final GetJarContext mContext;
	private String mProductId;
	private String mProductName;
	private String mProductDescription;
	private int mAmount;

	public GetJarPage(GetJarContext context) {
		mContext = context;
	}

	public void setProduct(String productId, String productName, String productDescription, int amount) {
		mProductId = productId;
		mProductName = productName;
		mProductDescription = productDescription;
		mAmount = amount;
	}

	public void showPage() {
		CallbackInterface callback = new CallbackInterface() {
			public void serviceRequestSucceeded(RequestResult requestResult, String transactionId, CommContext commContext) {
				commContext.postResponse(new PurchaseSucceededResponse(mProductId, mAmount, mProductName, transactionId));
				close(commContext);
			}

			public void serviceRequestFailed(Exception cause, String transactionId, CommContext commContext) {
				close(commContext);
			}

			public void serviceRequestRetry(Exception cause, String transactionId, CommContext commContext, int retryCount) {
			}
		};
		try {
			new TransactionManager(mContext.mContext).startPurchaseTransaction(UUID.randomUUID().toString(), mContext.mCommContext, callback,
					mProductId, mProductName, mProductDescription, mAmount, new HashMap<String, String>());
		} catch (Exception e) {
			Log.e("GetJarPage", "purchase not started", e);
			close(mContext.mCommContext);
		}
	}

	private static void close(CommContext commContext) {
		commContext.postResponse(new CloseResponse());
		commContext.deliverResponse();
	}
}
