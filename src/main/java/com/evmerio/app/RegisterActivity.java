/*
 * Collects email, nickname and password, checks them on the main thread, then registers the
 * account on a worker thread and hands the reply back through a Handler. The click listener runs
 * register() to validate, starts the request with the device's push registration id, then shows a
 * progress dialog that the handler dismisses. On success the handler stores the user through
 * ExecSql and fills the shared UserModel singleton. It then logs in via HuanXin, sets a push alias
 * on another thread, clears contacts, opens PersonalCenter, starts ExecService and closes itself.
 * The worker and handler share the userModel, nickname, pwd and email fields.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.DBHelper.UserDao;
import com.evmerio.Models.UserModel;
import com.evmerio.Services.ExecService;
import com.evmerio.Utils.MD5;
import com.evmerio.Utils.Reg;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.proguard.C;

import org.json.JSONException;

//用户注册
public class RegisterActivity extends BaseActivity {
	private EditText edit_email, edit_nickname, edit_pwd, edit_pwd1;
	private Button btn_register;
	private String email, pwd, pwd1, nickname, pwdCode, uid;
	/**
	 * Holds the server reply, written by the worker thread and read by the handler once message 1
	 * arrives.
	 */
	private BaseAPI<UserModel> userModel;
	private ProgressDialog pd;
	private ExecService service;
	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.register);
		service = new ExecService(context);
		// 友盟推送
		mPushAgent = PushAgent.getInstance(this);

		super.setHeaderView();
		headerview.setActivityTitle("用户注册");

		edit_email = (EditText) findViewById(R.id.edit_name);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		btn_register = (Button) findViewById(R.id.btn_register);

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (register()) {
					new Thread(new Runnable() {
						public void run() {
							// Sends the fields that register() just trimmed; the two empty strings
							// fill the parameters between email and the push registration id.
							userModel = new UserInfo().register(nickname, pwd, email, "", "", UmengRegistrar.getRegistrationId(context));
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}).start();
					// Showing the dialog after start() still works: the handler runs on the main
					// thread, so it cannot dismiss pd before this click handler returns.
					pd = ProgressDialog.show(context, getResources().getString(R.string.message_title), getResources().getString(R.string.message_info));
				}
			}
		});
	}

	/**
	 * Returns true only when every check passes; checks run in order and stop at the first
	 * failure, which gets a toast and focus on its field. Values are trimmed first, so a password
	 * typed as "  abc12 " becomes "abc12", five characters, and the length check rejects it.
	 */
	private Boolean register() {
		email = edit_email.getText().toString().trim();
		nickname = edit_nickname.getText().toString().trim();
		pwd = edit_pwd.getText().toString().trim();

		if (TextUtils.isEmpty(email)) {
			CustomToast("请输入邮箱！", Toast.LENGTH_SHORT);
			edit_email.requestFocus();
			return false;
		} else if (!Reg.isEmail(email)) {
			CustomToast("邮箱格式不正确！", Toast.LENGTH_SHORT);
			edit_email.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(nickname)) {
			CustomToast("请输入昵称", Toast.LENGTH_SHORT);
			edit_nickname.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(pwd)) {
			CustomToast("请输入密码！", Toast.LENGTH_SHORT);
			edit_pwd.requestFocus();
			return false;
		} else if (pwd.length() < 6) {
			CustomToast("密码不能小于6个字符！", Toast.LENGTH_SHORT);
			edit_pwd.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Created on the main thread, so the worker's message is handled there, where views and
	 * dialogs may be touched; only what 1 is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				return;
			}
			pd.dismiss();
			// A non-200 code shows the server's error text, and a 200 code whose result is not OK
			// shows a generic failure; only the remaining case stores the account.
			if (userModel.getCode() != 200) {// 失败
				CustomToast(userModel.ErrorMsg(), Toast.LENGTH_LONG);
				return;
			}
			if (!userModel.ResultOK()) {// 失败
				CustomToast("注册失败！", Toast.LENGTH_LONG);
				return;
			}
			// pwdCode is what gets stored and passed to HuanXin: the plain password joined with
			// the trimmed code from the result, passed through MD5.Md5.
			pwdCode = MD5.Md5(pwd + userModel.getResultData().getCode().trim());
			// 写入数据库
			ExecSql.getExecSql(context).delUser();
			// delUser runs first, then the new account is written; the username is passed twice,
			// the stored password is pwdCode, and "1" is the last argument.
			ExecSql.getExecSql(context).addUser(userModel.getResultData().getUid() + "", userModel.getResultData().getUsername(), userModel.getResultData().getEmail(),
					userModel.getResultData().getGroupid(), userModel.getResultData().getGroupname(), userModel.getResultData().getIcon(), userModel.getResultData().getUsername(),
					pwdCode, "1");
			// 初始化个人中心数据
			UserModel.getUserModel().setUid(userModel.getResultData().getUid());
			// The singleton keeps the plain password and uses the username as nickname, so later
			// screens can read this account from memory.
			UserModel.getUserModel().setUsername(userModel.getResultData().getUsername());
			UserModel.getUserModel().setEmail(userModel.getResultData().getEmail());
			UserModel.getUserModel().setGroupname(userModel.getResultData().getGroupname());
			UserModel.getUserModel().setIcon(userModel.getResultData().getIcon());
			UserModel.getUserModel().setNikename(userModel.getResultData().getUsername());
			UserModel.getUserModel().setGroupid(userModel.getResultData().getGroupid());
			UserModel.getUserModel().setPwd(pwd);
			UserModel.getUserModel().setHuanxin("1");
			// Kept in a field so the alias thread below can read it.
			uid = userModel.getResultData().getUid() + "";
			HuanXin.loginHuanXin(context, userModel.getResultData().getUid(), pwdCode, userModel.getResultData().getNikename());
			// 直接登录，添加别名
			new Thread(new Runnable() {
				public void run() {
					// 设置别名
					try {
						// Runs off the main thread; both exceptions are only printed, so a failed
						// alias does not stop the move to PersonalCenter.
						mPushAgent.addAlias(uid, UmengRegistrar.getRegistrationId(context));
					} catch (C.e e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}).start();

			// Contacts are cleared before PersonalCenter opens; after that the service starts and
			// finish() takes registration off the back stack.
			UserDao.getUserDao(context).delContactAll();
			intent = new Intent(context, PersonalCenter.class);
			startActivity(intent);

			service.startService();
			finish();
		}
	};
}
