// A stand-in for the Paytm payment SDK (com.paytm.pgsdk), which cannot be had here. No payment can be
// made through it: every transaction answers unpaid through onTransactionFailure. Only a test's own
// call to setPaidForTest(true) makes the next transaction answer paid through onTransactionSuccess.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

public class PaytmPGService {
	private static boolean paidForTest;

	private PaytmOrder order;
	private PaytmMerchant merchant;

	public static PaytmPGService getProductionService() {
		return new PaytmPGService();
	}

	// For tests only: true makes the next startPaymentTransaction answer paid (once; then unpaid
	// again); false takes it back.
	public static synchronized void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	private static synchronized boolean takePaidForTest() {
		boolean paid = paidForTest;
		paidForTest = false;
		return paid;
	}

	public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, Object certificate) {
		this.order = order;
		this.merchant = merchant;
	}

	public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
			PaytmPaymentTransactionCallback callback) {
		Bundle bundle = new Bundle();
		bundle.putString("MID", merchant.mid);
		bundle.putString("ORDERID", order.orderId);
		bundle.putString("TXNAMOUNT", order.txnAmount);
		if (takePaidForTest()) {
			bundle.putString("TXNID", "TXN" + System.currentTimeMillis());
			bundle.putString("STATUS", "TXN_SUCCESS");
			bundle.putString("RESPMSG", "Txn Successful.");
			callback.onTransactionSuccess(bundle);
		} else {
			bundle.putString("STATUS", "TXN_FAILURE");
			bundle.putString("RESPMSG", "No payment was made: the payment service is a stand-in");
			callback.onTransactionFailure(bundle.getString("RESPMSG"), bundle);
		}
	}
}
