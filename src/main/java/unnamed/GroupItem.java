/*
 * Keeps a named rectangle plus two lists of linked items, children and overlays, filled through
 * the left and right neighbor calls. The left and right shifts move the group's own bounds and
 * also pass a horizontal shift on to each linked item, while top and bottom shifts move a single
 * edge of the bounds. hitTest widens the touch area with one band around each linked
 * PathGroupView, and reports whether a point falls in any band or in the bounds.
 */
package unnamed;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class GroupItem implements LayoutItem {

    private String name;
    private List<LayoutItem> children;
    private RectF bounds, spareBounds;
    private List<LayoutItem> overlays;
    /**
     * Rebuilt on every hitTest call, so it only holds the rectangles from the latest test.
     */
    private List<RectF> hitRects;

    public GroupItem() {
        children = new ArrayList<>();
        bounds = new RectF();
        spareBounds = new RectF();
        overlays = new ArrayList<>();
        hitRects = new ArrayList<>();
    }

    /**
     * Top and bottom neighbors are dropped; only left and right links are kept.
     */
    @Override
    public void addTopNeighbor(LayoutItem layoutItem) {

    }

    @Override
    public void addBottomNeighbor(LayoutItem layoutItem) {

    }

    @Override
    public void addLeftNeighbor(LayoutItem layoutItem) {
        // Null is skipped; the same item may be added more than once, and then it is shifted once
        // per entry on every move.
        if (layoutItem != null)
            this.children.add(layoutItem);
    }

    @Override
    public void addRightNeighbor(LayoutItem layoutItem) {
        if (layoutItem != null)
            this.overlays.add(layoutItem);
    }

    @Override
    public void shiftLeft(float offset) {
        // Math.abs makes the sign of offset irrelevant: shiftLeft(-5) and shiftLeft(5) both move
        // the bounds left by 5.
        this.bounds.left -= Math.abs(offset);
        this.bounds.right -= Math.abs(offset);

        for (LayoutItem item : this.children) {
            // A nested GroupItem has only its own bounds moved through the field; its own children
            // and overlays stay where they are.
            if (item instanceof GroupItem) {
                ((GroupItem) item).bounds.left -= Math.abs(offset);
                ((GroupItem) item).bounds.right -= Math.abs(offset);
            } else {
                item.shiftRight(offset);
            }
        }

        for (LayoutItem item : this.overlays) {
            if (item instanceof GroupItem) {
                ((GroupItem) item).bounds.left -= Math.abs(offset);
                ((GroupItem) item).bounds.right -= Math.abs(offset);
            } else {
                item.shiftLeft(offset);
            }
        }
    }

    @Override
    public void shiftRight(float offset) {
        // Moves right by the absolute offset whatever its sign, e.g. bounds 100..160 with offset
        // -20 become 120..180.
        this.bounds.left += Math.abs(offset);
        this.bounds.right += Math.abs(offset);

        for (LayoutItem item : this.children) {
            if (item instanceof GroupItem) {
                ((GroupItem) item).bounds.left += Math.abs(offset);
                ((GroupItem) item).bounds.right += Math.abs(offset);
            } else {
                item.shiftRight(offset);
            }
        }

        for (LayoutItem item : this.overlays) {
            if (item instanceof GroupItem) {
                ((GroupItem) item).bounds.left += Math.abs(offset);
                ((GroupItem) item).bounds.right += Math.abs(offset);
            } else {
                item.shiftLeft(offset);
            }
        }
    }

    @Override
    public void shiftTop(float offset) {
        // Only the top edge moves, by the signed offset, so the height changes instead of the
        // whole rect moving; shiftBottom does the same for the bottom edge.
        this.bounds.top += offset;
    }

    @Override
    public void shiftBottom(float offset) {
        this.bounds.bottom += offset;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Returns the live list, so callers that change it change this group's links.
     */
    public List<LayoutItem> getChildren() {
        return children;
    }

    public List<LayoutItem> getOverlays() {
        return overlays;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setLocationRect(RectF rectF) {
        this.bounds.set(rectF);
    }

    @Override
    public void getLocationRect(RectF rectF) {
        rectF.set(this.bounds);
    }

    public boolean hitTest(float x, float y) {
        this.hitRects = new ArrayList<>();
        // The group's own bounds are always the first candidate.
        this.hitRects.add(bounds);

        for (LayoutItem item : children) {
            // For each linked PathGroupView, a band as wide and as tall as this group is centered
            // on the child's right edge. Example: bounds 100..160 (width 60) and a child whose
            // right is 300 give a band from 270 to 330.
            if (item instanceof PathGroupView) {
                RectF rectF = new RectF();
                item.getLocationRect(rectF);
                float offset = rectF.right;
                RectF tmp = new RectF();
                tmp.left = offset - this.bounds.width() / 2;
                tmp.right = offset + this.bounds.width() / 2;
                tmp.top = this.bounds.top;
                tmp.bottom = this.bounds.bottom;
                this.hitRects.add(tmp);
            }
        }

        for (LayoutItem item : overlays) {
            if (item instanceof PathGroupView) {
                RectF rectF = new RectF();
                item.getLocationRect(rectF);
                // Overlays center the band on their left edge instead of the right.
                float offset = rectF.left;
                RectF tmp = new RectF();
                tmp.left = offset - this.bounds.width() / 2;
                tmp.right = offset + this.bounds.width() / 2;
                tmp.top = this.bounds.top;
                tmp.bottom = this.bounds.bottom;
                this.hitRects.add(tmp);
            }
        }

        boolean value = false;
        // Stops at the first rectangle containing the point; with no match the result stays false.
        for (RectF rectF : this.hitRects) {
            value = rectF.contains(x, y);
            if (value) break;
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        boolean value = true;
        if (o instanceof LayoutItem) {
            if (name == ((LayoutItem) o).getName()) value = true;
            else value = false;
        } else if (this == o) {
            value = true;
        } else {
            value = false;
        }
        return value;
    }

}
