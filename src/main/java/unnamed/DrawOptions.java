package unnamed;

import org.json.JSONArray;

/**
 * Fluent holder for option settings. Most setters return this so calls can be chained, but
 * setSummary, setOptions and setExtras return void.
 */
public class DrawOptions {

	private String summary;

	private boolean enabled = false;

	private String caption;

	private JSONArray extras;

	private JSONArray options;

	private String title;

	private boolean titleVisible = false;

	private boolean checkable = false;

	private boolean hidden = false;

	private String label;

	/**
	 * -1 means no index has been set.
	 */
	private int index = -1;

	private boolean selectable = false;

	public int getIndex() {
		return index;
	}

	public DrawOptions setIndex(int index) {
		this.index = index;
		return this;
	}

	public DrawOptions setLabel(String label) {
		this.label = label;
		return this;
	}

	public DrawOptions setSelectable(boolean selectable) {
		this.selectable = selectable;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public JSONArray getOptions() {
		return options;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setOptions(JSONArray options) {
		this.options = options;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public DrawOptions setCaption(String caption) {
		this.caption = caption;
		return this;
	}

	public DrawOptions setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public String getCaption() {
		return caption;
	}

	public JSONArray getExtras() {
		return extras;
	}

	public void setExtras(JSONArray extras) {
		this.extras = extras;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public DrawOptions setTitle(String title) {
		this.title = title;
		return this;
	}

	public DrawOptions setTitleVisible(boolean visible) {
		this.titleVisible = visible;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}

	public DrawOptions setCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	public String getSummary() {
		return summary;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public DrawOptions setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}

	public boolean isHidden() {
		return hidden;
	}

}
