/*
 * Creates a new local travel as soon as the screen opens, then hands over to the Travels list.
 * onCreate reads the current location, shows a progress dialog and starts a thread whose only job
 * is to post a message to myhandler. The handler, on the main thread, dismisses the dialog, calls
 * createTravel with a fixed name, starts Travels and finishes. createTravel stores the record
 * through MyTravel and creates its folders on external storage.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Widgets.HeaderView;

import java.util.Date;

public class AddTravel extends BaseActivity {
	private EditText edittext;
	private Date mydate;
	private ProgressDialog pd;
	private MyTravel mytravel;
	private Context context;
	private LocationManager location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.addtravel);
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.new_trip));
		headerview.addToolsButton(R.id.image_add,R.drawable.icon_header_complete);
		edittext = (EditText) findViewById(R.id.edit_content);
		// With the name box hidden, the complete button sees empty text and only shows the toast,
		// so the travel comes from myhandler's fixed name.
		edittext.setVisibility(View.GONE);
		mytravel = new MyTravel(context);
		this.location = LocationManager.getInstance(context);
		mydate = new Date();
		try {
			// A failure is only logged; createTravel then falls back to "0" for a null coordinate.
			this.location.getlocation();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener() {
			@Override
			public void onItemClick(View v, int position, int id) {
				switch (v.getId()) {
				case R.id.image_add:
					String travelname = edittext.getText().toString();
					if (TextUtils.isEmpty(travelname)) {
						CustomToast(getResources().getString(R.string.please_trip_name),Toast.LENGTH_LONG);
					} else {
						createTravel(travelname);
						Intent intent = new Intent(context,Travels.class);
						startActivity(intent);
						finish();
					}
					break;
				
				}
			}
		});
		
		pd = ProgressDialog.show(context, "", getResources().getString(R.string.message_getaddress));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = myhandler.obtainMessage();
				msg.what = 0;
				myhandler.sendMessage(msg);
			}
		}).start();
	}
	

	/**
	 * Every new travel is stored as selected "1", status "0", sync "0", uid 0 and zoom "5", with
	 * an empty description.
	 */
	private void createTravel(String travelname){
		Travel_Model mymodel = new Travel_Model();
		mymodel.setTravel_name(travelname);
		mymodel.setTravel_selected("1");
		mymodel.setTravel_status("0");
		mymodel.setTravel_syn("0");
		mymodel.setUid(0);
		mymodel.setTravel_description("");
		mymodel.setZoom("5");
		mymodel.setLongitude((location.lon==null?"0":location.lon)+"");
		mymodel.setLatitude((location.lat==null?"0":location.lat)+"");
		// Start time in whole seconds: a getTime() of 1700000123456 ms becomes "1700000123".
		mymodel.setTravel_start(mydate.getTime()/1000+"");
		// The returned model carries the local id that names the folder travels/<localid> and its
		// images subfolder, where AddTravelNode later stores photos.
		mymodel = mytravel.createTravel(mymodel);
		FileUtils.getInstance().createSDDir("evmerio/travels/"+mymodel.getLocalid());
		FileUtils.getInstance().createSDDir("evmerio/travels/"+mymodel.getLocalid()+"/images");
	}
	

	/**
	 * msg.what is not checked, since the thread in onCreate posts only this one message.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			createTravel("未命名");
			Intent intent = new Intent(context, Travels.class);
			startActivity(intent);
			finish();
		}

	};


}
