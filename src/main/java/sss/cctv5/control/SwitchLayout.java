package sss.cctv5.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import sss.cctv5.interfaces.OnViewChangeListener;

/**
 * Pages side by side, one screen wide each, swiped sideways. The listener hears each page change
 * (onViewChange) and a swipe onward from the last page (onComplete).
 */
public class SwitchLayout extends ViewGroup {
	private final Scroller scroller;
	private final int touchSlop, minVelocity;
	private VelocityTracker tracker;
	private float downX, lastX;
	private int page;
	private OnViewChangeListener listener;

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	/** Scrolls to the page (clamped) and reports it when it changes. */
	private void snapToPage(int toPage) {
		toPage = Math.max(0, Math.min(toPage, getChildCount() - 1));
		scroller.startScroll(getScrollX(), 0, toPage * getWidth() - getScrollX(), 0, 300);
		invalidate();
		if (toPage != page) {
			page = toPage;
			if (listener != null) {
				listener.onViewChange(page);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed && scroller.isFinished()) {
			scrollTo(page * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - ev.getX()))), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			float velocity = tracker.getXVelocity();
			tracker.recycle();
			tracker = null;
			boolean onward = velocity < -minVelocity || downX - ev.getX() > getWidth() / 3;
			if (onward && page == getChildCount() - 1 && listener != null) {
				listener.onComplete();
			} else if (onward) {
				snapToPage(page + 1);
			} else if (velocity > minVelocity || ev.getX() - downX > getWidth() / 3) {
				snapToPage(page - 1);
			} else {
				snapToPage(page);
			}
			break;
		}
		return true;
	}
}
