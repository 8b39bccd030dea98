package unnamed;

import java.util.ArrayList;
import java.util.List;

import click.collagephotomaker.collage.lib.collage.CollageView;

/**
 * A parsed collage template: its photo cells, the dividers between them (horizontal ones move up
 * and down, vertical ones left and right), the slanted lines and points of polygon cells, fixed
 * images, and the template's style.
 */
public class ImageSource {
    /**
     * All lists start empty and are filled by the add methods as the template is read.
     */
    private final List<PuzzleImageView> imageLayouts = new ArrayList<PuzzleImageView>();
    private final List<LayoutGroup> horizontalLines = new ArrayList<LayoutGroup>();
    private final List<GroupItem> verticalLines = new ArrayList<GroupItem>();
    private final List<LayoutLine> layoutLines = new ArrayList<LayoutLine>();
    private final List<LineShape> lineShapes = new ArrayList<LineShape>();
    private final List<OverlayImageView> imageLayers = new ArrayList<OverlayImageView>();
    private StyleConfig styleConfig;
    /**
     * Stays 0 until set, which makes the corner radius 0.
     */
    private float minSize;
    private String layout;
    private CollageView collageView;
    /**
     * Both touches and swapping are on until turned off.
     */
    private boolean childTouchEnabled = true;
    private boolean swapEnabled = true;

    /**
     * Only the last setting given is kept.
     */
    public void addSetting(StyleConfig setting) {
        styleConfig = setting;
    }

    public void addElement(PuzzleImageView view) {
        imageLayouts.add(view);
    }

    public void addGroup(LayoutGroup group) {
        horizontalLines.add(group);
    }

    public void addGroupItem(GroupItem item) {
        verticalLines.add(item);
    }

    public void addLine(LayoutLine line) {
        layoutLines.add(line);
    }

    public void addSlopeLine(LineShape line) {
        lineShapes.add(line);
    }

    public void addImage(OverlayImageView image) {
        imageLayers.add(image);
    }

    /**
     * The getters return the live lists, so a caller's changes change this source.
     */
    public List<PuzzleImageView> getImageLayouts() {
        return imageLayouts;
    }

    public List<LayoutGroup> getHorizontalLines() {
        return horizontalLines;
    }

    public List<GroupItem> getVerticalLines() {
        return verticalLines;
    }

    public List<LayoutLine> getLayoutLines() {
        return layoutLines;
    }

    public List<LineShape> getLineShapes() {
        return lineShapes;
    }

    public List<OverlayImageView> getImageLayers() {
        return imageLayers;
    }

    /** The template's background, mask, blur and shadow settings. */
    public StyleConfig getStyleConfig() {
        return styleConfig;
    }

    /** The smallest cell side, in layout units. */
    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    /** Full rounding makes the smallest cell round. */
    public float getCornerRadius() {
        // The radius equals the smallest cell side as it is, with no scaling.
        return minSize;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getTemplateName() {
        return layout;
    }

    public void setCollageView(CollageView collageView) {
        this.collageView = collageView;
    }

    /** Dividers can be dragged when there are any. */
    public boolean isLineDragEnabled() {
        // Fixed layout lines and fixed images don't count; a template with only those can't be
        // dragged.
        return !horizontalLines.isEmpty() || !verticalLines.isEmpty() || !lineShapes.isEmpty();
    }

    public boolean isChildTouchEnabled() {
        return childTouchEnabled;
    }

    public void setChildTouchEnabled(boolean childTouchEnabled) {
        this.childTouchEnabled = childTouchEnabled;
    }

    public void setSwapEnabled(boolean swapEnabled) {
        this.swapEnabled = swapEnabled;
    }

    /** A long press on a cell lifts a copy of it that can be dropped on another cell. */
    public void startSwap(PuzzleImageView view) {
        // Nothing happens while swapping is off or before a CollageView is set.
        if (swapEnabled && collageView != null) {
            // The lifted copy goes onto the CollageView as a layer of its own.
            collageView.addImageLayoutView(view.toImageLayerView());
        }
    }
}
