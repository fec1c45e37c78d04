/*
 * Settings screen that routes every tappable row through one onClick switch. The actions are:
 * clearing a cache folder, opening the about, feedback and blacklist screens, asking the server to
 * toggle location visibility, logging out, and three chat-notification switches. Each notification
 * switch keeps three copies of its flag in step: the chat SDK's EMChatOptions, the checkbox, and
 * PreferenceUtils. The saved preferences also set the checkboxes when the screen opens. The
 * logged-in user is read from the local database once in onCreate and used later by the location
 * and logout actions.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.AppConfig;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Utils.PreferenceUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.proguard.C;

import java.io.File;

import org.json.JSONException;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtabout,txtfeedback,txtblacklist,textcache;
    private Button btnExit;
    private CheckBox chk_position,chk_newmessage,chk_voice,chk_vibration;
    private EMChatOptions chatOptions;
    /**
     * Loaded once in onCreate. The logout thread still reads the uid from it after delUser has
     * removed the stored user.
     */
    private UserModel usermodel;
    private PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingactivity);
        context = this;
        mPushAgent = PushAgent.getInstance(this);
        usermodel = ExecSql.getExecSql(context).getUserInfo();
        super.setHeaderView();
        headerview.setActivityTitle(getResources().getString(R.string.tolstr));
        textcache = (TextView) findViewById(R.id.textcache);
        txtabout = (TextView) findViewById(R.id.txtabout);
        txtfeedback = (TextView) findViewById(R.id.txtfeedback);
        btnExit = (Button) findViewById(R.id.btn_exit);
        chk_position = (CheckBox) findViewById(R.id.chk_position);
        txtblacklist = (TextView) findViewById(R.id.txtblacklist);
        chk_newmessage = (CheckBox) findViewById(R.id.chk_newmessage);
        chk_voice = (CheckBox) findViewById(R.id.chk_voice);
        chk_vibration = (CheckBox) findViewById(R.id.chk_vibration);
        textcache.setOnClickListener(this);
        txtabout.setOnClickListener(this);
        txtfeedback.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        // 隐藏位置
        chk_position.setOnClickListener(this);
        // 黑名单
        txtblacklist.setOnClickListener(this);
        // 消息提醒
        chk_newmessage.setOnClickListener(this);
        // 声音提醒
        chk_voice.setOnClickListener(this);
        // 震动提醒
        chk_vibration.setOnClickListener(this);
        // Fetched once here. Each notification toggle changes this object and then writes it back
        // with setChatOptions.
        chatOptions = EMChatManager.getInstance().getChatOptions();
        // The three notification boxes start from saved preferences. chk_position gets no starting
        // value here; it is set only from the server reply after a tap.
        chk_newmessage.setChecked(PreferenceUtils.getInstance(context).getSettingMsgNotification());
        chk_voice.setChecked(PreferenceUtils.getInstance(context).getSettingMsgSound());
        chk_vibration.setChecked(PreferenceUtils.getInstance(context).getSettingMsgVibrate());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.textcache:
            // Builds a fixed cache folder path under the SD path from FileUtils, then deletes that
            // folder and its contents.
            String strFile = FileUtils.getInstance().getSDPATH() + "evmerio" + "/" + "liudachage";
            File file = new File(strFile);
            FileUtils.getInstance().deleteDirectoryandFile(file);
            CustomToast("清除成功", Toast.LENGTH_LONG);
            break;
        // 关于
        case R.id.txtabout:
            intent = new Intent(context, WebBrowser.class);
            intent.putExtra("url", "http://m.shop.example");
            intent.putExtra("title", "关于我们 ");
            startActivity(intent);
            break;
        // 提交反馈
        case R.id.txtfeedback:
            intent = new Intent(context, Feedback.class);
            startActivity(intent);
            break;
        // 隐藏位置
        case R.id.chk_position:
            // The server call runs on a worker thread. The checkbox is changed only inside
            // runOnUiThread, because views may be touched only from the UI thread.
            new Thread(new Runnable() {
                String result;

                @Override
                public void run() {
                    result = new UserInfo().showLocation(usermodel.getUid());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The server reply, not the tap, decides the final state. A reply of
                            // "true" in any case ticks the box and sets AppConfig.isShowLocation
                            // to false. Any other non-empty text unticks it and sets the flag to
                            // true. An empty or null reply leaves the box as the tap toggled it.
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    if (Boolean.valueOf(result)) {
                                        chk_position.setChecked(true);
                                        AppConfig.isShowLocation = false;
                                    } else {
                                        chk_position.setChecked(false);
                                        AppConfig.isShowLocation = true;
                                    }
                                } catch (Exception e) {
                                }

                            }
                        }
                    });
                }
            }).start();

            break;
            
        // 退出登录
        case R.id.btn_exit:
            // The local user is removed first. The alias removal below runs at the same time on a
            // worker thread, and it takes the uid from usermodel, which was loaded before the
            // deletion.
            ExecSql.getExecSql(context).delUser();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Removes the alias that ties this device's push registration id to the
                        // user's uid. Failures are only printed.
                        mPushAgent.removeAlias(String.valueOf(usermodel.getUid()), UmengRegistrar.getRegistrationId(context));
                    } catch (C.e e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Chat logout and the return to MainActivity do not wait for the alias thread.
            // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
            // starting another one.
            EMChatManager.getInstance().logout();
            intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            break;

        // 黑名单
        case R.id.txtblacklist:
            startActivity(new Intent(context, BlacklistActivity.class));
            break;
        // 声音提示开关
        case R.id.chk_voice:
            // The new value is the inverse of chatOptions, not of the checkbox, and the box is
            // then set to match it. For example, with sound on in chatOptions, a tap turns it off,
            // unticks the box and saves false. Vibration and notifications below follow the same
            // pattern.
            if (chatOptions.getNoticedBySound()) {
                chatOptions.setNoticeBySound(false);
                chk_voice.setChecked(false);
                PreferenceUtils.getInstance(context).setSettingMsgSound(false);
            } else {
                chatOptions.setNoticeBySound(true);
                chk_voice.setChecked(true);
                PreferenceUtils.getInstance(context).setSettingMsgSound(true);
            }
            // The changed options reach the chat SDK only once they are passed back here.
            EMChatManager.getInstance().setChatOptions(chatOptions);
            break;
        // 震动提示开关
        case R.id.chk_vibration:
            if (chatOptions.getNoticedByVibrate()) {
                chatOptions.setNoticedByVibrate(false);
                chk_vibration.setChecked(false);
                PreferenceUtils.getInstance(context).setSettingMsgVibrate(false);
            } else {
                chatOptions.setNoticedByVibrate(true);
                chk_vibration.setChecked(true);
                PreferenceUtils.getInstance(context).setSettingMsgVibrate(true);
            }
            EMChatManager.getInstance().setChatOptions(chatOptions);
            break;
        // 消息提醒开关
        case R.id.chk_newmessage:
            // The same toggle as sound, driven by whether chat notifications are enabled.
            if (chatOptions.getNotificationEnable()) {
                chatOptions.setNotificationEnable(false);
                chk_newmessage.setChecked(false);
                PreferenceUtils.getInstance(context).setSettingMsgNotification(false);
            } else {
                chatOptions.setNotificationEnable(true);
                chk_newmessage.setChecked(true);
                PreferenceUtils.getInstance(context).setSettingMsgNotification(true);
            }
            EMChatManager.getInstance().setChatOptions(chatOptions);
            break;
        default:
            break;
        }
    }

}
