/*
 * Lays out a styled text string as per-character rectangles and draws it with optional shadow,
 * outline, shader and overlay layers. Each setter that changes geometry calls updateLayout, which
 * rebuilds the line array, the positioned character rectangles, the overall bounds, the
 * unpositioned character rectangles and finally the overlay renderer's bounds. The paints and the
 * derived arrays are shared with TextRenderer and LayerStack, which both receive this instance.
 * draw paints the overlay layers first and the text over them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StyledTextLayout {
  private Context context;
  private Paint textPaint;
  private Typeface typeface;
  private TextRenderer textRenderer;
  private Rect textBounds;  // Overall bounds of the laid-out text.

  private int textColor;

  private Rect[] charRects;  // Per-character bounds, without layout offsets.
  /**
   * Starts true and is cleared in the constructor when mode is zero or more; multi-line layout
   * also needs a newline in the text.
   */
  private boolean singleLine;  // Should we draw this layout with only one line?
  private String[] lines;
  private String text;
  private ShadowDirection shadowDirection;
  private Alignment alignment;
  private LayerStack overlayRenderer;
  /**
   * Character rectangles offset for letter spacing, line position and alignment; same order and
   * count as charRects.
   */
  private Rect[] layoutRects;

  private boolean multiLineLayout;
  private boolean highlighted;

  private Bitmap shaderBitmap;
  private int extraSpacing;
  private int primaryColor;

  private TextPaint outlinePaint;
  private int strokeWidth;

  private int shadowRadius;
  private int shadowDx;
  private int shadowDy;
  private int maxLineWidth;
  private int lineCount;
  private int baseline;

  private boolean compactMode;
  private int lineSpacing;
  private int letterSpacing;
  private int fixedWidth;
  private boolean attrHighQuality;
  private int maxLines;
  private int maxLength;
  private int minWidth;
  private int radius;

  public StyledTextLayout(Context context, String text) {
    // Passes mode 2, which allows multi-line layout.
    this(context, text, 2);
  }

  public StyledTextLayout(Context context, String text, int mode) {
    this.shadowDirection = ShadowDirection.RIGHT_BOTTOM;
    this.alignment = Alignment.LEFT;
    this.primaryColor = 0;
    this.extraSpacing = 0;
    this.maxLineWidth = 0;
    this.fixedWidth = 0;
    this.attrHighQuality = false;
    this.lineSpacing = 0;
    this.compactMode = false;
    this.maxLength = -1;
    this.minWidth = -1;
    this.radius = -1;
    this.typeface = Typeface.DEFAULT;
    this.text = "";
    this.lineStyle = LineStyle.NONE;
    this.context = context;
    this.text = text;

    this.textPaint = new Paint();
    this.textPaint.setAntiAlias(true);
    this.textPaint.setDither(true);
    this.typeface = Typeface.DEFAULT;
    this.textColor = 0xffffffff;
    this.textPaint.setColor(this.textColor);
    this.textPaint.setTypeface(this.typeface);
    this.textBounds = new Rect();
    this.singleLine = true;
    if (mode >= 0) {
      this.singleLine = false;
    }

    // Stroke width, shadow radius and offsets come from dimension resources, so they scale with
    // screen density.
    this.strokeWidth = (int)context.getResources().getDimension(R.dimen.side_traces_width);
    this.outlinePaint = new TextPaint();
    this.outlinePaint.setFakeBoldText(true);
    this.outlinePaint.setAntiAlias(true);
    this.outlinePaint.setStyle(Paint.Style.STROKE);
    this.outlinePaint.setColor(0xff000000);
    this.outlinePaint.setStrokeWidth(this.strokeWidth);
    // The renderers are created before updateLayout runs, because updateLayout ends by calling
    // overlayRenderer.updateBounds.
    this.textRenderer = new TextRenderer(this);
    this.overlayRenderer = new LayerStack(this);
    this.shadowRadius = (int)context.getResources().getDimension(R.dimen.shadow_radius);
    this.shadowDx = (int)context.getResources().getDimension(R.dimen.shadow_dx);
    this.shadowDy = (int)context.getResources().getDimension(R.dimen.shadow_dy);
    this.baseline = 0;
    this.lineCount = 0;
    this.updateLayout();
  }

  // Character bounds placed along one line, each shifted further by the letter spacing.
  private Rect[] measureLine(String line) {
    Rect bounds = new Rect();
    Rect textBounds = new Rect();
    // The horizontal and vertical origin come from the bounds of the whole text, not of this line,
    // so every line shares the same baseline offset.
    this.getTextPaint().getTextBounds(this.getText(), 0, this.getText().length(), textBounds);
    float startX = (float)(-textBounds.left);
    float baseline = (float)(-textBounds.top);
    char[] chars = line.toCharArray();
    Rect[] rects = new Rect[chars.length];

    int xPos = (int) startX;
    for (int i = 0; i < chars.length; ++i) {
      this.textPaint.getTextBounds("" + chars[i], 0, 1, bounds);

      rects[i] = new Rect((bounds.left + xPos), ((int)baseline + bounds.top),
          (xPos + bounds.left + bounds.width()), ((int)baseline + bounds.bottom));
      
      if ((i + 1) < chars.length) {
        // Start of the next character = width of the prefix through it minus its own width.
        // Example: if the first two characters measure 30 and the second alone 14, the second
        // starts at startX + 16.
        xPos = (int)startX + (int)this.textPaint.measureText(line, 0, i + 2) -
            (int)this.textPaint.measureText(line, i + 1, i + 2);
      }
    }
    // Each character k moves right by k times the letter spacing; with spacing 3 the shifts are 0,
    // 3, 6 and so on.
    int offset = 0;
    for (Rect rect : rects) {
      rect.left += offset;
      rect.right += offset;
      offset += this.getLetterSpacing();
    }
    return rects;
  }

  /**
   * Raw glyph bounds per character, relative to each glyph's own origin, with no position or
   * spacing applied.
   */
  private Rect[] measureChars(String line) {
    List<Rect> rects = new ArrayList<Rect>();
    for (char ch : line.toCharArray()) {
      Rect bounds = new Rect();
      this.textPaint.getTextBounds("" + ch, 0, 1, bounds);
      rects.add(bounds);
    }
    return rects.toArray(new Rect[rects.size()]);
  }

  private String[] splitLines() {
    // String.split drops trailing empty strings, so trailing newlines are counted next and added
    // back as empty lines. Example: "ab\n\n" splits to ["ab"], extraLines is 2, and the result is
    // ["ab", "", ""].
    String[] lines = this.getText().split("\n");
    char[] chars = this.getText().toCharArray();
    int extraLines = 0;
    for (int i = chars.length - 1; i >= 0 && chars[i] == '\n'; i--) {
      extraLines++;
    }
    String[] result = Arrays.copyOf(lines, lines.length + extraLines);
    for(int i = 0; i < result.length; i++) {
      if (result[i] == null) {
        result[i] = "";
      }
    }
    return result;
  }

  private Rect measureBounds() {
    Rect bounds = new Rect();
    // Multi-line measurement needs both a newline in the text and singleLine off; otherwise the
    // whole text is measured as one line, even if it holds newlines.
    if (this.text.contains("\n") && !this.singleLine) {
      this.multiLineLayout = true;
      String[] lines = this.getLines();
      int maxWidth = 0;
      int totalHeight = 0;
      for (String line : lines) {
        Rect textBounds = new Rect();
        int width;
        this.textPaint.getTextBounds(line, 0, line.length(), textBounds);
        // Line width = glyph bounds width plus one letter spacing per gap. Example: 3 characters,
        // bounds 60 wide, spacing 5 gives 70.
        width = textBounds.right - textBounds.left + this.getLetterSpacing() * (line.length() - 1);
        if (maxWidth < width) {
          maxWidth = width;
        }
        // Each line adds font spacing plus line spacing; the compound assignment truncates the
        // float sum to an int on each line.
        totalHeight += this.textPaint.getFontSpacing() + this.getLineSpacing();
      }
      bounds.set(0, 0, maxWidth, totalHeight);
    } else {
      this.multiLineLayout = false;
      Rect textBounds = new Rect();
      this.textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
      bounds.set(0, 0, (textBounds.right - textBounds.left + this.getLetterSpacing() * (this.text.length() - 1)), (textBounds.height()));
    }
    return bounds;
  }
  
  private Rect[] layoutChars() {
    List<Rect> rects = new ArrayList<Rect>();
    if (this.text.contains("\n") && !this.singleLine) {
      // Uses text.split rather than getLines, so trailing empty lines get no rectangles and no
      // vertical space here.
      String[] lines = this.text.split("\n");
      switch(this.alignment) {
        case LEFT:
          Rect[][] linesRects = new Rect[lines.length][];
          for (int i = 0; i < lines.length; ++i) {
            linesRects[i] = this.measureLine(lines[i]);
          }
          int y = 0;
          for (Rect[] lineRects : linesRects) {
            for (Rect cur : lineRects) {
              cur.top += y;
              cur.bottom += y;
              rects.add(cur);
            }
            // The line step is the font spacing truncated to an int plus the line spacing,
            // matching the step used in measureBounds.
            y += (int) this.textPaint.getFontSpacing() + this.getLineSpacing();
          }
          break;

        case CENTER:
          Rect[][] centerLinesRects = new Rect[lines.length][];
          int [] lineWidths = new int[lines.length];
          int maxWidth = 0, lnCount = 0;

          for (String line : lines) {
            Rect bounds = new Rect();
            int width;
            this.textPaint.getTextBounds(line, 0, line.length(), bounds);
             width = bounds.right - bounds.left + this.getLetterSpacing() * (line.length() - 1);
            lineWidths[lnCount] = width;
            if (maxWidth < width) {
              maxWidth = width;
            }
            lnCount++;
          }

          for (int i = 0; i < lines.length; ++i) {
            centerLinesRects[i] = this.measureLine(lines[i]);
          }

          y = 0;
          lnCount = 0;
          for (Rect[] lineRects : centerLinesRects) {
            int startX = (maxWidth - lineWidths[lnCount]) / 2;
            for (Rect cur : lineRects) {
              cur.left += startX;
              cur.right += startX;
              cur.top += y;
              cur.bottom += y;
              rects.add(cur);
            }
            y += (int) this.textPaint.getFontSpacing() + this.getLineSpacing();
            lnCount++;
          }
          break;

        case RIGHT:
          Rect[][] rightLinesRects = new Rect[lines.length][];
          int [] rightLineWidths = new int[lines.length];
          int maxWidth1 = 0, lnCount1 = 0;

          for (String line : lines) {
            Rect bounds = new Rect();
            int width;
            this.textPaint.getTextBounds(line, 0, line.length(), bounds);
             width = bounds.right - bounds.left + this.getLetterSpacing() * (line.length() - 1);
             rightLineWidths[lnCount1] = width;
            if (maxWidth1 < width) {
              maxWidth1 = width;
            }
            lnCount1++;
          }

          for (int i = 0; i < lines.length; ++i) {
            rightLinesRects[i] = this.measureLine(lines[i]);
          }
          y = 0;
          lnCount1 = 0;
          for (Rect[] lineRects : rightLinesRects) {
            int startX = (maxWidth1 - rightLineWidths[lnCount1]);
            for (Rect cur : lineRects) {
              cur.left += startX;
              cur.right += startX;
              cur.top += y;
              cur.bottom += y;
              rects.add(cur);
            }
            y += (int) this.textPaint.getFontSpacing() + this.getLineSpacing();
            lnCount1++;
          }
          break;
      }
    } else {
      // In single-line mode the whole text is measured as one line.
      Rect[] textRects = this.measureLine(this.text);
      for (Rect cur : textRects) {
        rects.add(cur);
      }
    }
    return rects.toArray(new Rect[rects.size()]);
  }

  /**
   * Uses the same multi-line test and split as layoutChars, so index i here is the same character
   * as index i in layoutRects.
   */
  private Rect[] computeCharRects() {
    List<Rect> rects = new ArrayList<Rect>();
    if (this.text.contains("\n") && !this.singleLine) {
      String[] lines = this.text.split("\n");
      for (String line : lines) {
        Rect[] chars = this.measureChars(line);
        for (Rect cur : chars) {
          rects.add(cur);
        }
      }
    } else {
      Rect[] chars = this.measureChars(this.text);
      for (Rect cur : chars) {
        rects.add(cur);
      }
    }
    return rects.toArray(new Rect[rects.size()]);
  }

  public float getTextSize() {
    return this.textPaint.getTextSize();
  }

  public int getMaxWidth() {
    // Returns fixedWidth, which is only stored; nothing here uses it for layout.
    return this.fixedWidth;
  }

  public Context getContext() {
    return this.context;
  }

  public Paint getTextPaint() {
    return this.textPaint;
  }

  public Rect getTextBounds() {
    return this.textBounds;
  }

  public Typeface getTypeface() {
    return this.typeface;
  }

  public String getText() {
    return this.text;
  }

  public ShadowDirection getShadowDirection() {
    return this.shadowDirection;
  }

  public Alignment getAlignment() {
    return this.alignment;
  }

  public LineStyle getLineStyle() {
    return this.lineStyle;
  }

  /**
   * Order matters: lines must exist before measureBounds reads getLines, and overlay bounds are
   * refreshed last from the new text bounds.
   */
  public void updateLayout() {
    this.lines = this.splitLines();
    this.layoutRects = this.layoutChars();
    this.textBounds = this.measureBounds();
    this.charRects = this.computeCharRects();
    this.overlayRenderer.updateBounds();
  }

  public void setTextSize(float textSize) {
    this.textPaint.setTextSize(textSize);
    // Both paints get the size so the outline stroke matches the filled glyphs.
    this.outlinePaint.setTextSize(textSize);
    this.updateLayout();
  }

  public void setMaxWidth(int fixedWidth) {
    this.fixedWidth = fixedWidth;
  }

  public void setShaderBitmap(Bitmap shaderBitmap) {
    // The previous shader bitmap is recycled, so this layout owns any bitmap passed in; passing
    // null removes the shader without a relayout.
    this.textPaint.setShader(null);
    if (this.shaderBitmap != null) {
      this.shaderBitmap.recycle();
      this.shaderBitmap = null;
    }
    this.shaderBitmap = shaderBitmap;
    if (this.shaderBitmap != null) {
      // MIRROR tiling repeats the bitmap flipped in both directions when the text is larger than
      // the bitmap.
      this.textPaint.setShader(new BitmapShader(this.shaderBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
      this.updateLayout();
    }
  }

  public void draw(Canvas canvas, int x, int y) {
    this.overlayRenderer.draw(canvas, x, y);
    this.textRenderer.draw(canvas, x, y);
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
    this.textPaint.setTypeface(this.typeface);
    this.outlinePaint.setTypeface(this.typeface);
    this.updateLayout();
  }

  public void setText(String text) {
    this.text = text;
    this.updateLayout();
  }

  public void setOverlayStyle(LayerStack.ImageLayer imageLayer,
                              LayerStack.VerticalTextLayer verticalTextLayer,
                              LayerStack.MirrorLayer mirrorLayer,
                              LayerStack.HorizontalTextLayer horizontalTextLayer,
                              LayerStack.BelowLayer bottomText) {
    this.overlayRenderer.addLayers(imageLayer, verticalTextLayer, mirrorLayer, horizontalTextLayer, bottomText);
    this.updateLayout();
  }

  public void setShadowDirection(ShadowDirection shadowDirection) {
    // Sets the shadow on the text paint only, with no relayout; x offset is negative for LEFT
    // variants, y negative for TOP variants, and NONE sets radius 0. The color argument is the
    // same opaque black value as the outline paint's default.
    switch (this.shadowDirection = shadowDirection) {
      case NONE:
        this.textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        break;

      case LEFT_TOP:
        this.textPaint.setShadowLayer((float)this.shadowRadius, (float)(-this.shadowDx),
                                      (float)(-this.shadowDy), -16777216);
        break;

      case LEFT:
        this.textPaint.setShadowLayer((float)this.shadowRadius, (float)(-this.shadowDx),
                                      0.0f, -16777216);
        break;

      case LEFT_BOTTOM:
        this.textPaint.setShadowLayer((float)this.shadowRadius, (float)(-this.shadowDx),
                                      (float)this.shadowDy, -16777216);
        break;

      case BOTTOM:
        this.textPaint.setShadowLayer((float)this.shadowRadius, 0.0f,
                                      (float)this.shadowDy, -16777216);
        break;

      case RIGHT_TOP:
        this.textPaint.setShadowLayer((float)this.shadowRadius, (float)this.shadowDx,
                                      (float)(-this.shadowDy), -16777216);
        break;

      case RIGHT:
        this.textPaint.setShadowLayer((float)this.shadowRadius, (float)this.shadowDx,
                                      0.0f, -16777216);
        break;

      case RIGHT_BOTTOM:
        this.textPaint.setShadowLayer((float)this.shadowRadius, (float)this.shadowDx,
                                      (float)this.shadowDy, -16777216);
        break;

      case TOP:
        this.textPaint.setShadowLayer((float)this.shadowRadius, 0.0f,
                                      (float)(-this.shadowDy), -16777216);
        break;

      case CENTER:
        this.textPaint.setShadowLayer((float)this.shadowRadius, 0.0f,
                                      0.0f, -16777216);
        break;
    }
  }

  public void setAlignment(Alignment alignment) {
    this.alignment = alignment;
    this.updateLayout();
  }

  public void setLineStyle(LineStyle style) {
    this.lineStyle = style;
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  public boolean isHighlighted() {
    return this.highlighted;
  }

  public Rect[] getLayoutRects() {
    return this.layoutRects;
  }

  public String[] getLines() {
    return this.lines;
  }

  public int getTextColor() {
    // Returns the stored color, which does not follow later setAlpha calls on the paint.
    return (this.textPaint != null) ? this.textColor : -1;
  }

  public Paint getOutlinePaint() {
    return this.outlinePaint;
  }

  /**
   * Combines the text bounds with the overlay bounds: the smaller of the left and right margins
   * and of the top and bottom margins is kept, and if negative the size grows by twice that
   * overhang so the text stays centered. Example: width 100, overlay left −10, right 120 gives
   * right margin −20, so width becomes 140.
   */
  public Rect computeBounds() {
    int left = this.overlayRenderer.getBounds().left;
    int top = this.overlayRenderer.getBounds().top;
    int right = this.textBounds.right - this.overlayRenderer.getBounds().right;
    int bottom = this.textBounds.bottom - this.overlayRenderer.getBounds().bottom;
    if (left < right) {
      right = left;
    }
    if (top < bottom) {
      bottom = top;
    }
    int width = this.textBounds.width();
    int height = this.textBounds.height();
    if (right < 0) {
      width += right * -2;
    }
    if (bottom < 0) {
      height += bottom * -2;
    }
    return new Rect(0, 0, width, height);
  }

  public ShadowDirection getDirection() {
    return this.shadowDirection;
  }

  public void refreshOverlay() {
    // Clears the overlay renderer's layers; bounds are not recomputed until the next updateLayout.
    this.overlayRenderer.clear();
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
    this.textPaint.setColor(this.textColor);
  }

  public void setFitToBounds(boolean fitToBounds) {
    // Only stored in attrHighQuality and read back by isFitToBounds.
    this.attrHighQuality = fitToBounds;
  }

  public boolean isFitToBounds() {
    return this.attrHighQuality;
  }

  public Rect[] getCharRects() {
    return this.charRects;
  }

  public int getAlpha() {
    return this.textPaint.getAlpha();
  }

  public void setOutlineColor(int outlineColor) {
    this.outlinePaint.setColor(outlineColor);
  }

  public void setSingleLine(boolean singleLine) {
    this.singleLine = singleLine;
    this.updateLayout();
  }

  public int getLineSpacing() {
    return this.lineSpacing;
  }

  public void setAlpha(int alpha) {
    this.textPaint.setAlpha(alpha);
  }

  public int getLetterSpacing() {
    return this.letterSpacing;
  }

  public void setLineSpacing(int lineSpacing) {
    this.lineSpacing = lineSpacing;
    this.updateLayout();
  }

  public int getMinWidth() {
    return this.minWidth;
  }

  public void setLetterSpacing(int letterSpacing) {
    this.letterSpacing = letterSpacing;
    this.updateLayout();
  }

  public int getOverlayCount() {
    // Forwards to the overlay renderer's getAlpha; setOverlayCount forwards to its setAlpha.
    return this.overlayRenderer.getAlpha();
  }

  public void setMinWidth(int minWidth) {
    this.minWidth = minWidth;
  }

  public int getContentMargin() {
    return this.radius;
  }

  public void setOverlayCount(int count) {
    this.overlayRenderer.setAlpha(count);
  }

  public int getMaxHeight() {
    return this.maxLines;
  }

  public void setContentMargin(int margin) {
    this.radius = margin;
  }

  public void setMaxHeight(int maxHeight) {
    this.maxLines = maxHeight;
  }

  private LineStyle lineStyle;

  public enum Alignment {
    LEFT,
    RIGHT,
    CENTER,
  }

  public enum ShadowDirection {
    NONE,
    CENTER,
    TOP,
    RIGHT_TOP,
    RIGHT,
    RIGHT_BOTTOM,
    BOTTOM,
    LEFT_BOTTOM,
    LEFT,
    LEFT_TOP,
  }

  public enum LineStyle {
    NONE,
    SINGLE,
    DOUBLE,
    DASHED,
    POINT_DASHED,
  }
}
