package unnamed;

import android.graphics.Matrix;

/**
 * Holds the six matrices that StickerItem.getTransform chains into one transform; the panel either
 * replaces them or post-concats into them.
 */
public class MatrixSet implements Cloneable {

    public Matrix postMatrix = new Matrix();
    public Matrix skew = new Matrix();
    public Matrix origin = new Matrix();
    public Matrix translate = new Matrix();
    public Matrix rotate = new Matrix();
    public Matrix scale = new Matrix();

    public MatrixSet copy() throws CloneNotSupportedException {

        // super.clone alone would leave both objects sharing the same Matrix instances, so each
        // one is copied below and editing a clone leaves the source alone.
        MatrixSet om = (MatrixSet) super.clone();

        om.scale = new Matrix(this.scale);
        om.origin = new Matrix(this.origin);
        om.translate = new Matrix(this.translate);
        om.postMatrix = new Matrix(this.postMatrix);
        om.rotate = new Matrix(this.rotate);
        om.skew = new Matrix(this.skew);
        return om;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
