/*
 * Turns builder calls into items of one ImageSource: each add method scales its rectangle to
 * screen units and registers a matching item, and the link methods wire items together by name.
 * addResource has to come first, since it creates the DisplayUtil instance every other add method
 * reads. Points and fixed points are kept in two local lists, so they must be added before the
 * polygon elements, slope lines and handlers that look them up by name. getPuzzle is meant to be
 * called last, because it copies the smallest element side into the puzzle at that moment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds an ImageSource from builder calls. Every rect is converted in place through DisplayUtil
 * scaling.
 */
public class LayoutParser implements LayoutBuilder {

    private Context context;
    private ImageSource puzzle;
    private float minSize;
    /**
     * Each list is created on the first addPoint or addFixedPoint and is null until then. Lookups
     * probe them with a LayoutLine that carries only a name and zero coordinates, so whether a
     * match is found depends on LayoutLine equality.
     */
    private List<LayoutLine> points, fixedPoints;

    public LayoutParser(Context context) {
        // Starts at DisplayUtil.designWidth. addElement lowers it to the smallest unscaled element
        // side seen.
        this.minSize = DisplayUtil.designWidth;
        this.context = context;
        this.puzzle = new ImageSource();
    }

    public ImageSource getPuzzle() {
        // minSize is written on every call, so a call made before the last addElement hands over a
        // value that later elements can still lower.
        this.puzzle.setMinSize(this.minSize);
        return this.puzzle;
    }

    @Override
    public void addResource(StyleConfig puzzleSetting) {
        this.puzzle.addSetting(puzzleSetting);
        // The setting's scale creates the DisplayUtil singleton that every later scaleDp uses.
        DisplayUtil.createSingleton(this.context, puzzleSetting.getScale());
    }

    @Override
    public void addLabel(String name, Rect rect) {
        DisplayUtil scaleHelper = DisplayUtil.getInstance();

        // Only the horizontal edges are scaled as given; the int casts truncate toward zero.
        rect.left = ((int) scaleHelper.scaleDp(rect.left));
        rect.right = ((int) scaleHelper.scaleDp(rect.right));

        //stretch labels
        rect.top = (int) scaleHelper.scaleDp(rect.top - 36);
        // Together with the top edge, this stretches the label by 36 unscaled units on each side
        // vertically before scaling: top 100 and bottom 140 become scaleDp(64) and scaleDp(176).
        rect.bottom = (int) scaleHelper.scaleDp(rect.bottom + 36);

        // Labels become LayoutGroup items, unlike addGroup, which creates a GroupItem.
        LayoutGroup group = new LayoutGroup();
        group.setName(name);
        group.setLocationRect(new RectF(rect));

        this.puzzle.addGroup(group);
    }

    @Override
    public void addElement(String name, Rect rect, DrawOptions imageExtras) {
        DisplayUtil scaleHelper = DisplayUtil.getInstance();

        // minSize is taken from the unscaled size, before the edges are converted below. Example:
        // an 80 x 120 element lowers minSize to 80 if it was larger.
        this.minSize = Math.min(rect.width(), this.minSize);
        this.minSize = Math.min(rect.height(), this.minSize);

        rect.left = ((int) scaleHelper.scaleDp(rect.left));
        rect.right = ((int) scaleHelper.scaleDp(rect.right));
        rect.top = ((int) scaleHelper.scaleDp(rect.top));
        rect.bottom = ((int) scaleHelper.scaleDp(rect.bottom));

        PuzzleImageView view;

        // Unshaped elements become a plain PuzzleImageView.
        if (!imageExtras.isShaped()) {
            view = new PuzzleImageView(context);
        } else {
            // Shaped elements of the type "shape" become path groups. Other shaped elements
            // become polygons with a comma-separated list of point names.
            if ("shape".equals(imageExtras.getShapeType())) {
                /*幾何圖形*/
                PathGroupView pathGroupView = new PathGroupView(this.context);
                pathGroupView.setName(name);
                this.parseShapePaths(imageExtras, pathGroupView, rect);
                view = pathGroupView;
            } else {
                /*平面圖形*/
                RoundedPolygonView poly = new RoundedPolygonView(this.context);
                poly.setName(name);
                // Each comma-separated name is looked up first among points, whose instance is
                // used as is, then among fixed points, which go through copyLine(). Names found in
                // neither list are skipped, as are fixed points whose copy throws.
                String[] keys = imageExtras.getPointNames().split(",");
                List<LayoutLine> layoutLineList = new ArrayList<>();// 待加入的投影key值
                for (String key: keys) {
                    LayoutLine obj = new LayoutLine(key, 0, 0, 0, 0);
                    int index = points.indexOf(obj);
                    if (index != -1) {
                        layoutLineList.add(points.get(index));
                    } else if (fixedPoints != null) {
                        index = fixedPoints.indexOf(obj);
                        if (index != -1) {
                            try {
                                layoutLineList.add(fixedPoints.get(index).copyLine());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // All three setters sit after parseHandlers in one try, so an exception while
                // parsing handlers leaves the polygon with no line list, handlers or padding map,
                // and nothing is reported.
                try {
                    List<LineMover> lineMovers =  parseHandlers(poly, imageExtras);
                    poly.setLineList(layoutLineList);
                    poly.setHandlers(lineMovers);
                    poly.setPaddingOrientation(parsePaddingMap(imageExtras));
                }catch (Exception ignored) {

                }

                view = poly;
            }

        }

        // Both flags are checked independently; when both hold, setLayoutDraw is called twice and
        // the ClipPainter is passed last.
        if (imageExtras.isRectDraw()) {
            view.setLayoutDraw(new RectLayoutDraw(view));
        }

        if (imageExtras.isClipDraw()) {
            view.setLayoutDraw(new ClipPainter(view, imageExtras.getClipPath()));
        }

        // Every element, whatever its view type, gets the scaled rect, the name, the shared puzzle
        // and its options before it is added.
        view.setLocationRect(new RectF(rect));
        view.setName(name);
        view.setLayoutPuzzle(puzzle);
        view.setImageExtras(imageExtras);

        puzzle.addElement(view);
    }

    @Override
    public void addSlopeLine(String name, Rect rect, String prevName) {
        DisplayUtil scaleHelper = DisplayUtil.getInstance();

        rect.left = ((int) scaleHelper.scaleDp(rect.left));
        rect.right = ((int) scaleHelper.scaleDp(rect.right));
        rect.top = ((int) scaleHelper.scaleDp(rect.top));
        rect.bottom = ((int) scaleHelper.scaleDp(rect.bottom));

        LineShape lineShape = new LineShape();
        lineShape.setName(name);
        lineShape.setLocationRect(new RectF(rect));
        // prevName must name an added point: otherwise indexOf returns -1 and get(-1) throws
        // IndexOutOfBoundsException. The line set here is the same instance held in points.
        lineShape.setLine(this.points.get(this.points.indexOf(
                new LayoutLine(prevName, 0, 0, 0, 0)
        )));
        this.puzzle.addSlopeLine(lineShape);
    }

    @Override
    public void addPoint(String name, Rect rect, boolean borderX, float min, float max) {
        if (this.points == null) this.points = new ArrayList<>();

        DisplayUtil scaleHelper = DisplayUtil.getInstance();

        rect.left = ((int) scaleHelper.scaleDp(rect.left));
        rect.right = ((int) scaleHelper.scaleDp(rect.right));
        rect.top = ((int) scaleHelper.scaleDp(rect.top));
        rect.bottom = ((int) scaleHelper.scaleDp(rect.bottom));

        // The line is built from the scaled edges, so a point is a rectangle in screen units; min
        // and max are scaled the same way.
        LayoutLine layoutLine = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
        layoutLine.setPublic(true);
        layoutLine.setBorderFromY(borderX);
        layoutLine.setMinBorder(scaleHelper.scaleDp(min));
        layoutLine.setMaxBorder(scaleHelper.scaleDp(max));
        // Kept both here, for name lookups by later elements and handlers, and in the puzzle.
        this.points.add(layoutLine);
        this.puzzle.addLine(layoutLine);
    }

    @Override
    public void linkElement(String name, List<String> children, List<String> overlays) {
        // Items are matched by name across lines, groups and elements. Every match is linked, so a
        // name used by more than one item links all of them. Children go through addLeftNeighbor
        // and overlays through addRightNeighbor.
        for (LayoutItem item : this.puzzle.getVerticalLines()) {
            if (item.getName().equals(name)) {
                // For each child name the search order is image layouts, horizontal lines, then
                // vertical lines, which fixes the order of the addLeftNeighbor calls.
                for (String filename : children) {
                    for (LayoutItem item2 : this.puzzle.getImageLayouts()) {
                        if (item2.getName().equals(filename)) {
                            item.addLeftNeighbor(item2);
                        }
                    }
                    for (LayoutItem item2 : this.puzzle.getHorizontalLines()) {
                        if (item2.getName().equals(filename)) {
                            item.addLeftNeighbor(item2);
                        }
                    }
                    for (LayoutItem item2 : this.puzzle.getVerticalLines()) {
                        if (item2.getName().equals(filename)) {
                            item.addLeftNeighbor(item2);
                        }
                    }
                }
                for (String filename : overlays) {
                    for (LayoutItem item2 : this.puzzle.getImageLayouts()) {
                        if (item2.getName().equals(filename)) {
                            item.addRightNeighbor(item2);
                        }
                    }
                    for (LayoutItem item2 : this.puzzle.getHorizontalLines()) {
                        if (item2.getName().equals(filename)) {
                            item.addRightNeighbor(item2);
                        }
                    }
                    for (LayoutItem item2 : this.puzzle.getVerticalLines()) {
                        if (item2.getName().equals(filename)) {
                            item.addRightNeighbor(item2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addGroup(String name, Rect rect) {
        DisplayUtil scaleHelper = DisplayUtil.getInstance();

        // Groups widen horizontally by 36 unscaled units per side before scaling, e.g. left 200
        // and right 260 become scaleDp(164) and scaleDp(296).
        rect.left = ((int) scaleHelper.scaleDp(rect.left - 36));
        rect.right = ((int) scaleHelper.scaleDp(rect.right + 36));
        rect.top = ((int) scaleHelper.scaleDp(rect.top));
        rect.bottom = ((int) scaleHelper.scaleDp(rect.bottom));

        GroupItem groupItem = new GroupItem();
        groupItem.setName(name);
        groupItem.setLocationRect(new RectF(rect));

        this.puzzle.addGroupItem(groupItem);
    }

    @Override
    public void addImage(String name, Rect rect, String src) {
        DisplayUtil scaleHelper = DisplayUtil.getInstance();

        rect.left = ((int) scaleHelper.scaleDp(rect.left));
        rect.right = ((int) scaleHelper.scaleDp(rect.right));
        rect.top = ((int) scaleHelper.scaleDp(rect.top));
        rect.bottom = ((int) scaleHelper.scaleDp(rect.bottom));

        OverlayImageView imageLayerView = new OverlayImageView(context);
        imageLayerView.setName(name);
        imageLayerView.setImagePathFile(src);
        imageLayerView.setLocationRect(new RectF(rect));

        puzzle.addImage(imageLayerView);
    }

    @Override
    public void linkGroup(String name, List<String> children, List<String> overlays) {
        // Mirror of linkElement for the puzzle's horizontal lines: children are attached through
        // addBottomNeighbor and overlays through addTopNeighbor, searching image layouts, vertical
        // lines, then horizontal lines.
        for (LayoutItem item : this.puzzle.getHorizontalLines()) {
            if (item.getName().equals(name)) {
                for (String filename : children) {
                    for (LayoutItem item2 : this.puzzle.getImageLayouts()) {
                        if (item2.getName().equals(filename)) {
                            item.addBottomNeighbor(item2);
                        }
                    }
                    for (LayoutItem item2 : this.puzzle.getVerticalLines()) {
                        if (item2.getName().equals(filename)) {
                            item.addBottomNeighbor(item2);
                        }
                    }
                    for (LayoutItem item2 : this.puzzle.getHorizontalLines()) {
                        if (item2.getName().equals(filename)) {
                            item.addBottomNeighbor(item2);
                        }
                    }
                }
                for (String filename : overlays) {
                    for (LayoutItem item2 : this.puzzle.getImageLayouts()) {
                        if (item2.getName().equals(filename)) {
                            item.addTopNeighbor(item2);
                        }
                    }
                    for (LayoutItem item2 : this.puzzle.getVerticalLines()) {
                        if (item2.getName().equals(filename)) {
                            item.addTopNeighbor(item2);
                        }
                    }
                    for (LayoutItem item2 : this.puzzle.getHorizontalLines()) {
                        if (item2.getName().equals(filename)) {
                            item.addTopNeighbor(item2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addFixedPoint(String name, Rect rect) {
        if (this.fixedPoints == null) this.fixedPoints = new ArrayList<>();

        DisplayUtil scaleHelper = DisplayUtil.getInstance();

        rect.left = ((int) scaleHelper.scaleDp(rect.left));
        rect.right = ((int) scaleHelper.scaleDp(rect.right));
        rect.top = ((int) scaleHelper.scaleDp(rect.top));
        rect.bottom = ((int) scaleHelper.scaleDp(rect.bottom));

        // Unlike addPoint, no public flag or border limits are set on a fixed point.
        LayoutLine layoutLine = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
        // Fixed points sit in their own list, so elements and handlers can find them by name
        // separately from the regular points.
        this.fixedPoints.add(layoutLine);
        this.puzzle.addLine(layoutLine);
    }


    /**
     * Each handler's "name" must be an added point, or the lookup throws. A null handlers array
     * gives an empty list.
     */
    private List<LineMover> parseHandlers(RoundedPolygonView poly, DrawOptions imageExtras) throws JSONException {
        JSONArray handlers = imageExtras.getHandlers();
        List<LineMover> lineMovers = new ArrayList<>();
        if (handlers != null) {
            DisplayUtil scaleHelper = DisplayUtil.getInstance();
            for (int i = 0; i < handlers.length(); ++i) {
                LineMover lineMover = new LineMover();
                // Every LineMover built here is bound to the polygon that owns these handlers.
                lineMover.setLineManager(poly);

                JSONObject handler = handlers.getJSONObject(i);

                //搜寻出第一个投影(用来对应handler的baseLine)
                String name = handler.getString("name");
                //找到对应于此handler的point
                LayoutLine baseLine = this.points.get(this.points.indexOf(new LayoutLine(name, 0, 0, 0, 0)));
                lineMover.setBaseLine(baseLine);

                // Limit values are read as strings and parsed as integers, so a non-integer value
                // throws NumberFormatException out of this method. The threshold is scaled like
                // the rects: a limit of 40 becomes scaleDp(40), truncated.
                if (!handler.isNull("limit")) {
                    int a = Integer.valueOf(handler.getString("limit"));
                    a = (int) scaleHelper.scaleDp(a);
                    lineMover.setThreshold(a);
                }

                // limit_y writes the same threshold, so when both keys are present the limit_y
                // value is the one kept, and it also calls setUseEnd(true).
                if (!handler.isNull("limit_y")) {
                    int a = Integer.valueOf(handler.getString("limit_y"));
                    a = (int) scaleHelper.scaleDp(a);
                    lineMover.setThreshold(a);//设置边界
                    lineMover.setUseEnd(true);
                }

                // For greater_than, less_than and padding_change, only "add" and "del" set an
                // action; any other value leaves that action unset.
                if (!handler.isNull("greater_than")) {
                    String action = handler.getString("greater_than");

                    if ("add".equals(action)) {
                        lineMover.setStartAction(LineMover.MoveDirection.ADD);
                    } else if ("del".equals(action)) {
                        lineMover.setStartAction(LineMover.MoveDirection.DEL);
                    }
                }

                if (!handler.isNull("less_than")) {
                    String action = handler.getString("less_than");

                    if ("add".equals(action)) {
                        lineMover.setEndAction(LineMover.MoveDirection.ADD);
                    } else if ("del".equals(action)) {
                        lineMover.setEndAction(LineMover.MoveDirection.DEL);
                    }
                }

                if (!handler.isNull("padding_change")) {
                    String action = handler.getString("padding_change");

                    if ("add".equals(action)) {
                        // padding を足す
                        lineMover.setThresholdAction(LineMover.MoveDirection.ADD);
                    } else if ("del".equals(action)) {
                        // padding を引く
                        lineMover.setThresholdAction(LineMover.MoveDirection.DEL);
                    }
                }

                if (!handler.isNull("add_lines")) {
                    JSONArray additions = handler.getJSONArray(
                            "add_lines");

                    List<LayoutLine> movers = new ArrayList<>();

                    // handlerに対応したline
                    for (int j = 0; j < additions.length(); j++) {
                        // For each addition, the fixed point named by "name" is taken through
                        // copyLine(); if the lookup or copy throws, the error is printed and copy
                        // stays null.
                        LayoutLine copy = null;
                        JSONObject addition = additions.getJSONObject(j);
                        try {
                            copy = this.fixedPoints.get(this.fixedPoints.indexOf(
                                    new LayoutLine(addition.getString("name"), 0, 0, 0, 0))).copyLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // line の previous line linkageを追加する
                        try {
                            // A missing "previous" key throws JSONException, which prints the
                            // error and drops this addition.
                            String prevName = addition.getString("previous");
                            LayoutLine prevLine = null;
                            // The previous line is the shared instance from the regular points, or
                            // else a copy of a fixed point; a name in neither list skips the
                            // addition through continue.
                            int index = this.points.indexOf(new LayoutLine(prevName, 0, 0, 0, 0));
                            if (index != -1) {
                                prevLine = this.points.get(index);
                            } else {
                                int idx = this.fixedPoints.indexOf(new LayoutLine(prevName, 0, 0, 0, 0));
                                if (idx == -1) {
                                    continue;
                                }
                                try {
                                    prevLine = this.fixedPoints.get(idx).copyLine();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            copy.setPreviousLine(prevLine);
                            movers.add(copy);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only additions that reached movers.add are handed to the mover.
                    lineMover.setLinesToMove(movers);
                }

                // A handler without add_lines still produces a mover, with no lines to move set.
                lineMovers.add(lineMover);

            }
        }

        return lineMovers;
    }

    /**
     * Each entry is a string split on "-": "a-b" maps a to b, and with "a-b-c" the part after the
     * second dash is dropped. A later entry with the same key replaces the earlier one, and a null
     * array gives an empty map.
     */
    private Map<String, String> parsePaddingMap(DrawOptions imageExtras) {
        int i = 0;
        JSONArray array = imageExtras.getPaddings();
        Map<String, String> paddingMap = new HashMap<>();
        if (array != null) {
            while (i < array.length()) {
                try {
                    String key = array.getString(i);
                    String[] keys = key.split("-");
                    paddingMap.put(keys[0], keys[1]);
                    ++i;
                } catch (JSONException e) {
                    e.printStackTrace();
                    ++i;
                }
            }
        }
        return paddingMap;
    }


    private void parseShapePaths(DrawOptions imageExtras, PathGroupView pathGroupView, Rect rect) {
        try {
            // The masks are a JSON array. For each one, the "d" attribute of the first
            // <path> in the asset named by PathMaskPath is parsed. If the asset cannot be read,
            // dValue is null.
            JSONArray maskJSONArray = new JSONArray(imageExtras.getMasks());

            for (int i = 0; i < maskJSONArray.length(); ++i) {
                JSONObject maskJSONObject = maskJSONArray.getJSONObject(i);
                String dValue;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document inputSource = builder.parse(this.context.getAssets().open(maskJSONObject.getString("PathMaskPath")));
                    Element svg = inputSource.getDocumentElement();
                    NodeList pathList = svg.getElementsByTagName("path");
                    Node pathElement = pathList.item(0);
                    NamedNodeMap attrs = pathElement.getAttributes();
                    Node pathNode = attrs.getNamedItem("d");
                    dValue = pathNode.getNodeValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dValue = null;
                }
                Path androidDVPath = null;
                try {
                    SvgPathParser parser = new SvgPathParser();
                    // A ParseException is printed and leaves androidDVPath null, which is still
                    // passed to the GravityPath below.
                    androidDVPath = parser.parse(dValue);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                // Dividing scaleDp(1000) by 1000 turns the DisplayUtil conversion into a ratio,
                // e.g. 1500 gives 1.5, so the whole path is scaled by one factor.
                float pathScale = (float) DisplayUtil.getInstance().scaleDp(1000) / 1000;
                GravityPath gravityPath = new GravityPath();
                gravityPath.setScaledPath(androidDVPath, pathScale);

                // Without PathMaskGravity, setGravity is never called; an unrecognized value sets
                // NO_GRAVITY.
                if (!maskJSONObject.isNull("PathMaskGravity")) {
                    int gravity = Gravity.NO_GRAVITY;
                    String gravityString = maskJSONObject.getString("PathMaskGravity");
                    if ("bottom".equals(gravityString)) {
                        gravity = Gravity.BOTTOM;
                    } else if ("top".equals(gravityString)) {
                        gravity = Gravity.TOP;
                    } else if ("right".equals(gravityString)) {
                        gravity = Gravity.RIGHT;
                    } else if ("left".equals(gravityString)) {
                        gravity = Gravity.LEFT;
                    } else if ("center".equals(gravityString)) {
                        gravity = Gravity.CENTER;
                    } else if ("no_gravity".equals(gravityString)) {
                        gravity = Gravity.NO_GRAVITY;
                    }
                    gravityPath.setGravity(gravity);
                }

                pathGroupView.addGravityPath(gravityPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
