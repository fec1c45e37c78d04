/*
 * Shows one travel as a list of its nodes, plus a horizontal strip of photos that are not attached
 * to any node, with a top and a left sliding panel. Init chooses the travel, by the id extra or
 * else the row flagged travel_selected=1, and rebuilds the node adapter, the photo strip, the
 * dropdown popup and the left panel's travel list; it runs on each resume and after each node
 * change. Photos arrive from TuhuaActivity.PHOTOURI or from an activity result and are imported on
 * a worker thread. Handler message 0 then closes the progress dialog and plays a fly-to-panel
 * animation. Dragging a strip photo onto the scroll view detaches it from its node, and dropping
 * it on the delete button removes it.
 */
package com.evmerio.app;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TravelImagesAPI;
import com.evmerio.Adapters.TravelsAdapter;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.TravelPOI_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.BounceInterpolator;
import com.evmerio.Utils.DialogHelper;
import com.evmerio.Utils.EasingType;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Utils.HandlerHelper;
import com.evmerio.Utils.ImageUtils;
import com.evmerio.Widgets.BottomMenu;
import com.evmerio.Widgets.DragImageView;
import com.evmerio.Widgets.HeaderView;
import com.evmerio.Widgets.Panel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Both the top and the left Panel report open and close events to this activity. The fields carry
 * state between repeated Init calls and the callbacks.
 */
@SuppressLint("NewApi")
public class Travels extends BaseActivity implements Panel.OnPanelListener {
    private Context context;
    private ListView travellistview;
    private Travel_Model travelmodel;
    private List<TravelNode_Model> travelnodelist;
    private TravelsAdapter traveladapter;

    private HorizontalScrollView horscrollview;
    private ImageButton leftbar_btn;
    /**
     * Rebuilt by PopMytravelList on every Init and placed inside the left panel.
     */
    private MytravelListView mytravellistview;

    private RelativeLayout emptylayout;
    /**
     * Recreated on every Init by PopupWindowinit, so the header button and btn_Click act on the
     * newest popup.
     */
    private PopupWindow pop;
    /**
     * Shared by the node add and edit launches; it is cleared before each use so extras from an
     * earlier launch are not carried into the next intent.
     */
    private Bundle mybundle;

    private Panel topPanel;
    private Panel leftPanel;

    private View travelmenuview;

    private MyTravel mytravel;
    private LinearLayout leftpanellayout;

    /**
     * Copied into the travel_id of each image row that gotoAddPhoto creates.
     */
    private String travelid;
    private ImageView myimg;
    private LinearLayout photo_linearlayout;
    /**
     * Shown while photos are imported and dismissed by handler message 0 when the worker thread
     * finishes.
     */
    private ProgressDialog pd;
    private LinearLayout mylayout;
    /**
     * Receives what 0 from the import threads and what 1, carrying a node, from the adapter.
     */
    private HandlerHelper handlerhelper;
    private DialogHelper dialoghelper;
    private View dialoglayout;
    private ImageView delbtn;
    /**
     * Photo paths from a camera-type result; the import thread reads them after onActivityResult
     * stores them.
     */
    private List<String> myphotolist;

    /**
     * 图片服务层接口
     */
    private TravelImagesAPI imageapi;

    /**
     * 所有图片资源
     */
    private List<TravelImages_Model> allimages;

    /**
     * Local id of the travel to show. Null means Init falls back to the travel flagged as
     * selected. It is set from the launch intent and replaced when another travel is picked in the
     * left panel.
     */
    private String id;

    private LocationManager location;

    private Button topbar_btn;

    /**
     * 图片渐淡动画
     */
    private Animation alphaAnimation = null;
    /**
     * 缩放动画
     */
    private Animation scaleAnimation = null;
    /**
     * 移动动画
     */
    private Animation translateAnimation = null;
    /**
     * 旋转动画
     */
    private Animation rotateAnimation = null;

    /**
     * Path of a single captured photo waiting to be imported. It is filled from
     * TuhuaActivity.PHOTOURI in Init or from the photoUri extra of a result.
     */
    private String photoUri;
    /**
     * Distinct request codes let onActivityResult route each returning screen; ADD, EDIT and SYN
     * all end in a reload, and POI writes the chosen place onto a node first.
     */
    static final int CAMERA_REQUESTCODE = 1;
    static final int ADDNODE_REQUESTCODE = 2;
    static final int EDITNODE_REQUESTCODE = 3;
    static final int SYN_REQUESTCODE = 4;
    static final int POI_REQUESTCODE = 5;

    /**
     * Position of the most recently long-pressed node row.
     */
    private int selectedid;

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Written before setContentView, so the value is already in place while the layout is
        // inflated.
        BottomMenu.DEFAULT_SELECTED = -1;

        setContentView(R.layout.travles);
        // Runs after setContentView and before the inherited headerview is used on the next two
        // lines.
        super.setHeaderView();
        headerview.addToolsButton(R.id.toprightbutton, R.drawable.header_btn_dropdown);
        headerview.setOnToolsItemClickListener(toolsbaritemclicklistener);
        context = this;
        location = LocationManager.getInstance(context);

        // A failed location lookup is only printed, so the screen still opens without a position.
        try {
            location.getlocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 图片服务接口
        imageapi = TravelImagesAPI.getInstance(context);
        mytravel = new MyTravel(context);
        mybundle = new Bundle();
        travellistview = (ListView) findViewById(R.id.listview);

        travelmenuview = (View) findViewById(R.id.travelmenu);

        horscrollview = (HorizontalScrollView) findViewById(R.id.myscrollview);
        myimg = (ImageView) findViewById(R.id.imageview);
        photo_linearlayout = (LinearLayout) findViewById(R.id.mylayout);
        emptylayout = (RelativeLayout) findViewById(R.id.empty_layout);
        mylayout = (LinearLayout) findViewById(R.id.drag_layout);
        topbar_btn = (Button) findViewById(R.id.panelHandle);
        topPanel = (Panel) findViewById(R.id.topPanel);
        // BounceInterpolator with the OUT easing type drives the top panel's slide.
        topPanel.setOnPanelListener(this);
        topPanel.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));

        leftPanel = (Panel) findViewById(R.id.leftPanel);
        leftpanellayout = (LinearLayout) findViewById(R.id.leftPanelContent);
        leftPanel.setOnPanelListener(this);
        leftbar_btn = (ImageButton) findViewById(R.id.leftpanelHandle);
        delbtn = (ImageView) findViewById(R.id.btn_del);
        horscrollview.setHorizontalScrollBarEnabled(true);

        // The scroll view takes drops that detach a photo from its node; the delete icon takes
        // drops that delete it.
        horscrollview.setOnDragListener(draglistener);
        delbtn.setOnDragListener(deldrag);

        // May be null, in which case Init loads the selected travel instead.
        id = getIntent().getStringExtra("id");

        dialoghelper = new DialogHelper(context);
        // obj is the node that the long-pressed row held, passed in by itemlonglistener.
        dialoghelper.setOnItemClickListener(new DialogHelper.onItemClickListener() {

            @Override
            public void OnItemClick(View view, int position, Object obj) {
                TravelNode_Model nodemodel = (TravelNode_Model) obj;
                switch (view.getId()) {
                    case R.id.btn_cancel:

                        break;
                    case R.id.btn_del:
                        // The node is deleted or flagged first, and Init then reloads the list so
                        // the row disappears.
                        deleteNode(nodemodel);
                        Init();
                        break;
                    case R.id.btn_edit:
                        // 编辑节点信息
                        mybundle.clear();
                        // Passes the node's local id, its owning travel's local id, city and
                        // category to the editor; the EDITNODE result triggers a reload.
                        mybundle.putString("id", nodemodel.getId());
                        mybundle.putString("action", "editnode");
                        mybundle.putString("localtravelid", nodemodel.getPid());
                        mybundle.putString("city", nodemodel.getCity());
                        mybundle.putString("typ", nodemodel.getCate_id());
                        Intent intent = new Intent(view.getContext(), EditTravelNode.class);
                        intent.putExtras(mybundle);
                        startActivityForResult(intent, EDITNODE_REQUESTCODE);
                        break;

                    default:
                        break;
                }
            }
        });
        // Inflated once here and reused for every long-press dialog.
        dialoglayout = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);

        handlerhelper = new HandlerHelper();
        handlerhelper.setHandlerListener(myhandlerlistener);

    }

    @Override
    protected void onResume() {
        // Init runs on each resume, so the list, photo strip, popup and left panel are refreshed
        // after returning from any other screen.
        Init();
        super.onResume();
    }

    private void Init() {
        // A fresh popup is built on every call, replacing the previous one.
        PopupWindowinit();
        // An explicit id wins; otherwise the row flagged travel_selected=1 is used.
        if (id != null) {
            travelmodel = mytravel.get_Travel("id=" + id);
        } else {
            travelmodel = mytravel.get_Travel("travel_selected=1");
        }

        // With no matching travel, the user is sent to create one and this screen closes without
        // running the rest of Init.
        if (travelmodel == null) {
            startActivity(new Intent(context, CreateTravelActivity.class));
            finish();
        } else {

            if (travelmodel != null) {
                // 查找出所有的行程节点信息
                travelnodelist = mytravel.get_travelNodeList("pid=" + travelmodel.getLocalid()
                        + " and nodestatus<>2 order by sort desc");

                if (travelnodelist != null) {
                    // A new adapter is built on each load; it shares handlerhelper so its what 1
                    // messages reach myhandlerlistener, and it loads every image of this travel
                    // before being attached.
                    traveladapter = new TravelsAdapter(context, travelnodelist);
                    traveladapter.setHandler(handlerhelper);
                    traveladapter.SetOnItemLocationChange(itemlocationchangelistener);
                    showLocalImages();
                    traveladapter.setAllImages(travelmodel.getLocalid());
                    travellistview.setAdapter(traveladapter);

                }
                if (travelnodelist.size() == 0) {
                    emptylayout.setVisibility(View.VISIBLE);
                } else {
                    emptylayout.setVisibility(View.GONE);
                }

                // 创建出行行程图片文件夹
                FileUtils.getInstance().createSDDir("evmerio/travels/" + travelmodel.getLocalid());
                FileUtils.getInstance()
                        .createSDDir("evmerio/travels/" + travelmodel.getLocalid() + "/images");

            }

            // The static path handed over by TuhuaActivity is copied into photoUri and then
            // cleared, so a photo is imported once even though Init runs again later.
            if (TuhuaActivity.PHOTOURI != null) {
                photoUri = TuhuaActivity.PHOTOURI;
                SavePhoto();
                TuhuaActivity.PHOTOURI = null;
            }

            travellistview.setOnItemLongClickListener(itemlonglistener);
            // Rebuilds the left panel's travel list with the current travel marked as selected.
            PopMytravelList();
        }
    }

    @Override
    public void onPanelClosed(Panel panel) {
        // With the top panel closed, the photo strip sits directly below the header with no
        // margins; the adapter is then redrawn.
        if (!topPanel.isOpen()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            lp.addRule(RelativeLayout.BELOW, R.id.headerview);
            photo_linearlayout.setLayoutParams(lp);
            traveladapter.notifyDataSetChanged();
        }
        // The left handle shows p_right while closed and p_left while open.
        if (!leftPanel.isOpen()) {
            leftbar_btn.setImageResource(R.drawable.p_right);
        }
    }

    @Override
    public void onPanelOpened(Panel panel) {
        if (topPanel.isOpen()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin equals the opened panel's height; a panel 300 px tall gives
            // margins of 0, 0, 0, 300.
            lp.setMargins(0, 0, 0, panel.getHeight());
            photo_linearlayout.setLayoutParams(lp);
            traveladapter.notifyDataSetChanged();
        }

        if (leftPanel.isOpen()) {
            leftbar_btn.setImageResource(R.drawable.p_left);
            // Opening the left panel closes the top panel, so the two are not open together.
            topPanel.setOpen(false, false);
        }

    }

    /**
     * Routes clicks by view id. Popup entries dismiss the popup after acting, while the two add
     * buttons both open AddTravelNode in addnode mode and differ only in the value extra.
     */
    public void btn_Click(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.destination_menu:
                Intent desintent = new Intent(this.context, TravelDescription.class);
                desintent.putExtra("id", travelmodel.getLocalid());
                startActivity(desintent);
                pop.dismiss();
                break;
            case R.id.Camera:
                intent = new Intent(v.getContext(), AddTravelNode.class);
                mybundle.clear();
                mybundle.putString("localtravelid", travelmodel.getLocalid());
                mybundle.putString("action", "addnode");
                mybundle.putString("value", "PZ");
                intent.putExtras(mybundle);
                startActivityForResult(intent, ADDNODE_REQUESTCODE);
                break;
            case R.id.edit_name:
                Intent renameintent = new Intent(this.context, RenameTravel.class);
                renameintent.putExtra("id", travelmodel.getLocalid());
                startActivity(renameintent);
                // This activity finishes after opening RenameTravel.
                finish();
                break;
            case R.id.addtravel_btn:
                intent = new Intent(v.getContext(), AddTravelNode.class);
                mybundle.clear();
                mybundle.putString("localtravelid", travelmodel.getLocalid());
                mybundle.putString("action", "addnode");
                mybundle.putString("value", "DCYY");
                intent.putExtras(mybundle);
                startActivityForResult(intent, ADDNODE_REQUESTCODE);
                break;
            case R.id.sendtravel_btn:
                Intent in = new Intent(this.context, TravelMap.class);
                in.putExtra("id", travelmodel.getLocalid());
                startActivity(in);
                break;
            case R.id.btn_SetDefault:
                // Flags this travel as selected, which makes it the one Init loads when no id is
                // given.
                mytravel.setSelectedTravel(travelmodel.getLocalid());
                pop.dismiss();
                break;
            case R.id.btn_linktuan:
                Intent tuanintent = new Intent(this.context, Syn_Success.class);
                startActivity(tuanintent);
                pop.dismiss();
                break;
            case R.id.sny_travel:
                Intent synintent = new Intent(this.context, SynTravel.class);
                Bundle mydata = new Bundle();
                mydata.putString("id", travelmodel.getLocalid());
                synintent.putExtras(mydata);
                // The SYN result triggers a reload through onActivityResult.
                startActivityForResult(synintent, SYN_REQUESTCODE);
                pop.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUESTCODE:
                    // A camera-type result may carry a single photoUri, a photolist, or both, and
                    // each starts its own import thread and progress dialog.
                    if (data.getExtras().containsKey("photoUri")) {
                        photoUri = data.getStringExtra("photoUri");
                        SavePhoto();
                    }
                    if (data.getExtras().containsKey("photolist")) {
                        myphotolist = data.getStringArrayListExtra("photolist");
                        // The list import runs off the UI thread and posts message 0 when it is
                        // done, which dismisses pd and starts the animation.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                gotoAddPhoto(myphotolist);
                                handlerhelper.onHandler("", 0);
                            }
                        }).start();

                        pd = ProgressDialog.show(context,
                                getResources().getString(R.string.message_title), getResources()
                                        .getString(R.string.message_info));
                    }

                    break;
                case ADDNODE_REQUESTCODE:
                    // Adding, editing and syncing all end in a full reload of the travel.
                    Init();
                    break;
                case EDITNODE_REQUESTCODE:
                    Init();
                    break;
                case SYN_REQUESTCODE:
                    Init();
                    break;
                case POI_REQUESTCODE:
                    // No nodeid in the result means nothing is updated. Otherwise the chosen POI's
                    // id, name, grade, price and description are written onto the node and the
                    // list is reloaded.
                    String nodeid = data.getStringExtra("nodeid");
                    if (nodeid != null) {
                        TravelNode_Model travelnode = mytravel.get_travelNode(nodeid);
                        TravelPOI_Model poi = (TravelPOI_Model) data.getSerializableExtra("poi");
                        travelnode.setAttraction_id(poi.getId());
                        travelnode.setAttraction_name(poi.getName());
                        travelnode.setAttraction_grade(poi.getGrade());
                        travelnode.setAttraction_price(poi.getPrice());
                        travelnode.setAttraction_desc(poi.getDescription());
                        mytravel.update_TravelNode(travelnode);

                        Init();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private HeaderView.ToolsBarItemClickListener toolsbaritemclicklistener = new HeaderView.ToolsBarItemClickListener() {

        @Override
        public void onItemClick(View v, int index, int maxallowclick) {
            switch (v.getId()) {
                case R.id.toprightbutton:
                    // The header's dropdown button toggles the popup under itself.
                    if (pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        pop.showAsDropDown(v);
                    }
                    break;
            }
        }
    };

    /**
     * Images of the node that carry an imageid are kept and set to status 2; those without one are
     * removed along with their file. The node itself follows the same rule on nodeid. Callers run
     * Init afterwards to refresh the list.
     */
    private void deleteNode(TravelNode_Model nodemodel) {
        List<TravelImages_Model> imagemodels = imageapi.getTravelImages("localnodeid="
                + nodemodel.getId());
        if (imagemodels != null) {
            for (TravelImages_Model item : imagemodels) {
                if (item.getImageid() != null && !item.getImageid().equals("")) {
                    // 改成删除状态
                    item.setStatus("2");
                    imageapi.updateTravelImage(item);
                } else {
                    imageapi.delTravelImage(item.getId());
                    FileUtils.getInstance().delFile(item.getFilepath());
                }
            }
        }

        // A node with a nodeid gets nodestatus 2, which the query in Init filters out; one without
        // a nodeid is deleted outright.
        if (nodemodel.getNodeid() != null && !nodemodel.getNodeid().equals("")) {
            nodemodel.setNodestatus("2");
            mytravel.update_TravelNode(nodemodel);
        } else {
            mytravel.delete_TravelNode(nodemodel.getId());
        }
    }

    private TravelsAdapter.OnItemLocationChange itemlocationchangelistener = new TravelsAdapter.OnItemLocationChange() {

        @Override
        public void ItemLocationChange(View view, int position, Object obj) {
            TravelNode_Model model = (TravelNode_Model) obj;
            // A node that already has an attraction opens NodeMarkActivity. One without an
            // attraction opens TravelLocation for a POI result keyed by its nodeid, which the
            // POI_REQUESTCODE case writes back.
            if (model.getAttraction_id() != null && !model.getAttraction_id().equals("")) {
                Intent intent = new Intent(view.getContext(), NodeMarkActivity.class);
                intent.putExtra("id", model.getId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(view.getContext(), TravelLocation.class);
                intent.putExtra("city", model.getCity());
                intent.putExtra("typ", model.getCate_id());
                intent.putExtra("nodeid", model.getId());
                startActivityForResult(intent, POI_REQUESTCODE);
            }
        }
    };

    private void SavePhoto() {
        // A null photoUri does nothing. Otherwise the import runs on a worker thread and message 0
        // on completion dismisses pd and plays the animation.
        if (photoUri != null) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    gotoAddPhoto();
                    handlerhelper.onHandler("", 0);
                }
            }).start();

            pd = ProgressDialog.show(context, getResources().getString(R.string.message_title),
                    getResources().getString(R.string.message_info));
        }
    }

    // 添加照片
    private void gotoAddPhoto() {

        String filename = FileUtils.getInstance().getFileName(photoUri);
        String imgpath = FileUtils.getInstance().getSDPATH() + "evmerio";
        imgpath += "/" + "travels" + "/"
                + travelmodel.getLocalid() + "/images/";

        // 移动图片
        FileUtils.getInstance().moveFile(photoUri, imgpath);

        TravelImages_Model imagemodel = new TravelImages_Model();
        imagemodel.setFilepath("file://" + imgpath + filename);
        // The size comes from the static ImageUtils.imageSize rather than being measured from this
        // file here.
        imagemodel.setSize(ImageUtils.imageSize + "");
        // New rows are not covers, have status 0 and an empty localnodeid, so showLocalImages puts
        // them in the photo strip.
        imagemodel.setIs_cover("0");
        imagemodel.setUid("");
        imagemodel.setTravel_id(travelid);
        imagemodel.setLocaltravelid(travelmodel.getLocalid());
        imagemodel.setStatus("0");
        imagemodel.setNodeid("");
        imagemodel.setLocalnodeid("");
        imagemodel.setImageid("");
        imagemodel.setDescription("");
        imageapi.addTravelImage(imagemodel);
        FileUtils.getInstance().delFile("file://" + photoUri);

    }

    // 添加照片
    private void gotoAddPhoto(List<String> list) {
        // A null list imports nothing. A photo is skipped when a file with its image name already
        // exists in this travel's images folder, so picking the same photo again does not add a
        // second row.
        if (list != null) {
            for (String photopath : list) {
                String photoname = ImageUtils.getInstance().getImageName(photopath);
                if (!FileUtils.getInstance().isExist(
                        "evmerio/travels/" + travelmodel.getLocalid() + "/images/" + photoname)) {

                    String filename = FileUtils.getInstance().getFileName(photopath);
                    String imgpath = FileUtils.getInstance().getSDPATH()
                            + "evmerio";
                    imgpath += "/" + "travels" + "/"
                            + travelmodel.getLocalid() + "/images/";

                    // 复制图片
                    FileUtils.getInstance().copyFile(photopath, imgpath + filename);

                    TravelImages_Model imagemodel = new TravelImages_Model();
                    imagemodel.setFilepath("file://" + imgpath + filename);
                    imagemodel.setSize(ImageUtils.imageSize + "");
                    imagemodel.setIs_cover("0");
                    imagemodel.setUid("");
                    imagemodel.setTravel_id(travelid);
                    imagemodel.setLocaltravelid(travelmodel.getLocalid());
                    imagemodel.setStatus("0");
                    imagemodel.setNodeid("");
                    imagemodel.setLocalnodeid("");
                    imagemodel.setImageid("");
                    imagemodel.setDescription("");
                    imageapi.addTravelImage(imagemodel);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void PopupWindowinit() {
        View view = LayoutInflater.from(this).inflate(R.layout.popactivity, null);
        pop = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with outside touch and focus lets a tap outside the popup
        // close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    private void PopMytravelList() {
        View view = LayoutInflater.from(this).inflate(R.layout.mytravellistpopwindow, null);
        mytravellistview = (MytravelListView) view.findViewById(R.id.travel_popwindowlistview);
        mytravellistview.setDefaultSelected(travelmodel);
        mytravellistview.setOnItemClickListener(travellistclicklistener);

        // Clears the previous list first, so repeated Init calls do not stack lists in the panel.
        leftpanellayout.removeAllViews();
        leftpanellayout.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private AdapterView.OnItemClickListener travellistclicklistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
            // The chosen travel's id is read from the tag of its title view.
            View subview = view.findViewById(R.id.travel_title);
            id = subview.getTag().toString();
            // Init must run before setSelectedTravel so that travelmodel already refers to the
            // newly chosen travel.
            Init();
            mytravel.setSelectedTravel(travelmodel.getLocalid());
            leftPanel.setOpen(false, true);
        }
    };

    private AdapterView.OnItemLongClickListener itemlonglistener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowid) {
            // The row's node is handed to the dialog, whose delete, edit and cancel buttons come
            // back through the listener set up in onCreate.
            selectedid = position;
            dialoghelper.AlertDialog(dialoglayout, parent.getItemAtPosition(position), new int[] {
                    R.id.btn_del, R.id.btn_edit, R.id.btn_cancel
            });

            // Returns false, leaving the long click unconsumed.
            return false;
        }
    };

    private HandlerHelper.HandlerListener myhandlerlistener = new HandlerHelper.HandlerListener() {

        @Override
        public void senMessage(Message msg) {
            // what 0 ends a photo import; what 1 carries a node in obj from the adapter, which is
            // deleted before the list reloads.
            switch (msg.what) {
                case 0:
                    pd.dismiss();
                    anm();
                    break;

                case 1:
                    deleteNode((TravelNode_Model) msg.obj);
                    Init();
                    break;
                default:
                    break;
            }

        }
    };

    private void anm() {

        // Offsets start at zero and are computed from window coordinates, so the image flies
        // toward the top panel's handle.
        int amX = 0;
        int[] imgposition = new int[2];
        int[] handleposition = new int[2];
        myimg.getLocationInWindow(imgposition);
        topbar_btn.getLocationInWindow(handleposition);

        // 求得x轴坐标
        if (handleposition[0] > imgposition[0]) {
            amX = handleposition[0] - imgposition[0];
        }
        if (imgposition[0] > handleposition[0]) {
            amX = -(imgposition[0] - handleposition[0]);
        }

        // The vertical offset is handle y minus image y; an image at y 900 and a handle at y 100
        // move the image 800 px upward.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, amX, 0,  -(imgposition[1] - handleposition[1]));
        scaleAnimation = AnimationUtils.loadAnimation(this.context, R.anim.scale_anim);
        alphaAnimation = new AlphaAnimation(1, 0.2f);
        // 组合动画
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        // 动画监听者
        set.setAnimationListener(new Animation.AnimationListener() {

            // 动画开始
            @Override
            public void onAnimationStart(Animation animation) {
                // The image is visible only while it is moving.
                myimg.setVisibility(View.VISIBLE);
            }

            // 动画重复
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画结束
            @Override
            public void onAnimationEnd(Animation animation) {
                myimg.setVisibility(View.INVISIBLE);
                // Once the flight ends, the strip is rebuilt with the new photo and the top panel
                // opens to show it.
                showLocalImages();
                topPanel.setOpen(true, true);
            }
        });
        set.setDuration(500);
        myimg.startAnimation(set);
    }

    private View.OnDragListener draglistener = new View.OnDragListener() {

        // Holds the pulse running while a drag hovers over the scroll view; it is ended and
        // cleared on exit, drop and end.
        private ObjectAnimator anim;
        private static final String DROPTAG = "DropTarget";

        @SuppressLint("NewApi")
        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.v(DROPTAG, "drag exited dropTarget");
                    if (anim != null) {
                        anim.end();
                        anim = null;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.v(DROPTAG, "drag entered dropTarget");
                    // Pulses alpha between 1 and 0.5 with 40 cycles over 30000 ms, roughly 750 ms
                    // per cycle.
                    anim = ObjectAnimator.ofFloat(v, "alpha", 1f, .5f);
                    anim.setInterpolator(new CycleInterpolator(40));
                    anim.setDuration(30000);
                    anim.start();
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.v(DROPTAG, "drag started in dropTarget");
                    break;
                case DragEvent.ACTION_DROP:
                    Log.v(DROPTAG, "drag drop in dropTarget");

                    if (anim != null) {
                        anim.end();
                        anim = null;
                    }
                    // The local state is the dragged view itself; it is taken out of its parent,
                    // and its tag holds the image row it shows.
                    View view = (View) event.getLocalState();
                    ViewGroup owner = (ViewGroup) view.getParent();
                    owner.removeView(view);

                    TravelImages_Model imagemodel = (TravelImages_Model) view.getTag();
                    // The photo leaves its node: rows with an imageid also lose their nodeid and
                    // get status 3, and the others go back to status 0.
                    imagemodel.setLocalnodeid("");
                    if (imagemodel.getImageid() != null && !imagemodel.getImageid().equals("")) {
                        imagemodel.setNodeid("");
                        imagemodel.setStatus("3");
                    } else {
                        imagemodel.setStatus("0");
                    }
                    imageapi.updateTravelImage(imagemodel);
                    // 更新view
                    showLocalImages();
                    traveladapter.setAllImages(travelmodel.getLocalid());
                    traveladapter.notifyDataSetChanged();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.v(DROPTAG, "drag ended in dropTarget");
                    if (anim != null) {
                        anim.end();
                        anim = null;
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.v(DROPTAG,
                            "drag proceeding in dropTarget: " + event.getX() + ", " + event.getY());
                    break;
                // Any other drag action is refused by returning false.
                default:
                    Log.v(DROPTAG, "other action in dropzone: " + action);
                    return false;
            }
            return true;
        }

    };

    private View.OnDragListener deldrag = new View.OnDragListener() {

        // Same pulse handling as draglistener, here on the delete icon.
        private ObjectAnimator anim;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_EXITED:
                    if (anim != null) {
                        anim.end();
                        anim = null;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    anim = ObjectAnimator.ofFloat(v, "alpha", 1f, .5f);
                    anim.setInterpolator(new CycleInterpolator(40));
                    anim.setDuration(30000);
                    anim.start();
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DROP:
                    if (anim != null) {
                        anim.end();
                        anim = null;
                    }
                    View view = (View) event.getLocalState();
                    ViewGroup owner = (ViewGroup) view.getParent();
                    owner.removeView(view);

                    TravelImages_Model imagemodel = (TravelImages_Model) view.getTag();
                    // Rows with an imageid lose their nodeid and are set to status 2, which
                    // showLocalImages filters out; rows without one are deleted.
                    if (imagemodel.getImageid() != null && !imagemodel.getImageid().equals("")) {
                        // 更改为删除状态
                        imagemodel.setNodeid("");
                        imagemodel.setStatus("2");
                        imageapi.updateTravelImage(imagemodel);
                    } else {
                        imageapi.delTravelImage(imagemodel.getId());
                        FileUtils.getInstance().delFile(
                                imagemodel.getFilepath().substring(7,
                                        imagemodel.getFilepath().length()));
                    }
                    // 更新view
                    showLocalImages();
                    traveladapter.setAllImages(travelmodel.getLocalid());
                    traveladapter.notifyDataSetChanged();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    if (anim != null) {
                        anim.end();
                        anim = null;
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    private void showLocalImages() {
        // Only this travel's images with an empty localnodeid and a status other than 1 or 2 are
        // listed; the loop also skips any row whose nodeid is not empty.
        allimages = imageapi.getTravelImages("localtravelid=" + travelmodel.getLocalid()
                + " and localnodeid ='' and status not in(2,1)");
        // Cleared first, so repeated calls replace the strip instead of appending to it.
        mylayout.removeAllViews();
        for (TravelImages_Model model : allimages) {
            if (model.getNodeid().equals("")) {

                LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.localimagelist, null);
                DragImageView imageview = (DragImageView) view.findViewById(R.id.travel_photo);
                // The image view is detached from its inflated wrapper, because Android refuses to
                // add a view that already has a parent.
                view.removeView(imageview);
                ImageLoader.getInstance().displayImage(model.getFilepath(), imageview);
                // The tag holds the image row, which the two drop listeners read back after a
                // drag.
                imageview.setTag(model);
                mylayout.addView(imageview);
            }
        }
    }

}
