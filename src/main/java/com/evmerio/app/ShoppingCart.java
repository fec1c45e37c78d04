/*
 * Shows the shopping cart stored in the local database, refreshes item prices from the server, and
 * lets the user select rows, see the total and go to checkout. onCreate reads the cart rows, wires
 * the views, shows a progress dialog and calls initData. initData fetches current prices on a
 * worker thread and posts message 3 to handler. The handler runs on the UI thread and reacts to
 * each message. Message 3 stores the new prices and rebuilds the list, message 1 reloads the rows,
 * and message 2 brings the select-all boxes in line with the selection. totalPrice sums the
 * adapter's getNameList rows, and checkout passes those same rows on.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.ShoppingCartAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.DiscoveryListModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCart extends BaseActivity {
	private ListView listview;
	private TextView txtprice,txtUserName;
	private Button btn_empty_cart;
	private TextView txt_Settlement;                           // 去结算按钮
	private LinearLayout linear_cart,linear_title;
	private ShoppingCartAdapter adapter;
	/**
	 * Cart rows as string maps. The code reads the keys goods_id, price, number and username.
	 */
	private List<Map<String, String>> listmap;
	/**
	 * Two select-all boxes kept in the same state. Each tag records whether the next tap selects
	 * all (true) or clears all (false).
	 */
	private CheckBox checlAll,cy_checkbox;
	private ProgressDialog pd;
	private FrameLayout frame_layout;
	/**
	 * The comma-joined goods ids sent with the price request, built once in initData.
	 */
	private String strID = "";
	private BaseAPI<List<DiscoveryListModel>> listModel;

	/**
	 * Message 3 comes from the thread started in initData. This handler is also passed to every
	 * ShoppingCartAdapter this class creates.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the dialog shown in onCreate closes when the price result
			// arrives.
			pd.dismiss();
			if (msg.what == 1) {
				listmap = ExecSql.getExecSql(context).SelectShopping();
				// Rows reloaded from the database go into the existing adapter. An empty result
				// switches to the empty-cart layout and disables select-all.
				adapter.addItemTop(listmap);
				adapter.notifyDataSetChanged();
				if(listmap.size()<=0){
					linear_cart.setVisibility(View.VISIBLE);
					linear_title.setVisibility(View.GONE);
					frame_layout.setVisibility(View.GONE);
					checlAll.setChecked(false);
					checlAll.setEnabled(false);
					checlAll.setButtonDrawable(R.drawable.bill_payment_trick);
					cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick);
				}
				totalPrice();
			}else if (msg.what == 2) {
				// The boxes' tags keep onClick's convention: with every row ticked the next tap
				// clears all, otherwise it selects all.
				if (listmap.size() == adapter.getNameList().size()) {
					checlAll.setButtonDrawable(R.drawable.bill_payment_trick_d);
					checlAll.setChecked(true);
					checlAll.setTag(false);
					cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick_d);
					cy_checkbox.setTag(false);
				} else {
					checlAll.setButtonDrawable(R.drawable.bill_payment_trick);
					checlAll.setChecked(false);
					checlAll.setTag(true);
					cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick);
					cy_checkbox.setTag(true);
				}
				adapter.notifyDataSetChanged();
				totalPrice();
			}else if(msg.what == 3){
				// On success, each returned sale price is written into the local cart table before
				// the rows are read again, so the list shows the updated prices.
				if(listModel.ResultOK()){
					linear_cart.setVisibility(View.GONE);
					for(int i=0; i<listModel.getResultData().size(); i++){
						DiscoveryListModel model = listModel.getResultData().get(i);
						ExecSql.getExecSql(context).upGoodsPrice(model.getId(),model.getSaleprice());
					}
					listmap = ExecSql.getExecSql(context).SelectShopping();
					if(listmap != null && listmap.size()>0) {
						linear_title.setVisibility(View.VISIBLE);
						frame_layout.setVisibility(View.VISIBLE);
						linear_cart.setVisibility(View.GONE);
						// A new adapter is built for the refreshed rows, with this handler
						// attached.
						adapter = new ShoppingCartAdapter(context, listmap, handler);
						listview.setAdapter(adapter);
						checlAll.setChecked(true);
						checlAll.setEnabled(true);
						checlAll.setButtonDrawable(R.drawable.bill_payment_trick_d);
						// The name shown in the title comes from the first cart row.
						txtUserName.setText(listmap.get(0).get("username"));
						cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick_d);
					}else{
						linear_cart.setVisibility(View.VISIBLE);
						linear_title.setVisibility(View.GONE);
						frame_layout.setVisibility(View.GONE);
						checlAll.setChecked(false);
						checlAll.setEnabled(false);
						checlAll.setButtonDrawable(R.drawable.bill_payment_trick);
						cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick);
					}
					totalPrice();
				}else{				
					// A failed price request shows the empty-cart layout even when local rows
					// exist.
					frame_layout.setVisibility(View.GONE);
					linear_title.setVisibility(View.GONE);
					linear_cart.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		listmap = ExecSql.getExecSql(context).SelectShopping();
		setContentView(R.layout.shopping_cart);
		listview = (ListView) findViewById(R.id.listview);
		linear_cart = (LinearLayout) findViewById(R.id.linear_cart);
		txtprice = (TextView) findViewById(R.id.txtprice);
		txt_Settlement = (TextView) findViewById(R.id.txt_Settlement);
		btn_empty_cart = (Button) findViewById(R.id.btn_empty_cart);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		checlAll = (CheckBox) findViewById(R.id.checlAll);
		linear_title = (LinearLayout) findViewById(R.id.linear_title);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		cy_checkbox = (CheckBox) findViewById(R.id.cy_checkbox);
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.shopping_cart));

		// 全选
		checlAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag decides the action, so both boxes must get the same tag. The other box
				// is updated here too, and totalPrice recalculates from the adapter's rows.
				if (Boolean.valueOf(view.getTag().toString())) {
					checlAll.setButtonDrawable(R.drawable.bill_payment_trick_d);
					checlAll.setChecked(true);
					checlAll.setTag(false);
					cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick_d);
					cy_checkbox.setChecked(true);
					cy_checkbox.setTag(false);
					adapter.selectAll();
				} else {
					checlAll.setButtonDrawable(R.drawable.bill_payment_trick);
					checlAll.setChecked(false);
					checlAll.setTag(true);
					cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick);
					cy_checkbox.setChecked(false);
					cy_checkbox.setTag(true);
					adapter.cancelAll();
				}
				totalPrice();
			}
		});
		
		// Mirrors the checlAll listener, so tapping either box changes both.
		cy_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Boolean.valueOf(view.getTag().toString())) {
					cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick_d);
					cy_checkbox.setChecked(true);
					cy_checkbox.setTag(false);
					checlAll.setButtonDrawable(R.drawable.bill_payment_trick_d);
					checlAll.setChecked(true);
					checlAll.setTag(false);
					adapter.selectAll();
				} else {
					cy_checkbox.setButtonDrawable(R.drawable.bill_payment_trick);
					cy_checkbox.setChecked(false);
					cy_checkbox.setTag(true);
					checlAll.setButtonDrawable(R.drawable.bill_payment_trick);
					checlAll.setChecked(false);
					checlAll.setTag(true);
					adapter.cancelAll();
				}
				totalPrice();
			}
		});

		// 去逛逛
		btn_empty_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(context, DiscoveryActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// 结算
		txt_Settlement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (login("")) {
					intent = new Intent(context, OrdersSubmit.class);
					// Passes the adapter's getNameList rows, the same list that totalPrice sums,
					// with type "2".
					intent.putExtra("cartlist", (Serializable) adapter.getNameList());
					intent.putExtra("type", "2");
					startActivity(intent);

				}
			}
		});

		// ListView条目点击
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The tapped row supplies goods_id for the detail screen, which opens with type
				// "1".
				Map<String, String> map = (HashMap<String, String>) adapter.getItemAtPosition(position);
				intent = new Intent(context, Discover_detailed.class);
				intent.putExtra("id", map.get("goods_id"));
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		// The handler dismisses this dialog when the price result arrives.
		pd = ProgressDialog.show(context, context.getResources().getString(R.string.message_title), context.getResources().getString(R.string.message_info));
		initData();
	}

	private void initData(){
		for (int i = 0; i < listmap.size(); i++) {
			Map<String, String> map = listmap.get(i);
			// Each id gets a comma in front, and the leading comma is then cut off. For example,
			// ids 5 and 9 give ",5,9" and then "5,9". With no rows, strID stays empty and is sent
			// that way.
			strID = strID + "," + map.get("goods_id");
		}
		if(strID != "")	strID = strID.substring(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The result is stored in listModel, which message 3 in
				// the handler reads.
				listModel = new Discovery().getDiscoveryPrice(strID);
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	// 总价格
	private void totalPrice() {
		float price;
		float totalPrice = 0;
		try {
			// Sums price × number over getNameList and skips rows whose price or number is empty.
			// For example, "12.5" × "2" plus "3" × "1" gives 28.0, shown as "28.0". Any parse
			// error or missing key ends the method without changing the text.
			for (int i = 0; i < adapter.getNameList().size(); i++) {
				Map<String, String> map = adapter.getNameList().get(i);
				if (!map.get("price").toString().equals("") && !map.get("number").toString().equals("")) {
					price = Float.valueOf(map.get("price").toString());
					totalPrice += Integer.valueOf(map.get("number")) * price;
				}
			}
			txtprice.setText(totalPrice + "");
		} catch (Exception e) {
		}
	}

}
