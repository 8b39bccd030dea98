package unnamed;

/**
 * Style settings for an item; most setters return this so calls can be chained.
 */
public class StyleConfig {

    private String title;

    private String description;

    //是否可用
    private boolean enabled;

    //是否上锁
    private boolean locked;

    //是否隐藏
    private boolean hidden;

    //是否可以被选中
    private boolean selected;

    //是否可点击
    private boolean clickable;

    //是否可移动
    private boolean movable;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isMovable() {
        return movable;
    }

    public StyleConfig setMovable(boolean movable) {
        this.movable = movable;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StyleConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    public StyleConfig setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public StyleConfig setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public StyleConfig setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }
}
