/*
 * Draws a bitmap through a mask, with an optional blurred drop shadow and an optional frame
 * overlay. On each draw it first renders the shadow into a small offscreen bitmap, scales that
 * back up and places it with transformSource's matrices. It then draws the bitmap, either clipped
 * to a rounded rectangle through SRC_IN in a layer or unclipped when customPath is set, and lastly
 * lets drawOverlay paint a fillColor band. Paths and matrices are rebuilt only on redraw passes,
 * so the first draw must be one, and transformSource must be set before a shadow or overlay is
 * drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

public class MaskedImageView extends BaseImageItem {

    /**
     * Shadow buffer, always 300 pixels wide; setShadowVisible(false) recycles and clears it, and
     * the next shadow draw recreates it.
     */
    private Bitmap shadowBitmap;
    private Context context;
    private Path maskPath;
    private Path outlinePath;
    private Path shapePath;
    /**
     * Set from matrix on each redraw pass and shared by the image, maskPath and shapePath; null
     * until a draw with a bitmap has run.
     */
    private Matrix imageMatrix;
    private Matrix shadowMatrix;
    private Path shadowPath;
    private float blurRadius;
    private float shadowOffset;
    private boolean shadowVisible;
    private int shadowColor;

    private boolean selected;
    private StickerItem transformSource;
    private float cornerRadius;
    private int fillColor;
    private boolean overlayEnabled;
    private boolean enabled;
    private float offsetPx;
    private float padding;
    private Path customPath;
    private boolean flippedVertical;
    private boolean flippedHorizontal;
    private Uri imageUri;
    private boolean scaleToFit;

    public MaskedImageView(Context context, int id) {
        super(id);
        this.fillColor = Color.WHITE;
        this.overlayEnabled = true;
        this.scaleToFit = false;
        this.flippedVertical = false;
        this.flippedHorizontal = false;
        this.enabled = false;
        this.shadowVisible = true;
        this.cornerRadius = 0;
        this.shadowColor = Integer.MIN_VALUE;
        this.context = context;
    }

    /**
     * Paints the frame: fills the shape with fillColor, then clears a copy of the shape that is
     * inset by padding and placed with transformSource's transforms.
     */
    private void drawOverlay(Canvas canvas) {

        // The layer keeps the DST_OUT step below from erasing the image already drawn beneath it;
        // only this layer's fill gets cleared.
        int saveLayer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        Paint fillPaint = new Paint();
        fillPaint.setColor(fillColor);

        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Paths are rebuilt only when redraw is set; otherwise shapePath and outlinePath from
        // the previous call are reused and must not be null on the first draw.
        if (redraw) {
            shapePath = new Path();
            if (customPath != null) {
                RectF rectF = new RectF();
                customPath.computeBounds(rectF, true);

                if (scaleToFit) {
                    Matrix matrix = new Matrix();
                    // With scaleToFit, customPath itself is redraw in place, so each rebuild
                    // scales it again; a degenerate path with zero-width bounds yields an infinite
                    // scale.
                    matrix.setScale(bitmap.getWidth() / rectF.width(), bitmap.getHeight() / rectF.height());
                    customPath.transform(matrix);
                }

                shapePath.addPath(customPath);
            } else {
                shapePath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
            }

            outlinePath = new Path();
            Matrix matrix = new Matrix();

            if (flippedHorizontal && flippedVertical) {
                // Mirroring on both axes about the bitmap's centre is the same as turning the
                // shape 180 degrees about that centre.
                matrix.postScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                matrix.postScale(1, -1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                shapePath.transform(matrix);
            } else if (flippedHorizontal) {
                matrix.postScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                shapePath.transform(matrix);
            } else if (flippedVertical) {
                matrix.postScale(1, -1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                shapePath.transform(matrix);
            }

            // outlinePath copies the flipped shape before imageMatrix is applied, because it gets
            // its own placement from wrapMatrix below.
            outlinePath.addPath(shapePath);
            shapePath.transform(imageMatrix);
        }
        canvas.drawPath(shapePath, fillPaint);

        // With DST_OUT, wherever outlinePath is drawn the fill already in the layer is cleared.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        if (redraw) {

            Matrix wrapMatrix = new Matrix();

            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            // For a width of 200 and padding 10, scaleX is 180 / 200 = 0.9, and the translate
            // below maps x = 0 to 10 and x = 200 to 190, giving an inset of 10 on each side.
            float scaleX = (width - 2 * padding) / width;
            float scaleY = (height - 2 * padding) / height;

            // Points are mapped from the last preConcat inward: first the inset, then a shift to
            // the centre, then rotate, skew, scale and origin, then a shift back, and after that
            // the post matrix and the translate.
            wrapMatrix.setTranslate(transformSource.width / 2f, transformSource.height / 2f);
            wrapMatrix.preConcat(transformSource.getOrigin());
            wrapMatrix.preConcat(transformSource.getScale());
            wrapMatrix.preConcat(transformSource.getSkew());
            wrapMatrix.preConcat(transformSource.getRotate());
            wrapMatrix.preTranslate(-transformSource.width / 2f, -transformSource.height / 2f);

            Matrix outlineMatrix = new Matrix();
            outlineMatrix.setScale(scaleX, scaleY);
            outlineMatrix.postTranslate(padding, padding);

            wrapMatrix.preConcat(outlineMatrix);

            wrapMatrix.postConcat(transformSource.getPostMatrix());
            wrapMatrix.postConcat(transformSource.getTranslate());

            outlinePath.transform(wrapMatrix);
        }
        // What is left in fillColor is the part of shapePath that outlinePath does not cover, a
        // band whose width follows padding.
        canvas.drawPath(outlinePath, fillPaint);

        fillPaint.setXfermode(null);

        canvas.restoreToCount(saveLayer);
    }

    /**
     * Clears shadowBitmap and draws the shape into it in shadowColor, blurred by blurRadius, and
     * inset by shadowOffset on every side to leave room for the blur.
     */
    private void buildShadow() {

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        if (blurRadius > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        }
        shadowPaint.setColor(shadowColor);

        // For a 600 by 400 bitmap, sHeight is 300 * 400 / 600 = 200 and scale is 0.5, so the
        // shadow keeps the bitmap's aspect.
        int sWidth = 300;
        int sHeight = (int) ((float) (sWidth * bitmap.getHeight()) / bitmap.getWidth());
        float scale = (float) sWidth / bitmap.getWidth();

        // The shadow bitmap is reused while not recycled and still of the bitmap's aspect.
        if (shadowBitmap == null || shadowBitmap.isRecycled() || shadowBitmap.getHeight() != sHeight) {
            shadowBitmap = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(shadowBitmap);
        // The buffer is reused between draws, so it is cleared first to stop shadows from earlier
        // frames piling up.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (redraw) {
            shadowPath = new Path();
            if (customPath != null) {
                // Within a draw, this happens before drawOverlay, which can rescale customPath in
                // place when scaleToFit is set.
                shadowPath.addPath(customPath);

                Matrix matrix = new Matrix();
                // With sWidth 300, sHeight 200, shadowOffset 12 and a 600 by 400 bitmap, the path
                // is scaled by 276 / 600 and 176 / 400, flipped about (138, 88) and then shifted
                // by 12.
                matrix.setScale((sWidth - 2 * shadowOffset) / bitmap.getWidth(), (sHeight - 2 * shadowOffset) / bitmap.getHeight());
                if (flippedHorizontal && flippedVertical) {
                    matrix.postScale(-1, 1, (sWidth - 2 * shadowOffset) / 2f, (sHeight - 2 * shadowOffset) / 2f);
                    matrix.postScale(1, -1, (sWidth - 2 * shadowOffset) / 2f, (sHeight - 2 * shadowOffset) / 2f);
                } else if (flippedHorizontal) {
                    matrix.postScale(-1, 1, (sWidth - 2 * shadowOffset) / 2f, (sHeight - 2 * shadowOffset) / 2f);
                } else if (flippedVertical) {
                    matrix.postScale(1, -1, (sWidth - 2 * shadowOffset) / 2f, (sHeight - 2 * shadowOffset) / 2f);
                }
                matrix.postTranslate(shadowOffset, shadowOffset);

                shadowPath.transform(matrix);
            } else {
                RectF shadowBounds = new RectF(shadowOffset, shadowOffset, sWidth - shadowOffset, sHeight - shadowOffset);
                // cornerRadius is scaled by the same factor as the bitmap, so a radius of 20
                // becomes 10 when scale is 0.5.
                shadowPath.addRoundRect(shadowBounds, cornerRadius * scale, cornerRadius * scale, Path.Direction.CCW);
            }
        }
        // When not redraw, the previous shadowPath is redrawn; it must have been built on an
        // earlier redraw pass.
        canvas.drawPath(shadowPath, shadowPaint);
    }

    /**
     * Reads the angle in degrees from the first two entries of imageMatrix's top row, which a
     * uniform scale leaves unchanged; with no imageMatrix the values stay zero and atan2(0, 0)
     * gives 0.
     */
    public float getRotation() {
        float[] matrixValues = new float[9];
        if (imageMatrix != null)
            imageMatrix.getValues(matrixValues);
        return (float) Math.toDegrees(Math.atan2(matrixValues[1], matrixValues[0]));
    }

    @Override
    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Mirrors the pixels into a new bitmap and toggles flippedVertical so that the overlay and
     * shadow paths are mirrored to match; flipping twice returns to the start.
     */
    public void flipVertical() {
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1);
            flippedVertical = !flippedVertical;
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The old bitmap is recycled, so any other reference to it can no longer be drawn.
            bitmap.recycle();
            bitmap = newBitmap;
        }
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {

        int saveLayer = 0;

        // offsetPx is recomputed on every draw and moves the shadow right and down by that amount.
        offsetPx = DensityUtils.dpToPx(context, 2f);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (bitmap != null) {

            if (redraw) {
                // imageMatrix shares matrix rather than copying it.
                imageMatrix = matrix;
            }

            // The shadow is drawn before the image so that the image covers it.
            if (shadowVisible) {
                buildShadow();

                if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
                    // sx and sy scale the 300-wide buffer back to bitmap size, for example 600 /
                    // 300 = 2.
                    float sx = (float) bitmap.getWidth() / shadowBitmap.getWidth();
                    float sy = (float) bitmap.getHeight() / shadowBitmap.getHeight();
                    if (redraw) {
                        shadowMatrix = new Matrix();

                        shadowMatrix.setTranslate(transformSource.width / 2f, transformSource.height / 2f);
                        shadowMatrix.preConcat(transformSource.getOrigin());
                        shadowMatrix.preConcat(transformSource.getScale());
                        shadowMatrix.preConcat(transformSource.getSkew());
                        shadowMatrix.preConcat(transformSource.getRotate());
                        shadowMatrix.preTranslate(-transformSource.width / 2f, -transformSource.height / 2f);

                        Matrix scaleMatrix = new Matrix();
                        // The buffer centre (150, 100) maps to (300, 200) under the plain scale;
                        // that point is saved as tx, ty.
                        float[] pts = new float[]{shadowBitmap.getWidth() / 2, shadowBitmap.getHeight() / 2};
                        scaleMatrix.setScale(sx, sy);
                        scaleMatrix.mapPoints(pts);

                        float tx = pts[0];
                        float ty = pts[1];
                        pts[0] = shadowBitmap.getWidth() / 2;
                        pts[1] = shadowBitmap.getHeight() / 2;

                        scaleMatrix.postScale((shadowBitmap.getWidth() + 2 * shadowOffset) / shadowBitmap.getWidth(), (shadowBitmap.getHeight() + 2 * shadowOffset) / shadowBitmap.getHeight());

                        scaleMatrix.mapPoints(pts);
                        // With shadowOffset 12 the extra scale is 1.08 by 1.12, which moves the
                        // centre to (324, 224); translating back by 24 on each axis keeps the
                        // enlarged shadow centred.
                        scaleMatrix.postTranslate(-(pts[0] - tx), -(pts[1] - ty));

                        scaleMatrix.postTranslate(offsetPx, offsetPx);

                        shadowMatrix.preConcat(scaleMatrix);

                        shadowMatrix.postConcat(transformSource.getPostMatrix());
                        shadowMatrix.postConcat(transformSource.getTranslate());
                    }

                    // Without redraw, the last shadowMatrix is reused; it is null until a
                    // redraw draw has happened.
                    canvas.drawBitmap(shadowBitmap, shadowMatrix, paint);
                }
            }

            // Without a custom path the bitmap is clipped to a rounded rectangle: a white mask is
            // drawn in a layer and the bitmap is drawn with SRC_IN, so it shows only where the
            // mask is.
            if (customPath == null) {
                saveLayer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

                RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

                if (redraw) {
                    maskPath = new Path();
                    maskPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
                    maskPath.transform(imageMatrix);
                }

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawPath(maskPath, paint);

                // This xfermode stays on the shared paint until it is reset after the layer is
                // restored, which keeps later draws with paint from being masked.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }

            canvas.drawBitmap(bitmap, imageMatrix, paint);

            if (customPath == null) {

                canvas.restoreToCount(saveLayer);
                paint.setXfermode(null);
            }

            if (overlayEnabled) {
                drawOverlay(canvas);
            }
        }
    }

    /**
     * The Path is kept by reference; when scaleToFit is set, drawOverlay transforms it in place on
     * each redraw pass, so the caller's Path changes too.
     */
    public void setCustomPath(Path customPath) {
        this.customPath = customPath;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Must be set before drawing on a redraw pass with the shadow visible or the overlay enabled,
     * since both read its size and matrices.
     */
    public void setTransformSource(StickerItem transformSource) {
        this.transformSource = transformSource;
    }

    @Override
    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public void flipHorizontal() {
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);
            flippedHorizontal = !flippedHorizontal;
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = newBitmap;
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    /**
     * The blur is two thirds of the offset, so an offset of 12 gives a blurRadius of 8, and an
     * offset of 0 turns the blur off.
     */
    public void setShadowOffset(float offset) {
        this.shadowOffset = offset;
        this.blurRadius = (2f / 3f) * offset;
    }

    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    public boolean isShadowVisible() {
        return shadowVisible;
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;

        if (!shadowVisible) {
            if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
                shadowBitmap.recycle();
            }
            shadowBitmap = null;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
