/*
 * Runs the order-confirmation screen for a list of cart rows passed in through the intent: it
 * loads the user's shipping address, lets the user choose a payment method, totals the price and
 * submits the order. Network calls run on plain threads that store their result in a field
 * (mapAddress or mapOrderResult) and then post a message to the shared handler, which updates the
 * UI on the main thread. Submitting needs two things first: boolStatus set true by a loaded
 * address, and payType set in onActivityResult from PaymentType.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.Order;
import com.evmerio.Adapters.OrderSubmitAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrdersSubmit extends BaseActivity{
	private String address,consignee , mobile , region ,id , payType = "",payTitle,goods_number = "",goods_id = "";
	private ListView listview;
	private List<Map<String, String>> listmap;
	private UserModel usermodel;
	private TextView txtusername , txtaddress , txtprice,txt_phoneNum,txt_portrait ,txt_phone , txt_address_icon,txtempty_address,txt_pay ,txt_merchants ,txt_cart_num,txt_note;
	private OrderSubmitAdapter adapter;
	private TextView txt_Settlement;
	private RelativeLayout rv_address;
	private ProgressDialog pd;
	private ImageView img_portrait,image_phone,image_address;
	private Boolean boolStatus;
	private Map<String, String> mapAddress ,mapOrderResult;
	private ScrollView scrollview;
	private String type;
	/**
	 * Dispatches on msg.what: 1 changes quantities and reprices, 2 shows the address fetched by
	 * initData, 3 handles the result of an order submit.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog opened in onCreate stays up until the first message of any kind
			// arrives, normally the address load.
			pd.dismiss();
			super.handleMessage(msg);
    		if (msg.what == 1) {
				int number = 0;
				// When type is "2", the whole list is reloaded from the local cart table.
				// Otherwise every row that has a "number" is changed by one: arg1 == 1 decrements
				// and any other value increments, so rows of 3 and 1 with arg1 1 become 2 and 0.
				if (type.equals("2")) {
					listmap = ExecSql.getExecSql(context).SelectShopping();
				}else{
					for (int i = 0; i < listmap.size(); i++) {
						Map<String, String> maps = listmap.get(i);
						if(maps.containsKey("number")){
							number = Integer.valueOf(maps.get("number"));
							if (msg.arg1 == 1) {// minus or add
								number -- ; 
							}else{
								number ++ ;
							}
							maps.put("number", number + "");
						}
					}
				}
			
				adapter.addItemTop(listmap);
				adapter.notifyDataSetChanged();
    			totalPrice();
    		}else if(msg.what == 2){
    			// A null or empty map counts as no address: boolStatus becomes false and the
    			// placeholder replaces the detail views.
    			if(mapAddress != null && mapAddress.size() > 0){
    				id = mapAddress.get("id");
    				consignee = mapAddress.get("consignee");
    				mobile = mapAddress.get("mobile");
    				region = mapAddress.get("region");
    				address = mapAddress.get("address");
    				txtusername.setText(consignee);
    				txt_phoneNum.setText(mobile);
    				// Region and address are joined with no separator, and submit later sends this
    				// exact text as the delivery address.
    				txtaddress.setText(region + address);
    				boolStatus = true;
    				showHidden(View.VISIBLE, View.GONE);
    			}else{
    				boolStatus = false;
    				showHidden(View.GONE, View.VISIBLE);
    				txtempty_address.setText(getResources().getString(R.string.empty_address));
    			}
    		}else if(msg.what == 3){
    			// Any non-empty result map is treated as success. The local cart is cleared and
    			// the payment page opens, with order_sn used as both trade number and subject and
    			// payment_fee as the amount. finish() keeps this screen out of the back stack.
    			if(mapOrderResult != null && mapOrderResult.size() > 0){
    				//删除所有购物车，跳转到支付宝付款页面。
    				ExecSql.getExecSql(context).ClearShopping();
    				intent = new Intent(context, WebViewPay.class);
    				Bundle bundle = new Bundle();
    				bundle.putString("url", "https://pay.shop.example/alipayapi.php");
    				bundle.putString("WIDout_trade_no", mapOrderResult.get("order_sn"));
    				bundle.putString("WIDsubject", mapOrderResult.get("order_sn"));
    				bundle.putString("WIDtotal_fee", mapOrderResult.get("payment_fee"));
    				bundle.putString("out_user", usermodel.getUid() + "");
    				intent.putExtras(bundle);
    				startActivity(intent);
    				finish();
    			}else{
    				CustomToast("提交订单失败！" , Toast.LENGTH_LONG);
    			}
    		}
    	}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.orders_submit);
		// The user comes from the local database; its uid is used for both the address lookup and
		// the order.
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		// Without a stored user only the login screen is started and this screen finishes, so
		// onResume does not load the address; none of the views below are set up.
		if(usermodel == null){
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
			finish();
		}else{
			super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.confirm_order));
		txtusername = (TextView)findViewById(R.id.txtUserName);
		txtaddress = (TextView)findViewById(R.id.txtaddress);
		txtprice = (TextView)findViewById(R.id.txtprice);
		listview = (ListView)findViewById(R.id.listview);
		txt_phoneNum = (TextView)findViewById(R.id.txt_phoneNum);
		rv_address  =(RelativeLayout)findViewById(R.id.rv_address);
		txt_portrait = (TextView)findViewById(R.id.txt_portrait);
		txt_phone = (TextView)findViewById(R.id.txt_phone);
		txt_address_icon =  (TextView)findViewById(R.id.txt_address_icon);
		txtempty_address =  (TextView)findViewById(R.id.txtempty_address);
		txt_pay = (TextView)findViewById(R.id.txt_pay);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		scrollview.smoothScrollBy(0, 0);
		txt_Settlement = (TextView)findViewById(R.id.txt_Settlement);
		txt_merchants = (TextView)findViewById(R.id.txt_merchants);
		txt_cart_num = (TextView)findViewById(R.id.txt_cart_num);
		txt_note = (TextView)findViewById(R.id.txt_note);
		img_portrait = (ImageView)findViewById(R.id.img_portrait);
		image_phone = (ImageView)findViewById(R.id.image_phone);
		image_address = (ImageView)findViewById(R.id.image_address);
		pd = ProgressDialog.show(context, context.getResources()
				.getString(R.string.message_title), context.getResources()
				.getString(R.string.message_info));
		//listview list show
		if( getIntent().getExtras() != null ){
			// "cartlist" is a serialized list of row maps, read for goods_id, number, price and
			// username. "type" selects how handler message 1 refreshes them.
			listmap  = (List<Map<String, String>>) getIntent().getExtras().getSerializable("cartlist");
			type = getIntent().getExtras().getString("type");
		}
		// The adapter receives the handler so that it can post messages to this screen.
		adapter = new OrderSubmitAdapter(context, listmap,handler ,type);
		listview.setAdapter(adapter);
        Utility.setListViewHeightBasedOnChildren(listview);
        rv_address.setOnClickListener(orderSubOnclick);
        txt_pay.setOnClickListener(orderSubOnclick);
        txt_Settlement.setOnClickListener(orderSubOnclick);
        txt_pay.setOnClickListener(orderSubOnclick);
        // The merchant name is taken from the first row only, and the count shown is the number of
        // rows, not the sum of quantities; two rows with quantities 3 and 1 show 2.
        if(listmap.size() > 0){
        	txt_merchants.setText(listmap.get(0).get("username"));
        	txt_cart_num.setText("共" + listmap.size() + "件");
        	totalPrice();
        }
        }
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so an address saved in OrderAddressEdit appears when the user
		// comes back.
		initData();
		super.onResume();
	}
	private void initData(){
		// The address is fetched off the main thread; the handler reads mapAddress only after
		// message 2 arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
					//添加页面时进行网络访问操作
					mapAddress = Order.getOrderAddress(usermodel.getUid());
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);	
			}
		}).start();		
	}
	private View.OnClickListener orderSubOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rv_address:
				// With a loaded address, its fields are passed with type 2 to edit it; otherwise
				// only type 1 is passed, for entering a new one.
				if(boolStatus){
				intent = new Intent(context, OrderAddressEdit.class);
				Bundle bundle = new Bundle();
    			bundle.putString("id", id);
    			bundle.putString("consignee", consignee);
    			bundle.putString("mobile", mobile);
    			bundle.putString("region", region);
    			bundle.putString("address", address);
    			bundle.putInt("type", 2);
    			intent.putExtras(bundle);
    			startActivity(intent);
				}else{
					intent = new Intent(context, OrderAddressEdit.class);
					Bundle bundle = new Bundle();
	    			bundle.putInt("type", 1);
	    			intent.putExtras(bundle);
	    			startActivity(intent);
				}
				break;
			case R.id.txt_pay:
				intent = new Intent(context, PaymentType.class);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent, 1);
				break;
			case R.id.txt_Settlement:// 结帐按钮
				//先提交订单
				if(!boolStatus){//点击没地址，填写地址。
					CustomToast("请填写收货人地址！", Toast.LENGTH_LONG);
				}else if(("").equals(payType)){
					CustomToast("请选择支持方式！", Toast.LENGTH_LONG);
				}else{
					// rebuild the lists on every submit so a retry does not append to the previous ones
					goods_number = "";
					goods_id = "";
					try {
					// Builds parallel comma-joined lists: rows (goods_id 5, number 2) and
					// (goods_id 9, number 1) give goods_id "5,9" and goods_number "2,1".
					// substring(1) drops the leading comma; with no rows it throws on "", and the
					// catch leaves both strings empty.
					for (int i = 0; i < listmap.size(); i++) {
						Map<String, String> maps = listmap.get(i);
						goods_number += "," + maps.get("number");//数量
						goods_id += "," + maps.get("goods_id");
					}
					goods_number = goods_number.substring(1);
					goods_id = goods_id.substring(1);
					}catch (Exception e) {
					}
					 new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Name, phone and address are taken from the displayed text views,
								// not from the fields loaded with the address.
								mapOrderResult = new Order().addOrder(goods_id, usermodel.getUid() ,txtusername.getText().toString() , goods_number, txt_phoneNum.getText().toString(), txtaddress.getText().toString() ,"", payType,txt_note.getText().toString());
								Message msg = handler.obtainMessage();
								msg.what = 3;
								handler.sendMessage(msg);	
							}
						}).start();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sums price times number over all rows and skips any row whose price or number is empty. For
	 * example, 2.5×2 plus 10×1 shows "15.0". A missing key or non-numeric value throws, and the
	 * catch leaves the previous total on screen.
	 */
	private void totalPrice() {
		try {
			float total_price=0;
			for (int i = 0; i < listmap.size(); i++) {
				Map<String, String> map = listmap.get(i);
				if(!map.get("price").toString().equals("") && !map.get("number").toString().equals("")){
					float price = Float.valueOf(map.get("price").toString());
					total_price += price * Integer.valueOf(map.get("number"));
				}
			}
			txtprice.setText(total_price + "");
		} catch (Exception e) {
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed choice changes payType; backing out of PaymentType leaves the previous
		// one.
		if(requestCode == 1 && resultCode == RESULT_OK){
			payType = (String)data.getExtras().get("id");
			payTitle = (String)data.getExtras().get("title");
			txt_pay.setText(payTitle);
		}
	}
	
	/**
	 * Switches between the address detail views and the empty-address placeholder; callers always
	 * pass opposite visibilities.
	 */
	private void showHidden(int detailVisibility,int emptyVisibility){
		txt_portrait.setVisibility(detailVisibility);
		txtusername.setVisibility(detailVisibility);
		txt_phone.setVisibility(detailVisibility);
		txt_phoneNum.setVisibility(detailVisibility);
		txt_address_icon.setVisibility(detailVisibility);
		txtaddress.setVisibility(detailVisibility);
		img_portrait.setVisibility(detailVisibility);
		image_phone.setVisibility(detailVisibility);
		image_address.setVisibility(detailVisibility);
		txtempty_address.setVisibility(emptyVisibility);
	}
}
