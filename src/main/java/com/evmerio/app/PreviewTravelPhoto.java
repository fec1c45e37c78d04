/*
 * Shows one stored travel photo, found by the "id" intent extra, and lets the user edit its
 * description, open it in the FeatherActivity editor, or make it the travel's cover. onCreate
 * looks up the TravelImages_Model through TravelImagesAPI and fills in the image and description.
 * btn_Click then acts on that model, and the popup built by PopupWindowinit holds the editor and
 * cover buttons and opens from the top-right button. The editor's result comes back in
 * onActivityResult, which saves the edited file into the travel's image folder and adds it as a
 * new record; the original record stays.
 */
package com.evmerio.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.evmerio.APIHelper.TravelImagesAPI;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Utils.ImageUtils;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Widgets.LineEditText;

public class PreviewTravelPhoto extends BaseActivity {

	private TravelImagesAPI imageapi;
	private String imageUrl;
	private ImageView myimage;
	private String imageid;
	private TravelImages_Model imagemodel;
	private String uri;
	private String desc;
	private LineEditText description;
	private Button btn;
	private Animation alphaAnimation = null;
	private Animation scaleAnimation = null;
	private Animation translateAnimation = null;
	private Animation rotateAnimation = null;
	private PopupWindow pop;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewtravelphoto);
		myimage = (ImageView) this.findViewById(R.id.imageview);
		description = (LineEditText) this.findViewById(R.id.edit_content);
		btn = (Button) this.findViewById(R.id.btn_Msg);
		context = this;
		imageapi = new TravelImagesAPI(context);
		imageid = this.getIntent().getStringExtra("id");
		uri = this.getIntent().getStringExtra("uri");
		desc = this.getIntent().getStringExtra("description");
		if (myimage != null) {
			// The id is escaped before it goes into the where-clause. A missing id becomes
			// "id=null", which in SQL matches no row, so imagemodel stays null and btn_Click does
			// nothing.
			imagemodel = imageapi.getTravelImageSingle("id="
					+ (imageid != null ? DatabaseUtils.sqlEscapeString(imageid) : "null"));
			if (imagemodel != null) {
				setImage(myimage, imagemodel.getFilepath());

			}
			// A non-blank stored description replaces the intent's value and sets the label to
			// "修改描述". Otherwise the layout's label stays.
			if (imagemodel != null && imagemodel.getDescription() != null
					&& !imagemodel.getDescription().trim().equals("")) {
				desc = imagemodel.getDescription();
				description.setText(desc);
				btn.setText("修改描述");
			}
		}
		inflater = LayoutInflater.from(context);
		PopupWindowinit();

	}

	public void btn_Click(View v) {
		// Opened without a stored photo (no id, or one not in the database) there is nothing to
		// describe, beautify or make the cover.
		if (imagemodel == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_Msg :
				desc = description.getText().toString();
				// The button label is the editor's state: "确定" means the editor is open and this
				// press saves the text.
				if (btn.getText().toString().equals("确定")) {
					imagemodel.setDescription(desc);
					// Status "3" is set only for a record whose imageid is non-empty; other
					// records keep their status.
					if (imagemodel.getImageid() != null && !imagemodel.getImageid().equals("")) {
						imagemodel.setStatus("3");// 更新状态
					}
					imageapi.updateTravelImage(imagemodel);
					scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.description_anim_hide);
					alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					AnimationSet set = new AnimationSet(true);
					set.addAnimation(scaleAnimation);
					set.addAnimation(alphaAnimation);
					set.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							description.setVisibility(View.GONE);
							btn.setText("修改描述");

						}
					});
					set.setDuration(300);
					description.startAnimation(set);
				}
				// On a save press the field is still VISIBLE here, because it becomes GONE only
				// when the 300 ms hide animation ends, so the same click does not reopen it.
				if (description.getVisibility() != View.VISIBLE) {
					// The field is collapsed to 1 pixel so the reveal animation grows it from
					// nothing instead of flashing it at full height.
					description.setHeight(1);
					description.setVisibility(View.VISIBLE);// 先VISIBLE再明细设置
					scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.description_anim);
					alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
					AnimationSet set = new AnimationSet(true);
					set.addAnimation(scaleAnimation);
					set.addAnimation(alphaAnimation);
					set.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The label turns to "确定" only after the 500 ms reveal. A press during
							// the reveal sees neither label condition true, so it only reads the
							// text.
							btn.setText("确定");

						}
					});
					set.setDuration(500);
					description.startAnimation(set);
				}
				break;
			case R.id.btn_pictures :
				// Request code 1 is the one onActivityResult checks for. The popup is closed once
				// the editor starts.
				intent = new Intent(this, FeatherActivity.class);
				intent.setData(Uri.parse(imagemodel.getFilepath()));
				intent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
				this.startActivityForResult(intent, 1);
				pop.dismiss();
				break;
			case R.id.btn_setdefaultimg :
				// The cover is set by the record's id together with its local travel id.
				imageapi.setImageIscover(imagemodel.getId(), imagemodel.getLocaltravelid());
				CustomToast("设置成功", Toast.LENGTH_LONG);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) { // 1就是当初启动Activity时传入的requestCode
			Uri mImageUri = data.getData(); // 返回的Uri
			Bundle extra = data.getExtras();// 返回的数据
			if (extra != null) {
				extra.getBoolean("bitmap-changed");// 图像是否已改变
				ContentResolver cr = getContentResolver();
				// The first row's column 1 is read as the edited file's path. That file is copied
				// into travels/<localtravelid>/images and then deleted.
				Cursor cursor = cr.query(mImageUri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					imageUrl = cursor.getString(1);
					cursor.close();
					// The original record is marked "2" and updated before the edited copy is
					// inserted as its own record.
					imagemodel.setStatus("2");// 更新状态
					ExecSql.getExecSql(context).updateTravelImage(imagemodel);
					String imgpath = ImageUtils.getInstance().savePictrue(imageUrl,
							"travels/" + imagemodel.getLocaltravelid() + "/images", 0);
					FileUtils fu = new FileUtils();
					fu.delFile(imageUrl);
					// The new record takes its local travel and node ids from the original and its
					// size from ImageUtils.imageSize. It has empty server ids and description, is
					// not a cover, and has status "0".
					TravelImages_Model imageadd = new TravelImages_Model();
					imageadd.setFilepath("file://" + imgpath);
					imageadd.setSize(ImageUtils.imageSize + "");
					imageadd.setIs_cover("0");
					imageadd.setUid("");
					imageadd.setTravel_id("");
					imageadd.setLocaltravelid(imagemodel.getLocaltravelid());
					imageadd.setLocalnodeid(imagemodel.getLocalnodeid());
					imageadd.setStatus("0");
					imageadd.setNodeid("");
					imageadd.setImageid("");
					imageadd.setDescription("");
					ExecSql.getExecSql(context).addTravelImage(imageadd);// 插入图片信息到本地数据库中去
					setImage(myimage, "file:///" + imgpath);
				}
			}

		}
	}

	@Override
	public void topButton_click(View v) {
		super.topButton_click(v);
		switch (v.getId()) {
			case R.id.topleftbutton :
				this.finish();
				break;
			case R.id.toprightbutton :
				// The popup opens anchored below the top-right button.
				pop.showAsDropDown(v);
				break;

		}
	}

	private void PopupWindowinit() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set with outside touch enabled, so a tap outside the popup
		// closes it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		view.addView(getlayoutItem(R.id.btn_pictures, "美化图片"));
		view.addView(getlayoutItem(R.id.btn_setdefaultimg, "设为封面"));
	}

	/**
	 * Each item reuses the first child of popwindowitem as its Button and gives it the passed id,
	 * which is how btn_Click tells the items apart.
	 */
	private LinearLayout getlayoutItem(int id, String txt) {
		LinearLayout share_layout = (LinearLayout) inflater.inflate(R.layout.popwindowitem, null);
		Button share_btn = (Button) share_layout.getChildAt(0);
		share_btn.setId(id);
		share_btn.setText(txt);
		return share_layout;
	}

	/**
	 * Loading goes through the shared LiudaImageLoader instance. The paths passed here are file
	 * URIs.
	 */
	private void setImage(ImageView view, String imageUrl) {
		LiudaImageLoader.getInstance().setImage(imageUrl, view);
	}
}
