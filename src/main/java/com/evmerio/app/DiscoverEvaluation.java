/*
 * Lets a logged-in user rate and comment on each product of an order passed in as the "orderList"
 * extra. onCreate sends a user with no stored account to LoginActivity; otherwise showOrder builds
 * one row per product, each with a comment panel that can be shown or hidden. Pressing submit
 * copies that row's seller and product ids into shared fields, and submitEvaluation sends the
 * comment on a background thread. The handler then reports the result on the main thread and
 * rebuilds the list on success.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.Discovery;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.OrderList;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.LiudaImageLoader;

import java.util.Map;

/**
 * 发现用户评价
 */

public class DiscoverEvaluation extends BaseActivity {

	private UserModel usermodel;

	private OrderList orderList;

	private Map<String, String> map;
	
	private LiudaImageLoader imageLoader;

	private LinearLayout linear_order;

	private ProgressDialog pd;
	
	private int salerid,goodsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_orderlist);
		context = this;

		// 获取本地账户信息
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		if (usermodel == null) {
			// 去会员登陆
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
		} else {

			super.setHeaderView();
			headerview.setActivityTitle(getResources().getString(R.string.order_evaluation));
			linear_order = (LinearLayout) findViewById(R.id.linear_order);
			orderList = (OrderList)getIntent().getSerializableExtra("orderList");
			
			imageLoader = new LiudaImageLoader();
			// The dialog opened here is closed at the end of showOrder and opened again for each
			// submission.
			pd = ProgressDialog.show(context, "",context.getResources().getString(R.string.message_info));
			
			showOrder();
		}
	}

	/**
	 * 显示评论列表
	 */
	private void showOrder() {
		// Clearing first lets the success path call this again without duplicating rows; a rebuild
		// also closes every panel and drops any typed text.
		linear_order.removeAllViews();
		
		if (orderList != null) {
			for(OrderList.OrderItem items:orderList.getItems())
			{
				// Integer.valueOf throws NumberFormatException if an id is not a decimal number.
				salerid = Integer.valueOf(items.getSalerid());
				for(OrderList.goodsList goods:items.getGoods_list()){
					
					goodsid = Integer.valueOf(goods.getId());
					// 每个商品的评论提交使用各自的商家和商品
					final int itemSalerid = salerid;
					final int itemGoodsid = goodsid;
			         
					View viewGoods = LayoutInflater.from(context).inflate(R.layout.discover_evaluation, null);
					ImageView imgUrl =(ImageView) viewGoods.findViewById(R.id.imageIcon);
					TextView txtgoodsTitle = (TextView) viewGoods.findViewById(R.id.txtTitle);
					
					final Button btn_evaluation = (Button)viewGoods.findViewById(R.id.btn_evaluation);
					final RelativeLayout relative_evaluation = (RelativeLayout)viewGoods.findViewById(R.id.relative_evaluation);
					Button btn_submit = (Button)viewGoods.findViewById(R.id.btn_submit);
					final RatingBar ratbat_evaluation = (RatingBar)viewGoods.findViewById(R.id.ratbat_evaluation);
					final EditText edit_content = (EditText)viewGoods.findViewById(R.id.edit_content);
					
	                imageLoader.setImage(goods.getImage(), imgUrl);

					txtgoodsTitle.setText(goods.getTitle());
					viewGoods.setTag(goods.getId());
					
					btn_evaluation.setOnClickListener(new OnClickListener() {		
						@Override
						public void onClick(View view) {
							if(relative_evaluation.getVisibility() == View.VISIBLE){
								relative_evaluation.setVisibility(View.GONE);
							}else{
								relative_evaluation.setVisibility(View.VISIBLE);
							}
							
						}
					});
					
					btn_submit.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View view) {
							// The background request reads the salerid and goodsid fields, which
							// after the loops hold the last product's ids; copying this row's
							// captured ids first sends the comment for the row that was pressed.
							salerid = itemSalerid;
							goodsid = itemGoodsid;
							submitEvaluation(ratbat_evaluation,edit_content);
						}
					});
					
					linear_order.addView(viewGoods);
				}
			}
		}
		pd.dismiss();
	}
     
	/**
	 * 提交信息评论
	 */
	private void submitEvaluation(final RatingBar ratbat_evaluation,final EditText edit_content) {

		pd.show();
		// Both values are read on the main thread before the request starts, so the worker thread
		// never touches the views.
		final int evaluation = ratbat_evaluation.getProgress();
		final String  content = edit_content.getText().toString().trim();
		// Content must be longer than 5 characters after trimming; shorter or empty input closes
		// the dialog and shows a toast instead of sending.
		if(!TextUtils.isEmpty(content) && content.length() > 5){
		  new Thread(new Runnable() {
				@Override
				public void run() {
					// The result is stored in the map field for the handler to read; only a
					// non-null map with code "200" counts as success.
					map = new Discovery().discovery_comment(usermodel.getUid(), salerid, content, goodsid+"", "0", "1", evaluation);
					Message msg = handler.obtainMessage(1);
					handler.sendMessage(msg);
				}
			}).start();
		}else{
			pd.dismiss();
			CustomToast("请输入评论内容且内容大于5个字符！", Toast.LENGTH_LONG);
		}
		
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化Handler对象
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			switch (msg.what) {
			case 1:
				if(map != null && map.get("code").equals("200")){
					 CustomToast("评论成功！", Toast.LENGTH_LONG);
					 showOrder();
				}else{
					CustomToast("评论失败！", Toast.LENGTH_LONG);
				}
				break;
			}
		}
	};
}
