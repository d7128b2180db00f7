package com.belnelio.k51.anim;

/**
 * Position and size of an animated view, the value type of its animators.
 */
public class XYWHHolder {
	private float x;
	private float y;
	private float w;
	private float h;

	public XYWHHolder(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getW() {
		return w;
	}

	public float getH() {
		return h;
	}
}
