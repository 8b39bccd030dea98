package unnamed;

/**
 * This class is the super class for any renderable component (panels, stickers, etc).
 */
public abstract class Bounded {
    /**
     * StickerItem copies width and height from its owner. The visible flag gates drawing.
     */
    public float width;
    public float height;
    public boolean visible = true;

}
