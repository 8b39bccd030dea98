package unnamed;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a template or magazine JSON file into LayoutBuilder calls. Rects are [left, top, right,
 * bottom] in layout units: 1000 wide and 1000 x scale high.
 *
 * <pre>
 * {
 *   "setting": {"scale": 1.0, "title": "C1", "description": "mask asset", "order": 1,
 *               "enabled": false, "hidden": false, "selected": false, "movable": true,
 *               "locked": false, "clickable": true},
 *   "points":        [{"name": "p1", "rect": [...], "border_x": true, "min": 0, "max": 1000}],
 *   "fixed_points":  [{"name": "f1", "rect": [...]}],
 *   "labels":        [{"name": "h1", "rect": [...]}],            horizontal dividers
 *   "groups":        [{"name": "v1", "rect": [...]}],            vertical dividers
 *   "elements":      [{"name": "e1", "rect": [...], "index": 1, "hidden": false, "caption": "",
 *                      "summary": "", "title": "", "label": "", "title_visible": false,
 *                      "checkable": false, "selectable": false, "enabled": false,
 *                      "options": [...], "extras": [...]}],      photo cells
 *   "slope_lines":   [{"name": "s1", "rect": [...], "previous": "p1"}],
 *   "images":        [{"name": "i1", "rect": [...], "src": "asset"}],
 *   "link_elements": [{"name": "v1", "children": ["e1"], "overlays": ["e2"]}],  left, right
 *   "link_groups":   [{"name": "h1", "children": ["e1"], "overlays": ["e2"]}]   above, below
 * }
 * </pre>
 * The setting comes first, as it sizes everything after it; links come last. Only "setting" and
 * "elements" are required.
 */
public class PuzzleParser {

    /**
     * Any JSONException stops the parse where it happens. Builder calls already made stay, so a
     * bad entry leaves a partly built layout. A missing "setting", or an entry without "name" or
     * "rect", is enough to do this.
     */
    public void parse(JSONObject json, LayoutBuilder builder) {
        try {
            JSONObject setting = json.getJSONObject("setting");
            // Absent keys default to scale 1, order 0 and clickable true. Every other flag
            // defaults to false.
            StyleConfig config = new StyleConfig()
                    .setScale((float) setting.optDouble("scale", 1))
                    .setOrder(setting.optInt("order", 0))
                    .setBlurBackground(setting.optBoolean("enabled"))
                    .setOwnBackground(setting.optBoolean("hidden"))
                    .setMasked(setting.optBoolean("selected"))
                    .setShadowed(setting.optBoolean("movable"))
                    .setLocked(setting.optBoolean("locked"))
                    .setClickable(setting.optBoolean("clickable", true));
            // A missing key gives null here rather than an empty string.
            config.setBackgroundName(setting.optString("title", null));
            config.setMaskPath(setting.optString("description", null));

            builder.addResource(config);
            for (JSONObject o : list(json, "points")) {
                // A point with no range may move over the whole 0 to 1000 width.
                builder.addPoint(o.getString("name"), rect(o), o.optBoolean("border_x"),
                        (float) o.optDouble("min", 0), (float) o.optDouble("max", 1000));
            }
            for (JSONObject o : list(json, "fixed_points")) {
                builder.addFixedPoint(o.getString("name"), rect(o));
            }
            for (JSONObject o : list(json, "labels")) {
                builder.addLabel(o.getString("name"), rect(o));
            }
            for (JSONObject o : list(json, "groups")) {
                builder.addGroup(o.getString("name"), rect(o));
            }
            for (JSONObject o : list(json, "elements")) {
                // An element without "index" gets -1.
                DrawOptions options = new DrawOptions()
                        .setIndex(o.optInt("index", -1))
                        .setShaped(o.optBoolean("hidden"))
                        .setShapeType(o.optString("caption", null))
                        .setMasks(o.optString("title", null))
                        .setClipPath(o.optString("label", null))
                        .setRectDraw(o.optBoolean("title_visible"))
                        .setClipDraw(o.optBoolean("checkable"))
                        .setFlipHorizontal(o.optBoolean("selectable"))
                        .setFlipVertical(o.optBoolean("enabled"));
                // The "options" and "extras" arrays are passed as given, or as null when absent.
                options.setPointNames(o.optString("summary", null));
                options.setHandlers(o.optJSONArray("options"));
                options.setPaddings(o.optJSONArray("extras"));

                builder.addElement(o.getString("name"), rect(o), options);
            }
            for (JSONObject o : list(json, "slope_lines")) {
                // "previous" is required, so a slope line without it aborts the parse.
                builder.addSlopeLine(o.getString("name"), rect(o), o.getString("previous"));
            }
            for (JSONObject o : list(json, "images")) {
                builder.addImage(o.getString("name"), rect(o), o.getString("src"));
            }
            for (JSONObject o : list(json, "link_elements")) {
                builder.linkElement(o.getString("name"), names(o, "children"), names(o, "overlays"));
            }
            for (JSONObject o : list(json, "link_groups")) {
                builder.linkGroup(o.getString("name"), names(o, "children"), names(o, "overlays"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key, or a value that is not an array, gives an empty list. An entry that is not an
     * object throws.
     */
    private static List<JSONObject> list(JSONObject json, String key) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    /**
     * Like list, but each entry must be a string.
     */
    private static List<String> names(JSONObject json, String key) throws JSONException {
        List<String> result = new ArrayList<String>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    /**
     * The array needs at least four entries. getInt also accepts numeric strings and truncates
     * fractions, so 10.7 becomes 10.
     */
    private static Rect rect(JSONObject json) throws JSONException {
        JSONArray r = json.getJSONArray("rect");
        return new Rect(r.getInt(0), r.getInt(1), r.getInt(2), r.getInt(3));
    }
}
