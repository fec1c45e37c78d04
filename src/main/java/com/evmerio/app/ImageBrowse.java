/*
 * Pages through a list of picture nodes, one full view per node, starting at the index passed in.
 * onCreate inflates every page up front, and the pager listener keeps model pointing at the node
 * on screen, so like, comment and share act on the visible picture. Liking runs on a worker
 * thread, and the handler swaps the like icon on the page shown when the answer arrives.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.QuickShare;

import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.viewPagerAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.Node_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.LiudaImageLoader;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageBrowse extends BaseActivity {
	private ViewPager viewPager;
	private List<View> listView;
	private View view;
	private List<Node_Model> list;
	private Node_Model model;
	private Bundle bundle;
	private int index;
	private GestureImageView imageview;
	private LinearLayout node_layout;
	private TextView txtdesc;
	private TextView txtaddress;
	private TextView txttime;
	private ImageView imgcomment;
	private ImageView img_share;
	private ImageView img_like;
	private UserModel usermodel;
	private Map<String, String> mapLike;
	/**
	 * Shared by all pages. Like and comment re-read the stored user on each tap and do nothing
	 * when nobody is signed in, while share needs no user.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.imag_like_normal:
				usermodel = ExecSql.getExecSql(context).getUserInfo();
				if (usermodel != null) {
					likeAdd();
				}
				break;
			case R.id.img_comment_normal:
				usermodel = ExecSql.getExecSql(context).getUserInfo();
				if (usermodel != null) {
					intent.setClass(context, comment_activity.class);
					Bundle mybundle = new Bundle();
					mybundle.putString("type", model.getInfoType());
					mybundle.putString("id", model.getImageid());
					mybundle.putString("uid", model.getUid());
					mybundle.putString("image", model.getImageuri());
					mybundle.putString("content", model.getDescription());
					// The description is sent as both content and title.
					mybundle.putString("title", model.getDescription());
					mybundle.putString("address", model.getAddress());
					mybundle.putString("time", model.getDate());
					intent.putExtras(mybundle);
					startActivity(intent);
				}
				break;

			case R.id.img_share_normal:
				new QuickShare().shareShow(context, "http://www.travelshare.example",
						model.getDescription(), model.getImageuri());
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// No answer (a failed request gives null) or an empty one is a failure.
				if (mapLike == null || mapLike.size() == 0) {
					CustomToast("喜欢失败!", Toast.LENGTH_SHORT);
				} else {
					// Only this exact message text from the server shows the liked icon; any other
					// answer shows the unliked one.
					if (mapLike.get("msg").equals("添加喜欢成功")) {
						setImageViewLike(R.drawable.browse_mode_liked_normal);
					} else {
						setImageViewLike(R.drawable.browse_mode_like_normal);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browse);
		context = this;
		bundle = getIntent().getExtras();
		if (bundle != null) {
			// index must fall inside list. For example, three nodes with index 2 open on the third
			// picture, and model becomes list.get(2).
			index = bundle.getInt("index");
			list = (ArrayList<Node_Model>) bundle.getSerializable("list");
		}
		listView = new LinkedList<View>();
		listView.clear();
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The view fields are reused on each pass, so after the loop they refer to the last page's
		// widgets.
		for (int i = 0; i < list.size(); i++) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_travelinfo, null);
			imageview = (GestureImageView) view.findViewById(R.id.imageview);
			node_layout = (LinearLayout) view.findViewById(R.id.node_layout);
			node_layout.setVisibility(View.GONE);
			txtdesc = (TextView) view.findViewById(R.id.txtdesc);
			txtaddress = (TextView) view.findViewById(R.id.txtaddress);
			txttime = (TextView) view.findViewById(R.id.txttime);
			// A missing description, or the literal text "null", leaves the description empty.
			if (list.get(i).getDescription() != null
					&& !list.get(i).getDescription().equals("null")) {
				txtdesc.setText(list.get(i).getDescription());
			}
			// An empty address is skipped in the same way.
			if (list.get(i).getAddress() != null
					&& !list.get(i).getAddress().equals("")) {
				txtaddress.setText(list.get(i).getAddress());
			}
			txttime.setText(list.get(i).getDate());
			imgcomment = (ImageView) view
					.findViewById(R.id.img_comment_normal);
			img_share = (ImageView) view.findViewById(R.id.img_share_normal);
			img_like = (ImageView) view.findViewById(R.id.imag_like_normal);
			LiudaImageLoader.getInstance().setImage(
					list.get(i).getImageuri(), imageview);
			
			// Every page starts with the liked icon, whatever the node's state on the server.
			img_like.setImageResource(R.drawable.browse_mode_liked_normal);
			imgcomment.setOnClickListener(clicklistener);
			img_like.setOnClickListener(clicklistener);
			img_share.setOnClickListener(clicklistener);
			listView.add(view);
		}
		viewPager.setAdapter(new viewPagerAdapter(listView));
		viewPager.setCurrentItem(index);
		// Set here as well as in onPageSelected, so model is right for the first page even if no
		// page change is reported.
		model = list.get(index);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int index) {
			// Swiping from page 2 to page 0 makes later taps use list.get(0).
			model = list.get(index);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	/**
	 * 喜欢
	 */
	private void likeAdd() {
		// The uid comes from UserModel.getUserModel(), not from the usermodel field that the click
		// has just checked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 在图片详情页面,把喜欢号同步到服务器
				mapLike = Discovery.discovery_like(model.getImageid(), UserModel
						.getUserModel().getUid(), model.getInfoType());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * The button is looked up at call time, so if the user swipes while the request runs, the icon
	 * change lands on the newly shown page.
	 */
	private void setImageViewLike(int resid) {
		// The like button of the page shown (the field holds the last page's).
		img_like = (ImageView) listView.get(viewPager.getCurrentItem()).findViewById(R.id.imag_like_normal);
		img_like.setAdjustViewBounds(true);
		img_like.setImageResource(resid);
	}
}
