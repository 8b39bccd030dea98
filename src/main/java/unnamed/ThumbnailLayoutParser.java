package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Builds the small preview of a template for the template strip: its photo cells scaled to an icon
 * of the given size in dp, the whole template fitting in that square. Dividers, lines and links
 * play no part in a preview.
 */
public class ThumbnailLayoutParser implements LayoutBuilder {
    private final Context context;
    private final float iconSize;
    private final ImageSource puzzle = new ImageSource();
    private float unit;

    public ThumbnailLayoutParser(Context context, int iconDp) {
        this.context = context;
        this.iconSize = DensityUtils.dpToPx(context, iconDp);
        // This unit is used only until addResource sets the template's scale.
        this.unit = iconSize / DisplayUtil.designWidth;
    }

    public ImageSource build() {
        return puzzle;
    }

    @Override
    public void addResource(StyleConfig setting) {
        puzzle.addSetting(setting);
        // A taller template shrinks so its height fits the square. With a 120 px icon, a design
        // width of 1000 and scale 1.5, the unit is 0.08, so 1500 units map to 120 px. A scale
        // below 1 is raised to 1, so the width still fills the icon.
        unit = iconSize / (DisplayUtil.designWidth * Math.max(1f, setting.getScale()));
    }

    @Override
    public void addElement(String name, Rect rect, DrawOptions options) {
        PuzzleImageView view = new PuzzleImageView(context);
        // The rect is already in layout units, so scaling by unit gives icon pixels.
        view.setLocationRect(new RectF(rect.left * unit, rect.top * unit, rect.right * unit, rect.bottom * unit));
        view.setName(name);
        view.setLayoutPuzzle(puzzle);
        view.setImageExtras(options);
        puzzle.addElement(view);
    }

    /**
     * Dividers, lines, points, images and links have no part in a preview, so these calls are
     * ignored.
     */
    @Override
    public void addLabel(String name, Rect rect) {
    }

    @Override
    public void addSlopeLine(String name, Rect rect, String prevName) {
    }

    @Override
    public void addPoint(String name, Rect rect, boolean borderX, float min, float max) {
    }

    @Override
    public void linkElement(String name, List<String> children, List<String> overlays) {
    }

    @Override
    public void addGroup(String name, Rect rect) {
    }

    @Override
    public void addImage(String name, Rect rect, String src) {
    }

    @Override
    public void linkGroup(String name, List<String> children, List<String> overlays) {
    }

    @Override
    public void addFixedPoint(String s, Rect rect) {
    }
}
