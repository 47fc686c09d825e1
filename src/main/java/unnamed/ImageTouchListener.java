package unnamed;

/** MultiTouchListener for dragging an image; setDragEnabled turns the moving on or off. */
public class ImageTouchListener extends MultiTouchListener {
	/**
	 * Pinch and rotation still work; with dragging off, a pinch also keeps its anchor point fixed
	 * instead of following the fingers.
	 */
	public void setDragEnabled(boolean enabled) {
		setTranslateEnabled(enabled);
	}
}
