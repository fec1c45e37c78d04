/*
 * Shows the signed-in user's orders as a scrolling list, with one action button per merchant group
 * whose label and target depend on the order's payment, delivery and receipt flags and on whether
 * the viewer is the order's seller. onCreate sends a user with no stored account to the login
 * screen; otherwise it builds the views and shows a progress dialog. onResume then loads the first
 * page of orders on a worker thread. Loading, confirming receipt and deleting each run on their
 * own thread and report back to one main-thread Handler with message code 1, 2 or 3. The Handler
 * dismisses the progress dialog and updates the screen, and addViewOrderList rebuilds the list and
 * calls orderStatus for each merchant header.
 */
package com.evmerio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Order;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Interface.OrderStatus;
import com.evmerio.Interface.OrderStatusPrompt;
import com.evmerio.Models.OrderList;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.LiudaImageLoader;

import java.io.Serializable;
import java.util.List;

// 查看订单列表
public class MyOrder extends BaseActivity {

	/**
	 * Latest result of the order-list request. Each load on the worker thread replaces it whole,
	 * and the Handler and addViewOrderList read it on the main thread.
	 */
	private BaseAPI<List<OrderList>> orderList;
	private LinearLayout linear_order;
	private UserModel usermodel;
	private ProgressDialog pd;
	/**
	 * Raw text returned by the delete request, written on a worker thread before message 3 is
	 * sent.
	 */
	private String delResult;

	private LiudaImageLoader imageLoader;
	private View view_empty_data;
	private ScrollView scrollview;
	/**
	 * Order whose receipt was last confirmed, set before message 2 is sent so the Handler can pass
	 * it to the evaluation screen.
	 */
	private OrderList orderModel;

	// 分页参数
	private int page = 1;
	/**
	 * page stays 1 in this code, so each load asks only for the first page of 10.
	 */
	private int page_size = 10;
	private String keywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		orderList = new BaseAPI<List<OrderList>>();
		usermodel = ExecSql.getExecSql(context).getUserInfo();
        // With no stored user there is no uid to query, so the login screen opens and this
        // activity closes before any layout is set.
        if(usermodel==null){
        	intent = new Intent(context, LoginActivity.class);
            intent.putExtra("cls", "");
			startActivity(intent);
			// 未登录时不再加载订单
			finish();
        }
        else{
        	imageLoader = new LiudaImageLoader();
    		setContentView(R.layout.custom_orderlist);
    		super.setHeaderView();
    		headerview.setActivityTitle(getResources().getString(
    				R.string.txt_myorder));
        
    		linear_order = (LinearLayout) findViewById(R.id.linear_order);
    		view_empty_data = findViewById(R.id.view_empty_data);
    		scrollview = (ScrollView) findViewById(R.id.scrollview);
    		// Shown here and dismissed by the Handler when the first load reports back with
    		// message 1.
    		pd = new ProgressDialog(context);
    		pd.setMessage(getResources().getString(R.string.message_info));
    		pd.setCanceledOnTouchOutside(false);
    		pd.show();
        }
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Empties the previous result's list before the reload replaces orderList with a new
		// response object.
		if (orderList.ResultOK()) {
			orderList.getResultData().clear();
		}

		initData();
	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the field is assigned before the message is sent, so
				// the Handler sees the new result.
				orderList = new Order().myOrderList(usermodel.getUid(), page,
						page_size, keywords);

				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so its messages are handled there and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message code; a successful delete reloads through initData
			// without showing it again.
			pd.dismiss();
			if (msg.what == 1) {
				if (!orderList.ResultOK()) {
					view_empty_data.setVisibility(View.VISIBLE);
					scrollview.setVisibility(View.GONE);
				} else {
					view_empty_data.setVisibility(View.GONE);
					scrollview.setVisibility(View.VISIBLE);
					addViewOrderList();
				}
			}

			else if (msg.what == 2) {
				// The receipt call counts as successful unless it returns null or exactly the
				// string false; any other value opens the evaluation screen for orderModel.
				if (msg.obj == null) {
					MyOrder.super.CustomToast("确认收货失败！", Toast.LENGTH_LONG);
				} else if (msg.obj.equals("false")) {
					MyOrder.super.CustomToast("确认收货失败！", Toast.LENGTH_LONG);
				} else {
					MyOrder.super.CustomToast("确认收货成功！", Toast.LENGTH_LONG);
					intent = new Intent(context, DiscoverEvaluation.class);
					intent.putExtra("orderList", orderModel);
					startActivity(intent);
				}
			} else if (msg.what == 3) {
				if (delResult == null) {
					MyOrder.super.CustomToast("删除失败！", Toast.LENGTH_LONG);
				} else if (Boolean.valueOf(delResult)) {
					initData();
				} else {
					MyOrder.super.CustomToast("删除失败！", Toast.LENGTH_LONG);
				}
			}

		}
	};

	private void addViewOrderList() {
		// Cleared first so that a reload, such as after a delete, does not add a second copy of
		// the list.
		linear_order.removeAllViews();
		for (OrderList order : orderList.getResultData()) {
			// Every merchant's button shows the seller's or the buyer's action alike.
			int salerid = order.sellerView(usermodel.getUid());
			// One header, with its own action and delete buttons, is added per merchant item, so
			// an order with two items gets two headers that act on the same order id.
			for (OrderList.OrderItem items : order.getItems()) {
				// ===========================商家信息===========================
				View viewHeader = LayoutInflater.from(context).inflate(
						R.layout.custom_orderlist_merchants, null);
				TextView textTitle = (TextView) viewHeader
						.findViewById(R.id.txt_merchants);
				// 删除订单
				Button btnDel = (Button) viewHeader.findViewById(R.id.btn_del);
				// 操作按钮
				Button btn = (Button) viewHeader
						.findViewById(R.id.btn_submit);
				orderStatus(btn, btnDel, order.getPay_status(),
						order.getIs_delivery(), order.getIs_recept(),
						order.getStatus(), order.getId(), order.getOrder_sn(),order.getPayment_fee(),order,salerid);
				textTitle.setText(items.getUser_name());
				linear_order.addView(viewHeader);

				// ===========================订单列表===========================
				for (OrderList.goodsList goods : items.getGoods_list()) {
					View viewGoods = LayoutInflater.from(context).inflate(
							R.layout.custom_orderlist_goods, null);
					ImageView imgUrl = (ImageView) viewGoods
							.findViewById(R.id.imageIcon);
					TextView txtgoodsTitle = (TextView) viewGoods
							.findViewById(R.id.txtTitle);
					TextView txtCount = (TextView) viewGoods
							.findViewById(R.id.count_adjust_count);
					TextView txtprice = (TextView) viewGoods
							.findViewById(R.id.txtprice);
					imageLoader.setImage(goods.getImage(), imgUrl);
					txtgoodsTitle.setText(goods.getTitle());
					txtCount.setText(getResources().getString(
							R.string.number_price)
							+ goods.getAmount());
					txtprice.setText(getResources().getString(
							R.string.unit_price)
							+ goods.getUnit_price());
					// The whole order, not the single goods entry, is the tag and is sent to the
					// detail screen as item, so every goods row of one order opens the same
					// detail.
					viewGoods.setTag(order);
					viewGoods.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent = new Intent(context, MyOrderDetail.class);
							intent.putExtra("item", (Serializable) v.getTag());

							startActivity(intent);
						}
					});
					linear_order.addView(viewGoods);
				}
			}

			// ===========================合计===========================
			View viewFoot = LayoutInflater.from(context).inflate(
					R.layout.custom_orderlist_price, null);
			// One footer per order shows its payment_fee after the label and currency sign; a fee
			// of 25.00 appears as ￥25.00.
			TextView txtprice = (TextView) viewFoot.findViewById(R.id.txtprice);
			txtprice.setText(getResources()
					.getString(R.string.one_goods_combined)
					+ "￥"
					+ order.getPayment_fee());
			linear_order.addView(viewFoot);
		}
	}

	private void delOrder(Button btnDel, final String orderid) {
		// Makes the button visible and arms it to open a confirmation dialog; the delete request
		// runs only after the confirm choice.
		btnDel.setVisibility(View.VISIBLE);
		 btnDel.setOnClickListener(new View.OnClickListener() {
	
		 @Override
		 public void onClick(View v) {
		 final AlertDialog dlg = new AlertDialog.Builder(context).create();
		 dlg.show();
		
		 Window window = dlg.getWindow();
		 // Content is set after show() so that it replaces the layout the dialog installs when it
		 // is first shown.
		 window.setContentView(R.layout.dialog_confirm);
		
		 // This btnDel is the dialog's cancel choice and hides the delete-button parameter of the
		 // same name.
		 RadioButton btnDel = (RadioButton) window.findViewById(R.id.btn_del);
		 RadioButton btnConfirm = (RadioButton) window.findViewById(R.id.btn_confirm);
		 TextView txtTitle=(TextView)window.findViewById(R.id.txtTitle);
		 txtTitle.setText(getString(R.string.dialog_tip_title_order));
		 btnDel.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 dlg.cancel();
		 }
		 });
		
		 btnConfirm.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 // Avoids showing an already visible dialog; the Handler dismisses it when message 3
		 // arrives.
		 if (!pd.isShowing()) {
		 pd.show();
		 }
		
		 new Thread(new Runnable() {
		
		 @Override
		 public void run() {
		 // Written before message 3 is posted, so the Handler reads the result of this request.
		 delResult = new Order().removeOrder(orderid);
		 Message msg = handler.obtainMessage();
		 msg.what = 3;
		 handler.sendMessage(msg);
		 }
		 }).start();
		 // The dialog closes at once, while the delete is still running.
		 dlg.cancel();
		 }
		 });
		 	}
		 });
	}

	private void btnText(Button btn, String text) {
		btn.setText(text);
	}

	// -1 表示数据不显示
	// 0 表示未操作
	// 1 表示已操作
	private void orderStatus(Button btn, Button btnDel, final String pay_status,
			final String is_delivery, final String is_recept,
			final String status, final String orderid,final String order_sn,final String payment_fee,
			final OrderList order,final int salerid) {
		// 卖家检索
		if (usermodel.getGroupid().equals(OrderStatus.FOUR.getText()) && usermodel.getUid() ==salerid ) {
			// Seller branch, entered only when the viewer's group id matches OrderStatus.FOUR and
			// their uid equals salerid; a paid order that is not yet shipped links to
			// ExpressActivity with the order id.
			if (pay_status.equals(OrderStatus.ONE.getText())) {
				if (is_delivery.equals(OrderStatus.ZERO.getText())) {
					btnText(btn, OrderStatusPrompt.DFH.getText());
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent = new Intent(context, ExpressActivity.class);
							intent.putExtra("orderid", orderid);
							startActivity(intent);
						}
					});
				} else {
					// Shipped orders: the label follows the receipt flag, and only the ZERO case
					// keeps a link to ExpressActivity, while MINUSONE and ONE set text only.
					if (is_recept.equals(OrderStatus.MINUSONE.getText())) {
						btnText(btn, OrderStatusPrompt.WFH.getText());
						
					} else if (is_recept.equals(OrderStatus.ZERO.getText())) {
						btnText(btn, OrderStatusPrompt.DDSH.getText());
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								intent = new Intent(context,
										ExpressActivity.class);
								intent.putExtra("orderid", orderid);
								startActivity(intent);
							}
						});
					} else if (is_recept.equals(OrderStatus.ONE.getText())) {
						if (status.equals(OrderStatus.ONE.getText())) {
							btnText(btn, OrderStatusPrompt.JYCG.getText());
							
						} else {
							btnText(btn, OrderStatusPrompt.JYSB.getText());
							
						}
					}
				}
			} else if (pay_status.equals(OrderStatus.TWO.getText())||pay_status.equals(OrderStatus.ZERO.getText())) {
				// For the seller, an unpaid order leads to changing the price.
				btnText(btn, OrderStatusPrompt.XGJG.getText());
				// UpOrderPrice receives the order id and the current payment_fee, both as strings.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent = new Intent(context, UpOrderPrice.class);
						intent.putExtra("orderid", orderid);
						intent.putExtra("payment_fee", payment_fee);
						startActivity(intent);
					}
				});
			} else if (pay_status.equals(OrderStatus.THREE.getText())) {
				// Codes THREE and FOUR change only the label; any other pay_status leaves the
				// button with its layout text and no click handler.
				btnText(btn, OrderStatusPrompt.ZFSB.getText());
			} else if (pay_status.equals(OrderStatus.FOUR.getText())) {
				btnText(btn, OrderStatusPrompt.DMJY.getText());
			}
		} else {
			// 支付
			if (pay_status.equals(OrderStatus.ONE.getText())) {
				// 发货
				if (is_delivery.equals(OrderStatus.ZERO.getText())) {
					// Buyer view: a paid order that is not shipped only sets a label, with no
					// click action.
					btnText(btn, OrderStatusPrompt.DDFH.getText());
					
				} else if (is_delivery.equals(OrderStatus.ONE.getText())) {
					// 收货
					if (is_recept.equals(OrderStatus.MINUSONE.getText())) {
						btnText(btn, OrderStatusPrompt.WFH.getText());
						
					} else if (is_recept.equals(OrderStatus.ZERO.getText())) {
						btnText(btn, OrderStatusPrompt.QRSH.getText());
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Shown before the thread starts so it covers the confirm request
								// until message 2 dismisses it.
								pd.show();
								new Thread(new Runnable() {
									@Override
									public void run() {
										orderModel = order;
										Message msg = handler.obtainMessage();
										msg.what = 2;
										msg.obj = new Order().confirmReceipt(usermodel.getUid(),
												orderid);
										handler.sendMessage(msg);

									}
								}).start();
							}

						});
					}
					// 评价
					else if (is_recept.equals(OrderStatus.ONE.getText())) {
						// Received orders: status ONE offers the evaluation screen with the whole
						// order, and other status values show JYSB with no action.
						if (status.equals(OrderStatus.ONE.getText())) {
							btnText(btn, OrderStatusPrompt.QPJ.getText());
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									intent = new Intent(context,
											DiscoverEvaluation.class);
									intent.putExtra("orderList", order);
									startActivity(intent);
								}
							});
						} else {
							btnText(btn, OrderStatusPrompt.JYSB.getText());
							
						}
					}
				}
			}
			// 去支付，可删除
			else if (pay_status.equals(OrderStatus.TWO.getText())||pay_status.equals(OrderStatus.ZERO.getText())) {
				btnText(btn, OrderStatusPrompt.QZF.getText());
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the payment web view; the order number is sent both as trade
						// number and as subject, with payment_fee as the total and the uid as
						// out_user.
						intent = new Intent(context, WebViewPay.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", "https://pay.shop.example/alipayapi.php");
						bundle.putString("WIDout_trade_no", order_sn);
						bundle.putString("WIDsubject", order_sn);
						bundle.putString("WIDtotal_fee", payment_fee);
						bundle.putString("out_user", String.valueOf(usermodel.getUid()));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// Unpaid orders in the buyer view are the only case where this code shows the
				// delete button.
				delOrder(btnDel, orderid);
			} else if (pay_status.equals(OrderStatus.THREE.getText())) {
				btnText(btn, OrderStatusPrompt.ZFSB.getText());
				
			} else if (pay_status.equals(OrderStatus.FOUR.getText())) {
				btnText(btn, OrderStatusPrompt.DMJY.getText());
				
			}
		}
	}
}
