/*
 * An ImageView overlay lets the user mark part of the displayed image, either by tracing a
 * freehand outline (draw mode) or by moving, scaling and rotating a mask bitmap (shape mode).
 * Touch handling builds userPath and touchPoints or updates baseMatrix, and onDraw previews the
 * result by erasing image pixels with DST_OUT. clipBitmap then cuts a bitmap to the traced outline
 * or to an SVG shape read from assets, crops it to the outline's bounds and stores the offset
 * outline for getPath. setDraw resets all shared state when switching modes. A PointerMoveListener
 * has to be set before the first touch, because ACTION_DOWN calls it directly.
 */
package click.collagephotomaker.collage.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.DensityUtils;
import unnamed.SvgPathParser;

public class CutoutView extends ImageView {
    /**
     * Minimum movement in pixels, on either axis, before touchMove records a new point; smaller
     * moves are ignored.
     */
    private final int TOUCH_TOLERANCE = 2;
    /**
     * Extra pixels added on every side of the zoom handle's bounds when hit-testing a touch.
     */
    private final int HANDLE_TOUCH_SLOP = 4;
    /**
     * The DEF_*_DP values are in dp and are converted to pixels with the display density before
     * use.
     */
    private final int DEF_HANDLE_RADIUS_DP = 10;
    private final int DEF_ZOOM_HANDLE_SIZE_DP = 15;
    private final int DEF_PADDING_DP = 20;
    private final int DEF_STROKE_WIDTH_DP = 1;
    /**
     * A lift within this many dp of the start point closes the freehand path.
     */
    private final int DEF_CIRCLE_DIS_THRES_DP = 30;
    /**
     * Used twice: as the initial value of distance, and as the minimum mask diagonal below which
     * zoom-handle shrinking stops.
     */
    private final int DEF_TRAVEL_DIS_THRES_DP = 50;

    /**
     * Strokes the freehand outline; in shape mode onDraw gives it a DST_OUT mode to draw the mask,
     * and the constructor passes it to setLayerType.
     */
    private Paint strokePaint;

    /**
     * Previous raw touch position; midX and midY hold the midpoint between it and the current
     * touch, used as curve end points.
     */
    private float lastX;
    private float lastY;
    private float midX;
    private float midY;

    /**
     * userPath holds the outline in view coordinates while drawing; shapePath holds the outline
     * produced by the last clip.
     */
    private Path userPath;
    private Path shapePath;

    private PointF endPoint;
    /**
     * Pivot for scaleMask and rotateMask; set on ACTION_DOWN from the mask frame centre, or on a
     * second finger to the midpoint of both fingers.
     */
    private PointF maskCenter;
    private PointF touchPoint;

    /**
     * Distance from maskCenter to the finger at the previous move, so each move scales only by its
     * own change.
     */
    private float startSpacing;
    /**
     * Spacing and angle of the first two pointers at the previous event, used for incremental
     * pinch scaling and rotation.
     */
    protected float pointerSpacing;
    private float startAngle;
    protected float lastAngle;
    private float scale = 1;

    /**
     * Pixel threshold exposed through getDistance and setDistance.
     */
    private float distance;

    /**
     * True while the current gesture started on the zoom handle.
     */
    private boolean scaling;
    private boolean drawMode = true;

    private Bitmap maskBitmap;
    /**
     * Maps mask bitmap coordinates into view coordinates; clipByShape applies it to the parsed
     * shape too, so shape and preview line up.
     */
    private Matrix baseMatrix = new Matrix();
    private Drawable startHandle;
    private Drawable endHandle;
    private Drawable zoomHandle;
    private float[] boundsPoints;

    /**
     * Traced points after mapping through the image matrix; clipByPath rebuilds the outline from
     * them.
     */
    private List<PointF> touchPoints;

    /**
     * Selects the asset file shape/path/<shapeIndex>.xml read by clipByShape.
     */
    private int shapeIndex = 1;

    /**
     * Cleared on each touch down and by setDraw; getMinPoint and getMaxPoint sort them.
     */
    private List<Integer> xCoords = new ArrayList<>();
    private List<Integer> yCoords = new ArrayList<>();

    private boolean mirrored;
    private float offsetX;
    private float offsetY;

    float extraX = 0.0F;
    float extraY = 0.0F;

    private PointerMoveListener pointerMoveListener;
    private PointF startTouchPoint;
    /**
     * Converted sizes round by adding 0.5; for example, at density 2 handleRadius is (int) 20.5 =
     * 20 and padding is 40.5 (kept as a float, not truncated).
     */
    private int handleRadius = (int) (DEF_HANDLE_RADIUS_DP * getResources().getDisplayMetrics().density + 0.5);
    private float zoomHandleSize = (float) (DEF_ZOOM_HANDLE_SIZE_DP * getResources().getDisplayMetrics().density + 0.5);
    private float frameLineWidth = (float) (DEF_STROKE_WIDTH_DP * getResources().getDisplayMetrics().density + 0.5);
    private float padding = (float) (DEF_PADDING_DP * getResources().getDisplayMetrics().density + 0.5);
    private boolean pathClosed;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The stroke paint has to exist before setLayerType uses it. A software layer renders this
     * view offscreen, so the DST_OUT drawing in onDraw erases only this view's own pixels.
     */
    public CutoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchPoint = new PointF();
        initStrokePaint();
        initPaths();

        touchPoints = new ArrayList<>();

        zoomHandle = getResources().getDrawable(R.drawable.sticker_zoom);
        startHandle = getResources().getDrawable(R.drawable.shape_oval_red);
        endHandle = getResources().getDrawable(R.drawable.shape_oval_green);
        distance = DensityUtils.dpToPx(getContext(), DEF_TRAVEL_DIS_THRES_DP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, strokePaint);
        }
    }

    /**
     * Euclidean distance between two points.
     */
    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
    }

    /**
     * Distance between the first two pointers; the event must carry at least two.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1), y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.parseColor("#4285f4"));
    }

    /**
     * Starts a new trace: clears the previous path and points, and keeps the start point for the
     * start handle and the close-on-lift check.
     */
    private void touchStart(MotionEvent event) {
        userPath.reset();
        startTouchPoint = new PointF(event.getX(), event.getY());
        touchPoints.clear();
        lastX = event.getX();
        lastY = event.getY();

        addTouchPoint(lastX, lastY);

        userPath.moveTo(lastX, lastY);
    }


    /**
     * The point is mapped through the current image matrix before storing, so touchPoints is not
     * in raw view coordinates when that matrix is not identity.
     */
    private void addTouchPoint(float x, float y) {
        float[] pts = {x, y};
        getImageMatrix().mapPoints(pts);
        PointF point = new PointF();
        point.set(pts[0], pts[1]);
        touchPoints.add(point);
    }


    /**
     * The handle's bounds are those set by drawHandles on the last draw, so the test uses where
     * the handle was last shown.
     */
    private boolean isInZoomDragHandle(final int x, final int y) {
        boolean result = false;

        Rect temp = zoomHandle.getBounds();
        temp.inset(-HANDLE_TOUCH_SLOP, -HANDLE_TOUCH_SLOP);
        if (temp.contains(x, y)) {
            result = true;
        }

        return result;
    }

    /**
     * Angle in degrees from maskCenter to the touch, in -180..180; because y grows downward, a
     * touch straight right of the centre gives 0 and straight below gives 90.
     */
    private float calculateAngle(MotionEvent event) {
        float x = event.getX() - maskCenter.x;
        float y = event.getY() - maskCenter.y;
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Allocates a width by height output, falling back to ARGB_4444 if ARGB_8888 runs out of
     * memory. It fills the traced outline opaque inside a layer, then draws the source through m
     * with SRC_IN so only pixels inside the outline remain. After that, it finds the outline's
     * bounds, crops the output to them and recycles the source bitmap, so callers must not use it
     * afterwards.
     */
    private Bitmap clipByPath(Bitmap bitmap, Matrix m, int width, int height) {
        Paint pgPaint = new Paint();
        pgPaint.setAntiAlias(true);
        pgPaint.setDither(true);
        pgPaint.setStyle(Paint.Style.FILL);
        Bitmap output;
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建设定尺寸的位图对象
        } catch (OutOfMemoryError error) {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(output);// 创建绘图对象
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(drawFilter);
        // With no traced points nothing is filled, and userPath keeps whatever it held.
        if (touchPoints.size() > 0) {
            // Appending the first point again closes the outline; this changes touchPoints itself,
            // so each call adds another copy.
            touchPoints.add(touchPoints.size(), touchPoints.get(0));

            userPath.reset();
            shapePath.reset();
            userPath.moveTo(touchPoints.get(0).x, touchPoints.get(0).y);


            // The smallest x and y give the offset that moves shapePath's copy of the curve to the
            // origin; for points (30,40) and (50,20), minx is 30 and miny is 20, so the first
            // point becomes (0,20).
            float minx = touchPoints.get(0).x;
            for (int i = 1; i < touchPoints.size(); i += 1) {
                if (touchPoints.get(i).x < minx) {
                    minx = touchPoints.get(i).x;
                }
            }


            float miny = touchPoints.get(0).y;
            for (int i = 1; i < touchPoints.size(); i += 1) {
                if (touchPoints.get(i).y < miny) {
                    miny = touchPoints.get(i).y;
                }
            }

            shapePath.moveTo(touchPoints.get(0).x - minx, touchPoints.get(0).y - miny);
            for (int i = 1; i < touchPoints.size(); i += 1) {
                // The control point equals the segment's start point, so each segment runs
                // straight from one stored point to the next.
                userPath.quadTo(touchPoints.get(i - 1).x, touchPoints.get(i - 1).y,
                        touchPoints.get(i).x, touchPoints.get(i).y);

                shapePath.quadTo(touchPoints.get(i - 1).x - minx, touchPoints.get(i - 1).y - miny,
                        touchPoints.get(i).x - minx, touchPoints.get(i).y - miny);
            }

            // A default paint fills opaque black; only its alpha matters, because it serves as the
            // mask for the later SRC_IN draw.
            canvas.drawPath(userPath, pgPaint);

        }


        // On KitKat and newer, the outline is intersected with the output rectangle so the bounds
        // below ignore parts outside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Path rectpath = new Path();
            rectpath.addRect(0, 0, width, height, Path.Direction.CCW);
            Path pathop = new Path();
            pathop.op(rectpath, userPath, Path.Op.INTERSECT);
            userPath = pathop;

        }
        // Samples the closed outline every 1 pixel along its length to find its bounding box; a
        // zero-length path yields only the start point.
        PathMeasure pm = new PathMeasure(userPath, true);
        float length = pm.getLength();
        float[] pointsx = new float[2];
        pm.getPosTan(0.f, pointsx, null);
        float left = pointsx[0];
        float right = pointsx[0];
        float up = pointsx[1];
        float down = pointsx[1];

        for (float i = 0.0f; i < length; i += 1.0f) {
            pm.getPosTan(i, pointsx, null);
            if (pointsx[0] < left) {
                left = pointsx[0];
            }
            if (pointsx[0] > right) {
                right = pointsx[0];
            }
            if (pointsx[1] < up) {
                up = pointsx[1];
            }
            if (pointsx[1] > down) {
                down = pointsx[1];
            }
        }


        // The box is clamped to the view's size, not to the width and height arguments.
        if (left < 0) {
            left = 0;
        }
        if (right > getWidth()) {
            right = getWidth();
        }
        if (up < 0) {
            up = 0;
        }
        if (down > getHeight()) {
            down = getHeight();
        }

        // Shifts the outline so its box's top-left corner is the origin, matching the cropped
        // bitmap, and stores it for getPath.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-left, -up);
        userPath.transform(matrix);
        setPath(userPath);
        // SRC_IN keeps source pixels only where the filled outline already made the layer opaque.
        pgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, m, pgPaint);// 画图
        canvas.restoreToCount(saveCount);

        Bitmap resultBmp = null;
        // Coordinates are truncated, e.g. left 10.7 crops from x 10; an empty box returns the
        // uncropped output instead.
        if (right - left > 0 && down - up > 0) {
            resultBmp = Bitmap.createBitmap(output, (int) left, (int) up, (int) (right - left), (int) (down - up));
        }

        bitmap.recycle(); // 释放原图位图资源


        return resultBmp == null ? output : resultBmp;
    }

    private void initPaths() {
        userPath = new Path();
        shapePath = new Path();
    }

    /**
     * Draws the start handle as a square of side 2 * handleRadius centred on the first touch.
     */
    private void drawStartHandle(Canvas canvas) {
        if (startTouchPoint != null) {
            startHandle.setBounds((int) (startTouchPoint.x - handleRadius), (int) (startTouchPoint.y - handleRadius),
                    (int) (startTouchPoint.x + handleRadius), (int) (startTouchPoint.y + handleRadius));
            startHandle.draw(canvas);
        }
    }

    /**
     * Adds the midpoint of each sufficiently long move and extends userPath with a curve whose
     * control is the previous raw point and whose end is that midpoint, which smooths the line. In
     * shape mode the same move also transforms the mask.
     */
    private void touchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            midX = (x + lastX) / 2;
            midY = (y + lastY) / 2;
            addTouchPoint(midX, midY);
            if (drawMode) {
                pathClosed = false;
            } else {
                if (scaling) {
                    // Zoom-handle drag: scale is the new centre distance over the previous one,
                    // e.g. 120 / 100 = 1.2.
                    PointF touchPoint = new PointF(event.getX(), event.getY());
                    float distance = distance(maskCenter, touchPoint);
                    scale = distance / startSpacing;

                    if (maskBitmap != null) {
                        float length;
                        // Shrinking stops when the squared diagonal is under the squared
                        // threshold: at density 2 the threshold is 100, so a 90-pixel diagonal
                        // (8100 < 10000) with scale ≤ 1 returns before lastX and lastY are
                        // updated.
                        int threshold = (int) (DEF_TRAVEL_DIS_THRES_DP * getResources().getDisplayMetrics().density + 0.5);
                        float[] pts = getUpdatedCornerPoints();
                        float deltaX = pts[0] - pts[2];
                        float deltaY = pts[1] - pts[3];
                        length = deltaX * deltaX + deltaY * deltaY;
                        // stop shrinking once the mask gets too small
                        if (length < threshold * threshold && scale <= 1) {
                            return;
                        }
                    }

                    scaleMask(scale);

                    // Storing the current values makes the next move's scale and rotation relative
                    // to this one.
                    startSpacing = distance;
                    float angle = calculateAngle(event);
                    rotateMask(angle - startAngle);
                    startAngle = angle;
                } else {
                    // (midX - lastX) * 2 equals x - lastX, so the mask moves by the finger's full
                    // movement, e.g. from 100 to 110 moves it 10 pixels.
                    baseMatrix.postTranslate((midX - lastX) * 2, (midY - lastY) * 2);
                    if (event.getPointerCount() >= 2) {
                        float space = distance(event);
                        // A spacing of 0 means no pinch has been recorded yet, so scaling is
                        // skipped to avoid dividing by zero.
                        if (pointerSpacing != 0)
                            scaleMask(space / pointerSpacing);
                        pointerSpacing = space;
                        // Angle of the line through the two pointers; its change since the last
                        // event rotates the mask.
                        float angle = (float) Math.toDegrees(Math
                                .atan2(event.getY(0) - event.getY(1), event.getX(0)
                                        - event.getX(1)));
                        rotateMask(angle - lastAngle);
                        lastAngle = angle;
                    }
                }

            }
            // userPath is extended in both modes, after any transform of the mask.
            userPath.quadTo(lastX, lastY, midX, midY);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Reads the d attribute of the first path element in the selected shape asset, parses it into
     * a Path and maps it into view coordinates with baseMatrix. It then fills the shape and draws
     * the source through SRC_IN like clipByPath, crops to the shape's bounds and recycles the
     * source. Read and parse errors are printed, and parsing runs even when pathData stayed null;
     * if it throws, shapePath keeps its earlier value.
     */
    private Bitmap clipByShape(Bitmap bitmap, Matrix m, int width, int height) {
        Paint pgPaint = new Paint();
        pgPaint.setAntiAlias(true);
        pgPaint.setDither(true);
        pgPaint.setStyle(Paint.Style.FILL);

        Bitmap output;

        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建设定尺寸的位图对象
        } catch (OutOfMemoryError error) {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(output);// 创建绘图对象
        int saveCount = canvas.saveLayer(0, 0, width, height, null,
                Canvas.ALL_SAVE_FLAG);

        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        NamedNodeMap attributes = null;
        String pathData = null;
        try {
            builder = factory.newDocumentBuilder();
            org.w3c.dom.Document doc = builder.parse(getContext().getAssets().open(
                    "shape/path/" + shapeIndex + ".xml"));
            Element root = doc.getDocumentElement();
            NodeList nodes = root.getElementsByTagName("path");
            attributes = nodes.item(0).getAttributes();
            Node pathDataNode = attributes.getNamedItem("d");
            pathData = pathDataNode.getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SvgPathParser parser = new SvgPathParser();

        try {
            shapePath = parser.parse(pathData);
            shapePath.transform(baseMatrix);

            // A second copy is filled, because shapePath is intersected and shifted later; its
            // blue colour never shows, since SRC_IN uses only the layer's alpha.
            Path ptmp = parser.parse(pathData);
            ptmp.transform(baseMatrix);
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.BLUE);
            canvas.drawPath(ptmp, p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Path rectpath = new Path();
            rectpath.addRect(0, 0, width, height, Path.Direction.CCW);
            Path pathIntersect = new Path();
            pathIntersect.op(rectpath, shapePath, Path.Op.INTERSECT);
            shapePath = pathIntersect;
        }


        PathMeasure pm = new PathMeasure(shapePath, true);
        float length = pm.getLength();
        float[] pointsx = new float[2];
        pm.getPosTan(0.f, pointsx, null);
        float left = pointsx[0];
        float right = pointsx[0];
        float up = pointsx[1];
        float down = pointsx[1];

        for (float i = 0.0f; i < length; i += 1.0f) {
            pm.getPosTan(i, pointsx, null);
            if (pointsx[0] < left) {
                left = pointsx[0];
            }
            if (pointsx[0] > right) {
                right = pointsx[0];
            }
            if (pointsx[1] < up) {
                up = pointsx[1];
            }
            if (pointsx[1] > down) {
                down = pointsx[1];
            }
        }


        if (left < 0) {
            left = 0;
        }
        if (right > getWidth()) {
            right = getWidth();
        }
        if (up < 0) {
            up = 0;
        }
        if (down > getHeight()) {
            down = getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(-left, -up);
        shapePath.transform(matrix);
        setPath(shapePath);
        pgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, m, pgPaint);// 画图
        canvas.restoreToCount(saveCount);

        Bitmap resultBmp = null;
        if (right - left > 0 && down - up > 0) {
            resultBmp = Bitmap.createBitmap(output, (int) left, (int) up, (int) (right - left), (int) (down - up));
        }

        bitmap.recycle(); // 释放原图位图资源


        return resultBmp == null ? output : resultBmp;
    }

    /**
     * DST_OUT erases the view's already drawn image inside the outline, but only once the path has
     * been closed on lift.
     */
    private void drawCutout(Canvas canvas) {
        Paint pgPaint = new Paint();
        pgPaint.setAntiAlias(true);
        pgPaint.setDither(true);
        pgPaint.setStyle(Paint.Style.FILL);// 设置填充样式
        pgPaint.setColor(Color.WHITE);
        pgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (pathClosed) {
            canvas.drawPath(userPath, pgPaint);// 画图
        }
    }


    /**
     * Centre of the mask frame in mask coordinates, mapped into view coordinates; with
     * handleRadius 20, padding 40.5 and width 200, x is (20 - 40.5 + 200 + 20) / 2 = 99.75 before
     * mapping. Returns null when no mask is set.
     */
    private PointF getMaskCenter() {
        if (maskBitmap == null) return null;

        float[] pts = new float[2];
        pts[0] = (handleRadius - padding
                + maskBitmap.getWidth() + handleRadius) / 2;
        pts[1] = (handleRadius - padding
                + maskBitmap.getHeight() + handleRadius) / 2;
        baseMatrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * Both lists are sorted in place, and x and y are taken independently, so the returned point
     * need not be one that was added. Returns null if either list is empty.
     */
    private Point getMaxPoint() {
        if (yCoords.size() <= 0 || xCoords.size() <= 0) return null;
        Collections.sort(xCoords);
        Collections.sort(yCoords);
        Point point = new Point(xCoords.get(xCoords.size() - 1), yCoords
                .get(yCoords.size() - 1));
        return point;
    }

    private Point getMinPoint() {
        if (yCoords.size() <= 0 || xCoords.size() <= 0) return null;
        Collections.sort(xCoords);
        Collections.sort(yCoords);
        Point point = new Point(xCoords.get(0), yCoords.get(0));
        return point;
    }

    /**
     * pts[0..1] is the mask's bottom-right corner and pts[2..3] its origin, both mapped to the
     * view; their gap gives the diagonal that touchMove checks.
     */
    private float[] getUpdatedCornerPoints() {
        float[] pts = new float[4];
        pts[0] = maskBitmap.getWidth();
        pts[1] = maskBitmap.getHeight();
        pts[2] = 0;
        pts[3] = 0;
        baseMatrix.mapPoints(pts);
        return pts;
    }

    /**
     * Either path recycles the passed bitmap.
     */
    public Bitmap clipBitmap(Bitmap bitmap, Matrix m, int width, int height) {
        if (drawMode)
            return clipByPath(bitmap, m, width, height);
        else
            return clipByShape(bitmap, m, width, height);
    }

    /**
     * maskCenter has to be set, which touch down or a second pointer does.
     */
    public void rotateMask(float angle) {
        baseMatrix.postRotate(angle, maskCenter.x, maskCenter.y);
        invalidate();
    }

    /**
     * The previous mask is recycled before it is replaced, so callers must not keep drawing it.
     */
    public void setMaskAndShapeIndex(Bitmap bitmap, int shapeIndex) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) maskBitmap.recycle();
        maskBitmap = bitmap;
        this.shapeIndex = shapeIndex;

        invalidate();

    }

    /**
     * The frame runs from (handleRadius - padding) to size + handleRadius in mask coordinates, so
     * it extends past the bitmap on all sides. pts holds top-left, bottom-right, bottom-left and
     * top-right, mapped by baseMatrix. The zoom handle is a square of side 2 * zoomHandleSize
     * centred on the bottom-right corner, and isInZoomDragHandle reuses these bounds.
     */
    public void drawHandles(Canvas canvas) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#4285f4"));
        paint.setStrokeWidth(frameLineWidth);
        if (maskBitmap != null && !maskBitmap.isRecycled()) {

            float[] pts = new float[8];
            pts[0] = handleRadius - padding;
            pts[1] = handleRadius - padding;

            pts[2] = maskBitmap.getWidth() + handleRadius;
            pts[3] = maskBitmap.getHeight() + handleRadius;

            pts[4] = handleRadius - padding;
            pts[5] = maskBitmap.getHeight() + handleRadius;

            pts[6] = maskBitmap.getWidth() + handleRadius;
            pts[7] = handleRadius - padding;
            baseMatrix.mapPoints(pts);

            canvas.drawLine(pts[0], pts[1], pts[6], pts[7], paint);
            canvas.drawLine(pts[0], pts[1], pts[4], pts[5], paint);
            canvas.drawLine(pts[4], pts[5], pts[2], pts[3], paint);
            canvas.drawLine(pts[6], pts[7], pts[2], pts[3], paint);

            zoomHandle.setBounds((int) (pts[2] - zoomHandleSize),
                    (int) (pts[3] - zoomHandleSize), (int) (pts[2] + zoomHandleSize), (int) (pts[3] + zoomHandleSize));
            zoomHandle.draw(canvas);
        }
    }

    /**
     * Stores the mirror flag and offsets for later reads.
     */
    public void setMirrorState(boolean mirrored, float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.mirrored = mirrored;
    }

    public boolean getDrawMode() {
        return drawMode;
    }

    /**
     * Uniform scale about maskCenter, which has to be set first.
     */
    public void scaleMask(float s) {
        baseMatrix.postScale(s, s, maskCenter.x, maskCenter.y);
        invalidate();
    }

    /**
     * True once a mask is set or a freehand outline has been closed.
     */
    public boolean hasContent() {
        return maskBitmap != null || pathClosed;
    }

    /**
     * Returns the live matrix rather than a copy, so changes made by a caller move the mask.
     */
    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * Same frame corners and order as drawHandles, kept in boundsPoints; needs a non-null mask.
     */
    public float[] getBoundsPoints() {
        boundsPoints = new float[8];
        boundsPoints[0] = handleRadius - padding;
        boundsPoints[1] = handleRadius - padding;

        boundsPoints[2] = maskBitmap.getWidth() + handleRadius;
        boundsPoints[3] = maskBitmap.getHeight() + handleRadius;

        boundsPoints[4] = handleRadius - padding;
        boundsPoints[5] = maskBitmap.getHeight() + handleRadius;

        boundsPoints[6] = maskBitmap.getWidth() + handleRadius;
        boundsPoints[7] = handleRadius - padding;
        baseMatrix.mapPoints(boundsPoints);
        return boundsPoints;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * After a clip this is the outline shifted to the crop's origin.
     */
    public Path getPath() {
        return shapePath;
    }

    /**
     * super draws the image first. Draw mode erases inside the closed outline, then strokes it and
     * draws the start handle. Shape mode draws the mask with DST_OUT, so image pixels under its
     * opaque pixels are erased; the mode is set again each frame because setDraw rebuilds
     * strokePaint without it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));

        if (drawMode) {
            drawCutout(canvas);
            canvas.drawPath(userPath, strokePaint);
            drawStartHandle(canvas);
        } else {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            if (baseMatrix != null && maskBitmap != null && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, baseMatrix, strokePaint);
            }

            drawHandles(canvas);
        }

    }

    /**
     * Returns true for every action so later moves and the lift reach this view. Touch down resets
     * the trace and either checks the zoom handle (shape mode) or reopens the outline (draw mode).
     * Each event ends with a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerMoveListener.onPointerDown();
                initPaths();
                xCoords.clear();
                yCoords.clear();
                touchStart(event);

                scaling = false;
                maskCenter = getMaskCenter();
                if (!drawMode) {
                    if (isInZoomDragHandle((int) event.getX(), (int) event.getY())) {
                        touchPoint.set(event.getX(), event.getY());
                        startSpacing = distance(maskCenter, touchPoint);
                        startAngle = calculateAngle(event);
                        scaling = true;
                    } else {
                        scaling = false;
                    }
                } else {
                    startHandle = getResources().getDrawable(R.drawable.shape_oval_red);
                    setBackgroundColor(Color.TRANSPARENT);
                    pathClosed = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                if (drawMode) {
                    endPoint = new PointF(event.getX(), event.getY());
                    // close the path when the finger is lifted near the start point
                    if (startTouchPoint != null && distance(startTouchPoint, endPoint) < DensityUtils.dpToPx(getContext(), DEF_CIRCLE_DIS_THRES_DP)) {
                        userPath.quadTo(endPoint.x, endPoint.y, startTouchPoint.x, startTouchPoint.y);
                        pathClosed = true;
                        startHandle = getResources().getDrawable(R.drawable.shape_oval_green);
                        setBackgroundColor(Color.parseColor("#bb000000"));
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger replaces the pivot with the midpoint of both fingers and records
                // the baseline for pinch scaling and rotation.
                if (event.getPointerCount() > 1) {
                    pointerSpacing = distance(event);
                    lastAngle = (float) Math.toDegrees(Math
                            .atan2(event.getY(0) - event.getY(1), event.getX(0)
                                    - event.getX(1)));
                    maskCenter = new PointF(
                            (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }


    public void setDistance(float distance) {
        this.distance = distance;
        invalidate();
    }


    /**
     * Clears all trace and transform state. Entering draw mode recycles and drops the mask.
     * Entering shape mode centres any mask with integer division, e.g. a 400x400 mask in a
     * 1080x1920 view moves by (340, 760).
     */
    public void setDraw(boolean drawMode) {
        this.drawMode = drawMode;
        initStrokePaint();
        initPaths();
        yCoords.clear();
        xCoords.clear();
        touchPoints.clear();
        baseMatrix.reset();
        startTouchPoint = null;
        endPoint = null;
        midX = midY = 0;
        if (this.drawMode) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
        } else {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                baseMatrix.postTranslate(
                        getWidth() / 2 - maskBitmap.getWidth() / 2,
                        getHeight() / 2 - maskBitmap.getHeight() / 2);
            }

        }
        if (this.drawMode) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(Color.parseColor("#bb000000"));
        }
        invalidate();
    }

    /**
     * Recycles the previous mask before keeping the new one, like setMaskAndShapeIndex.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        if (this.maskBitmap != null && !this.maskBitmap.isRecycled())
            this.maskBitmap.recycle();
        this.maskBitmap = bitmap;
        invalidate();
    }

    public void setPath(Path shapePath) {
        this.shapePath = shapePath;
    }


    public void setOnPointerMoveListener(PointerMoveListener pointerMoveListener) {
        this.pointerMoveListener = pointerMoveListener;
    }

    /**
     * Called at the start of each touch gesture, before any state is reset.
     */
    public interface PointerMoveListener {
        void onPointerDown();
    }


}
