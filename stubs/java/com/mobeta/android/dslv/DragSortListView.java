/*
 * Stand-in for mobeta's DragSortListView (com.mobeta.android.dslv, a library served from no Maven
 * repository). A ListView whose rows, while dragging is enabled, are dragged up or down to a new
 * place (DropListener.drop(from, to), "to" being the row under the finger when it is lifted) or
 * swiped sideways by more than a third of the width to remove them (RemoveListener.remove(which)).
 * While a row is dragged in the top or bottom third the list scrolls at the DragScrollProfile's
 * speed in pixels per millisecond. The dragged row is drawn under the finger.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	public interface DragScrollProfile {
		/** w: how far into the scroll region (0..1), t: ms since scrolling began; pixels per ms. */
		float getSpeed(float w, long t);
	}

	private static final int NONE = 0, MOVE = 1, REMOVE = 2;

	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragScrollProfile scrollProfile;
	private boolean dragEnabled = true;
	private final int touchSlop;
	private final Paint paint = new Paint();

	private int mode = NONE;
	private int from = INVALID_POSITION;
	private float downX, downY, x, y;
	private int rowTop;
	private Bitmap floating;
	private long scrollStart, lastScroll;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setAlpha(200);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setDragScrollProfile(DragScrollProfile p) {
		scrollProfile = p;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || super.onTouchEvent(ev);
	}

	/** Follows a gesture; true once it has become a drag of a row, which then takes its events. */
	private boolean track(MotionEvent ev) {
		if (!dragEnabled && mode == NONE) {
			return false;
		}
		x = ev.getX();
		y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			from = pointToPosition((int) x, (int) y);
			downX = x;
			downY = y;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE) {
				float dx = Math.abs(x - downX), dy = Math.abs(y - downY);
				if (from == INVALID_POSITION || Math.max(dx, dy) <= touchSlop || !startDrag(dx > dy ? REMOVE : MOVE)) {
					return false;
				}
				// The list's own press and scroll tracking ends here.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mode == NONE) {
				return false;
			}
			endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
			return true;
		}
		return mode != NONE;
	}

	private boolean startDrag(int newMode) {
		View row = getChildAt(from - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		mode = newMode;
		rowTop = row.getTop();
		floating = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(floating));
		hideDragged();
		if (mode == MOVE) {
			scrollStart = lastScroll = SystemClock.uptimeMillis();
			postOnAnimation(dragScroll);
		}
		return true;
	}

	private void endDrag(boolean drop) {
		int which = from, was = mode;
		mode = NONE;
		from = INVALID_POSITION;
		floating = null;
		removeCallbacks(dragScroll);
		hideDragged();
		invalidate();
		if (!drop) {
			return;
		}
		if (was == REMOVE) {
			if (Math.abs(x - downX) > getWidth() / 3 && removeListener != null) {
				removeListener.remove(which);
			}
		} else if (dropListener != null) {
			int to = positionAt(y);
			if (to != which) {
				dropListener.drop(which, to);
			}
		}
	}

	/** The row under y; above the first row the first visible one, below the last the last one. */
	private int positionAt(float y) {
		int first = getFirstVisiblePosition(), to = first;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTop() <= y) {
				to = first + i;
			}
		}
		return Math.min(to, getCount() - 1);
	}

	/** Keeps the dragged row's place empty (rows are recycled while the list scrolls). */
	private void hideDragged() {
		for (int i = 0; i < getChildCount(); i++) {
			boolean dragged = mode != NONE && getFirstVisiblePosition() + i == from;
			getChildAt(i).setVisibility(dragged ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		hideDragged();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floating != null) {
			float left = mode == REMOVE ? x - downX : 0;
			float top = mode == MOVE ? rowTop + y - downY : rowTop;
			canvas.drawBitmap(floating, left, top, paint);
		}
	}

	private final Runnable dragScroll = new Runnable() {
		@Override
		public void run() {
			if (mode != MOVE) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			float region = getHeight() / 3f;
			float w = y < region ? (region - y) / region : y > getHeight() - region ? (y - getHeight() + region) / region : 0;
			if (w > 0 && scrollProfile != null) {
				float speed = scrollProfile.getSpeed(Math.min(w, 1f), now - scrollStart);
				int by = (int) Math.min(speed * (now - lastScroll), getHeight());
				scrollListBy(y < region ? -by : by);
				hideDragged();
			}
			lastScroll = now;
			postOnAnimation(this);
		}
	};
}
