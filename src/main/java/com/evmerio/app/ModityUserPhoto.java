/*
 * Shows the stored user's avatar and username, loaded from the local database, and the back button
 * finishes the activity. Camera results arrive in onActivityResult, which appends the captured
 * image path to the shared Bimp.drr list.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.Bimp;
import com.evmerio.Utils.LiudaImageLoader;

public class ModityUserPhoto extends BaseActivity {
	private ImageView imagePhoto;
	private Button btn_upload;
	private UserModel usermodel = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_photo);
		context = this;
		super.setTitle();
		// Null when no user is stored; then the image and the title stay unset.
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
		btn_upload = (Button) findViewById(R.id.btn_uplaod);
		if(usermodel != null){
			// The icon address is trimmed before loading.
			LiudaImageLoader.getInstance().setImage(usermodel.getIcon().trim(), imagePhoto);
			titleView.setText(usermodel.getUsername());
		}
		btn_topRight.setVisibility(View.GONE);
		btn_topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful camera result is kept, and the list is capped at 8 paths: with 7
		// entries an eighth is added, while with 8 the new path is dropped.
		if (requestCode == MyPopupWindow.CAMERA) {
			if (resultCode == RESULT_OK) {
				if (Bimp.drr.size() < 8) {
					Bimp.drr.add(MyPopupWindow.imageurl);
				}
			}
		}
	}
}
