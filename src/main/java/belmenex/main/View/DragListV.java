/*
 * Reorders list rows by touch. A press records the row under the finger, a vertical move past the
 * touch slop starts a drag, and the lift reports the row under the finger to the DropListener.
 * Both touch entry points go through trackDrag, so the drag is followed whether the press landed
 * on the list itself or on a row's child view.
 */
package belmenex.main.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging: press a row, move past the touch slop and lift
 * over another row. The list itself does not move items; it reports (from, to) to its
 * DropListener, which moves them in the adapter. While a row is held near the top or bottom edge
 * the list scrolls, so longer lists can still be reordered.
 */
public class DragListV extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	/**
	 * Row under the finger at press time; INVALID_POSITION when the press missed every row, which
	 * keeps a drag from starting.
	 */
	private int dragFrom = INVALID_POSITION;
	private int downY;
	private boolean dragging = false;
	private int touchSlop;

	public DragListV(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true once a drag starts takes the remaining events away from the row's child
		// views.
		return trackDrag(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return trackDrag(event) || super.onTouchEvent(event);
	}

	/**
	 * Returns true while a drag is in progress, so the list neither scrolls nor clicks the row.
	 * A drop above or below the rows goes to the first or last visible row.
	 */
	private boolean trackDrag(MotionEvent event) {
		if (dropListener == null) {
			return false;
		}
		int y = (int) event.getY();
		int position = pointToPosition((int) event.getX(), y);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragFrom = position;
			downY = y;
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && dragFrom != INVALID_POSITION && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				// Ends the press the list or a row button started, so nothing is clicked on lift.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (dragging) {
				// The edge band is an eighth of the height: in an 800 px list, holding within 100
				// px of the top scrolls up 100 px over 50 ms on every move event.
				int edge = getHeight() / 8;
				if (y < edge) {
					smoothScrollBy(-edge, 50);
				} else if (y > getHeight() - edge) {
					smoothScrollBy(edge, 50);
				}
			}
			return dragging;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				return false;
			}
			dragging = false;
			if (position == INVALID_POSITION) {
				// A lift outside every row drops on the first visible row when it is above the
				// list (negative y), and on the last visible row anywhere else.
				position = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			}
			// A drop on the start row or outside the adapter's range reports nothing, but the
			// event is still consumed so the lift does not click the row.
			if (position != dragFrom && position >= 0 && position < getCount()) {
				dropListener.drop(dragFrom, position);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture just ends the drag; the next press resets dragFrom.
			dragging = false;
			return false;
		}
		return false;
	}
}
