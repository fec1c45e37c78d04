/*
 * Adds a node to a local travel: a place, date, optional text and photos. onCreate reads the
 * current location into travelnode, then init takes the travel id, action and value from the
 * intent; value PZ hides the text box and opens TreavelPhotoAlbum at once. Photos come back
 * through onActivityResult, are moved or copied into the travel's images folder and shown in the
 * grid, and btn_del undoes all of that. The complete button saves the node through MyTravel, then
 * one image row per photo through TravelImagesAPI under the new local node id, and plays the stamp
 * animation, whose end closes the screen.
 */
package com.evmerio.app;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TravelImagesAPI;
import com.evmerio.Models.AddImage_Model;
import com.evmerio.Models.Location_Model;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.Bimp;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Utils.ImageUtils;
import com.evmerio.Utils.MyCalendar;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.Widgets.HeaderView;
import com.evmerio.Widgets.LineEditText;
import com.evmerio.Widgets.MaxLengthWatcher;
import com.evmerio.Widgets.myGridLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddTravelNode extends BaseActivity {
	private LocationManager location;
	private TextView addresstextview;
	private Bundle mybundle;
	private ImageView yinzhangview;
	private ImageView yinzhangicon;
	private ProgressDialog pd;
	private SimpleDateFormat dateformat;
	private Button btn_comment;
	private Button btn_ok;
	private LineEditText description;
	private String photoUri;
	private myGridLayout gridlayout;
	private View additem;
	private Context context;
	/**
	 * Extra keys read in init: MYACTION selects the mode, LOCALID the travel and MYVALUE the entry
	 * kind (DCYY or PZ).
	 */
	public static final String MYACTION = "action";
	/**
	 * Stays "addnode" when the activity is started without extras; otherwise init replaces it with
	 * the MYACTION extra, and any other value skips saving on complete.
	 */
	private String action = "addnode";
	private AddImage_Model imageitem;
	private String localtravelid;
	private Travel_Model travelmodel;
	private Animation alphaAnimation = null;
	private Animation scaleAnimation = null;
	private MyTravel mytravel;
	private TravelNode_Model travelnode;
	/**
	 * True only while the album opened automatically for PZ is pending, so a cancel there closes
	 * the screen; the add tile resets it so a later cancel keeps the screen open.
	 */
	private Boolean closeActivity = false;
	private TravelImagesAPI imageapi;
	private Location_Model locationmodel;
	private LinearLayout mylayout;
	public static final String LOCALID = "localtravelid";
	/**
	 * Photos shown in the grid, in order; add_TravelNode writes one image row per entry.
	 */
	private List<AddImage_Model> imagemodel_list;
	private List<String> myphotolist;
	private String id;
	public static final String MYVALUE = "value";
	// 拍照 request 值
	static final int CAMERA_REQUESTCODE = 1;
	// DATE_ACTIVITY 请求码
	static final int DATE_REQUESTCODE = 2;
	// TIME_ACTIVITY 请求码
	static final int TIME_REQUESTCODE = 3;
	// POSITION_ACTIVITY 请求码
	static final int POINT_REQUESTCODE = 4;
	/**
	 * Fixed type and like count written into every node by add_TravelNode.
	 */
	private String typ = "1";
	private String likecount = "0";
	// 点评
	public static final String DCYY = "DCYY";
	// 拍照
	public static final String PZ = "PZ";
	private String sort = "";
	private String descriptionstr;
	private LinearLayout playout;

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtravlenode);
		this.context = this;
		super.setHeaderView();
		headerview.setActivityTitle("到此一游");
		headerview.addToolsButton(R.id.toprightbutton,R.drawable.icon_header_complete);
		headerview.setOnToolsItemClickListener(toolsbaritemclicklistener);
		travelnode = new TravelNode_Model();
		imagemodel_list = new ArrayList<AddImage_Model>();
		travelnode.setCate_id("1");
		travelnode.setZoom("13");
		this.location = LocationManager.getInstance(context);
		try {
			// Location is read synchronously before any view is set up; if it throws, latitude,
			// longitude and address stay unset on travelnode.
			this.location.getlocation();
			// A null coordinate is stored as "0"; otherwise the value is turned into a string by
			// concatenation.
			travelnode.setLatitude((location.lat==null?"0":location.lat)+"");
			travelnode.setLongitude((location.lon==null?"0":location.lon)+"");
			travelnode.setAddress((location.strAddress));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mytravel = new MyTravel(context);
		this.imageapi = TravelImagesAPI.getInstance(context);
				
		// Views must exist before init, which writes the address into addresstextview and may hide
		// btn_comment or description.
		initView();
		mybundle = this.getIntent().getExtras();
		init();
	}

	private void initView() {
		yinzhangview = (ImageView) findViewById(R.id.yinzhangview);
		yinzhangicon = (ImageView) findViewById(R.id.yinzhangicon);
		btn_ok = (Button) findViewById(R.id.btn_OK);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		addresstextview = (TextView) findViewById(R.id.textview);
		description = (LineEditText) findViewById(R.id.edit_content);
		gridlayout = (myGridLayout) findViewById(R.id.photolayout);
		this.mylayout = (LinearLayout) findViewById(R.id.mylayout);
		this.playout = (LinearLayout) findViewById(R.id.layout);
		description.addTextChangedListener(new MaxLengthWatcher(1000,description));
	}

	private void init() {
		if (mybundle != null) {
			localtravelid = this.getIntent().getStringExtra(LOCALID);
			// finish() only schedules the close, so the rest of init still runs after this toast.
			if(localtravelid==null||localtravelid.equals("")){
				CustomToast("传值错误",Toast.LENGTH_LONG);
				finish();
			}
			// When extras exist, MYACTION must be present, and in addnode mode MYVALUE too, since
			// equals is called on them directly.
			action = this.getIntent().getStringExtra(MYACTION);
			if (action.equals("addnode")) {
				// Date and time are kept as separate "yyyy-MM-dd" and "HH:mm" strings;
				// add_TravelNode joins them with a space to compute the sort key.
				dateformat = new SimpleDateFormat("yyyy-MM-dd");
				Date mydate = new Date();
				travelnode.setDate(dateformat.format(mydate));
				dateformat = new SimpleDateFormat("HH:mm");
				travelnode.setHour(dateformat.format(mydate));
				// Address parts come from the LocationManager snapshot; a result from
				// ChangeLocation later overwrites all of them.
				travelnode.setCountry(location.country);
				travelnode.setCity(location.city);
				travelnode.setDistrict(location.District);
				travelnode.setStreet(location.route);
				travelnode.setStreetnumber(location.streetNumber);
				travelnode.setAddress(location.strAddress);
				setAddress(travelnode.getAddress());
				if (this.getIntent().getStringExtra(MYVALUE).equals(DCYY)) {
					btn_comment.setVisibility(View.GONE);
				}
				if (this.getIntent().getStringExtra(MYVALUE).equals(PZ)) {
					this.description.setVisibility(View.GONE);
					// PZ opens the album straight away and marks that a cancel should close the
					// screen.
					closeActivity = true;
					Intent cameraintent = new Intent(context,TreavelPhotoAlbum.class);
					startActivityForResult(cameraintent, CAMERA_REQUESTCODE);
				}
			}
			if (localtravelid != null) {
				// The travel row is needed later by addPhoto, which reads its travel_id.
				travelmodel = mytravel.get_Travel("id=" + localtravelid);
			}
			// Bimp is used through static members, so it is reset here before gotoAddPhoto appends
			// to Bimp.drr.
			Bimp.clear();
			Bimp.act_bool = false;
		}
		this.gridlayout.onAddImage(new myGridLayout.AddImageListener() {
			@Override
			public void addImage() {
				closeActivity = false;
				Intent cameraintent = new Intent(context,TreavelPhotoAlbum.class);
				startActivityForResult(cameraintent, CAMERA_REQUESTCODE);
			}
		});
		this.gridlayout.setOnItemClickListener(new myGridLayout.ItemClickListener() {
			@Override
			public void onItemClick(View v, int position, int id) {

			}
		});
		this.gridlayout.setOnItemLongClickListener(new myGridLayout.ItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View v) {
				// The loop stops before the last child; a long press shows the delete buttons on
				// the children before it and disables the add tile.
				for(int i=0;i<gridlayout.getChildCount()-1;i++){
					 View delview  = gridlayout.getChildAt(i).findViewById(R.id.btn_del);
					 delview.setVisibility(View.VISIBLE);
				}
				gridlayout.additem.setClickable(false);
				return true;
			}
		});
		this.gridlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain tap on the grid reverses the long-press state.
				for(int i=0;i<gridlayout.getChildCount()-1;i++){
					 View delview  = gridlayout.getChildAt(i).findViewById(R.id.btn_del);
					 delview.setVisibility(View.GONE);
				}
				gridlayout.additem.setClickable(true);
			}
		});
	}

	//单张拍照保存，活动保存
	private void gotoAddPhoto() {
		String filename = FileUtils.getInstance().getFileName(photoUri);
		// The captured file keeps its name and is moved, not copied, into the travel's images
		// folder, the one AddTravel creates under the travel's local id.
		String imgpath = FileUtils.getInstance().getSDPATH() + "evmerio"+ "/" + "travels" + "/" + this.localtravelid+ "/images/";
		FileUtils.getInstance().moveFile(photoUri, imgpath);
		imageitem = new AddImage_Model();
		imageitem.setImageName(filename);
		imageitem.setImagePath(imgpath);
		imagemodel_list.add(imageitem);
		showPhoto(imageitem);
		// Only single captures are recorded in Bimp.drr; btn_del removes the same path string.
		Bimp.drr.add(imgpath+filename);
	}
	
	//多张图片保存
	private void gotoAddPhoto(List<String> list) {
		if (list != null) {
			for (String photopath : list) {
				ImageUtils.getInstance().getImageName(photopath);
				// The extension is kept for the new name built below.
				String extendname = ImageUtils.getInstance().getImageTypeName(photopath);
				FileUtils.getInstance().getFileName(photopath);
				String imgpath = FileUtils.getInstance().getSDPATH() + "evmerio" + "/" + "travels" + "/"
					+ this.localtravelid + "/" + "images/";
				Date mydate = new Date();
				// The new name is the current time, the count of photos added so far and the
				// extension, e.g. 1234567, 2 and ".jpg" give "1234567_2.jpg", so photos copied in
				// the same millisecond keep their own files. The photo is copied, so the source
				// file stays where it was.
				String newphotoname = mydate.getTime() + "_" + imagemodel_list.size() + extendname;
				FileUtils.getInstance().copyFile(photopath, imgpath + newphotoname);
				imageitem = new AddImage_Model();
				imageitem.setImageName(newphotoname);
				imageitem.setImagePath(imgpath);
				imagemodel_list.add(imageitem);
				showPhoto(imageitem);
			}
		}
	}

	private void showPhoto(AddImage_Model imagemodel) {
		// Each photo gets its own item view. The image view is tagged with its model and the
		// delete button with the item view, which is how btn_del finds both.
		additem = LayoutInflater.from(context).inflate(R.layout.photoitem, null);
		ImageView imageview = (ImageView) ViewHolder.get(additem, R.id.imageview);
		imageview.setTag(imagemodel);
		ImageButton delbtn = (ImageButton) ViewHolder.get(additem, R.id.btn_del);
		delbtn.setTag(additem);
		ImageLoader.getInstance().displayImage("file://" + imagemodel.getImagePath() + imagemodel.getImageName(), imageview);
		gridlayout.addItem(additem);
	}
	//保存图片到数据库
	private void addPhoto(List<AddImage_Model> imagelist,String localnodeid) {
		// One row per grid photo: cover and status "0", remote node and image ids empty, linked by
		// the local travel id and the local node id just returned by add_travelNode; travelmodel
		// must be non-null here.
		for (AddImage_Model item : imagelist) {
			TravelImages_Model imagemodel = new TravelImages_Model();
			imagemodel.setFilepath("file://" + item.getImagePath() + item.getImageName());
			imagemodel.setSize(ImageUtils.imageSize+"");
			imagemodel.setIs_cover("0");
			imagemodel.setUid("");
			imagemodel.setTravel_id(travelmodel.getTravel_id());
			imagemodel.setLocaltravelid(localtravelid);
			imagemodel.setStatus("0");
			imagemodel.setNodeid("");
			imagemodel.setLocalnodeid(localnodeid);
			imagemodel.setImageid("");
			imagemodel.setDescription("");
			imageapi.addTravelImage(imagemodel);
		}
	}

	private void anm() {
		// Scale and a fade from fully transparent to opaque run together for 500 ms on the stamp
		// view, which becomes visible as they start.
		scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_anim2);
		alphaAnimation = new AlphaAnimation(0, 1);
		AnimationSet s = new AnimationSet(true);
		s.addAnimation(scaleAnimation);
		s.addAnimation(alphaAnimation);
		s.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				yinzhangview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The screen closes only when the stamp animation ends, not when the save
				// completes.
				finish();
			}
		});
		s.setDuration(500);
		yinzhangview.startAnimation(s);
	}

	@SuppressWarnings("deprecation")
	public void btn_Click(View v) {
		switch (v.getId()) {
		case R.id.map:
			CustomToast("单击", Toast.LENGTH_LONG);
			break;
		case R.id.btn_comment:
			description.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
			break;
		case R.id.btn_del:
			// The tag chain set in showPhoto leads from the delete button to its item view, and
			// from that item's image view to the model. The item is removed from Bimp.drr, the
			// list, the grid and the disk; removing a path absent from Bimp.drr, as for album
			// photos, just returns false.
			View myview = (View) v.getTag();
			View imageview=myview.findViewById(R.id.imageview);
			AddImage_Model mymodel = (AddImage_Model) imageview .getTag();
			Bimp.drr.remove(mymodel.getImagePath()+mymodel.getImageName());
			imagemodel_list.remove(mymodel);
			gridlayout.RemoveView(myview);
			FileUtils.getInstance().delFile(mymodel.getImagePath()+mymodel.getImageName());
			break;
		case R.id.btn_postion:
			// The current point and zoom go to ChangeLocation in mybundle, so the original extras
			// travel with them; a new bundle is made if there were none.
			Intent intent = new Intent(context, ChangeLocation.class);
			if (mybundle == null) {
				mybundle = new Bundle();
			}
			mybundle.putString("lat", travelnode.getLatitude());
			mybundle.putString("lon", travelnode.getLongitude());
			mybundle.putString("zoom", travelnode.getZoom());
			intent.putExtras(mybundle);
			startActivityForResult(intent, POINT_REQUESTCODE);
			break;
		}
	}

	// 设置地址
	private void setAddress(String addresstext) {
		addresstextview.setText(addresstext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is -1; anything else is treated as a cancel.
		if (resultCode== RESULT_OK) {//-1
			switch (requestCode) {
			case CAMERA_REQUESTCODE:
				// The album result can carry a single capture under photoUri, a selection under
				// photolist, or both; each key present is handled.
				if(data.getExtras().containsKey("photoUri")){
					photoUri = data.getStringExtra("photoUri");
					gotoAddPhoto();
				}
				if(data.getExtras().containsKey("photolist")){
					myphotolist = data.getStringArrayListExtra("photolist");
					gotoAddPhoto(myphotolist);
				}
				break;
			case POINT_REQUESTCODE:
				// The returned longitude is read under "lng", while the outgoing bundle uses
				// "lon". Every location field is replaced, with null for any key the result lacks.
				travelnode.setLatitude(data.getExtras().getString("lat"));
				travelnode.setLongitude(data.getExtras().getString("lng"));
				travelnode.setZoom(data.getExtras().getString("zoom"));
				travelnode.setCountry(data.getExtras().getString("country"));
				travelnode.setCity(data.getExtras().getString("city"));
				travelnode.setAddress(data.getExtras().getString("address"));
				travelnode.setDistrict(data.getExtras().getString("district"));
				travelnode.setStreet(data.getExtras().getString("street"));
				travelnode.setStreetnumber(data.getExtras().getString("streetnumber"));
				setAddress(travelnode.getAddress());
				break;
			}
		} else {
			// A cancel closes the screen only for the album opened automatically in PZ mode.
			if (requestCode == CAMERA_REQUESTCODE&&closeActivity) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private HeaderView.ToolsBarItemClickListener toolsbaritemclicklistener = new HeaderView.ToolsBarItemClickListener() {
		@Override
		public void onItemClick(View v, int position, int id) {
			switch (v.getId()) {
			case R.id.toprightbutton:
				// Only addnode mode saves; the animation runs in every mode and closes the screen
				// when it ends.
				if (action.equals("addnode")) {
					add_TravelNode();
				}
				anm();
				break;
			}
		}
	};

	private void add_TravelNode() {
		descriptionstr = description.getText().toString();
		travelnode.setPid(this.localtravelid);
		travelnode.setDescription(descriptionstr);
		travelnode.setLike_count(likecount);
		travelnode.setType(typ);
		// The sort key is the node's date and hour in seconds, so a parse result of 1700000123000
		// ms becomes "1700000123".
		travelnode.setSort(MyCalendar.getStringToDate(travelnode.getDate()+" "+travelnode.getHour())/1000+"");
		travelnode.setNodestatus("0");
		// add_travelNode returns the new local node id, which links the image rows written next,
		// so the node must be saved first.
		String localnodeid=String.valueOf(mytravel.add_travelNode(travelnode));
		addPhoto(imagemodel_list,localnodeid);
		Intent intent = new Intent();
		// RESULT_OK with an empty intent tells the caller a node was added.
		setResult(RESULT_OK, intent);
	}
}
