/*
 * Shows an online payment page in a WebView. onCreate reads the order fields from the launching
 * intent's extras and joins them into a form body. It POSTs that body to the URL returned by
 * WebUtils.toBackend for the given url. A progress dialog stays up until the page reports full
 * progress. The page script can call the "jumpaction" bridge to open the order list and close this
 * screen.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmerio.Utils.WebUtils;

import org.apache.http.util.EncodingUtils;

public class WebViewPay extends BaseActivity{
	private WebView webview;
	private String url;
	private String order_sn;
	private String title;
	private String total_fee;
	private String uid;
	private String postData;
	private Bundle bundle;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		context=this;
		super.setHeaderView();
		headerview.setActivityTitle("在线支付");
		bundle=getIntent().getExtras();
		if(bundle!=null){
			url=bundle.getString("url");
			order_sn=bundle.getString("WIDout_trade_no");
			title=bundle.getString("WIDsubject");
			total_fee=bundle.getString("WIDtotal_fee");
			uid=bundle.getString("out_user");
			// The values are URL-encoded (UTF-8), as a form body needs.
			postData="WIDout_trade_no="+Uri.encode(order_sn)+"&" +
					"WIDsubject="+Uri.encode(title)+"&" +
					"WIDtotal_fee="+Uri.encode(total_fee)+"&" +
					"out_user="+Uri.encode(uid) +"&" +
					"pay_action=discover";
		}
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webview.requestFocus();
		// A plain WebViewClient keeps link navigations inside this WebView instead of handing them
		// to an external browser.
		webview.setWebViewClient(new WebViewClient());
		 // The dialog is dismissed only when onProgressChanged reports 100, so it covers the whole
		 // initial load.
		 pd = ProgressDialog.show(context, "", context.getResources().getString(R.string.message_info));
		 webview.setWebChromeClient(new WebChromeClient(){
	            public void onProgressChanged(WebView view, int progress) {
	                if (progress == 100) {
	                    pd.dismiss();
	                }
	            }
	 });
		 
		webview.postUrl(WebUtils.toBackend(url), EncodingUtils.getBytes(postData, "base64"));
		webview.addJavascriptInterface(new jumpAction(),"jumpaction");
	}
	// Called from the payment page script as "jumpaction" to open the order list
	private final class jumpAction{
		@JavascriptInterface
		public void intentOrder(){
			Intent intent=new Intent(context,MyOrder.class);
			startActivity(intent);
			// finish() drops the payment screen, so pressing back from the order list does not
			// return to the payment page.
			finish();
		}
	}
}
