/*
 * Lets a signed-in user change an order's price. The current payment_fee from the intent is shown
 * and prefilled, and the submit handler requires a non-empty price and description. It then calls
 * Order.modifyAmount on a worker thread and signals handler, which reports the outcome and closes
 * the screen only on success.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.Order;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;

import java.util.Map;

public class UpOrderPrice extends BaseActivity {
	
	private TextView txtprice;
	private EditText edit_price, edit_content;
	private String orderid,payment_fee;
	private Button btn_submit;
	Map<String, String> mapResult ;
	/**
	 * Captured on the main thread at click time and read by the worker thread, which sends them as
	 * entered.
	 */
	private String price,content;
	private UserModel usermodel;
	
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.up_order_price);
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(
				R.string.up_order_price));
		
		usermodel=ExecSql.getExecSql(context).getUserInfo();
		// With no stored user this opens login, finishes and returns early, as the views stay
		// unbound and the submit listener is never set.
		if(usermodel == null)
		{
			intent = new Intent(context,LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
			finish();
			return;
		}
		else
		{
			orderid = getIntent().getStringExtra("orderid");
			payment_fee = getIntent().getStringExtra("payment_fee");
			txtprice = (TextView) findViewById(R.id.txtprice);
			edit_price = (EditText) findViewById(R.id.edit_price);
			edit_content = (EditText) findViewById(R.id.edit_content);
			btn_submit = (Button) findViewById(R.id.btn_submit);
			
			txtprice.setText(payment_fee);
			edit_price.setText(payment_fee);
			
			btn_submit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Both inputs are trimmed, so input made only of spaces counts as empty and
					// fails validation.
					price = edit_price.getText().toString().trim();
					content = edit_content.getText().toString().trim();
					if (TextUtils.isEmpty(price)) {
						CustomToast("请填写价格！", Toast.LENGTH_LONG);
					} else if (TextUtils.isEmpty(content)) {
						CustomToast("请填写描述！", Toast.LENGTH_LONG);
					} else {
						// The dialog is shown before the thread starts, so handler always has a pd
						// to dismiss.
						pd = ProgressDialog.show(
								context,"", context.getResources().getString(R.string.message_info));
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The price goes out as text without being parsed, so the server
								// decides whether it is a valid amount.
								mapResult = new Order().modifyAmount(
										usermodel.getUid(), orderid, price,
										content);
								Message msg = handler.obtainMessage();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}).start();
					}
				}
				
			});
		}
	}
	
	/**
	 * Counts as success only when mapResult is non-null and its "code" entry equals "200";
	 * otherwise it shows a toast and stays open so the user can resubmit.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 1) {
				if (mapResult == null || !"200".equals(mapResult.get("code"))) {
					CustomToast("修改失败请重试！", Toast.LENGTH_LONG);
				}else{
				CustomToast("修改成功！", Toast.LENGTH_LONG);
				finish();
				}
			}
		}
	};
	
}
