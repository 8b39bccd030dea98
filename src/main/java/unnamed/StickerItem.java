package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Renders its owner BaseImageItem through a transform composed from six matrices. Height and width
 * are copied from the owner once, at construction.
 */
public class StickerItem extends Bounded implements Cloneable {

    private BaseImageItem parent;
    private MatrixSet matrices;

    /**
     * p must be non-null, since its size is read before initMatrices runs. initMatrices only
     * builds the matrix set when parent is set.
     */
    public StickerItem(BaseImageItem p) {
        this.parent = p;
        this.height = p.getHeight();
        this.width = p.getWidth();
        initMatrices();
    }

    public Matrix getScale() {
        return matrices.scale;
    }

    public BaseImageItem getOwner() {
        return parent;
    }

    /**
     * The shallow clone shares parent with the original. It gets a fresh MatrixSet of identity
     * matrices, so the copy starts untransformed.
     */
    public StickerItem copy() throws CloneNotSupportedException {
        StickerItem om = (StickerItem) super.clone();
        om.matrices = new MatrixSet();
        return om;
    }

    protected void initMatrices() {
        if (this.parent != null)
            matrices = new MatrixSet();
    }

    public void draw(Canvas canvas) {
        if (visible) {
            // The transform is written into the shared parent just before drawing. Copies sharing
            // a parent each overwrite it on their own draw, so this must stay immediately before
            // parent.draw.
            parent.matrix = getTransform();
            parent.draw(canvas);
        }
    }

    public void setScale(Matrix m) {
        matrices.scale = m;
    }

    public boolean containsPoint(float x, float y) {
        boolean result = false;
        Matrix inverse = new Matrix();
        // A non-invertible transform, such as a zero scale, makes every point miss.
        if (getTransform().invert(inverse)) {
            float[] pt = new float[]{x, y};
            inverse.mapPoints(pt);
            // The same extent as in getTransform. Change both together or hit testing drifts from
            // the drawing.
            RectF e = new RectF(0, 0, width, height);
            result = e.contains(pt[0], pt[1]);
        }
        return result;
    }

    public Matrix getOrigin() {
        return matrices.origin;
    }

    public void postConcatOrigin(Matrix m) {
        matrices.origin.postConcat(m);
    }

    public Matrix getTranslate() {
        return matrices.translate;
    }

    public void setTranslate(Matrix m) {
        matrices.translate = m;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public Matrix getPostMatrix() {
        return matrices.postMatrix;
    }

    public void postConcatPostMatrix(Matrix m) {
        matrices.postMatrix.postConcat(m);
    }

    public Matrix getRotate() {
        return matrices.rotate;
    }

    public void setRotate(Matrix m) {
        matrices.rotate = m;
    }

    public Matrix getSkew() {
        return matrices.skew;
    }

    public void postConcatSkew(Matrix m) {
        matrices.skew.postConcat(m);
    }

    /**
     * Because of the preConcat and postConcat calls, a point is moved by -centre first, then
     * rotate, skew, scale and origin, then +centre, then postMatrix, then translate. So rotate,
     * skew, scale and origin pivot about the centre. For example, width 200 and height 100 pivot
     * at (100, 50).
     */
    public Matrix getTransform() {
        Matrix m = new Matrix();
        m.setTranslate(width / 2, height / 2);
        m.preConcat(getOrigin());
        m.preConcat(getScale());
        m.preConcat(getSkew());
        m.preConcat(getRotate());
        m.preTranslate(-width / 2, -height / 2);
        m.postConcat(getPostMatrix());
        m.postConcat(getTranslate());
        return m;
    }
}
