package com.belnelio.k51.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.GiftListResponse;
import com.belnelio.k51.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page of the gift panel: each gift's image and price.
 */
public class GiftItemPageAdapter extends BaseAdapter {

	private Context cxt;
	private ArrayList<GiftListResponse.Gift> gifts;
	private DisplayImageOptions options;

	public GiftItemPageAdapter(Context cxt, ArrayList<GiftListResponse.Gift> gifts,
			DisplayImageOptions options) {
		this.cxt = cxt;
		this.gifts = gifts == null ? new ArrayList<GiftListResponse.Gift>() : gifts;
		this.options = options;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public GiftListResponse.Gift getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return gifts.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(cxt).inflate(R.layout.player_gift_grid_item, null);
		}
		GiftListResponse.Gift gift = gifts.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.gift_icon);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		ImageLoader.getInstance().displayImage(Util.getUrlByDomain(gift.getImage()), icon, options);
		price.setText(String.valueOf(gift.getPrice()));
		return convertView;
	}
}
