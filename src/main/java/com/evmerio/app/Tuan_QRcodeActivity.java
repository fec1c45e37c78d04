package com.evmerio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a group QR code image loaded with the universal image loader from the rqcode_uri extra;
 * the top-left button closes the screen.
 */
public class Tuan_QRcodeActivity extends BaseActivity {

	private ImageView myimageview;
	String rqcode_uri;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuan_rqcodeactivity);
		super.setTitle();
		titleView.setText("团二维码");
		btn_topRight.setVisibility(View.INVISIBLE);
		myimageview = (ImageView) findViewById(R.id.myimage);
		rqcode_uri = getIntent().getStringExtra("rqcode_uri");
		
		// With no extra, no image is requested and the image view stays empty.
		if(rqcode_uri!=null){
		 ImageLoader.getInstance().displayImage(rqcode_uri, myimageview);
		}
	}

	@Override
	public void topButton_click(View view) {
		super.topButton_click(view);
		switch (view.getId()) {
			case R.id.topleftbutton:
				finish();
				break;
			default:
				break;
		}
	}
}
