/*
 * Holds the state needed to rebuild one text box as public mutable fields: position, box size,
 * text, font path, text colour and alpha, shadow colour and progress, background colour, drawable
 * and alpha, and rotation. Each getter returns its field unchanged and each setter stores its
 * argument with no check, range limit or conversion.
 */
package unnamed;

/**
 * Everything a text box needs to be rebuilt: position, box size, text, font, colours, shadow,
 * background and rotation.
 */
public class TextInfo {
	/**
	 * Public like every field here, so writing it directly has the same effect as calling its
	 * setter; no setter validates anything, so any int or float value is accepted.
	 */
	public float x;
	public float y;
	public int boxWidth;
	public int boxHeight;
	/**
	 * A new instance has null strings and zero numbers, since no constructor or initializer sets
	 * defaults.
	 */
	public String text;
	public String fontPath;
	public int textColor;
	public int textAlpha;
	public int textShadowColor;
	public int textShadowProgress;
	public int bgColor;
	public String bgDrawable;
	public int bgAlpha;
	public float rotation;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getBoxWidth() {
		return boxWidth;
	}

	public void setBoxWidth(int boxWidth) {
		this.boxWidth = boxWidth;
	}

	public int getBoxHeight() {
		return boxHeight;
	}

	public void setBoxHeight(int boxHeight) {
		this.boxHeight = boxHeight;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFontPath() {
		return fontPath;
	}

	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextAlpha() {
		return textAlpha;
	}

	public void setTextAlpha(int textAlpha) {
		this.textAlpha = textAlpha;
	}

	public int getTextShadowColor() {
		return textShadowColor;
	}

	public void setTextShadowColor(int textShadowColor) {
		this.textShadowColor = textShadowColor;
	}

	public int getTextShadowProgress() {
		return textShadowProgress;
	}

	public void setTextShadowProgress(int textShadowProgress) {
		this.textShadowProgress = textShadowProgress;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public String getBgDrawable() {
		return bgDrawable;
	}

	public void setBgDrawable(String bgDrawable) {
		this.bgDrawable = bgDrawable;
	}

	public int getBgAlpha() {
		return bgAlpha;
	}

	public void setBgAlpha(int bgAlpha) {
		this.bgAlpha = bgAlpha;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
}
