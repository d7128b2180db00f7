/*
 * Holds the drawing state of one gift animation: position, size, alpha, the gift drawable, and
 * optional drawables for a surplus mark and for hundreds, tens and ones digits. The accessors only
 * store and return values. The exception is setAlpha, which also pushes the alpha to the gift
 * drawable. GiftXYWHHolder writes position and size through these setters and sizes the drawables'
 * bounds.
 */
package com.belnelio.k51.anim;

import android.graphics.drawable.Drawable;

public class GiftHolder {
	
    /**
     * Position starts at the origin until a setter moves it.
     */
    private float x = 0;
    private float y = 0;
    private float width;
    private float height;
    /**
     * Kept as a 0 to 1 fraction, while the drawable receives the 0 to 255 form.
     */
    private float alpha = 1.0f;
    /*礼物Drawable*/
    private Drawable giftDrawable;
    /*剩余Drawable*/
    private Drawable surplusDrawable;
    /*个位Drawable*/
    private Drawable bitsDrawable;
    /*十位Drawable*/
    private Drawable tenDrawable;
    /*百位Drawable*/
    private Drawable hundredDrawable;

    public GiftHolder(Drawable drawable) {
    	giftDrawable = drawable;
    }
    
    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
    
    public void setGiftDrawable(Drawable drawable) {
    	giftDrawable = drawable;
    }
    
    public Drawable getGiftDrawable() {
        return giftDrawable;
    }

    public void setAlpha(float alpha) {
    	this.alpha = alpha;
    	// Scales the fraction to 0..255 and adds 0.5 before truncating so it rounds, e.g. 0.5
    	// gives 128. Only the gift drawable fades, not the digit drawables, and giftDrawable must
    	// be non-null here.
    	giftDrawable.setAlpha((int) (255 * alpha + 0.5f));
    }

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public Drawable getSurplusDrawable() {
		return surplusDrawable;
	}

	public void setSurplusDrawable(Drawable surplusDrawable) {
		this.surplusDrawable = surplusDrawable;
	}

	public Drawable getBitsDrawable() {
		return bitsDrawable;
	}

	public void setBitsDrawable(Drawable bitsDrawable) {
		this.bitsDrawable = bitsDrawable;
	}

	public Drawable getTenDrawable() {
		return tenDrawable;
	}

	public void setTenDrawable(Drawable tenDrawable) {
		this.tenDrawable = tenDrawable;
	}

	public Drawable getHundredDrawable() {
		return hundredDrawable;
	}

	public void setHundredDrawable(Drawable hundredDrawable) {
		this.hundredDrawable = hundredDrawable;
	}
	
}
