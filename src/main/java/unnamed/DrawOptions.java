/*
 * Each value is stored exactly as set and returned unchanged, with no validation and nothing
 * derived between fields. Booleans start false, text and array fields null, and index -1.
 */
package unnamed;

import org.json.JSONArray;

/**
 * How a template element is drawn, as its template entry gives it. Most setters return this so
 * calls can be chained, but setPointNames, setHandlers and setPaddings return void.
 */
public class DrawOptions {

	private String pointNames;

	private boolean flipVertical = false;

	private String shapeType;

	/**
	 * Holds the same JSONArray object that was passed in, so later changes to that array show
	 * through getPaddings.
	 */
	private JSONArray paddings;

	/**
	 * Holds the caller's JSONArray by reference, like paddings.
	 */
	private JSONArray handlers;

	private String masks;

	private boolean rectDraw = false;

	private boolean clipDraw = false;

	private boolean shaped = false;

	private String clipPath;

	/**
	 * Stays -1 unless setIndex is called.
	 */
	private int index = -1;

	private boolean flipHorizontal = false;

	public int getIndex() {
		return index;
	}

	public DrawOptions setIndex(int index) {
		this.index = index;
		return this;
	}

	public DrawOptions setClipPath(String clipPath) {
		this.clipPath = clipPath;
		return this;
	}

	public DrawOptions setFlipHorizontal(boolean flipHorizontal) {
		this.flipHorizontal = flipHorizontal;
		return this;
	}

	public String getClipPath() {
		return clipPath;
	}

	public JSONArray getHandlers() {
		return handlers;
	}

	public void setPointNames(String pointNames) {
		this.pointNames = pointNames;
	}

	public void setHandlers(JSONArray handlers) {
		this.handlers = handlers;
	}

	public boolean isFlipHorizontal() {
		return flipHorizontal;
	}

	public DrawOptions setShapeType(String shapeType) {
		this.shapeType = shapeType;
		return this;
	}

	public DrawOptions setFlipVertical(boolean flipVertical) {
		this.flipVertical = flipVertical;
		return this;
	}

	public String getShapeType() {
		return shapeType;
	}

	public JSONArray getPaddings() {
		return paddings;
	}

	public void setPaddings(JSONArray paddings) {
		this.paddings = paddings;
	}

	public boolean isFlipVertical() {
		return flipVertical;
	}

	public DrawOptions setMasks(String masks) {
		this.masks = masks;
		return this;
	}

	public DrawOptions setRectDraw(boolean rectDraw) {
		this.rectDraw = rectDraw;
		return this;
	}

	public String getMasks() {
		return masks;
	}

	public boolean isRectDraw() {
		return rectDraw;
	}

	public DrawOptions setClipDraw(boolean clipDraw) {
		this.clipDraw = clipDraw;
		return this;
	}

	public String getPointNames() {
		return pointNames;
	}

	public boolean isClipDraw() {
		return clipDraw;
	}

	public DrawOptions setShaped(boolean shaped) {
		this.shaped = shaped;
		return this;
	}

	public boolean isShaped() {
		return shaped;
	}

}
