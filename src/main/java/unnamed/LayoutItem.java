package unnamed;

import android.graphics.RectF;

/**
 * A layout item that can be shifted edge by edge and linked to neighbours above, below, left and
 * right.
 */
public interface LayoutItem {
    void addBottomNeighbor(LayoutItem bottomNeighbor);
    void addTopNeighbor(LayoutItem topNeighbor);
    void getLocationRect(RectF location);
    String getName();

    void addRightNeighbor(LayoutItem rightNeighbor);
    void addLeftNeighbor(LayoutItem leftNeighbor);
    void setLocationRect(RectF location);
    void shiftBottom(float delta);
    void shiftLeft(float delta);
    void shiftRight(float delta);
    void shiftTop(float delta);
}
