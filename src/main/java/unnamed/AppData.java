package unnamed;

import java.util.ArrayList;

/**
 * Values shared across screens: the album's list of image paths and the text sent with a share.
 */
public class AppData {
	/** The album's list; MyAlbumAdapter holds this very list, so removals show in both. */
	public static ArrayList<String> imagePaths = new ArrayList<>();
	/**
	 * These are mutable statics, so a change on one screen shows on all others.
	 */
	public static String shareMessage = "Made with Background Eraser.";
	public static String creatorName = "Background Eraser";
}
