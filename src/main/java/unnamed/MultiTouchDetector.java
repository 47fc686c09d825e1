package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two fingers of a gesture and reports their focus, span change and span
 * vector to a Listener. The focus is in the event's own coordinates, so a caller that moves the
 * view can measure from a focus saved at the start. The span is in screen pixels, so the scale
 * factor between two events does not depend on the view's current scale.
 */
public class MultiTouchDetector {
	private final Listener listener;
	private final RotationTracker span = new RotationTracker();
	private float focusX;
	private float focusY;
	private float scaleFactor = 1.0f;
	private boolean inProgress;

	public MultiTouchDetector(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Feeds one event; view is the view being transformed and is handed on to the listener. A
	 * finger going down or up while two stay down starts the gesture again from the fingers
	 * left, so the focus and span never jump.
	 */
	public boolean onTouchEvent(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// -1 skips no pointer: the finger going down is counted.
				begin(view, event, -1);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The lifting finger is still in this event, so its index is skipped.
				begin(view, event, event.getActionIndex());
				break;
			case MotionEvent.ACTION_MOVE:
				if (inProgress && event.getPointerCount() >= 2) {
					float before = span.length();
					read(view, event, -1);
					// Two fingers on one spot give a zero span; the factor is then 1 instead of a
					// division by zero.
					scaleFactor = before > 0 ? span.length() / before : 1.0f;
					listener.onScale(view, this);
				}
				break;
			default:
				// Down, up and cancel all end the gesture.
				inProgress = false;
		}
		return inProgress;
	}

	private void begin(View view, MotionEvent event, int skip) {
		// e.g. three fingers down and one lifting leaves two, so the gesture restarts.
		inProgress = event.getPointerCount() - (skip >= 0 ? 1 : 0) >= 2;
		if (inProgress) {
			read(view, event, skip);
			scaleFactor = 1.0f;
			// The listener can refuse the gesture; moves are then ignored until the next restart.
			inProgress = listener.onScaleBegin(view, this);
		}
	}

	/** Reads the first two pointers other than the one at index skip. */
	private void read(View view, MotionEvent event, int skip) {
		// Skipping 0 reads pointers 1 and 2, skipping 1 reads 0 and 2, otherwise 0 and 1.
		int a = skip == 0 ? 1 : 0;
		int b = skip == 0 || skip == 1 ? 2 : 1;
		focusX = (event.getX(a) + event.getX(b)) / 2;
		focusY = (event.getY(a) + event.getY(b)) / 2;
		// The local vector is mapped through the view's scale and rotation into screen pixels.
		float[] vector = {event.getX(b) - event.getX(a), event.getY(b) - event.getY(a)};
		// mapVectors ignores translation, so only scale and rotation apply.
		view.getMatrix().mapVectors(vector);
		span.set(vector[0], vector[1]);
	}

	/** Midpoint of the two fingers, in the event's coordinates. */
	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

	/** Span length now divided by the span length at the previous event. */
	public float getScaleFactor() {
		return scaleFactor;
	}

	/** The current vector from the first finger to the second, in screen pixels. */
	public RotationTracker getRotation() {
		return span;
	}

	/** Receives the two-finger gesture; both methods do nothing by default. */
	public static class Listener {
		/** Two fingers are down; return false to ignore this gesture. */
		public boolean onScaleBegin(View view, MultiTouchDetector detector) {
			return true;
		}

		/** The fingers moved; the return value is not used. */
		public boolean onScale(View view, MultiTouchDetector detector) {
			return true;
		}
	}
}
