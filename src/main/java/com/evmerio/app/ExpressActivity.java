/*
 * Records how an order was shipped: it loads the list of delivery companies into a spinner and
 * then sends the chosen company, the tracking number and the order id. Both network calls run on
 * new threads that store their result in a field and then post a message. The handler, created on
 * the main thread, reads that field: message 1 fills the spinner and message 2 shows the result
 * and on "true" opens MyOrder and closes this screen. Without a stored user it only opens the
 * login screen and sets nothing up.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Order;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.ExpressModel;
import com.evmerio.Models.UserModel;

import java.util.ArrayList;
import java.util.List;

public class ExpressActivity extends BaseActivity {

    private ArrayAdapter<ExpressModel> adapter;
    String strCode;// 快递单号
    String expressId;// 快递ID
    String orderid;// 订单号
    BaseAPI baseApi;
    private UserModel usermodel;

    EditText edit_expressNumber;
    Button btn_code;
    Spinner spinner;
    Button btn_submit;

    String result;

    /**
     * Request code for CodeActivity; no other screen is started for a result here.
     */
    int CODE = 1;// CodeActivity 返回标志

    private List<ExpressModel> lst = null;

    /**
     * Runs on the main thread that made it; the worker threads write baseApi or result before
     * sending, so the field holds the data the message refers to.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // On a failed request the spinner stays empty, and expressId stays null.
                if (baseApi.ResultOK()) {
                    lst = (ArrayList<ExpressModel>) baseApi.getResultData();
                    adapter = new ArrayAdapter<ExpressModel>(
                            context, android.R.layout.simple_spinner_item, lst);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                }
            } else if (msg.what == 2) {
                // Only the exact text "true" counts as success; a null or any other reply shows
                // the failure toast and leaves the screen open for another try.
                if (result != null && result.equals("true")) {
                    CustomToast("发货成功", Toast.LENGTH_LONG);
                    intent = new Intent(context, MyOrder.class);
                    startActivity(intent);
                    finish();
                } else {
                    CustomToast("发货失败", Toast.LENGTH_LONG);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.express_layout);

        // The user is read from the local database; without one, the login screen opens and none
        // of the views or listeners below are set up.
        usermodel = ExecSql.getExecSql(context).getUserInfo();
        if (usermodel == null) {
            intent = new Intent(context, LoginActivity.class);
            intent.putExtra("cls", "");
            startActivity(intent);
        } else {
            super.setHeaderView();
            headerview.setActivityTitle(getResources().getString(R.string.go_delivery));

            // The order id comes from the intent extras this screen was started with.
            orderid = getIntent().getExtras().getString("orderid");

            edit_expressNumber = (EditText) findViewById(R.id.edit_expressNumber);
            btn_code = (Button) findViewById(R.id.btn_code);
            spinner = (Spinner) findViewById(R.id.spinner);
            btn_submit = (Button) findViewById(R.id.btn_submit);

            btn_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context, CodeActivity.class);
                    // CodeActivity is started with type 1 and is expected to return the number
                    // under "code".
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, CODE);
                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strCode = edit_expressNumber.getText().toString();
                    // An empty tracking number only shows a toast; the company is not checked
                    // before sending.
                    if (TextUtils.isEmpty(strCode)) {
                        CustomToast("请填写快递单号", Toast.LENGTH_LONG);
                    } else {
                        delivery();
                    }
                }
            });

            initData();

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // expressId stays null until the spinner reports a selection, which needs the
                    // list from message 1.
                    expressId = ((ExpressModel) spinner.getSelectedItem()).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The company list is fetched off the main thread; the handler reads it from
                // baseApi when message 1 arrives.
                baseApi = new Order().getExpress();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void delivery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply of the delivery call is kept in result for the handler's message 2
                // branch.
                result = new Order().addDelivery(usermodel
                        .getUid(), orderid, expressId, strCode);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any RESULT_OK reply is taken as a code from CodeActivity, and the number is put in
            // the field, replacing what was typed.
            strCode = (String) data.getExtras().get("code");
            edit_expressNumber.setText(strCode);
        }
    }
}
