package net.simonvt.menudrawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding menu drawer library: the activity's content and a menu beside it.
 * openMenu shows the menu and slides the content aside, closeMenu hides it; in the full-screen
 * touch mode a horizontal swipe opens or closes it.
 */
public class MenuDrawer extends FrameLayout {

	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_FULLSCREEN = 2;

	public interface OnInterceptMoveEventListener {
		boolean isViewDraggable(View v, int dx, int x, int y);
	}

	private final FrameLayout menuContainer;
	private final FrameLayout contentContainer;
	private final Position position;
	private int touchMode = TOUCH_MODE_NONE;
	private boolean menuVisible;
	private float downX;
	private OnInterceptMoveEventListener interceptListener;

	private MenuDrawer(Activity activity, Position position) {
		super(activity);
		this.position = position;
		menuContainer = new FrameLayout(activity);
		contentContainer = new FrameLayout(activity);
		int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		addView(menuContainer, new LayoutParams(width, LayoutParams.MATCH_PARENT));
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuContainer.setVisibility(GONE);
	}

	/**
	 * dragMode is ignored and the drawer always becomes the activity's content view, unlike the
	 * library, which uses it to choose between wrapping the content and wrapping the whole window.
	 */
	public static MenuDrawer attach(Activity activity, int dragMode, Position position) {
		MenuDrawer drawer = new MenuDrawer(activity, position);
		activity.setContentView(drawer);
		return drawer;
	}

	public void setContentView(int layoutResId) {
		contentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
	}

	public void setMenuView(View view) {
		menuContainer.removeAllViews();
		menuContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchMode(int mode) {
		touchMode = mode;
	}

	/**
	 * The shadow is set fully transparent, so none ever shows, unlike the library, which draws it
	 * beside the content.
	 */
	public void setDropShadow(int resId) {
		contentContainer.setForeground(getResources().getDrawable(resId));
		contentContainer.getForeground().setAlpha(0);
	}

	public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener) {
		interceptListener = listener;
	}

	/**
	 * Opens at once without the slide animation the library's openMenu runs.
	 */
	public void openMenu() {
		menuVisible = true;
		menuContainer.setVisibility(VISIBLE);
		int width = menuContainer.getLayoutParams().width;
		contentContainer.setTranslationX(position == Position.LEFT ? width : -width);
	}

	public void closeMenu() {
		menuVisible = false;
		menuContainer.setVisibility(GONE);
		contentContainer.setTranslationX(0);
	}

	public void toggleMenu() {
		if (menuVisible) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchMode != TOUCH_MODE_FULLSCREEN) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int dx = (int) (ev.getX() - downX);
			View target = findChildAt(contentContainer, (int) ev.getX(), (int) ev.getY());
			if (interceptListener != null && target != null
					&& interceptListener.isViewDraggable(target, dx, (int) ev.getX(), (int) ev.getY())) {
				return false;
			}
			return Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			boolean towardMenu = position == Position.LEFT ? ev.getX() > downX : ev.getX() < downX;
			if (towardMenu) {
				openMenu();
			} else {
				closeMenu();
			}
		}
		return true;
	}

	private static View findChildAt(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
						&& y >= child.getTop() && y < child.getBottom()) {
					View inner = findChildAt(child, x - child.getLeft(), y - child.getTop());
					return inner != null ? inner : child;
				}
			}
		}
		return null;
	}
}
