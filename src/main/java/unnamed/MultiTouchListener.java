package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.BackgroundEraser_AutofitTextRel;

/**
 * Moves, scales and turns the touched view: one finger drags it, two fingers pinch and rotate it
 * around the point between them. Every event is also handed to an optional GestureDetector.
 */
public class MultiTouchListener implements View.OnTouchListener {
	private final MultiTouchDetector detector = new MultiTouchDetector(new TransformListener());
	private boolean rotateEnabled = true;
	private boolean translateEnabled = true;
	/**
	 * Scale is clamped to 0.5 to 10; only the lower bound can be changed.
	 */
	private float minimumScale = 0.5f;
	private float maximumScale = 10.0f;
	private TouchCallbackListener callbackListener;
	private GestureDetector gestureDetector;
	/**
	 * NaN means no known finger position: the next single-finger move only records one.
	 */
	private float lastRawX = Float.NaN;
	private float lastRawY;

	/** Told when a finger first touches the view and when the last one leaves it. */
	public interface TouchCallbackListener {
		void onTouchCallback(View view);

		void onTouchUpCallback(View view);
	}

	public void setRotateEnabled(boolean enabled) {
		rotateEnabled = enabled;
	}

	public void setTranslateEnabled(boolean enabled) {
		translateEnabled = enabled;
	}

	public void setMinimumScale(float scale) {
		minimumScale = scale;
	}

	public void setOnTouchCallbackListener(TouchCallbackListener listener) {
		callbackListener = listener;
	}

	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw positions are screen pixels, unaffected by the view's transform.
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
				if (callbackListener != null) {
					callbackListener.onTouchCallback(view);
				}
				// The callback hides every text border: the touched text box shows its own again.
				if (view instanceof BackgroundEraser_AutofitTextRel) {
					((BackgroundEraser_AutofitTextRel) view).setBorderVisibility(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Screen positions do not shift when the view moves, so the drag follows the
				// finger whatever the view's scale and rotation.
				if (event.getPointerCount() == 1) {
					if (translateEnabled && !Float.isNaN(lastRawX)) {
						view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
						view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
					}
					lastRawX = event.getRawX();
					lastRawY = event.getRawY();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger left may not be pointer 0: its position is taken on its next move.
				lastRawX = Float.NaN;
				break;
			case MotionEvent.ACTION_UP:
				if (callbackListener != null) {
					callbackListener.onTouchUpCallback(view);
				}
				break;
		}
		// The gesture detector sees every event before the pinch is handled.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		detector.onTouchEvent(view, event);
		// The event is always consumed, so the later moves and the up arrive here.
		return true;
	}

	/**
	 * Keeps the point of the view that was between the fingers when they came down under the
	 * fingers, or in place when moving is off, while scale and rotation change around it.
	 */
	private class TransformListener extends MultiTouchDetector.Listener {
		private final RotationTracker lastSpan = new RotationTracker();
		private float anchorX;
		private float anchorY;

		@Override
		public boolean onScaleBegin(View view, MultiTouchDetector detector) {
			// The focus is in the view's own coordinates, so the anchor is a fixed point on the
			// view.
			anchorX = detector.getFocusX();
			anchorY = detector.getFocusY();
			lastSpan.set(detector.getRotation());
			return true;
		}

		@Override
		public boolean onScale(View view, MultiTouchDetector detector) {
			// Mapping before the scale and rotation change gives where the target sits now; with
			// moving off it is the anchor's own place, so the anchor stays put.
			float[] target = translateEnabled ? new float[]{detector.getFocusX(), detector.getFocusY()} : new float[]{anchorX, anchorY};
			view.getMatrix().mapPoints(target);
			float scale = Math.max(minimumScale, Math.min(maximumScale, view.getScaleX() * detector.getScaleFactor()));
			view.setScaleX(scale);
			view.setScaleY(scale);
			if (rotateEnabled) {
				view.setRotation(view.getRotation() + RotationTracker.angleBetween(lastSpan, detector.getRotation()));
			}
			// The span is saved even with rotation off, so turning it on later does not jump.
			lastSpan.set(detector.getRotation());
			float[] anchor = {anchorX, anchorY};
			view.getMatrix().mapPoints(anchor);
			// Shifting by the difference puts the anchor back on the target.
			view.setTranslationX(view.getTranslationX() + target[0] - anchor[0]);
			view.setTranslationY(view.getTranslationY() + target[1] - anchor[1]);
			return true;
		}
	}
}
