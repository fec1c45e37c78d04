/*
 * Shows one user's personal space: a profile header, a tabbed pager of that user's travel, like
 * and discovery pages, and a button for friending or chatting. onCreate reads the target "uid" and
 * starting tab from the intent and builds the three page fragments, all sharing one "uid" bundle.
 * Network calls run on worker threads that store their result in a field and post a numbered
 * message; the main-thread handler then updates the views. The profile reply can drop the
 * discovery tab. On someone else's space, a friendship check sets the focus button's label, and
 * that label later decides what a tap does.
 */
package com.evmerio.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.MyViewPagerAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.LiudaUserInfo;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.WebUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 个人空间Activity
 * 
 */

public class SpaceActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * The list order of these fragments fixes pager positions 0, 1 and 2, which changemenu,
	 * onClick and the "index" extra all rely on.
	 */
	private SpaceTravelActivity spaceTravel;
	private SpaceDiscover discover;
	private SpaceLike like;
	private Bundle bundle;
	private ViewPager myviewpager;
	private TextView txtTravel;
	private TextView txtlike;
	private TextView txtdiscover;
	private TextView txtfocus, txt_messages;
	private MyViewPagerAdapter adapter;
	protected ArrayList<Fragment> fragments;
	private String iconImage;
	/**
	 * The logged-in user, read from the local database; null is treated as not logged in, so focus
	 * and message taps open LoginActivity and no friendship check runs.
	 */
	private UserModel usermodel;
	/**
	 * The worker threads set this field and checkUserMap and strAddFriends before posting their
	 * message, so the handler reads a filled value.
	 */
	private BaseAPI<LiudaUserInfo> modelUserInfo;
	private ImageView imagePhoto;
	private LinearLayout linear_tab;
	private Map<String, String> checkUserMap;
	/**
	 * The user whose space is shown; it is compared with usermodel's uid to hide the focus and
	 * message buttons on one's own space.
	 */
	private int to_uid;

	private TextView txtUserName, txtTitle;
	private int index;
	private WebUtils webutils;
	private String strAddFriends;
	private LiudaImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_activity);
		context = this;
		webutils = new WebUtils();

		// Both the "uid" (int or its text) and "index" extras are required, and a launch without
		// any extras throws here. "index" picks the starting tab: 0 travel, 1 like, 2 discover.
		to_uid = Integer.parseInt(String.valueOf(getIntent().getExtras().get("uid")));
		index = getIntent().getExtras().getInt("index");

		imageLoader = new LiudaImageLoader();
		imageLoader.getDisplayImageOptions(300);

		// The fetch starts before the views are found, but its reply is handled on the main thread
		// only after onCreate, which also runs there, returns.
		userInfo();
		super.setHeaderView();

		usermodel = ExecSql.getExecSql(context).getUserInfo();

		bundle = new Bundle();
		bundle.putInt("uid", to_uid);

		imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		linear_tab = (LinearLayout) findViewById(R.id.linear_tab);
		myviewpager = (ViewPager) findViewById(R.id.myviewpager);
		txtTravel = (TextView) findViewById(R.id.txtTravel);
		txtlike = (TextView) findViewById(R.id.txtlike);
		txtdiscover = (TextView) findViewById(R.id.txtdiscover);
		txtfocus = (TextView) findViewById(R.id.txtfocus);
		txt_messages = (TextView) findViewById(R.id.txt_messages);

		txtTravel.setOnClickListener(this);
		txtlike.setOnClickListener(this);
		txtdiscover.setOnClickListener(this);
		txtfocus.setOnClickListener(this);
		txt_messages.setOnClickListener(this);

		spaceTravel = new SpaceTravelActivity();
		spaceTravel.setArguments(bundle);

		like = new SpaceLike();
		like.setArguments(bundle);

		discover = new SpaceDiscover();
		discover.setArguments(bundle);

		fragments = new ArrayList<Fragment>();
		fragments.add(spaceTravel);
		fragments.add(like);
		fragments.add(discover);

		adapter = new MyViewPagerAdapter(getSupportFragmentManager(), fragments);
		myviewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		myviewpager.setAdapter(adapter);

		// changemenu is called directly so the tab highlight matches the starting page without
		// depending on the page listener.
		myviewpager.setCurrentItem(index);
		changemenu(index);
		// When no one is logged in, neither branch runs and both buttons keep their layout state.
		if (usermodel != null) {
			if (to_uid == usermodel.getUid()) {
				txtfocus.setVisibility(View.GONE);
				txt_messages.setVisibility(View.GONE);
			} else {
				checkFriends();
			}
		}
	}

	private void userInfo() {
		new Thread(new Runnable() {
			public void run() {
				modelUserInfo = new UserInfo().getUserInfo(to_uid);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void addFriends() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				strAddFriends = new UserInfo().addFriends(
						usermodel.getUid(), to_uid);

				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Reads usermodel's uid, so it needs a logged-in user; onCreate calls it only then.
	 */
	public void checkFriends() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				checkUserMap = new UserInfo().checkFriends(
						usermodel.getUid(), to_uid);

				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views; what 1 is the profile reply, 2 the add-friend reply, 3 the friendship check.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (!modelUserInfo.ResultOK()) {
					SpaceActivity.super.CustomToast("获取用户信息失败，请重试!", Toast.LENGTH_LONG);
				} else {

					// Only group "4" keeps the discovery tab; any other group drops the third
					// fragment, hides its tab and re-sets the adapter so the pager rebuilds with
					// two pages.
					if (!modelUserInfo
							.getResultData()
							.getGroup_id()
							.equals("4")) {
						fragments.remove(2);
						txtdiscover.setVisibility(View.GONE);
						myviewpager.setAdapter(adapter);
					}

					txtUserName.setText(modelUserInfo.getResultData()
							.getUsername());
					headerview.setActivityTitle(modelUserInfo.getResultData()
							.getUsername());
					// An empty intro falls back to the default signature text.
					if (modelUserInfo.getResultData().getMy_intro().equals("")) {
						txtTitle.setText(getResources().getString(
								R.string.default_signature));
					} else {
						txtTitle.setText(modelUserInfo.getResultData()
								.getMy_intro());
					}
					imageLoader.setImageRound(modelUserInfo.getResultData()
							.getIcon(), imagePhoto);
				}
			} else if (msg.what == 2) {
				// An empty reply shows a failure toast. "true" relabels the button to send a
				// message, files an EMContactManager contact request and shows a waiting toast.
				// Any other text resets the label to add a friend. An EaseMobException is only
				// printed, and the label stays changed.
				if (TextUtils.isEmpty(strAddFriends))
					SpaceActivity.super.CustomToast("申请失败，请重试！", Toast.LENGTH_LONG);
				else if (strAddFriends.equals("true")) {
					txtfocus.setText(getResources().getString(
							R.string.send_message));
					try {
						EMContactManager.getInstance().addContact(
								String.valueOf(to_uid), "申请加为好友");
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					SpaceActivity.super.CustomToast("等待好友通过认证！", Toast.LENGTH_LONG);
				} else {
					txtfocus.setText(getResources().getString(
							R.string.add_friends));
				}

			} else if (msg.what == 3) {
				if (checkUserMap != null && checkUserMap.size() > 0) {
					// Boolean.valueOf is true only for "true", in any case; null or other text
					// gives false. A null or empty map leaves both buttons as they were.
					if (Boolean.valueOf(checkUserMap.get("result"))) {
						txtfocus.setText(getResources().getString(
								R.string.add_friends));
						txt_messages.setVisibility(View.VISIBLE);
					} else {
						txtfocus.setText(getResources().getString(
								R.string.send_message));
						txt_messages.setVisibility(View.GONE);
					}

				}
			}

		}
	};

	/**
	 * Keeps the tab highlight in step with swipes; the other two callbacks do nothing.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			changemenu(index);
		}

	}

	/**
	 * Resets every child of linear_tab to grey on white, then marks idx in blue on light grey.
	 * Each child must be a TextView and idx a valid child index; for example, changemenu(1) marks
	 * the second tab.
	 */
	private void changemenu(int idx) {
		for (int i = 0; i < linear_tab.getChildCount(); i++) {
			((TextView) linear_tab.getChildAt(i)).setTextColor(Color.parseColor("#717171"));
			((TextView) linear_tab.getChildAt(i)).setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		((TextView) linear_tab.getChildAt(idx)).setTextColor(Color.parseColor("#00aeff"));
		((TextView) linear_tab.getChildAt(idx)).setBackgroundColor(Color.parseColor("#eeeeee"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtTravel:
			changemenu(0);
			myviewpager.setCurrentItem(0);
			break;
		case R.id.txtlike:
			changemenu(1);
			myviewpager.setCurrentItem(1);
			break;
		case R.id.txtdiscover:
			changemenu(2);
			myviewpager.setCurrentItem(2);
			break;
		// The button's label doubles as state: the send-message label opens the chat, and any
		// other label sends a friend request.
		case R.id.txtfocus:
			if (usermodel == null) {
				intent = new Intent(context, LoginActivity.class);
				intent.putExtra("cls", "");
				startActivity(intent);
			} else {
				if ((txtfocus.getText()).equals(getResources().getString(
						R.string.send_message))) {
					intent = new Intent(context, ChatActivity.class);
					intent.putExtra("userId", String.valueOf(to_uid));
					// Until the profile reply arrives, this is the layout's initial text for the
					// name.
					intent.putExtra("username", txtUserName.getText());
					startActivity(intent);
				} else {

					addFriends();
				}
			}
			break;
		// The message button always opens the chat for a logged-in user, with no friendship
		// condition here.
		case R.id.txt_messages:
			if (usermodel == null) {
				intent = new Intent(context, LoginActivity.class);
				intent.putExtra("cls", "");
				startActivity(intent);
			} else {
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", String.valueOf(to_uid));
				intent.putExtra("username", txtUserName.getText());
				startActivity(intent);
			}
			break;
		}

	}
}
