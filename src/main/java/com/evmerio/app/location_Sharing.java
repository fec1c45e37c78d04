/*
 * Shows the current user's group location on a web map inside a fragment. The host calls
 * onCreateView(Context) to look up the user's group on a background thread, which then messages
 * myhandler. onCreateView(LayoutInflater, …) inflates the layout once and reuses it. It also
 * enables JavaScript, exposes a "doWebkit" bridge and shows a progress dialog during each page
 * load. When the lookup succeeds, myhandler POSTs the uid and group id to the map page; otherwise
 * it shows a toast. Because myhandler uses viewmap, the view must already exist when the lookup
 * result arrives.
 */
package com.evmerio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Interface.CreateView;
import com.evmerio.Models.GroupModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.WebUtils;
import com.evmerio.Widgets.MywebView;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class location_Sharing extends Fragment  implements CreateView {

    private MywebView viewmap;
    private UserModel usermodel;
    private UserInfo groupapi;
    private BaseAPI<GroupModel> groupinfo;
    private JSONObject object;
    private Context context;
    private View view;
    private ProgressDialog pd;
    private String param;
    private ChangeLocation.JavascriptInterface javascriptclass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached across calls and detached from any earlier parent first,
        // since a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.location_sharing, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        context = view.getContext();
        groupapi = new UserInfo();
        usermodel = ExecSql.getExecSql(context).getUserInfo();
        viewmap = (MywebView) view.findViewById(R.id.map);
        viewmap.getSettings().setJavaScriptEnabled(true);
        // The bridge object is an instance of ChangeLocation's inner class and is exposed to page
        // scripts under the name "doWebkit".
        javascriptclass = new ChangeLocation().new JavascriptInterface(context);
        viewmap.addJavascriptInterface(javascriptclass, "doWebkit");
        viewmap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A cancelable, indeterminate dialog opens at each page start and is dismissed in
                // onPageFinished.
                pd = ProgressDialog.show(context, view.getResources().getString(R.string.message_title),
                        view.getResources().getString(R.string.message_getaddress), true, true);

                pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key also dismisses the dialog; returning false leaves the key
                        // event unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            pd.dismiss();
                        }
                        return false;
                    }
                });
                super.onPageStarted(view, url, favicon);
            }

        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreateView(Context context) {
        // The host calls this before the pager has made this fragment's view.
        this.context = context;
        groupapi = new UserInfo();
        usermodel = ExecSql.getExecSql(context).getUserInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // groupinfo is assigned before the message is sent, so myhandler sees this
                // lookup's result.
                groupinfo = groupapi.getGroupInfoByUid(usermodel.getUid());
                Message msg = myhandler.obtainMessage();
                msg.what = 0;
                myhandler.sendMessage(msg);
            }
        }).start();

    }


    /**
     * Created on the fragment's creating thread, so its handleMessage can call viewmap and show
     * toasts.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (groupinfo.ResultOK()) {
                // Builds a form-encoded body; uid 12 and group id 5 give "uid=12&id=5", posted as
                // UTF-8 bytes.
                param = "uid=" + usermodel.getUid() + "&id=" + groupinfo.getResultData().getId();
                viewmap.postUrl(WebUtils.toBackend("http://www.app.example/mobile-showmap"), EncodingUtils.getBytes(param, "utf-8"));
                super.handleMessage(msg);
            } else {
                Toast.makeText(context, "暂时没有团信息", Toast.LENGTH_LONG).show();
            }
        }
    };

}
