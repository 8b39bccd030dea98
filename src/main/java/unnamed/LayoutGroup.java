/*
 * A layout item backed by one rectangle that keeps lists of neighbours above and below it and
 * carries them along when it moves vertically. shiftTop and shiftBottom move the whole rectangle
 * by |delta| and then walk both lists. Nested groups have their rectangles moved directly. Other
 * items get shiftTop if they are top neighbours and shiftBottom if they are bottom neighbours.
 * containsPoint hit-tests the rectangle plus a band around each PathGroupView neighbour's edge.
 * Equality and hashing go by name only.
 */
package unnamed;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LayoutGroup implements LayoutItem{

    private RectF rect;
    private RectF tempRect;
    private String name = null;

    private List<LayoutItem> topNeighbors;
    private List<LayoutItem> bottomNeighbors;
    /**
     * Hit boxes rebuilt by each containsPoint call; index 0 is always the group's own rectangle.
     */
    private List<RectF> overlapRects;

    public LayoutGroup() {
        this.topNeighbors = new ArrayList<>();
        this.rect = new RectF();
        this.tempRect = new RectF();
        this.bottomNeighbors = new ArrayList<>();
        this.overlapRects = new ArrayList<>();
    }

    public List<LayoutItem> getBottomNeighbors() {
        return bottomNeighbors;
    }

    @Override
    public void shiftTop(float delta) {
        // Uses the magnitude, so the group and its neighbours always move up by |delta|.
        rect.top -= Math.abs(delta);
        rect.bottom -= Math.abs(delta);
        for (LayoutItem item:topNeighbors
                ) {
            if(item instanceof LayoutGroup){
                ((LayoutGroup)item).rect.top-= Math.abs(delta);
                ((LayoutGroup)item).rect.bottom-= Math.abs(delta);
            }else {
                item.shiftTop(delta);
            }
        }
        for (LayoutItem item:bottomNeighbors) {
            if(item instanceof LayoutGroup){
                ((LayoutGroup)item).rect.top-= Math.abs(delta);
                ((LayoutGroup)item).rect.bottom-= Math.abs(delta);
            }else {
                item.shiftBottom(delta);
            }
        }
    }

    @Override
    public void getLocationRect(RectF result) {
        // Copies into the caller's rect rather than handing out the internal one.
        result.set(rect);
    }

    @Override
    public void addLeftNeighbor(LayoutItem layoutItem) {

    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each band spans the group's width, is as tall as the group and is centred on the neighbour's
     * bottom edge for bottom neighbours or its top edge for top neighbours. Example: a group of
     * height 20 and a bottom neighbour whose bottom is 100 gives a band from 90 to 110. Only
     * PathGroupView neighbours get a band.
     */
    public boolean containsPoint(float x, float y) {
        boolean b = false;
        RectF rect2;
        RectF r;
        float border;
        // A fresh list on each call, so bands from earlier calls never pile up.
        overlapRects = new ArrayList<>();
        overlapRects.add(rect);

        for (LayoutItem item:bottomNeighbors) {
            if (item instanceof PathGroupView) {
                rect2 = new RectF();
                item.getLocationRect(rect2);
                border = rect2.bottom;
                r = new RectF();
                r.top = border - rect.height()/2;
                r.bottom = border + rect.height()/2;
                r.left = rect.left;
                r.right = rect.right;
                overlapRects.add(r);
            }
        }
        for (LayoutItem item:topNeighbors
                ) {
            if (item instanceof PathGroupView) {
                rect2 = new RectF();
                item.getLocationRect(rect2);
                border = rect2.top;
                r = new RectF();
                r.top = border - rect.height()/2;
                r.bottom = border + rect.height()/2;
                r.left = rect.left;
                r.right = rect.right;
                overlapRects.add(r);
            }
        }
        // Stops at the first box holding the point and returns false if none does. RectF.contains
        // counts the left and top edges but not the right and bottom ones.
        for (RectF item:overlapRects
                ) {
            b = item.contains(x, y);
            if(b)
                break;
        }
        return b;
    }

    public List<LayoutItem> getTopNeighbors() {
        return topNeighbors;
    }

    @Override
    public void addBottomNeighbor(LayoutItem layoutItem) {
        // Null is dropped, but duplicates are kept, so an item added twice is shifted twice.
        if(layoutItem != null)
            bottomNeighbors.add(layoutItem);
    }

    @Override
    public void shiftLeft(float delta) {
        // Moves only the left edge by the signed delta, so the width changes and no neighbour is
        // touched.
        rect.left += delta;
    }

    @Override
    public void shiftRight(float delta) {
        rect.right += delta;
    }

    @Override
    public void addRightNeighbor(LayoutItem layoutItem) {

    }

    @Override
    public void shiftBottom(float delta) {
        // Mirror of shiftTop: the whole rectangle moves down by |delta| and keeps its height.
        rect.top += Math.abs(delta);
        rect.bottom += Math.abs(delta);
        for (LayoutItem item:topNeighbors
                ) {
            if(item instanceof LayoutGroup){
                ((LayoutGroup)item).rect.top+= Math.abs(delta);
                ((LayoutGroup)item).rect.bottom+= Math.abs(delta);
            }else {
                // Top neighbours get shiftTop here too, the same call shiftTop makes, so they move
                // their top edge by |delta| in both directions.
                item.shiftTop(delta);
            }
        }
        for (LayoutItem item:bottomNeighbors) {
            if(item instanceof LayoutGroup){
                ((LayoutGroup)item).rect.top+= Math.abs(delta);
                ((LayoutGroup)item).rect.bottom+= Math.abs(delta);
            }else {
                item.shiftBottom(delta);
            }
        }
    }

    @Override
    public void addTopNeighbor(LayoutItem layoutItem) {
        if(layoutItem != null)
            topNeighbors.add(layoutItem);
    }

    @Override
    public boolean equals(Object object) {
        // Against another LayoutGroup only the names count, so two groups with different
        // rectangles but the same name are equal. Any other object matches only itself.
        boolean b = true;
        if(object instanceof LayoutGroup){
            // Names are compared by value; two null names count as equal.
            if(!TextUtils.equals(name, ((LayoutItem)object).getName()))
                b = false;
        }else {
            b = (this == object);
        }
        return b;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setLocationRect(RectF rectF) {
        // Copies the values, so later changes to rectF do not move the group.
        this.rect.set(rectF);
    }
}
