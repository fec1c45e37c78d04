/*
 * Collects feedback text and an optional contact, then posts them with the stored user's uid from
 * a worker thread. send checks the input on the UI thread, shows a progress dialog and starts the
 * request. The worker stores the parsed reply in result and signals handler, which dismisses the
 * dialog and closes the screen only when the reply's code is "200".
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evmerio.APIHelper.JsonHepler;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;

import java.util.Map;

/**
 * 意见反馈：内容和联系方式提交到 mapi-feedback/do-add（未登录时 uid 为 0）。
 */
public class Feedback extends BaseActivity {
	private EditText edit_content, edit_mobile;
	private ProgressDialog pd;
	/**
	 * The worker thread writes this before it sends the message, and handler reads it afterwards;
	 * handler treats null as a failed submission.
	 */
	private Map<String, String> result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle("意见反馈");
		edit_content = (EditText) findViewById(R.id.edit_content);
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		final String content = edit_content.getText().toString().trim();
		final String contact = edit_mobile.getText().toString().trim();
		// Only the content is required; an empty contact is still sent as an empty parameter.
		if (TextUtils.isEmpty(content)) {
			CustomToast("请填写反馈内容！", 0);
			return;
		}
		UserModel user = ExecSql.getExecSql(context).getUserInfo();
		final int uid = user == null ? 0 : user.getUid();
		pd = ProgressDialog.show(context, "", getString(R.string.message_upload));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonHepler jsonhelper = new JsonHepler();
				jsonhelper.Addparams("uid", String.valueOf(uid));
				jsonhelper.Addparams("content", content);
				jsonhelper.Addparams("contact", contact);
				result = jsonhelper.requestGetMap("http://www.travelapp.example/mapi-feedback/do-add",
						jsonhelper.ListNameValuePairs);
				// The message carries no data and only wakes the UI thread; the answer travels in
				// the result field, so that field must be assigned before this line.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (result != null && "200".equals(result.get("code"))) {
				CustomToast("感谢您的反馈！", 0);
				finish();
			} else {
				CustomToast("提交失败，请检查网络", 0);
			}
		}
	};
}
