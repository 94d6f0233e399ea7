// Stand-in for the rewards SDK's response: a product was bought.
package com.beltetor.sdk.response;

public class PurchaseSucceededResponse extends Response {
	private static final long serialVersionUID = 1L;

	private final String _productId;
	private final long _amount;
	private final String _productName;
	private final String _transactionId;

	public PurchaseSucceededResponse(String productId, long amount, String productName, String transactionId) {
		_productId = productId;
		_amount = amount;
		_productName = productName;
		_transactionId = transactionId;
	}
}
