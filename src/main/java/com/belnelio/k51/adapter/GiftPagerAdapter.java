/*
 * Shows gift groups as swipeable pages, one GridView page per group. The constructor inflates
 * every page up front, so the page count is fixed when the adapter is built. instantiateItem
 * attaches the page's GridView with a new GiftItemPageAdapter for that group, and destroyItem only
 * removes it from the pager.
 */
package com.belnelio.k51.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.GiftListResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class GiftPagerAdapter extends PagerAdapter {

	private Context cxt;
	private ArrayList<GiftListResponse.Group> mGroups;
	private AdapterView.OnItemClickListener giftOnItemListener;

	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Stays 0 when groups is null, so no pages are inflated and getCount returns 0.
	 */
	private int pages = 0;

	private DisplayImageOptions options;

	public GiftPagerAdapter(Context cxt, ArrayList<GiftListResponse.Group> groups,
			AdapterView.OnItemClickListener giftOnItemListener) {
		super();
		this.cxt = cxt;
		this.mGroups = groups;
		this.giftOnItemListener = giftOnItemListener;
		if (groups != null) {
			this.pages = groups.size();
		}
		createViewList(pages);

		// gift_default shows while an image loads and when its URI is empty; loaded images are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.gift_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.gift_default) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build();

	}

	/**
	 * 创建View列表
	 * 
	 * @param pages
	 */
	private void createViewList(int pages) {
		LayoutInflater mLInflater = LayoutInflater.from(cxt);
		for (int i = 0; i < pages; i++) {
			// Inflated with no parent so the pager container can add it later.
			View view = mLInflater.inflate(R.layout.gift_page_layout, null);
			views.add(view);
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so comparing identity is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in views and is added again, with a fresh adapter, when the page comes
		// back.
		container.removeView(views.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// The default result is POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
		// existing pages.
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = (GridView) views.get(position);
		gridView.setOnItemClickListener(giftOnItemListener);
		// views was built with groups.size() entries, so the same position indexes mGroups.
		gridView.setAdapter(new GiftItemPageAdapter(cxt, mGroups.get(position).getGroup(),
				options));
		container.addView(gridView);
		return views.get(position);
	}

}
