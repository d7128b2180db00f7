/*
 * Shows an animated gift notice inside a RelativeLayout: a sender label, a second text line below
 * it, a gift image, and then a row with an x mark, fire animations and rolling digit animations.
 * Callers set name, gift_id and bThird before calling init, which builds the top part at once and
 * posts initNum to run 1000 ms later. initNum adds the bottom row, starts each frame animation,
 * and schedules each digit to be replaced by its final num1/num2/num3 image once its roll has
 * played through. onAnimationEnd chains each entry animation to its exit animation.
 */
package com.belnelio.k51.ui.live;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.util.ImageCache;

/**
 * The view listens to its own three entry animations so that onAnimationEnd can start the matching
 * exit animation.
 */
public class GiftEffect extends RelativeLayout implements Animation.AnimationListener {

	private TextView tvFrom;
	private TextView tvToEmcee;
	private ImageView img_gift;
	private Animation mAnim_name;
	private Animation mAnim_toEmcee;
	private Animation mAnim_big_small;
	private Context context;
	/**
	 * This text is copied into tvFrom when init runs, so it must be set before init is called.
	 */
	private String name = "";
	/**
	 * When true, initNum adds a third fire image and a third rolling digit; when false, only two
	 * of each are built.
	 */
	private boolean bThird;
	/**
	 * This value is read once in init to pick the gift bitmap from mImageIds.
	 */
	private int gift_id = 0;
	
	/**
	 * This value is passed to getIdentifier so that "num" + digit names resolve to drawables in
	 * this package.
	 */
	private final String packageName = "com.belnelio.k51";
	
	/**
	 * Indexed by gift_id - 1; ids 1 through length pick an image, and id 0, negative or too-large
	 * ids leave the gift image empty.
	 */
	private Integer[] mImageIds = { 
			R.drawable.big_gift1, R.drawable.big_gift2, R.drawable.big_gift3, R.drawable.big_gift4, R.drawable.big_gift5,R.drawable.big_gift6,
			R.drawable.big_gift7, R.drawable.big_gift8, R.drawable.big_gift9, R.drawable.big_gift10,R.drawable.big_gift11,R.drawable.big_gift12
			,R.drawable.big_gift13,R.drawable.big_gift14,R.drawable.big_gift15,R.drawable.big_gift16,R.drawable.big_gift17,R.drawable.big_gift18 };
	

	/**
	 * new Handler() binds to the Looper of the thread that constructs the view, so the view must
	 * be built on a Looper thread.
	 */
	Handler handler = new Handler();
	/**
	 * This runnable reads resId and resId_num2 when it runs, not when it is posted, so init stores
	 * both fields before posting it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			initNum(resId, resId_num2);
		}
	};

	public int getNum1() {
		return num1;
	}

	public void setNum1(int num1) {
		this.num1 = num1;
	}

	public int getNum2() {
		return num2;
	}

	public void setNum2(int num2) {
		this.num2 = num2;
	}

	public int getNum3() {
		return num3;
	}

	public void setNum3(int num3) {
		this.num3 = num3;
	}

	public int getGift_id() {
		return gift_id;
	}

	public void setGift_id(int gift_id) {
		this.gift_id = gift_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * These are the final digits shown after the rolling animations end. Each one is read when its
	 * delayed runnable fires, so it can still be changed until then.
	 */
	private int num1, num2, num3;

	public GiftEffect(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public boolean isbThird() {
		return bThird;
	}

	public void setbThird(boolean bThird) {
		this.bThird = bThird;
	}

	/**
	 * RelativeLayout rules refer to these fixed ids, so they must stay distinct from one another
	 * among this layout's children.
	 */
	private static int tvFrom_Id = 100;
	private static int img_x_Id = 200;
	private static int img_fire1_Id = 300;
	private static int img_fire2_Id = 400;
	/**
	 * These fields stay null until initNum creates them. The setNum*_bg methods need the matching
	 * view to exist first.
	 */
	private ImageView img_num1;
	private ImageView img_num2;
	private ImageView img_num3;

	/**
	 * These fields hold the animation resources given to init until the delayed runnable passes
	 * them on to initNum.
	 */
	private int resId;
	private int resId_num2;

	/**
	 * Looks up the drawable named "num" + num and sets it as img_num1's background. For example,
	 * num 7 resolves to "num7". Only OutOfMemoryError is caught, so a name with no matching
	 * resource fails inside getDrawable.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setNum1_bg(int num) {
		try {
			Drawable d1 = getResources().getDrawable(
					getResources().getIdentifier("num" + num, "drawable",
							packageName));
			// setBackground exists only from Jelly Bean on, so older releases use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				img_num1.setBackgroundDrawable(d1);
			} else {
				img_num1.setBackground(d1);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works the same way as setNum1_bg, but for the second digit view.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setNum2_bg(int num) {
		try {
			Drawable d2 = getResources().getDrawable(
					getResources().getIdentifier("num" + num, "drawable",
							packageName));
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				img_num2.setBackgroundDrawable(d2);
			} else {
				img_num2.setBackground(d2);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works the same way for the third digit, which initNum creates only when bThird is true.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setNum3_bg(int num) {
		try {
			Drawable d3 = getResources().getDrawable(
					getResources().getIdentifier("num" + num, "drawable",
							packageName));
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				img_num3.setBackgroundDrawable(d3);
			} else {
				img_num3.setBackground(d3);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the top part of the notice straight away. The digit row is deferred by one second
	 * through the posted runnable.
	 */
	public void init(int resId, int resId_num2) {
		
		RelativeLayout.LayoutParams paramsName = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvFrom = new TextView(context);
		tvFrom.setBackgroundResource(R.drawable.boxbg);
		tvFrom.setText(getName());
		tvFrom.setId(tvFrom_Id);
		tvFrom.setTextColor(0xFFFFFFA6);
		tvFrom.setTextSize(16);
		tvFrom.setPadding(10, 1, 10, 1);
		paramsName.topMargin = 10;
		paramsName.leftMargin = 20;
		addView(tvFrom, paramsName);
		mAnim_name = AnimationUtils.loadAnimation(context,
				R.anim.from_up_to_down);
		tvFrom.startAnimation(mAnim_name);
		// The listener is attached to this particular Animation object, and onAnimationEnd matches
		// on that identity.
		mAnim_name.setAnimationListener(this);

		RelativeLayout.LayoutParams paramsTo = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvToEmcee = new TextView(context);
		tvToEmcee.setText(getResources().getString(R.string.to_emcee));
		tvToEmcee.setTextColor(getResources().getColor(R.color.white));
		tvToEmcee.setTextSize(16);
		paramsTo.topMargin = 2;
		paramsTo.leftMargin = 25;
		// Placing this view below tvFrom relies on tvFrom having been given tvFrom_Id above.
		paramsTo.addRule(RelativeLayout.BELOW, tvFrom_Id);
		addView(tvToEmcee, paramsTo);
		mAnim_toEmcee = AnimationUtils.loadAnimation(context,
				R.anim.from_up_to_down);
		tvToEmcee.startAnimation(mAnim_toEmcee);
		mAnim_toEmcee.setAnimationListener(this);

		RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		img_gift = new ImageView(context);
		Bitmap bitmap = null;
		// Ids 1 through 18 map to mImageIds[0] through mImageIds[17]. For example, gift_id 3 gives
		// big_gift3. Any other id leaves bitmap null, so no image is set.
		if (gift_id <= mImageIds.length && gift_id > 0) {
			bitmap = getBitmapByResId(mImageIds[gift_id - 1]);
		}
		if (bitmap != null) {
			img_gift.setImageBitmap(bitmap);
		}
		paramsImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsImg.addRule(RelativeLayout.BELOW, tvFrom_Id);
		paramsImg.topMargin = 10;
		addView(img_gift, paramsImg);
		mAnim_big_small = AnimationUtils
				.loadAnimation(context, R.anim.scale_big);
		img_gift.startAnimation(mAnim_big_small);
		mAnim_big_small.setAnimationListener(this);

		this.resId = resId;
		this.resId_num2 = resId_num2;
		// initNum runs 1000 ms later on the handler's thread, while the entry animations are
		// already playing.
		handler.postDelayed(runnable, 1000);

	}
	/**
	 * Builds the bottom row from left to right. The x mark is placed 120 dp from the left, and
	 * each fire image is chained RIGHT_OF the previous one.
	 */
	public void initNum(int resId_1, int resId_2) {
		RelativeLayout.LayoutParams paramsImgX = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView img_x = new ImageView(context);
		img_x.setId(img_x_Id);
		img_x.setImageResource(R.drawable.x);
		// density converts dp to pixels. For example, at density 2.0 the left margin is 240 px.
		float desity = BelneLioApplication.getContext().getResources().getDisplayMetrics().density;
		paramsImgX.leftMargin = (int) (120 * desity);
		paramsImgX.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsImgX.bottomMargin = 10;
		addView(img_x, paramsImgX);

		RelativeLayout.LayoutParams paramsImgFire1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView img_fire1 = new ImageView(context);
		img_fire1.setId(img_fire1_Id);
		try {
			img_fire1.setBackgroundResource(R.drawable.living_fire1_effect);
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		}
		// fire1 is placed after img_x, and fire2 after fire1, so each referenced id must already
		// have been set on its view.
		paramsImgFire1.addRule(RelativeLayout.RIGHT_OF, img_x_Id);
		paramsImgFire1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsImgFire1.bottomMargin = 10;
		addView(img_fire1, paramsImgFire1);
		AnimationDrawable anim_fire1 = (AnimationDrawable) img_fire1
				.getBackground();
		// The background is cast to AnimationDrawable, so these effect drawables must be frame
		// animations. start() begins their frame loop.
		if (anim_fire1 != null) {
			if (!anim_fire1.isRunning()) {
				anim_fire1.start();
			}
		}

		RelativeLayout.LayoutParams paramsImgFire2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView img_fire2 = new ImageView(context);
		img_fire2.setId(img_fire2_Id);
		try {
			img_fire2.setBackgroundResource(R.drawable.living_fire2_effect);
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		}
		paramsImgFire2.addRule(RelativeLayout.RIGHT_OF, img_fire1_Id);
		paramsImgFire2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsImgFire2.bottomMargin = 10;
		addView(img_fire2, paramsImgFire2);
		AnimationDrawable anim_fire2 = (AnimationDrawable) img_fire2
				.getBackground();
		if (anim_fire2 != null) {
			if (!anim_fire2.isRunning()) {
				anim_fire2.start();
			}
		}
		// The third fire is placed after fire2, and it has no id of its own.
		if (isbThird()) {
			RelativeLayout.LayoutParams paramsImgFire3 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ImageView img_fire3 = new ImageView(context);
			try {
				img_fire3.setBackgroundResource(R.drawable.living_fire3_effect);
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			}
			paramsImgFire3.addRule(RelativeLayout.RIGHT_OF, img_fire2_Id);
			paramsImgFire3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsImgFire3.bottomMargin = 10;
			addView(img_fire3, paramsImgFire3);
			AnimationDrawable anim_fire3 = (AnimationDrawable) img_fire3
					.getBackground();
			if (anim_fire3 != null) {
				if (!anim_fire3.isRunning()) {
					anim_fire3.start();
				}
			}
		}

		RelativeLayout.LayoutParams paramsImgNum1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		img_num1 = new ImageView(context);
		try {
			// resId_1 supplies the rolling frames for the first digit. It comes from init's first
			// argument.
			img_num1.setBackgroundResource(resId_1);
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		}
		// The digit uses the same RIGHT_OF anchor as fire1 and is added after it, so it is drawn
		// on top of the fire at the same spot.
		paramsImgNum1.addRule(RelativeLayout.RIGHT_OF, img_x_Id);
		paramsImgNum1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsImgNum1.bottomMargin = 10;
		addView(img_num1, paramsImgNum1);
		AnimationDrawable anim1 = (AnimationDrawable) img_num1.getBackground();
		if (anim1 != null) {
			if (!anim1.isRunning()) {
				anim1.start();
				// once the rolling animation has played through, show the final digit
				int time = 0;
				// The delay is the sum of all frame durations. For example, 10 frames of 50 ms
				// each give 500 ms before the final digit is shown.
				for (int i = 0; i < anim1.getNumberOfFrames(); i++) {
					time += anim1.getDuration(i);
				}
				Handler handler1 = new Handler();
				handler1.postDelayed(new Runnable() {
					@Override
					public void run() {
						int num = getNum1();
						setNum1_bg(num);
					}
				}, time);
			}
		}

		RelativeLayout.LayoutParams paramsImgNum2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		img_num2 = new ImageView(context);
		try {
			img_num2.setBackgroundResource(resId_2);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// The second digit shares fire2's anchor, img_fire1_Id, so it overlays fire2.
		paramsImgNum2.addRule(RelativeLayout.RIGHT_OF, img_fire1_Id);
		paramsImgNum2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsImgNum2.bottomMargin = 10;
		addView(img_num2, paramsImgNum2);
		AnimationDrawable anim2 = (AnimationDrawable) img_num2.getBackground();
		if (anim2 != null) {
			if (!anim2.isRunning()) {
				anim2.start();
				int time = 0;
				for (int i = 0; i < anim2.getNumberOfFrames(); i++) {
					time += anim2.getDuration(i);
				}
				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						int num = getNum2();
						setNum2_bg(num);
					}
				}, time);
			}
		}

		if (isbThird()) {
			RelativeLayout.LayoutParams paramsImgNum3 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			img_num3 = new ImageView(context);
			try {
				// Unlike the first two digits, the third uses a fixed resource rather than an
				// argument, and it overlays the third fire.
				img_num3.setBackgroundResource(R.drawable.living_num3_effect);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			paramsImgNum3.addRule(RelativeLayout.RIGHT_OF, img_fire2_Id);
			paramsImgNum3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsImgNum3.bottomMargin = 10;
			addView(img_num3, paramsImgNum3);
			AnimationDrawable anim3 = (AnimationDrawable) img_num3
					.getBackground();
			if (anim3 != null) {
				if (!anim3.isRunning()) {
					anim3.start();
					int time = 0;
					for (int i = 0; i < anim3.getNumberOfFrames(); i++) {
						time += anim3.getDuration(i);
					}
					Handler handler3 = new Handler();
					handler3.postDelayed(new Runnable() {
						@Override
						public void run() {
							int num = getNum3();
							setNum3_bg(num);
						}
					}, time);
				}
			}

		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == mAnim_name) {
			mAnim_name = AnimationUtils.loadAnimation(context,
					R.anim.from_down_to_up);
			tvFrom.startAnimation(mAnim_name);
		}
		if (animation == mAnim_toEmcee) {
			mAnim_toEmcee = AnimationUtils.loadAnimation(context,
					R.anim.from_down_to_up);
			tvToEmcee.startAnimation(mAnim_toEmcee);
		}
		if (animation == mAnim_big_small) {
			mAnim_big_small = AnimationUtils.loadAnimation(context,
					R.anim.scale_small);
			img_gift.startAnimation(mAnim_big_small);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	/**
	 * The memory cache is checked first and the disk cache second. A disk hit is passed to
	 * addBitmapToCache. The method returns null when both caches miss or when loading runs out of
	 * memory.
	 */
	public Bitmap getBitmapByResId(int resId) {
		Bitmap bitmap = ImageCache.getInstance()
				.getBitmapFromMemCache(resId);
		if (bitmap == null) {
			try {
				bitmap = ImageCache.getInstance()
						.getBitmapFromDiskCache(resId);
				if(bitmap != null){
					ImageCache.getInstance()
					.addBitmapToCache(resId,bitmap);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
