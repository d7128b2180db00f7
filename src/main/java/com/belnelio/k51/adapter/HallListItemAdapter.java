/*
 * Shows hosts two per row. The outer list already holds the hosts grouped into rows, and each
 * inner list holds one row. getView inflates a new row every time rather than reusing convertView,
 * builds two item_grid cells with gainView, and fills them with setContent. A click on a cell
 * calls the activity's loadRoom with that host and its flat index in the whole list.
 */
package com.belnelio.k51.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.EmceeListResponse;
import com.belnelio.k51.ui.hall.HallActivity;
import com.belnelio.k51.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HallListItemAdapter extends BaseAdapter {
	private HallActivity activity;
	private ArrayList<ArrayList<EmceeListResponse.UserInfo>> list;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	public HallListItemAdapter(HallActivity activity,
			ArrayList<ArrayList<EmceeListResponse.UserInfo>> list,
			DisplayImageOptions options) {
		super();
		this.list = list;
		this.activity = activity;
		this.options = options;
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ArrayList<EmceeListResponse.UserInfo> itemList=null;
		// A new Holder and new views are made on every call, so no cell keeps state from an
		// earlier row.
		Holder holder=new Holder();
		View view=LayoutInflater.from(activity).inflate(R.layout.item_listview, null);
		holder.item1=(LinearLayout) view.findViewById(R.id.item1);
		holder.item2=(LinearLayout) view.findViewById(R.id.item2);
		// Empties both slots before each gets exactly one cell.
		holder.item1.removeAllViews();
		holder.item2.removeAllViews();
		HoldSubVeiw sub1=new HoldSubVeiw();
		HoldSubVeiw sub2=new HoldSubVeiw();
		holder.item1.addView(gainView(sub1));
		holder.item2.addView(gainView(sub2));
		view.setTag(holder);
		// Rows before the last are used as if they hold two hosts; only the last row is checked.
		// With 5 hosts in rows of 2, 2 and 1, row 2 shows one cell, and its second slot is hidden
		// with INVISIBLE so the first cell keeps half the width.
		if (position < list.size() -1) {
			setContent(sub1,position,0);
			setContent(sub2,position,1);
		}else {
			itemList=list.get(position);
			if (itemList.size() < 2) {
				setContent(sub1,position,0);
				holder.item2.setVisibility(View.INVISIBLE);
			}else {
				setContent(sub1,position,0);
				holder.item2.setVisibility(View.VISIBLE);
				setContent(sub2,position,1);
			}
		}
		holder.item1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flat index of the left cell: row 3 gives 6.
				activity.loadRoom(list.get(position).get(0),position*2);
			}
		});
		holder.item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flat index of the right cell: row 3 gives 7.
				activity.loadRoom(list.get(position).get(1), position*2+1);
			}
		});
		return view;
	}
	
	/**
	 * Inflates one item_grid cell and fills the given holder with its child views, ready for
	 * setContent.
	 */
	public View gainView(HoldSubVeiw subVeiw){
		View view = LayoutInflater.from(activity).inflate(R.layout.item_grid,null);
		subVeiw.img = (ImageView)view.findViewById(R.id.img4);
		subVeiw.name = (TextView)view.findViewById(R.id.name4text);
		subVeiw.show = (ImageView)view.findViewById(R.id.director);
		subVeiw.rankimg = (ImageView)view.findViewById(R.id.rankimg);
		subVeiw.layout = (LinearLayout)view.findViewById(R.id.layout);
		subVeiw.roomtype = (TextView)view.findViewById(R.id.roomtype);
		return view;
	}
	
	/**
	 * Unlike HallItemAdapter, this does not cancel loads or clear the image or background, because
	 * every cell it fills was just inflated.
	 */
	public void setContent(HoldSubVeiw subVeiw, final int position, final int i){
		subVeiw.img.setBackgroundResource(R.drawable.header_big);
		// Last path segment of the face URL; an empty URL gives "" and no image is loaded.
		String imgname=list.get(position).get(i).getFace_url().split("/")[list.get(position).get(i).getFace_url().split("/").length-1];
		if (!list.get(position).get(i).getFace_url().equals("") && !imgname.equals("")) {
			String url = Util.getUrlByDomain(list.get(position).get(i).getFace_url());
			imageLoader.displayImage(url, subVeiw.img, options);
		}
		subVeiw.name.setText(list.get(position).get(i).getNick_name());
		// Hidden only for "video"; null or any other room type shows the label.
		if (list.get(position).get(i).getRoom_type()!=null&&list.get(position).get(i).getRoom_type().equals("video")) {
			subVeiw.roomtype.setVisibility(View.INVISIBLE);
		}else {
			subVeiw.roomtype.setVisibility(View.VISIBLE);
		}
		if (list.get(position).get(i).atline) {
			subVeiw.show.setVisibility(View.VISIBLE);
		}else {
			subVeiw.show.setVisibility(View.GONE);
		}
		int emcee_grade = list.get(position).get(i).getMclass();
		// Badge name is emcee_grade_ plus mclass + 1, so mclass 2 gives emcee_grade_3.
		Drawable drawable = activity.getResources().getDrawable(activity.getResources().getIdentifier("emcee_grade_"+(emcee_grade+1), "drawable","com.belnelio.k51"));
	    subVeiw.rankimg.setBackgroundDrawable(drawable);	
	}

	class HoldSubVeiw {
		ImageView img;
		TextView name;
		ImageView show;
		ImageView rankimg;
		LinearLayout layout;
		TextView roomtype;
	}
	
	class Holder{
		LinearLayout item1;
		LinearLayout item2;
	}

}
