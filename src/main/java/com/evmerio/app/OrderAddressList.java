/*
 * Shows the address-list screen header, whose add button opens OrderAddressEdit with type 1, so
 * that screen starts with empty fields. The top-right button's click handler does nothing.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmerio.Widgets.HeaderView;

public class OrderAddressList extends BaseActivity{
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_address_list);
		context =this;
		super.setHeaderView();
		super.setTitle();
		// The title is set from a fixed string here, not from a string resource.
		headerview.setActivityTitle("我的收货地址");
		headerview.addToolsButton(R.id.image_add, R.drawable.icon_header_add);
		headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener(){

            @Override
            public void onItemClick(View v, int position, int id) {
            	
            	intent = new Intent(context,OrderAddressEdit.class);
            	Bundle bundle = new Bundle();
            	// The edit screen pre-fills only for type 2, so type 1 leaves every field blank.
            	bundle.putInt("type",1);
            	intent.putExtras(bundle);
	            startActivity(intent);
            }
			
		});
		
		btn_topRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
			
		});
	}

}
