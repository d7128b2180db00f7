/*
 * Shows one grid cell per host in the given list, reusing recycled cells through a HoldVeiw stored
 * as the view tag. Each getView call resets the avatar and then sets the name, room-type label,
 * online marker and background, and a grade badge found by resource name.
 */
package com.belnelio.k51.adapter;

import android.content.Context;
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
import com.belnelio.k51.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HallItemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This empty list is replaced by the constructor argument, which is held by reference. Caller
	 * changes appear after notifyDataSetChanged.
	 */
	private ArrayList<EmceeListResponse.UserInfo> list=new ArrayList<EmceeListResponse.UserInfo>();
	private ImageLoader imageLoader=null;
	private DisplayImageOptions options;

	public HallItemAdapter(Context context, ArrayList<EmceeListResponse.UserInfo> list,DisplayImageOptions options) {
		super();
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldVeiw hold;
		// Only a new cell is inflated and looked up; recycled cells get their views from the tag.
		if (convertView==null) {
			convertView=LayoutInflater.from(this.context).inflate(R.layout.item_grid, null);
			hold=new HoldVeiw();
			hold.img=(ImageView) convertView.findViewById(R.id.img4);
			hold.name=(TextView) convertView.findViewById(R.id.name4text);
			hold.show=(ImageView) convertView.findViewById(R.id.director);
			hold.rankimg=(ImageView) convertView.findViewById(R.id.rankimg);
			hold.layout=(LinearLayout)convertView.findViewById(R.id.layout);
			hold.roomtype=(TextView)convertView.findViewById(R.id.roomtype);
			convertView.setTag(hold);
		}else {
			hold=(HoldVeiw) convertView.getTag();
		}
		// Reset first so a recycled cell never keeps the previous host's face when the new host
		// has no image, nor gets it from a load still running for the cell.
		hold.img.setBackgroundResource(R.drawable.header_big);
		imageLoader.cancelDisplayTask(hold.img);
		hold.img.setImageDrawable(null);
		// Takes the last path segment of the face URL, so "img/u/12.jpg" gives "12.jpg" and an
		// empty URL gives "".
		String imgname=list.get(position).getFace_url().split("/")[list.get(position).getFace_url().split("/").length-1];
		// When no image is loaded, the cell keeps the header_big background set above.
		if (!list.get(position).getFace_url().equals("") && !imgname.equals("")) {
			String url = Util.getUrlByDomain(list.get(position).getFace_url());
			imageLoader.displayImage(url, hold.img, options);
		}
		hold.name.setText(list.get(position).getNick_name());
		// The label is hidden only for "video", and shown for null or any other value; INVISIBLE
		// keeps its space in the layout.
		if (list.get(position).getRoom_type()!=null&&list.get(position).getRoom_type().equals("video")) {
			hold.roomtype.setVisibility(View.INVISIBLE);
		}else {
			hold.roomtype.setVisibility(View.VISIBLE);
		}
		// An online host shows the marker with no background; otherwise the marker is GONE and the
		// textblack background is applied.
		if (list.get(position).atline) {
			hold.show.setVisibility(View.VISIBLE);
			hold.layout.setBackgroundResource(0);
		}else {
			hold.show.setVisibility(View.GONE);
			hold.layout.setBackgroundResource(R.drawable.textblack);
		}
		int emcee_grade = list.get(position).getMclass();
		// Picks the badge by name: mclass 0 gives emcee_grade_1 and mclass 4 gives emcee_grade_5,
		// looked up in package com.belnelio.k51.
		Drawable drawable = context.getResources().getDrawable(context.getResources().getIdentifier("emcee_grade_"+(emcee_grade+1), "drawable","com.belnelio.k51"));
	    hold.rankimg.setBackgroundDrawable(drawable);
		return convertView;
	}
	
	class HoldVeiw{
		ImageView img;
		TextView name;
		ImageView show;
		ImageView rankimg;
		LinearLayout layout;
		TextView roomtype;
	}

}
