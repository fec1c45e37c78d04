/*
 * Order status labels: each constant stores one Chinese display text, which getText and toString
 * both return unchanged, so printing a constant shows its label.
 */
package com.evmerio.Interface;

/**
 * 订单状态说明常量表
 * 
 */
public enum OrderStatusPrompt {

	JYCG("交易成功"), JYSB("交易失败"), DFH("去发货"), DDFH("等待发货"), DDSH("等待收货"), QRSH(
			"确认收货"), YFH("已收货"), QZF("去支付"), WZF("未支付"), WFH("未发货"), ZFSB(
			"支付失败"), DMJY("面议无需支付 "), XGJG("修改价格"), QPJ("去评价"), DPJ("待评价"), QRBFH(
			"确认并发货");

	private String text;

	OrderStatusPrompt(String text) {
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
