/*
 * Builds one page view for a node pager. The four-argument constructor inflates the nodeswicher
 * layout and shows either an image with a caption or a text-only description, then adds the
 * inflated view to itself. Callers attach a model object with addOBJ and set the public index,
 * like and type fields directly; getOBJ hands the model back.
 */
package com.evmerio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.ViewHolder;

public class NodeSwicher extends LinearLayout {
	private View view;
	private ImageView imageview;
	private TextView desc_view;
	private TextView nodedesc_view;
	private LiudaImageLoader imageloader;
	/**
	 * Model object behind this page; it is set only through addOBJ and is null until then.
	 */
	private Object myobj;
	/**
	 * id is the value passed to the four-argument constructor; the other public fields keep these
	 * defaults unless a caller assigns them.
	 */
	public int id = 0;
	public int nodeindex =0;
	public int like_count =0;
	public String nodetype ="";
	public Boolean liked = false;
	/**
	 * The framework constructors only call the superclass and inflate nothing, so the view and
	 * loader fields stay null.
	 */
	public NodeSwicher(Context context) {
		super(context);
	}

	public NodeSwicher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NodeSwicher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NodeSwicher(Context context, String description, String url, int id) {
		super(context);
		imageloader = LiudaImageLoader.getInstance();
		view = LayoutInflater.from(context).inflate(R.layout.nodeswicher, null);
		desc_view = (TextView) ViewHolder.get(view, R.id.description);
		nodedesc_view = (TextView) ViewHolder.get(view, R.id.node_description);
		this.id = id;
		imageview = (ImageView) ViewHolder.get(view, R.id.imageview);
		// A non-null, non-empty URL selects image mode, where the caption goes in the description
		// view and the node description is hidden. Otherwise the image and caption views are
		// hidden and the text goes to node_description.
		if(url!=null && !url.equals("")){
			imageview.setVisibility(View.VISIBLE);
			desc_view.setText(description);
			nodedesc_view.setVisibility(View.GONE);
			nodedesc_view.setText("");
			imageloader.setImage(url, imageview);
		}
		else{
			imageview.setVisibility(View.GONE);
			desc_view.setText("");
			desc_view.setVisibility(View.GONE);
			nodedesc_view.setText(description);
			nodedesc_view.setVisibility(View.VISIBLE);
		}
		addView(view);

	}
	
	public void addOBJ(Object obj){
		this.myobj =obj;
	}
	
	public Object getOBJ(){
		return this.myobj;
	}
}
