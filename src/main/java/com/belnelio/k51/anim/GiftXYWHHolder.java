/*
 * Adapts a GiftHolder to XYWHHolder values: setXYWH copies position and size into the holder and
 * sizes its drawables, and getXYWH reads them back as a new XYWHHolder.
 */
package com.belnelio.k51.anim;

import android.graphics.drawable.Drawable;

public class GiftXYWHHolder {
	
	/*球*/
	private GiftHolder mBall;
	
	public GiftXYWHHolder(GiftHolder ball) {
		super();
		mBall = ball;
	}
	
	/*设置位置和大小，数字按比率缩放**/
	public void setXYWH(XYWHHolder h) {
		// Scale factor for the number drawables. For example, a gift 200 wide shown at width 100
		// gives 200/100*2 = 4, so a 40x60 digit gets 10x15 bounds.
		float ratio = mBall.getGiftDrawable().getIntrinsicWidth() / h.getW() * 2;
		mBall.setX(h.getX());
		mBall.setY(h.getY());
		mBall.setWidth(h.getW());
		mBall.setHeight(h.getH());
		mBall.getGiftDrawable().setBounds(0, 0, (int) h.getW(), (int) h.getH());
		//设置剩余
		Drawable d = mBall.getSurplusDrawable();
		if(d != null) {
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() / ratio), (int) (d.getIntrinsicHeight() / ratio));
		}
		//百位
		d = mBall.getHundredDrawable();
		if(d != null) {
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() / ratio), (int) (d.getIntrinsicHeight() / ratio));
		}
		//十位
		d = mBall.getTenDrawable();
		if(d != null) {
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() / ratio), (int) (d.getIntrinsicHeight() / ratio));
		}
		//个位
		d = mBall.getBitsDrawable();
		if(d != null) {
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() / ratio), (int) (d.getIntrinsicHeight() / ratio));
		}
	}
	
	public XYWHHolder getXYWH() {
		return new XYWHHolder(mBall.getX(), mBall.getY(), mBall.getWidth(), mBall.getHeight());
	}
}
