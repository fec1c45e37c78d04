/*
 * Shows a swipeable sequence of travel-node pages. onCreate flattens the serialized "list" extra
 * into NodeSwicher pages, one text page per node followed by one image page per attached image,
 * and opens the pager at the page whose id matches the "index" extra. showPage fills the date,
 * address and attraction fields from the node that owns the current page and points the
 * nodeswicher field at that page; the like and comment buttons act on that page. Liking flips the
 * model's flag and count locally and sends the change from a background thread, and commenting
 * hands a bundle to comment_activity. Both send the user to login when no user is stored.
 */
package com.evmerio.app;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.viewPagerAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.TuhuaImage_Model;
import com.evmerio.Models.TuhuaInfo_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.CharUtils;
import com.evmerio.Utils.LiudaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NodeSwicherActivite extends BaseActivity {
	/**
	 * Pages in pager order. Each one is a NodeSwicher, which showPage and the id search cast to.
	 */
	private List<View> list = null;
	private ViewPager viewpager;
	private LiudaImageLoader imageloader;
	private ImageButton likeview,commentview;
	private TextView dateview,addressview,attraction_title,attraction_desc;
	/**
	 * Holds the page currently shown. It also serves as a scratch variable while onCreate builds
	 * pages, and showPage then reassigns it.
	 */
	private NodeSwicher nodeswicher;
	private TuhuaInfo_Model tuhuanode;
	private List<TuhuaInfo_Model> listObj;
	private Bundle mybundle;
	/**
	 * selectindex is the id read from the "index" extra, not a position. step is the list position
	 * found for it, and it stays 0 when no page matches.
	 */
	private int selectindex =0,step = 0;
	private TuhuaImage_Model imagemodel;
	private UserModel usermodel;
	/**
	 * Like icon chosen by setLikeIcon; showPage applies it to the like button.
	 */
	private Drawable img_left;
	private Resources res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nodeswicheractivite);
		this.context =this;
		res = context.getResources();
		viewpager = (ViewPager) findViewById(R.id.myviewpager);
		dateview =(TextView) findViewById(R.id.travel_node_datetime);
		likeview =(ImageButton)findViewById( R.id.btn_Like);
		commentview = (ImageButton)findViewById( R.id.btn_comment);
		addressview = (TextView) findViewById(R.id.node_location);
		attraction_title = (TextView) findViewById(R.id.attraction_title);
		attraction_desc = (TextView) findViewById(R.id.attraction_desc);
		imageloader = LiudaImageLoader.getInstance();
		// This is null when no user is stored. onResume reloads it so a login done in another
		// screen counts on return.
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		list = new ArrayList<View>();
		selectindex = this.getIntent().getIntExtra("index",0);
		likeview.setOnClickListener(onbtnclicklistener);
		commentview.setOnClickListener(onbtnclicklistener);
		listObj = ( ArrayList<TuhuaInfo_Model>)this.getIntent().getSerializableExtra("list");
		if (listObj != null) {
			// The node page gets type "3" and its position in listObj, and each image page after
			// it gets type "4" and the same nodeindex, so showPage can find the owning node.
			// Example: two nodes with two and zero images give pages [n0, i0a, i0b, n1] with
			// nodeindex [0, 0, 0, 1].
			for (int i = 0; i < listObj.size(); i++) {
				tuhuanode = listObj.get(i);
				// A null URL forces the text-only layout for the node page.
				nodeswicher = new NodeSwicher(context,
						tuhuanode.getDescription(), null, listObj.get(i)
								.getNodeid());
				nodeswicher.addOBJ(tuhuanode);
				nodeswicher.liked = tuhuanode.getLike();
				nodeswicher.like_count = tuhuanode.getLike_count();
				nodeswicher.nodetype ="3";
				list.add(nodeswicher);
				nodeswicher.nodeindex = i;
				if (tuhuanode.getImagelist() != null) {
					for (TuhuaImage_Model item : tuhuanode.getImagelist()) {
						nodeswicher = new NodeSwicher(context,
								item.getDescription(), item.getImage(),
								item.getId());
						nodeswicher.addOBJ(item);
						nodeswicher.liked = item.getLike();
						nodeswicher.like_count = item.getLike_count();
						nodeswicher.nodetype ="4";
						list.add(nodeswicher);
						nodeswicher.nodeindex = i;
					}
				}
			}
			
		}
		// Node ids and image ids go through the same comparison, so the first page in list order
		// whose id equals selectindex wins.
		for (int i = 0; i < list.size(); i++) {
			if(((NodeSwicher)list.get(i)).id == selectindex){
				step = i;
				break;
			}
		}
		viewpager.setAdapter(new viewPagerAdapter(list));
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewpager.setCurrentItem(step);
		// The fields are filled directly, because opening on the page the pager already shows
		// (step 0) does not call onPageSelected. With no pages they stay empty.
		if (list.size() > 0)
			showPage(step);
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int index) {
			showPage(index);
		}
	}

	/**
	 * Requires idx within list. The node is read through nodeindex, so image pages show their
	 * owning node's date, address and attraction.
	 */
	private void showPage(int idx) {
		nodeswicher = (NodeSwicher) list.get(idx);
		setLikeIcon( nodeswicher.liked);
		likeview.setImageDrawable(img_left);
		tuhuanode = listObj.get(nodeswicher.nodeindex);
		dateview.setText(getText(tuhuanode.getDate()));
		addressview.setText(getText(tuhuanode.getAddress()));
		// Without an attraction both fields are blanked, so text from the previously shown node
		// does not remain.
		if(tuhuanode.getAttraction()!=null){
			attraction_title.setText(tuhuanode.getAttraction().getName());
			attraction_desc.setText(CharUtils.getInstance().ConvertString(tuhuanode.getAttraction().getDescription()));
		}
		else{
			attraction_title.setText("");
			attraction_desc.setText("");
		}


	}
	
	/**
	 * Returns the trimmed toString of v, or "" for null. A whitespace-only value also yields "".
	 */
	private String getText(Object v){
		if(v!=null){
			if (!v.toString().trim().equals(""))
				return v.toString().trim() ;
			else
				return "";
		}else{
			return "";
		}
	}
	private View.OnClickListener onbtnclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no pages there is nothing to comment on or like.
			if (nodeswicher == null)
				return;
			switch (v.getId()) {
			case R.id.btn_comment:
				// nodeswicher is the page last shown through showPage.
				gotocomment(v,nodeswicher.nodetype,nodeswicher.getOBJ());
				break;
			case R.id.btn_Like:
				likeAdd(v,nodeswicher.nodetype,nodeswicher.getOBJ());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Type "3" treats obj as a node and sends its date joined with its hour as the time. Any other
	 * type treats obj as an image, takes the address of the current page's node and sends an empty
	 * time. The uid comes from the "touid" extra and defaults to 0.
	 */
	private void gotocomment(View v,String type,Object obj) {
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			context.startActivity(intent);
		} else {
			mybundle = new Bundle();
			mybundle.putString("type", type);
			if(type.equals("3")){
				TuhuaInfo_Model nodemodel =(TuhuaInfo_Model) obj;
				mybundle.putString("id", nodemodel.getId()+"");
				mybundle.putString("content", nodemodel.getDescription());
				mybundle.putString("title", nodemodel.getDescription());
				mybundle.putString("address", nodemodel.getAddress());
				mybundle.putString("time", String.valueOf(nodemodel.getDate()) + nodemodel.getHour());	
			}
			else{
				TuhuaImage_Model imagemodel =  (TuhuaImage_Model)obj;
				mybundle.putString("id", imagemodel.getId()+"");
				mybundle.putString("image", imagemodel.getImage());
				mybundle.putString("content", imagemodel.getDescription());
				mybundle.putString("title", imagemodel.getDescription());
				mybundle.putString("address", listObj.get(nodeswicher.nodeindex).getAddress());
				mybundle.putString("time","");
			}
			mybundle.putString("uid", getIntent().getIntExtra("touid", 0) + "");
			intent = new Intent(context, comment_activity.class);
			intent.putExtras(mybundle);
			v.getContext().startActivity(intent);
		}
	}
	
	
	/**
	 * The like is toggled on the model object itself, and unliking never drops the count below
	 * zero. Example: unliking at count 0 stays 0, and liking at count 4 gives 5.
	 */
	private void likeAdd(View v,String type,Object obj) {
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			context.startActivity(intent);
		} else {
			final Resources res = v.getResources();
			int id =0;
			Boolean liked =false;
			if(type.equals("3")){
				TuhuaInfo_Model nodemodel =(TuhuaInfo_Model) obj;
				 id = nodemodel.getId();
				 if(nodemodel.getLike()){
					 nodemodel.setLike(false);
					 liked  =false;
					 nodemodel.setLike_count(nodemodel.getLike_count()-1 <0 ? 0 :  nodemodel.getLike_count()-1);
				 }else{
					 nodemodel.setLike(true);
				     liked =true;
				     nodemodel.setLike_count(nodemodel.getLike_count()+1);
				 }
			}
			else{
				TuhuaImage_Model imagemodel =  (TuhuaImage_Model)obj;
                 id =imagemodel.getId();
				 if(imagemodel.getLike()){
					 imagemodel.setLike(false);
					 liked  =false;
					 imagemodel.setLike_count(imagemodel.getLike_count()-1 <0 ? 0 : imagemodel.getLike_count()-1);
				 }else{
					 imagemodel.setLike(true);
				     liked = true;
				     imagemodel.setLike_count(imagemodel.getLike_count()+1);
				 }
			}
		     // showPage reads the page's own flag, not the model's. It must follow the model here,
		     // or the icon would revert when the page is shown again.
		     this.nodeswicher.liked =liked;
			if (liked) {
				res.getDrawable(R.drawable.icon_item_like_on);
				((ImageButton) v).setImageResource(R.drawable.icon_item_like_on);
			} else {
				res.getDrawable(R.drawable.icon_item_like_off);
				((ImageButton) v)
						.setImageResource(R.drawable.icon_item_like_off);
			}
			final  String imgtype =type;
			final String imgid = id+"";
			// The server call runs off the main thread and its result is not read, so the local
			// toggle stays whatever the request returns.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Discovery.discovery_like(imgid,UserModel.getUserModel().getUid(),imgtype);
				}
			}).start();

		}
	}
	
	/**
	 * Only img_left changes here, with bounds set to the drawable's minimum size; the caller
	 * applies it to the button.
	 */
	private void setLikeIcon(Boolean liked){
		if (liked) {
			img_left =res.getDrawable(R.drawable.icon_item_like_on);
            img_left.setBounds( 0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
		}else{
			img_left =res.getDrawable(R.drawable.icon_item_like_off);
            img_left.setBounds( 0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
		}
	}
	
	@Override
	protected void onResume() {
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		if (listObj != null)
			listObj.clear();
	}

}
