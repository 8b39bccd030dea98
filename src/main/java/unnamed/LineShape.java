/*
 * Represents a draggable line item tied to a LayoutLine. Each shift moves a center point by the
 * absolute offset and asks the line to accept the new crossover. If the line refuses, the move is
 * undone, and in either case the path between the line's two extreme points is redrawn. isNearLine
 * decides whether a touch lies close to that segment. setLocationRect must run before any shift
 * because it creates the center, and setLine must run before shifts or isNearLine.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class LineShape implements LayoutItem {

    private Path path;
    private RectF bounds;
    /**
     * Subtracted from path coordinates and added to touch coordinates, so drawing and hit testing
     * work in the same shifted space.
     */
    private float offset;
    private PointF center;
    private float angle;

    /**
     * Largest distance at which isNearLine still reports a hit, in pixels and not passed through
     * scaleDp.
     */
    private int tolerance = 100;

    /**
     * Filled only with RoundedPolygonView items linked as left neighbors; other item types are
     * ignored.
     */
    public List<RoundedPolygonView> handlers = new ArrayList<>();

    private LayoutLine line;

    public LineShape() {
        bounds = new RectF();
        path = new Path();
    }

    @Override
    public void addTopNeighbor(LayoutItem layoutItem) {

    }

    @Override
    public void addBottomNeighbor(LayoutItem layoutItem) {

    }

    @Override
    public void addLeftNeighbor(LayoutItem layoutItem) {
        if (layoutItem instanceof RoundedPolygonView) {
            this.handlers.add((RoundedPolygonView) layoutItem);
        }
    }

    @Override
    public void addRightNeighbor(LayoutItem layoutItem) {

    }

    @Override
    public void shiftLeft(float offset) {
        // If updateCrossover returns false the center is rolled back, e.g. center.x 200 after
        // shiftLeft(15) is tried at 185 and restored to 200. The path is rebuilt either way.
        center.x -= Math.abs(offset);
        boolean state = this.line.updateCrossover(center);
        if (!state)
            center.x += Math.abs(offset);
        this.rebuildPath();
    }

    @Override
    public void shiftRight(float offset) {
        center.x += Math.abs(offset);
        boolean state = this.line.updateCrossover(center);
        if (!state)
            center.x -= Math.abs(offset);
        this.rebuildPath();
    }

    @Override
    public void shiftTop(float offset) {
        // shiftTop moves the center up, decreasing y, whatever the sign of offset.
        center.y -= Math.abs(offset);
        boolean state = this.line.updateCrossover(center);
        if (!state)
            center.y += Math.abs(offset);
        this.rebuildPath();
    }

    @Override
    public void shiftBottom(float offset) {
        center.y += Math.abs(offset);
        boolean state = this.line.updateCrossover(center);
        if (!state)
            center.y -= Math.abs(offset);
        this.rebuildPath();
    }

    @Override
    public String getName() {
        // Always null, since setName stores nothing.
        return null;
    }

    public void setName(String name) {

    }

    @Override
    public void setLocationRect(RectF rectF) {
        this.bounds.set(rectF);
        // angle is the slope of the rect's diagonal in whole degrees, from 0 to 90: a 30 x 40 rect
        // gives asin(40 / 50), about 53.13, stored as 53. For a zero-size rect b / h is NaN and
        // Math.round gives 0.
        float a = Math.abs(rectF.left - rectF.right);
        float b = Math.abs(rectF.top - rectF.bottom);
        double h = Math.sqrt(a * a + b * b);
        this.angle = Math.round((float) (Math.asin(b / h) / Math.PI * 180));
        // The center starts at the middle of the rect and is the point the shift methods move.
        this.center = new PointF(rectF.left + rectF.width() / 2, rectF.top + rectF.height() / 2);
    }

    @Override
    public void getLocationRect(RectF rectF) {
        rectF.set(bounds);
    }

    private void rebuildPath() {
        // With no line set, the path is only reset and stays empty.
        this.path.reset();
        if (this.line != null) {
            // Both coordinates are shifted by minus offset: a start point of (100, 50) with offset
            // 10 is drawn from (90, 40).
            this.path.moveTo(this.line.getSExtremePoint().x - this.offset, this.line.getSExtremePoint().y - this.offset);
            this.path.lineTo(this.line.getEExtremePoint().x - this.offset, this.line.getEExtremePoint().y - this.offset);
        }
        // close() on this two-point path adds the segment back to the start.
        this.path.close();
    }

    public LayoutLine getLine() {
        return this.line;
    }

    public void setLine(LayoutLine line) {
        // The path is rebuilt right away, so a setOffset call made afterwards shows only at the
        // next shift.
        this.line = line;
        this.rebuildPath();
    }

    public boolean isNearLine(float x, float y) {
        // Moves the touch back into line coordinates, the inverse of the minus offset used when
        // drawing.
        x += this.offset;
        y += this.offset;

        DisplayUtil densityUtil = DisplayUtil.getInstance();

        float min1 = 0, max1, max2, min2 = 0;
        max1 = densityUtil.scaleDp(1000);

        max2 = densityUtil.scaleDp(1000);

        // If both end points round to the same x (a vertical line), the x range stays at
        // 0..scaleDp(1000) so it does not shrink to zero width. The y check below works the same way
        // for horizontal lines.
        if (Math.round(this.line.getSExtremePoint().x) != Math.round(this.line.getEExtremePoint().x)) {
            min1 = Math.min(this.line.getSExtremePoint().x, this.line.getEExtremePoint().x);
            max1 = Math.max(this.line.getSExtremePoint().x, this.line.getEExtremePoint().x);
        }

        if (Math.round(this.line.getSExtremePoint().y) != Math.round(this.line.getEExtremePoint().y)) {
            min2 = Math.min(this.line.getSExtremePoint().y, this.line.getEExtremePoint().y);
            max2 = Math.max(this.line.getSExtremePoint().y, this.line.getEExtremePoint().y);
        }

        // Example: with A = 1, B = -1, C = 0 and extreme points (0, 0) and (100, 100), the point
        // (60, 40) is about 14.1 away, under the tolerance of 100, and inside both ranges, so it
        // counts as near.
        float A = this.line.lineA;
        float B = this.line.lineB;
        float C = this.line.lineC;

        // distance from the point to the line Ax + By + C = 0
        double distance = Math.abs(A * x + B * y + C) / Math.sqrt(A * A + B * B);

        // The range check limits hits to the segment's bounding box, so a point close to the
        // line's extension past either end returns false.
        return !(min1 > x || x > max1 || min2 > y || y > max2) && distance < this.tolerance;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
