/*
 * Shows a private-message conversation with one other user, named by the "touid" and "toname"
 * extras, and lets the logged-in user send to them. Loading and sending run on background threads
 * that store their results in the list and mapResult fields, then post what=2 or what=1 to the
 * handler, which updates the adapter and views. mType picks whether a loaded batch is prepended or
 * appended, and minid carries the first item's id into the next request.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.UserMessageAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的私信
 */
public class UserMessageActivity extends BaseActivity{
	private UserModel usermodel;
	private Map<String, String> mapResult; //控制发送的Map
	private String content;
	private EditText edit_content;
	private Button btn_send;
	private PullToRefreshListView listview;
	private UserMessageAdapter adapter;
	private List<Map<String, String>> list;
	private int currentPage = 0;
	private int mType = 1;
	private int page_size = 15;
	private String touid,toname;
	private String minid = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message);
		context = this;
		usermodel = ExecSql.getExecSql(context).getUserInfo();
	    // With no stored user only the login screen is started, and every view and listener below
	    // stays unset.
	    if(usermodel == null){
          	intent = new Intent(context, LoginActivity.class);
          	intent.putExtra("cls", "");
          	startActivity(intent);
	    }else{
	    	super.setTitle();
	    	touid = this.getIntent().getExtras().getString("touid");
	    	toname = this.getIntent().getExtras().getString("toname");
	    	titleView.setText(toname);
	    	btn_topRight.setVisibility(View.GONE);
	    	listview = (PullToRefreshListView) findViewById(R.id.listview);
	    	list = new ArrayList<Map<String, String>>();
	    	adapter = new UserMessageAdapter(context, list, usermodel.getUid());
	    	ListView actualListView = listview.getRefreshableView();
	    	actualListView.setAdapter(adapter);
	    	edit_content = (EditText)findViewById(R.id.edit_content);
	    	btn_send = (Button)findViewById(R.id.btn_send);
	    	btn_send.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendMessage();
				}
			});
	    	// The first load uses page 0 and minid "0" from the field defaults, with mType 1 so
	    	// results go to the top.
	    	userMessage();
	        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
              @Override
              public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                  // Pull down restarts at page 1 with minid "0". Pull up keeps minid and advances
                  // the page, for example from the first load's page 0 to page 1.
                  currentPage = 1;
                  mType = 1;
                  minid = "0";
                  userMessage();
              }

              @Override
              public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                  mType = 2;
                  currentPage = currentPage + 1;
                  userMessage();
              }

          });
	        
	    	btn_topLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
	    }
	}
	/**
	 * 私信列表
	 */
	private void userMessage(){
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	// Reassigns the shared list field from this worker thread; the handler reads it
		    	// after the what=2 message arrives.
		    	list = UserInfo.getMessageList(usermodel.getUid(), touid, currentPage+"", page_size+"",minid);
		    	Message msg = handler.obtainMessage();
		    	msg.what = 2;
		    	handler.sendMessage(msg);
		    }
	    }).start();
	}
	
	/**
	 * 发送私信
	 */
	private void sendMessage(){
        // Whitespace-only input trims to empty and is rejected with a toast before any request is
        // sent.
        content = edit_content.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
        	CustomToast("请输入发送内容", Toast.LENGTH_SHORT);
        	edit_content.requestFocus();
        }else{
        	new Thread(new Runnable() {
				public void run() {
					mapResult = UserInfo.sendMessage(usermodel.getUid(), touid, content);
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}).start();
        }
	}
	
	/**
	 * Created as a field while the activity is constructed, so handleMessage runs on the main
	 * thread, where the adapter and views may be touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){ //发送私信
				// A null or empty result shows nothing. Only a code of "200" counts as success,
				// which clears the input and reloads from page 0 into the top of the list.
				if(mapResult != null && mapResult.size()>0){
					if(!mapResult.get("code").equals("200")){
						CustomToast("发送失败", Toast.LENGTH_LONG);
					}else{
						edit_content.setText("");
						currentPage = 0;
						minid = "0";
						mType = 1;
						userMessage();
					}
				}
			}else if(msg.what == 2){ //私信列表
				if(list != null && list.size()>=0){
					// An empty batch throws on get(0), and the exception is swallowed, leaving
					// minid at its previous value.
					try {
						minid = list.get(0).get("id");
					} catch (Exception e) {
					}
					if(mType == 1){ //下拉刷新，加入头部
						adapter.addItemTop(list);
					}else if(mType == 2){ //上拉刷新，加入尾部
						adapter.addItemLast(list);
					}
				}
				// Runs even when list is null, so the pull-to-refresh indicator always stops.
				adapter.notifyDataSetChanged();
				listview.onRefreshComplete();
			}
		}
	};
}
