/*
 * Shows chat messages, choosing a layout by whether the sender id equals the viewing user's uid.
 * Own messages use linear_Message with a right-aligned bubble and the sender icon; other messages
 * use linearLayout1, aligned left. Each avatar's tag holds the sender id, which its click listener
 * reads to open SpaceActivity.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;

import java.util.List;
import java.util.Map;

public class UserMessageAdapter extends MyBaseAdapter<Map<String,String>>{

    private Intent intent;
    /**
     * The viewing user's id, compared with each message's sender.
     */
    private int uid;

    public UserMessageAdapter(Context context, List<Map<String, String>> datas,int uid) {
        // Passes 300 as the third MyBaseAdapter argument.
        super(context, datas,300);
        this.uid = uid;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.user_message_item, null);
            holder=new ViewHolder();
            holder.linearLayout1=(LinearLayout)convertView.findViewById(R.id.linearLayout1);
            holder.linear_Message=(LinearLayout)convertView.findViewById(R.id.linear_Message);
            holder.imagePhoto=(ImageView)convertView.findViewById(R.id.imagePhoto);
            holder.imageIcon=(ImageView)convertView.findViewById(R.id.imageIcon);
            holder.textTitle=(TextView)convertView.findViewById(R.id.txtTitle);
            holder.txtmsg=(TextView) convertView.findViewById(R.id.txt_msg);
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder) convertView.getTag();
        }

        // Parses from_user_id and unboxes it for the comparison; with uid 5 and from_user_id "5",
        // the own-message branch runs.
        if(uid == Integer.valueOf(mDatas.get(position).get("from_user_id"))){
            holder.linear_Message.setVisibility(View.VISIBLE);
            // Each branch shows one container and hides the other, so a recycled row never shows
            // both.
            holder.linearLayout1.setVisibility(View.GONE);
            holder.imageIcon.setTag(mDatas.get(position).get("from_user_id"));
            setImageRound(holder.imageIcon,mDatas.get(position).get("from_user_icon"));
            // Gravity and background are set on every bind so the bubble style follows the branch.
            holder.txtmsg.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            holder.txtmsg.setBackgroundResource(R.drawable.chat_img_to_bg_mask);
            holder.txtmsg.setText(mDatas.get(position).get("content"));
        }else{

            holder.linear_Message.setVisibility(View.GONE);
            holder.linearLayout1.setVisibility(View.VISIBLE);
            holder.imagePhoto.setTag(mDatas.get(position).get("from_user_id"));
            setImageRound(holder.imagePhoto,mDatas.get(position).get("from_user_icon"));
            holder.textTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            holder.textTitle.setBackgroundResource(R.drawable.chat_from_bg_normal);
            holder.textTitle.setText(mDatas.get(position).get("content"));
        }

        // Both listeners are set again on every bind and read the tag at click time, so a recycled
        // view opens the sender of the row now shown.
        holder.imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent field is replaced on each click.
                intent=new Intent(mContext , SpaceActivity.class);
                // The sender id goes in as a string taken from the tag.
                intent.putExtra("uid", v.getTag().toString());
                intent.putExtra("index", 0);
                mContext.startActivity(intent);
            }
        });
        holder.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(mContext , SpaceActivity.class);
                intent.putExtra("uid", v.getTag().toString());
                intent.putExtra("index", 0);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Holds the views found once at inflation.
     */
    public class ViewHolder{
        LinearLayout linearLayout1,linear_Message;
        ImageView imagePhoto,imageIcon;
        TextView textTitle,txtmsg;
    }
}
