package com.belnelio.k51.bean.common;

import android.graphics.Bitmap;

/**
 * A photo that MoveImageView slides: direction 1 moves along x, 0 along y, over twice difference.
 */
public class DynamicBitmap {
	private Bitmap bitmap;
	private int currentX;
	private int currentY;
	private int difference;
	private int direction;
	private String url;

	public DynamicBitmap(Bitmap bitmap, int currentX, int currentY, int difference,
			int direction, String url) {
		this.bitmap = bitmap;
		this.currentX = currentX;
		this.currentY = currentY;
		this.difference = difference;
		this.direction = direction;
		this.url = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getCurrentX() {
		return currentX;
	}

	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}

	public int getCurrentY() {
		return currentY;
	}

	public void setCurrentY(int currentY) {
		this.currentY = currentY;
	}

	public int getDifference() {
		return difference;
	}

	public int getDirection() {
		return direction;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
