package unnamed;

import android.graphics.PointF;

/**
 * A vector between two fingers; the angle between two of them gives how far a two-finger
 * gesture has turned.
 */
public class RotationTracker extends PointF {

	/**
	 * Signed angle in degrees, in (-180, 180], that turns from onto to. Positive is clockwise on
	 * screen, the same sense as View.setRotation; a zero vector gives 0.
	 */
	public static float angleBetween(PointF from, PointF to) {
		// The cross product over the dot product gives the angle; e.g. from (1,0) to (0,1) gives
		// 90, clockwise since y points down on screen.
		return (float) Math.toDegrees(Math.atan2(from.x * to.y - from.y * to.x, from.x * to.x + from.y * to.y));
	}
}
