package unnamed;

/**
 * The settings of a template: its own background, mask, blurred-photo background and shadow;
 * most setters return this so calls can be chained.
 */
public class StyleConfig {

    private String backgroundName;

    private String maskPath;

    // A blurred photo as background, the one at order.
    private boolean blurBackground;

    //是否上锁
    private boolean locked;

    // A background of its own, named by backgroundName.
    private boolean ownBackground;

    // A mask over the collage, from maskPath.
    private boolean masked;

    //是否可点击
    private boolean clickable;

    // A shadow under the cells.
    private boolean shadowed;

    /**
     * Order defaults to 0 and scale to 1, so an unset config sorts first and draws at its natural
     * size.
     */
    private int order = 0;

    private float scale = 1f;

    public StyleConfig() {
    }

    public float getScale() {
        return scale;
    }

    public int getOrder() {
        return order;
    }

    public StyleConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public StyleConfig setOrder(int order) {
        this.order = order;
        return this;
    }

    public StyleConfig setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    public boolean isShadowed() {
        return shadowed;
    }

    public StyleConfig setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        return this;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public boolean isBlurBackground() {
        return blurBackground;
    }

    public StyleConfig setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
        return this;
    }

    public boolean isOwnBackground() {
        return ownBackground;
    }

    public StyleConfig setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public boolean isMasked() {
        return this.masked;
    }

    public StyleConfig setOwnBackground(boolean ownBackground) {
        this.ownBackground = ownBackground;
        return this;
    }

    public StyleConfig setMasked(boolean masked) {
        this.masked = masked;
        return this;
    }
}
