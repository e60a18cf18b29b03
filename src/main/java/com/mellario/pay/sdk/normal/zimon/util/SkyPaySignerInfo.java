/*
 * Builds a signed order string. The setters fill the fields; getOrderString then joins them as
 * key=value pairs and appends an MD5 signature over that text with the merchant password added.
 * The password enters only the digest, never the returned string. Call the setters before
 * getOrderString, since the fields are read only there.
 */
package com.mellario.pay.sdk.normal.zimon.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// 订单参数及签名：签名是订单参数串加商户密钥的MD5
public class SkyPaySignerInfo {
	private String merchantPasswd, merchantId, appId, appName, appVersion, payType, price, orderId;
	/**
	 * Slots for reserved1 to reserved3; a slot still null is left out of the order string.
	 */
	private final String[] reserved = new String[3];

	public void setMerchantPasswd(String value) {
		merchantPasswd = value;
	}

	public void setMerchantId(String value) {
		merchantId = value;
	}

	public void setAppId(String value) {
		appId = value;
	}

	public void setAppName(String value) {
		appName = value;
	}

	public void setAppVersion(String value) {
		appVersion = value;
	}

	public void setPayType(String value) {
		payType = value;
	}

	public void setPrice(String value) {
		price = value;
	}

	public void setOrderId(String value) {
		orderId = value;
	}

	public void setReserved1(String value, boolean encode) {
		setReserved(0, value, encode);
	}

	public void setReserved2(String value, boolean encode) {
		setReserved(1, value, encode);
	}

	public void setReserved3(String value, boolean encode) {
		setReserved(2, value, encode);
	}

	private void setReserved(int index, String value, boolean encode) {
		try {
			// With encode true the value is URL-encoded as UTF-8, e.g. "reserved3|=2/3" becomes
			// "reserved3%7C%3D2%2F3", so separator characters inside it are escaped.
			reserved[index] = encode ? URLEncoder.encode(value, "utf-8") : value;
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public String getOrderString() {
		// The field order is fixed and is part of what gets signed; an unset field appears as the
		// text null.
		String order = "merchantId=" + merchantId + "&appId=" + appId + "&appName=" + appName + "&appVersion="
				+ appVersion + "&payType=" + payType + "&price=" + price + "&orderId=" + orderId;
		// Slots are numbered from 1 in the output: with only the third slot set, just
		// "&reserved3=..." is added.
		for (int n = 0; n < reserved.length; n++)
			if (reserved[n] != null)
				order += "&reserved" + (n + 1) + "=" + reserved[n];
		try {
			// "&key=" plus the password is appended only for hashing, and the whole text is hashed
			// as UTF-8 bytes.
			byte[] digest = MessageDigest.getInstance("MD5").digest((order + "&key=" + merchantPasswd).getBytes("utf-8"));
			// BigInteger with signum 1 reads the digest as unsigned, and %032x pads with zeros, so
			// a digest starting with a zero byte still gives 32 hex digits.
			return order + "&merchantSign=" + String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
