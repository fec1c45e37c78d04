/*
 * Screen where a user publishes a discovery listing. Image paths are kept in the shared static
 * list Bimp.drr, which the camera result, the album screen and loading() all add to or rewrite,
 * and the photo grid displays. The form fields, a category and a location are filled in on the UI
 * thread. Tapping the header OK button runs sendPost, which checks the input and then, on a worker
 * thread, publishes the record and uploads every image as its own request. Worker threads report
 * back only through the handler's message codes (3 failure, 4 success, 5 categories loaded),
 * because views may only be touched on the UI thread.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.Adapters.DiscoveryPhotoAdapter;
import com.evmerio.Adapters.DiscoveryTypeAdapter;
import com.evmerio.Models.DiscoveryTypeModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.AppConfig;
import com.evmerio.Utils.Bimp;
import com.evmerio.Utils.Camera;
import com.evmerio.Utils.FileUtilsTwo;
import com.evmerio.Utils.ImageUtils;
import com.evmerio.Utils.NetUtil;
import com.evmerio.Widgets.HeaderView;
import com.evmerio.Widgets.HeaderView.ToolsBarItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class PublishDiscovery extends BaseActivity {
    private Intent intent;
    private GridView grv_photo, grv_descovery_type;
    /**
     * Request codes for startActivityForResult and Camera.CameraStart, matched again in
     * onActivityResult; the two values must stay distinct or a camera result would be treated as a
     * city pick.
     */
    private int CAMERA = 1, COUNTRIES = 2;
    private Resources res;
    private DiscoveryPhotoAdapter adapter;
    private DiscoveryTypeAdapter adapterType;
    /**
     * Set when the camera button is tapped, then queried in onActivityResult to find the saved
     * photo's file path.
     */
    private Uri photoUri;
    /**
     * cate_id stays null until a category tile is tapped, and sendPost refuses to publish while it
     * is null.
     */
    private String cate_id = null, tag_name = null;
    private EditText edit_title, edit_content, edit_price, edit_price1, edit_tag;
    /**
     * lon and lat are captured as strings from the location manager at submit time; strAddress
     * comes from the city picker result or from handler case 2.
     */
    private String title, content, price, price1, lat, lon, strAddress;
    private TextView txtLocation;
    private ProgressDialog pd;
    private MultipartEntity multipart;
    private LocationManager location;
    /**
     * Read only by handler case 2.
     */
    private Map<String, String> googlemap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.releas_found);
        context = this;
        location = LocationManager.getInstance(context);
        try {
            // A failed location lookup is caught so the screen still opens; sendPost later reads
            // whatever lat and lon the manager then holds.
            location.getlocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        multipart = new MultipartEntity();
        // The path list is static and shared, so it is emptied here (and in onDestroy) so images
        // from an earlier visit do not reappear.
        Bimp.clear();
        super.setHeaderView();
        headerview.setActivityTitle(getResources().getString(R.string.release_consignment));
        headerview.addToolsButton(R.id.image_add, R.drawable.icon_header_ok);
        headerview.setOnToolsItemClickListener(toolsBarItemClick);
        edit_title = (EditText) findViewById(R.id.edit_title);
        edit_content = (EditText) findViewById(R.id.edit_content);
        edit_price = (EditText) findViewById(R.id.edit_price);
        edit_price1 = (EditText) findViewById(R.id.edit_price1);
        edit_tag = (EditText) findViewById(R.id.edit_tag);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        res = getResources();
        grv_photo = (GridView) findViewById(R.id.grv_photo);
        grv_descovery_type = (GridView) findViewById(R.id.grv_descovery_type);
        grv_descovery_type.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grv_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The photo adapter is built over the same Bimp.drr list that the camera result and
        // loading() modify.
        adapter = new DiscoveryPhotoAdapter(context, Bimp.drr);
        grv_photo.setAdapter(adapter);
        grv_photo.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position equal to the image count is the tile after the last photo,
                // which opens the picker popup; with 3 images, positions 0 to 2 open PhotoActivity
                // with that index as "ID", and position 3 opens the popup.
                if (position == adapter.getImage().size()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    new PopupWindows(PublishDiscovery.this, grv_photo);
                } else {
                    intent = new Intent(PublishDiscovery.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        grv_descovery_type.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txt = (TextView) view.findViewById(R.id.txt_disType);
                // The category id comes from the tag on the tapped tile's txt_disType view;
                // setSelection plus invalidation redraws the highlight on the chosen tile.
                cate_id = txt.getTag().toString();
                adapterType.setSelection(position);
                adapterType.notifyDataSetInvalidated();
            }
        });
        txtLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, DiscoverCityActivity.class);
                // The picker is opened with type 1, and its reply is handled under COUNTRIES in
                // onActivityResult.
                intent.putExtra("type", 1);
                startActivityForResult(intent, COUNTRIES);
            }
        });
        discovery_Type();
    }

    // 发布分类
    private void discovery_Type() {
        // The category request runs off the UI thread; its result is stored in modelList and
        // handed to the UI thread as message 5.
        new Thread(new Runnable() {
            @Override
            public void run() {
                modelList = new Discovery().discovery_type();
                Message msg = handler.obtainMessage();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so every message sent by the workers is
     * handled on the main thread where views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Takes the first geocoding result; its formatted_address becomes strAddress,
                    // and the third address component's long_name (index 2) becomes the label. The
                    // tag false marks the label as coming from here rather than from the picker.
                    List<Map<String, String>> list = webutils.resolveData(googlemap.get("results"));
                    Map<String, String> mapAddress = list.get(0);
                    List<Map<String, String>> listItem = webutils.resolveData(mapAddress.get("address_components"));
                    strAddress = mapAddress.get("formatted_address");
                    Map<String, String> maplong_name = listItem.get(2);
                    txtLocation.setText(maplong_name.get("long_name"));
                    txtLocation.setTag(false);
                    break;
                case 3:
                    // pd is assigned in sendPost before the worker that sends 3 or 4 is started,
                    // so it is set by the time these cases run.
                    pd.dismiss();
                    CustomToast("上传失败请查看网络状态!", Toast.LENGTH_SHORT);
                    break;
                case 4:
                    pd.dismiss();
                    CustomToast("上传成功", Toast.LENGTH_SHORT);
                    intent = new Intent(context, my_discovery.class);
                    startActivity(intent);
                    // On success the user is sent to my_discovery and this screen is closed so it
                    // cannot be resubmitted with Back.
                    finish();
                    break;
                case 5:
                    // The type grid has no items before this runs, so its click listener cannot
                    // fire, and use adapterType, before adapterType is assigned.
                    adapterType = new DiscoveryTypeAdapter(context, modelList.getResultData());
                    grv_descovery_type.setAdapter(adapterType);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private BaseAPI<List<DiscoveryTypeModel>> modelList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A camera photo is kept only while fewer than 8 paths are stored; with 8 already
            // present, the new photo is dropped.
            if (requestCode == CAMERA && Bimp.drr.size() < 8) {
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(photoUri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // The query asks for all columns (null projection), and column index 1 of the
                    // first row is taken as the photo's file path.
                    String path = cursor.getString(1);
                    Bimp.drr.add(path);
                    cursor.close();
                }
            }
            if (requestCode == COUNTRIES) {
                // The picked name serves both as the visible label and as the address sent with
                // publish; tag true marks a user-chosen place.
                txtLocation.setText(data.getExtras().getString("name"));
                strAddress = data.getExtras().getString("name");
                txtLocation.setTextColor(getResources().getColor(R.color.top_bg));
                txtLocation.setTag(true);
            }
        }
    }

    /**
     * Files over 2024 * 1024 = 2,072,576 bytes are resized and saved under SDPATH + "dis/". The
     * old path is removed at its index and the new path is appended at the end of the list; the
     * loop then looks at that index again, where the next path has moved.
     */
    public void loading() {
        for (int i = 0; i < Bimp.drr.size(); i++) {
            String path = Bimp.drr.get(i);
            File file = new File(path);
            if (file.length() > 2024 * 1024) {
                try {
                    Bitmap bm = ImageUtils.revitionImageSize(path);
                    // Keeps the file name without folder or extension and adds
                    // AppConfig.imageType; for "/sdcard/DCIM/a.jpg" the new name is "a" plus that
                    // type.
                    String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    String imagename = newStr + AppConfig.imageType;
                    FileUtilsTwo.saveBitmap(FileUtilsTwo.SDPATH + "dis/", bm, imagename);
                    Bimp.drr.remove(i--);
                    Bimp.drr.add(FileUtilsTwo.SDPATH + "dis/" + imagename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The grid is refreshed from the updated list on every call, so photos added by the camera
        // or the album appear when the screen resumes.
        adapter.addItemTop(Bimp.drr);
        adapter.notifyDataSetChanged();
    }

    /**
     * The popup shows itself from its constructor; the instance is not stored, and each button
     * closes it with dismiss().
     */
    public class PopupWindows extends PopupWindow {
        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // PopupWindow needs a background drawable for outside touches and the back key to
            // dismiss it on older Android versions.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button btnAlbum = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            btnCamera.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    photoUri = null;
                    // The returned Uri is stored so onActivityResult can look up the captured file
                    // under request code CAMERA.
                    photoUri = Camera.CameraStart(PublishDiscovery.this, CAMERA);
                    dismiss();
                }
            });
            btnAlbum.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The album is started without a request code, so no reply is read here; when
                    // this screen returns, onResume's loading() refreshes the grid from Bimp.drr.
                    intent = new Intent(PublishDiscovery.this, PhotoAlbum.class);
                    startActivity(intent);
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void sendPost() {
        // The fields are trimmed before checking, so input made only of spaces counts as empty.
        title = edit_title.getText().toString().trim();
        content = edit_content.getText().toString().trim();
        price = edit_price.getText().toString().trim();
        price1 = edit_price1.getText().toString().trim();
        tag_name = edit_tag.getText().toString().trim();
        // Checks run in order and only the first failing one shows its toast. Content of 300
        // characters passes; 301 is rejected.
        if (!NetUtil.isNetworkAvailable(this)) {
            CustomToast("网络未连接 请检查网络", Toast.LENGTH_LONG);
        } else if (Bimp.drr.size() == 0) {
            super.CustomToast("请至少选择一张图片 ！", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(title)) {
            super.CustomToast("请填写标题信息！", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(content)) {
            super.CustomToast("请填写描述信息！", Toast.LENGTH_LONG);
        } else if (content.length() > 300) {
            super.CustomToast("描述不能超过300字符！", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(price)) {
            super.CustomToast("请填写价格信息！", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(price1)) {
            super.CustomToast("请填写折后价格信息！", Toast.LENGTH_LONG);
        } else if (cate_id == null) {
            super.CustomToast("请选择分类 ！", Toast.LENGTH_LONG);
        } else {
            // The dialog stays up until the handler receives message 3 or 4.
            pd = ProgressDialog.show(context, "",
                    getResources().getString(R.string.message_upload));
            lon = String.valueOf(location.lon);
            lat = String.valueOf(location.lat);
            new Thread(new Runnable() {
                public void run() {
                    // The discovery is published first, and its returned "result" id is sent as
                    // discover_id with every image. No answer (null) fails like a refusal.
                    final Map<String, String> itemContent = Discovery.publish(UserModel.getUserModel().getUid(), cate_id, title, content, lon, lat, strAddress, tag_name, price, price1);
                    if (itemContent != null && itemContent.get("code").equals("200")) {
                        // count starts at the number of images and drops by one for each upload
                        // the server answers with code "200"; 3 images with one failed upload
                        // leave count at 1, and the record is then deleted.
                        int count = adapter.getImage().size();
                        for (int i = 0; i < adapter.getImage().size(); i++) {
                            try {
                                String imagePath = adapter.getImage().get(i);
                                // one request per image, so each upload starts with an empty entity
                                multipart = new MultipartEntity();
                                multipart.addPart("uid", new StringBody(String.valueOf(UserModel.getUserModel().getUid())));
                                multipart.addPart("discover_id", new StringBody(itemContent.get("result")));
                                multipart.addPart("longitude", new StringBody(String.valueOf(location.lon)));
                                multipart.addPart("latitude", new StringBody(String.valueOf(location.lat)));
                                multipart.addPart("device_info", new StringBody("{\"abc\",\"abc\"}"));
                                multipart.addPart("image", new FileBody(new File(imagePath)));
                                String result = Discovery.uploadImage(multipart);
                                Map<String, String> mapImage = webutils.getJsonMap(result);
                                // An empty reply map, or an exception thrown for one image, leaves
                                // count unchanged for that image, and the loop moves on to the
                                // next image.
                                if (mapImage.size() > 0)
                                    if (mapImage.get("code").equals("200"))
                                        count--;
                            } catch (Exception e) {
                                e.toString();
                            }
                        }
                        if (count == 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        } else {
                            delDiscovery(itemContent.get("result"), UserModel.getUserModel().getUid());
                        }
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the upload worker thread. The published record and its details are removed, then
     * message 3 is sent, so a partial upload shows the same failure toast as a refused publish.
     */
    private void delDiscovery(String id, int uid) {
        new Discovery().discovery_del(id, uid);
        Discovery.discovery_del_detail(id,uid);
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Only the header's image_add button is handled, and it starts the submit path.
     */
    private ToolsBarItemClickListener toolsBarItemClick = new HeaderView.ToolsBarItemClickListener() {
        @Override
        public void onItemClick(View v, int position, int id) {
            switch (v.getId()) {
                case R.id.image_add:
                    sendPost();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the shared path list so the next publish screen starts empty.
        Bimp.clear();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The base class's cancelAnims runs before the superclass's onStart, and also before its
        // onStop.
        super.cancelAnims();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.cancelAnims();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate and each return from the
        // camera, album or photo screens. Large images are shrunk and the grid is refreshed before
        // the screen becomes visible.
        loading();
        super.onResume();
    }
}
