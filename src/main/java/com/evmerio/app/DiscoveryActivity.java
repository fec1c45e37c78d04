/*
 * Shows discovery categories as a row of tabs over a ViewPager, with one DiscoveryList page per
 * category. onCreate starts a background fetch of the categories. The thread stores the result in
 * baseApi and posts message 1. The handler then builds one tab and one underline per category on
 * the main thread, records each category id in list, and attaches the pager adapter. Tab clicks
 * and page swipes both go through changemenu, so the highlight follows the current page. The cart
 * badge in the header is refreshed from the local database on every onResume.
 */
package com.evmerio.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.DiscoveryTypeModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 发现
 * 
 */
public class DiscoveryActivity extends BaseFragmentActivity {

	/**
	 * Category ids in tab order, so page position equals list index. getCount and newInstance both
	 * read it, so it must be filled before the adapter is attached.
	 */
	private LinkedList<Integer> list = null;
	private LinearLayout linear_tab;// 列表
	private LinearLayout linear_line;
	private TextView txt_title;// 标题
	private View viewline;// 下线
	private BaseAPI baseApi;// 发现接口
	private List<DiscoveryTypeModel> discoverType;
	private ViewPager myviewpager;
	private ImageView image_search;// 搜索
	private ImageView viewLeft;// 左图标
	private PictureSlidePagerAdapter adapter;
	private ImageView imgCart;
	private TextView mNumTextView;
	private List<Map<String, String>> listCartNum;
	private int goodsNum = 0;
	private List<Map<String,String>> listmap;
	private Map<String, String> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discoveryactivity);
		// context must be set before the header inflation and the listeners below use it.
		context = this;
		super.setHeaderView();
		headerview
				.setActivityTitle(getResources().getString(R.string.sysmenu_faxian));
		
		//设置头部购物车和搜索
		View viewCart = LayoutInflater.from(context).inflate(
				R.layout.top_bar_cart, null);
		imgCart = (ImageView) viewCart.findViewById(R.id.toprightbutton);
		image_search=(ImageView) viewCart.findViewById(R.id.image_search);
		mNumTextView = (TextView) viewCart.findViewById(R.id.txt_cart_num);
		image_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(context,DiscoverSerach.class);
				startActivity(intent);
			}
		});
		
		imgCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(context, ShoppingCart.class);
				startActivity(intent);
			}
		});
		
		headerview.addTools(viewCart);

		linear_tab = (LinearLayout) findViewById(R.id.linear_tab);
		linear_line = (LinearLayout) findViewById(R.id.linear_line);
		myviewpager = (ViewPager) findViewById(R.id.myviewpager);
		list = new LinkedList<Integer>();
		list.clear();
		// Only starts the fetch; tabs and pages appear later, when the handler receives message 1.
		discovery_Type();
		
	}

	/**
	 * 获取发现类别
	 * 
	 */
	private void discovery_Type() {
		// Runs the network call off the main thread and hands the result over through the baseApi
		// field, which the handler reads after the message arrives.
		new Thread(new Runnable() {

			@Override
			public void run() {
				baseApi = new Discovery().discovery_type();
				Message msg = handler.obtainMessage();
				// what = 1 selects the only case handled in handleMessage.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 消息处理器
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// On a failed result nothing is built, so the tab row and the pager stay empty.
				if (baseApi.ResultOK()) {
					discoverType = (List<DiscoveryTypeModel>) baseApi
							.getResultData();
					for (int i = 0; i < discoverType.size(); i++) {
						DiscoveryTypeModel model = discoverType.get(i);
						txt_title = new TextView(context);
						// Width 0 with weight 1 splits linear_tab evenly; for example, four
						// categories each get a quarter of the row.
						txt_title.setLayoutParams(new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
						txt_title.setText(model.getName());
						txt_title.setId(Integer.valueOf(model.getId()));
						// The tag holds the tab position, which the click listener reads back to
						// pick the page and the highlight.
						txt_title.setTag(i);
						txt_title.setGravity(Gravity.CENTER);
						txt_title.setTextSize(14);
						txt_title.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// changemenu is called directly as well, because ViewPager only
								// reports onPageSelected when the position actually changes.
								myviewpager.setCurrentItem(Integer.valueOf(v
										.getTag().toString()));
								changemenu(Integer.valueOf(v.getTag()
										.toString()));
							}
						});
						linear_tab.addView(txt_title);
						// 菜单下线
						viewline = new View(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
						// Margins are in pixels and make each underline 16 px narrower than its
						// tab.
						params.setMargins(8, 0, 8, 0);
						viewline.setLayoutParams(params);
						viewline.setBackgroundColor(getResources().getColor(
								R.color.green));
						// Underlines are added in step with the tabs, so child i of linear_line
						// belongs to child i of linear_tab; changemenu relies on this pairing.
						linear_line.addView(viewline);

						// 获得分类的id
						list.add(Integer.valueOf(model.getId()));

					}
		
					// Highlighting needs at least one tab: with an empty result list there is no
					// child 0, so nothing is highlighted.
					if (discoverType.size() > 0)
						changemenu(0);
					// The adapter is created only after list is complete, since its count is
					// list.size().
					adapter = new PictureSlidePagerAdapter(
							getSupportFragmentManager());
					myviewpager.setOnPageChangeListener(new MyOnPageChangeListener());
					// A limit equal to the category count keeps every page's fragment alive while
					// swiping; for example, five categories give a limit of 5.
					myviewpager.setOffscreenPageLimit(list.size());
					myviewpager.setAdapter(adapter);
					myviewpager.setCurrentItem(0);

				}
				break;
			}
		}
	};

	/**
	 * 点击改变样式
	 * 
	 * 
	 */

	private void changemenu(int idx) {
		// Resets every tab to grey text on a grey background and every underline to the grey
		// color, then marks idx in blue with the top_bg underline. idx must lie between 0 and the
		// child count minus one.
		for (int i = 0; i < linear_tab.getChildCount(); i++) {
			((TextView) linear_tab.getChildAt(i)).setTextColor(Color
					.parseColor("#717171"));
			((TextView) linear_tab.getChildAt(i)).setBackgroundColor(Color
					.parseColor("#eeeeee"));
			linear_line.getChildAt(i).setBackgroundResource(R.color.eeeeee);
		}
		((TextView) linear_tab.getChildAt(idx)).setTextColor(Color
				.parseColor("#00aeff"));
		linear_line.getChildAt(idx).setBackgroundResource(R.color.top_bg);
	}

	// 页面切换的事件
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the tab highlight in sync when the user swipes instead of tapping.
			changemenu(index);

		}

	}

	private class PictureSlidePagerAdapter extends FragmentStatePagerAdapter {

		public PictureSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return newInstance(position);
		}

		@Override
		public int getCount() {
			// The page count tracks list, which is filled once by the handler.
			return list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			System.out.println("position Destory" + position);
			super.destroyItem(container, position, object);
		}

	}

	/**
	 * Passes the category id at index under the key "id", which DiscoveryList reads in its
	 * onCreate.
	 */
	public DiscoveryList newInstance(int index) {
		int mid = list.get(index);

		DiscoveryList f = new DiscoveryList();
		Bundle args = new Bundle();
		args.putInt("id", mid);
		f.setArguments(args);
		return f;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getCartNum();
	}

	private void getCartNum() {
		// The badge number is the count of rows SelectShopping returns; it is shown only when at
		// least one row exists.
		listCartNum = ExecSql.getExecSql(context).SelectShopping();
		if (listCartNum != null && listCartNum.size() > 0) {
			goodsNum = listCartNum.size();
			mNumTextView.setVisibility(View.VISIBLE);
			mNumTextView.setText(goodsNum + "");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		super.cancelAnims();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		super.cancelAnims();
	}

	@Override
	public void topButton_click(View v) {
		// The left button closes the screen and the right one opens the cart; the base class
		// handling runs afterwards in both cases.
		if(v.getId() == R.id.topleftbutton){
			finish();
		}else if(v.getId() == R.id.toprightbutton){
			intent=new Intent(this,ShoppingCart.class);
			startActivity(intent);
		}
		super.topButton_click(v);

	}

	
}
