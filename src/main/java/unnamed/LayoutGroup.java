package unnamed;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A rectangle-only layout item whose vertical shifts also move its top and bottom neighbours.
 */
public class LayoutGroup implements LayoutItem{

    private RectF rect;
    private RectF tempRect;
    private String name = null;

    private List<LayoutItem> topNeighbors;
    private List<LayoutItem> bottomNeighbors;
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
    public void shiftTop(float f_value) {
        // Uses the magnitude, so the group and its neighbours always move up by |f_value|.
        rect.top -= Math.abs(f_value);
        rect.bottom -= Math.abs(f_value);
        for (LayoutItem item:topNeighbors
                ) {
            if(item instanceof LayoutGroup){
                ((LayoutGroup)item).rect.top-= Math.abs(f_value);
                ((LayoutGroup)item).rect.bottom-= Math.abs(f_value);
            }else {
                item.shiftTop(f_value);
            }
        }
        for (LayoutItem item:bottomNeighbors) {
            if(item instanceof LayoutGroup){
                ((LayoutGroup)item).rect.top-= Math.abs(f_value);
                ((LayoutGroup)item).rect.bottom-= Math.abs(f_value);
            }else {
                // Non-group bottom neighbours are asked to move their bottom edge, not to move as
                // a whole.
                item.shiftBottom(f_value);
            }
        }
    }

    @Override
    public void getLocationRect2(RectF result) {
        result.set(rect);
    }

    @Override
    public void removeTopNeighbor(LayoutItem layoutItem) {

    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean containsPoint(float x, float y) {
        boolean b = false;
        RectF rect2;
        RectF r;
        float border;
        // The list is rebuilt on every call, so no rectangles carry over between hit tests.
        overlapRects = new ArrayList<>();
        overlapRects.add(rect);

        for (LayoutItem item:bottomNeighbors) {
            if (item instanceof PathGroupView) {
                rect2 = new RectF();
                item.getLocationRect2(rect2);
                border = rect2.bottom;
                r = new RectF();
                // A band of the group's own height, centred on the neighbour's bottom edge and as
                // wide as the group, counts as a hit.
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
                item.getLocationRect2(rect2);
                border = rect2.top;
                r = new RectF();
                r.top = border - rect.height()/2;
                r.bottom = border + rect.height()/2;
                r.left = rect.left;
                r.right = rect.right;
                overlapRects.add(r);
            }
        }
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
        if(layoutItem != null)
            bottomNeighbors.add(layoutItem);
    }

    @Override
    public void shiftLeft(float f_value) {
        // Left and right edges move by the signed value, unlike the vertical shifts.
        rect.left += f_value;
    }

    @Override
    public void shiftRight(float f_value) {
        rect.right += f_value;
    }

    @Override
    public void removeBottomNeighbor(LayoutItem layoutItem) {

    }

    @Override
    public void shiftBottom(float f_value) {
        rect.top += Math.abs(f_value);
        rect.bottom += Math.abs(f_value);
        for (LayoutItem item:topNeighbors
                ) {
            if(item instanceof LayoutGroup){
                ((LayoutGroup)item).rect.top+= Math.abs(f_value);
                ((LayoutGroup)item).rect.bottom+= Math.abs(f_value);
            }else {
                // Top neighbours get shiftTop here too, the same call shiftTop makes, so they move
                // their top edge by |f_value| in both directions.
                item.shiftTop(f_value);
            }
        }
        for (LayoutItem item:bottomNeighbors) {
            if(item instanceof LayoutGroup){
                ((LayoutGroup)item).rect.top+= Math.abs(f_value);
                ((LayoutGroup)item).rect.bottom+= Math.abs(f_value);
            }else {
                item.shiftBottom(f_value);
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
        this.rect.set(rectF);
    }
}
