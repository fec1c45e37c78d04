/*
 * Shows one item's detail screen: worker threads fetch the detail, the like toggle, the favorite
 * state and a page of comments, and each one posts a numbered message back to a main-thread
 * handler that fills the views. Each worker stores its result in a field that the handler then
 * reads for code 1 to 4. The detail arrives first (code 1), and only then is the favorite check
 * started (code 3). The seller, price and first image URL it stores feed the cart, buy-now,
 * comment, share and chat actions in the click listener. Cart contents and the signed-in user come
 * from the local database.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.QuickShare;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.CommnetDiscoveryAdpater;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.CommnetDiscoveryModel;
import com.evmerio.Models.DiscoverTravel;
import com.evmerio.Models.DiscoveryImageModel;
import com.evmerio.Models.DiscoveryModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Widgets.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Discover_detailed extends BaseActivity
{
	private ImageView imgView;
	private TextView txtTitle;
	private TextView txtprice;
	private TextView txtprice1;
	private TextView txtdesc;
	private ImageView imag_like_normal, img_share_normal, viewLeft,imag_customer,image_search;
	private ImageView imgCart;
	private LinearLayout linear_image, linear_cart, linear_tab, linear_line;
	private MyListView commnetListView;
	private ImageView imageviewList;
	private TextView txt_like_num, txt_comments, txt_comments1, txtdetailed, txtmerchants;
	private ImageView mAnimImageView;
	private TextView txt_buyNow, mNumTextView;
	/**
	 * Item id taken from the launching intent; it is sent with every detail, like, favorite and
	 * comment request and used as goods_id for the cart and buy-now.
	 */
	private String id;
	/**
	 * Taken from the intent's "type" extra and passed to the like, favorite-check and comment-list
	 * requests and to the comment screen.
	 */
	private String type;
	private String address;
	/**
	 * URL of the first image only; it stays null when the detail has no images, and the cart,
	 * share, comment and buy-now actions all send it.
	 */
	private String imageUrl;
	private Animation mAnimation;
	private List<DiscoveryImageModel> listImage;
	private DiscoverTravel discoverTravel;
	private LinearLayout.LayoutParams mParams;
	private Bundle bundle;
	private int fromuid;
	private int image_id;
	private String fromusername;
	private String content;
	private List<View> list = null;
	private Map<String, String> mapLike;
	private Map<String, String> mapCheckLike;
	private BaseAPI<DiscoveryModel> baseApiDiscovery;
	private BaseAPI<List<CommnetDiscoveryModel>> baseApicommnetList;
	private CommnetDiscoveryAdpater commnetAdapter;
	private List<CommnetDiscoveryModel> commnetList;
	private List<Map<String, String>> listCartNum;
	/**
	 * Shown as the like count; seeded from the first image's like count and moved by one per like
	 * response, e.g. 5 becomes 6 after an add.
	 */
	private int likeNum = 0;
	private int goodsNum = 0;
	private UserModel usermodel;
	private TextView txtTopTitle;
	private ProgressDialog pd;
	/**
	 * A value of 1 makes new comments go to the top of the adapter; any other value appends them.
	 */
	private int commnetType = 1;
	/**
	 * Page number and page size for the comment request, sent as the strings "1" and "15".
	 */
	private int commnetIndex = 1;
	private int commnetPage = 15;
	/**
	 * Created on the thread that builds the activity, so every worker result is handled on the UI
	 * thread; what is 1 detail, 2 like toggle, 3 favorite check, 4 comments.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The loading dialog from onCreate is dismissed for every message code, not just the
			// detail.
			pd.dismiss();
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				// If the detail request fails, nothing is filled in and discoverTravel stays null,
				// so the cart and login-gated clicks do nothing.
				if (baseApiDiscovery.ResultOK())
				{
					discoverTravel = baseApiDiscovery.getResultData().getDiscoverTravel();
					listImage = baseApiDiscovery.getResultData().getListImage();
					if (listImage.size() > 0)
					{
						for (int i = 0; i < listImage.size(); i++)
						{
							// Index 0 fills the main image and supplies imageUrl and the like
							// count; every later image gets a new ImageView appended to
							// linear_image, e.g. three images give the main one plus two appended.
							if (i == 0)
							{
								image_id = listImage.get(i).getId();
								imageUrl = listImage.get(i).getImage();
								LiudaImageLoader.getInstance().setImage(listImage.get(i).getImage(), imgView);
								likeNum = listImage.get(i).getLike_count();
								txt_like_num.setText(likeNum + "人");
							}
							else
							{
								imageviewList = new ImageView(context);
								imageviewList.setLayoutParams(mParams);
								LiudaImageLoader.getInstance().setImage(listImage.get(i).getImage(), imageviewList);
								linear_image.addView(imageviewList);
							}
						}
					}
					txtTitle.setText(discoverTravel.getTitle());
					// A null list price shows the same placeholder in both views; otherwise
					// txtprice gets the sale price and txtprice1 the struck-through list price.
					if (discoverTravel.getPrice() == null)
					{
						txtprice.setText("暂无");
						txtprice1.setText("暂无");
					}
					else
					{
						txtprice.setText("￥" + discoverTravel.getSaleprice());
						txtprice1.setText("￥" + discoverTravel.getPrice());
					}
					// The seller and description fields are set whether or not there are images.
					// The cart, buy, comment and chat actions read them afterwards.
					fromuid = discoverTravel.getUid();
					fromusername = discoverTravel.getUsername();
					content = discoverTravel.getDescription();
					address = discoverTravel.getAddress();
					txtdesc.setText(discoverTravel.getDescription());
					txt_comments.setText(discoverTravel.getComment_nums() + "人");
					// Started here rather than in onCreate so the favorite check runs only after a
					// successful detail load.
					checkFavorite();
				}
			}
			else if (msg.what == 2)
			{
				if (mapLike.size() < 0)
				{
					CustomToast("喜欢失败!", Toast.LENGTH_SHORT);
				}
				else
				{
					// The server toggles the like: a msg equal to the add-success text sets the on
					// icon and adds one; any other msg sets the off icon and subtracts one.
					if(mapLike.get("msg").equals("添加喜欢成功"))
					{
					  setImageViewLike(R.drawable.icon_link_on);
					  likeNum = likeNum + 1;
					  txt_like_num.setText(likeNum + "人");
					}
					else
					{
					  setImageViewLike(R.drawable.icon_link);
					  likeNum = likeNum - 1;
					  txt_like_num.setText(likeNum + "人");
					}
				}
			}
			else if (msg.what == 3)
			{
				// A null result shows the liked icon; otherwise code "200" means liked and
				// anything else shows the plain icon.
				if (mapCheckLike == null || mapCheckLike.size()<0)
				{
					setImageViewLike(R.drawable.icon_link_on);
				}else{
					if(mapCheckLike.get("code").equals("200"))
					{
					  setImageViewLike(R.drawable.icon_link_on);
					}
					else
					{
					  setImageViewLike(R.drawable.icon_link);
					}
				}
			
			}
			else if (msg.what == 4)
			{
				// The page is added only when non-empty; the adapter is refreshed either way.
				commnetList = baseApicommnetList.getResultData();
				if (commnetList != null && commnetList.size() > 0)
				{
					if (commnetType == 1)
					{
						commnetAdapter.addItemTop(commnetList);
					}
					else
					{
						commnetAdapter.addItemLast(commnetList);
					}

				}
				commnetAdapter.notifyDataSetChanged();
			}
		};
	};
	View.OnClickListener discoverClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The back, cart and tab controls work without a login. Adding to the cart and every
			// other id wait for the detail to load (they read its seller and price), and the other
			// ids pass through login("") first.
			if (v.getId() == R.id.topleftbutton)
			{
				finish();
			}
			else if (v.getId() == R.id.toprightbutton)
			{
				intent = new Intent(Discover_detailed.this, ShoppingCart.class);
				startActivity(intent);
			}
			else if (v.getId() == R.id.linear_cart && discoverTravel != null)
			{
				// The item is written to the local cart at once; the animation only drives the
				// icon, and its end listener refreshes the badge.
				mAnimImageView.setVisibility(View.VISIBLE);
				mAnimImageView.startAnimation(mAnimation);
				// Stores seller uid and name, item id, the shown title, first image URL and sale
				// price; only a false return shows the failure toast.
				if (!ExecSql.getExecSql(context).addShopping(fromuid, fromusername, id, txtTitle.getText().toString(), imageUrl,
						discoverTravel.getSaleprice()))
				{
					CustomToast("添加失败！", Toast.LENGTH_LONG);
				}

			}
			else if (v.getId() == R.id.txtdetailed)
			{
				// Tab 0 shows the image column and hides comments; tab 1 does the reverse and
				// fetches a comment page.
				changemenu(0);
				commnetListView.setVisibility(View.GONE);
				linear_image.setVisibility(View.VISIBLE);
			}
			else if (v.getId() == R.id.txt_comments1)
			{
				changemenu(1);
				linear_image.setVisibility(View.GONE);
				commnetListView.setVisibility(View.VISIBLE);
				loadComments();
			}
			else if (discoverTravel != null && login(""))
			{
				switch (v.getId())
				{
					case R.id.imag_like_normal:
						likeAdd();
						break;
					case R.id.img_share_normal:
						// Shares the item's description and first image URL.
						new QuickShare().shareShow(context, "http://www.travelshop.example", content, imageUrl);
						break;
					case R.id.linear_comment_normal:
						// The comment screen gets the seller uid, item id, image, description,
						// address and type, with empty time and title.
						intent = new Intent(context, comment_activity.class);
						bundle = new Bundle();
						bundle.putInt("uid", fromuid);
						bundle.putString("id", id);
						bundle.putString("time", "");
						bundle.putString("image", imageUrl);
						bundle.putString("title", "");
						bundle.putString("content", content);
						bundle.putString("address", address);
						bundle.putString("type", type);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case R.id.txt_buyNow:
						// Buy-now builds a one-item cart list in the same string-map form,
						// quantity "1", and passes it to order submission with type "1". This
						// local list hides the field named list.
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						Map<String, String> map = new HashMap<String, String>();
						map.put("uid", String.valueOf(fromuid));
						map.put("number", "1");
						map.put("username", fromusername);
						map.put("title", txtTitle.getText().toString());
						map.put("price", String.valueOf(discoverTravel.getSaleprice()));
						map.put("imageurl", imageUrl);
						map.put("goods_id", id);
						list.add(map);
						intent = new Intent(context, OrdersSubmit.class);
						intent.putExtra("cartlist", (Serializable) list);
						intent.putExtra("type", "1");
						startActivity(intent);
						break;
					case R.id.txtmerchants:
						intent = new Intent(context, SellerDiscover.class);
						intent.putExtra("uid", fromuid);
						intent.putExtra("username",discoverTravel.getUsername());
						intent.putExtra("keywords", "");
						startActivity(intent);
						break;
					case R.id.imag_customer:
						// usermodel is reloaded in onResume; with no user the login screen opens,
						// and a seller uid equal to the user's own blocks the chat.
						if(usermodel==null)
						{
							intent=new Intent(context,LoginActivity.class);
							intent.putExtra("cls", "");
							startActivity(intent);
						}
						else
						{
							if(usermodel.getUid()==fromuid)
							{
								Discover_detailed.super.CustomToast("不能与自己聊天！", Toast.LENGTH_LONG);
							}
							else
							{
								Intent chatIntent = new Intent(context, ChatActivity.class);
									chatIntent.putExtra("userId", String.valueOf(fromuid));
									chatIntent.putExtra("username",fromusername);
									chatIntent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
									startActivity(chatIntent);
							}
						}
						break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_detailed);
		context = Discover_detailed.this;
		// Shared by every extra image view, wrapping content with 8-pixel margins on all sides.
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.setMargins(8, 8, 8, 8);

		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.goods_detail));

		// The cart bar is inflated on its own and added to the header; its cart button and search
		// icon get listeners here rather than discoverClick.
		View viewCart = LayoutInflater.from(context).inflate(R.layout.top_bar_cart, null);
		imgCart = (ImageView) viewCart.findViewById(R.id.toprightbutton);
		mNumTextView = (TextView) viewCart.findViewById(R.id.txt_cart_num);
		image_search=(ImageView) viewCart.findViewById(R.id.image_search);
		image_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(context,DiscoverSerach.class);
				startActivity(intent);
			}
		});
		
		imgCart.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				intent = new Intent(context, ShoppingCart.class);
				startActivity(intent);
			}
		});
		headerview.addTools(viewCart);

		// Both extras are read unchecked; an intent without an extras bundle throws here.
		id = getIntent().getExtras().getString("id");
		type = getIntent().getExtras().getString("type");

		imgView = (ImageView) findViewById(R.id.imageview);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtprice = (TextView) findViewById(R.id.txtprice);
		txtprice1 = (TextView) findViewById(R.id.txtprice1);

		txtdesc = (TextView) findViewById(R.id.txtdesc);
		txt_like_num = (TextView) findViewById(R.id.txt_like_num);
		linear_image = (LinearLayout) findViewById(R.id.linear_image);
		imag_like_normal = (ImageView) findViewById(R.id.imag_like_normal);
		img_share_normal = (ImageView) findViewById(R.id.img_share_normal);
		linear_cart = (LinearLayout) findViewById(R.id.linear_cart);
		txt_comments = (TextView) findViewById(R.id.txt_comments);
		mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
		txt_buyNow = (TextView) findViewById(R.id.txt_buyNow);
		linear_tab = (LinearLayout) findViewById(R.id.linear_tab);
		linear_line = (LinearLayout) findViewById(R.id.linear_line);
		txtdetailed = (TextView) findViewById(R.id.txtdetailed);
		txt_comments1 = (TextView) findViewById(R.id.txt_comments1);
		txtmerchants = (TextView) findViewById(R.id.txtmerchants);
		imag_customer=(ImageView) findViewById(R.id.imag_customer);
		
		
		commnetList = new ArrayList<CommnetDiscoveryModel>();
		commnetAdapter = new CommnetDiscoveryAdpater(context, commnetList, 300);
		commnetListView = (MyListView) findViewById(R.id.mylistview);
		commnetListView.setAdapter(commnetAdapter);

		imag_like_normal.setOnClickListener(discoverClick);
		img_share_normal.setOnClickListener(discoverClick);
		linear_cart.setOnClickListener(discoverClick);
		txt_buyNow.setOnClickListener(discoverClick);
		txtdetailed.setOnClickListener(discoverClick);
		txt_comments1.setOnClickListener(discoverClick);
		txtmerchants.setOnClickListener(discoverClick);
		// This id matches no case in the switch, so a tap only passes the detail and login checks.
		linear_image.setOnClickListener(discoverClick);
		imag_customer.setOnClickListener(discoverClick);
		findViewById(R.id.linear_comment_normal).setOnClickListener(discoverClick);

		// Shown before loadData so the handler's dismiss has a dialog to close.
		pd = ProgressDialog.show(context, "", context.getResources().getString(R.string.message_info));

		list = new LinkedList<View>();
		list.clear();
		// 原价加删除线
		txtprice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		txtprice1.getPaint().setAntiAlias(true);
		loadData();
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		mAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Runs after the cart insert made on click, so the badge counts the new row.
				getCartNum();
				mAnimImageView.setVisibility(View.INVISIBLE);
			}
		});
		// Starts on the detail tab: first tab highlighted, comments hidden.
		changemenu(0);
	}

	// 加载详情
	private void loadData()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs off the UI thread; the result is only read by the handler after message 1.
				baseApiDiscovery = (new Discovery()).discovery_detailed(id);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 喜欢添加/取消
	private void likeAdd()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// The user id comes from the static user model, not the usermodel field loaded in
				// onResume.
				mapLike = Discovery.discovery_like(id, UserModel.getUserModel().getUid(),type);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 检查点赞
	private void checkFavorite()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mapCheckLike=Discovery.checkFavorite(UserModel.getUserModel().getUid(),id,type);
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 评论列表
	private void loadComments()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Requests page commnetIndex of commnetPage comments, both sent as strings.
				baseApicommnetList = (new Discovery()).comment_model_list(String.valueOf(id), type, commnetIndex+"", commnetPage+"");
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void changemenu(int idx)
	{
		// Greys every tab text and underline, then highlights idx; linear_tab and linear_line need
		// matching child counts and TextView tabs, e.g. idx 1 colours the second tab blue and its
		// underline top_bg.
		for (int i = 0; i < linear_tab.getChildCount(); i++)
		{
			((TextView) linear_tab.getChildAt(i)).setTextColor(Color.parseColor("#717171"));
			linear_line.getChildAt(i).setBackgroundResource(R.color.eeeeee);
		}
		((TextView) linear_tab.getChildAt(idx)).setTextColor(Color.parseColor("#00aeff"));
		linear_line.getChildAt(idx).setBackgroundResource(R.color.top_bg);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on every resume, so a login done on another screen takes effect on return.
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		getCartNum();
	}

	// 获取购物车数量
	private void getCartNum()
	{
		listCartNum = ExecSql.getExecSql(context).SelectShopping();
		// The badge is set only when the local cart has rows, e.g. three rows show "3"; an empty
		// cart leaves it as it was.
		if (listCartNum != null && listCartNum.size() > 0)
		{
			goodsNum = listCartNum.size();
			mNumTextView.setVisibility(View.VISIBLE);
			mNumTextView.setText(goodsNum + "");
		}
	}
	
	private void setImageViewLike(int resid)
	{
		// Adjusting bounds keeps the swapped like icon at its own aspect ratio.
		imag_like_normal.setAdjustViewBounds(true);
		imag_like_normal.setImageResource(resid);
	}

}
