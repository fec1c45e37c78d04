/*
 * Signs a user in with a typed account and password, or through Sina Weibo or QZone authorization
 * via ShareSDK, then saves the returned profile and moves on. Each path makes its server call on a
 * background thread, stores the reply in the shared map field and posts message 1 to handler. On
 * the main thread, handler checks the reply, saves the user to the local database and the
 * UserModel singleton, logs into HuanXin, registers the push alias, and may open the activity
 * picked by the "cls" extra before finishing. The pd dialog is shown before each request.
 */
package com.evmerio.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.evmerio.APIHelper.JsonHepler;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Services.ExecService;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Utils.MD5;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.proguard.C;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText extName;
	private EditText extPwd;
	private Button btnLogin;
	private TextView txt_SinaWeibo, txt_QQZone;
	private TextView btn_reg;
	private ProgressDialog pd;
	private String userName;
	private String userPwd;
	/**
	 * Target selector taken from the launching intent's "cls" extra. It is static, so it is shared
	 * by every instance, and it is null when the extra is absent; then no follow-up activity is
	 * opened.
	 */
	private static String cls;
	private ExecService service;
	/**
	 * Password kept locally after login: the server's user_pwd when present, otherwise an MD5 of
	 * the typed password joined with the server's code value.
	 */
	private String pwd = "";
	/**
	 * All launching extras, forwarded unchanged to the follow-up activity.
	 */
	private Bundle mydata;
	/**
	 * Third-party account fields, filled in onComplete and read by the background login thread
	 * started there.
	 */
	private String openid, username, oauth_token, icon, gender, token_secret;
	private long expires_in, remind_in;
	private PushAgent mPushAgent;
	/**
	 * Parsed "result" object of a successful login reply.
	 */
	private Map<String, String> item;
	private String uid;
	/**
	 * Handles ShareSDK authorization callbacks. Dialog and toast work is posted with runOnUiThread
	 * so it runs on the main thread whichever thread delivers the callback.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		// 取消授权回调
		public void onCancel(Platform plat, int action) {
			// Both branches are empty, so closing the dialog below is the only effect of a cancel.
			if (plat.getName() == SinaWeibo.NAME) {
			} else if (plat.getName() == TencentWeibo.NAME) {
			}
			runOnUiThread(new Runnable() {
				public void run() {
					pd.dismiss();
				}
			});
		}

		// 授权成功回调
		public void onComplete(final Platform plat, int action,
				HashMap<String, Object> res) {
			// The dialog is made non-cancelable so it stays up while the server login runs.
			runOnUiThread(new Runnable() {
				public void run() {
					pd.setMessage("正在登陆...");
					pd.setCancelable(false);
					pd.show();
				}
			});
			// The Sina branch sends both expiry values to the server, while the QZone branch sends
			// the token secret instead.
			if (plat.getName() == SinaWeibo.NAME) {
				username = plat.getDb().getUserName();
				openid = plat.getDb().getUserId();
				oauth_token = plat.getDb().getToken();
				token_secret = plat.getDb().getTokenSecret();
				icon = plat.getDb().getUserIcon();
				gender = plat.getDb().getUserGender();
				expires_in = plat.getDb().getExpiresTime();
				remind_in = plat.getDb().getExpiresIn();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The result is handed over through the shared map field, and message 1
						// tells handler to read it.
						map = new UserInfo().sinaLogin(oauth_token, openid,
								username, remind_in, expires_in, icon, "", "",
								UmengRegistrar.getRegistrationId(context));
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
			} else if (plat.getName() == QZone.NAME) {
				username = plat.getDb().getUserName();
				openid = plat.getDb().getUserId();
				oauth_token = plat.getDb().getToken();
				token_secret = plat.getDb().getTokenSecret();
				icon = plat.getDb().getUserIcon();
				gender = plat.getDb().getUserGender();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Two parameters get empty strings, and the push registration id is sent
						// with the login.
						map = new UserInfo().qqZoneLogin(oauth_token,
								token_secret, openid, username, "", "",
								UmengRegistrar.getRegistrationId(context));
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
			}
		}

		// 授权失败回调
		public void onError(final Platform plat, int action, final Throwable t) {
			// Only Sina Weibo and Tencent Weibo errors show the exception text and remove the
			// stored account; any other platform just closes the dialog.
			runOnUiThread(new Runnable() {
				public void run() {
					pd.dismiss();
					if (plat.getName() == SinaWeibo.NAME) {
						CustomToast("" + t, Toast.LENGTH_SHORT);
						plat.removeAccount();
					} else if (plat.getName() == TencentWeibo.NAME) {
						CustomToast("" + t, Toast.LENGTH_SHORT);
						plat.removeAccount();
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		context = this;
		cls = getIntent().getStringExtra("cls");
		mPushAgent = PushAgent.getInstance(this);
		super.setTitle();
		titleView.setText("用户登录");
		pd = new ProgressDialog(context);
		// Gives the top-right button a fixed 90-pixel width with margins, then hides it.
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				90, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 8, 8, 8);
		btn_topRight.setLayoutParams(lp);
		btn_topRight.setVisibility(View.GONE);
		mydata = getIntent().getExtras();
		// Its service is started only after a successful login.
		service = new ExecService(context);
		extName = (EditText) findViewById(R.id.edit_name);
		extPwd = (EditText) findViewById(R.id.edit_pwd);
		btn_reg = (TextView) findViewById(R.id.btn_register);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		txt_SinaWeibo = (TextView) this.findViewById(R.id.txt_SinaWeibo); // 绑定新浪微博
		txt_QQZone = (TextView) this.findViewById(R.id.txt_QQZone); // 绑定空间
		btnLogin.setOnClickListener(this);
		txt_SinaWeibo.setOnClickListener(this);
		txt_QQZone.setOnClickListener(this);
		// The movement method and underline make the register text look like a link; the click
		// itself is handled in onClick.
		btn_reg.setMovementMethod(LinkMovementMethod.getInstance());
		btn_reg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_reg.setOnClickListener(this);
	}

	/**
	 * Stores the trimmed fields in userName and userPwd, which the login thread and the MD5
	 * fallback use later. The account is checked first: an account of only spaces trims to empty,
	 * so it gets a toast, takes focus and the method returns false.
	 */
	private Boolean CheckLogin() {
		userName = extName.getText().toString().trim();
		userPwd = extPwd.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			super.CustomToast("请输入账号", Toast.LENGTH_SHORT);
			extName.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(userPwd)) {
			super.CustomToast("请输入密码", Toast.LENGTH_SHORT);
			extPwd.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void topButton_click(View v) {
		switch (v.getId()) {
		case R.id.toprightbutton:
			break;
		case R.id.topleftbutton:
			finish();
			break;
		default:
			break;
		}
		// The base class handles the click after the local switch.
		super.topButton_click(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			// Finishing here means going back from registration does not return to this screen.
			finish();
			break;
		case R.id.btnLogin:
			// Nothing is sent unless both fields are non-empty.
			if(CheckLogin()){
				pd.setMessage("正在登陆...");
				pd.setCancelable(false);
				pd.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						map = new UserInfo().login(userName, userPwd, "", "", UmengRegistrar.getRegistrationId(context));
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
			}
			break;
		case R.id.txt_SinaWeibo:
			// The SDK is initialised before every platform lookup.
			ShareSDK.initSDK(context);
			Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			weibo.setPlatformActionListener(paListener); // 设置授权事件回调
			weibo.authorize();
			break;
		case R.id.txt_QQZone:
			ShareSDK.initSDK(context);
			Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
			qzone.setPlatformActionListener(paListener); // 设置授权事件回调
			qzone.authorize();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps cls "0" to "3" onto a target activity, and "2" also passes type 3. Handler calls this
	 * only when cls is non-empty, and all launch extras are copied onto the new intent.
	 */
	private void intentActivity() {
		if (cls.equals("0")) {
			intent = new Intent(context, TuhuaActivity.class);
		} else if (cls.equals("1")) {
			intent = new Intent(context, Travels.class);
		} else if (cls.equals("2")) {
			intent = new Intent(context, PersonalCenter.class);
			intent.putExtra("type", 3);
		}else if(cls.equals("3")){
			intent = new Intent(context, SynTravel.class);
		}
		if (mydata != null) {
			intent.putExtras(mydata);
		}
		startActivity(intent);
	}
	
	/**
	 * Latest login reply, written by the background threads and read in handler. Null or empty is
	 * reported as a wrong username or password.
	 */
	private Map<String, String> map;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (map == null || map.size() == 0) {
					pd.dismiss();
					CustomToast("用户名或密码错误！", Toast.LENGTH_SHORT);
					return;
				}
				// Any code other than "200" shows the server's own msg text and stops.
				if (!map.get("code").equals("200")) {
					pd.dismiss();
					CustomToast(map.get("msg"), Toast.LENGTH_SHORT);
					return;
				} else {
					// Clears a cached directory under the storage root before the new user's data
					// is saved.
					String fileUrl = FileUtils.getInstance().getSDPATH()
							+ "evmerio" + "/" + "liudachage";
					File file = new File(fileUrl);
					FileUtils.getInstance().deleteDirectoryandFile(file);
					item = JsonHepler.getInstance().getJsonMap(
							map.get("result"));
					uid = item.get("uid");
					// For example, with no user_pwd in the reply, typed password "abc" and code
					// "x1 " hash as MD5 of "abcx1", because the code is trimmed.
					if (item.containsKey("user_pwd")) {
						pwd = item.get("user_pwd");
					} else {
						pwd = MD5.Md5(userPwd + item.get("code").trim());
					}
					// The previous stored user is deleted before the new row is added.
					ExecSql.getExecSql(context).delUser();
					ExecSql.getExecSql(context).addUser(item.get("uid"),
							item.get("username"), item.get("email"),
							item.get("group"), item.get("usergroup"),
							item.get("icon"), item.get("nickname"), pwd, "1");
					// Integer.valueOf throws NumberFormatException if uid is not numeric, ending
					// the handler before the remaining steps.
					UserModel.getUserModel().setUid(
							Integer.valueOf(item.get("uid")));
					UserModel.getUserModel()
							.setUsername(item.get("username"));
					UserModel.getUserModel().setEmail(item.get("email"));
					UserModel.getUserModel().setGroupname(
							item.get("usergroup"));
					UserModel.getUserModel().setIcon(item.get("icon"));
					UserModel.getUserModel().setNikename(item.get("nickname"));
					UserModel.getUserModel().setGroupid(item.get("group"));
					UserModel.getUserModel().setPwd(pwd);
					HuanXin.loginHuanXin(context,
							Integer.valueOf(item.get("uid")), pwd,
							item.get("nickname"));
					// Alias registration runs on its own thread; its exceptions are only printed.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								mPushAgent.addAlias(
										uid,
										UmengRegistrar
												.getRegistrationId(context));
							} catch (C.e e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
					pd.dismiss();
					// The follow-up activity is opened only for a non-empty cls; this screen
					// finishes and the background service starts in every success case.
					if (cls != null && !cls.equals("")) {
						intentActivity();
					}
					finish();
					service.startService();
				}
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		super.cancelAnims();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		super.cancelAnims();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
