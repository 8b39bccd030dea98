/*
 * Holds one rectangle that layout code reads and writes through LayoutItem, moving each edge on
 * its own by a delta. Neighbor registration is accepted but ignored, and getName returns null.
 */
package unnamed;

import android.graphics.RectF;

public class LocationBounds implements LayoutItem {

    private RectF rect = new RectF();


    /**
     * A positive delta moves the top edge down, so height shrinks by the same amount.
     */
    @Override
    public void shiftTop(float deltaV) {
        rect.top += deltaV;
    }

    public float getWidth() {
        return rect.width();
    }

    public float getHeight() {
        return this.rect.height();
    }

    /**
     * Only the left edge moves: shifting left by 10 on a rect spanning 0 to 100 leaves width 90.
     */
    @Override
    public void shiftLeft(float deltaH) {
        this.rect.left += deltaH;
    }

    @Override
    public void addRightNeighbor(LayoutItem neighbor) {
    }

    @Override
    public void shiftBottom(float deltaV) {
        this.rect.bottom += deltaV;
    }

    @Override
    public void getLocationRect(RectF locationRect) {
        // Values are copied into the caller's rect, so later edits to it do not change this item.
        locationRect.set(rect);
    }

    @Override
    public void addTopNeighbor(LayoutItem neighbor) {
    }

    @Override
    public void shiftRight(float deltaH) {
        this.rect.right += deltaH;
    }

    @Override
    public void setLocationRect(RectF locationRect) {
        rect.set(locationRect);
    }

    @Override
    public void addLeftNeighbor(LayoutItem neighbor) {
    }

    @Override
    public void addBottomNeighbor(LayoutItem neighbor) {
    }

    @Override
    public String getName() {
        return null;
    }
}
