/*
 * Stacks an image view under a cutout overlay, fits both to the image's on-screen size, and
 * produces a clipped bitmap from what the overlay holds. The constructor inflates the children and
 * schedules a delayed sizing pass, which centers both children at the same size and gives the
 * overlay its offset inside this frame. setEditBitmap supplies the source image; getResultBitmap
 * clips it with the overlay and is also the only place that fills in the value getPath returns.
 */
package click.collagephotomaker.collage.cutoutlayout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.cutoutlayout.view.CutoutView;

public class CutoutLayout extends FrameLayout {

    private ImageView editImageView;

    private CutoutView cutoutView;

    private Bitmap editBitmap;

    public int layoutWidth;

    public int layoutHeight;

    private Path path;


    private ProgressBar progressBar;

    private View progressBarBackground;

    public CutoutLayout(Context context) {
        this(context, null);
    }

    public CutoutLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_cutout, this, true);
        editImageView = (ImageView) findViewById(R.id.img_edit);
        cutoutView = (CutoutView) findViewById(R.id.cutout_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarBackground = findViewById(R.id.bg_progressbar);
        // Deferred by 300 ms so that getWidth and getHeight are read after layout instead of in
        // the constructor, where both are still zero.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayoutSize();
                // Pass the offset of the centered image inside this layout
                if (getHeight() == layoutHeight) {
                    cutoutView.setMirrorState(true, (getWidth() - layoutWidth) / 2f, 0);
                } else {
                    cutoutView.setMirrorState(false, 0, (getHeight() - layoutHeight) / 2f);
                }
            }
        }, 300);
    }


    /**
     * Starts from the frame size and replaces it with the drawable size times the image matrix
     * scale when a drawable is set, so both children cover only the visible image.
     */
    private void updateLayoutSize() {
        layoutWidth = getWidth();
        layoutHeight = getHeight();
        if (editImageView != null) {
            if (editImageView.getDrawable() != null) {
                int drawableWidth  = editImageView.getDrawable().getBounds().width();
                int drawableHeight = editImageView.getDrawable().getBounds().height();
                // Matrix.getValues needs at least nine slots.
                float[] values = new float[10];
                Matrix imageMatrix = editImageView.getImageMatrix();
                imageMatrix.getValues(values);
                float scaleX = values[Matrix.MSCALE_X];
                float scaleY = values[Matrix.MSCALE_Y];
                // For example, a 2000 by 1500 drawable at scale 0.54 becomes 1080 by 810; the
                // casts truncate.
                layoutWidth = (int) (drawableWidth * scaleX);
                layoutHeight = (int) (drawableHeight * scaleY);
            }
        }

        // One params object with centered gravity for both children keeps the overlay exactly on
        // top of the image.
        LayoutParams params = new LayoutParams(layoutWidth, layoutHeight);
        params.gravity = Gravity.CENTER;
        cutoutView.setLayoutParams(params);
        editImageView.setLayoutParams(params);
    }

    public void setCutoutBitmap(Bitmap image, int shapeIndex) {
        cutoutView.setMaskAndShapeIndex(image, shapeIndex);
    }

    public boolean isDrawMode() {
        return cutoutView.getDrawMode();
    }

    /**
     * A missing overlay counts as empty.
     */
    public boolean isCutoutEmpty() {
        return cutoutView != null ? !cutoutView.hasContent() : true;
    }

    /**
     * Stays null until getResultBitmap has run with an edit bitmap set.
     */
    public Path getPath() {
        return path;
    }

    public Bitmap getResultBitmap() {
        Bitmap bitmap = null;
        if (editBitmap == null) {
            // Without an edit bitmap a blank 20 by 20 bitmap is returned and the path is left
            // unchanged.
            bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        } else {
            // Passes the matrix and view size the image is shown with, so clipping relates to the
            // same placement the user drew on.
            bitmap = cutoutView.clipBitmap(editBitmap, editImageView.getImageMatrix(), editImageView.getWidth(), editImageView.getHeight());
            path = cutoutView.getPath();
        }
        return bitmap;
    }

    public void setDraw(boolean isDraw) {
        cutoutView.setDraw(isDraw);
    }

    public void setEditBitmap(Bitmap editBitmap) {
        // The layout owns the bitmap it holds and recycles it on replacement, so callers must not
        // keep using the old one.
        if (this.editBitmap != null && !this.editBitmap.isRecycled()) {
            this.editBitmap.recycle();
            this.editBitmap = null;
        }
        this.editBitmap = editBitmap;
        editImageView.setImageBitmap(this.editBitmap);
    }

    public void setMaskBitmap(Bitmap bitmap) {
        cutoutView.setMaskBitmap(bitmap);
    }

    public void setOnPointerMoveListener(CutoutView.PointerMoveListener onPointerMoveListener) {
        if (cutoutView != null) {
            cutoutView.setOnPointerMoveListener(onPointerMoveListener);
        }
    }
}
