/*
 * Renders a StyledTextLayout into a padded bitmap and draws that bitmap as an image item on a
 * canvas. renderBitmap must run before the bitmap exists; until then getWidth and getHeight return
 * 0 and draw paints only the base item. release clears the layout's overlays and recycles the
 * bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import click.collagephotomaker.R;

public class TextBitmapSticker extends BaseImageItem {
  private Bitmap bitmap;
  private int padding = 50;
  private StyledTextLayout text;

  public TextBitmapSticker(final StyledTextLayout text, final int id) {
    super(id);
    this.text = text;
    this.padding = (int) this.text.getContext().getResources().getDimension(R.dimen.show_text_padding);
  }

  @Override
  public int getWidth() {
    return this.bitmap != null ? this.bitmap.getWidth() : 0;
  }

  public StyledTextLayout getText() {
    return this.text;
  }

  public void renderBitmap() {
    int width = this.text.computeBounds().width();
    int height = this.text.computeBounds().height();
    int left = this.text.getTextBounds().width();
    width += this.padding * 2;
    height += this.padding * 2;
    // Centers the text origin. Example: bounds 140×60, text 100×60, padding 50 gives a 240×160
    // bitmap with the text drawn at 70, 50.
    left = (width - left) / 2;
    int top = (height - this.text.getTextBounds().height()) / 2;
    if (width > 0 && height > 0) {
      this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
      if (this.bitmap != null) {
        Canvas canvas = new Canvas(this.bitmap);
        // Sets Paint flags 3, anti-aliasing and bitmap filtering, for everything drawn on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        this.text.draw(canvas, left, top);
      }
    }
  }

  @Override
  public void draw(final Canvas canvas) {
    super.draw(canvas);
    if (this.bitmap != null) {
      Matrix mtx = new Matrix(this.matrix);
      if (super.bitmap != null) {
        float sx = (float) super.bitmap.getWidth() / this.bitmap.getWidth();
        float sy = (float) super.bitmap.getHeight() / this.bitmap.getHeight();
        // The smaller ratio keeps the aspect ratio and fits the text bitmap inside the base
        // bitmap. Example: base 300×200, text 240×100 gives ratios 1.25 and 2, so 1.25.
        float scale = (sx < sy) ? sx : sy;
        // A copy of the item matrix is scaled, so the scale does not add up over draws.
        mtx.postScale(scale, scale);
      }
      Paint paint = new Paint();
      paint.setAlpha(this.alpha);
      paint.setAntiAlias(true);
      if (this.bitmap != null) {
        canvas.drawBitmap(this.bitmap, mtx, paint);
      }
    }
  }

  @Override
  public int getHeight() {
    return this.bitmap != null ? this.bitmap.getHeight() : 0;
  }

  public void release() {
    if (this.text != null) {
      this.text.refreshOverlay();
      if (this.bitmap != null && !this.bitmap.isRecycled()) {
        this.bitmap.recycle();
      }
      this.bitmap = null;
    }
  }
}
