/*
 * Draws a row of page-indicator dots. init rebuilds them from scratch with the first dot selected,
 * and setPointSelected moves the highlight by switching the old and new dots' backgrounds.
 */
package com.belnelio.k51.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnelio.k51.R;

public class LivingPoint extends RelativeLayout {
	private int oldIndex;
	private Context context;
	public LivingPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public void init(int size) {
		removeAllViews();
		for (int i = 0; i < size; i++) {
			RelativeLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(context);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Margins grow by 15 px for each dot, so dots 0, 1 and 2 sit at 15, 30 and 45 px.
			params.leftMargin = (i + 1) * 15;
			img.setLayoutParams(params);
			if (i == 0) {
				img.setBackgroundResource(R.drawable.homepage_point_select);
			} else {
				img.setBackgroundResource(R.drawable.homepage_point);
			}
			oldIndex = 0;
			addView(img);
		}
	}
	/**
	 * index must lie between 0 and size - 1 of the last init call, because getChildAt returns null
	 * for any other index.
	 */
	public void setPointSelected(int index) {
		((ImageView) getChildAt(oldIndex))
				.setBackgroundResource(R.drawable.homepage_point);
		((ImageView) getChildAt(index))
				.setBackgroundResource(R.drawable.homepage_point_select);
		oldIndex = index;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
