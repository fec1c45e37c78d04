package com.evmerio.Interface;

/**
 * 订单状态值: the text of pay_status, is_delivery, is_recept and status as the server sends them
 * (FOUR is also the seller group id).
 */
public enum OrderStatus {

	MINUSONE("-1"), ZERO("0"), ONE("1"), TWO("2"), THREE("3"), FOUR("4");

	private String text;

	OrderStatus(String text) {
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
