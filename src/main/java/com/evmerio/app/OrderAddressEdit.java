/*
 * Adds or edits a delivery address. Without a stored user it opens login; otherwise it sets up a
 * header with a confirm button, the input fields and a progress dialog. When the extras carry type
 * 2 the fields are pre-filled from them. The region can be picked through CitySelectActivity or
 * filled from the current location. Confirming checks the fields in order, then editAddress posts
 * them from a background thread, and the handler closes the screen on a "true" reply or shows an
 * error.
 */
package com.evmerio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.Order;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Widgets.HeaderView;

public class OrderAddressEdit extends BaseActivity{
	
	private EditText edit_name;
	private EditText edit_mobile;
	private TextView txt_region;
	private EditText edit_address;
	private ImageView image_address;
	private Bundle bundle;
	/**
	 * Taken from the "type" extra; it is 0 when no extras are passed.
	 */
	private int type;
	/**
	 * name, mobile, region and address are copies of the fields taken on confirm; the worker
	 * thread reads these copies, not the views.
	 */
	private String name;
	private String mobile;
	private String region;
	private String address;
	/**
	 * Written by the worker thread and read in the handler once message 1 arrives.
	 */
	private String result;
	private ProgressDialog pd;

	private UserModel usermodel;
	private LocationManager location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_address_edit);
		//获取用户登陆信息
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		if(usermodel == null){
			 intent =new Intent(context,LoginActivity.class);
			 intent.putExtra("cls", "");
	         startActivity(intent);
		}else{
			context =this;
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.edit_address));
		headerview.addToolsButton(R.id.image_add, R.drawable.icon_header_ok);
		headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener(){
            public void onItemClick(View v, int position, int id) {
            	if(v.getId()==R.id.image_add){
    	    		//点击确定保存地址
            		name = edit_name.getText().toString();
            		mobile = edit_mobile.getText().toString();
            		region = txt_region.getText().toString();
            		address = edit_address.getText().toString();
            		// The checks stop at the first empty field, so each tap shows only one hint.
            		// An empty region shows the address hint and moves no focus, since the region
            		// is a text view filled by picking.
            		if(TextUtils.isEmpty(name)){
            			CustomToast(getResources().getString(R.string.input_hint_recipient),Toast.LENGTH_LONG);
            			edit_name.requestFocus();
            		}
            		else if(TextUtils.isEmpty(mobile)){
            			CustomToast(getResources().getString(R.string.input_hint_mobile),Toast.LENGTH_LONG);;
            			edit_mobile.requestFocus();
            		}
            		else if(TextUtils.isEmpty(region)){
            			CustomToast(getResources().getString(R.string.input_hint_address),Toast.LENGTH_LONG);;
            		}
            		else if(TextUtils.isEmpty(address)){
            			CustomToast(getResources().getString(R.string.input_hint_address),Toast.LENGTH_LONG);;
            			edit_address.requestFocus();
            		}
            		else{
            			if(type==1){
            				editAddress();
            			}else{
            				editAddress();
            			}
            			
            		}
            	}
            }
		});
		edit_name = (EditText)findViewById(R.id.edit_name);
		edit_mobile = (EditText)findViewById(R.id.edit_mobile);
		txt_region = (TextView)findViewById(R.id.txt_region);
		edit_address = (EditText)findViewById(R.id.edit_address);
		image_address = (ImageView)findViewById(R.id.image_address);
		//启动获取地理位置服务
    	location = LocationManager.getInstance(context);
		pd = new ProgressDialog(context);
		pd.setMessage(getResources().getString(R.string.message_info));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		bundle = getIntent().getExtras();
		//类型为2时是编辑地址，填入原有的值
		if(bundle!=null){
			type = bundle.getInt("type");
			if(type==2){
				edit_name.setText(bundle.getString("consignee"));
				edit_mobile.setText(bundle.getString("mobile"));
				txt_region.setText(bundle.getString("region"));	
				edit_address.setText(bundle.getString("address"));
			}
			
		}
		
		txt_region.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//选择省份城市地区
				intent = new Intent(context,CitySelectActivity.class);
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent, 1);	
			}
			
		});
		
		image_address.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
				    //获取地址
					location.getlocation();
					// The region text is comma-separated: country, province, city and district,
					// with a suffix character stripped from province and city. An exception stops
					// the fill at the failing step and is only printed.
					txt_region.setText(getResources().getString(R.string.china)+","+location.Province.replace("省", "")+","+location.city.replace("市", "")+","+location.District);
					edit_address.setText(location.route+location.streetNumber);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		});
			pd.dismiss();
		}
	}	

	
	public void editAddress(){
		if(!pd.isShowing()){
			pd.show();
		}
		new Thread(new Runnable(){
			@Override
			public void run() {
			// usermodel is non-null here, because the confirm listener is only installed in the
			// logged-in branch of onCreate.
			result = Order.updateAddress(usermodel.getUid(),region,address,mobile,"",name);
			Message msg = handler.obtainMessage();
			msg.what  =1;
			handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created with the activity, so it runs on the main thread and may touch views. Any reply
	 * other than "true", including null, keeps the screen open with an error, and the dialog is
	 * dismissed either way.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				if(result == null || !result.equals("true")){
					CustomToast(getResources().getString(R.string.error_edit_address),Toast.LENGTH_LONG);
				}else{
					finish();
				}
			}
			pd.dismiss();
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if(resultCode==Activity.RESULT_OK){
				// Uses the same comma-separated format as the location fill, built from the
				// picker's province, city and region extras. A cancelled pick leaves the text
				// unchanged.
				txt_region.setText(getResources().getString(R.string.china)+","+data.getStringExtra("province")+","+data.getStringExtra("city")+","+data.getStringExtra("region"));
			}
			break;
		
		}
	}
}
