// Replacement for the SlidingMenu library (com.slidingmenu.lib): the menu lies behind, the content above slides right to show it.
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The menu (behind) takes the width less behindOffset; the content (above) is moved right by that
 * width when the menu shows. A sideways drag moves the content while dragging is allowed.
 */
public class SlidingMenu extends FrameLayout {
	/** A drag may start anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/**
	 * The menu always lies to the left of the content, and there is only ever one menu; the
	 * SlidingMenu library can also put the menu on the right, or one on each side, through
	 * setMode.
	 */
	private final FrameLayout behind, above;
	private final Paint fade = new Paint();
	private final int touchSlop;
	private int behindOffset, shadowWidth;
	private float behindScrollScale, fadeDegree, downX, downY, startX;
	private boolean showing, move = true, dragging;
	private Drawable shadow;
	private ValueAnimator animator;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		above.setBackgroundColor(Color.WHITE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The frame that holds the menu. */
	public FrameLayout getMenu() {
		return behind;
	}

	/** The frame that holds the content. */
	public FrameLayout getContent() {
		return above;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/** Opens the menu when closed, else closes it. */
	public void toggle() {
		show(!showing);
	}

	/** The width of content left showing while the menu is open. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	/** The app sets only TOUCHMODE_FULLSCREEN, which is how every drag behaves here. */
	public void setTouchModeAbove(int mode) {
	}

	/** How far the menu moves with the content: 0 keeps it still, 1 moves it along. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	/** How much the menu is darkened while closed (0 to 1); it brightens as it opens. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Allows or stops dragging the content. */
	public void setMove(boolean move) {
		this.move = move;
		if (!move && dragging) {
			dragging = false;
			show(showing);
		}
	}

	private int menuWidth() {
		return behind.getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		behind.getLayoutParams().width = Math.max(0, Math.min(width, width - behindOffset));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!dragging && (animator == null || !animator.isRunning())) {
			moveTo(showing ? menuWidth() : 0);
		}
	}

	private void moveTo(float x) {
		x = Math.max(0, Math.min(x, menuWidth()));
		above.setTranslationX(x);
		behind.setTranslationX((x - menuWidth()) * behindScrollScale);
		invalidate();
	}

	private void show(boolean open) {
		showing = open;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(above.getTranslationX(), open ? menuWidth() : 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				moveTo((Float) a.getAnimatedValue());
			}
		});
		animator.setDuration(250).start();
	}

	/** True once the touch is a sideways drag that opens (rightwards) or closes (leftwards) the menu. */
	private boolean isDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		return move && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (showing ? dx < 0 : dx > 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startX = above.getTranslationX();
			dragging = false;
			// while the menu shows, the strip of content left showing takes the touch: a tap closes it
			return move && showing && downX >= startX;
		case MotionEvent.ACTION_MOVE:
			dragging = isDrag(ev);
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startX = above.getTranslationX();
			return move;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				dragging = isDrag(ev);
			}
			if (dragging) {
				moveTo(startX + ev.getX() - downX);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				show(above.getTranslationX() > menuWidth() / 2);
			} else if (showing) {
				show(false);
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) above.getTranslationX();
		if (x <= 0) {
			return;
		}
		if (fadeDegree > 0) {
			fade.setColor(Color.argb((int) (255 * fadeDegree * (1 - x / (float) menuWidth())), 0, 0, 0));
			canvas.drawRect(0, 0, x, getHeight(), fade);
		}
		if (shadow != null) {
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		}
	}
}
