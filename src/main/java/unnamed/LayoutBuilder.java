/*
 * Declares the calls that build a layout: each add method registers one named item from a
 * rectangle, and the two link methods attach named children and overlays to an item added earlier.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public interface LayoutBuilder {

    void addResource(StyleConfig puzzleSetting);

    void addLabel(String name, Rect rect);

    void addElement(String name, Rect rect, DrawOptions imageExtras);

    void addSlopeLine(String name, Rect rect, String prevName);

    void addPoint(String name, Rect rect, boolean borderX, float min, float max);

    void linkElement(String name, List<String> children, List<String> overlays);

    void addGroup(String name, Rect rect);

    void addImage(String name, Rect rect, String src);

    void linkGroup(String name, List<String> children, List<String> overlays);

    void addFixedPoint(String s, Rect rect);
}
