/*
 * A view that plays a gift animation once its image has loaded. startAnimation fetches the bitmap
 * through ImageLoader, and the load callback builds the GiftHolder list and one AnimatorSet, then
 * starts it. The first holder carries a quantity label and flies to the top centre, swelling on
 * the way. When more than one gift was sent, that holder is dropped and up to ten copies fan out,
 * fall and fade. Animator callbacks invalidate the view, and onDraw chooses between the single and
 * spread layouts from the isUnfold and isClear flags that those callbacks set.
 */
package com.belnelio.k51.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belnelio.k51.R;
import com.belnelio.k51.anim.GiftHolder;
import com.belnelio.k51.anim.GiftXYWHHolder;
import com.belnelio.k51.anim.XYWHHolder;
import com.belnelio.k51.util.Logger;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;

public class GiftAnimationView extends View implements ValueAnimator.AnimatorUpdateListener {
	private Logger log = Logger.getLogger();
	public final static float RATE = 1.5f;
	public final ArrayList<GiftHolder> balls = new ArrayList<GiftHolder>();
	AnimatorSet animation = new AnimatorSet();
	private int count;
	private int realCount;
	private boolean isUnfold = false;
	private float originalX;
	private float originalY;
	private float mDensity;
	private Bitmap bitmap;
	private int width;
	private int height;
	private long time = 100;
	private boolean isClear = false;
	private String url;
	private int w;
	private int h;
	private static DisplayImageOptions options;

	public GiftAnimationView(Context context, String url, int count, float originalX, float originalY, int w, int h) {
		super(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.gift_default)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		// The number of animated copies is capped at ten while realCount keeps the true amount for
		// the label, so 25 gifts spread ten copies but draw the digits 25.
		this.count = count > 9 ? 10 : count;
		this.realCount = count;
		this.url = url;
		this.originalX = originalX;
		this.originalY = originalY;
		mDensity = getContext().getResources().getDisplayMetrics().density;
		width = getContext().getResources().getDisplayMetrics().widthPixels;
		height = getContext().getResources().getDisplayMetrics().heightPixels;
		this.w = w;
		this.h = h;
	}

	/**
	 * The animation is built only inside the load callback, so nothing is added or drawn until the
	 * bitmap arrives.
	 */
	private void loadImage(String url) {
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri , View view , Bitmap loadedImage) {
				bitmap = loadedImage;
				initAnimation();
			}
		});
	}

	private AnimationEndListener listener;

	public interface AnimationEndListener {
		void onAnimationEnd();
	}

	public void setOnAnimationEndListener(AnimationEndListener l) {
		this.listener = l;
	}

	private void createAnimation() {
		// This needs balls to be filled first, because both the target box and the evaluator
		// offset read the first holder's size and x.
		final XYWHHolder endXYWH = new XYWHHolder(width / 2 - balls.get(0).getWidth() / 2f, height / 5, balls.get(0).getWidth(), balls.get(0).getHeight());
		final ValueAnimator firstAnim = ObjectAnimator.ofObject(new GiftXYWHHolder(balls.get(0)), "xYWH", new XYEvaluator(width / 2 - balls.get(0).getX()), endXYWH);
		firstAnim.setDuration(1000);
		firstAnim.addUpdateListener(this);
		// Removing index 0 when the flight ends makes the list hold only the spread copies, which
		// is what the unfold branch of onDraw then draws.
		firstAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				log.d("onAnimationEnd");
				balls.remove(0);
				if(count == 1){
					isClear = true;
					invalidate();
					if(listener != null){
						listener.onAnimationEnd();
					}
				}else{
					isUnfold = true;
				}
			}
		});

		if(count == 1){
			animation.play(firstAnim);
		}else{
			Collection<Animator> anims = new ArrayList<Animator>();
			AnimatorSet childSet = new AnimatorSet();
			// width and count are ints, so this divides as integers before widening; with width
			// 1080 and count 4, everyW is 270 and the centres are 135, 405, 675 and 945.
			float everyW = width / count;
			log.d("everyW: " + everyW);
			for(int i = 1; i < count + 1; i++){
				final float x = everyW * i - everyW / 2;
				float y = height / 5;
				log.d("x: " + x + "; y: " + y);
				AnimatorSet animatorSet = new AnimatorSet();
				final GiftHolder ball = balls.get(i);
				// count / 2 is integer division, so Math.ceil changes nothing. For count 4 the
				// horizontal times for i = 1 to 4 are 200, 100, 200 and 300 ms and these delays
				// are 100, 200, 100 and 0, so every copy starts falling 300 ms after the spread
				// begins.
				long duration = (long) ((Math.ceil(count / 2) - 1) * time - time * Math.abs(Math.ceil(count / 2) - i)) + 100;
				// x is a centre and the holder's x its left edge
				ObjectAnimator anim =  ObjectAnimator.ofFloat(ball, "x", width / 2 - ball.getWidth() / 2f, x - ball.getWidth() / 2f)
						.setDuration((long)(time * Math.abs(Math.ceil(count / 2) - i)) + 100);
				// The fall and the fade share one duration, 300 ms per step from the middle plus
				// 100, so each copy fades out exactly as it finishes dropping 200 pixels.
				ObjectAnimator anim1  = ObjectAnimator.ofFloat(ball, "y", ball.getY(), ball.getY() + 200)
						.setDuration((long)(time * Math.abs(Math.ceil(count / 2) - i)* 3) + 100);
				anim1.setStartDelay(duration);
				ValueAnimator alphaAnim =  ObjectAnimator.ofFloat(ball, "alpha",1f, 0f)
						.setDuration((long)(time * Math.abs(Math.ceil(count / 2) - i)* 3) + 100);
				// Only the last copy invalidates the view and reports the end, because all copies
				// run at the same time. For count 4 its fall lasts 700 ms and ends at 1000 ms,
				// after the others.
				if(i == count){
					anim.addUpdateListener(this);
					anim1.addUpdateListener(this);
					anim1.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							log.d("onAnimationEnd");
							if(listener != null){
								listener.onAnimationEnd();
							}
							balls.clear();
						}
					});
				}
				// Each copy first slides sideways, then falls while fading.
				animatorSet.play(anim).before(anim1);
				animatorSet.play(anim1).with(alphaAnim);
				anims.add(animatorSet);
			}
			childSet.playTogether(anims);
			// The spread set starts only after the first flight has finished and removed its
			// holder.
			animation.playSequentially(firstAnim,childSet);
		}
	}

	private GiftHolder addGift(float x, float y, int w, int h, boolean isDig) {

		Drawable circle = new BitmapDrawable(getResources(), bitmap);

		circle.setBounds(0, 0, w, h);

		GiftHolder shapeHolder = new GiftHolder(circle);
		// Only the first holder gets the label: an "x" followed by the digit drawables, each
		// scaled to half its intrinsic size.
		if(isDig){
			ArrayList<Integer> digitals = cutDigital();

			if(digitals.size() > 0){
				Drawable surplusDraw = getResources().getDrawable(R.drawable.x);
				surplusDraw.setBounds(0, 0, surplusDraw.getIntrinsicWidth()/2, surplusDraw.getIntrinsicHeight()/2);
				shapeHolder.setSurplusDrawable(surplusDraw);

				// Digit images are looked up by the resource name num followed by the digit.
				Drawable bitsImg = getResources().getDrawable(getResources().getIdentifier("num" + String.valueOf(digitals.get(0)), "drawable", getContext().getPackageName()));
				bitsImg.setBounds(0, 0, bitsImg.getIntrinsicWidth()/2, bitsImg.getIntrinsicHeight()/2);
				shapeHolder.setBitsDrawable(bitsImg);
			}

			if(digitals.size() > 1){
				Drawable tenImg = getResources().getDrawable(getResources().getIdentifier("num" + String.valueOf(digitals.get(1)), "drawable", getContext().getPackageName()));
				tenImg.setBounds(0, 0, tenImg.getIntrinsicWidth()/2, tenImg.getIntrinsicHeight()/2);
				shapeHolder.setTenDrawable(tenImg);
			}

			if(digitals.size() > 2){
				Drawable hundredDrawable = getResources().getDrawable(getResources().getIdentifier("num" + String.valueOf(digitals.get(2)), "drawable", getContext().getPackageName()));
				hundredDrawable.setBounds(0, 0, hundredDrawable.getIntrinsicWidth()/2, hundredDrawable.getIntrinsicHeight()/2);
				shapeHolder.setHundredDrawable(hundredDrawable);
			}
		}

		shapeHolder.setWidth(w);
		shapeHolder.setHeight(h);

		// The caller passes a centre point, and the holder stores its top-left corner.
		shapeHolder.setX(x - w / 2);
		shapeHolder.setY(y - h / 2);

		balls.add(shapeHolder);
		return shapeHolder;
	}

	/**
	 * The digits are returned units first, so 123 yields [3, 2, 1]. Zero, negative amounts and
	 * amounts of 1000 or more yield an empty list and no label.
	 */
	private ArrayList<Integer> cutDigital(){
		ArrayList<Integer> digitals = new ArrayList<Integer>();
		if(realCount > 0){
			if(realCount < 10){
				digitals.add(realCount);
			}else if(realCount < 100){
				int tens = realCount / 10;
				int units = realCount % 10;
				digitals.add(units);
				digitals.add(tens);
			}else if(realCount < 1000){
				int hundreds = realCount / 100;
				int rest = realCount % 100;
				int tens = rest / 10;
				int units = rest % 10;
				digitals.add(units);
				digitals.add(tens);
				digitals.add(hundreds);
			}
		}
		return digitals;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This branch runs on a single frame after a one-gift flight, draws no gift and resets the
		// flag.
		if(isClear){
			isClear = false;
			canvas.drawARGB(0, 0, 0, 0);
		}else{
			if(!isUnfold){
				//发一个礼物的动画
				if(balls.size() >= 1){
					GiftHolder shapeHolder = balls.get(0);
					canvas.save();
					canvas.translate(shapeHolder.getX(), shapeHolder.getY());
					shapeHolder.getGiftDrawable().draw(canvas);
					canvas.restore();
					// Each part of the label is placed at the gift's centre and shifted right by
					// the widths already drawn, so the order on screen is "x", hundreds, tens,
					// units.
					int digitalOffsetX = 0;
					Drawable surplusDraw = shapeHolder.getSurplusDrawable();
					if(surplusDraw != null){
						digitalOffsetX = surplusDraw.getBounds().width();
						canvas.save();
						canvas.translate(shapeHolder.getX() + (shapeHolder.getWidth() / 2f), shapeHolder.getY() + (shapeHolder.getHeight() / 2f));
						surplusDraw.draw(canvas);
						canvas.restore();
					}
					Drawable hundredDrawable = shapeHolder.getHundredDrawable();
					if(hundredDrawable != null){
						canvas.save();
						canvas.translate(shapeHolder.getX() + (shapeHolder.getWidth() / 2f) + digitalOffsetX, shapeHolder.getY() + (shapeHolder.getHeight() / 2f));
						hundredDrawable.draw(canvas);
						canvas.restore();
						digitalOffsetX += hundredDrawable.getBounds().width();
					}
					Drawable tenDrawable = shapeHolder.getTenDrawable();
					if(tenDrawable != null){
						canvas.save();
						canvas.translate(shapeHolder.getX() + (shapeHolder.getWidth() / 2f) + digitalOffsetX, shapeHolder.getY() + (shapeHolder.getHeight() / 2f));
						tenDrawable.draw(canvas);
						canvas.restore();
						digitalOffsetX += tenDrawable.getBounds().width();
					}
					Drawable bitDrawable = shapeHolder.getBitsDrawable();
					if(bitDrawable != null){
						canvas.save();
						canvas.translate(shapeHolder.getX() + (shapeHolder.getWidth() / 2f) + digitalOffsetX, shapeHolder.getY() + (shapeHolder.getHeight() / 2f));
						bitDrawable.draw(canvas);
						canvas.restore();
					}
				}
			}else{
				//多个礼物展开后的绘制
				for(int i = 0; i < balls.size(); i++){
					GiftHolder shapeHolder = balls.get(i);
					canvas.save();
					canvas.translate(shapeHolder.getX(), shapeHolder.getY());
					shapeHolder.getGiftDrawable().draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	public void startAnimation() {
		// With an empty or null URL only an error is logged; no animation runs and the end
		// listener is never called.
		if(url != null && !url.equals("")){
			loadImage(url);
		}else{
			log.e("image url is null");
		}
	}

	private void initAnimation() {
		// The labelled gift starts at the caller's point, and the extra copies stack at the top
		// centre, where the first flight ends.
		addGift(originalX, originalY, w, h, true);
		if(count > 1){
			for(int i = 0; i < count; i++){
				addGift(width / 2 - w / 2, height / 5, w, h, false);
			}
		}
		createAnimation();
		animation.start();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		// Every registered animator frame just requests a redraw, and onDraw reads positions
		// straight from the holders.
		invalidate();
	}

	//位置与大小估值器
	public class XYEvaluator implements TypeEvaluator {

		private float space; 

		public XYEvaluator(float space) {
			this.space = space;
		}

		/**
		 * The size depends only on the end box: 1 + RATE × fraction rises to 1.75 times at the
		 * halfway point and shrinks back to 1 at the end. x also bends sideways by space. With a
		 * start x of 100, an end x of 500 and space 400, the x at fraction 0.5 is 300 − 200 = 100.
		 */
		public Object evaluate(float fraction, Object startValue,
				Object endValue) {

			float newX;
			float newY;

			float w;

			float h;

			XYWHHolder startXYWH = (XYWHHolder) startValue;
			XYWHHolder endXYWH = (XYWHHolder) endValue;

			if (fraction <= 0.5f) {
				newX = startXYWH.getX() + (endXYWH.getX() - startXYWH.getX())
						* fraction - space * fraction;
				newY = startXYWH.getY() + (endXYWH.getY() - startXYWH.getY())
						* fraction;

				w = endXYWH.getW() * (1f + RATE * fraction);
				h = endXYWH.getH() * (1f + RATE * fraction);

			} else {
				float temp = 1f - fraction;

				newX = startXYWH.getX() + (endXYWH.getX() - startXYWH.getX())
						* fraction - space * temp;
				newY = startXYWH.getY() + (endXYWH.getY() - startXYWH.getY())
						* fraction;

				w = endXYWH.getW() * (1f + RATE * temp);
				h = endXYWH.getH() * (1f + RATE * temp);

			}

			return new XYWHHolder(newX, newY, w, h);
		}
	}
}
