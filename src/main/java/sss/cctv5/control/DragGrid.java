package sss.cctv5.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import sss.cctv5.adapter.HomeAdapter;
import sss.cctv5.interfaces.GragGridListener;
import sss.cctv5.util.Sing;

/**
 * Home grid whose movable cells (view tag true) are dragged after a long press. The dragged cell
 * follows the finger and swaps places with the movable cells it passes over; the release saves the
 * order.
 */
public class DragGrid extends GridView implements AdapterView.OnItemLongClickListener {
	private final Paint paint = new Paint();
	private Bitmap dragBitmap;
	private int dragPosition = INVALID_POSITION;
	private float touchX, touchY, offsetX, offsetY;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAlpha(180);
		setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!Boolean.TRUE.equals(view.getTag())) {
			return false;
		}
		dragPosition = position;
		dragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		offsetX = touchX - view.getLeft();
		offsetY = touchY - view.getTop();
		view.setVisibility(View.INVISIBLE);
		((HomeAdapter) getAdapter()).showDropItem(false);
		getParent().requestDisallowInterceptTouchEvent(true);
		GragGridListener listener = Sing.getInstans().getGridListener();
		if (listener != null) {
			listener.onLongListener();
		}
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		if (dragBitmap == null) {
			return super.dispatchTouchEvent(ev);
		}
		// while dragging the touch is not passed on, so no fling or click follows it
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int target = pointToPosition((int) touchX, (int) touchY);
			View cell = getChildAt(target - getFirstVisiblePosition());
			if (target != INVALID_POSITION && target != dragPosition && cell != null
					&& Boolean.TRUE.equals(cell.getTag())) {
				((HomeAdapter) getAdapter()).exchange(dragPosition, target);
				dragPosition = target;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		return true;
	}

	private void stopDrag() {
		dragBitmap = null;
		dragPosition = INVALID_POSITION;
		HomeAdapter adapter = (HomeAdapter) getAdapter();
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();
		adapter.setOrder();
		GragGridListener listener = Sing.getInstans().getGridListener();
		if (listener != null) {
			listener.onStopListener();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, paint);
		}
	}
}
