/*
 * Draws a puzzle cell's bitmap cut to a shape taken from an SVG asset, both on screen and rescaled
 * for saving, and tests touch points against that shape. The shape is the first path element's d
 * attribute, parsed by SvgPathParser into an android Path and scaled once so its width matches the
 * view's location rect width. draw loads it lazily on its first call and keeps it in clipPath.
 * drawScaled and hitTest only read clipPath, so before the first draw they draw nothing and report
 * no hit.
 */
package unnamed;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ClipPainter implements Painter {

	// the puzzleImageView
	private PuzzleImageView imageView;
	private Context context;
	// the path to clip
	private Path clipPath;
	// asset path of the svg clip shape
	private String assetPath;

	public ClipPainter(PuzzleImageView imageView) {
		this.imageView = imageView;
		context = imageView.getContext();
	}

	/**
	 * A null or empty assetPath gives an empty clip shape.
	 */
	public ClipPainter(PuzzleImageView imageView, String assetPath) {
		this(imageView);
		this.assetPath = assetPath;
	}

	/**
	 * Only the first <path> element's d attribute is used. With no asset, or if anything fails
	 * while reading or parsing it, an empty path is used, which clips away the whole bitmap.
	 */
	private void loadClipPath() {
		if (assetPath == null || assetPath.equals("")) {
			clipPath = new Path();
			return;
		}

		// svg path string
		String svgString = null;

		// A missing asset, bad XML, a file with no path element, or a path with no d attribute all
		// end in the catch below with svgString still null, because item(0) and getNamedItem then
		// return null.
		try {
			InputStream is = context.getAssets().open(assetPath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);

			Element root = document.getDocumentElement();

			Node pathNode = root.getElementsByTagName("path").item(0);

			NamedNodeMap attributes = pathNode.getAttributes();
			Node dNode = attributes.getNamedItem("d");
			svgString = dNode.getNodeValue();

		} catch (Exception e) {
			e.printStackTrace();
		}

		SvgPathParser parser = new SvgPathParser();

		if (svgString != null && svgString.length() > 0) {

			try {
				clipPath = parser.parse(svgString);
			} catch (ParseException e) {
				e.printStackTrace();
				clipPath = new Path();
				return;
			}
			// Uniform scale so the path's bounds width equals the view rect width; e.g. a path 100
			// wide in a rect 300 wide gives 3, heights grow by the same 3, and the path is not
			// translated.
			RectF bounds = new RectF();
			clipPath.computeBounds(bounds, false);
			RectF imgRect = new RectF();
			imageView.getLocationRect(imgRect);
			Matrix matrix = new Matrix();
			float scale = imgRect.width() / bounds.width();
			matrix.setScale(scale, scale);
			clipPath.transform(matrix);
		} else {
			clipPath = new Path();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Loaded once; later draws reuse the same Path.
		if (clipPath == null) {
			// load svg path
			loadClipPath();
		}

		// Turns on anti-aliasing and bitmap filtering for every draw on this canvas, including the
		// bitmap and path below.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// set draw mode
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		// create new layer
		int sc = canvas.saveLayer(0, 0, imageView.getWidth(), imageView.getHeight(), null,
				Canvas.ALL_SAVE_FLAG);

		// draw dst
		Bitmap bitmap = imageView.getBitmap();
		// The view-sized layer opened above holds the bitmap; the DST_IN path then keeps only the
		// bitmap pixels under the path's fill, and restoreToCount composites that onto the canvas.
		// Without the layer DST_IN would also erase whatever the canvas held before.
		if (null != bitmap && !bitmap.isRecycled()) {

			canvas.drawBitmap(bitmap, imageView.getImageMatrix(), paint);
		}
		// set paint Xfermode
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// draw src
		canvas.drawPath(clipPath, paint);
		// restore canvas
		canvas.restoreToCount(sc);

		// Translucent black fill drawn after the layer is restored, so it darkens the visible
		// clipped image.
		if (imageView.isAvoid()) {
			Paint pathPaint = new Paint();
			pathPaint.setStyle(Paint.Style.FILL);
			pathPaint.setColor(Color.parseColor("#99000000"));
			canvas.drawPath(clipPath, pathPaint);
		}

		// The mask color covers the whole canvas, not only the shape.
		if (imageView.isMaskColorEnabled()) {
			canvas.drawColor(imageView.getMaskColor());
		}

	}

	@Override
	public void drawScaled(Canvas canvas, int layoutWidth, int layoutHeight, int saveLayoutWidth,
			int saveLayoutHeight) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		RectF innerRect = new RectF();
		imageView.getInnerRect(innerRect);

		DisplayUtil.getInstance();

		// Each inner rect edge goes through DisplayUtil.scaleValue, the left and right edges with
		// the widths and the top and bottom edges with the heights.
		RectF scaledRect = new RectF(
				DisplayUtil.scaleValue(innerRect.left, layoutWidth, saveLayoutWidth),
				DisplayUtil.scaleValue(innerRect.top, layoutHeight, saveLayoutHeight),
				DisplayUtil.scaleValue(innerRect.right, layoutWidth, saveLayoutWidth),
				DisplayUtil.scaleValue(innerRect.bottom, layoutHeight, saveLayoutHeight));

		// The drawable must be a FastBitmapDrawable or this cast throws ClassCastException; with
		// no drawable nothing is drawn.
		FastBitmapDrawable drawable = (FastBitmapDrawable) imageView.getDrawable();
		if (drawable == null)
			return;
		Bitmap bitmap = imageView.getBitmap();
		if (null != bitmap && !bitmap.isRecycled()) {

			Matrix im = imageView.getImageViewMatrix();
			Matrix matrix = new Matrix();
			matrix.set(im);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			// set draw mode
			paint.setStyle(Paint.Style.FILL);

			// clip path, matrix is applied after clip path
			RectF imageRect = new RectF();
			imageRect.set(scaledRect);
			// With no loaded clip path nothing, not even the bitmap, is drawn; this method never
			// loads the path itself.
			if (clipPath != null) {
				RectF bounds = new RectF();
				clipPath.computeBounds(bounds, false);
				// The path copy is scaled so its width matches the scaled inner rect, then moved
				// to that rect's top-left; e.g. a path 300 wide and a scaledRect 600 wide at left
				// 20 give scale 2 and a shift of 20.
				float scaleFactor = imageRect.width() / bounds.width();
				Path path = new Path(clipPath);
				Matrix pm = new Matrix();
				pm.setScale(scaleFactor, scaleFactor);
				pm.postTranslate(scaledRect.left, scaledRect.top);

				path.transform(pm);

				// The bitmap matrix is the view's image matrix, then a shift by the unscaled inner
				// rect origin, then one layoutWidth/saveLayoutWidth factor on both axes; e.g. 1080
				// over 540 gives 2. The float cast keeps the ratio from being truncated.
				float scale = (float) layoutWidth / saveLayoutWidth;
				matrix.postTranslate(innerRect.left, innerRect.top);
				matrix.postScale(scale, scale);
				// The bitmap's corners (1,1) and (width-1,height-1) are mapped through the matrix
				// to bound the layer.
				float[] mv = new float[4];
				mv[0] = 1;
				mv[1] = 1;
				mv[2] = bitmap.getWidth() - 1;
				mv[3] = bitmap.getHeight() - 1;
				matrix.mapPoints(mv);

				// create new layer
				int sc = canvas.saveLayer(mv[0], mv[1], mv[2], mv[3], null,
						Canvas.ALL_SAVE_FLAG);

				// draw dst
				canvas.drawPath(path, paint);

				// set paint Xfermode
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				// The path drawn first is the destination; SRC_IN keeps bitmap pixels only where
				// the path was filled. This is the reverse order of draw, with the same cut.
				canvas.drawBitmap(bitmap, matrix, paint);
				// clear Xfermode
				paint.setXfermode(null);
				// restore canvas
				canvas.restoreToCount(sc);
			}
		}
	}

	/**
	 * Determine whether the coordinate point falls into the target area
	 */
	public boolean hitTest(float x, float y) {
		if (clipPath == null)
			return false;
		RectF clipRect = new RectF();

		// The location rect is moved to the origin with its size kept, so x and y are taken in the
		// view's own coordinates; e.g. (200,100,500,400) becomes (0,0,300,300).
		imageView.getLocationRect(clipRect);

		float dx = clipRect.left;
		float dy = clipRect.top;
		clipRect.left -= dx;
		clipRect.top -= dy;
		clipRect.right -= dx;
		clipRect.bottom -= dy;

		Region clipRegion = new Region();

		if (clipPath != null) {
			RectF pathRect = new RectF();
			// Points outside the view rect return false without building a region.
			if (clipRect.contains(x, y)) {
				clipPath.computeBounds(pathRect, true);
				// The region is the path limited to its bounds truncated to int, and the point is
				// also truncated to int before the test.
				clipRegion.setPath(clipPath, new Region((int) pathRect.left,
						(int) pathRect.top, (int) pathRect.right, (int) pathRect.bottom));

				return clipRegion.contains((int) x, (int) y);
			}
		}
		return false;
	}

}
