/*
 * Lets the user edit a point of a local trip: its description, date, hour, map position and
 * photos, then save it with a stamp animation. onCreate builds a TravelNode_Model with defaults
 * and the device location. init() then, for action "editnode", replaces that model with the stored
 * node and shows its stored photos. Photos picked or taken on this screen go into imagemodel_list
 * and the grid, and deletions are written to the image table right away. The header button calls
 * update_TravelNode() only for "editnode", which saves the node and writes image rows for the new
 * photos, and then anm() closes the screen.
 */
package com.evmerio.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import com.evmerio.Models.UserModel;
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

public class EditTravelNode extends BaseActivity {

    private LineEditText description = null;
    private String descriptionstr;
    /**
     * Written into the node as its type on every save; nothing on this screen changes it from "0".
     */
    private String typ = "0";
    private String likecount = "0";
    /**
     * Filled from the stored node in init(); update_TravelNode() works out a new sort key from the
     * date and hour instead of using this field.
     */
    private String sort = "";
    private Button date_btn = null;
    private Button time_btn = null;
    private String photoUri;
    private String id = null;
    private Button btn_ok = null;
    /**
     * Holds only photos added on this screen, which addPhoto() turns into image rows. Photos
     * loaded from storage in init() are shown in the grid but are not added here, so they are not
     * inserted again on save.
     */
    private List<AddImage_Model> imagemodel_list = null;
    private LocationManager location = null;
    private Location_Model locationmodel = null;
    private Travel_Model travelmodel = null;
    private TravelNode_Model travelnode = null;
    private MyTravel mytravel = null;
    private ImageView yinzhangview = null;
    /**
     * Stored image rows of the edited node, loaded in init() and kept apart from imagemodel_list.
     */
    private List<TravelImages_Model> imagemodellist = null;
    private Bundle mybundle = null;
    private UserModel usermodel = null;
    private AddImage_Model imageitem = null;
    private String localtravelid;
    private myGridLayout gridlayout = null;
    private TravelImagesAPI imageapi = null;
    /**
     * Request codes that onActivityResult uses to tell the album, date wheel, time wheel and
     * ChangeLocation results apart.
     */
    static final int CAMERA_REQUESTCODE = 1;
    static final int DATE_REQUESTCODE = 2;
    static final int TIME_REQUESTCODE = 3;
    static final int POINT_REQUESTCODE = 4;
    public static final String MYACTION = "action";
    public static final String MYVALUE = "value";
    public static final String PZ = "PZ";
    public static final String DCYY = "DCYY";
    public static final String LOCALID = "localtravelid";
    private SimpleDateFormat dateformat = null;
    private ProgressDialog pd = null;
    private Context context = null;
    /**
     * Stays "addnode" unless init() reads another value from the intent; only "editnode" loads a
     * stored node and saves on the header button.
     */
    private String action = "addnode";
    private String nodeid = null;
    private Animation alphaAnimation = null;
    private Animation scaleAnimation = null;
    private TextView addresstextview = null;
    /**
     * Checked when the album returns without RESULT_OK; addImage() sets it to false before opening
     * the album.
     */
    private Boolean closeActivity = false;
    private ImageView yinzhangicon = null;
    private View additem = null;
    private List<String> myphotolist = null;

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittravlenode);
        this.context = this;

        this.context = this;
        super.setHeaderView();
        headerview.setActivityTitle("到此一游");
        headerview.addToolsButton(R.id.toprightbutton,
                R.drawable.icon_header_complete);
        headerview.setOnToolsItemClickListener(toolsbaritemclicklistener);

        // The new node gets category "0" and zoom "13" as defaults; in edit mode init() replaces
        // the whole model with the stored node.
        travelnode = new TravelNode_Model();
        imagemodel_list = new ArrayList<AddImage_Model>();
        this.travelnode.setCate_id("0");
        this.travelnode.setZoom("13");
        this.location = LocationManager.getInstance(context);
        try {
            this.location.getlocation();
            // A null coordinate becomes the text "0" so the node always holds a number string; a
            // failure inside the location calls leaves the defaults in place and only prints the
            // trace.
            this.travelnode
                    .setLatitude((this.location.lat == null ? "0"
                            : this.location.lat) + "");
            this.travelnode
                    .setLongitude((this.location.lon == null ? "0"
                            : this.location.lon) + "");
            this.travelnode.setAddress(this.location.strAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mytravel = new MyTravel(context);
        this.imageapi = TravelImagesAPI.getInstance(context);
        this.usermodel = UserModel.getUserModel();
        this.yinzhangview = (ImageView) findViewById(R.id.yinzhangview);
        this.yinzhangicon = (ImageView) findViewById(R.id.yinzhangicon);
        this.btn_ok = (Button) findViewById(R.id.btn_OK);
        this.addresstextview = (TextView) findViewById(R.id.textview);
        this.date_btn = (Button) findViewById(R.id.date_btn);
        this.time_btn = (Button) findViewById(R.id.time_btn);
        this.description = (LineEditText) findViewById(R.id.edit_content);
        this.gridlayout = (myGridLayout) findViewById(R.id.photolayout);
        this.description.addTextChangedListener(new MaxLengthWatcher(500,
                description));

        // The intent extras decide the mode in init(); with no extras the screen stays in
        // "addnode" mode, and btn_postion later reuses this bundle to pass the position to
        // ChangeLocation.
        this.mybundle = this.getIntent().getExtras();
        init();

    }

    /**
     * 初始化
     */
    @SuppressLint("NewApi")
    private void init() {
        // In edit mode the intent must carry the trip id; an empty one shows a toast and closes
        // the screen before any listener is set.
        if (this.mybundle != null) {
            localtravelid = getIntent().getStringExtra(LOCALID);
            if (localtravelid == null || localtravelid.equals("")) {
                CustomToast("传值错误", Toast.LENGTH_LONG);
                // finish() only schedules the close, so init() stops here: the rest needs the id.
                finish();
                return;
            }
            action = getIntent().getStringExtra("action");
            if (action.equals("editnode")) {

                nodeid = getIntent().getStringExtra("id");
                // If no node is found for the id, the default model from onCreate stays in place
                // and the fields stay empty, but the photo query below still runs with that id.
                travelnode = mytravel.get_travelNode(nodeid);
                if (travelnode != null) {
                    description.setText(travelnode.getDescription());
                    description.setSelection(travelnode.getDescription()
                            .length());
                    date_btn.setText(travelnode.getDate());
                    time_btn.setText(travelnode.getHour());
                    sort = travelnode.getSort();
                    setAddress(travelnode.getAddress());
                }
                // The trip row is read by its escaped id; addPhoto() needs it later for the server
                // trip id.
                if (localtravelid != null) {
                    travelmodel = this.mytravel.get_Travel("id="
                            + DatabaseUtils.sqlEscapeString(this.localtravelid));
                }
                // The shared Bimp path list is emptied first, so it only holds this node's photos:
                // the loaded ones below and those added later by gotoAddPhoto().
                Bimp.clear();
                Bimp.act_bool = false;
                // Values are quoted with sqlEscapeString. Rows with status 2 are left out because
                // that status marks photos already deleted on this screen but not yet synced.
                this.imagemodellist = imageapi.getTravelImages("localtravelid="
                        + DatabaseUtils.sqlEscapeString(this.localtravelid)
                        + " and localnodeid="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(nodeid))
                        + " and status<>2");
                if (this.imagemodellist != null) {
                    for (TravelImages_Model item : imagemodellist) {
                        String filename = FileUtils.getInstance().getFileName(
                                item.getFilepath());
                        imageitem = new AddImage_Model();
                        imageitem.setModel(item);
                        imageitem.setImageName(filename);
                        imageitem.setImagePath(item.getFilepath()
                                .replace("file://", "").replace(filename, ""));
                        Bimp.drr.add(item.getFilepath());
                        // Each loaded item keeps its TravelImages_Model, which btn_del uses to
                        // delete the row or mark it as deleted.
                        showPhoto(imageitem);
                    }
                }

            }
        }
        // The add tile opens the photo album; its result arrives in onActivityResult under
        // CAMERA_REQUESTCODE.
        gridlayout.onAddImage(new myGridLayout.AddImageListener() {
            @Override
            public void addImage() {
                closeActivity = false;
                Intent cameraintent = new Intent(context,
                        TreavelPhotoAlbum.class);
                startActivityForResult(cameraintent, EditTravelNode.CAMERA_REQUESTCODE);
            }
        });
        gridlayout.setOnItemClickListener(new myGridLayout.ItemClickListener() {

            @Override
            public void onItemClick(View v, int position, int id) {

            }
        });
        gridlayout.setOnItemLongClickListener(new myGridLayout.ItemLongClickListener() {

            @Override
            public boolean onItemLongClick(View v) {
                // A long press shows the delete button on every grid child except the last one,
                // and makes the add tile ignore clicks until a plain click on the grid hides the
                // buttons again.
                for (int i = 0; i < gridlayout.getChildCount() - 1; i++) {
                    View delview = gridlayout.getChildAt(i).findViewById(
                            R.id.btn_del);
                    delview.setVisibility(View.VISIBLE);
                }
                gridlayout.additem.setClickable(false);
                return true;
            }
        });
        // A click on the grid undoes the long-press state: it hides the same delete buttons and
        // makes the add tile clickable again.
        gridlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < gridlayout.getChildCount() - 1; i++) {
                    View delview = gridlayout.getChildAt(i).findViewById(
                            R.id.btn_del);
                    delview.setVisibility(View.GONE);
                }
                gridlayout.additem.setClickable(true);
            }
        });
    }

    /**
     * 保存照片记录
     */
    private void addPhoto(List<AddImage_Model> imagelist) {
        for (AddImage_Model item : imagelist) {
            TravelImages_Model imagemodel = new TravelImages_Model();
            imagemodel.setFilepath("file://" + item.getImagePath()
                    + item.getImageName());
            imagemodel.setSize(ImageUtils.imageSize + "");
            imagemodel.setIs_cover("0");
            imagemodel.setUid("");
            // travelmodel is only loaded in init()'s edit branch, and this method is only reached
            // from update_TravelNode() on that same path.
            imagemodel.setTravel_id(travelmodel.getTravel_id());
            imagemodel.setLocaltravelid(localtravelid);
            imagemodel.setStatus("0");
            imagemodel.setNodeid("");
            imagemodel.setLocalnodeid(travelnode.getId());
            imagemodel.setImageid("");
            imagemodel.setDescription("");
            this.imageapi.addTravelImage(imagemodel);
        }
    }

    /**
     * 增加Gridview显示数据
     */
    private void gotoAddPhoto() {

        // 更改图片位置
        String filename = FileUtils.getInstance().getFileName(this.photoUri);
        // Target folder is <SD path>evmerio/travels/<localtravelid>/images/.
        String imgpath = FileUtils.getInstance().getSDPATH()
                + "evmerio" + "/" + "travels" + "/"
                + this.localtravelid + "/images/";
        // The camera file is moved, not copied, into the trip's image folder, so photoUri no
        // longer points to a file after this line.
        FileUtils.getInstance().moveFile(photoUri, imgpath);

        imageitem = new AddImage_Model();
        imageitem.setImageName(filename);
        imageitem.setImagePath(imgpath);
        this.imagemodel_list.add(imageitem);
        showPhoto(imageitem);
        // The moved photo's full path goes into the Bimp list, the same form btn_del removes.
        Bimp.drr.add(imgpath + filename);
    }

    /**
     * 增加Gridview显示数据
     */
    private void gotoAddPhoto(List<String> list) {
        // A null list adds nothing; each path is copied into the trip's image folder under a new
        // name and shown in the grid.
        if (list != null) {
            for (String photopath : list) {
                ImageUtils.getInstance().getImageName(photopath);
                String photoTypeName = ImageUtils.getInstance()
                        .getImageTypeName(photopath);
                FileUtils.getInstance().getFileName(photopath);
                // 复制图片到游记目录
                String imgpath = FileUtils.getInstance().getSDPATH()
                        + "evmerio" + "/" + "travels" + "/"
                        + this.localtravelid + "/images/";
                Date mydate = new Date();
                // The copy is renamed to the current time in milliseconds, the count of photos
                // added on this screen so far and the type name returned by getImageTypeName, so
                // photos copied in the same millisecond keep their own files. Unlike the camera
                // photo, the source file is left in place.
                String newphotoname = mydate.getTime() + "_" + this.imagemodel_list.size() + photoTypeName;
                FileUtils.getInstance().copyFile(photopath,
                        imgpath + newphotoname);
                imageitem = new AddImage_Model();
                imageitem.setImageName(newphotoname);
                imageitem.setImagePath(imgpath);
                this.imagemodel_list.add(imageitem);
                showPhoto(imageitem);
            }
        }
    }

    /**
     * 增加Gridview显示数据
     */
    private void showPhoto(AddImage_Model imagemodel) {
        // Inflates one grid cell per photo and links the parts through tags: the image view holds
        // the model and the delete button holds the whole cell, which is how btn_del finds both.
        additem = LayoutInflater.from(context).inflate(R.layout.photoitem,
                null);
        ImageView imageview = (ImageView) ViewHolder.get(additem,
                R.id.imageview);
        imageview.setTag(imagemodel);
        ImageButton delbtn = (ImageButton) ViewHolder.get(additem,
                R.id.btn_del);
        delbtn.setTag(additem);
        String s = imagemodel.getImagePath().contains("http:") ? imagemodel
                .getImagePath() : "file://" + imagemodel.getImagePath();
        ImageLoader.getInstance().displayImage(
                s + imagemodel.getImageName(), imageview);

        gridlayout.addItem(additem);
    }

    /**
     * 退出的时候动画
     */
    private void anm() {
        // Plays a scale and fade-in on the stamp image, which becomes visible when the animation
        // starts; finish() is only called when the animation ends, so the screen closes after the
        // 500 ms run.
        scaleAnimation = AnimationUtils
                .loadAnimation(context, R.anim.scale_anim2);
        alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                yinzhangview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
        animationSet.setDuration(500);

        yinzhangview.startAnimation(animationSet);
    }

    /**
     * 按钮事件
     * 
     * @param v
     */
    public void btn_Click(View v) {
        // Shared click handler for the screen's buttons and for each photo's delete button, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.map:
                CustomToast("单击", Toast.LENGTH_LONG);
                break;
            case R.id.date_btn: {
                Intent intent = new Intent(context, WheelViewDateActivity.class);
                startActivityForResult(intent, DATE_REQUESTCODE);
                break;
            }
            case R.id.time_btn: {
                Intent intent = new Intent(context, WheelViewTimeActivity.class);
                startActivityForResult(intent, TIME_REQUESTCODE);
                break;
            }
            case R.id.btn_del:
                // The delete button's tag is the cell that showPhoto() made, and that cell's image
                // view holds the photo's model.
                View myview = (View) v.getTag();
                View imageview = myview.findViewById(R.id.imageview);
                AddImage_Model mymodel = (AddImage_Model) imageview.getTag();

                Bimp.drr.remove(mymodel.getImagePath() + mymodel.getImageName());
                // Only photos loaded from storage have a model. A row without a server imageid is
                // deleted together with its file. A row that has one is marked status 2 and
                // unlinked from the node, so init() skips it until a sync removes it.
                if (mymodel.getModel() != null) {
                    // 图片未上传 直接删除
                    if (mymodel.getModel().getImageid() == null
                            || mymodel.getModel().getImageid().equals("")) {
                        imageapi.delTravelImage(mymodel.getModel().getId());
                        FileUtils.getInstance().delFile(
                                mymodel.getModel().getFilepath()
                                        .substring(7, mymodel.getModel().getFilepath().length()));
                    } else {
                        // 图片已经上传 虚删除 待同步删除
                        mymodel.getModel().setNodeid("");
                        mymodel.getModel().setStatus("2");
                        imageapi.updateTravelImage(mymodel.getModel());
                    }
                }

                // The photo is then taken out of the pending list and the grid, and its file at
                // folder plus name is deleted for both new and loaded photos.
                imagemodel_list.remove(mymodel);
                gridlayout.RemoveView(myview);
                // delete
                FileUtils.getInstance().delFile(
                        mymodel.getImagePath() + mymodel.getImageName());
                break;
            case R.id.btn_postion: {
                Intent intent = new Intent(context, ChangeLocation.class);
                // The position screen gets the node's current lat, lon and zoom on top of any
                // extras this screen was started with.
                if (mybundle == null)
                    mybundle = new Bundle();
                mybundle.putString("lat", travelnode.getLatitude());
                mybundle.putString("lon", travelnode.getLongitude());
                mybundle.putString("zoom", travelnode.getZoom());
                intent.putExtras(mybundle);
                startActivityForResult(intent, POINT_REQUESTCODE);
                break;
            }
        }
    }

    private void setAddress(String addresstext) {
        this.addresstextview.setText(addresstext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Only RESULT_OK results change the node; a cancelled album closes this screen only when
        // closeActivity is true.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUESTCODE:
                    // The album can return one camera photo ("photoUri", moved into the trip
                    // folder) and a list of chosen files ("photolist", copied); each key present
                    // is handled.
                    if (data.getExtras().containsKey("photoUri")) {
                        photoUri = data.getStringExtra("photoUri");
                        gotoAddPhoto();
                    }
                    if (data.getExtras().containsKey("photolist")) {
                        myphotolist = data.getStringArrayListExtra("photolist");
                        gotoAddPhoto(myphotolist);
                    }
                    break;
                case DATE_REQUESTCODE:
                    if (data.hasExtra("getdate")) {
                        travelnode.setDate(data.getStringExtra("getdate"));
                        date_btn.setText(this.travelnode.getDate());
                    }
                    break;
                case TIME_REQUESTCODE:
                    if (data.hasExtra("gettime")) {
                        travelnode.setHour(data.getStringExtra("gettime"));
                        time_btn.setText(this.travelnode.getHour());
                    }

                    break;
                case POINT_REQUESTCODE:
                    // The chosen position and its address parts replace the node's values, and
                    // only the address is shown on screen.
                    travelnode.setLatitude(data.getExtras().getString("lat"));
                    travelnode.setLongitude(data.getExtras().getString("lng"));
                    travelnode.setZoom(data.getExtras().getString("zoom"));
                    travelnode
                            .setCountry(data.getExtras().getString("country"));
                    travelnode.setCity(data.getExtras().getString("city"));
                    travelnode.setAddress(data.getExtras().getString("address"));
                    travelnode.setDistrict(data.getExtras().getString(
                            "district"));
                    travelnode.setStreet(data.getExtras().getString("street"));
                    travelnode.setStreetnumber(data.getExtras().getString(
                            "streetnumber"));
                    setAddress(travelnode.getAddress());
                    break;
            }
        } else {
            if (requestCode == CAMERA_REQUESTCODE && closeActivity == true) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 顶部菜单按钮处理
     */
    private HeaderView.ToolsBarItemClickListener toolsbaritemclicklistener = new HeaderView.ToolsBarItemClickListener() {
        @Override
        public void onItemClick(View v, int position, int id) {
            switch (v.getId()) {
                case R.id.toprightbutton:
                    // In add mode nothing is saved: the button only plays the animation that
                    // closes the screen.
                    if (action.equals("editnode")) {
                        update_TravelNode();
                    }
                    anm();
                    break;
            }
        }
    };

    /**
     * 更新节点
     */
    private void update_TravelNode() {
        travelnode.setDescription(description.getText().toString());
        travelnode.setType(typ);
        // The sort key is the value MyCalendar gives for "date hour" divided by 1000 and stored as
        // text, so it follows the date and hour the user picked.
        travelnode.setSort(MyCalendar.getStringToDate(travelnode.getDate() + " "
                + travelnode.getHour()) / 1000 + "");
        // Only a node that already has a nonempty nodeid is set to node status "3"; one without a
        // nodeid keeps its current status.
        if (travelnode.getNodeid() != null
                && !travelnode.getNodeid().equals("")) {
            travelnode.setNodestatus("3");
        }
        mytravel.update_TravelNode(travelnode);
        // 保存图片记录
        addPhoto(imagemodel_list);

        Intent intent = new Intent();
        // Sets RESULT_OK for the caller here; the screen itself closes when anm() finishes.
        this.setResult(RESULT_OK, intent);

    }

}
