/*
 * Shows shopping-cart rows from string maps and keeps a parallel list of tick flags, mChecked,
 * that uses the same indexes as mDatas. The row buttons change the quantity or delete the item
 * through ExecSql and then post message 1 to the handler passed in at construction. Ticking or
 * unticking a row posts message 2. selectAll, cancelAll and getNameList rebuild the selected-row
 * list listSelect from the flags, and addItemTop swaps in new data while carrying each flag over
 * by goods_id.
 */
package com.evmerio.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.Discover_detailed;
import com.evmerio.app.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 购物车适配器
 */
public class ShoppingCartAdapter  extends MyBaseAdapter<Map<String, String>>
{
	//GridView布局控件
	private CheckBox checkSelect;     //选择按钮
	private TextView txttitle;       //标题
	private ImageView image;        //商品照片
	private ImageButton imgbtnleft;    //数字减
	private TextView txtCount;       //商品数字
	private ImageButton imgbtnright;   //数字加
	private TextView txtprice;       //售价
	private ImageButton imgbtn_del;   //删除
	
	private LinearLayout linear_cart;   
	/**
	 * Receives what=1 after a quantity change or a delete and what=2 after a tick change; it is
	 * the adapter's only way to report those events.
	 */
	private Handler handler;
	/**
	 * One shared Message reference, reassigned by every listener just before it sends.
	 */
	private Message msg;
	/**
	 * Rows currently ticked; selectAll and getNameList rebuild it, and the checkbox listener adds
	 * to it or removes from it.
	 */
	private List<Map<String, String>> listSelect;
	
	/**
	 * One flag per row of mDatas at the same index, read on every bind to set the row's checkbox.
	 */
	List<Boolean> mChecked;
	
	public ShoppingCartAdapter(Context context,List<Map<String, String>> datas,Handler handler)
	{
		super(context, datas);
		this.handler=handler;
		listSelect=new LinkedList<Map<String, String>>();
        mChecked=new LinkedList<Boolean>();
		// Every initial row starts ticked, so a new cart opens fully selected.
		for (int i=0; i<mDatas.size(); i++)
		{
			mChecked.add(true);
		}
	}
	@Override
	public void addItemTop(List<Map<String, String>> datas) 
	{
		// Replaces the whole data list; each row keeps the flag it had (by goods_id), a new row is
		// ticked.
		List<Boolean> flags=new LinkedList<Boolean>();
		for (Map<String, String> row : datas)
		{
			int old=-1;
			for (int j=0; j<mDatas.size(); j++)
			{
				// If a goods_id appears more than once in the old list, the last match wins.
				if (mDatas.get(j).get("goods_id").equals(row.get("goods_id"))) old=j;
			}
			// For example, old rows [A, B] with B unticked and new rows [B, C] give flags [false,
			// true]: B finds its old flag at index 1, and C has no match, so old stays -1.
			flags.add(old<0 || mChecked.get(old));
		}
		// The list reference is replaced and notifyDataSetChanged is not called here, so the
		// caller refreshes the view itself.
		mDatas=datas;
		mChecked=flags;
	}
	
	//点击全选
	public void selectAll()
	{
		// Flags are cleared and refilled so that their count matches mDatas even after rows have
		// changed.
		listSelect.clear();
		mChecked.clear();
		for (int i=0;i<mDatas.size();i++)
		{
			mChecked.add(i, true);
			listSelect.add(mDatas.get(i));
		}
		

		notifyDataSetChanged();
	}
	
	//点击取消全选
	public void cancelAll()
	{
		for (int i=0;i<mDatas.size();i++)
		{
			mChecked.add(i, false);
		}
		listSelect.clear();
		notifyDataSetChanged();
	}
	
	//获得选中的列表
	public List<Map<String, String>> getNameList()
	{
		// The selection is rebuilt from the flags on each call, so the result follows mChecked
		// rather than earlier listener edits to listSelect.
		listSelect.clear();
		for (int i = 0; i <mDatas.size(); i++)
		{
			if (mChecked.get(i)) 
			{
				listSelect.add(mDatas.get(i));
			}
		}
		// Callers get the adapter's own list object, which a later selectAll, getNameList or tick
		// will change.
		return listSelect;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.shopping_cart_item, parent, false);
		}
		
		// These views are stored in fields that each bind overwrites, so they refer only to the
		// last bound row; the listeners therefore read their data from view tags.
		checkSelect=ViewHolder.get(convertView, R.id.cy_checkbox);
		txttitle=ViewHolder.get(convertView, R.id.txtTitle);
		image=ViewHolder.get(convertView, R.id.imageIcon);
		imgbtnleft=ViewHolder.get(convertView, R.id.count_adjust_left);
		txtCount=ViewHolder.get(convertView, R.id.count_adjust_count);
		imgbtnright=ViewHolder.get(convertView, R.id.count_adjust_right);
		
		txtprice=ViewHolder.get(convertView, R.id.txtprice);
		imgbtn_del=ViewHolder.get(convertView, R.id.imgbtn_del);
		
		txttitle.setText(mDatas.get(position).get("title"));
		txtCount.setText(mDatas.get(position).get("number"));
		setImage(image, mDatas.get(position).get("imageurl"));
		// The goods_id tags let the click handlers find the product without keeping the row
		// position.
		imgbtnleft.setTag(mDatas.get(position).get("goods_id"));
		imgbtnright.setTag(mDatas.get(position).get("goods_id"));
		txtprice.setText("￥"+mDatas.get(position).get("price"));
		image.setTag(mDatas.get(position).get("goods_id"));
		imgbtnleft.setEnabled(true);
		// The delete button carries the row position, which delCart turns back into an index into
		// mDatas.
		imgbtn_del.setTag(position);
		
		// The quantity is compared as text, so the minus button is off only when the value is
		// exactly "1", which stops this button from going below one.
		if(mDatas.get(position).get("number").equals("1"))
		{
			imgbtnleft.setEnabled(false);
		}else
		{
			imgbtnleft.setEnabled(true);
		}
		
		
		//数量减
		View.OnClickListener numLeft=new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// mDatas is not changed here; message 1 is the only signal that the stored count
				// changed.
				ExecSql.getExecSql(mContext).modifyCartNumber(v.getTag().toString(), "2");
				msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}
		};
		imgbtnleft.setOnClickListener(numLeft);
		//数量加
		View.OnClickListener numRight=new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ExecSql.getExecSql(mContext).modifyCartNumber(v.getTag().toString(), "1");
				msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}
		};
		imgbtnright.setOnClickListener(numRight);
		
		image.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Opens Discover_detailed with the row's goods_id as "id" and type "1".
				Intent intent=new Intent(mContext,Discover_detailed.class);
				intent.putExtra("id", v.getTag().toString());
				intent.putExtra("type", "1");
				mContext.startActivity(intent);
			}
		});
		
		
		// The box takes the row's flag before its listener is set, so binding fires no listener.
		checkSelect.setTag(position);
		checkSelect.setOnCheckedChangeListener(null);
		checkSelect.setChecked(mChecked.get(position));
		
		checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{				
				// The tag is turned back into the row position, which then indexes both mChecked
				// and mDatas.
				mChecked.set(Integer.valueOf(buttonView.getTag().toString()), isChecked);
				
				if(isChecked)
				{
					listSelect.add(mDatas.get(Integer.valueOf(buttonView.getTag().toString())));
					buttonView.setButtonDrawable(R.drawable.bill_payment_trick_d);
					msg=handler.obtainMessage();
					msg.what=2;
					handler.sendMessage(msg);
				}
				else
				{
					// List.remove(Object) compares maps by content, so it drops the first selected
					// entry equal to this row.
					listSelect.remove(mDatas.get(Integer.valueOf(buttonView.getTag().toString())));
					buttonView.setButtonDrawable(R.drawable.bill_payment_trick);
					msg=handler.obtainMessage();
					msg.what=2;
					handler.sendMessage(msg);
				}
					
			}
		});
		
		// The drawable follows the flag on every bind, because a recycled box may still show the
		// previous row's image.
		if(mChecked.get(position))
		{
			checkSelect.setButtonDrawable(R.drawable.bill_payment_trick_d);
		}
		else
			checkSelect.setButtonDrawable(R.drawable.bill_payment_trick);
		
		imgbtn_del.setOnClickListener(delCart);
		return convertView;
	}
	
	
	/**
	 * One listener is shared by all rows; the clicked view's tag tells it which row to delete.
	 */
	private View.OnClickListener delCart=new View.OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			final Object index=v.getTag();
			// The dialog is shown first and then its window content is replaced with
			// dialog_confirm, whose two radio buttons act as cancel and confirm.
			final AlertDialog dlg = new AlertDialog.Builder(mContext).create();  	
		        dlg.show(); 
		        Window window = dlg.getWindow(); 
		        
		        // 设置窗口的内容页面,dialog_confirm.xml文件中定义view内容
		        window.setContentView(R.layout.dialog_confirm);   
		        RadioButton btnDel=(RadioButton)window.findViewById(R.id.btn_del);
		        RadioButton btnConfirm=(RadioButton)window.findViewById(R.id.btn_confirm);
		        TextView txtTitle=(TextView)window.findViewById(R.id.txtTitle);
		        txtTitle.setText(mContext.getResources().getString(R.string.dialog_tip_title));
				      
		       // 取消按钮,关闭对话框
		       btnDel.setOnClickListener(new View.OnClickListener() 
		       {   
		                   @Override  
		                   public void onClick(View v) 
		                   {   
		                          dlg.cancel();  
		                          
		                   } 
		                   
		           });     	    
		
		           // 确认按钮,删除该商品并关闭对话框
		           btnConfirm.setOnClickListener(new View.OnClickListener() 
		           {   
		                   @Override  
		                   public void onClick(View v) 
		                   {   
		                	      // Only the stored cart entry is deleted; mDatas stays as it is,
		                	      // and message 1 is the only notice of the delete.
		                	      ExecSql.getExecSql(mContext).DeleteShopping(mDatas.get(Integer.valueOf(index.toString())).get("goods_id"));
		                	      msg=handler.obtainMessage();
									msg.what=1;
									handler.sendMessage(msg);
		                          dlg.cancel(); 
		                          
		                   } 
		         }); 
		}
		
	};
	
}
