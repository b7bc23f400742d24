// A stand-in for the Paytm payment SDK (com.paytm.pgsdk), which cannot be had here: the order of a
// payment, as PGActivity builds it.
package com.paytm.pgsdk;

public class PaytmOrder {
	final String orderId;
	final String customerId;
	final String txnAmount;
	final String email;
	final String mobile;

	public PaytmOrder(String orderId, String customerId, String txnAmount, String email, String mobile) {
		this.orderId = orderId;
		this.customerId = customerId;
		this.txnAmount = txnAmount;
		this.email = email;
		this.mobile = mobile;
	}
}
