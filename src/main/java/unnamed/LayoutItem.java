package unnamed;

import android.graphics.RectF;

/**
 * A layout item that can be shifted edge by edge and linked to neighbours above and below.
 */
public interface LayoutItem {
    void addBottomNeighbor(LayoutItem bottomNeighbor);
    void addTopNeighbor(LayoutItem topNeighbor);
    void getLocationRect2(RectF location);
    String getName();

    void removeBottomNeighbor(LayoutItem bottomNeighbor);
    void removeTopNeighbor(LayoutItem topNeighbor);
    void setLocationRect(RectF location);
    void shiftBottom(float diferenth);
    void shiftLeft(float diferenth);
    void shiftRight(float diferenth);
    void shiftTop(float diferenth);
}
