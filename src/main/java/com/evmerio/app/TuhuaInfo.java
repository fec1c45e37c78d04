/*
 * Shows one travel journal as a list of nodes and photos, with a header built from intent extras
 * and a footer that links to the source product. onCreate reads the extras and calls loadData,
 * which fetches the entries on a worker thread and posts to myhandler; the handler then fills the
 * list or shows the message layout. Item clicks from TuhuaInfoAdapter open the node viewer or the
 * comment screen, or toggle a like. The header toolbar opens a comment on the whole journal or the
 * share sheet. Comment and like actions need a stored user in usermodel, which onResume reloads;
 * without one they open LoginActivity.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.QuickShare;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.APIHelper.TravelsAPI;
import com.evmerio.Adapters.TuhuaInfoAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.Node_Model;
import com.evmerio.Models.TuhuaImage_Model;
import com.evmerio.Models.TuhuaInfo_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.CharUtils;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.MyScreenUtils;
import com.evmerio.Widgets.HeaderView;
import com.evmerio.Widgets.TuhuaInfoListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TuhuaInfo extends BaseActivity {

	private TuhuaInfoAdapter tuhuainfoadapter;
	private TuhuaInfoListView mylistview;
	private TextView photocountview,markerview,titleview;
	/**
	 * touid is the journal author's id from the intent and is passed to the profile and comment
	 * screens; uid is the signed-in user's id, sent with the info request, and stays 0 when no
	 * user is stored.
	 */
	private int touid, uid;
	private String tuanid, username,product_title, product_url,supplier_name,share_url;

	/**
	 * Written by the loader thread and read by myhandler on the main thread; it stays null until a
	 * request succeeds.
	 */
	private List<TuhuaInfo_Model> modellist;
	private List<Node_Model> nodelist;

	private String travel_id, travel_title, travel_description,
			travel_defaultimage, citylist, usericon, lat, lon, zoom;

	private BaseAPI baseapi;
	private TravelsAPI travelsapi;

	private LiudaImageLoader myimageloader;
	private Map<String, String> mapLike;

	private LinearLayout footerview;
	private LinearLayout travelheaderview;

	private ImageView defaultimgview, usericonview;
	private TextView descriptionview, citylistview, footertuan;

	private LayoutInflater inflater;

	private ProgressDialog pd;
	private LinearLayout msglayout;
	private Bitmap headerimage;
	private UserModel usermodel;
	
	
	private Bundle mybundle;
	private TextView msgview;
	/**
	 * The same list as modellist, set only after a successful load; the marker and node screens
	 * receive null if they are opened before that.
	 */
	private Serializable serializablelist;
	LinearLayout.LayoutParams childLayoutParams,lm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuhuainfo);
		context = this;
		super.setHeaderView();
		
		
		headerview.addToolsButton(R.id.btn_comment, R.drawable.tools_comment);
		headerview.addToolsButton(R.id.btn_Share, R.drawable.tools_share);
		
		headerview.setOnToolsItemClickListener(headertoolsitemclicklistener);

		// One bundle reused for every marker click; btn_Click clears it before refilling.
		this.markerbundle = new Bundle();
		
		myimageloader = new LiudaImageLoader();
		myimageloader.getDisplayImageOptions(300);
		mylistview = (TuhuaInfoListView) findViewById(R.id.mylistview);

		travelsapi = new TravelsAPI(context);
		travel_id = getIntent().getStringExtra("travel_id");
		travel_title = getIntent().getStringExtra("travel_title");

		msglayout = (LinearLayout) findViewById(R.id.msglayout);
		msgview =(TextView) findViewById(R.id.msgview);
		
		// getInt returns 0 when the "touid" key is absent, so the profile link would then carry
		// uid 0.
		touid = this.getIntent().getExtras().getInt("touid");
		username = this.getIntent().getExtras().getString("username");

		travel_description = getIntent().getStringExtra("travel_description");
		travel_defaultimage = getIntent()
				.getStringExtra("travel_defaultimage");
		citylist = getIntent().getStringExtra("citylist");
		usericon = getIntent().getStringExtra("usericon");
		tuanid = getIntent().getStringExtra("tuanid");
		product_title = getIntent().getStringExtra("product_title");
		product_url = getIntent().getStringExtra("product_url");
		supplier_name = getIntent().getStringExtra("supplier_name");
		share_url = getIntent().getStringExtra("share_url");
		lat = getIntent().getStringExtra("lat");
		lon = getIntent().getStringExtra("lon");
		zoom = getIntent().getStringExtra("zoom");

		usermodel = ExecSql.getExecSql(context).getUserInfo();
		// A null usermodel means no stored login; it leaves uid at 0 and makes comment() and
		// likeAdd send the user to LoginActivity.
		if (usermodel != null) {
			uid = usermodel.getUid() == 0 ? 0 : usermodel.getUid();
		}

		// This may run before setHeader(). myhandler was created on the main thread, so
		// handleMessage only runs after onCreate returns, and by then travelheaderview, photocountview
		// and footerview exist.
		loadData();
		
		// 设置header view
		inflater = LayoutInflater.from(context);
		setHeader();
		footerview = (LinearLayout) inflater.inflate(R.layout.travel_footer,
				null);

		footertuan = (TextView) footerview.findViewById(R.id.textview);
		
		// The footer link is built even when product_url is missing; in that case the check below
		// hides the text view, but the footer is still added under the list.
		String html = "游记来自：" + supplier_name + "\n<br/>";
		CharSequence charSequence = Html.fromHtml(html + " <a href='"+product_url +"'>"+product_title+"</a>");
		footertuan.setText(charSequence);
		footertuan.setMovementMethod(LinkMovementMethod.getInstance());

		if (product_url == null || product_url.equals("")) {
			footertuan.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set to 1 on the first failed request and never reset, so only the first failing load in this
	 * activity's life waits and retries; a later refresh makes a single request.
	 */
	private int requestcount=0;
	
	/**
	 * Does nothing when travel_id is null, so no dialog appears and the list keeps its layout
	 * state. The progress dialog is shown after the thread starts, but myhandler cannot run before
	 * this method returns on the main thread, so pd is always set when handleMessage dismisses it.
	 */
	private void loadData() {
		if (travel_id != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Sends the screen width in pixels as text, with null as the third argument.
					baseapi = travelsapi.getTuhuaInfo(travel_id,new String(MyScreenUtils.widthPixels+""),null, uid);
					
					// retry once after a short pause if the first request failed
					if (!baseapi.ResultOK() && requestcount==0)
					{
						requestcount=1;
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						baseapi = travelsapi.getTuhuaInfo(travel_id,new String(MyScreenUtils.widthPixels+""),null, uid);
					}
					
					// Only a successful result replaces modellist; after a failed refresh the list
					// from an earlier load stays in place.
					if (baseapi.ResultOK()) {
						modellist = (List<TuhuaInfo_Model>) baseapi
								.getResultData();
					}
					// The message carries no payload; the handler reads the result from modellist.
					Message msg = myhandler.obtainMessage();
					myhandler.sendMessage(msg);

				}
			}).start();
			pd = ProgressDialog.show(context,
					getResources().getString(R.string.message_title),
					getResources().getString(R.string.message_info));
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, which is the main
	 * thread here, so UI work in handleMessage is allowed.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();

			if (modellist != null && modellist.size() > 0) {
				msglayout.setVisibility(LinearLayout.GONE);
				mylistview.setVisibility(View.VISIBLE);
				
				tuhuainfoadapter = new TuhuaInfoAdapter(context, modellist,viewitemclicklistener);
				
				// Day and photo totals come from the adapter, e.g. dayCount 3 and photoCount 25
				// give "3天25图".
				photocountview.setText(tuhuainfoadapter.dayCount +"天"+tuhuainfoadapter.photoCount +"图");
				
				// Header and footer are attached before setAdapter, so the first adapter row sits
				// below the journal header.
				mylistview.addHeaderView(travelheaderview);
				mylistview.addFooterView(footerview);
				mylistview.setAdapter(tuhuainfoadapter);				
				
				serializablelist = (Serializable) modellist;
				
			} else {
				msglayout.setVisibility(LinearLayout.VISIBLE);
				mylistview.setVisibility(View.GONE);
			}
		}
	};

	private HeaderView.ToolsBarItemClickListener headertoolsitemclicklistener = new HeaderView.ToolsBarItemClickListener() {

		@Override
		public void onItemClick(View v, int position, int id) {
			// Dispatches on the clicked view's id, which HeaderView is given by addToolsButton in
			// onCreate; position and id are ignored.
			switch(v.getId())
			{
			case R.id.btn_comment:
				comment();
				break;
			case R.id.btn_Share:
				shareTravel();
				break;
			default:break;
			}
		}
		
	};
	
	private Bundle markerbundle;

	/* 设置头部view* */
	private void setHeader() {
		travelheaderview = (LinearLayout) inflater.inflate(R.layout.travel_header,
				null);
		defaultimgview = (ImageView) travelheaderview.findViewById(R.id.imageview);

		usericonview = (ImageView) travelheaderview.findViewById(R.id.usericon);
		titleview = (TextView) travelheaderview.findViewById(R.id.traveltit);
		descriptionview = (TextView) travelheaderview
				.findViewById(R.id.travel_description);
		titleview = (TextView) travelheaderview.findViewById(R.id.traveltit);
		citylistview = (TextView) travelheaderview.findViewById(R.id.travel_citylist);
		photocountview = (TextView) travelheaderview.findViewById(R.id.travel_daycount);
		
		titleview.setText(travel_title);

		if (travel_description != null && !travel_description.equals("")&& ! travel_description.equals("null")) {
			descriptionview.setText(travel_description);
		}else{
			descriptionview.setVisibility(View.GONE);
		}
		
		citylistview.setText(citylist);

		myimageloader.setImageRound(usericon, usericonview);
		// The blurred cover image loads only for a non-empty URL, while the round user icon is
		// requested whatever usericon holds.
		if (travel_defaultimage != null && !"".equals(travel_defaultimage))
			myimageloader.setImage_Dim(defaultimgview, travel_defaultimage);

		usericonview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SpaceActivity.class);
				intent.putExtra("uid", touid);
				intent.putExtra("username", username);
				intent.putExtra("index", 0);
				startActivity(intent);
			}
		});
	}

	public void btn_Click(View v) {
		switch(v.getId())
		{
		case R.id.travel_description:
			Intent intent = new Intent(context, TravelDescriptionView.class);
			intent.putExtra("desc", travel_description);
			startActivity(intent);
			break;
		case R.id.travel_marker:
			
			// Cleared first so a repeat click sends only the current list and map position.
			this.markerbundle.clear();
			markerbundle.putSerializable("list", serializablelist);
			markerbundle.putString("lat", lat);
			markerbundle.putString("lon", lon);
			markerbundle.putString("zoom", zoom);
			
			Intent m_intent = new Intent(context, Travel_Markers.class);
			m_intent.putExtras(markerbundle);  //传递marker值
			v.getContext().startActivity(m_intent);
			
			break;
		// A refresh reruns loadData, which shows the dialog again and, on success, builds a new
		// adapter.
		case R.id.btn_Refresh:
			loadData();
			break;
		}

	}

	private TuhuaInfoAdapter.OnViewItemClickLisenter viewitemclicklistener = new TuhuaInfoAdapter.OnViewItemClickLisenter(){

		@Override
		public void ItemClick(View v, int type,int index,Object obj) {
			
			// Type codes: 0 and 1 open the node switcher at position index. 2 and 3 comment on a
			// node ("3") or an image ("4"). 6 and 7 toggle a like on a node or an image.
			switch(type)
			{
			case TuhuaInfoAdapter.ITEM_DESC_COMMENT:
				gotocomment(v, "3", obj);
				break;
			case TuhuaInfoAdapter.ITEM_IMG_COMMENT:
				gotocomment(v, "4", obj);
				break;
			case TuhuaInfoAdapter.ITEM_DESC_LIKE:
				likeAdd(v, "3", obj);
				break;
			case TuhuaInfoAdapter.ITEM_IMG_LIKE:
				likeAdd(v, "4", obj);
				break;
			case TuhuaInfoAdapter.ITEM_DESC:
			case TuhuaInfoAdapter.ITEM_IMG:
				// index is a position in serializablelist, which the node viewer receives together
				// with the author's touid.
				Intent intent = new Intent(v.getContext(), NodeSwicherActivite.class);
				Bundle mybundle = new Bundle();
				mybundle.putInt("index", index);
				mybundle.putSerializable("list", serializablelist);
				mybundle.putInt("touid", touid);
				intent.putExtras(mybundle);
				startActivity(intent);
				break;
			}
			
			
		}
		
	};

	/* 从item 点击评论按钮 */
	private void gotocomment(View v,String type,Object obj) {
		
		if (usermodel == null) 
		{
			this.intent = new Intent(context,LoginActivity.class);
			this.intent.putExtra("cls", "");
			context.startActivity(this.intent);
			return;
		}

		mybundle = new Bundle();
		mybundle.putString("type", type);

		if (type.equals("3")){
			TuhuaInfo_Model nodemodel=(TuhuaInfo_Model) obj;
			mybundle.putInt("id", nodemodel.getId());		
			mybundle.putString("content", nodemodel.getDescription());
			mybundle.putString("title", nodemodel.getDescription());
			mybundle.putString("address", nodemodel.getAddress());
			mybundle.putString("time", nodemodel.getDate()+nodemodel.getHour());
		}else{
			TuhuaImage_Model imagemodel = (TuhuaImage_Model) obj;
			mybundle.putInt("id", imagemodel.getId());	
			mybundle.putString("image", imagemodel.getImage());
			mybundle.putString("content", imagemodel.getDescription());
			mybundle.putString("title", imagemodel.getDescription());
			mybundle.putString("address", v.getTag().toString());
			mybundle.putString("time", "");
		}
		
		// The "uid" key holds the journal author's id, not the signed-in user's.
		mybundle.putInt("uid", touid);

		intent = new Intent(context, comment_activity.class);
		intent.putExtras(mybundle);
		v.getContext().startActivity(intent);
	}
	
	/* 从item 点击赞按钮 */
	private void likeAdd(View v,String type,Object obj) {
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			context.startActivity(intent);
			return;
		}

		Boolean like = false;
		Resources res = v.getResources();
		int id = 0;
		int likecount=0;
		
		if (type.equals("3")){
			TuhuaInfo_Model nodemodel=(TuhuaInfo_Model) obj;
			id = nodemodel.getId();
			
			if (nodemodel.getLike()) {
				like = false;
				nodemodel.setLike(false);
				nodemodel.setLike_count(nodemodel.getLike_count() - 1 < 0 ? 0 : nodemodel.getLike_count() - 1);
			} else {
				like = true;
				nodemodel.setLike(true);
				nodemodel.setLike_count(nodemodel.getLike_count() + 1);
			}
			likecount = nodemodel.getLike_count();
		}else{
			TuhuaImage_Model imagemodel = (TuhuaImage_Model) obj;
			id = imagemodel.getId();
			
			if (imagemodel.getLike()) {
				like = false;
				imagemodel.setLike(false);
				imagemodel.setLike_count(imagemodel.getLike_count() - 1 < 0 ? 0 : imagemodel.getLike_count() - 1);
			} else {
				like = true;
				imagemodel.setLike(true);
				imagemodel.setLike_count(imagemodel.getLike_count() + 1);
			}
			likecount = imagemodel.getLike_count();
		}

		Drawable img_left;
		if (like) {
			img_left = res.getDrawable(R.drawable.icon_item_like_on);
			img_left.setBounds(0, 0, img_left.getMinimumWidth(),img_left.getMinimumHeight());
		} else {
			img_left = res.getDrawable(R.drawable.icon_item_like_off);
			img_left.setBounds(0, 0, img_left.getMinimumWidth(),img_left.getMinimumHeight());
		}

		((Button) v).setCompoundDrawables(img_left,null, null, null);
		((Button) v).setText(likecount + "");

		// Final copies let the anonymous Runnable capture the type and id.
		final String imgtype = type;
		final String imgid = id + "";

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user id for the request comes from UserModel.getUserModel(), not from the
				// usermodel field checked above.
				mapLike = Discovery.discovery_like(imgid, UserModel.getUserModel().getUid(), imgtype);
			}
		}).start();
	}
	

	/* 分享按钮 */
	private void shareTravel() {
		QuickShare quickshare = new QuickShare();
		quickshare.shareShow(context, share_url, travel_title,
				travel_defaultimage);
	}
	
	/**
	 * Comments on the whole journal with type "2". travel_id must be a decimal integer string, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	private void comment() {
		if (usermodel == null) 
		{
		this.intent = new Intent(context,LoginActivity.class);
		this.intent.putExtra("cls", "");
		startActivity(this.intent);
		return;
		}
		Intent commentintent = new Intent(context, comment_activity.class);

		mybundle = new Bundle();
		mybundle.putString("type", "2");
		mybundle.putInt("id", Integer.valueOf(travel_id));
		mybundle.putInt("uid", touid);
		mybundle.putString("image", travel_defaultimage);
		mybundle.putString("content",
				CharUtils.getInstance().ConvertString(this.travel_description));
		mybundle.putString("title",
				CharUtils.getInstance().ConvertString(travel_description));
		mybundle.putString("address",
				CharUtils.getInstance().ConvertString(citylist));
		mybundle.putString("time", "");

		commentintent.putExtras(mybundle);
		startActivity(commentintent);
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume, so after returning from LoginActivity the login checks see the
		// new user.
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with its window, e.g. when the screen is turned while a load is still
		// running; the load's later dismiss then finds it closed.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

}
