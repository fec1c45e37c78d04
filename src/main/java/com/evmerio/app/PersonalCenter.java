/*
 * Shows the signed-in user's profile screen: avatar, name, an editable signature and entries that
 * open other screens. The user stored through ExecSql fills the views in onCreate, and background
 * threads call UserInfo to load the profile, save the signature, upload a new avatar or claim a
 * gift. Each thread that needs a reply stores it in a field and posts a message whose what code
 * tells handler which field to read on the main thread: 1 for the profile, 2 or 3 for upload
 * success or failure, 4 for the gift. Avatar uploads start from onResume when Bimp.drr holds a
 * picked path, or from onActivityResult after a camera shot.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.LiudaUserInfo;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.AppConfig;
import com.evmerio.Utils.Bimp;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.WebUtils;
import com.evmerio.Widgets.HeaderView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 个人中心
 */
public class PersonalCenter extends BaseActivity implements View.OnClickListener {
	private ImageView imagePhoto;
	private TextView txtUserName;
	private TextView txtTitle;
	private TextView txt_mylike;
	private TextView txt_mydiscovery, txt_mytravel, txt_myorder, txt_trip,
			txt_book;
	private EditText edit_content;
	private LinearLayout mylayout;

	private Context context;
	private Intent intent;
	private ProgressDialog pd;
	private InputMethodManager imm;

	/**
	 * Locally stored user, or null when none is saved; every background thread reads its uid.
	 */
	private UserModel usermodel = null;
	/**
	 * Written by the thread in userData and read by handler when message 1 arrives.
	 */
	private BaseAPI<LiudaUserInfo> modelUserInfo;
	private ImageView imageview;
	private Map<String, String> mapSign;
	private Map<String, String> mapfollow;
	private Map<String, String> mapfans;
	/**
	 * Parsed upload reply written by the upUserIcon thread and read by handler on message 2.
	 */
	private Map<String, String> map;
	/**
	 * Gift reply written by the gift thread and read by handler on message 4.
	 */
	private Map<String, String> mapgift;
	private WebUtils webutils;

	private LinearLayout linear_discover;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persona_center);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle(getResources()
				.getString(R.string.user_center));
		headerview.addToolsButton(R.id.img_setting,
				R.drawable.icon_header_overflow);
		headerview.setOnToolsItemClickListener(toolBarItemClick);
		webutils = new WebUtils();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imagePhoto = (ImageView) this.findViewById(R.id.imagePhoto);
		txtUserName = (TextView) this.findViewById(R.id.txtUserName);
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		imageview = (ImageView) this.findViewById(R.id.imageview);
		edit_content = (EditText) this.findViewById(R.id.edit_content);
		mylayout = (LinearLayout) findViewById(R.id.mylayout);

		txt_mylike = (TextView) this.findViewById(R.id.txt_mylike);
		txt_mydiscovery = (TextView) this.findViewById(R.id.txt_mydiscovery);
		linear_discover = (LinearLayout) findViewById(R.id.linear_discover);
		txt_mytravel = (TextView) this.findViewById(R.id.txt_mytravel);
		txt_myorder = (TextView) this.findViewById(R.id.txt_myorder);
		txt_trip = (TextView) this.findViewById(R.id.txt_trip);
		txt_book = (TextView) this.findViewById(R.id.txt_book);

		txtTitle.setOnClickListener(moodOnClick);
		imageview.setOnClickListener(moodOnClick);
		txt_mylike.setOnClickListener(this);
		imagePhoto.setOnClickListener(this);
		txt_mytravel.setOnClickListener(this);
		txt_mydiscovery.setOnClickListener(this);
		txt_myorder.setOnClickListener(this);
		txt_trip.setOnClickListener(this);
		txt_book.setOnClickListener(this);

		// Any touch on the outer layout ends editing: focus moves to the layout, the text view
		// returns, the signature is sent and the keyboard hides. Returning false lets the touch
		// carry on to the views below.
		mylayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mylayout.setFocusable(true);
				mylayout.setFocusableInTouchMode(true);
				mylayout.requestFocus();
				txtTitle.setVisibility(View.VISIBLE);
				edit_content.setVisibility(View.GONE);
				// The thread reads edit_content when it runs, so every touch on the layout sends
				// the current text, whether or not it was edited.
				upSignature();
				txtTitle.setText(edit_content.getText());
				imm.hideSoftInputFromWindow(mylayout.getWindowToken(), 0);
				return false;
			}
		});
		pd = ProgressDialog.show(context, context.getResources().getString(
				R.string.message_title), context.getResources().getString(
				R.string.message_info));

		usermodel = ExecSql.getExecSql(context).getUserInfo();
		if (usermodel != null) {// 显示用户信息
			LiudaImageLoader.getInstance().setImageRound(
					usermodel.getIcon().trim(), imagePhoto);
			txtUserName.setText(usermodel.getUsername());// 设置用户名

			// 只有分组 "4" 的用户显示发现入口
			if (usermodel.getGroupid() != null) {
				if (!usermodel.getGroupid().equals("4")) {
					txt_mydiscovery.setVisibility(View.GONE);
					linear_discover.setVisibility(View.GONE);
				}
			}
		}

		// userData only starts a thread, so the dismiss below runs before the profile arrives;
		// handler calls dismiss again on each message.
		userData();
		pd.dismiss();
	}

	private HeaderView.ToolsBarItemClickListener toolBarItemClick = new HeaderView.ToolsBarItemClickListener() {

		@Override
		public void onItemClick(View v, int position, int extra) {
			// Only the settings tool button is handled; other tool items do nothing.
			if (v.getId() == R.id.img_setting) {
				intent = new Intent(context, SettingActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 获取用户个人信息
	 */
	private void userData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call runs off the main thread; the result goes back through handler
				// because views may only be changed on the main thread.
				modelUserInfo = new UserInfo().getUserInfo(usermodel.getUid());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 更新个人签名
	 */
	private void upSignature() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				mapSign = new UserInfo().upSignature(usermodel.getUid(),
						edit_content.getText().toString().trim());
			}
		}).start();

	}

	/**
	 * Switches between showing the signature as text and editing it. In edit mode the layout stops
	 * taking focus so the edit field keeps it, and the cursor goes to the end: for "hello" the
	 * selection is 5.
	 */
	private View.OnClickListener moodOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (txtTitle.getVisibility() == View.GONE) {
				txtTitle.setVisibility(View.VISIBLE);
				edit_content.setVisibility(View.GONE);
				mylayout.setFocusable(true);
				mylayout.setFocusableInTouchMode(true);
				imm.hideSoftInputFromWindow(mylayout.getWindowToken(), 0); // 强制隐藏键盘

			} else {
				txtTitle.setVisibility(View.GONE);
				edit_content.setVisibility(View.VISIBLE);
				edit_content.setSelection(edit_content.getText().toString()
						.length());
				edit_content.requestFocus();
				mylayout.setFocusable(false);
				mylayout.setFocusableInTouchMode(false);
				// The keyboard is hidden in display mode, so toggling it here shows it.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS); // 显示软键盘

			}
		}
	};

	/**
	 * Built during activity creation on the main thread, so its messages run there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 1) {
				if (modelUserInfo.ResultOK()) {
					// An empty intro puts the default signature string into both the text view and
					// the edit field.
					if (!"".equals(modelUserInfo.getResultData().getMy_intro())) {
						txtTitle.setText(modelUserInfo.getResultData()
								.getMy_intro());
						edit_content.setText(modelUserInfo.getResultData()
								.getMy_intro());
					} else {
						txtTitle.setText(getResources().getString(
								R.string.default_signature));
						edit_content.setText(getResources().getString(
								R.string.default_signature));
					}
				}
			} else if (msg.what == 2) {
				// The upload reply holds a "result" field that is itself JSON; its "icon" URL is
				// saved locally, both image caches are cleared so the old avatar is not served
				// again, and the picked-image state is reset so onResume and onActivityResult do
				// not upload it a second time.
				if (map != null && map.size() > 0) {
					Map<String, String> map2 = webutils
							.getJsonMap(map.get("result"));
					if (map2 != null && map2.size() > 0) {
						ExecSql.getExecSql(context).upUserIcon(
								usermodel.getUid(), map2.get("icon"));
						ImageLoader.getInstance().getDiscCache().clear();// 清除磁盘缓存
						ImageLoader.getInstance().clearMemoryCache();// 清除内存的缓存
						LiudaImageLoader.getInstance().setImageRound(
								map2.get("icon").trim(), imagePhoto);
						MyPopupWindow.imageurl = null;
						Bimp.drr.clear();
					}
				}
			} else if (msg.what == 3) {
				Toast.makeText(context, "修改头像失败!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				if (mapgift != null && mapgift.size() > 0) {
					// Codes "200" and "103" both open the gift page, built from the "id" in the
					// nested result; any other code, or an empty reply, shows a toast.
					if (mapgift.get("code").equals("200")
							|| mapgift.get("code").equals("103")) {
						Map<String, String> map2 = webutils
								.getJsonMap(mapgift.get("result"));
						intent = new Intent(context, WebBrowser.class);
						intent.putExtra("url", WebUtils.toBackend("http://www.travelapp.example/"
								+ "mapi-showgift?gift_id=" + map2.get("id")));
						startActivity(intent);
					} else {
						Toast.makeText(context, "网络异常!", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagePhoto:// 修改头像
			// Set to 1 before opening the picker popup; the upload thread sets it to 8.
			AppConfig.IMAGECOUNT = 1;
			new MyPopupWindow(context, imagePhoto, PersonalCenter.this);
			break;
		case R.id.txt_mylike:
			Intent intent = new Intent(context, My_Like.class);
			startActivity(intent);
			break;
		case R.id.txt_myguide:
			this.intent = new Intent(context, my_guide.class);
			startActivity(this.intent);
			break;
		case R.id.txt_mytravel:
			this.intent = new Intent(context, MyTravels.class);
			startActivity(this.intent);
			break;
		case R.id.txt_myorder:// 我的订单
			intent = new Intent(context, MyOrder.class);
			startActivity(intent);
			break;
		case R.id.txt_mydiscovery:
			this.intent = new Intent(context, my_discovery.class);
			startActivity(this.intent);
			break;
		case R.id.textcode:

			intent = new Intent(context, CodeActivity.class);
			startActivity(intent);

			break;
		case R.id.textyouhui:
			gift();
			break;
		case R.id.txt_book:

			intent = new Intent(context, BookAddress.class);
			startActivity(intent);
			break;
		case R.id.txt_trip:

			intent = new Intent(context, my_group.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 领取优惠劵
	 */
	public void gift() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mapgift = new UserInfo().registerGift(usermodel.getUid());
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The picker leaves chosen paths in Bimp.drr; only the first is uploaded. Success clears
		// the list, but a failed upload leaves it, so the next onResume tries again.
		if (Bimp.drr.size() > 0) {
			String path = Bimp.drr.get(0);
			upUserIcon(path);
		}
	}

	private void upUserIcon(final String url) {
		pd.show();
		// The message is taken before the thread starts; the thread sets what to 2 on success or 3
		// on any exception, then sends it.
		final Message msg = handler.obtainMessage();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AppConfig.IMAGECOUNT = 8;
					final MultipartEntity multipart = new MultipartEntity();
					multipart.addPart("uid", new StringBody(String
							.valueOf(usermodel.getUid())));
					multipart.addPart("Filedata", new FileBody(new File(url)));
					String result = new UserInfo().uploadUserIcon(multipart);
					map = webutils.getJsonMap(result);

					msg.what = 2;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					msg.what = 3;
				} catch (Exception e) {
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Animations are cancelled both when the screen starts and when it stops.
		super.cancelAnims();
	}

	@Override
	protected void onStop() {
		super.onStop();
		super.cancelAnims();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera result is handled here; gallery picks arrive through Bimp.drr
		// in onResume.
		if (resultCode == RESULT_OK) {
			if (requestCode == MyPopupWindow.CAMERA) {
				if (MyPopupWindow.imageurl != null) {
					upUserIcon(MyPopupWindow.imageurl);
				}
			}
		}
	}
}
