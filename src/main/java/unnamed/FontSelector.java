package unnamed;

import com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.BackgroundEraser_TextActivity;

/**
 * Hands a font tapped in the font list to the text editor that is open.
 */
public class FontSelector {
	/** The text editor on screen; it sets itself here when created and clears it when destroyed. */
	public static BackgroundEraser_TextActivity textEditor;

	public static void selectFont(String fileName) {
		// A tap with no editor open is dropped.
		if (textEditor != null) {
			textEditor.setFont(fileName);
		}
	}
}
