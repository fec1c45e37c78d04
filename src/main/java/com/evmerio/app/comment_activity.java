/*
 * Shows one item's text and optional image above its comment list, and lets a logged-in user post
 * comments. onCreate reads the item's id, type, content and other values from the intent extras,
 * then, only if a local user exists, builds the adapter and loads comments. Each network call runs
 * on a new thread that stores its result in a shared field (map or list) and sends a message to
 * handler. In handler, what 1 is a posted comment, what 2 a loaded list, and what 3 a delete
 * result sent from the adapter. A successful post triggers a full reload of the list.
 */
package com.evmerio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.commentAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class comment_activity extends BaseActivity {
	private TextView txtdesc;
	private EditText edit_content;
	private Button btn_send;
	private ListView listview;
	private int id;
	private UserModel usermodel;
	private String title, content, time, address,image,type;
	private Map<String, String> map;
	private List<Map<String, String>> list;
	private commentAdapter adapter;
	private ScrollView myscrollview;
    private ImageView imagePhoto;
	private Bundle bundle;
	private String editContent;
    private LiudaImageLoader imageloader;
	private int toUid;
	/**
	 * A Handler built with no Looper binds to the creating thread, here the UI thread, so
	 * handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (map != null && map.size() > 0) {
					// A response counts as success only when it is non-empty and its "code" entry
					// is "200"; a null or empty map shows the same failure toast.
					if (map.get("code").equals("200")) {
						loadComments();
					} else {
						CustomToast("评论失败!", Toast.LENGTH_LONG);
					}
				} else {
					CustomToast("评论失败!", Toast.LENGTH_LONG);
				}
			} else if (msg.what == 2) {
				// Null or empty results leave the adapter unchanged.
				if (list != null && list.size() > 0) {
					adapter.addItemTop(list);
					Utility.setListViewHeightBasedOnChildren(listview);
                    // The scroll to the bottom is posted, so it runs after the current pass
                    // instead of before the grown list has been laid out.
                    myscrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            myscrollview.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 3) {
				// The adapter sends the server's response in obj and the row position in arg1.
				Map<String, String> delMap = (Map<String, String>) msg.obj;
				if (!delMap.get("code").equals("200")) {
					CustomToast("删除失败!", Toast.LENGTH_LONG);
				} else {
					list.remove(msg.arg1);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		context = this;
         imageloader = LiudaImageLoader.getInstance();
		super.setHeaderView();
		headerview.setActivityTitle(getString(R.string.comments));
		bundle = getIntent().getExtras();
		// uid, image, title and address are optional extras; id, content, time and type are read
		// unconditionally, so the caller must supply them.
		if (bundle.containsKey("uid")) {
			if (bundle.get("uid") != null)
				toUid = Integer.valueOf(bundle.get("uid").toString());
		}
		id = Integer.valueOf(bundle.get("id").toString());
		if (bundle.containsKey("image")) {
			if (bundle.get("image") != null)
				image = bundle.get("image").toString();
		}
		if (bundle.containsKey("title")) {
			if (bundle.get("title") != null)
				title = bundle.get("title").toString();
		}
		content = bundle.get("content").toString();
		time = bundle.get("time").toString();
		// A missing or null address is stored as "0".
		if (bundle.containsKey("address") && bundle.get("address") != null)
			address = bundle.getString("address");
		else
			address = "0";
		type = bundle.get("type").toString();
        imagePhoto =  (ImageView) findViewById(R.id.imagePhoto);
		// A missing or blank image URL hides the image view instead of loading it.
		if(image!=null&&!image.trim().equals(""))
		    imageloader.setImage(image, imagePhoto);
		else
            imagePhoto.setVisibility(View.GONE);
		list = new ArrayList<Map<String, String>>();
		list.clear();
		edit_content = (EditText) findViewById(R.id.edit_content);
		btn_send = (Button) findViewById(R.id.btn_send);
		txtdesc = (TextView) findViewById(R.id.txtdesc);
		listview = (ListView) findViewById(R.id.mylistview);
		myscrollview = (ScrollView) findViewById(R.id.myscrollview);
		// Every literal "null" substring is removed before display, so "null" alone shows as empty
		// text.
		txtdesc.setText(content.replace("null", ""));
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		// Without a stored user, the login screen opens and this activity stays underneath, but
		// its adapter, send button and comment load are never set up.
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
            intent.putExtra("cls", "");
            startActivity(intent);
		}
        else {
            // The adapter gets the viewer's uid, the item owner's toUid and this handler, through
            // which its delete results come back as what 3.
            adapter = new commentAdapter(context, list, Integer.valueOf(usermodel.getUid()), toUid, handler);
            listview.setAdapter(adapter);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editContent = edit_content.getText().toString().trim();
                    // The trimmed text is saved in editContent before the box is cleared, because
                    // sendComment's thread reads the field later.
                    if (TextUtils.isEmpty(editContent)) {
                        CustomToast("请输入评论内容！", Toast.LENGTH_LONG);
                    } else {
                        sendComment();
                        edit_content.setText("");
                    }
                }
            });
            loadComments();
        }
	}

	private void sendComment() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends editContent for this item id with fixed arguments "0" and 0; the result
				// lands in map, which handleMessage reads under what 1.
				map = new Discovery().discovery_comment(usermodel.getUid(), toUid , editContent, id + "",
						"0", type, 0);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}
	private void loadComments() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Always requests page "1" with up to "100" comments and replaces the list field
				// before handler passes it to addItemTop.
				list = new Discovery().comment_list(id + "", type, "1",
						"100");
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
