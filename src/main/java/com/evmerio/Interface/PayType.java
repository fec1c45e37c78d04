package com.evmerio.Interface;

/**
 * 支付方式: the bank_id of an order, which is the tag of the chosen button on the PaymentType screen.
 */
public enum PayType {

	ZFB("1");

	private String text;

	PayType(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	@Override
	public String toString() {
		return text;
	}
}
