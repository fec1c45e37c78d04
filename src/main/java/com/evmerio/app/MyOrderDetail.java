/*
 * Shows one order's details to a logged-in user. onCreate reads the OrderList passed as the "item"
 * extra and fills the header text views. For each seller item it then inflates a merchant header
 * row and one clickable row per goods entry into linear_order. The two orderStatus overloads turn
 * the order's pay, delivery, receipt and final status strings into a prompt on txt_order_status
 * and a label, sometimes with a click action, on btn_submit. They choose a seller or buyer branch
 * from usermodel and the seller id, so usermodel must be loaded first, as onCreate does before
 * either runs.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Interface.OrderStatus;
import com.evmerio.Interface.OrderStatusPrompt;
import com.evmerio.Interface.PayType;
import com.evmerio.Models.OrderList;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.LiudaImageLoader;

public class MyOrderDetail extends BaseActivity
{
	TextView txt_order_number;
	TextView txt_portrait;
	TextView txtUserName;
	TextView txt_phoneNum;
	TextView txtaddress;
	TextView txt_pay;
	TextView txt_note;
	/**
	 * Order taken from the intent; when it is null the check in onCreate skips all filling, so
	 * every view keeps its layout text and no rows are added.
	 */
	OrderList orderList;
	private Button btn_submit;
	private LinearLayout linear_order;
	private LiudaImageLoader imageLoader;
	/**
	 * Stored login user, read without a null check by both orderStatus overloads and by the
	 * WebViewPay click, so it must be set before any of them runs.
	 */
	private UserModel usermodel;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// context and intent are fields inherited from BaseActivity; the click listeners below
		// also assign the shared intent field instead of a local.
		context = this;
		usermodel= ExecSql.getExecSql(context).getUserInfo();
		// With no stored user, this only opens LoginActivity and finishes, as no layout is set and
		// every view field stays null.
		if(null==usermodel){
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
			finish();
		}
		else{
		
		setContentView(R.layout.my_order_detail);
		imageLoader = new LiudaImageLoader();
		// Callers must pass an extras bundle, since getExtras() is dereferenced directly; a bundle
		// without "item" yields null, which the orderList check below handles.
		orderList = (OrderList) this.getIntent().getExtras().getSerializable("item");
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.order_detail));
		txt_order_number = (TextView) findViewById(R.id.txt_order_number);

		txt_portrait = (TextView) findViewById(R.id.txt_portrait);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txt_phoneNum = (TextView) findViewById(R.id.txt_phoneNum);
		txtaddress = (TextView) findViewById(R.id.txtaddress);
		txt_pay = (TextView) findViewById(R.id.txt_pay);
		txt_note = (TextView) findViewById(R.id.txt_note);
		linear_order = (LinearLayout) findViewById(R.id.linear_order);
		// This is the field, not the local of the same name in the goods loop; it shows the
		// order's payment_fee total.
		txtprice = (TextView) findViewById(R.id.txtprice);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		txt_order_status = (TextView) findViewById(R.id.txt_order_status);
		txt_expressname2 = (TextView) findViewById(R.id.txt_expressname2);
		txt_expressnumber2 = (TextView) findViewById(R.id.txt_expressnumber2);
		if (orderList != null)
		{
			txt_order_number.setText(orderList.getOrder_sn());
			txtUserName.setText(orderList.getReal_name());
			txt_phoneNum.setText(orderList.getMobile());
			txtaddress.setText(orderList.getAddress());
			// Only the ZFB pay type gets a label, so any other bank_id leaves the layout's own
			// text; getBank_id() is dereferenced, so a null bank id throws NullPointerException.
			if (orderList.getBank_id().equals(PayType.ZFB.getText()))
			{
				txt_pay.setText("支付宝支付");
			}
			txt_note.setText(orderList.getRemark());
			txtprice.setText(orderList.getPayment_fee());
			txt_expressname2.setText(orderList.getExpress_name());
			txt_expressnumber2.setText(orderList.getDelivery_number());
			// Both status calls run once per seller item on the same page-level views, so they are
			// given one id for the whole order: the user's own when the user sells any of its items,
			// else 0 (no user), which gives the buyer view. The seller id is parsed with
			// Integer.valueOf, so a non-numeric id throws NumberFormatException.
			int salerid = orderList.sellerView(usermodel.getUid());
			// Each seller item yields one merchant header followed by its goods rows, appended in
			// order, so linear_order reads header, goods, goods, header, goods and so on.
			for (final OrderList.OrderItem items : orderList.getItems())
			{
				orderStatus(txt_order_status, orderList.getPay_status(), orderList.getIs_delivery(),orderList.getIs_recept(), orderList.getStatus(), salerid);
				orderStatus(btn_submit, orderList.getPay_status(), orderList.getIs_delivery(),orderList.getIs_recept(), orderList.getStatus(),orderList.getOrder_sn(),orderList.getPayment_fee(),orderList.getId(),orderList, salerid);
				// Inflated with a null parent, so linear_order.addView supplies the layout params;
				// the row's own submit button is hidden, leaving btn_submit as the page's only
				// action button.
				final View viewHeader = LayoutInflater.from(context).inflate(R.layout.custom_orderlist_merchants, null);
				viewHeader.setTag(orderList);
				TextView textTitle = (TextView) viewHeader.findViewById(R.id.txt_merchants);
				Button btn = (Button) viewHeader.findViewById(R.id.btn_submit);
				btn.setVisibility(View.GONE);
				textTitle.setText(items.getUser_name());
				linear_order.addView(viewHeader);
				
				for (final OrderList.goodsList goods : items.getGoods_list())
				{
					final View viewGoods = LayoutInflater.from(context).inflate(R.layout.custom_orderlist_goods, null);
					ImageView imgUrl = (ImageView) viewGoods.findViewById(R.id.imageIcon);
					TextView txtgoodsTitle = (TextView) viewGoods.findViewById(R.id.txtTitle);
					TextView txtCount = (TextView) viewGoods.findViewById(R.id.count_adjust_count);
					// Local view that shadows the txtprice field, so setting the unit price here
					// leaves the order total untouched.
					TextView txtprice = (TextView) viewGoods.findViewById(R.id.txtprice);
					
					imageLoader.setImage(goods.getImage(), imgUrl);
					txtgoodsTitle.setText(goods.getTitle());

					// The label resource and the amount are joined as plain text with no
					// formatting, e.g. the label followed by "2" for an amount of 2.
					txtCount.setText(getResources().getString(R.string.number_price) + goods.getAmount());

					txtprice.setText(getResources().getString(R.string.unit_price) + goods.getUnit_price());
					
					viewGoods.setTag(goods.getId());
					// goods is final so the listener can capture it; each row opens
					// Discover_detailed with that goods id and type "1".
					viewGoods.setOnClickListener(new View.OnClickListener()
					{
						
						public void onClick(View v)
						{

							Intent intent = new Intent(context, Discover_detailed.class);
							intent.putExtra("id", goods.getId());
							intent.putExtra("type", "1");
							startActivity(intent);
						}
					});
					
					linear_order.addView(viewGoods);
				}
			}

		}
		}

	}


	/**
	 * Adds nothing to the base behavior, so the order views are filled once in onCreate and not
	 * rebuilt on return from ExpressActivity or the other screens.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

	}

	
	/**
	 * Declared here but assigned in onCreate, which must run before any status call uses them.
	 */
	TextView txt_order_status;
	TextView txtprice;

	TextView txt_expressname2;

	TextView txt_expressnumber2;
	
	/**
	 * Sets the status text. The seller view applies when the user's group id equals
	 * OrderStatus.FOUR and the user's uid equals the seller id given; everyone else gets the
	 * buyer view. Every status string is compared with equals on the argument itself, so a null
	 * throws NullPointerException. A combination that matches no branch leaves the text unchanged.
	 */
	private void orderStatus(TextView txt,String pay_status,String is_delivery,String is_recept, String status,int salerid)
	{
			if (usermodel.getGroupid().equals(OrderStatus.FOUR.getText())&&usermodel.getUid()==salerid)
			{

				// In the seller branch is_delivery is tested only for ZERO; any other delivery
				// value falls to the receipt checks, e.g. pay 1, delivery 1, recept 0 gives DDSH.
				if(pay_status.equals(OrderStatus.ONE.getText()))
				{

					if(is_delivery.equals(OrderStatus.ZERO.getText()))
					{
						txtText(txt, OrderStatusPrompt.DFH.getText());
					}
					else if(is_recept.equals(OrderStatus.MINUSONE.getText()))
					{
						txtText(txt, OrderStatusPrompt.WFH.getText());
					}
					else if(is_recept.equals(OrderStatus.ZERO.getText()))
					{
						txtText(txt, OrderStatusPrompt.DDSH.getText());
					}
					else if(is_recept.equals(OrderStatus.ONE.getText()))
					{
						if(status.equals(OrderStatus.ONE.getText()))
						{
							txtText(txt,OrderStatusPrompt.JYCG.getText());
						}else
						{
							txtText(txt,OrderStatusPrompt.JYSB.getText());
						}
					}

				}
				else
				{
					txtText(txt,OrderStatusPrompt.WZF.getText());
				}
			}
			else 
			{
				// In the buyer branch a shipped order needs is_delivery equal to ONE; a value that
				// is neither ZERO nor ONE sets nothing, e.g. pay 1, delivery 2 leaves the text as
				// it was.
				if(pay_status.equals(OrderStatus.ONE.getText()))
				{

				if(is_delivery.equals(OrderStatus.ZERO.getText()))
				{
					txtText(txt, OrderStatusPrompt.DDFH.getText());
				}
				else if(is_delivery.equals(OrderStatus.ONE.getText()))
				{
					if(is_recept.equals(OrderStatus.MINUSONE.getText()))
					{
						txtText(txt, OrderStatusPrompt.WFH.getText());
					}
					else if(is_recept.equals(OrderStatus.ZERO.getText()))
					{
						txtText(txt,OrderStatusPrompt.QRSH.getText());
					}
					else if(is_recept.equals(OrderStatus.ONE.getText()))
					{
						if(status.equals(OrderStatus.ONE.getText()))
						{
							txtText(txt,OrderStatusPrompt.JYCG.getText());
						}else
						{
							txtText(txt,OrderStatusPrompt.JYSB.getText());
						}
					}
				}

				}
				else if(pay_status.equals(OrderStatus.TWO.getText())||pay_status.equals(OrderStatus.ZERO.getText()))
				{
					txtText(txt,OrderStatusPrompt.QZF.getText());
				}
				else if (pay_status.equals(OrderStatus.THREE.getText()))
				{
					txtText(txt,OrderStatusPrompt.ZFSB.getText());
				} 
				else if (pay_status.equals(OrderStatus.FOUR.getText()))
				{
					txtText(txt,OrderStatusPrompt.DMJY.getText());
				} 
							
			}
	}
	private void btnText(Button btn,String text)
	{
		btn.setText(text);
	}
	private void txtText(TextView txt,String text)
	{
		txt.setText(text);
	}
	/**
	 * Button counterpart of the text version, with the same branch order, except that a seller is
	 * offered the price change only on an unpaid order (pay status ZERO or TWO). It attaches a
	 * click action only in some branches. It is called once per item on the same button, each time
	 * with the same arguments, so every call takes the same branch.
	 */
	private void orderStatus(Button btn, String pay_status,String is_delivery,String is_recept, String status,final String order_sn,final  String payment_fee,final String orderid,final OrderList order,int salerid)
	{

			// Same seller test as the text overload, so the status text and the button always take
			// the same side for one order.
			if (usermodel.getGroupid().equals(OrderStatus.FOUR.getText())&&usermodel.getUid()==salerid)
			{
				if(pay_status.equals(OrderStatus.ONE.getText()))
				{
					if(is_delivery.equals(OrderStatus.ZERO.getText()))
					{
						btnText(btn, OrderStatusPrompt.DFH.getText());
						// Unshipped seller orders open ExpressActivity with the captured orderid,
						// not with a value read from orderList at click time.
						btn.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v) {
								intent = new Intent(context, ExpressActivity.class);
								intent.putExtra("orderid", orderid);
								startActivity(intent);
							}
						});
					}
					else if(is_recept.equals(OrderStatus.MINUSONE.getText()))
					{
						btnText(btn, OrderStatusPrompt.WFH.getText());
					}
					else if(is_recept.equals(OrderStatus.ZERO.getText()))
					{
						btnText(btn, OrderStatusPrompt.DDSH.getText());
						// Awaiting receipt also opens ExpressActivity for the same order, like the
						// unshipped case.
						btn.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v) {
								intent = new Intent(context, ExpressActivity.class);
								intent.putExtra("orderid", orderid);
								startActivity(intent);
							}
						});
					}
					else if(is_recept.equals(OrderStatus.ONE.getText()))
					{
						if(status.equals(OrderStatus.ONE.getText()))
						{
							btnText(btn,OrderStatusPrompt.JYCG.getText());
						}else
						{
							btnText(btn,OrderStatusPrompt.JYSB.getText());
						}
					}

				}
				else if(pay_status.equals(OrderStatus.TWO.getText())||pay_status.equals(OrderStatus.ZERO.getText()))
				{
					btnText(btn, OrderStatusPrompt.XGJG.getText());
					btn.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) {
							intent = new Intent(context, UpOrderPrice.class);
							intent.putExtra("orderid", orderid);
							intent.putExtra("payment_fee",payment_fee);
							startActivity(intent);
							// Finishing here removes this screen from the back stack once
							// UpOrderPrice opens, so it is not shown again with the old fee.
							finish();
						}
					});
				}
				else if (pay_status.equals(OrderStatus.THREE.getText()))
				{
					btnText(btn,OrderStatusPrompt.ZFSB.getText());
				} else if (pay_status.equals(OrderStatus.FOUR.getText()))
				{
					btnText(btn,OrderStatusPrompt.DMJY.getText());
				}
			}
			else 
			{
				if(pay_status.equals(OrderStatus.ONE.getText()))
				{

				if(is_delivery.equals(OrderStatus.ZERO.getText()))
				{
					btnText(btn, OrderStatusPrompt.DDFH.getText());

				}
				else if(is_delivery.equals(OrderStatus.ONE.getText()))
				{
					if(is_recept.equals(OrderStatus.MINUSONE.getText()))
					{
						btnText(btn, OrderStatusPrompt.WFH.getText());
					}
					else if(is_recept.equals(OrderStatus.ZERO.getText()))
					{
						btnText(btn,OrderStatusPrompt.QRSH.getText());
					}
					else if(is_recept.equals(OrderStatus.ONE.getText()))
					{
						if(status.equals(OrderStatus.ONE.getText()))
						{
							// Only a fully completed buyer order (pay 1, delivery 1, recept 1,
							// status 1) gets the evaluation prompt, whereas the text overload
							// shows JYCG for the same case.
							btnText(btn,OrderStatusPrompt.QPJ.getText());
							btn.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									intent = new Intent(context, DiscoverEvaluation.class);
									// The whole OrderList is passed as the extra, so
									// DiscoverEvaluation gets every seller item and goods entry,
									// not just one.
									intent.putExtra("orderList", order);
									startActivity(intent);
								}
							});
						}else
						{
							btnText(btn,OrderStatusPrompt.JYSB.getText());
						}
					}
				}

				}
				else if(pay_status.equals(OrderStatus.TWO.getText())||pay_status.equals(OrderStatus.ZERO.getText()))
				{
					btnText(btn,OrderStatusPrompt.QZF.getText());
					// An unpaid buyer order opens WebViewPay with a bundle built at click time
					// from the captured order_sn and payment_fee.
					btn.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) {
							intent = new Intent(context,WebViewPay.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", "https://pay.shop.example/alipayapi.php");
							bundle.putString("WIDout_trade_no", order_sn);
							// The order number goes under both the trade number and the subject
							// keys.
							bundle.putString("WIDsubject", order_sn);
							bundle.putString("WIDtotal_fee",payment_fee);
							// The int uid is turned into a string by the + "" concatenation, e.g.
							// 42 becomes "42".
							bundle.putString("out_user", usermodel.getUid()+"");
							intent.putExtras(bundle);
							startActivity(intent);

						}
					});
				}
				else if (pay_status.equals(OrderStatus.THREE.getText()))
				{
					btnText(btn,OrderStatusPrompt.ZFSB.getText());
				} else if (pay_status.equals(OrderStatus.FOUR.getText()))
				{
					btnText(btn,OrderStatusPrompt.DMJY.getText());
				}
			}
	}

}
