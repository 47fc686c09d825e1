package unnamed;

/** Pinch-zooms and pans the view it is set on: MultiTouchListener without rotation. */
public class ZoomTouchListener extends MultiTouchListener {
	public ZoomTouchListener() {
		// With rotation off, a gesture here can only scale and move the view.
		setRotateEnabled(false);
	}
}
