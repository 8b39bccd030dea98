/*
 * Immutable placement of one sticker, as LocationParser reads it: an x and y position, a rotation
 * in whole degrees, and a scale.
 */
package unnamed;

public class StickerLocation {

	private Double x;
	private Double y;
	private Double scale;
	private int degree;

	public StickerLocation(Double x, Double y, int degree, double scale) {
		this.x = x;
		this.y = y;
		this.degree = degree;
		this.scale = scale;
	}

	public int getDegree() {
		return this.degree;
	}

	public Double getX() {
		return this.x;
	}

	public Double getY() {
		return this.y;
	}

	public Double getScale() {
		return this.scale;
	}
}
