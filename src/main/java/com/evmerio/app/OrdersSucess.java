/*
 * Shows the static order-success layout; it sets the content view and has no further logic.
 */
package com.evmerio.app;

import android.os.Bundle;

public class OrdersSucess extends BaseActivity {
//提交订单 成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_sucess);
	}
}
