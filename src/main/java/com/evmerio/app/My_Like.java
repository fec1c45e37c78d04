/*
 * Loads the stored user's likes and shows them in a pull-to-refresh grid. onCreate sends the user
 * to the login screen when no user is stored. Otherwise it shows a progress dialog and calls
 * likeData, whose background thread fills the shared list field and posts message 1. The handler
 * then runs on the main thread and turns each entry whose type is not "2" into a liked Node_Model
 * for SpaceLikeAdapter. If the list is null or empty it shows the empty-data view instead, and in
 * both cases it dismisses the dialog.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.SpaceLikeAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.Node_Model;
import com.evmerio.Models.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class My_Like extends BaseActivity {

	private ProgressDialog pd;
	private View view_empty_data;
	private PullToRefreshGridView myGridView;
	private List<Map<String, String>> list;
	private List<Node_Model> listModel;
	private SpaceLikeAdapter adapter;
	private UserModel usermodel;
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				if(list != null && list.size() > 0){
					listModel = new ArrayList<Node_Model>();
					for(int i = 0 ; i < list.size() ; i++){
						Map<String, String> map = list.get(i);
						// Entries of type "2" are removed from the list itself. The i-- keeps the
						// loop on the slot they vacate: removing at i=3 shifts the old element 4
						// down to index 3, and i-- followed by i++ visits index 3 again.
						if(map.get("type").equals("2")){
							list.remove(i--);
						}else{
							Node_Model node = new Node_Model();
							node.setUid(map.get("uid"));
							node.setAddress(map.get("address"));
							node.setDescription(map.get("description"));
							node.setId(map.get("id"));
							// The image id is discover_id when that key holds a value, and
							// travel_detail_id otherwise.
							if(map.get("discover_id") != null){
								node.setImageid(map.get("discover_id"));
							}else{
								node.setImageid(map.get("travel_detail_id"));
							}
							node.setTid(map.get("travel_id"));
							node.setInfoType(map.get("type"));
							node.setDate(map.get("date"));
							node.setImageuri(map.get("url"));
							// Every node here comes from the like list, so each one is flagged as
							// liked.
							node.setLike(true);
							listModel.add(node);
						}
					}
					adapter = new SpaceLikeAdapter(context, listModel);
					myGridView.setAdapter(adapter);
				}else{
					view_empty_data.setVisibility(View.VISIBLE);
					myGridView.setVisibility(View.GONE);
				}
				pd.dismiss();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_like);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.txt_mylike));
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		// Without a stored user there are no likes to load: the login screen opens instead.
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
			finish();
			return;
		}
		myGridView = (PullToRefreshGridView)findViewById(R.id.gridview);
		view_empty_data = findViewById(R.id.view_empty_data);
		pd = new ProgressDialog(context);
		pd.setMessage(getResources().getString(R.string.message_info));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		likeData();
	}
	
	private void likeData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker thread. The handler reads list only after message 1 arrives,
				// so the assignment comes before the message is sent.
				list= UserInfo.getUserLike(usermodel.getUid(), "3", "1", "200");
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}
}
