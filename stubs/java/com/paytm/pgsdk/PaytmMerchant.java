// A stand-in for the Paytm payment SDK (com.paytm.pgsdk), which cannot be had here: the merchant's
// settings, as PGActivity builds them.
package com.paytm.pgsdk;

public class PaytmMerchant {
	final String mid;
	final String channelId;
	final String industryTypeId;
	final String website;
	final String theme;
	final String checksumGenerationUrl;
	final String checksumVerificationUrl;

	public PaytmMerchant(String mid, String channelId, String industryTypeId, String website, String theme,
			String checksumGenerationUrl, String checksumVerificationUrl) {
		this.mid = mid;
		this.channelId = channelId;
		this.industryTypeId = industryTypeId;
		this.website = website;
		this.theme = theme;
		this.checksumGenerationUrl = checksumGenerationUrl;
		this.checksumVerificationUrl = checksumVerificationUrl;
	}
}
