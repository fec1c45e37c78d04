/*
 * Shows template trip days from string maps read by the keys "days", "description" and "image". It
 * uses its own ViewHolder kept in the view tag. The constructor records the first index of each
 * "days" value so getView shows the day header only there.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmerio.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuanTemAdapter extends MyBaseAdapter<Map<String,String>>{
    /**
     * The row being bound; replaced on each getView call.
     */
    private Map<String,String> item;
    private Map<String , Integer> maps = new HashMap<String , Integer>();

    public TuanTemAdapter(Context context, List<Map<String, String>> datas) {
        super(context, datas);
        for (int i = 0 ; i < mDatas.size() ; i ++){
            // Keeps only the first index per "days" value; rows without that key share the null
            // key.
            if(!maps.containsKey(mDatas.get(i).get("days"))){
                maps.put(mDatas.get(i).get("days"),i);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item=mDatas.get(position);
        ViewHolder holder;
        // View lookups happen once per inflated view, and recycled views take their holder from
        // the tag.
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.traveltemplate_item, null);
            holder=new ViewHolder();
            holder.toplayout=(LinearLayout) convertView.findViewById(R.id.travel_item_top);
            holder.day=(TextView)convertView.findViewById(R.id.travel_node_day);
            holder.dateview=(TextView)convertView.findViewById(R.id.travel_item_top_date);
            holder.defaultimage=(ImageView)convertView.findViewById(R.id.imageview);
            holder.title=(TextView) convertView.findViewById(R.id.travel_node_description);
            holder.spinner = (ProgressBar) convertView.findViewById(R.id.loading);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // Wraps the days value in fixed label text.
        holder.day.setText("第"+item.get("days")+"天");
        holder.toplayout.setTag(item.get("days"));
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(item.get("description"));

        // The header shows only on the first row of each day, and the else branch hides it on
        // recycled views.
        if(maps.get(item.get("days")).equals(position))
        {
            holder.toplayout.setVisibility(View.VISIBLE);
        }else
        {
            holder.toplayout.setVisibility(View.GONE);
        }

        // The image shows only when the "image" key is present and non-empty; otherwise it is
        // hidden so a recycled row drops its old image.
        if(item.containsKey("image")&&!item.get("image").equals(""))
        {
            holder.defaultimage.setVisibility(View.VISIBLE);
            setImagePressBar(holder.defaultimage,item.get("image"), holder.spinner);
        }
        else
        {
            holder.defaultimage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the views found once at inflation.
     */
    public class ViewHolder{
        LinearLayout toplayout;
        TextView day,dateview;
        TextView address,title;
        Button btncomment,likebtn;
        ProgressBar spinner;
        ImageView defaultimage;
    }
}
